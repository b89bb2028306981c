package ly.img.android.opengl.canvas

import android.support.annotation.CallSuper
import ly.img.android.opengl.GlThreadRunner
import java.util.Collections
import java.util.WeakHashMap
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext

/**
 * Base of every object that holds GL handles. Handles belong to the GL context, so they are freed
 * on a thread that has a context current; a new context invalidates them all ([onRebound]).
 */
abstract class GlObject {

    init {
        // Held weakly: registering does not keep the object alive. It exists only so reboundAll
        // can reach every live instance.
        liveObjects[this] = true
    }

    /**
     * Frees the GL handles: at once on a thread with a current context (or when no GL thread
     * exists), else queued to the GL thread.
     */
    fun releaseGlContext() {
        val runner = glThreadRunner
        // With no runner there is no GL thread to queue to, so onRelease runs on the calling
        // thread.
        if (runner == null || hasCurrentContext()) onRelease() else runner.queueDestroy(this)
    }

    /** Frees the handles; called with a current context. */
    protected open fun onRelease() {}

    /** A new context replaced the one the handles were made in: they are invalid, not to be deleted. */
    @CallSuper
    open fun onRebound() {}

    internal fun releaseOnGlThread() = onRelease()

    companion object {
        /** The runner of the current render context, set by its GL thread while the context lives. */
        @Volatile
        @JvmStatic
        var glThreadRunner: GlThreadRunner? = null

        // Weak keys drop objects nobody else holds. Access is synchronized because objects may be
        // made on any thread.
        private val liveObjects = Collections.synchronizedMap(WeakHashMap<GlObject, Boolean>())

        private fun hasCurrentContext() =
                (EGLContext.getEGL() as EGL10).eglGetCurrentContext().let { it != null && it != EGL10.EGL_NO_CONTEXT }

        /** Called on the GL thread after a new context replaced an earlier one. */
        internal fun reboundAll() {
            // Copy while holding the map's lock, which iterating its views requires, then call
            // onRebound outside the lock.
            val objects = synchronized(liveObjects) { liveObjects.keys.toList() }
            objects.forEach { it.onRebound() }
        }
    }
}
