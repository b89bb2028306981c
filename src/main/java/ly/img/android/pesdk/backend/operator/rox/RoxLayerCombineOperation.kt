/*
 * Copies the source texture into a frame buffer of the requested size, then draws every GL layer
 * of the layer list over it in list order, so later layers cover earlier ones. Backdrop layers
 * also receive the source texture.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.layer.base.GlBackdropLayer
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.operator.rox.models.Requested

/**
 * Draws the GL layers of the [LayerListSettings] (the watermark too) over its source.
 */
class RoxLayerCombineOperation : RoxGlOperation() {

    /**
     * Looked up on first use, not when the operation is constructed.
     */
    private val layerListSettings by lazy { stateHandler.getStateModel(LayerListSettings::class.java) }

    private val frameBuffer by SetupInit { GlFrameBufferTexture().apply { setBehave(GLES20.GL_LINEAR) } }
    private val shapeDraw by SetupInit { GlProgramShapeDraw() }

    override fun getEstimatedMemoryConsumptionFactor(): Float = 1f

    override fun doOperation(requested: Requested): GlTexture {
        val source = sourceTextureAsRequested(requested)
        frameBuffer.changeSize(requested.width, requested.height)
        frameBuffer.startRecord(true)
        shapeDraw.use()
        shapeDraw.setUniformImage(source)
        shapeDraw.setUseDynamicInput(source.isExternalTexture)
        // Drawing the source first makes it the background that the layers draw onto.
        shapeDraw.blitToViewPort()

        val layers = layerListSettings.layerSettingsList
        // This is the lock that GlGround.onAttachLayer takes on the same list, so code that also
        // takes it cannot change the list during the loop.
        synchronized(layers) {
            for (layerSettings in layers) {
                // Layers that are neither GlLayer nor GlBackdropLayer are skipped.
                when (val layer = layerSettings.getLayer()) {
                    is GlLayer -> layer.glDrawLayer(requested)
                    is GlBackdropLayer -> layer.glDrawLayer(requested, source)
                }
            }
        }
        frameBuffer.stopRecord()
        // Returns the same frame buffer object on every call, resized and redrawn each time.
        return frameBuffer
    }
}
