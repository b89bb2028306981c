/*
 * Tests the operation chains of the Rox operator on a loaded white PNG: preview rendering and
 * dirty flags, relinking, frame buffers freed by texture reads, missing sources, request size
 * arithmetic, results that outlive recycling, and the JPEG export. ExportWatcher and its accessor
 * take a host listener's place: once the accessor class is entered in the event accessor map,
 * registering the watcher makes the export events call it synchronously. The helper loadedHandler
 * writes the PNG, sets it as the source and polls until the crop rect is filled. The helper
 * operation reads an operator's private instances map by reflection to reach a single operation.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import ly.img.android.IMGLYProduct
import ly.img.android.events.`$EventAccessorMap`
import ly.img.android.events.`$EventCall_EditorSaveSettings_EXPORT_DONE`
import ly.img.android.events.`$EventCall_EditorSaveSettings_EXPORT_START`
import ly.img.android.opengl.NotingGLES20
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.`$EventSet`
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.configure
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.RequestResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.io.File

/** A host's listener of the export events, with its accessor as the host's build would make it. */
class ExportWatcher(private val output: File) {
    /**
     * Pairs each event with the output file's length at that moment, so START can show nothing
     * written yet and DONE the final size.
     */
    val seen = mutableListOf<Pair<String, Long>>()
    fun record(event: String) = seen.add(event to output.length())
}

/**
 * Lists both export events as synchronous and none as main-thread; each call records the event's
 * name.
 */
class ExportWatcherAccessor : `$EventSet`(), `$EventCall_EditorSaveSettings_EXPORT_START`.Synchrony<ExportWatcher>,
        `$EventCall_EditorSaveSettings_EXPORT_DONE`.Synchrony<ExportWatcher> {
    override fun getSyncronEventNames() = arrayOf(START, DONE)
    override fun getMainThreadEventNames() = arrayOf<String>()
    override fun `$callEvent_EditorSaveSettings_EXPORT_START`(watcher: ExportWatcher) { watcher.record(START) }
    override fun `$callEvent_EditorSaveSettings_EXPORT_DONE`(watcher: ExportWatcher) { watcher.record(DONE) }
}

/**
 * Must match the dispatched ids in dotted Class.EVENT form, since the accessor lists them by these
 * names.
 */
private const val START = "EditorSaveSettings.EXPORT_START"
private const val DONE = "EditorSaveSettings.EXPORT_DONE"

@RunWith(RobolectricTestRunner::class)
class RenderAndExportTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Deleted up front so that the length seen at START is 0 and decodes read only this test's
     * export.
     */
    private val output = File(context.cacheDir, "output.jpg").apply { delete() }

    /** A handler with a loaded PNG of that size, as the example does it. */
    private fun loadedHandler(width: Int, height: Int): StateHandler {
        val input = File(context.cacheDir, "input.png")
        val image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        input.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val settings = SettingsList(LoadSettings(), TransformSettings())
                .configure<PhotoEditorSaveSettings> { outputFilePath = output.absolutePath }
        val handler = StateHandler(context, IMGLYProduct.PESDK, settings)
        val showState = handler.getStateModel(EditorShowState::class.java)
        // Requested only to create the load state before the source is set; the result is not
        // used.
        handler.getStateModel(LoadState::class.java)
        val transform = handler.getStateModel(TransformSettings::class.java)
        handler.getStateModel(LoadSettings::class.java).setSource(Uri.fromFile(input), false)
        // The source info loads on the worker thread; the crop takes the image rect on the main thread.
        val end = System.currentTimeMillis() + 10_000
        // The crop rect comes from a pool and is recycled after the isEmpty check; each pass
        // sleeps 10 ms and runs the main looper, for up to ten seconds.
        while (transform.obtainCropRect().run { isEmpty.also { recycle() } } && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Fails here, not later, if the loop ended by timeout rather than by a filled crop.
        assertEquals(width, showState.imageRect.width())
        return handler
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : RoxOperation> RoxOperator.operation(type: Class<T>) =
            (RoxOperator::class.java.getDeclaredField("instances").apply { isAccessible = true }.get(this) as Map<*, *>)[type] as T

    private fun export(width: Int, height: Int): File {
        RoxOperator(loadedHandler(width, height)).apply {
            // Load, combine and save in export mode; render(false) writes the file at the
            // configured path.
            setExportOperations(RoxLoadOperation::class.java, RoxLayerCombineOperation::class.java, RoxSaveOperation::class.java)
            render(false)
        }
        return output
    }

    private fun decodedSize(file: File) = BitmapFactory.decodeFile(file.absolutePath).let { listOf(it.width, it.height) }

    @Test
    fun previewChainRendersThroughEveryOperationAndFlagsOncePerChange() {
        val handler = loadedHandler(40, 30)
        var flags = 0
        val operator = RoxOperator(handler).apply {
            // Counts each dirty signal that the chain sends to its host.
            setCallback(object : RoxOperator.Callback { override fun onResultDirty() { flags++ } })
            setOperations(RoxLoadOperation::class.java, RoxLayerCombineOperation::class.java, RoxScreenOperation::class.java)
        }
        operator.render(true)
        val afterSetup = flags
        // Setting the chain up and rendering it the first time flags at least once.
        assertTrue(afterSetup > 0)
        val operations = listOf(RoxLoadOperation::class.java, RoxLayerCombineOperation::class.java,
                RoxScreenOperation::class.java).map { operator.operation(it) }
        // Each operation that renders takes over its source's dirty flag, the head a dirty one.
        operations.forEach { it.removeSourceDirtyFlag() }
        operator.render(true)
        assertEquals(listOf(true, true, true), operations.map { it.isSourceDirty })
        // No line under the Error tag may come from either render.
        assertTrue(ShadowLog.getLogsForTag("Error").isEmpty())
        // A render with no change flags nothing.
        assertEquals(afterSetup, flags)

        // Clearing the flag settles: at most the redraw that was pending since the setup, then none.
        val load = operations[0]
        repeat(3) { load.removeDirtyFlag() }
        assertFalse(load.isDirty)
        val settled = flags
        assertTrue(settled - afterSetup <= 1)

        // The RESUME event marks the head dirty again, and two removals then flag exactly once.
        handler.getStateModel(EditorShowState::class.java).dispatchEvent("EditorShowState.RESUME")
        assertTrue(load.isDirty)
        repeat(2) { load.removeDirtyFlag() }
        assertEquals(settled + 1, flags)
        assertFalse(load.isDirty)
    }

    @Test
    fun chainsSetAgainLinkEachOperationOnce() {
        // No source is loaded; only the linking is checked, never a render.
        val operator = RoxOperator(StateHandler(context, IMGLYProduct.PESDK, SettingsList()))
        val chain = arrayOf(RoxLoadOperation::class.java, RoxLayerCombineOperation::class.java, RoxScreenOperation::class.java)
        operator.setOperations(*chain)
        operator.setExportOperations(*chain)
        // Aside, as a link left from the chain before would make the walk to its end loop for ever.
        val relink = Thread {
            operator.setOperations(*chain)
            operator.setOperations(chain[0], chain[1])
            operator.setExportOperations(*chain)
        }.apply { isDaemon = true; start(); join(5000) }
        assertFalse(relink.isAlive)
        val load = operator.operation(RoxLoadOperation::class.java)
        // last() follows the shortened preview chain to the combine operation, and lastAtExport()
        // follows the export chain to the screen operation.
        assertEquals(listOf(chain[1], chain[2]), listOf(load.last().javaClass, load.lastAtExport().javaClass))
    }

    @Test
    @Config(shadows = [NotingGLES20::class])
    fun textureReadAsBitmapReleasesTheFrameBufferItWasDrawnInto() {
        // The handler is only constructed; the reference is not kept.
        StateHandler(context, IMGLYProduct.PESDK, SettingsList())
        NotingGLES20.deletedFrameBuffers.clear()
        val result = RequestResult.obtain()
        result.setResult(GlImageTexture().apply { setBitmap(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)) })
        assertEquals(listOf(4, 3), result.asBitmap().let { listOf(it.width, it.height) })
        // Exactly one deletion: the frame buffer that asBitmap drew the texture into.
        assertEquals(1, NotingGLES20.deletedFrameBuffers.size)
    }

    @Test
    fun chainWithoutSourceLogsAndFails() {
        val operator = RoxOperator(StateHandler(context, IMGLYProduct.PESDK, SettingsList()))
        // With no operations set, rendering throws.
        assertThrows(RuntimeException::class.java) { operator.render(true) }
        operator.setOperations(RoxLayerCombineOperation::class.java, RoxScreenOperation::class.java)
        // A chain headed by the combine operation has no load before it, which logs the missing
        // operation and throws a NullPointerException.
        assertThrows(NullPointerException::class.java) { operator.render(true) }
        assertTrue(ShadowLog.getLogsForTag("Error").any { it.msg.startsWith("Missing previous operation for \"RoxLayerCombineOperation\"") })
    }

    @Test
    fun requestSizeAndInTextureRegionFollowRegionAndSample() {
        val request = Request.obtain()
        // A 1001 by 600 region at sample 4 gives 250.25 rounded down to 250 by 150, and its top of
        // 40 maps to 10 inside the texture.
        request.setRegion(MultiRect.obtain(100f, 40f, 1101f, 640f), 4f, 0)
        assertEquals(listOf(250, 150), listOf(request.width, request.height))
        val inTexture = request.inTextureRegion
        assertEquals(listOf(250f, 150f, 10f), listOf(inTexture.width, inTexture.height, inTexture.top).map { Math.round(it * 100) / 100f })

        // A source request takes over the sample of the one it depends on; an offset pads in output pixels.
        val source = Request.generateSourceRequest(request)
        // Made from the request, it maps the same region into the same sampled texture.
        assertEquals(inTexture, source.inTextureRegion)
        // A request of the same region at another sample has another size, so it is another request.
        assertNotEquals(request, Request.obtain().apply { setRegion(MultiRect.obtain(100f, 40f, 1101f, 640f), 2f, 0) })
        source.setRegion(MultiRect.obtain(0f, 0f, 800f, 400f), 2f, 3)
        // The numbers fit a sample of 8: 3 output pixels pad 24 on each side, so 848 by 448 region
        // pixels divide to 106 by 56.
        assertEquals(listOf(-24f, 824f), listOf(source.region.left, source.region.right))
        assertEquals(listOf(106, 56), listOf(source.width, source.height))
        // Both requests go back to their pool.
        source.recycle()
        request.recycle()
    }

    @Test
    fun sourceResultsOutliveTheirRecycledResult() {
        val operator = RoxOperator(loadedHandler(40, 30)).apply {
            setExportOperations(RoxLoadOperation::class.java, RoxLayerCombineOperation::class.java, RoxSaveOperation::class.java)
        }
        val save = operator.operation(RoxSaveOperation::class.java)
        // A full-image export request, 40 by 30.
        val request = Request.obtain().setIsPreviewMode(false).setRegion(MultiRect.obtain(0f, 0f, 40f, 30f))
        // The save operation asks its source for the texture, and a non-zero frame buffer id shows
        // it was drawn into a frame buffer.
        val texture = save.requestSourceAsTexture(request) as GlFrameBufferTexture
        assertNotEquals(0, texture.frameBufferId)
        val bitmap = save.requestSourceAsBitmap(request)
        // Fetching a bitmap for the same request must not recycle what was handed out before.
        assertFalse(bitmap.isRecycled)
        assertEquals(listOf(40, 30), listOf(bitmap.width, bitmap.height))
        // The combine operation's frame buffer, handed out twice, is still there.
        assertEquals(listOf(40, 30, texture.frameBufferId), listOf(texture.textureWidth, texture.textureHeight,
                (save.requestSourceAsTexture(request) as GlFrameBufferTexture).frameBufferId))
    }

    @Test
    fun exportWritesTheJpegAtTheSavePathAnnouncingStartAndDone() {
        // Enters the accessor in the global map, so the registration below finds it; without it
        // the watcher would be skipped like any object without an accessor.
        `$EventAccessorMap`.classAccessorsMap[ExportWatcher::class.java] = ExportWatcherAccessor::class.java
        val handler = loadedHandler(45, 20)
        val watcher = ExportWatcher(output)
        handler.registerSettingsEventListener(watcher)
        // Written through SaveSettings, which is the same instance as the configured
        // PhotoEditorSaveSettings.
        handler.getStateModel(SaveSettings::class.java).jpegQuality = 60
        RoxOperator(handler).apply {
            setExportOperations(RoxLoadOperation::class.java, RoxLayerCombineOperation::class.java, RoxSaveOperation::class.java)
            render(false)
        }
        // The crop (the whole image, as the locked transform settings leave it) 45 wide gives 48.
        assertEquals(listOf(48, 20), decodedSize(output))
        // START came before any byte was written; DONE came after the final length was reached.
        assertEquals(listOf(START to 0L, DONE to output.length()), watcher.seen)
        // Each DQT segment holds one table; quality 60 scales their first entries, 16 and 17, by 0.8.
        val bytes = output.readBytes()
        // Index of each FF DB marker, the start of a JPEG quantization table segment.
        val dqt = bytes.indices.filter { bytes[it] == 0xFF.toByte() && bytes.getOrNull(it + 1) == 0xDB.toByte() }
        // The byte five past the marker follows the two-byte length and the precision and table
        // byte, so it is the table's first entry: 16 times 0.8 is 12.8, rounded to 13, and 17
        // times 0.8 is 13.6, rounded to 14.
        assertEquals(listOf(13, 14), dqt.map { bytes[it + 5].toInt() and 0xFF })
    }

    @Test
    fun widthNotAMultipleOfTheChunkWidthStillGivesAWholeFile() {
        // 40 px in three chunks of 13 leave the last column, 25 rows in lines of 8 the last row uncovered.
        val file = export(40, 25)
        val bytes = file.readBytes()
        // FF D9 is the JPEG end-of-image marker, so the writer finished the file even though
        // chunks left gaps.
        assertEquals(listOf(0xFF, 0xD9), bytes.takeLast(2).map { it.toInt() and 0xFF })
        val bitmap = BitmapFactory.decodeFile(file.absolutePath)
        assertEquals(listOf(40, 25), listOf(bitmap.width, bitmap.height))
        // The renderer draws nothing here, so every pixel, the filled ones too, is black.
        for (point in listOf(0 to 0, 39 to 0, 0 to 24, 39 to 24)) {
            // The mask keeps alpha and drops the low three bits of each color channel, so slightly
            // non-black values from compression still compare equal to BLACK.
            assertEquals(Color.BLACK, bitmap.getPixel(point.first, point.second) and 0xFFF8F8F8.toInt())
        }
    }
}
