/*
 * A touchable thumb whose size is its drawable's intrinsic size. With CENTER alignment it sits
 * centred on its position.
 */
package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.annotation.MainThread
import ly.img.android.PESDK
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.VectorUtils

/**
 * A drag thumb that draws the given drawable, at its intrinsic size, around its position.
 */
@MainThread
class ArrowThumbUIElement(alignment: THUMB_ALIGNMENT, @DrawableRes thumbDrawable: Int) : TouchableUIElement() {

  /**
   * Loaded from the app resources without a theme.
   */
  private val drawable: Drawable = PESDK.getAppResource().getDrawable(thumbDrawable, null)

  init {
    width = drawable.intrinsicWidth.toFloat()
    height = drawable.intrinsicHeight.toFloat()
    // CENTER is the only alignment, and it puts the pivot at the middle of the thumb.
    when (alignment) {
      THUMB_ALIGNMENT.CENTER -> {
        relativePivot[0] = 0.5f
        relativePivot[1] = 0.5f
      }
    }
  }

  /** Distance from the thumb's position, less half its size. */
  override fun getTouchDistance(vectorPos: TransformedVector): Float {
    val distance = VectorUtils.distance(x, y, vectorPos.sourcePositionX, vectorPos.sourcePositionY)
    // The distance is measured from a circle of half the larger side. For a 40x20 thumb touched 30
    // away, the result is 30 - 20 = 10. Any touch within 20 gives 0.
    return (distance - Math.max(width, height) / 2).butMin(0f)
  }

  override fun onDraw(canvas: Canvas) {
    drawable.setBounds(0, 0, width.toInt(), height.toInt())
    drawable.draw(canvas)
  }

  enum class THUMB_ALIGNMENT {
    CENTER
  }
}
