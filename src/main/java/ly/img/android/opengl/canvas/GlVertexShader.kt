/*
 * A GlShader whose raw resource is compiled as a vertex shader.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20
import android.support.annotation.RawRes

/**
 * Only fixes the shader type; loading and compiling are in GlShader.
 */
class GlVertexShader(@RawRes resourceId: Int) : GlShader(resourceId, GLES20.GL_VERTEX_SHADER)
