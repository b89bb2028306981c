package ly.img.android.pesdk.backend.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.opengl.GLES20
import android.support.annotation.AnyThread
import android.support.annotation.MainThread
import android.support.annotation.WorkerThread
import android.util.AttributeSet
import javax.microedition.khronos.egl.EGLConfig
import ly.img.android.opengl.egl.GLSurfaceView
import ly.img.android.opengl.egl.Renderer
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerBindable
import ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.operator.rox.RoxOperator
import ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation

/**
 * The preview: it renders the image with its layers through the preview chain of a [RoxOperator]
 * on its GL thread and draws the UI overlay of the [EditorShowState] above it.
 *
 * Bind a [StateHandler] before the view is attached to a window; while attached it receives the
 * handler's events and attaches the layers of the [LayerListSettings].
 */
open class GlGround @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        GLSurfaceView(context, attrs), Renderer, RoxOperator.Callback, StateHandlerBindable {

    /**
     * Must be set before the view is attached; reading it earlier throws.
     */
    override lateinit var stateHandler: StateHandler

    private val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val layerListSettings: LayerListSettings by lazy { stateHandler.getStateModel(LayerListSettings::class.java) }

    /** Made once, on the GL thread; after a lost context the operations set themselves up again. */
    private val roxOperator: RoxOperator by lazy {
        // Lazy, and read only in onDrawFrame, so it is made on the GL thread.
        RoxOperator(stateHandler).apply {
            setCallback(this@GlGround)
            // The order is the chain: load the image, draw the layers over it, then draw to the
            // screen.
            setOperations(RoxLoadOperation::class.java, RoxLayerCombineOperation::class.java, RoxScreenOperation::class.java)
        }
    }

    private var attachedLayers: List<LayerI> = emptyList()

    /**
     * Volatile: written from any thread, read on the GL thread in onDrawFrame.
     */
    @Volatile
    private var clearColor = Color.BLACK

    init {
        setRenderer(this)
        // The UI overlay is drawn in onDraw.
        setWillNotDraw(false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The view receives the handler's events only between attach and detach.
        stateHandler.registerSettingsEventListener(this)
        onAttachLayer()
        onResumeEvent()
    }

    override fun onDetachedFromWindow() {
        // Detaching runs the steps of attaching in reverse order.
        onPauseEvent()
        stateHandler.unregisterSettingsEventListener(this)
        // Locked on the view, like onAttachLayer, which may run on another thread.
        synchronized(this) {
            attachedLayers.forEach { it.onDetached() }
            attachedLayers = emptyList()
        }
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        showState.setViewSize(w, h)
        synchronized(this) {
            attachedLayers.forEach { it.onSizeChanged(w, h) }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawn after super, so the overlay is above the view's own drawing.
        showState.drawUiOverlay(canvas)
    }

    /** Renders the preview again, even when no operation is dirty. */
    @AnyThread
    open fun previewForceRendering() {
        requestRender()
    }

    @MainThread
    fun onTransformationChanges(showState: EditorShowState) {
        // Redraws only the overlay; no new GL frame is requested.
        invalidate()
    }

    /** Attaches the layers of the layer list and detaches those that left it. */
    @AnyThread
    internal fun onAttachLayer() {
        val list = layerListSettings.layerSettingsList
        // Copied under the list's lock, the lock RoxLayerCombineOperation draws under; the view's
        // lock is taken only after it is released.
        val layers = synchronized(list) { list.map { it.getLayer() } }
        synchronized(this) {
            // onAttached is called on every listed layer, also on one already attached; only a
            // true answer with a known view size passes the size on.
            attachedLayers.forEach { if (it !in layers) it.onDetached() }
            layers.forEach {
                if (it.onAttached() && width > 0 && height > 0) {
                    it.onSizeChanged(width, height)
                }
            }
            attachedLayers = layers
        }
    }

    @AnyThread
    internal fun onSetBackgroundColor(settings: LayerListSettings) {
        clearColor = settings.backgroundColor
        requestRender()
    }

    override fun onResultDirty() {
        requestRender()
    }

    @WorkerThread
    override fun onSurfaceCreated(config: EGLConfig) {
    }

    @WorkerThread
    override fun onSurfaceChanged(width: Int, height: Int) {
        // RoxScreenOperation reads this viewport back to map screen pixels.
        GLES20.glViewport(0, 0, width, height)
    }

    @WorkerThread
    override fun onDrawFrame() {
        // Read once, so all four channels come from the same color.
        val color = clearColor
        // Channels 0..255 scaled to 0..1; for example 255 gives 1.
        GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f)
        // Cleared first, so the background color shows where the image does not cover the screen.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        roxOperator.render(true)
    }
}
