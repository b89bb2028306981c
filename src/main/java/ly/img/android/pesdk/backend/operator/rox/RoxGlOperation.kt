package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES30
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.operator.rox.models.ResultI
import kotlin.math.ceil
import kotlin.math.max

/**
 * <p>This is an extension of RoxOperation.</p>
 * <p>
 * If the operator is only applied to the result it provides the final result already. If the operator
 * would like to provide this isolated layer if may transform the layer. So we need render this transformed
 * layer onto the source. This must be done via openGl.
 * </p>
 *
 * @see [RoxOperation.doOperation]
 */
abstract class RoxGlOperation : RoxOperation() {

    private val chunkTexture by SetupInit {
        GlFrameBufferTexture().apply { setBehave(GLES30.GL_LINEAR) }
    }
    private val glClearScissor by SetupInit {
        GlClearScissor()
    }

    override fun onRelease() {
        super.onRelease()
    }

    protected override fun setup() {
        glSetup()
    }

    /**
     * [setup] to use gles functions. Is called by a gl context.
     * Override this to use gl context relevant functionality during [setup].
     *
     * @see [RoxBitmapOperation]
     */
    protected open fun glSetup() {}

    override fun doOperation(requested: Requested, result: ResultI) {
        // An identity transform lets the operation's own texture be the result directly, with no
        // chunked re-render onto the source.
        if (requested.transformation.isIdentity) {
            val glTexture = doOperation(requested)
            if (glTexture != null) {
                result.setResult(glTexture)
            }
        } else {
            // The scissor stays enabled across all chunk renders and is disabled only after the
            // result is set.
            glClearScissor.enable()

            val boundingBox = MultiRect.obtain(requested.region).apply {
                requested.transformation.mapRect(this)
            }
            // calculate the number of chunks based on that length
            // todo a better approximation based on the shear and rotation of the region
            val chunkCount =
                if (max(boundingBox.width, boundingBox.height) > GlTexture.maxTextureSize) {
                    // Each chunk must fit within GlTexture.maxTextureSize along its longer side.
                    // Example: a 5000 px long box with a 4096 max gives ceil(1.22) = 2 chunks.
                    ceil(max(boundingBox.width, boundingBox.height) / GlTexture.maxTextureSize).toInt()
                } else 1

            // The pooled rect is only needed for the chunk count, so it goes back to the pool
            // before rendering.
            boundingBox.recycle()

            RoxUtils(requested.region, chunkCount, requested.transformation)
                .transformRequest(chunkTexture) { chunkRect ->
                    val requestChunk = Request.obtain()
                    requestChunk.setRegion(chunkRect)
                    // Each chunk must yield a texture; a null here throws, unlike the identity
                    // path which leaves the result unchanged.
                    val chunkTexture = doOperation(requestChunk)!!
                    requestChunk.recycle()
                    return@transformRequest chunkTexture
                }
            result.setResult(chunkTexture)

            glClearScissor.disable()
        }
    }

    protected abstract fun doOperation(requested: Requested): GlTexture?

    override fun toString(): String {
        return "RoxGlOperation{id=${this::class.java.name}}"
    }

    interface Callback {
        fun onDirtyFlag(operation: RoxGlOperation)
    }
}
