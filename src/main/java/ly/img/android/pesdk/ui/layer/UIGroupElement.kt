package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import android.support.annotation.MainThread
import java.util.concurrent.atomic.AtomicInteger

/**
 * Shared by all callers and atomic, so ids stay unique across threads.
 */
private val lastID = AtomicInteger(0)

/**
 * A new id on every call, starting at 1, so never the "no id" value -1 of TouchableUIElement.
 */
fun generateID(): Int = lastID.incrementAndGet()

/** Adds the element to [target] and returns it with its own type. */
fun <T : UIElement> T.alsoAddTo(target: MutableCollection<in T>): T {
  target.add(this)
  return this
}

/** Adds all elements to [target] and returns the list. */
fun <T : UIElement> List<T>.alsoAddTo(target: MutableCollection<in T>): List<T> {
  target.addAll(this)
  return this
}

/**
 * An element made of child elements. The children are placed in the group's own space, from 0 to
 * the (world) width and height that [onSize] receives, and are drawn with the group's
 * transformation.
 */
@MainThread
abstract class UIGroupElement : UIElement() {

  protected val elements: MutableList<UIElement> = ArrayList()

  /**
   * Lays out the children for the given size of the group. Called from [setSize] only, never
   * during construction.
   */
  protected abstract fun onSize(width: Float, height: Float)

  override fun setSize(width: Float, height: Float) {
    super.setSize(width, height)
    // The world size is passed to onSize, not the arguments.
    onSize(worldWidth, worldHeight)
  }

  override fun onDraw(canvas: Canvas) {
    // Children are drawn in list order, so later ones lie on top.
    elements.forEach { it.draw(canvas) }
  }

  override fun makeContrastTo(contrastReferanceColor: Int) {
    super.makeContrastTo(contrastReferanceColor)
    // The contrast color reaches every child, not only the group.
    elements.forEach { it.makeContrastTo(contrastReferanceColor) }
  }

  override fun resetContrast() {
    super.resetContrast()
    elements.forEach { it.resetContrast() }
  }

  /**
   * @return the touchable child nearest to the screen position that can take the touch, or null.
   * Its [TouchableUIElement.id] tells which part was touched.
   */
  fun findTouchedElement(screenX: Float, screenY: Float): TouchableUIElement? {
    val vector = obtainLocalToWorldTransformedVector()
    // The vector maps the screen position into the group's space.
    vector.setDestinationPosition(screenX, screenY)
    var touched: TouchableUIElement? = null
    var minDistance = Float.MAX_VALUE
    elements.forEach {
      if (it is TouchableUIElement && it.canRespondToTouchAt(vector)) {
        val distance = it.getTouchDistanceInPixel(vector)
        // Strict less-than: at equal distance the earlier child in the list wins.
        if (distance < minDistance) {
          minDistance = distance
          touched = it
        }
      }
    }
    // Recycled after the search; the chosen child keeps no reference to it.
    vector.recycle()
    return touched
  }
}
