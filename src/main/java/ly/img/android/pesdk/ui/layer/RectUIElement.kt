/*
 * Draws a stroked rectangle outline, pivoted at its centre, as a touchable element. Its touch test
 * is a plain box check that returns a distance of 0 or Float.MAX_VALUE and nothing in between.
 */
package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import android.graphics.Paint
import android.support.annotation.MainThread

import ly.img.android.pesdk.backend.layer.TransformUILayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.TransformedVector

/**
 * This is a simple Rect
 */
@MainThread
class RectUIElement : TouchableUIElement() {

    override val mainColor: Int get() = paint.color

    init {
        relativePivot[0] = .5f
        relativePivot[1] = .5f
        paint.color = TransformUILayer.LINE_COLOR
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = TransformUILayer.EDGE_THICKNESS * uiDensity
    }

    internal override fun getTouchDistance(vectorPos: TransformedVector): Float {
        // The box reaches width and height out from x and y on each side. Each span is raised to
        // at least the pixel touch tolerance, for example width 10 with a 40 px tolerance gives x
        // - 40 to x + 40.
        val rect = MultiRect.obtain(
                x - width.butMin(TOUCH_TOLERANCE_IN_DP * uiDensity),
                y - height.butMin(TOUCH_TOLERANCE_IN_DP * uiDensity),
                x + width.butMin(TOUCH_TOLERANCE_IN_DP * uiDensity),
                y + height.butMin(TOUCH_TOLERANCE_IN_DP * uiDensity)
        )
        val containsPoint = rect.contains(vectorPos.sourcePositionX, vectorPos.sourcePositionY)
        rect.recycle()
        return if (containsPoint) 0f else Float.MAX_VALUE
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width, height, paint)
    }
}
