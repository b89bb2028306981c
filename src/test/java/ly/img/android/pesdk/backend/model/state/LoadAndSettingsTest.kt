/*
 * Drives the loading of JPEG and non-image sources through LoadSettings, LoadState,
 * EditorShowState, TransformSettings and EditorLoadSettings, and checks the save settings' events.
 * Loads finish off the main thread, so the tests either poll with await, which idles the main
 * looper between checks, or queue a marker task on the worker. Whether an event was dispatched is
 * read from an ImglyEventDispatcher log line about a missing caller, so those checks depend on
 * that exact message. SaveListener gets its events through a hand-written accessor that one test
 * puts into $EventAccessorMap.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.media.ExifInterface
import android.net.Uri
import android.os.Looper
import ly.img.android.IMGLYProduct
import ly.img.android.events.`$EventAccessorMap`
import ly.img.android.events.`$EventCall_EditorSaveSettings_JPEG_QUALITY`
import ly.img.android.events.`$EventCall_EditorSaveSettings_OUTPUT_PATH`
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.state.manager.`$EventSet`
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Listens to the save settings' events through an accessor of its own, as any listener does. */
class SaveListener {
    /**
     * Event names in the order they were delivered.
     */
    val events = mutableListOf<String>()
}

@Suppress("ClassName")
class `$SaveListener_EventAccessor` : `$EventSet`(),
        `$EventCall_EditorSaveSettings_OUTPUT_PATH`.Synchrony<SaveListener>,
        `$EventCall_EditorSaveSettings_JPEG_QUALITY`.Synchrony<SaveListener> {
    /**
     * Both events are synchronous and none runs on the main thread, so each is recorded during the
     * setter call without idling the looper.
     */
    override fun getSyncronEventNames() = arrayOf("EditorSaveSettings.OUTPUT_PATH", "EditorSaveSettings.JPEG_QUALITY")
    override fun getMainThreadEventNames() = arrayOf<String>()
    override fun `$callEvent_EditorSaveSettings_OUTPUT_PATH`(eventCall: SaveListener) { eventCall.events += "OUTPUT_PATH" }
    override fun `$callEvent_EditorSaveSettings_JPEG_QUALITY`(eventCall: SaveListener) { eventCall.events += "JPEG_QUALITY" }
}

@RunWith(RobolectricTestRunner::class)
class LoadAndSettingsTest {
    /**
     * The test application context, which the handlers, temp files and the cache directory all
     * come from.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * LoadSettings and TransformSettings always come first in the list, and any extra settings
     * follow them.
     */
    private fun handler(vararg settings: Settings<*>) =
            StateHandler(context, IMGLYProduct.PESDK, SettingsList(LoadSettings(), TransformSettings(), *settings))

    /**
     * The EXIF orientation is written after the JPEG is compressed, and saveAttributes rewrites
     * the file with it; the default leaves the image unrotated.
     */
    private fun jpeg(width: Int, height: Int, orientation: Int = ExifInterface.ORIENTATION_NORMAL): Uri {
        val file = File.createTempFile("source", ".jpg", context.cacheDir)
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(file.absolutePath).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "$orientation"); saveAttributes() }
        return Uri.fromFile(file)
    }

    /**
     * A fixed file name, rewritten with the same text on each call.
     */
    private fun textFile() = Uri.fromFile(File(context.cacheDir, "notes.txt").apply { writeText("no image here") })

    /**
     * Counts an event as dispatched when the dispatcher logged that it could not call it for lack
     * of a caller; a message in any other form does not match.
     */
    private fun dispatched(event: String) =
            ShadowLog.getLogsForTag("ImglyEventDispatcher").any { it.msg == "can't call \"$event\", caller is not available." }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 10 ms for up to 10 seconds, idling the main looper each round so that
     * main-thread events get delivered; one more idle after the condition holds runs what the last
     * step posted.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            idle()
        }
        idle()
    }

    /**
     * obtainCropRect gives a pooled rect; isEmpty is read first and the rect is recycled right
     * after, inside also.
     */
    private fun TransformSettings.hasCrop() = obtainCropRect().run { !isEmpty.also { recycle() } }

    /** Waits for the source info: the crop taken from the image rect, or the broken event. */
    private fun StateHandler.loaded(): LoadState {
        val transform = getStateModel(TransformSettings::class.java)
        val loadState = getStateModel(LoadState::class.java)
        // Returns once either condition holds, without telling which one did; the callers check
        // the source type themselves.
        await { transform.hasCrop() || dispatched(LoadState.Event.IMAGE_IS_BROKEN) }
        return loadState
    }

    /** Sets the source as a host does and waits for its info. */
    private fun StateHandler.load(source: Uri): LoadState {
        // The state models are created before the source is set, as an open editor would already
        // have them.
        getStateModel(LoadState::class.java)
        getStateModel(EditorShowState::class.java)
        getStateModel(TransformSettings::class.java)
        getStateModel(LoadSettings::class.java).setSource(source, false)
        return loaded()
    }

    private fun RectF.copy() = RectF(this)

    @Test
    fun imageSourceLoadsWithItsRotatedSizeAndSetsTheImageRect() {
        // The host hands its source over in the settings list.
        val loadSettings = LoadSettings().apply { setSource(jpeg(200, 100, ExifInterface.ORIENTATION_ROTATE_90), false) }
        val handler = StateHandler(context, IMGLYProduct.PESDK, SettingsList(loadSettings, TransformSettings()))
        // No setSource call here; the load starts from the source already in the list.
        val loadState = handler.loaded()

        assertEquals(LoadState.SourceType.IMAGE, loadState.sourceType)
        // The 200 x 100 JPEG with a 90-degree EXIF rotation reports 100 x 200 and rotation 90.
        with(loadState.sourceSize) { assertEquals(listOf(100, 200, 90), listOf(width, height, rotation)) }
        assertTrue(dispatched(LoadState.Event.IS_READY))
        assertFalse(dispatched(LoadState.Event.IMAGE_IS_BROKEN))
        // SOURCE_INFO reaches its listener, the show state.
        assertEquals(Rect(0, 0, 100, 200), handler.getStateModel(EditorShowState::class.java).imageRect)
    }

    @Test
    fun exifOrientationsOf180And270GiveTheirRotation() {
        // 180 degrees keeps 200 x 100, and 270 swaps the sides as 90 does.
        for ((orientation, expected) in listOf(ExifInterface.ORIENTATION_ROTATE_180 to listOf(200, 100, 180),
                ExifInterface.ORIENTATION_ROTATE_270 to listOf(100, 200, 270))) {
            // A new handler for each orientation, so one load cannot affect the next.
            val size = handler().load(jpeg(200, 100, orientation)).sourceSize
            assertEquals(expected, listOf(size.width, size.height, size.rotation))
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the preview from the source
    fun fileThatIsNoImageIsBrokenAndThePreviewFallsBack() {
        val handler = handler()
        val loadState = handler.load(textFile())

        assertEquals(LoadState.SourceType.BROKEN, loadState.sourceType)
        assertTrue(dispatched(LoadState.Event.IS_READY))
        // A broken source leaves the show state with an empty image rect.
        assertTrue(handler.getStateModel(EditorShowState::class.java).imageRect.isEmpty)

        val editorLoadSettings = handler.getStateModel(EditorLoadSettings::class.java)
        assertTrue(editorLoadSettings.isSourceBroken())
        assertFalse(editorLoadSettings.hasSize())
        // A broken source never counts as outside, so even a rect far off is kept.
        assertFalse(editorLoadSettings.isRectOutsideTheRawImage(Rect(-50, -50, -10, -10)))
        // No source: the given image (the 64 x 48 preview placeholder), else a mutable copy of the empty bitmap.
        with(editorLoadSettings.getPreviewImage()) { assertEquals(64 to 48, width to height) }
        val empty = editorLoadSettings.getPreviewImage(ImageSource.create(null as Uri?))
        assertEquals(1 to 1, empty.width to empty.height)
        assertTrue(empty.isMutable)
    }

    /** The worker runs its tasks in order: once this one ran, a load queued before it has too. */
    private fun settleWorker() {
        val settled = CountDownLatch(1)
        ThreadUtils.getWorker().addTask(object : ThreadUtils.ReplaceThreadRunnable("test-settle") {
            override fun run() = settled.countDown()
        })
        assertTrue(settled.await(10, TimeUnit.SECONDS))
    }

    @Test
    fun settingsWithoutSourceStartNoLoadAndANullSourceBlocksNoLaterOne() {
        val handler = handler()
        val loadState = handler.getStateModel(LoadState::class.java)
        // Once the worker has settled, any load would have finished, yet with no source the type
        // stays UNKNOWN.
        settleWorker()
        assertEquals(LoadState.SourceType.UNKNOWN, loadState.sourceType)
        // A source set to null is broken, and the next source still loads.
        handler.getStateModel(LoadSettings::class.java).source = null
        settleWorker()
        // Setting the source to null makes the type BROKEN.
        assertEquals(LoadState.SourceType.BROKEN, loadState.sourceType)
        assertEquals(LoadState.SourceType.IMAGE, handler.load(jpeg(200, 100)).sourceType)
    }

    @Test
    fun aNewSourceReplacesTheLoadedOne() {
        val handler = handler()
        val loadState = handler.load(jpeg(200, 100))
        val showState = handler.getStateModel(EditorShowState::class.java)
        handler.getStateModel(LoadSettings::class.java).setSource(textFile(), false)
        // Waits until both the broken event and the emptied image rect have arrived; the first
        // image's values are gone.
        await { dispatched(LoadState.Event.IMAGE_IS_BROKEN) && showState.imageRect.isEmpty }

        assertEquals(LoadState.SourceType.BROKEN, loadState.sourceType)
        assertTrue(loadState.sourceSize.isZero())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the preview from the source
    fun editorLoadSettingsAnswersTheLoadedSource() {
        val handler = handler()
        // The 200 x 100 JPEG with a 90-degree rotation, as in the first load check.
        handler.load(jpeg(200, 100, ExifInterface.ORIENTATION_ROTATE_90))
        val settings = handler.getStateModel(EditorLoadSettings::class.java)

        assertEquals(listOf(100, 200, 200, 100, 90), with(settings) {
            // Source width and height are the rotated 100 x 200, the real sizes are the stored 200
            // x 100, and the angle is 90.
            listOf(getSourceWidth(), getSourceHeight(), getRealImageSourceWidth(), getRealImageSourceHeight(), getSourceAngle())
        })
        // 100 / 200 gives the rotated aspect of 0.5.
        assertEquals(0.5, settings.getImageAspect(), 1e-9)
        assertEquals(ImageFileFormat.JPEG, settings.getImageFileFormat())
        // Chunks are checked against the raw (unrotated) 200 x 100 image.
        assertFalse(settings.isRectOutsideTheRawImage(Rect(150, 50, 250, 150)))
        assertTrue(settings.isRectOutsideTheRawImage(Rect(10, 10, 11, 50)))
        // Rects that only touch an edge, ending at x 0 or y 0 or starting at x 200 or y 100, count
        // as outside.
        assertTrue(settings.isRectOutsideTheRawImage(Rect(-40, 10, 0, 50)))
        assertTrue(settings.isRectOutsideTheRawImage(Rect(10, -40, 50, 0)))
        assertTrue(settings.isRectOutsideTheRawImage(Rect(200, 10, 250, 50)))
        assertTrue(settings.isRectOutsideTheRawImage(Rect(10, 100, 50, 150)))
        // The preview comes from the source, upright and fitted into 64 x 64.
        with(settings.getPreviewImage()) { assertEquals(32 to 64, width to height) }
    }

    @Test
    fun cropIsTheImageRectAndTheLicenceRefusesTransformWrites() {
        // A crop edited in place before the handler binds the model stays refused after it.
        val edited = TransformSettings().apply { setCropRect(MultiRect.obtain(0f, 0f, 100f, 50f), Rect(0, 0, 200, 100)) }
        val handler = StateHandler(context, IMGLYProduct.PESDK, SettingsList(LoadSettings(), edited))
        handler.load(jpeg(200, 100))
        val transform = handler.getStateModel(TransformSettings::class.java)
        val showState = handler.getStateModel(EditorShowState::class.java)

        // The crop is the loaded 200 x 100 image rect, not the 100 x 50 crop set before binding.
        assertEquals(RectF(0f, 0f, 200f, 100f), transform.obtainCropRect().copy())
        showState.setViewSize(400, 400)
        // In a 400 x 400 view the 200 x 100 crop is scaled by 2 to 400 x 200 and centred, from y
        // 100 to 300.
        assertEquals(RectF(0f, 100f, 400f, 300f), transform.obtainFitRect(showState.obtainWorldTransformation()).copy())

        transform.rotation = 90f
        transform.flipHorizontal()
        transform.setAspect(CropAspectAsset("square", 1.0))
        // Each write above was refused, so rotation, flip and aspect keep their defaults.
        assertEquals(0f, transform.rotation, 0f)
        assertFalse(transform.isHorizontalFlipped)
        assertTrue(transform.aspectConfig.isFreeCrop)
        assertFalse(transform.hasFixedAspect())
        assertEquals(RectF(0f, 0f, 200f, 100f), transform.obtainCropRect().copy())
        // A crop dragged on screen edits the read crop in place; the lock still holds.
        transform.setFitRect(showState.obtainWorldTransformation(), MultiRect.obtain(100f, 150f, 300f, 250f))
        assertEquals(RectF(0f, 0f, 200f, 100f), transform.obtainCropRect().copy())
        // The refusals are logged under the IMGLY tag with TransformSettings in the message, at
        // least one for each refused write checked above.
        val refusals = ShadowLog.getLogsForTag("IMGLY").filter { "TransformSettings" in it.msg }
        assertTrue(refusals.size >= 3)
    }

    @Test
    fun modelsCreatedAfterTheirEventsCatchUp() {
        val handler = handler()
        // The source is set before any LoadState exists, and the crop settings come after the image rect.
        handler.getStateModel(LoadSettings::class.java).setSource(jpeg(150, 50), false)
        handler.getStateModel(LoadState::class.java)
        val showState = handler.getStateModel(EditorShowState::class.java)
        // The image rect arrives before TransformSettings exists; the crop is awaited separately
        // after it is created.
        await { !showState.imageRect.isEmpty }
        val transform = handler.getStateModel(TransformSettings::class.java)
        await { transform.hasCrop() }

        assertEquals(Rect(0, 0, 150, 50), showState.imageRect)
        assertEquals(RectF(0f, 0f, 150f, 50f), transform.obtainCropRect().copy())
    }

    @Test
    fun saveSettingsKeepAndAnnounceOutputPathAndQuality() {
        // Must be put into the map before registerSettingsEventListener, which looks up the
        // listener's accessor by its class.
        `$EventAccessorMap`.classAccessorsMap[SaveListener::class.java] = `$SaveListener_EventAccessor`::class.java
        val save = PhotoEditorSaveSettings()
        val handler = handler(save)
        // Asking for the base SaveSettings type returns the PhotoEditorSaveSettings instance given
        // in the list.
        assertSame(save, handler.getStateModel(SaveSettings::class.java))
        val listener = SaveListener().also { handler.registerSettingsEventListener(it) }

        val path = File(context.cacheDir, "out.jpg").absolutePath
        save.outputFilePath = path
        save.jpegQuality = 95

        // Each setter dispatched its event synchronously, in the order the setters ran.
        assertEquals(listOf("OUTPUT_PATH", "JPEG_QUALITY"), listener.events)
        // With a path set, generateOutputFilePath returns it unchanged.
        assertEquals(path, handler.getStateModel(SaveSettings::class.java).generateOutputFilePath())
        assertEquals(95, save.jpegQuality)
        // Without a path a new file is chosen each time.
        save.outputFilePath = null
        assertNotEquals(save.generateOutputFilePath(), save.generateOutputFilePath())
    }
}
