package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.opengl.GLES20.*
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A texture that can be rendered into: [startRecord] binds its frame buffer, [stopRecord] goes back
 * to the frame buffer and viewport bound before.
 */
class GlFrameBufferTexture @JvmOverloads constructor(width: Int = 1, height: Int = 1) : GlTexture() {

    var frameBufferId = 0
        private set

    /** Saves the current viewport on enable and restores it on disable. */
    val glViewport = Viewport()
    private val recordViewport = Viewport()
    private val previousFrameBuffer = IntArray(1)
    private val boundTexture = IntArray(1)
    /**
     * Starts true, so the first bind allocates storage.
     */
    private var storageInvalid = true

    init {
        textureWidth = width
        textureHeight = height
    }

    /** Storage is reallocated (content lost) only when the size really changes. */
    fun changeSize(width: Int, height: Int) {
        // The same size keeps both the storage and its content.
        if (width != textureWidth || height != textureHeight) {
            textureWidth = width
            textureHeight = height
            storageInvalid = true
        }
    }

    override fun onBind() {
        if (storageInvalid) {
            storageInvalid = false
            // Null data allocates storage only. The content is undefined until something is
            // rendered or cleared into it.
            glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, textureWidth, textureHeight, 0, GL_RGBA, GL_UNSIGNED_BYTE, null)
        }
    }

    fun startRecord(clear: Boolean) {
        // Creates the texture and its storage without changing what the active unit has bound.
        glGetIntegerv(GL_TEXTURE_BINDING_2D, boundTexture, 0)
        bindHandle()
        glBindTexture(GL_TEXTURE_2D, boundTexture[0])
        // Saved so stopRecord rebinds whatever was bound before, e.g. another texture's frame
        // buffer while recording is nested.
        glGetIntegerv(GL_FRAMEBUFFER_BINDING, previousFrameBuffer, 0)
        if (frameBufferId == 0) {
            val ids = IntArray(1)
            glGenFramebuffers(1, ids, 0)
            frameBufferId = ids[0]
            glBindFramebuffer(GL_FRAMEBUFFER, frameBufferId)
            // The texture is attached only when the frame buffer is made.
            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, textureHandle, 0)
        } else {
            glBindFramebuffer(GL_FRAMEBUFFER, frameBufferId)
        }
        // Renders to the whole texture; the earlier viewport is kept for stopRecord.
        recordViewport.enable(textureWidth, textureHeight)
        if (clear) {
            // Clears to transparent black.
            glClearColor(0f, 0f, 0f, 0f)
            glClear(GL_COLOR_BUFFER_BIT)
        }
    }

    fun stopRecord() {
        glBindFramebuffer(GL_FRAMEBUFFER, previousFrameBuffer[0])
        recordViewport.disable()
    }

    /** Reads the content into a new ARGB_8888 bitmap of the texture size, row 0 first (see [GlTexture]). */
    fun copyToBitmap(): Bitmap {
        // 4 bytes per RGBA pixel: 100 × 50 pixels → 20,000 bytes.
        val buffer = ByteBuffer.allocateDirect(textureWidth * textureHeight * 4).order(ByteOrder.nativeOrder())
        startRecord(false)
        glReadPixels(0, 0, textureWidth, textureHeight, GL_RGBA, GL_UNSIGNED_BYTE, buffer)
        stopRecord()
        buffer.position(0)
        return Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888).apply {
            // GL_RGBA bytes match the in-memory byte order of ARGB_8888, so no conversion is
            // needed.
            copyPixelsFromBuffer(buffer)
        }
    }

    override fun onRelease() {
        if (frameBufferId != 0) glDeleteFramebuffers(1, intArrayOf(frameBufferId), 0)
        frameBufferId = 0
        // New handles made later need fresh storage.
        storageInvalid = true
        super.onRelease()
    }

    override fun onRebound() {
        super.onRebound()
        // The frame buffer belonged to the lost context, so it is forgotten, not deleted.
        frameBufferId = 0
        storageInvalid = true
    }

    class Viewport {
        private val saved = IntArray(4)

        fun enable(width: Int, height: Int) {
            // One saved slot: a second enable before disable overwrites the first saved viewport.
            glGetIntegerv(GL_VIEWPORT, saved, 0)
            glViewport(0, 0, width, height)
        }

        fun disable() = glViewport(saved[0], saved[1], saved[2], saved[3])
    }
}
