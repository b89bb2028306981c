/*
 * Concrete program for shifting channel order and converting to YUV;
 * GlProgramBase_ShiftOrderAndConvertToYUV supplies all of its behavior, as the annotation's create
 * value names.
 */
package ly.img.android.opengl.programs;

import android.support.annotation.WorkerThread;

import ly.img.android.pesdk.annotations.gl.GlProgramCreate;

@WorkerThread
@GlProgramCreate(
        create = "GlProgramBase_ShiftOrderAndConvertToYUV",
        vertexShader = "vertex_shader_default.glsl",
        fragmentShader = "fragment_shader_shift_order_and_convert_to_yuv.glsl"
)
public class GlProgramShiftOrderAndConvertToYUV extends GlProgramBase_ShiftOrderAndConvertToYUV {

}
