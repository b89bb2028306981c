package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.support.annotation.MainThread
import ly.img.android.pesdk.backend.layer.base.UILayer
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.layer.BoundingBoxUIElement

/**
 * The layer of the transform tool: it draws the current crop frame on the UI overlay and fits the
 * crop into the image again after an aspect or rotation change.
 */
class TransformUILayer(stateHandler: StateHandler) : UILayer(stateHandler) {

    companion object {
        /** The colour of the crop frame lines. */
        @JvmField
        var LINE_COLOR = -0x1

        /** The stroke thickness of the crop frame, in dp. */
        @JvmField
        var EDGE_THICKNESS = 2f
    }

    /**
     * Looked up on first use, not in the constructor.
     */
    private val transformSettings: TransformSettings by lazy {
        stateHandler.getStateModel(TransformSettings::class.java)
    }

    private val cropFrame by lazy { BoundingBoxUIElement() }

    /** The crop is only known once the image size is. */
    private val hasImage: Boolean
        get() = !showState.imageRect.isEmpty

    override fun onDrawUI(canvas: Canvas) {
        // Without an image, imageRect is empty and no frame is drawn.
        if (!hasImage) return
        // The crop rect on screen, axis aligned; the frame is centred on it.
        val fitRect = transformSettings.obtainFitRect(imageToScreenUITransformation)
        cropFrame.setSize(fitRect.width(), fitRect.height())
        cropFrame.setPos(fitRect.centerX(), fitRect.centerY())
        // The rect is pooled and must not be used after this.
        fitRect.recycle()
        cropFrame.draw(canvas)
    }

    fun onTransformationUpdated(showState: EditorShowState) {
        // Only a redraw is needed here; UILayer takes over the transformation itself.
        postInvalidateUi()
    }

    @MainThread
    fun updateStageOverlap() {
        postInvalidateUi()
    }

    @MainThread
    fun onFitRectInvalidAfterAspectChange() {
        fitCropIntoImage()
    }

    @MainThread
    fun onFitRectInvalidAfterRotation() {
        fitCropIntoImage()
    }

    /** Stores the crop limited to the image, as the new aspect or rotation allows it. */
    private fun fitCropIntoImage() {
        if (hasImage) {
            transformSettings.getRelativeCropRectInLimits(showState.imageRect)
        }
        // Redraws even without an image, so a stale frame is cleared.
        postInvalidateUi()
    }
}
