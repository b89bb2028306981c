/*
 * Draws a straight stroked line as a touchable element placed by two endpoints. setPos turns the
 * endpoints into an origin, a length stored in width and a rotation, so onDraw only draws a
 * horizontal segment from local x 0 to width. The stroke thickness in pixels is also kept as
 * height, and both setPos and the touch test use it. getTouchDistance maps the touch into local
 * coordinates through localTransformation before measuring.
 */
package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import android.graphics.Paint
import android.support.annotation.MainThread

import kotlin.math.abs

import ly.img.android.pesdk.backend.layer.TransformUILayer
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.VectorUtils

/**
 * This is a simple Line with a variable thickness.
 */
@MainThread
class LineUIElement
/**
 * @param color
 * The color of this element. Default is [TransformUILayer.LINE_COLOR]
 * @param thicknessInDp
 * The thickness of this element. Default is [TransformUILayer.EDGE_THICKNESS]
 */
(color: Int = TransformUILayer.LINE_COLOR, thicknessInDp: Float = TransformUILayer.EDGE_THICKNESS) : TouchableUIElement() {

    // mainColor is fixed at construction, while color can change later and is copied into paint on
    // every onDraw.
    override val mainColor: Int = color
    var color = color

    override var width: Float
        get() = super.width
        set(value) {
            super.width = value
        }

    init {
        pivotPoint[0] = 0f
        pivotPoint[1] = 0f
        // Height equals the stroke width in pixels, for example 2 dp at density 3 gives 6.
        this.height = uiDensity * thicknessInDp
        with(paint) {
            this.color = this@LineUIElement.color
            style = Paint.Style.STROKE
            strokeWidth = uiDensity * thicknessInDp
        }
    }

    fun setPos(
            startX: Float,
            startY: Float,
            endX: Float,
            endY: Float,
            type: ThicknessDirection
    ) {
        x = startX
        // The thickness direction shifts the origin down by 0, half or all of height, for example
        // 3 for CENTER with height 6. The vertical pivot below follows the same choice.
        y = startY + when (type) {
            ThicknessDirection.TOP -> 0f
            ThicknessDirection.CENTER -> height / 2
            ThicknessDirection.BOTTOM -> height
        }
        pivotPoint[1] = when (type) {
            ThicknessDirection.TOP -> 0f
            ThicknessDirection.CENTER -> .5f
            ThicknessDirection.BOTTOM -> 1f
        }
        // The endpoints (0,0) and (3,4) give a width of 5.
        width = VectorUtils.distance(startX, startY, endX, endY)
        rotation = VectorUtils.getAngle(startX, startY, endX, endY) + 180f
    }

    internal override fun getTouchDistance(vectorPos: TransformedVector): Float {
        val localPosVector = TransformedVector.obtain()

        localPosVector.updateTransformation(localTransformation)
        localPosVector.setDestination(vectorPos.sourcePositionX, vectorPos.sourcePositionY)

        // A line shorter than the touch tolerance is widened at both ends by the shortfall. For
        // example, 20 dp at density 2 is 40, so a width of 10 gets 30 on each side. A longer line
        // gets 0.
        val horizontalTolerance = (TOUCH_TOLERANCE_IN_DP * uiDensity - width).butMin(0f)

        val left = -horizontalTolerance
        val right = width + horizontalTolerance

        val insideXRange = localPosVector.sourcePositionX in left..right

        val touch: Float

        if (insideXRange) {
            // This is the distance outside the band from 0 to height, and any point inside the
            // band clamps to 0. For example, with height 6 and local y 10 the result is |3 - 10| -
            // 3 = 4.
            val dY: Float = abs(height / 2 - localPosVector.sourcePositionY) - height / 2
            touch = dY.butMin(0f)
        } else {
            // Float.MAX_VALUE can never fall within the pixel tolerance, so such a touch is never
            // accepted.
            touch = Float.MAX_VALUE
        }

        localPosVector.recycle()
        return touch
    }

    override fun onDraw(canvas: Canvas) {
        paint.apply {
            color = this@LineUIElement.color
        }
        canvas.drawLine(0f, 0f, width, 0f, paint)
    }

    enum class ThicknessDirection {
        TOP, CENTER, BOTTOM
    }


}
