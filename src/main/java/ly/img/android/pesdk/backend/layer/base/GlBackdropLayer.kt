/*
 * Draws an optional full-viewport background texture on the GL thread before a subclass draws its
 * own content. The first glDrawLayer call runs glSetup, which creates the viewport-filling shape
 * and the shape-drawing program. Later calls skip setup. If the show state reports canvas mode 16
 * and a texture is given, that texture is drawn first. onDrawLayer is then called with the same
 * texture.
 */
package ly.img.android.pesdk.backend.layer.base

import android.opengl.GLES20
import android.support.annotation.CallSuper
import android.support.annotation.WorkerThread
import ly.img.android.opengl.canvas.GlShape
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested

abstract class GlBackdropLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler) {

    private var needSetup = true

    /** This current shape stage contains one rect that fills the viewport. */
    private var fullStage: GlShape? = null
    private var shapeDraw: GlProgramShapeDraw? = null

    protected abstract fun onDrawLayer(requested: Requested, backgroundTexture: GlTexture?)

    abstract fun needBackdrop(): Boolean

    /**
     * Overrides must call super, because glDrawLayer dereferences both fields with !! and fails if
     * they were never created.
     */
    @CallSuper
    override fun glSetup() {
        fullStage = GlShape(GlShape.FILL_VIEWPORT_VERTICES_DATA, true)
        shapeDraw = GlProgramShapeDraw()
    }


    @WorkerThread
    fun glDrawLayer(requested: Requested, backgroundTexture: GlTexture?) {
        if (needSetup) {
            glSetup()
            needSetup = false
        }
        // Four vertices drawn as a triangle strip give the two triangles of the viewport
        // rectangle.
        if (showState.hasCanvasMode(16) && backgroundTexture != null) {
            fullStage!!.enable(shapeDraw!!)

            shapeDraw!!.setUniformImage(backgroundTexture)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

            fullStage!!.disable()
        }


        // Runs even when no backdrop was drawn, receiving the possibly null texture.
        onDrawLayer(requested, backgroundTexture)
    }
}
