/*
 * Logs every pending GL error flag, looping because each glGetError call reports one flag until
 * GL_NO_ERROR.
 */
package ly.img.android.opengl

import android.opengl.GLES20
import android.util.Log

object EGLLogWrapper {
    /** Drains and logs the pending GL errors. */
    @JvmStatic
    fun readGlError() {
        var error = GLES20.glGetError()
        while (error != GLES20.GL_NO_ERROR) {
            Log.e("PESDK", "GL error 0x${Integer.toHexString(error)}")
            error = GLES20.glGetError()
        }
    }
}
