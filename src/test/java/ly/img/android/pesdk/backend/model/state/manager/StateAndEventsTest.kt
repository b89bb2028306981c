/*
 * Tests how a state handler finds listeners, dispatches events and keeps settings values. Two
 * probe layers count calls of the same transformation event: one receives it synchronously, the
 * other on the main thread. The tests check that dispatches happen at once or on the next looper
 * pass, that late listeners get a replay and removed ones get nothing, and how unknown event ids
 * are handled. They also check change tracking, parcel round trips, revert, values that the
 * licence locks, and that the shared worker keeps only the newest queued task for each id.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Looper
import android.os.Parcel
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.layer.base.UILayer
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.utils.ThreadUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StateAndEventsTest {

    /** Found through UILayer's accessor: EditorShowState.TRANSFORMATION, synchronous. */
    class UiProbe(stateHandler: StateHandler) : UILayer(stateHandler) {
        /**
         * Counts each synchronous call, which arrives during the dispatching call itself.
         */
        var calls = 0
        override fun onWorldTransformationChanged(showState: EditorShowState) { calls++ }
    }

    /** Found through GlLayerBase's accessor (two classes up): EditorShowState.TRANSFORMATION, main thread. */
    class GlProbe(stateHandler: StateHandler) : GlLayer(stateHandler) {
        var calls = 0
        override fun onWorldTransformationChanged(showState: EditorShowState) { calls++ }
        /**
         * No-op overrides; the probe only counts transformation calls and never draws.
         */
        override fun glSetup() {}
        override fun onDrawLayer(requested: Requested) {}
    }

    private fun handler(settings: SettingsList = SettingsList()) =
            StateHandler(RuntimeEnvironment.getApplication(), IMGLYProduct.PESDK, settings)

    private val mainLooper get() = shadowOf(Looper.getMainLooper())

    @Test
    fun syncEventsArriveAtOnceAndMainThreadEventsWhenTheLooperRuns() {
        val handler = handler()
        val showState = handler.getStateModel(EditorShowState::class.java)
        val ui = UiProbe(handler)
        val gl = GlProbe(handler)
        handler.registerSettingsEventListener(ui)
        handler.registerSettingsEventListener(gl)

        // Each size change dispatches the transformation event, so the UI probe counts 2 at once
        // while the GL probe still counts 0.
        showState.setViewSize(200, 100)
        showState.setViewSize(300, 100)
        assertEquals(2, ui.calls)
        assertEquals(0, gl.calls)
        mainLooper.idle()
        // Dispatches made before the looper ran collapse into one main-thread pass.
        assertEquals(1, gl.calls)
        assertEquals(2, ui.calls)
    }

    @Test
    fun lateListenersGetTheReplayAndUnregisteredOnesNothing() {
        val handler = handler()
        val showState = handler.getStateModel(EditorShowState::class.java)
        // The event is dispatched and flushed before any probe exists, so anything the probes
        // count later comes from a replay.
        showState.setViewSize(200, 100)
        mainLooper.idle()

        val ui = UiProbe(handler)
        val gl = GlProbe(handler)
        handler.registerSettingsEventListener(ui)
        handler.registerSettingsEventListener(gl)
        // Registering replays the last event: the synchronous probe counts 1 at once, and the
        // main-thread probe counts 1 only after the looper runs.
        assertEquals(1, ui.calls)
        assertEquals(0, gl.calls)
        mainLooper.idle()
        assertEquals(1, gl.calls)

        handler.unregisterSettingsEventListener(ui)
        handler.unregisterSettingsEventListener(gl)
        handler.registerSettingsEventListener(Any()) // no accessor: nothing to register
        showState.setViewSize(300, 100)
        mainLooper.idle()
        // After unregistering, the new size change reaches neither probe, so both counts stay at
        // 1.
        assertEquals(1, ui.calls)
        assertEquals(1, gl.calls)
    }

    @Test
    fun eventIdsAreLookedUpDottedAndAMissingOneIsOnlyLogged() {
        val handler = handler()
        // Clearing the log leaves only lines from the two calls below to check.
        ShadowLog.clear()
        // Whatever addAsset dispatches must resolve, since no dispatcher line may mention
        // AssetConfig.
        handler.getStateModel(AssetConfig::class.java).addAsset()
        // The id names LoadState in dotted Class.EVENT form, a state this handler has not been
        // asked for; the dispatcher logs this and does not throw.
        handler.getStateModel(EditorShowState::class.java).dispatchEvent("LoadState.IS_READY")

        val logs = ShadowLog.getLogsForTag("ImglyEventDispatcher").map { it.msg }
        assertTrue(logs.toString(), logs.none { "AssetConfig" in it })
        assertTrue(logs.toString(), "can't call \"LoadState.IS_READY\", caller is not available." in logs)
    }

    @Test
    fun writingAValueDispatchesItsEventAndCountsAsAChange() {
        // The quality is set on the list before the handler exists.
        val settingsList = SettingsList().configure<PhotoEditorSaveSettings> { jpegQuality = 90 }
        val handler = handler(settingsList)
        val save = handler.getStateModel(SaveSettings::class.java)
        // The handler serves the list's instance for both the base type and the subclass.
        assertSame(settingsList.getSettingsModel(PhotoEditorSaveSettings::class.java), save)
        assertSame(save, handler.getStateModel(PhotoEditorSaveSettings::class.java))
        // A value written before the handler existed is the baseline, not a change.
        assertEquals(90, save.jpegQuality)
        assertFalse(save.hasNonDefaults())
        // Draining the looper first makes the isIdle check below reflect only the write of 95.
        mainLooper.idle()

        save.jpegQuality = 95
        // The dispatcher queues the main-thread pass of the event it was given.
        assertFalse("EditorSaveSettings.JPEG_QUALITY was not dispatched", mainLooper.isIdle)
        assertEquals(95, save.jpegQuality)
        // 95 differs from the baseline of 90, so the model now counts as changed.
        assertTrue(save.hasNonDefaults())
    }

    @Test
    fun valuesSurviveAParcelAndComeBackOnRevert() {
        val save = handler().getStateModel(PhotoEditorSaveSettings::class.java)
        save.jpegQuality = 55
        save.outputFilePath = "/out/a.jpg"

        val parcel = Parcel.obtain()
        parcel.writeParcelable(save, 0)
        // Rewinds the parcel so that the read starts at the written object.
        parcel.setDataPosition(0)
        val restored = parcel.readParcelable<PhotoEditorSaveSettings>(PhotoEditorSaveSettings::class.java.classLoader)!!
        parcel.recycle()
        // A new handler uses the restored instance itself rather than a copy.
        assertSame(restored, handler(SettingsList(restored)).getStateModel(SaveSettings::class.java))
        assertEquals(55, restored.jpegQuality)
        assertEquals("/out/a.jpg", restored.outputFilePath)
        // The changed state survives the parcel along with the values.
        assertTrue(restored.hasNonDefaults())

        // The snapshot holds 55 and the path; revertState brings both back, including the path
        // that was set to null.
        val saved = restored.saveInitState()
        restored.jpegQuality = 99
        restored.outputFilePath = null
        restored.revertState(saved)
        assertEquals(55, restored.jpegQuality)
        assertEquals("/out/a.jpg", restored.outputFilePath)
    }

    @Test
    fun settingsThatTheLicenceLocksKeepTheirDefaults() {
        // The flip is set before any handler exists.
        val transform = TransformSettings().apply { isHorizontalFlipped = true }
        val handler = handler(SettingsList(transform))
        assertSame(transform, handler.getStateModel(TransformSettings::class.java))
        ShadowLog.clear()

        // Writes to TransformSettings are refused under this product, so the flip reads false, the
        // rotation stays 0 and the model counts as unchanged.
        transform.isHorizontalFlipped = true
        transform.rotation = 90f
        assertFalse(transform.isHorizontalFlipped)
        assertEquals(0f, transform.rotation)
        assertFalse(transform.hasNonDefaults())
        // Each refused write logs a line under the IMGLY tag, so at least one must be present.
        val refusals = ShadowLog.getLogsForTag("IMGLY").filter { "doesn't allow to edit TransformSettings" in it.msg }
        assertTrue(refusals.isNotEmpty())
    }

    @Test
    fun theWorkerRunsOnlyTheNewestQueuedTaskOfAnId() {
        // The worker is shared, so tasks queued here wait behind any tasks already queued.
        val worker = ThreadUtils.getWorker()
        val gate = CountDownLatch(1)
        val done = CountDownLatch(1)
        val ran = Collections.synchronizedList(mutableListOf<String>())
        fun task(id: String, block: () -> Unit) = object : ThreadUtils.ReplaceThreadRunnable(id) {
            override fun run() = block()
        }

        // The first task blocks the worker on the gate, so the next four are all queued before any
        // of them runs.
        worker.addTask(task("block") { gate.await() })
        worker.addTask(task("load") { ran += "old" })
        // A second queued task with the id load replaces the first, so only "new" runs.
        worker.addTask(task("load") { ran += "new" })
        worker.addTask(task("other") { ran += "other" })
        val caller = Thread.currentThread()
        var offCaller = false
        // The last task records whether it ran off the calling thread, then releases the wait.
        worker.addTask(task("end") { offCaller = Thread.currentThread() !== caller; done.countDown() })
        gate.countDown()

        assertTrue(done.await(5, TimeUnit.SECONDS))
        // "old" was dropped and the other tasks ran in the order they were queued.
        assertEquals(listOf("new", "other"), ran)
        assertTrue(offCaller)
    }
}
