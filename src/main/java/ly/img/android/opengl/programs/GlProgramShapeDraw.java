package ly.img.android.opengl.programs;

import android.support.annotation.WorkerThread;

import ly.img.android.R;
import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.annotations.gl.GlProgramCreate;

/**
 * Draws a texture as it is. With dynamic input the texture is an external (OES) one: the program
 * then links the samplerExternalOES variant of its fragment shader and binds the image again
 * before it draws.
 */
@WorkerThread
@GlProgramCreate(
        create = "GlProgramBase_ShapeDraw",
        vertexShader = "vertex_shader_default.glsl",
        fragmentShader = "fragment_shader_shape_draw.glsl"
)
public class GlProgramShapeDraw extends GlProgramBase_ShapeDraw {
    /**
     * The fragment shader given by the base constructor, kept so the static variant can be chosen
     * again.
     */
    private final GlFragmentShader staticInputShader = getFragmentShader();
    private final GlFragmentShader dynamicInputShader = new GlFragmentShader(R.raw.fragment_shader_shape_draw_external);
    private GlTexture image = null;
    private boolean relinked = false;

    @Override
    public void setUniformImage(final GlTexture u_image) {
        image = u_image;
        super.setUniformImage(u_image);
    }

    public void setUseDynamicInput(boolean useDynamicInput) {
        GlFragmentShader shader = useDynamicInput ? dynamicInputShader : staticInputShader;
        // Identity check: choosing the current variant neither relinks nor flags a rebind.
        if (shader != getFragmentShader()) {
            setFragmentShader(shader);
            // The relinked program holds no uniform values, so the image must be bound again
            // before the next blit.
            relinked = true;
        }
    }

    @Override
    public void blitToViewPort() {
        if (relinked) {
            relinked = false;
            use();
            // Calls the base method, so the bind does not replace the remembered image.
            if (image != null) super.setUniformImage(image);
        }
        super.blitToViewPort();
        // Cleared after each draw, so a later relink rebinds only an image set since then.
        image = null;
    }
}
