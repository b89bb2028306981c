/*
 * Runs one daemon GL thread per attached view, which owns the EGL display, config, context and
 * window surface. UI-thread callbacks only change flags under lock and wake it. On each pass the
 * thread waits until something changed and inits the shared worker if asked. It then drops the
 * surface when paused or surfaceless, creates the context and surface on demand, runs one queued
 * job, releases all queued objects, and draws if a frame was requested or the size changed. A lost
 * context is rebuilt on a later pass.
 */
package ly.img.android.opengl.egl

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import ly.img.android.opengl.ConfigChooser
import ly.img.android.opengl.GlThreadRunner
import ly.img.android.opengl.GlWorker
import ly.img.android.opengl.canvas.GlObject
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicInteger
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGL11
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface

/**
 * A SurfaceView that renders on its own GL thread. The thread draws through the [Renderer] while the
 * view is resumed (EditorShowState.RESUME / PAUSE) and has a surface, once per [requestRender] and
 * once after each surface change. The EGL context outlives a pause; only the window surface is
 * given up. The thread runs the jobs of [GlThreadRunner] and hands the shared [glWorker] its init.
 */
open class GLSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        SurfaceView(context, attrs), SurfaceHolder.Callback, GlThreadRunner {

    companion object {
        private const val EGL_CONTEXT_CLIENT_VERSION = 0x3098
        private const val CLIENT_VERSION = 2

        /** The off-screen worker; a GL thread inits it when [GlWorker.needGlWorkerInit] is raised. */
        @JvmStatic
        val glWorker: GlWorker by lazy { GlWorker() }

        /**
         * Shared by all views: the first context made in the process triggers no rebound, and
         * every later one does.
         */
        private val contextsCreated = AtomicInteger()
    }

    /**
     * Window-surface config for ES 2, the same client version the context below requests.
     */
    private val configChooser: EGLConfigChooser = ConfigChooser(true, CLIENT_VERSION)
    /**
     * Contexts share with no other context (EGL_NO_CONTEXT) and request client version 2.
     */
    private val contextFactory: EGLContextFactory = object : EGLContextFactory {
        override fun createContext(egl: EGL10, display: EGLDisplay, config: EGLConfig): EGLContext =
                egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                        intArrayOf(EGL_CONTEXT_CLIENT_VERSION, CLIENT_VERSION, EGL10.EGL_NONE))

        override fun destroyContext(egl: EGL10, display: EGLDisplay, context: EGLContext) {
            egl.eglDestroyContext(display, context)
        }
    }

    @Volatile
    private var renderer: Renderer? = null
    /**
     * Read through getEGLContext from any thread; only the GL thread sets and clears it.
     */
    @Volatile
    private var eglContext: EGLContext? = null

    // Guarded by lock.
    private val lock = Object()
    /**
     * Cleared on detach, so a later attach can start a fresh thread and surfaceDestroyed stops
     * waiting.
     */
    private var glThread: GlThread? = null
    private var isResumed = false
    private var hasSurface = false
    /**
     * Set when surface or context setup failed; the loop then stops retrying until onResumeEvent
     * or surfaceCreated clears it.
     */
    private var eglFailed = false
    /**
     * True from window surface creation until destroySurface; surfaceDestroyed blocks while it is
     * set.
     */
    private var eglSurfaceAlive = false
    private var surfaceWidth = 0
    private var surfaceHeight = 0
    private var sizeChanged = false
    private var renderRequested = false
    /**
     * Run one per loop pass, in the order posted.
     */
    private val jobs = ArrayDeque<Runnable>()
    /**
     * A set, so an object queued twice is released only once.
     */
    private val pendingDestroy = LinkedHashSet<GlObject>()

    init {
        holder.addCallback(this)
    }

    fun setRenderer(renderer: Renderer) {
        this.renderer = renderer
        startThread()
    }

    fun requestRender() = synchronized(lock) {
        renderRequested = true
        lock.notifyAll()
    }

    open fun onResumeEvent() = synchronized(lock) {
        isResumed = true
        // A resume gives failed EGL setup another try and forces a frame.
        eglFailed = false
        renderRequested = true
        lock.notifyAll()
    }

    open fun onPauseEvent() = synchronized(lock) {
        isResumed = false
        lock.notifyAll()
    }

    /**
     * Needs a renderer and no running thread, so the first call after setRenderer starts it and
     * later calls do nothing.
     */
    private fun startThread() = synchronized(lock) {
        if (glThread == null && renderer != null) glThread = GlThread().also { it.start() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startThread()
    }

    override fun onDetachedFromWindow() {
        synchronized(lock) {
            // The thread sees this at its next check and returns; its run() then frees the surface
            // and context.
            glThread?.exitRequested = true
            glThread = null
            lock.notifyAll()
        }
        super.onDetachedFromWindow()
    }

    override fun surfaceCreated(holder: SurfaceHolder) = synchronized(lock) {
        hasSurface = true
        eglFailed = false
        lock.notifyAll()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = synchronized(lock) {
        surfaceWidth = width
        surfaceHeight = height
        sizeChanged = true
        renderRequested = true
        lock.notifyAll()
    }

    /** Returns once the GL thread has let go of the surface. */
    override fun surfaceDestroyed(holder: SurfaceHolder) = synchronized(lock) {
        hasSurface = false
        lock.notifyAll()
        // Woken by destroySurface, so the caller does not return while EGL still holds a surface
        // on this window.
        while (eglSurfaceAlive && glThread != null) lock.wait()
    }

    override fun runWithGlContext(runnable: Runnable) = synchronized(lock) {
        jobs.add(runnable)
        lock.notifyAll()
    }

    override fun getEGLContext(): EGLContext? = eglContext

    override fun queueDestroy(glObject: GlObject) = queueDestroy(glObject, null)

    /** A queued object is released once, however often it was queued. */
    override fun queueDestroy(glObject: GlObject, checkIfNeeded: Boolean?) = synchronized(lock) {
        pendingDestroy.add(glObject)
        lock.notifyAll()
    }

    /**
     * Runs onRebound on the GL thread as an ordinary job.
     */
    override fun queueRebound(glObject: GlObject) = runWithGlContext { glObject.onRebound() }

    private inner class GlThread : Thread("GLThread") {
        var exitRequested = false // guarded by lock
        // Taken at the first surface: EGL's classes need the native GL libraries once touched.
        private val egl by lazy { EGLContext.getEGL() as EGL10 }
        private var display: EGLDisplay? = null
        private var config: EGLConfig? = null
        private var context: EGLContext? = null
        private var surface: EGLSurface? = null
        /**
         * Whether the rebound and onSurfaceCreated have run for the current context; reset each
         * time a context is made.
         */
        private var contextAnnounced = false

        init {
            isDaemon = true
        }

        /**
         * Runs on normal exit or an exception, so a waiting surfaceDestroyed is released and the
         * context is freed.
         */
        override fun run() {
            try {
                loop()
            } finally {
                destroySurface()
                destroyContext()
            }
        }

        private fun loop() {
            while (true) {
                val active = synchronized(lock) {
                    while (true) {
                        if (exitRequested) return
                        // The EGL surface should exist only while resumed, with a window surface
                        // and no failure; a mismatch either way needs a pass.
                        val wanted = isResumed && hasSurface && !eglFailed
                        val hasEglSurface = surface != null
                        if (wanted != hasEglSurface) break
                        // With a surface, any job, queued release, requested frame or size change
                        // needs a pass.
                        if (hasEglSurface && (jobs.isNotEmpty() || pendingDestroy.isNotEmpty() || renderRequested || sizeChanged)) break
                        // The worker can be inited even while paused, as long as a context exists.
                        if (context != null && GlWorker.needGlWorkerInit.get()) break
                        // With a context, look for the worker's init request now and then.
                        lock.wait(if (context != null) 100L else 0L)
                    }
                    isResumed && hasSurface && !eglFailed
                }

                val renderContext = context
                // getAndSet clears the request, so one raise leads to one init; display is always
                // set when context is.
                if (renderContext != null && GlWorker.needGlWorkerInit.getAndSet(false)) {
                    glWorker.init(egl, renderContext, display!!, CLIENT_VERSION)
                }
                if (!active) {
                    // Only the surface goes; the context and its handles stay for the resume.
                    destroySurface()
                    continue
                }
                if (surface == null) {
                    if (!createSurface()) {
                        // No retry until a resume or a new surface clears the flag.
                        synchronized(lock) { eglFailed = true }
                        continue
                    }
                    // A new surface, e.g. after a resume, always gets onSurfaceChanged and a
                    // frame, even if the size did not change.
                    synchronized(lock) {
                        sizeChanged = true
                        renderRequested = true
                    }
                }

                var job: Runnable?
                val destroy: List<GlObject>
                var draw: Boolean
                var changed: Boolean
                var width: Int
                var height: Int
                // Work is taken under the lock and run outside it, so UI callbacks are not blocked
                // while GL work runs.
                synchronized(lock) {
                    // One job per pass; any left keep the next wait from blocking, so they run in
                    // the following passes.
                    job = jobs.pollFirst()
                    destroy = pendingDestroy.toList()
                    pendingDestroy.clear()
                    draw = renderRequested || sizeChanged
                    changed = sizeChanged
                    renderRequested = false
                    sizeChanged = false
                    width = surfaceWidth
                    height = surfaceHeight
                }
                job?.run()
                destroy.forEach { it.releaseOnGlThread() }
                if (draw) {
                    renderer?.apply {
                        if (changed) onSurfaceChanged(width, height)
                        onDrawFrame()
                    }
                    // On context loss both go; the next pass finds no surface, builds a new
                    // context and so rebounds all GlObjects. Other swap failures are ignored.
                    if (!egl.eglSwapBuffers(display, surface) && egl.eglGetError() == EGL11.EGL_CONTEXT_LOST) {
                        destroySurface()
                        destroyContext()
                    }
                }
            }
        }

        private fun failed(call: String): Boolean {
            Log.e("PESDK", "$call failed: 0x${Integer.toHexString(egl.eglGetError())}")
            return false
        }

        private fun createSurface(): Boolean {
            if (context == null) {
                val display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
                if (display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, IntArray(2))) return failed("eglInitialize")
                this.display = display
                // A failed config is logged by ConfigChooser itself.
                val config = configChooser.chooseConfig(egl, display) ?: return false
                this.config = config
                val context = contextFactory.createContext(egl, display, config)
                if (context == null || context == EGL10.EGL_NO_CONTEXT) return failed("eglCreateContext")
                this.context = context
                eglContext = context
                // Lets GlObject.releaseGlContext queue releases to this view's thread.
                GlObject.glThreadRunner = this@GLSurfaceView
                contextAnnounced = false
            }
            val surface = egl.eglCreateWindowSurface(display, config, holder, null)
            if (surface == null || surface == EGL10.EGL_NO_SURFACE) return failed("eglCreateWindowSurface")
            this.surface = surface
            // Set before eglMakeCurrent, so even after a failed make-current, destroySurface
            // clears it.
            synchronized(lock) { eglSurfaceAlive = true }
            if (!egl.eglMakeCurrent(display, surface, surface, context)) return failed("eglMakeCurrent")
            if (!contextAnnounced) {
                contextAnnounced = true
                // Handles made in an earlier context are invalid in this one.
                if (contextsCreated.getAndIncrement() > 0) GlObject.reboundAll()
                // The renderer gets onSurfaceCreated once per context, not once per surface.
                renderer?.onSurfaceCreated(config)
            }
            return true
        }

        private fun destroySurface() {
            surface?.let {
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
                egl.eglDestroySurface(display, it)
                surface = null
            }
            // Always clears the flag and notifies, even with no surface, so a waiting
            // surfaceDestroyed wakes.
            synchronized(lock) {
                eglSurfaceAlive = false
                lock.notifyAll()
            }
        }

        private fun destroyContext() {
            context?.let {
                contextFactory.destroyContext(egl, display, it)
                context = null
                eglContext = null
                // Leaves the shared runner alone if another view has taken it over.
                if (GlObject.glThreadRunner === this@GLSurfaceView) GlObject.glThreadRunner = null
            }
        }
    }
}
