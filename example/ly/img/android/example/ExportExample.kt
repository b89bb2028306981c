package ly.img.android.example

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.configure
import ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.operator.rox.RoxOperator
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The host's part, run under Robolectric (README): makes an input image, loads it into the SDK's own
 * classes and exports it as a JPEG through the export chain.
 */
@RunWith(RobolectricTestRunner::class)
class ExportExample {
    @Test
    fun export() {
        val context = RuntimeEnvironment.getApplication()
        val input = File(context.cacheDir, "input.png")
        // Odd, non-square size, so the printed JPEG size can be checked against 1001x703.
        val image = Bitmap.createBitmap(1001, 703, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(250, 160, 40)) }
        // PNG is lossless, so the quality value 100 is ignored.
        input.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val output = File(context.cacheDir, "output.jpg")

        // The settings list holds the source and the save settings that the export uses.
        val settingsList = SettingsList(LoadSettings().apply { setSource(Uri.fromFile(input), false) }, TransformSettings())
            .configure<PhotoEditorSaveSettings> { outputFilePath = output.absolutePath; jpegQuality = 90 }
        // Creating the handler stores the application context that PESDK.getAppResource() reads.
        val stateHandler = StateHandler(context, IMGLYProduct.PESDK, settingsList)
        val transform = stateHandler.getStateModel(TransformSettings::class.java)
        val loadState = stateHandler.getStateModel(LoadState::class.java)
        // The source info loads on a worker thread; the crop takes the image rect on the main thread.
        while (transform.obtainCropRect().run { isEmpty.also { recycle() } }) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("source: ${loadState.sourceType} ${loadState.sourceSize.width}x${loadState.sourceSize.height}")

        RoxOperator(stateHandler).apply {
            // The export chain, in the listed order: load the source, combine layers, save to
            // outputFilePath.
            setExportOperations(RoxLoadOperation::class.java, RoxLayerCombineOperation::class.java, RoxSaveOperation::class.java)
            render(false)
        }
        // Bounds-only decode: no pixels are allocated, decodeFile returns null, and
        // outWidth/outHeight read -1 if the file cannot be decoded.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(output.absolutePath, bounds)
        println("output: ${output.absolutePath}")
        println("jpeg: ${bounds.outWidth}x${bounds.outHeight}, ${output.length()} bytes")
    }
}
