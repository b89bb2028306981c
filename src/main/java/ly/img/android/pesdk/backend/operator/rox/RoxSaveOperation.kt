/*
 * Runs one export synchronously. It sets export mode and dispatches EXPORT_START, takes a JPEG
 * saver through setup, start, its chunks and finish, then clears export mode and dispatches
 * EXPORT_DONE.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.operator.rox.models.ResultI
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverJPEG

/**
 * The tail of the export chain: writes the result of its source as a JPEG file at the save
 * settings' output path.
 */
class RoxSaveOperation : RoxOperation() {

    private val saveSettings by lazy { stateHandler.getStateModel(SaveSettings::class.java) }

    override fun getEstimatedMemoryConsumptionFactor(): Float = 1f

    override fun setup() {}

    override fun doOperation(requested: Requested, result: ResultI) {
        saveSettings.isInExportMode = true
        saveSettings.dispatchEvent(SaveSettings.Event.EXPORT_START)

        // Each export makes a new saver, so setup() builds its SetupInit properties again.
        val saver = RoxSaverJPEG(this)
        saver.setup()
        saver.startExport()
        saver.startChunkBench()
        var step = 0
        // The chunk indices go 0, 1, 2, and so on, and the loop stops once processChunk returns
        // true. A saver that finishes at index 2 runs the loop three times.
        while (!saver.processChunk(step++)) {
        }
        saver.interruptChunkBench()
        saver.finishingExport()

        saveSettings.isInExportMode = false
        saveSettings.dispatchEvent(SaveSettings.Event.EXPORT_DONE)
    }
}
