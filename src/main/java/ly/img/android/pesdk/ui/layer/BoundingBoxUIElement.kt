/*
 * Draws a selection frame as a group of four corner marks and four connecting lines. The corners
 * and lines are laid out again each time the group is resized. The init block creates the corners
 * with fixed IDs so touches on them can be told apart, adds the lines, and sets a minimum size
 * that fits two corners and two gaps. The size reported outward includes padding on each side.
 * onSize first places three corners at the size's extremes and then fits each line between the
 * local bounds of two corners.
 */
package ly.img.android.pesdk.ui.layer

import android.support.annotation.MainThread

/**
 * The bounding box of an element with all 4 edges
 */
@MainThread open class BoundingBoxUIElement : UIGroupElement() {

    private val edgeTopLeft: TouchableUIElement
    private val edgeTopRight: TouchableUIElement
    private val edgeBottomLeft: TouchableUIElement
    private val edgeBottomRight: TouchableUIElement

    private val lines: List<LineUIElement>

    companion object {
        /** The padding between the parent box and edges of the bounding box */
        @JvmStatic val PADDING_IN_DP = 8f
        /** gap between the edge and the line in dp */
        @JvmStatic val EDGE_LINE_GAP_IN_DP = 5f
        @JvmStatic val LINE_THICKNESS_IN_DP = 2f

        @JvmStatic val ELEMENT_TOP_LEFT = generateID()
        @JvmStatic val ELEMENT_TOP_RIGHT = generateID()
        @JvmStatic val ELEMENT_BOTTOM_LEFT = generateID()
        @JvmStatic val ELEMENT_BOTTOM_RIGHT = generateID()
    }

    /**
     * The getter adds padding on both sides but the setter stores the value unpadded. At density
     * 2, a stored width of 100 reads as 100 + 2*8*2 = 132.
     */
    override var worldWidth: Float
        get() = super.worldWidth + 2 * PADDING_IN_DP * uiDensity
        set(value) {
            super.worldWidth = value
        }

    override var worldHeight: Float
        get() = super.worldHeight + 2 * PADDING_IN_DP * uiDensity
        set(value) {
            super.worldHeight = value
        }

    /**
     * The corners must be placed before the lines, because each line reads corner bounds. The
     * top-left corner is not moved here.
     */
    override fun onSize(width: Float, height: Float) {
        edgeTopRight.x = width
        edgeTopRight.y = 0f

        edgeBottomRight.x = width
        edgeBottomRight.y = height

        edgeBottomLeft.x = 0f
        edgeBottomLeft.y = height

        // This is the top line. It runs from the top-left corner's right edge plus the gap to the
        // top-right corner's left edge minus the gap.
        lines[0].let {
            val c1 = edgeTopLeft.obtainLocalBounds()
            val c2 = edgeTopRight.obtainLocalBounds()
            it.setPos(c1.right + EDGE_LINE_GAP_IN_DP *uiDensity, c1.top, c2.left - EDGE_LINE_GAP_IN_DP *uiDensity, c2.top, LineUIElement.ThicknessDirection.TOP)
            // The bounds objects are obtained per call and must be recycled once they have been
            // read.
            c1.recycle()
            c2.recycle()
        }
        lines[1].let {
            val c1 = edgeBottomLeft.obtainLocalBounds()
            val c2 = edgeBottomRight.obtainLocalBounds()
            it.setPos(c1.right + EDGE_LINE_GAP_IN_DP *uiDensity, c1.bottom, c2.left - EDGE_LINE_GAP_IN_DP *uiDensity, c2.bottom, LineUIElement.ThicknessDirection.TOP)
            c1.recycle()
            c2.recycle()
        }
        // This is the left line. It runs from below the top-left corner to above the bottom-left
        // corner, each end inset by the gap.
        lines[2].let {
            val c1 = edgeTopLeft.obtainLocalBounds()
            val c2 = edgeBottomLeft.obtainLocalBounds()
            it.setPos(c1.left, c1.bottom + EDGE_LINE_GAP_IN_DP *uiDensity, c2.left, c2.top - EDGE_LINE_GAP_IN_DP *uiDensity, LineUIElement.ThicknessDirection.TOP)
            c1.recycle()
            c2.recycle()
        }
        lines[3].let {
            val c1 = edgeTopRight.obtainLocalBounds()
            val c2 = edgeBottomRight.obtainLocalBounds()
            // This is the right line. It is given from bottom to top, so it starts at the
            // bottom-right corner.
            it.setPos(c2.right, c2.top - EDGE_LINE_GAP_IN_DP*uiDensity, c1.right, c1.bottom + EDGE_LINE_GAP_IN_DP*uiDensity, LineUIElement.ThicknessDirection.TOP)
            c1.recycle()
            c2.recycle()
        }
    }

    init {
        edgeTopLeft = EdgeUIElement(EdgeUIElement.Type.TOP_LEFT).apply { id = ELEMENT_TOP_LEFT }.alsoAddTo(elements)
        edgeTopRight = EdgeUIElement(EdgeUIElement.Type.TOP_RIGHT).apply { id = ELEMENT_TOP_RIGHT }.alsoAddTo(elements)
        edgeBottomLeft = EdgeUIElement(EdgeUIElement.Type.BOTTOM_LEFT).apply { id = ELEMENT_BOTTOM_LEFT }.alsoAddTo(elements)
        edgeBottomRight = EdgeUIElement(EdgeUIElement.Type.BOTTOM_RIGHT).apply { id = ELEMENT_BOTTOM_RIGHT }.alsoAddTo(elements)

        // onSize uses these by index: 0 top, 1 bottom, 2 left, 3 right.
        lines = List(4) { LineUIElement(thicknessInDp = LINE_THICKNESS_IN_DP) }.alsoAddTo(elements)

        // With 14dp corners and a 5dp gap, the minimum is (28 + 10) * uiDensity.
        minWorldWidth = (EdgeUIElement.EDGE_WIDTH_IN_DP * 2 + EDGE_LINE_GAP_IN_DP * 2) * uiDensity
        minWorldHeight = (EdgeUIElement.EDGE_HEIGHT_IN_DP * 2 + EDGE_LINE_GAP_IN_DP * 2) * uiDensity

        // The pivot is at the centre, so rotation and scaling act about the middle of the box.
        relativePivot[0] = 0.5f
        relativePivot[1] = 0.5f
    }
}
