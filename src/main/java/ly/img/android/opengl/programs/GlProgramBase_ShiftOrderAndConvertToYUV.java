/*
 * GL program base that pairs the default vertex shader with the shift-order-and-convert-to-YUV
 * fragment shader, feeding one texture through u_image on texture unit 0. The uniform handle is
 * resolved once and cached, and it is resolved again after onHandlesInvalid sets it back to -1.
 */
package ly.img.android.opengl.programs;

import static android.opengl.GLES20.GL_TEXTURE0;

import ly.img.android.R;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

abstract class GlProgramBase_ShiftOrderAndConvertToYUV extends GlProgram {
    private int u_image_handle = -1;

    
    /**
     * Set the Uniform texture to shader
     */
    public void setUniformImage(final GlTexture u_image) {
        // The lookup happens only while the handle is -1, so repeated calls skip getUniform until
        // the handles are invalidated.
        if (u_image_handle == -1) {
            u_image_handle = this.getUniform("u_image");
        }u_image.bindTexture( u_image_handle, GL_TEXTURE0 );
    }

    @Override
    public void onHandlesInvalid() {
        u_image_handle = -1;
    }

    /**
     * assign the Vertex and Fragment Shader to Shader program
     */
    public GlProgramBase_ShiftOrderAndConvertToYUV() {
        super( new GlVertexShader(R.raw.vertex_shader_default), new GlFragmentShader(R.raw.fragment_shader_shift_order_and_convert_to_yuv) );
    }
}
