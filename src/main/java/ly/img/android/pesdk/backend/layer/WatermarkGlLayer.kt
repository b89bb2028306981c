package ly.img.android.pesdk.backend.layer

import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.support.annotation.WorkerThread
import kotlin.math.min
import kotlin.math.roundToInt
import ly.img.android.R
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested

/**
 * Draws the watermark image into the bottom right corner of the crop on exports. LayerList adds it
 * as the last layer while the product has a watermark.
 */
class WatermarkGlLayer(stateHandler: StateHandler) : GlLayer(stateHandler) {

    private val transformSettings: TransformSettings by lazy {
        stateHandler.getStateModel(TransformSettings::class.java)
    }

    private lateinit var watermark: GlImageTexture
    private lateinit var program: GlProgramShapeDraw

    @WorkerThread
    override fun glSetup() {
        watermark = GlImageTexture().apply {
            // Runs on the GL thread, where the texture can be created.
            setBitmap(BitmapFactory.decodeResource(resources, R.drawable.imgly_watermark))
        }
        program = GlProgramShapeDraw()
    }

    @WorkerThread
    override fun onDrawLayer(requested: Requested) {
        // The watermark only appears in exports, never in the preview.
        if (requested.isPreviewMode) return

        // The watermark is a square of a quarter of the crop's shorter side, a quarter of its own
        // size away from the crop's bottom right corner, in source pixels.
        val crop = transformSettings.obtainCropRect()
        // Example: a 4000x3000 crop gives size 750, placed 937.5 from right and bottom, so the gap
        // is 187.5.
        val size = min(crop.width(), crop.height()) / 4
        val left = crop.right - size * 1.25f
        val top = crop.bottom - size * 1.25f
        // The crop rect is pooled; only the derived numbers are used after this.
        crop.recycle()

        // The viewport covers the requested region of the source; its rows run from the region's
        // top down, as the frame buffers hold the image.
        val region = requested.region
        // Source pixels to viewport pixels. Example: a 2000 wide region drawn 1000 wide gives 0.5.
        val scaleX = requested.width / region.width()
        val scaleY = requested.height / region.height()

        val viewport = IntArray(4)
        // Saved so the layer's viewport is restored for the layers after it.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
        // y is measured from the region's top, not flipped, because the rows run top down.
        GLES20.glViewport(
                ((left - region.left) * scaleX).roundToInt(),
                ((top - region.top) * scaleY).roundToInt(),
                (size * scaleX).roundToInt(),
                (size * scaleY).roundToInt()
        )
        // The texture holds premultiplied alpha.
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        program.use()
        program.setUniformImage(watermark)
        program.blitToViewPort()
        // Blending is switched off again, so later draws do not blend.
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3])
    }
}
