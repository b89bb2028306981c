/*
 * Adds request coalescing for redraws and a screen-mapping transformation to LayerBase. render
 * works only when idle: it marks itself busy, invalidates the UI overlay if this layer draws UI,
 * marks the preview dirty, and posts postIdle to the main thread. postIdle restores the idle state
 * and, if requests arrived while busy, calls render once more. Motion and click handling do
 * nothing by default.
 */
package ly.img.android.pesdk.backend.layer.base

import android.content.res.Resources
import android.support.annotation.AnyThread
import android.support.annotation.MainThread
import android.support.annotation.WorkerThread
import ly.img.android.PESDK
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TransformedMotionEvent

abstract class GlLayerBase(stateHandler: StateHandler) : LayerBase(stateHandler) {

    /**
     * Updated in place by onWorldTransformationChanged, so the same instance always holds the
     * latest world transformation.
     */
    protected var imageToScreenUITransformation: Transformation = showState.obtainWorldTransformation()

    @Volatile
    private var renderIdle = true
    @Volatile
    private var hasBusyRedrawRequest = false

    val resources: Resources
        get() = PESDK.getAppResource()


    private val postIdle = object : ThreadUtils.MainThreadRunnable {
        override fun run() {
            renderIdle = true
            if (hasBusyRedrawRequest) {
                hasBusyRedrawRequest = false
                render()
            }
        }
    }

    @WorkerThread
    abstract fun glSetup()

    @AnyThread
    open fun render() {
        // Example: three render calls before postIdle runs. The first does the work, the second
        // and third only set hasBusyRedrawRequest, and postIdle then triggers one more render.
        if (renderIdle) {
            renderIdle = false
            if (willDrawUi) {
                postInvalidateUi()
            }
            showState.callPreviewDirty()
            ThreadUtils.postToMainThread(postIdle)
        } else {
            hasBusyRedrawRequest = true
        }
    }

    @MainThread
    open fun onWorldTransformationChanged(showState: EditorShowState) {
        // Values are copied into the existing field object, and the obtained instance is recycled
        // afterwards.
        showState.obtainWorldTransformation().let {
            imageToScreenUITransformation.set(it)
            it.recycle()
        }
    }

    @MainThread
    override fun onMotionEvent(event: TransformedMotionEvent) {

    }

    override fun doRespondOnClick(event: TransformedMotionEvent): Boolean {
        return false
    }

}
