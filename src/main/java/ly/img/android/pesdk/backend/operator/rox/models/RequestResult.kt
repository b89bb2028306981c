package ly.img.android.pesdk.backend.operator.rox.models

import android.graphics.Bitmap
import android.support.annotation.WorkerThread

import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.Recyclable
import ly.img.android.pesdk.backend.model.chunk.Recycler

/**
 * Pooled holder of one result, kept as a Bitmap or a GL texture and converted lazily to the other
 * form on demand.
 */
class RequestResult private constructor() : Recyclable, ResultI, SourceResultI {

    override var alsoRecyclable: Recyclable? = null

    private var glTexture: GlTexture? = null
    private var bitmap: Bitmap? = null

    override var nativeType: SourceResultI.Type = SourceResultI.Type.Bitmap
        private set

    /**
     * Only a held bitmap counts; a result held only as a GL texture reports 0.
     */
    override val byteSize: Int get() = bitmap?.byteCount ?: 0

    private val shape by lazy { GlRect() }
    private val shapeDrawProgram by lazy { GlProgramShapeDraw() }

    override fun setResult(result: GlTexture): ResultI {
        glTexture = result
        nativeType = SourceResultI.Type.GlTexture
        return this
    }

    override fun setResult(result: Bitmap): ResultI {
        nativeType = SourceResultI.Type.Bitmap
        bitmap = result
        return this
    }

    /**
     * Drops both forms only: the texture or bitmap handed out may still be in use, and a texture
     * usually belongs to the operation that rendered it.
     */
    override fun onRecycle() {
        bitmap = null
        glTexture = null
    }

    override fun asSourceResult(): SourceResultI {
        return this
    }

    /**
     * Throws when neither form has been set; the converted bitmap is cached so later calls reuse
     * it.
     */
    override fun asBitmap(): Bitmap {
        bitmap?.let { return it }

        var texture = (glTexture ?: throw RuntimeException("No result available"))

        // Only frame buffer textures can be read back, so render other textures into one first.
        if (texture !is GlFrameBufferTexture) {
            val frameBuffer = GlFrameBufferTexture(texture.textureWidth, texture.textureHeight)
            frameBuffer.startRecord(true)

            shapeDrawProgram.use()
            shapeDrawProgram.setUniformImage(texture)
            // External textures need the dynamic-input path of the shader to be sampled.
            shapeDrawProgram.setUseDynamicInput(texture.isExternalTexture)
            shapeDrawProgram.blitToViewPort()

            frameBuffer.stopRecord()
            texture = frameBuffer
        }
        val bitmap = texture.copyToBitmap()
        // A frame buffer made here for the read is released again.
        if (texture !== glTexture) texture.releaseGlContext()
        this.bitmap = bitmap
        return bitmap
    }

    override fun asGlTexture(): GlTexture {
        glTexture?.let { return it }

        // The new texture is cached in glTexture, so later calls reuse it.
        val texture = GlImageTexture()

        texture.setBitmap(bitmap ?: throw RuntimeException("No result available"))
        glTexture = texture
        return texture
    }


    /**
     * The annotation marks this for a worker thread.
     */
    @WorkerThread
    override fun recycle() {
        RequestResult.recycle(this)
    }

    override fun hasResult(): Boolean {
        return bitmap != null || glTexture != null
    }


    override fun hashCode(): Int {
        return 31 * (bitmap?.hashCode() ?: 0)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RequestResult

        if (glTexture != other.glTexture) return false
        if (bitmap != other.bitmap) return false
        if (nativeType != other.nativeType) return false

        return true
    }

    /**
     * An instance reaching garbage collection was never returned to the pool, so the recycler is
     * told about it.
     */
    protected fun finalize() {
        RequestResult.wastedObjectDetected(this)
    }

    companion object : Recycler<RequestResult>(30, { RequestResult() })
}
