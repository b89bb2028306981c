/*
 * Tests video loading, playback and export stepping against a fake one-second clip that the media
 * extractor shadow serves for a cache file URI. The helper loaded builds a state handler, sets the
 * source and waits until the load has finished. The helper time renders an operator's export chain
 * and reads the presentation time that the video state then holds. The tests cover the source type
 * and size per product, seeking, playing and pausing, and frame-by-frame export inside a trim
 * range set before or after the operator exists.
 */
package ly.img.android.pesdk.backend.model.state

import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.operator.rox.RoxOperator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoTest {
    private val context = RuntimeEnvironment.getApplication()
    private val video = Uri.fromFile(File(context.cacheDir, "clip.mp4"))
    /**
     * Times are in nanoseconds, so 1_000_000 is one millisecond and 300 * ms is 300 ms.
     */
    private val ms = 1_000_000L

    /** A 320 x 240 video turned by 90 degrees, one second long at 10 frames per second. */
    @Before
    fun registerVideo() {
        val format = MediaFormat.createVideoFormat("video/avc", 320, 240).apply {
            setInteger(MediaFormat.KEY_ROTATION, 90)
            setInteger(MediaFormat.KEY_FRAME_RATE, 10)
            setLong(MediaFormat.KEY_DURATION, 1_000_000L)
        }
        // Ties this format to the data source of the URI, with an empty sample array, so each load
        // of the clip URI finds this track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, video), format, ByteArray(0))
    }

    /**
     * Gives up after ten seconds and still returns the handler, which leaves a timed-out load to
     * fail the caller's assertions.
     */
    private fun loaded(product: IMGLYProduct, source: Uri = video): StateHandler {
        val handler = StateHandler(context, product, SettingsList(LoadSettings(), PhotoEditorSaveSettings()))
        val loadState = handler.getStateModel(LoadState::class.java)
        // IS_READY (logged, it has no listener) follows the sources; a broken type follows IS_READY.
        val readyCount = { ShadowLog.getLogsForTag("ImglyEventDispatcher").count { "\"LoadState.IS_READY\"" in it.msg } }
        // Earlier loads in the same test have already logged IS_READY, so only a count above this
        // baseline marks the current load.
        val before = readyCount()
        handler.getStateModel(LoadSettings::class.java).setSource(source, false)
        val end = System.currentTimeMillis() + 10_000
        // Polls every 10 ms until a new IS_READY is logged and the type is known; waiting on
        // IS_READY alone could still read UNKNOWN just before BROKEN is set.
        while ((readyCount() == before || loadState.sourceType == LoadState.SourceType.UNKNOWN) && System.currentTimeMillis() < end) Thread.sleep(10)
        // Runs the main-thread dispatches that the load queued, so listeners have seen them before
        // the test reads state.
        shadowOf(Looper.getMainLooper()).idle()
        return handler
    }

    /** Renders the export chain of the load operation alone; the video state then shows the source's time. */
    private fun RoxOperator.time(): Long {
        render(false)
        return stateHandler.getStateModel(VideoState::class.java).presentationTimeInNanoseconds
    }

    private fun exportOperator(handler: StateHandler) =
            RoxOperator(handler).apply { setExportOperations(RoxLoadOperation::class.java) }

    @Test
    fun videoProductLoadsTheVideoWithItsSize() {
        val loadState = loaded(IMGLYProduct.VESDK).getStateModel(LoadState::class.java)
        assertEquals(LoadState.SourceType.VIDEO, loadState.sourceType)
        // The 320 x 240 format turned by 90 degrees reports width and height swapped, 240 by 320,
        // and keeps the rotation as 90.
        with(loadState.sourceSize) { assertEquals(listOf(240, 320, 90), listOf(width, height, rotation)) }
        assertNull(loadState.imageSource)

        // The photo product shows no video source.
        val photoState = loaded(IMGLYProduct.PESDK).getStateModel(LoadState::class.java)
        assertNull(photoState.videoSource)
        assertTrue(photoState.sourceSize.isZero())

        // A container without a video track is no video.
        val sound = Uri.fromFile(File(context.cacheDir, "sound.m4a"))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, sound), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), ByteArray(0))
        // The audio-only file at the VESDK product ends as BROKEN rather than VIDEO.
        assertEquals(LoadState.SourceType.BROKEN, loaded(IMGLYProduct.VESDK, sound).getStateModel(LoadState::class.java).sourceType)
    }

    @Test
    fun playbackAndSeekEventsReachTheSourceTexture() {
        val handler = loaded(IMGLYProduct.VESDK)
        val operator = exportOperator(handler)
        val videoState = handler.getStateModel(VideoState::class.java)
        assertEquals(0L, operator.time())

        videoState.seekTimeInNanoseconds = 300 * ms
        // The setter leaves -1 behind at once, yet the next render shows 300 ms, so the seek is
        // handed on rather than stored.
        assertEquals(-1L, videoState.seekTimeInNanoseconds)
        assertEquals(300 * ms, operator.time())

        videoState.isPlaying = true
        val end = System.currentTimeMillis() + 5_000
        // Samples every 20 ms for up to five seconds until playback moves the time off the seek
        // position.
        while (operator.time() == 300 * ms && System.currentTimeMillis() < end) Thread.sleep(20)
        assertNotEquals(300 * ms, operator.time())

        videoState.isPlaying = false
        // Two samples 250 ms apart must match once playing is off, which shows the clock has
        // stopped.
        Thread.sleep(250)
        val stopped = operator.time()
        Thread.sleep(250)
        assertEquals(stopped, operator.time())
    }

    /**
     * Dispatches EXPORT_START first, renders once for the first frame, then requests and renders
     * each next frame; the last request before hasNextFrame turns false adds a repeated final
     * time.
     */
    private fun exportFrames(handler: StateHandler, operator: RoxOperator): List<Long> {
        val videoState = handler.getStateModel(VideoState::class.java)
        handler.getStateModel(SaveSettings::class.java).dispatchEvent(SaveSettings.Event.EXPORT_START)
        val times = mutableListOf(operator.time())
        while (videoState.hasNextFrame) {
            videoState.requestNextFrame()
            times += operator.time()
        }
        return times
    }

    @Test
    fun exportStepsFrameByFrameInsideTheTrimRange() {
        val handler = loaded(IMGLYProduct.VESDK)
        // Renders once before the trim is set, so the chain already exists when the trim change
        // arrives.
        val operator = exportOperator(handler).apply { time() }
        handler.getStateModel(TrimSettings::class.java).apply {
            startTimeInNanoseconds = 200 * ms
            endTimeInNanoseconds = 600 * ms
        }
        // At 10 frames per second a frame lasts 100 ms; from 200 to 600 ms that gives 200, 300,
        // 400 and 500, and the last step repeats 500.
        assertEquals(listOf(200, 300, 400, 500, 500).map { it * ms }, exportFrames(handler, operator))
    }

    @Test
    fun exportKeepsATrimSetBeforeTheOperatorExisted() {
        val handler = loaded(IMGLYProduct.VESDK)
        handler.getStateModel(TrimSettings::class.java).apply {
            startTimeInNanoseconds = 700 * ms
            endTimeInNanoseconds = 900 * ms
        }
        val operator = exportOperator(handler).apply { time() }
        // The same stepping from 700 to 900 ms gives 700 and 800, then 800 again, so the operator
        // took over the earlier trim.
        assertEquals(listOf(700, 800, 800).map { it * ms }, exportFrames(handler, operator))
    }
}
