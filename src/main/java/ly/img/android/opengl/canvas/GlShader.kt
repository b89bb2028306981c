package ly.img.android.opengl.canvas

import android.opengl.GLES20.*
import android.support.annotation.RawRes
import android.util.Log
import ly.img.android.PESDK

/**
 * GLSL source from a raw resource, compiled when a program is built.
 */
abstract class GlShader(@param:RawRes private val resourceId: Int, private val type: Int) {

    /**
     * Read once, at the first compile; every later compile or relink reuses the text.
     */
    val source: String by lazy {
        PESDK.getAppResource().openRawResource(resourceId).bufferedReader().use { it.readText() }
    }

    /** Returns the new shader handle, or 0 if it could not be made. */
    fun compile(): Int {
        val code = source
        var shader = glCreateShader(type)
        if (shader != 0) {
            glShaderSource(shader, code)
            glCompileShader(shader)
            val status = IntArray(1)
            glGetShaderiv(shader, GL_COMPILE_STATUS, status, 0)
            // A zero status means failure. The shader is deleted so no handle is left behind, and
            // 0 is returned.
            if (status[0] == 0) {
                Log.e("PESDK", "Could not compile shader ${javaClass.simpleName}: ${glGetShaderInfoLog(shader)}")
                glDeleteShader(shader)
                shader = 0
            }
        }
        return shader
    }
}
