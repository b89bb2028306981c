package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.textures.GlFrameBufferTexture
import javax.microedition.khronos.opengles.GL10

/**
 * Creates the requested frame buffer texture with linear filtering.
 */
internal object RoxLoadOperationRequestedTexture2 : () -> GlFrameBufferTexture {
    /**
     * Each call builds a new texture, so callers own the result; linear filtering is set before it
     * is returned.
     */
    override fun invoke(): GlFrameBufferTexture = GlFrameBufferTexture().apply {
        setBehave(GL10.GL_LINEAR)
    }
}
