/*
 * Concrete program that adds nothing to GlProgramBase_ConvertFromBGRA; its annotation records that
 * base's name and the two shader files behind it.
 */
package ly.img.android.opengl.programs;

import android.support.annotation.WorkerThread;

import ly.img.android.pesdk.annotations.gl.GlProgramCreate;

@WorkerThread
@GlProgramCreate(
        create = "GlProgramBase_ConvertFromBGRA",
        vertexShader = "vertex_shader_default.glsl",
        fragmentShader = "fragment_shader_prepare_png_data.glsl"
)
public class GlProgramPreparePNGData extends GlProgramBase_ConvertFromBGRA {

}
