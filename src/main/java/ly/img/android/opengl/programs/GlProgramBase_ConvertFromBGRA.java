/*
 * GL program base that pairs the default vertex shader with the prepare-PNG-data fragment shader
 * and binds one texture to u_image on texture unit 0. The uniform location is looked up on first
 * use and cached, and onHandlesInvalid clears that cache.
 */
package ly.img.android.opengl.programs;

import static android.opengl.GLES20.GL_TEXTURE0;

import ly.img.android.R;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

abstract class GlProgramBase_ConvertFromBGRA extends GlProgram {
    /**
     * -1 means the location has not been fetched; setUniformImage replaces it with the result of
     * getUniform.
     */
    private int u_image_handle = -1;

    
    /**
     * Set the Uniform texture to shader
     */
    public void setUniformImage(final GlTexture u_image) {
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
    public GlProgramBase_ConvertFromBGRA() {
        super( new GlVertexShader(R.raw.vertex_shader_default), new GlFragmentShader(R.raw.fragment_shader_prepare_png_data) );
    }
}
