/*
 * Asks EGL for one config with 8 bits for each of red, green, blue and alpha that can render the
 * requested GLES version on the requested surface kind. It returns that config, or logs and
 * returns null.
 */
package ly.img.android.opengl

import android.util.Log
import ly.img.android.opengl.egl.EGLConfigChooser
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLDisplay

/**
 * Chooses an RGBA8888 config for the EGL client [version] (2 or 3), for window surfaces when
 * [forWindow] is true, else for pbuffer surfaces (the off-screen GlWorker).
 */
class ConfigChooser(private val forWindow: Boolean, private val version: Int) : EGLConfigChooser {
    companion object {
        private const val EGL_OPENGL_ES2_BIT = 0x4
        private const val EGL_OPENGL_ES3_BIT_KHR = 0x40
    }

    override fun chooseConfig(egl: EGL10, display: EGLDisplay): EGLConfig? {
        // Key/value pairs ended by EGL_NONE. A version of 3 or more asks for the ES3 bit; anything
        // lower, including 1, falls back to the ES2 bit.
        val attributes = intArrayOf(
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, if (version >= 3) EGL_OPENGL_ES3_BIT_KHR else EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SURFACE_TYPE, if (forWindow) EGL10.EGL_WINDOW_BIT else EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        // Only one config is asked for. A failed call and zero matches both give null, so callers
        // must handle a null config.
        if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
            Log.e("PESDK", "No EGL config for OpenGL ES $version")
            return null
        }
        return configs[0]
    }
}
