/*
 * GL program base built from the tile vertex and fragment shaders, unlike the other bases here
 * that use the default vertex shader. It binds one texture to u_image on unit 0, caching the
 * uniform location until onHandlesInvalid resets it.
 */
package ly.img.android.opengl.programs;

import static android.opengl.GLES20.GL_TEXTURE0;

import ly.img.android.R;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

abstract class GlProgramBase_TileDraw extends GlProgram {
    /**
     * Starts at -1 and holds the cached u_image location once setUniformImage has looked it up.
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
    public GlProgramBase_TileDraw() {
        super( new GlVertexShader(R.raw.vertex_shader_tile), new GlFragmentShader(R.raw.fragment_shader_tile) );
    }
}
