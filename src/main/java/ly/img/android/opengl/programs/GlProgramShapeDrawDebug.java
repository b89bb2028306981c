/*
 * Concrete debug-drawing program that inherits all of its behavior from
 * GlProgramBase_ShapeDrawDebug, with the annotation naming that base and its shader files.
 */
package ly.img.android.opengl.programs;

import android.support.annotation.WorkerThread;

import ly.img.android.pesdk.annotations.gl.GlProgramCreate;

@WorkerThread
@GlProgramCreate(
        create = "GlProgramBase_ShapeDrawDebug",
        vertexShader = "vertex_shader_default.glsl",
        fragmentShader = "fragment_shader_debug.glsl"
)
public class GlProgramShapeDrawDebug extends GlProgramBase_ShapeDrawDebug {

}
