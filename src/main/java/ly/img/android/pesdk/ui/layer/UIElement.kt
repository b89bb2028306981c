/*
 * Abstract base for a drawable on-screen element that keeps a local position, size, rotation and
 * relative pivot, and converts them to world space through an optional world transformation.
 * Assigning worldTransformation caches its inverse and marks the cached world position dirty;
 * worldPos is then rebuilt from pos on the next read. Each draw builds a matrix that puts the
 * pivot at the world position and rotates about it, applies it to the canvas, chooses an inverting
 * colour filter when contrast is needed, and hands off to the subclass's onDraw.
 */
package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.support.annotation.MainThread
import android.support.v4.graphics.ColorUtils
import kotlin.jvm.JvmField
import kotlin.math.abs
import ly.img.android.PESDK
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.TransformedVector

@MainThread
abstract class UIElement {

  companion object {
    // Inverts the RGB channels and keeps alpha.
    @JvmField
    protected val invertFilter = ColorMatrixColorFilter(
      ColorMatrix(
        floatArrayOf(
          -1f, 0f, 0f, 0f, 255f,
          0f, -1f, 0f, 0f, 255f,
          0f, 0f, -1f, 0f, 255f,
          0f, 0f, 0f, 1f, 0f
        )
      )
    )
  }

  protected val uiDensity: Float = PESDK.getAppResource().displayMetrics.density
  protected val paint = Paint().apply {
    isAntiAlias = true
    isFilterBitmap = true
  }

  /**
   * Read once from the paint at construction, so later paint colour changes do not update it
   * unless a subclass overrides this.
   */
  protected open val mainColor = paint.color

  protected open var drawWithContrast: Boolean = false
    get() {
      // True only when contrast was requested, mainColor is nonzero and the two luminances are
      // close; for example 0.9 against 0.7 differ by 0.2, which is under 0.3, so the element is
      // drawn inverted.
      return if (field && mainColor != 0 &&
        abs(ColorUtils.calculateLuminance(mainColor) - ColorUtils.calculateLuminance(contrastReferanceColor)) < 0.3
      ) {
        true
      } else {
        false
      }
    }
  protected var contrastReferanceColor: Int = 0

  var visible: Boolean = true

  var minWorldWidth: Float = 0f
  var minWorldHeight: Float = 0f

  var minWidth: Float = 0f
  var minHeight: Float = 0f


  /**
   * The stored value is passed through butMin with minWidth on every read, so a read can differ
   * from what was set.
   */
  protected open var width: Float = 0f
    get() = field.butMin(minWidth)

  protected open var height: Float = 0f
    get() = field.butMin(minHeight)

  protected val relativePivot = floatArrayOf(0f, 0f)
  /**
   * Rewritten in place on each read from the current size, so the same array is returned every
   * time and holding it past a size change gives stale values.
   */
  protected val pivotPoint = floatArrayOf(0f, 0f)
    get() {
      field[0] = width * relativePivot[0]
      field[1] = height * relativePivot[1]
      return field
    }
  protected val worldPivotPoint = floatArrayOf(0f, 0f)
    get() {
      val w = worldWidth
      val h = worldHeight
      field[0] = w * relativePivot[0]
      field[1] = h * relativePivot[1]
      return field
    }

  open var worldTransformation: Transformation? = null
    set(value) {
      field = value
      invertedWorldTransformation?.recycle()
      invertedWorldTransformation = value?.obtainInverted()
      flagDirtyWorld()
    }


  protected var invertedWorldTransformation: Transformation? = null


  protected val transformation = Transformation.permanent()
    get() {
      field.reset()
      field.postTranslate(
        worldX - worldPivotPoint[0],
        worldY - worldPivotPoint[1]
      )
      field.postRotate(
        worldRotation,
        worldX,
        worldY
      )
      return field
    }


  protected val invertedTransformation = Transformation.permanent()
    get() {
      transformation.invert(field)
      return field
    }

  protected val localTransformation = Transformation.permanent()
    get() {
      field.reset()
      field.postTranslate(
        pos[0] - pivotPoint[0],
        pos[1] - pivotPoint[1]
      )
      field.postRotate(
        rotation,
        pos[0],
        pos[1]
      )
      return field
    }

  protected val invertedLocalTransformation = Transformation.permanent()
    get() {
      localTransformation.invert(field)
      return field
    }

  protected open val pos = floatArrayOf(0f, 0f)

  private var isWorldPosDirty = true

  protected open val worldPosBackingField = floatArrayOf(0f, 0f)

  protected open val worldPos: FloatArray
    get() {
      val array = worldPosBackingField
      if (isWorldPosDirty) {
        isWorldPosDirty = false

        array[0] = pos[0]
        array[1] = pos[1]
        worldTransformation?.mapPoints(array)
      }
      return worldPosBackingField
    }

  private fun flagDirtyWorld() {
    isWorldPosDirty = true
    onDirtyWorld()
  }

  open fun onDirtyWorld() {

  }

  open var x: Float
    get() = pos[0]
    set(value) {
      pos[0] = value
      flagDirtyWorld()
    }

  open var y: Float
    get() = pos[1]
    set(value) {
      pos[1] = value
      flagDirtyWorld()
    }

  open val worldX: Float
    get() = worldPos[0]

  open val worldY: Float
    get() = worldPos[1]

  /**
   * Changing this does not flag the world cache, since worldRotation is mapped fresh on every
   * read.
   */
  open var rotation: Float = 0f

  open var worldRotation: Float
    get() = mapRotationFromLocalToWorld(rotation)
    set(rotation) {
      this.rotation = mapRotationFromWorldToLocal(rotation)
    }

  open var worldWidth: Float
    get() = mapSizeFromLocalToWorld(width).butMin(minWorldWidth)
    set(value) {
      width = mapSizeFromWorldToLocal(value)
    }
  open var worldHeight: Float
    get() = mapSizeFromLocalToWorld(height).butMin(minWorldHeight)
    set(value) {
      height = mapSizeFromWorldToLocal(value)
    }

  protected fun mapSizeFromWorldToLocal(value: Float): Float {
    val scaleHelper = invertedWorldTransformation
    return if (scaleHelper != null) {
      scaleHelper.mapRadius(value)
    } else {
      value
    }
  }

  protected fun mapSizeFromLocalToWorld(value: Float): Float {
    val scaleHelper = worldTransformation
    return if (scaleHelper != null) {
      scaleHelper.mapRadius(value)
    } else {
      value
    }
  }

  protected fun mapRotationFromWorldToLocal(value: Float): Float {
    return invertedWorldTransformation?.mapRotation(value) ?: value
  }

  protected fun mapRotationFromLocalToWorld(value: Float): Float {
    return worldTransformation?.mapRotation(value) ?: value
  }

  /**
   * Taken from a pool; the caller owns the returned vector.
   */
  fun obtainLocalToWorldTransformedVector(): TransformedVector {
    return TransformedVector.obtain().also {
      it.updateTransformation(transformation, 1, 1)
    }
  }


  fun setWorldPos(pos: FloatArray) {
    setWorldPos(pos[0], pos[1])
  }

  fun setWorldPos(x: Float, y: Float) {
    // Reading worldPos here may first rebuild the cache; the new values are then written straight
    // into it.
    worldPos[0] = x
    worldPos[1] = y

    val inverted =
      invertedWorldTransformation

    // Without an inverse, pos is left unchanged and only the cached world position holds the new
    // values. When an inverse exists, the dirty flag is cleared, but onDirtyWorld is not called.
    if (inverted != null) {
      pos[0] = worldPos[0]
      pos[1] = worldPos[1]
      inverted.mapPoints(pos)
      isWorldPosDirty = false
    }
  }

  open fun setPos(pos: FloatArray) {
    setPos(pos[0], pos[1])
  }

  open fun setPos(x: Float, y: Float) {
    this.x = x
    this.y = y
  }

  /**
   * Taken from a pool and mapped through the local transformation, so the caller owns the rect and
   * gets the bounds of the rotated box.
   */
  open fun obtainLocalBounds(): MultiRect {
    val rect = MultiRect.obtain(0f, 0f, width, height)
    localTransformation.mapRect(rect)
    return rect
  }


  fun draw(canvas: Canvas) {
    if (visible) {
      // The save and restore pair leaves the canvas matrix as it was for later elements. The
      // filter is set before onDraw, so anything the subclass draws with this paint is inverted.
      canvas.save()
      canvas.concat(transformation)

      paint.colorFilter = if (drawWithContrast) invertFilter else null

      onDraw(canvas)
      canvas.restore()
    }
  }

  abstract fun onDraw(canvas: Canvas)


  open fun makeContrastTo(contrastReferanceColor: Int) {
    // Only stores the request; the luminance test runs in the getter each time the element is
    // drawn.
    drawWithContrast = true
    this.contrastReferanceColor = contrastReferanceColor
  }

  open fun resetContrast() {
    drawWithContrast = false
  }

  open fun setSize(width: Float, height: Float) {
    this.width = width
    this.height = height
  }
}
