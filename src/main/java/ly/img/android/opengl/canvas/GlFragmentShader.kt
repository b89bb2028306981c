/*
 * A GlShader whose raw resource is compiled as a fragment shader.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20
import android.support.annotation.RawRes

class GlFragmentShader(@RawRes resourceId: Int) : GlShader(resourceId, GLES20.GL_FRAGMENT_SHADER)
