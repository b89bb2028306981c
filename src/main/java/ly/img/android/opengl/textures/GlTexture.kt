package ly.img.android.opengl.textures

import android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES
import android.opengl.GLES20.*
import ly.img.android.opengl.canvas.GlObject

/**
 * A GL texture, created on its first bind. Row 0 of the image (its top) is texture row t = 0: the
 * order in which GLUtils.texImage2D uploads a bitmap and [GlFrameBufferTexture.copyToBitmap] reads
 * it back; a full-viewport quad keeps that order when it copies into a frame buffer.
 */
abstract class GlTexture : GlObject() {

    var textureHandle = 0
        private set
    var textureWidth = 0
        protected set
    var textureHeight = 0
        protected set

    /** True for a GL_TEXTURE_EXTERNAL_OES texture (a SurfaceTexture's), which needs a samplerExternalOES. */
    open val isExternalTexture: Boolean get() = false

    /**
     * Generating, binding and setting parameters must all use the same target, or the parameters
     * land on another texture.
     */
    private val textureTarget get() = if (isExternalTexture) GL_TEXTURE_EXTERNAL_OES else GL_TEXTURE_2D
    private var isCreated = false
    private var filter = GL_LINEAR

    /** Sets the min and mag filter (GL_LINEAR or GL_NEAREST); creates the texture if needed. */
    open fun setBehave(filter: Int) {
        this.filter = filter
        if (isCreated) {
            // This leaves the texture bound to the active unit.
            glBindTexture(textureTarget, textureHandle)
            applyFilter()
        } else {
            // bindHandle applies the stored filter at creation and calls onBind.
            bindHandle()
        }
    }

    private fun applyFilter() {
        glTexParameteri(textureTarget, GL_TEXTURE_MIN_FILTER, filter)
        glTexParameteri(textureTarget, GL_TEXTURE_MAG_FILTER, filter)
        // GLES 2 textures whose sizes are not powers of two, and external textures, are only
        // complete with CLAMP_TO_EDGE.
        glTexParameteri(textureTarget, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE)
        glTexParameteri(textureTarget, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE)
    }

    /** Binds the texture to the active unit, creating it first if needed, then calls [onBind]. */
    protected fun bindHandle() {
        if (!isCreated) {
            // Set first, so the create branch runs only once per context.
            isCreated = true
            val ids = IntArray(1)
            glGenTextures(1, ids, 0)
            textureHandle = ids[0]
            glBindTexture(textureTarget, textureHandle)
            applyFilter()
        } else {
            glBindTexture(textureTarget, textureHandle)
        }
        onBind()
    }

    /** The texture is bound to the active unit: upload pending content here. */
    protected open fun onBind() {}

    /** Binds the texture to [textureUnit] (GL_TEXTURE0 + n) and points the sampler [uniformHandle] (may be -1) at it. */
    fun bindTexture(uniformHandle: Int, textureUnit: Int) {
        glActiveTexture(textureUnit)
        bindHandle()
        // The sampler takes the unit index, e.g. GL_TEXTURE0 + 2 gives 2. GL ignores location -1,
        // so the texture is still bound.
        glUniform1i(uniformHandle, textureUnit - GL_TEXTURE0)
    }

    override fun onRelease() {
        // Handle 0 was never generated and is never deleted.
        if (isCreated) glDeleteTextures(1, intArrayOf(textureHandle), 0)
        textureHandle = 0
        isCreated = false
    }

    /**
     * The old context took its names with it. Nothing is deleted; the next bind generates a new
     * name.
     */
    override fun onRebound() {
        super.onRebound()
        textureHandle = 0
        isCreated = false
    }

    companion object {
        /** Assumed while no context can be asked; a size that GLES 2 hardware commonly supports. */
        private const val ASSUMED_MAX_TEXTURE_SIZE = 2048

        /**
         * Volatile because the size can be read from any thread.
         */
        @Volatile
        private var queriedMaxTextureSize = 0

        /** GL_MAX_TEXTURE_SIZE of the current context, read once a context answers. */
        @JvmStatic
        val maxTextureSize: Int
            get() {
                // Without a current context the array keeps 0. The fallback is returned then, and
                // the query runs again on the next read.
                if (queriedMaxTextureSize == 0) {
                    val value = IntArray(1)
                    glGetIntegerv(GL_MAX_TEXTURE_SIZE, value, 0)
                    queriedMaxTextureSize = value[0]
                }
                return if (queriedMaxTextureSize > 0) queriedMaxTextureSize else ASSUMED_MAX_TEXTURE_SIZE
            }
    }
}
