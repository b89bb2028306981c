package ly.img.android.pesdk.backend.operator.rox.saver

import android.opengl.GLES20

import java.io.File
import java.io.FileOutputStream

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.sqrt

import ly.img.android.opengl.EGLLogWrapper
import ly.img.android.opengl.programs.GlProgramShiftOrderAndConvertToYUV
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.ui.utils.MemoryUtility

class RoxSaverJPEG(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {

    /*
       Helper part
    */

    // states
    private val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
    private val saveSettings by lazy { stateHandler.getStateModel(SaveSettings::class.java) }

    // allocations
    private val prepareTexture: GlFrameBufferTexture by SetupInit { GlFrameBufferTexture().apply { setBehave(GLES20.GL_NEAREST) } }

    // programs
    private val colorShiftGlProgram by SetupInit { GlProgramShiftOrderAndConvertToYUV() }

    /*
        Generic exporter part
     */

    // input
    private val exportPath: String by SetupInit { saveSettings.generateOutputFilePath() }

    // initialize
    private lateinit var outputFile: File
    private lateinit var outputStream: FileOutputStream

    // settings
    private var exportWidth: Int = 0
    private var exportHeight: Int = 0
    private var exportQuality: Int = 0

    // setup chunk loading
    private var chunkWidth = 0
    private var chunkHeight = 0
    private var chunksPerLine = 0
    private var chunksLineCount = 0

    private var chunkBufferSize = 0
    private var stepCount = 0

    private var cropRect: MultiRect = MultiRect.permanent()

    override fun startExport() {
        // Lets load the jpeg exporter lib
        System.loadLibrary("native-jpeg")

        // Setup export size values
        transformSettings.getFitRect(cropRect)
        val filteredWidth = cropRect.width.roundToInt()
        // Pads the width up to the next multiple of 8, e.g. 1001 becomes 1008, while 1000 stays
        // 1000 because of the outer modulo.
        exportWidth = filteredWidth + (8 - filteredWidth % 8) % 8
        exportHeight = cropRect.height.roundToInt()
        exportQuality = saveSettings.jpegQuality

        outputFile = File(exportPath)
        outputStream = FileOutputStream(outputFile)

        val maxChunkMemory: Long = MemoryUtility.getMaxFreeMemory() / 5

        // Half the side length of a square holding half the pixels of the max texture size
        val maxTextureSize = GlTexture.maxTextureSize
        // For a max texture size of 4096 this gives floor(sqrt(8388608)) / 2 = 2896 / 2 = 1448
        // pixels.
        val maxSafeChunkWidth = floor(sqrt(maxTextureSize * maxTextureSize / 2.0)) / 2.0

        // at least 3 chunks per line
        chunksPerLine = ceil(exportWidth / maxSafeChunkWidth).toInt().butMin(3)
        // at least 3 chunk lines
        chunksLineCount = ceil((exportWidth * exportHeight) * 4.0 / maxChunkMemory).toInt().butMin(3)

        // Integer division drops the remainder, so chunksPerLine * chunkWidth can be less than
        // exportWidth.
        chunkWidth = exportWidth / chunksPerLine
        // Rounding chunkHeight up below can make chunksLineCount * chunkHeight exceed
        // exportHeight.
        chunkHeight = exportHeight / chunksLineCount
        // The chunk height must always be a multiple of 8
        chunkHeight += (8 - chunkHeight % 8) % 8

        chunkBufferSize = chunkWidth * chunkHeight
        stepCount = chunksPerLine * chunksLineCount

        writeHeader(exportPath, exportWidth, exportHeight, chunkWidth, chunkHeight, exportQuality)
    }

    /**
     * Obtains the source rect of the chunk for the given iteration.
     *
     * @param iterationStep The chunk index of the chunk in range 0 til [stepCount].
     * @return The obtained [MultiRect].
     */
    private fun obtainChunkSource(iterationStep: Int): MultiRect {
        // Chunks are visited row by row: x is the column and y the line, e.g. with 3 per line step
        // 4 is x = 1, y = 1.
        val x = (iterationStep % chunksPerLine)
        val y = (iterationStep / chunksPerLine)
        // Offsets are relative to the crop rect, so chunk 0 starts at its top-left corner.
        val left = (cropRect.left + x * chunkWidth).roundToInt()
        val top = (cropRect.top + y * chunkHeight).roundToInt()
        return MultiRect.obtain(left, top, left + chunkWidth, top + chunkHeight)
    }

    /**
     * Returns true if the specific buffers are the last of its line
     */
    private fun isLastBufferInLine(iterationStep: Int): Boolean {
        return iterationStep % chunksPerLine == chunksPerLine - 1
    }

    override fun startChunkBench() {
        // nothing to bench
    }

    override fun processChunk(iterationStep: Int): Boolean {
        val sourceRect = obtainChunkSource(iterationStep)
        val texture = requestTile(sourceRect)
        // The rect is recycled as soon as the tile is requested, so it is not used after this
        // call.
        sourceRect.recycle()

        // create shift texture
        prepareTexture.changeSize(chunkHeight, chunkWidth)
        prepareTexture.startRecord(true)
        val shiftProgram = colorShiftGlProgram
        shiftProgram.use()
        shiftProgram.setUniformImage(texture)
        shiftProgram.blitToViewPort()
        prepareTexture.stopRecord()

        updatePreviewTexture(texture)
        val fboId = prepareTexture.frameBufferId
        // The chunk is read from this framebuffer, so it stays bound until the read is done.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId)
        prepareTexture.glViewport.enable(prepareTexture.textureWidth, prepareTexture.textureHeight)
        // Waits for the shift program to finish rendering before the native read.
        GLES20.glFinish()
        readChunkInSwappedOrder()
        EGLLogWrapper.readGlError()
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        prepareTexture.glViewport.disable()

        // True only for the last step, stepCount - 1, which ends the chunk loop.
        return iterationStep >= stepCount - 1
    }

    override fun interruptChunkBench() {
        // nothing to bench
    }

    override fun finishingExport() {
        // Written after all chunks, once processChunk has returned true.
        writeEOF()
        outputStream.close()
    }

    /*
        Native part
     */

    private external fun writeHeader(output: String, totalWidth: Int, totalHeight: Int, chunkWidth: Int, chunkHeight: Int, quality: Int)
    /**
     * Reads the currently bound framebuffer, so it must be called while prepareTexture's buffer is
     * bound.
     */
    private external fun readChunkInSwappedOrder()
    private external fun writeEOF()

    companion object

}
