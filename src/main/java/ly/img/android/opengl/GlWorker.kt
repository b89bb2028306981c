/*
 * Runs queued jobs on a background thread that owns an EGL context sharing objects with a caller's
 * render context. Jobs go in through execute from any thread, but none run until init has created
 * the shared context and started the thread. The thread binds that context to a 1x1 pbuffer, then
 * polls the queue, sleeping 1 ms when it is empty. Volatile flags pass init's state to the thread,
 * and mustGetContext makes the thread re-bind after each init. When killed, the thread unbinds and
 * destroys its surface and context.
 */
package ly.img.android.opengl

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface

open class GlWorker : Thread() {
    companion object {
        private const val EGL_CONTEXT_CLIENT_VERSION = 0x3098
        private const val EGL_TEXTURE_TARGET = 0x3081
        private const val EGL_TEXTURE_FORMAT = 0x3080
        private const val EGL_NO_TEXTURE = 0x305C

        /**
         * Set to true by this class whenever jobs or the waiting worker need init to be called;
         * this class never resets it.
         */
        @JvmField
        val needGlWorkerInit = AtomicBoolean(false)
        /**
         * A 1x1 surface with no texture binding, needed only so the context can be made current.
         */
        private val P_BUFFER_ATTRIBUTES = intArrayOf(
                EGL10.EGL_WIDTH, 1,
                EGL10.EGL_HEIGHT, 1,
                EGL_TEXTURE_TARGET, EGL_NO_TEXTURE,
                EGL_TEXTURE_FORMAT, EGL_NO_TEXTURE,
                EGL10.EGL_NONE
        )
    }

    /**
     * Thread-safe, so execute can add jobs from any thread while the worker polls.
     */
    private val queue = ConcurrentLinkedQueue<Runnable>()
    private var egl: EGL10? = null

    // region InitHandler
    private var display: EGLDisplay? = null
    private var eglConfig: EGLConfig? = null
    private var textureContext: EGLContext? = null
    @Volatile
    private var glInitDone: Boolean = false
    @Volatile
    private var mustGetContext = true
    @Volatile
    private var isWorkerAlive = false
    private var localSurface: EGLSurface? = null

    /**
     * Null jobs are ignored; queued jobs wait until init's context is current on the worker.
     */
    fun execute(runnable: Runnable?) {
        if (runnable != null) {
            queue.add(runnable)
            if (!glInitDone) {
                needGlWorkerInit.set(true)
            }
        }
    }

    @Synchronized
    fun init(egl: EGL10, renderContext: EGLContext, display: EGLDisplay, version: Int) {
        // A context that init() replaces is destroyed once the worker no longer has it current.
        textureContext?.let { this.egl?.eglDestroyContext(this.display, it) }
        this.egl = egl
        this.display = display

        eglConfig = ConfigChooser(false, version).chooseConfig(egl, display)
        // Passing renderContext as the share context makes textures created by jobs visible to
        // that render context.
        textureContext = egl.eglCreateContext(display, eglConfig,
                renderContext,
                intArrayOf(EGL_CONTEXT_CLIENT_VERSION, version, EGL10.EGL_NONE))

        // The worker makes the new context current before its next job.
        mustGetContext = true
        glInitDone = true

        if (!isWorkerAlive) {
            isWorkerAlive = true
            // A Thread can be started only once, so start is skipped unless the thread is still
            // NEW.
            if (state == State.NEW) start()
        }
    }

    /**
     * Runs only on the worker thread, from run, so the context is bound to that thread.
     */
    private fun eglMakeCurrent() {
        egl?.also {
            // The pbuffer of an earlier context goes once it is no longer current.
            localSurface?.let { surface -> it.eglDestroySurface(display, surface) }
            localSurface = it.eglCreatePbufferSurface(display, eglConfig,
                    P_BUFFER_ATTRIBUTES)
            it.eglMakeCurrent(display,
                    localSurface,
                    localSurface,
                    textureContext)
        }
    }

    // endregion

    protected fun finalize() {
        kill()
    }

    fun kill() {
        isWorkerAlive = false
    }

    override fun run() {
        super.run()
        priority = MIN_PRIORITY
        if (mustGetContext) {
            mustGetContext = false
            // Before the first job, spin until init sets glInitDone, raising the flag on each
            // pass; kill ends the wait.
            while (!glInitDone && isWorkerAlive) {
                needGlWorkerInit.set(true)
            }
            eglMakeCurrent()
        }

        while (isWorkerAlive) {
            // Checked on every pass so a later init swaps in its context before the next job.
            if (mustGetContext) {
                mustGetContext = false
                eglMakeCurrent()
            }
            val job = queue.poll()
            if (job != null) {
                job.run()
            } else {
                sleep(1)
            }
        }
        // A killed worker lets go of its pbuffer and texture context.
        egl?.also {
            it.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
            localSurface?.let { surface -> it.eglDestroySurface(display, surface) }
            textureContext?.let { context -> it.eglDestroyContext(display, context) }
        }
    }
}
