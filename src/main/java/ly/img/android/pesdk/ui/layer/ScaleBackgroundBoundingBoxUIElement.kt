/*
 * Extends a bounding box with two arrow thumbs for adjusting the background size. The thumbs sit
 * centred above and below the box, at a gap that is relativeBackgroundSize times the larger
 * recorded side. They stay hidden and untouchable until enableBackgroundAdjustThumbs is set to
 * true. setSize records the requested size so that onSize can compute this gap.
 */
package ly.img.android.pesdk.ui.layer

import android.support.annotation.MainThread

import kotlin.math.max

import ly.img.android.pesdk.kotlin_extension.butMin

/**
 * This [ly.img.android.pesdk.ui.layer.UIElement] represents the combination of two single [ly.img.android.pesdk.ui.layer.ArrowThumbUIElement] with the function to scale
 * the background.
 *
 * @param thumpDrawable
 * The thumb drawable, which the [ly.img.android.pesdk.ui.layer.ArrowThumbUIElement] should use
 */
@MainThread
class ScaleBackgroundBoundingBoxUIElement(thumpDrawable: Int) : BoundingBoxUIElement() {

    var enableBackgroundAdjustThumbs: Boolean = false
        set(enable) {
            // Both thumbs switch together, and only when the value actually changes.
            if (field != enable) {
                arrowThumbs.forEach {
                    it.visible = enable
                    it.touchable = enable
                }
            }
            field = enable
        }

    protected val arrowThumbs: List<ArrowThumbUIElement> = List(2) {
        ArrowThumbUIElement(ArrowThumbUIElement.THUMB_ALIGNMENT.CENTER, thumpDrawable).also {
            width = LINE_LENGTH_IN_DP * uiDensity
            it.touchable = enableBackgroundAdjustThumbs
            it.visible = enableBackgroundAdjustThumbs
        }
    }.alsoAddTo(elements)

    var relativeBackgroundSize = 0f

    init {
        // The raised minHeight also serves as the smallest thumb gap in onSize.
        minHeight += LINE_LENGTH_IN_DP * uiDensity
        // Both thumbs share one id, so either of them reports the same adjustment.
        arrowThumbs[0].id = ELEMENT_ADJUST_BACKGROUND
        arrowThumbs[1].id = ELEMENT_ADJUST_BACKGROUND
        relativeBackgroundSize = 0.1f
    }


    override fun setSize(width: Float, height: Float) {
        // The size is stored before delegating, and onSize reads these stored values rather than
        // its own arguments for the gap.
        actualWidth = width
        actualHeight = height
        super.setSize(width, height)
    }

    protected var actualWidth = 0f
    protected var actualHeight = 0f

    override fun onSize(width: Float, height: Float) {
        super.onSize(width, height)

        val actualDiagonal = max(actualWidth, actualHeight)
        // For 400 × 300 with 0.1 the gap is 40, or minHeight if that is larger.
        val backgroundScaleDiff = (actualDiagonal * relativeBackgroundSize).butMin(minHeight)

        arrowThumbs[0].apply {
            x = width / 2
            y = 0f - backgroundScaleDiff
        }
        arrowThumbs[1].apply {
            x = width / 2
            y = height + backgroundScaleDiff
            // The lower thumb is turned around so that it faces away from the box.
            rotation = 180f
        }
    }

    companion object {
        @JvmStatic
        val ELEMENT_ADJUST_BACKGROUND = generateID()

        /**
         * This value is read during construction, so changing it affects only elements created
         * afterwards.
         */
        @JvmField
        var LINE_LENGTH_IN_DP = PADDING_IN_DP + 20

    }
}
