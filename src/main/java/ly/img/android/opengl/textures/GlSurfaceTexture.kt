package ly.img.android.opengl.textures

import android.graphics.SurfaceTexture
import android.view.Surface

/**
 * An external texture fed through a [Surface]. The surface exists once the texture has been made on
 * the GL thread (by [setBehave] or a bind); [invalidateSurface] marks a new frame, latched at the
 * next bind.
 */
open class GlSurfaceTexture(width: Int, height: Int) : GlTexture() {

    /**
     * SurfaceTexture writes into a GL_TEXTURE_EXTERNAL_OES texture, so shaders must sample this
     * texture with a samplerExternalOES.
     */
    override val isExternalTexture: Boolean get() = true

    private var surfaceTexture: SurfaceTexture? = null
    var surface: Surface? = null
        private set

    @Volatile
    private var frameAvailable = false

    init {
        textureWidth = width
        textureHeight = height
    }

    fun setSize(width: Int, height: Int) {
        if (width != textureWidth || height != textureHeight) {
            textureWidth = width
            textureHeight = height
            // Only an existing SurfaceTexture is resized; otherwise onBind applies the stored size
            // when it creates one.
            surfaceTexture?.setDefaultBufferSize(width, height)
        }
    }

    fun invalidateSurface() {
        frameAvailable = true
    }

    override fun onBind() {
        // A SurfaceTexture needs a texture name, so it is made here, where the handle exists and
        // the texture is bound on the GL thread.
        val texture = surfaceTexture ?: SurfaceTexture(textureHandle).also {
            it.setDefaultBufferSize(textureWidth, textureHeight)
            surfaceTexture = it
            surface = Surface(it)
        }
        // Cleared before updateTexImage, so a frame signalled during the update is latched at the
        // next bind.
        if (frameAvailable) {
            frameAvailable = false
            texture.updateTexImage()
        }
    }

    private fun dropSurface() {
        surface?.release()
        surfaceTexture?.release()
        surface = null
        surfaceTexture = null
    }

    /**
     * The surface goes before super deletes the texture name it is attached to.
     */
    override fun onRelease() {
        dropSurface()
        super.onRelease()
    }

    /**
     * The old context's texture name is gone, so the next bind builds a new SurfaceTexture and
     * Surface for the new handle.
     */
    override fun onRebound() {
        super.onRebound()
        dropSurface()
    }
}
