/*
 * GL program base that combines the default vertex shader with the debug fragment shader and
 * exposes a single texture uniform, u_image, bound on unit 0. The uniform's location is fetched
 * lazily and cached until onHandlesInvalid resets it.
 */
package ly.img.android.opengl.programs;

import static android.opengl.GLES20.GL_TEXTURE0;

import ly.img.android.R;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

abstract class GlProgramBase_ShapeDrawDebug extends GlProgram {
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
        // Resetting to -1 makes the next setUniformImage call getUniform again rather than reuse a
        // stale location.
        u_image_handle = -1;
    }

    /**
     * assign the Vertex and Fragment Shader to Shader program
     */
    public GlProgramBase_ShapeDrawDebug() {
        super( new GlVertexShader(R.raw.vertex_shader_default), new GlFragmentShader(R.raw.fragment_shader_debug) );
    }
}
