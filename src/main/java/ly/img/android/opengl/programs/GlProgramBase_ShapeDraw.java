package ly.img.android.opengl.programs;

import static android.opengl.GLES20.GL_TEXTURE0;

import ly.img.android.R;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Program drawing u_image as it is, with the default vertex shader; caches the u_image location.
 */
abstract class GlProgramBase_ShapeDraw extends GlProgram {
    /**
     * -1 means not looked up for the current link.
     */
    private int u_image_handle = -1;

    /**
     * Set the Uniform texture to shader
     */
    public void setUniformImage(final GlTexture u_image) {
        if (u_image_handle == -1) {
            // Looked up once per link, then cached.
            u_image_handle = this.getUniform("u_image");
        }
        // The image is always bound on texture unit 0.
        u_image.bindTexture(u_image_handle, GL_TEXTURE0);
    }

    @Override
    public void onHandlesInvalid() {
        // A relinked program may place u_image at another location.
        u_image_handle = -1;
    }

    /**
     * assign the Vertex and Fragment Shader to Shader program
     */
    public GlProgramBase_ShapeDraw() {
        super(new GlVertexShader(R.raw.vertex_shader_default), new GlFragmentShader(R.raw.fragment_shader_shape_draw));
    }
}
