/*
 * Checks the GL toolkit under Robolectric. Each shader program is built, given an image uniform
 * and blitted, and its shader sources are then read back through reflection. Frame-buffer, image
 * and canvas textures are checked for the sizes and handles they report, and GlWorker for its
 * shared init flag. NotingGLES20 replaces three GLES20 calls in one test only, so that the order
 * of enabled attribute locations can be compared.
 */
package ly.img.android.opengl

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLES20.GL_LINEAR
import ly.img.android.IMGLYProduct
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.canvas.GlShader
import ly.img.android.opengl.programs.GlProgramPreparePNGData
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.programs.GlProgramShapeDrawDebug
import ly.img.android.opengl.programs.GlProgramShiftOrderAndConvertToYUV
import ly.img.android.opengl.programs.GlProgramTileDraw
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowGLES20
import org.robolectric.shadows.ShadowLog

/** Robolectric's GL with the locations a linker may give (the texture coordinates at 0), noting some calls. */
@Implements(GLES20::class)
class NotingGLES20 : ShadowGLES20() {
    /**
     * These lists live in the companion, so they are shared by every test that installs this
     * shadow and keep their contents between tests; a reader clears a list before acting, as
     * blitBindsTextureCoordinatesAtLocationZero does.
     */
    companion object {
        val enabledAttributes = mutableListOf<Int>()
        val deletedFrameBuffers = mutableListOf<Int>()

        /**
         * Answers 0 for a_texCoord and 1 for every other attribute name, so the order of enable
         * calls can be read from the recorded locations alone.
         */
        @JvmStatic @Implementation
        fun glGetAttribLocation(program: Int, name: String) = if (name == "a_texCoord") 0 else 1

        @JvmStatic @Implementation
        fun glEnableVertexAttribArray(index: Int) { enabledAttributes += index }

        /**
         * Records only the id at offset, whatever n says, so a call deleting several buffers adds
         * just one entry.
         */
        @JvmStatic @Implementation
        fun glDeleteFramebuffers(n: Int, framebuffers: IntArray, offset: Int) { deletedFrameBuffers += framebuffers[offset] }
    }
}

/** Robolectric answers the GL calls (shaders compile, programs link, ids count up) and draws nothing. */
@RunWith(RobolectricTestRunner::class)
class GlToolkitTest {

    // The shaders are read through the app resources that a StateHandler makes known.
    @Before
    fun createHandler() {
        // The handler is not kept; building it is all the tests need from it.
        StateHandler(RuntimeEnvironment.getApplication(), IMGLYProduct.PESDK, SettingsList())
    }

    /**
     * Reads a private GlProgram field by name and casts it to GlShader; a missing field or a value
     * of another type throws, so the check fails instead of passing silently.
     */
    private fun shaderText(program: GlProgram, field: String) = GlProgram::class.java.getDeclaredField(field)
            .apply { isAccessible = true }.get(program).let { (it as GlShader).source }

    /**
     * A blank ARGB_8888 bitmap of the given size; its width and height are what the image texture
     * later reports.
     */
    private fun image(width: Int, height: Int) = GlImageTexture().apply {
        setBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))
    }

    @Test
    fun eachProgramBuildsFromItsRawShadersAndBlits() {
        val shapeDraw = GlProgramShapeDraw()
        val programs = listOf(shapeDraw, GlProgramShapeDrawDebug(), GlProgramTileDraw(),
                GlProgramPreparePNGData(), GlProgramShiftOrderAndConvertToYUV())
        for (program in programs) {
            program.use()
            // Looked up on each program's runtime class, because the list is typed only by a
            // shared supertype; a program without a public setUniformImage(GlTexture) fails here
            // with NoSuchMethodException.
            program.javaClass.getMethod("setUniformImage", GlTexture::class.java).invoke(program, image(4, 3))
            program.blitToViewPort()
            val vertex = shaderText(program, "vertexShader")
            // The shader source is the assertion message, so a failure prints the whole text.
            assertTrue(vertex, vertex.contains("attribute vec2 a_position") && vertex.contains("a_texCoord"))
            val fragment = shaderText(program, "fragmentShader")
            assertTrue(fragment, fragment.contains("u_image") && fragment.contains("gl_FragColor"))
        }
        // An external input relinks the shape-draw program with its samplerExternalOES shader.
        shapeDraw.setUseDynamicInput(true)
        shapeDraw.blitToViewPort()
        assertTrue(shaderText(shapeDraw, "fragmentShader").contains("samplerExternalOES u_image"))
        // No PESDK log line may appear anywhere in the run; comparing lists of messages shows what
        // was logged if one does.
        assertEquals(emptyList<String>(), ShadowLog.getLogsForTag("PESDK").map { it.msg })
    }

    @Test
    @Config(shadows = [NotingGLES20::class])
    fun blitBindsTextureCoordinatesAtLocationZero() {
        NotingGLES20.enabledAttributes.clear()
        GlProgramShapeDraw().blitToViewPort()
        // Location 1 comes first and 0 second, so the texture coordinates are enabled after
        // another attribute, at the location the shadow gave them.
        assertEquals(listOf(1, 0), NotingGLES20.enabledAttributes)
    }

    @Test
    fun frameBufferRecordsAtItsChangedSize() {
        val texture = GlFrameBufferTexture()
        // The size is set before recording, and both the frame buffer id and the copied bitmap
        // follow it.
        texture.changeSize(30, 20)
        texture.startRecord(true)
        texture.stopRecord()
        assertNotEquals(0, texture.frameBufferId)
        val bitmap = texture.copyToBitmap()
        assertEquals(listOf(30, 20), listOf(bitmap.width, bitmap.height))
        // No new recording follows, yet the next copy already has the new 7 x 5 size.
        texture.changeSize(7, 5)
        assertEquals(listOf(7, 5), texture.copyToBitmap().let { listOf(it.width, it.height) })
    }

    @Test
    fun imageTextureTakesItsSizeFromItsBitmap() {
        val texture = image(12, 9)
        texture.bindTexture(-1, android.opengl.GLES20.GL_TEXTURE0)
        // The texture's size is taken from the 12 x 9 bitmap, and binding leaves it a non-zero
        // handle.
        assertEquals(listOf(12, 9), listOf(texture.textureWidth, texture.textureHeight))
        assertNotEquals(0, texture.textureHandle)
        assertFalse(texture.isExternalTexture)
    }

    @Test
    fun canvasTextureDrawsOnlyOnceItsSurfaceExists() {
        val texture = GlCanvasTexture()
        var drawn = false
        // Drawn before any surface exists: the block is skipped, a message containing "ignored" is
        // logged, and the asked-for 16 x 8 size is still stored.
        texture.drawOnIt(16, 8) { drawn = true }
        assertFalse(drawn)
        assertTrue(ShadowLog.getLogsForTag("PESDK").any { it.msg.contains("ignored") })
        assertEquals(listOf(16, 8), listOf(texture.textureWidth, texture.textureHeight))
        // Made on the GL thread, the texture gets its surface, and the next drawing reaches it.
        texture.setBehave(GL_LINEAR)
        texture.drawOnIt(16) { drawn = true }
        assertTrue(drawn)
    }

    @Test
    fun workerQueuesJobsUntilAGlThreadInitialisesIt() {
        // The flag is static and shared, so it is set to a known value first; otherwise the result
        // would depend on tests that ran before.
        GlWorker.needGlWorkerInit.set(false)
        val worker = GlWorker()
        var ran = false
        // A null job leaves the flag false; only the real job below sets it, and that job does not
        // run because no GL thread has initialised the worker.
        worker.execute(null)
        assertFalse(GlWorker.needGlWorkerInit.get())
        worker.execute(Runnable { ran = true })
        assertTrue(GlWorker.needGlWorkerInit.get())
        assertFalse(ran)
    }
}
