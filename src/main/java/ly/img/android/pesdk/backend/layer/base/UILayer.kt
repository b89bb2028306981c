package ly.img.android.pesdk.backend.layer.base

import android.support.annotation.AnyThread
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TransformedMotionEvent

/**
 * A layer that draws only on the UI overlay, above the rendered preview.
 */
abstract class UILayer(stateHandler: StateHandler) : LayerBase(stateHandler) {

    /** A copy of the image to screen transformation of the preview. */
    protected var imageToScreenUITransformation: Transformation = showState.obtainWorldTransformation()

    init {
        // Without this, the overlay never calls onDrawUI for this layer.
        willDrawUi = true
    }

    /**
     * Takes over the new image to screen transformation; called synchronously on
     * EditorShowState.TRANSFORMATION.
     */
    @AnyThread
    open fun onWorldTransformationChanged(showState: EditorShowState) {
        // The obtained transformation goes back to the pool. The field keeps its own instance and
        // is updated in place.
        showState.obtainWorldTransformation().let {
            imageToScreenUITransformation.set(it)
            it.recycle()
        }
    }

    /**
     * UI-only layers ignore touches.
     */
    override fun onMotionEvent(event: TransformedMotionEvent) {
    }

    override fun doRespondOnClick(event: TransformedMotionEvent): Boolean {
        return false
    }
}
