/*
 * Draws one L-shaped corner mark and measures how far a touch is from it. The path is built once
 * in init as an open stroke along the left and top edges. The rotation getter adds a fixed quarter
 * turn per Type, so the same shape can point into any corner. Width and height come only from the
 * companion dp values, and their setters throw.
 */
package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.support.annotation.MainThread

import ly.img.android.pesdk.backend.layer.TransformUILayer
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.VectorUtils

/**
 * A class that handles Touch events and drawing of an "edge"
 */
@MainThread class EdgeUIElement(val type: Type) : TouchableUIElement() {

    /**
     * The touch is mapped into this element's local space through localTransformation. The method
     * returns its distance from the local origin, which is the corner's vertex. The pooled vector
     * is recycled before returning.
     */
    override fun getTouchDistance(vectorPos: TransformedVector): Float {
        val p = TransformedVector.obtain()
                .apply {
                    updateTransformation(localTransformation)
                    setDestination(vectorPos.sourcePositionX, vectorPos.sourcePositionY)
                }

        val r = VectorUtils.distance(0f, 0f, p.sourcePositionX, p.sourcePositionY)
        p.recycle()
        return r
    }

    enum class Type {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    override var width: Float
        get() = EDGE_WIDTH_IN_DP * uiDensity
        set(value) {
            throw RuntimeException("Set width is not supported, change EdgeUIElement.EDGE_WIDTH_IN_DP instead.")
        }
    override var height: Float
        get() = EDGE_HEIGHT_IN_DP * uiDensity
        set(value) {
            throw RuntimeException("Set height is not supported, change EdgeUIElement.EDGE_HEIGHT_IN_DP instead.")
        }

    override val mainColor: Int
        get() = paint.color

    /**
     * The extra turn is 0 for TOP_LEFT, 90 for TOP_RIGHT, 180 for BOTTOM_RIGHT and 270 for
     * BOTTOM_LEFT. It is added on top of the stored rotation, which the setter writes unchanged.
     */
    override var rotation: Float
        get() = super.rotation + when (type) {
            Type.TOP_LEFT -> 0
            Type.TOP_RIGHT -> 90
            Type.BOTTOM_RIGHT -> 180
            Type.BOTTOM_LEFT -> 270
        }
        set(value) {
            super.rotation = value
        }

    private val path: Path = Path()

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    init {
        touchable = true
        paint.color = EDGE_COLOR
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = TransformUILayer.EDGE_THICKNESS * uiDensity

        // The path uses the size at construction time. Later changes to EDGE_WIDTH_IN_DP or
        // EDGE_HEIGHT_IN_DP change the reported size but not the drawn shape of existing
        // instances.
        path.moveTo(0f, height)
        path.lineTo(0f, 0f)
        path.lineTo(width, 0f)
    }

    companion object {
        /** The width of an edge */
        @JvmField var EDGE_WIDTH_IN_DP = 14.0f
        /** The height of an edge */
        @JvmField var EDGE_HEIGHT_IN_DP = 14.0f
        /** The color of an edge */
        @JvmField var EDGE_COLOR = -0x1
    }
}
