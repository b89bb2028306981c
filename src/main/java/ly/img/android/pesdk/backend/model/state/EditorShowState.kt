package ly.img.android.pesdk.backend.model.state

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.support.annotation.AnyThread

import java.util.concurrent.CopyOnWriteArrayList

import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.views.UIOverlayDrawer

/**
 * What the editor shows: the image rect in source pixels, the world transformation that maps the
 * image onto the view, the canvas mode and the drawers of the UI overlay.
 */
class EditorShowState : ImglyState() {

    /**
     * The backend waits for no screen: the state is ready from its creation, with or without a view.
     */
    val isReady: Boolean
        get() = true

    /**
     * Guarded by its own lock; readers only get copies through imageRect.
     */
    private val imageRectValue = Rect()

    /** A copy of the bounds of the image in source pixels; empty until the source is known. */
    val imageRect: Rect
        get() = synchronized(imageRectValue) { Rect(imageRectValue) }

    /**
     * Permanent, so recycling it never puts it into the pool; callers get copies through
     * obtainWorldTransformation.
     */
    private val worldTransformation = Transformation.permanent()

    /**
     * Volatile, so a size set on one thread is seen by updateTransformation on another.
     */
    @Volatile
    private var viewWidth = 0
    @Volatile
    private var viewHeight = 0

    /**
     * Looked up on first use, not at construction.
     */
    private val transformSettings: TransformSettings by lazy { getStateModel(TransformSettings::class.java) }

    /**
     * Iteration walks a snapshot, so a drawer may be enabled or disabled while drawUiOverlay runs.
     */
    private val uiDrawbacks = CopyOnWriteArrayList<UIOverlayDrawer>()

    /** Canvas mode flags of the active layer ([LayerListSettings.LayerSettings.layerCanvasMode]). */
    @Volatile
    var canvasMode = 0
        set(value) {
            field = value
            dispatchEvent(Event.CANVAS_MODE)
        }

    /**
     * True only if every bit of mode is set, so a mode of 0 is always true.
     */
    fun hasCanvasMode(mode: Int) = (canvasMode and mode) == mode

    /** Sets the image rect to the source size, called when the source info is loaded. */
    protected fun onSourceInfoLoaded(loadState: LoadState) {
        val size = loadState.sourceSize
        synchronized(imageRectValue) { imageRectValue.set(0, 0, size.width, size.height) }
        dispatchEvent(Event.IMAGE_RECT)
    }

    /** The size of the view that shows the image. */
    fun setViewSize(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
        dispatchEvent(Event.CHANGE_SIZE)
        // Runs after CHANGE_SIZE is dispatched and dispatches TRANSFORMATION itself.
        updateTransformation()
    }

    /**
     * Fits the crop rect of the [TransformSettings] into the view, centred. It stays the identity
     * while no view size is known.
     */
    protected fun updateTransformation() {
        // Read once, so the check and the target rect use the same size.
        val width = viewWidth
        val height = viewHeight
        if (width > 0 && height > 0) {
            val cropRect = transformSettings.obtainCropRect()
            // An empty crop rect keeps the previous transformation, but TRANSFORMATION is still
            // dispatched.
            if (cropRect.width() > 0 && cropRect.height() > 0) {
                synchronized(worldTransformation) {
                    // Example: a 200x100 crop in a 100x100 view is scaled by 0.5 and moved down by
                    // 25 to centre it.
                    worldTransformation.setRectToRect(cropRect, RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
                }
            }
            // Returned to the pool on both paths.
            cropRect.recycle()
        }
        dispatchEvent(Event.TRANSFORMATION)
    }

    /**
     * @return a pooled copy of the image to screen matrix; the caller recycles it.
     */
    @AnyThread
    fun obtainWorldTransformation(): Transformation {
        val transformation = Transformation.obtain()
        // Copied under the same lock that updateTransformation writes under.
        synchronized(worldTransformation) { transformation.set(worldTransformation) }
        return transformation
    }

    fun enableUiDrawback(drawer: UIOverlayDrawer) {
        // A drawer enabled twice still draws only once.
        uiDrawbacks.addIfAbsent(drawer)
    }

    fun disableUiDrawback(drawer: UIOverlayDrawer) {
        uiDrawbacks.remove(drawer)
    }

    /** Lets each enabled drawer draw the UI overlay, in the order they were enabled. */
    fun drawUiOverlay(canvas: Canvas) {
        for (drawer in uiDrawbacks) drawer.onDrawUI(canvas)
    }

    @AnyThread
    fun triggerUiOverlayRedraw() {
        dispatchEvent(Event.UI_OVERLAY_INVALID)
    }

    @AnyThread
    fun callPreviewDirty() {
        dispatchEvent(Event.PREVIEW_DIRTY)
    }

    @ImglyEvents
    object Event {
        private const val CLASS = "EditorShowState"

        /** The image rect changed. */
        const val IMAGE_RECT = "$CLASS.IMAGE_RECT"

        /** The world transformation changed. */
        const val TRANSFORMATION = "$CLASS.TRANSFORMATION"

        /** The preview must be rendered again. */
        const val PREVIEW_DIRTY = "$CLASS.PREVIEW_DIRTY"

        /** The UI overlay must be drawn again. */
        const val UI_OVERLAY_INVALID = "$CLASS.UI_OVERLAY_INVALID"

        const val CANVAS_MODE = "$CLASS.CANVAS_MODE"

        /** The view size changed. */
        const val CHANGE_SIZE = "$CLASS.CHANGE_SIZE"
    }
}
