package ly.img.android.opengl.textures

import android.graphics.Canvas
import android.util.Log

class GlCanvasTexture(width: Int = 1, height: Int = 1) : GlSurfaceTexture(width, height) {

    /**
     * current canvas for drawing on it
     * Make sure that you unlock canvas after draw on it!
     */
    private var canvas: Canvas? = null

    /**
     * Draw instructions on the canvas
     */
    inline fun drawOnIt(
        width: Int = 0,
        height: Int = width,
        drawInstructions: Canvas.() -> Unit
    ): GlCanvasTexture {
        // The default height equals width, so a single size gives a square texture.
        setSize(width, height)
        // A null canvas means no surface exists yet, so the instructions are skipped and only
        // logged.
        lockCanvas()?.apply {
            drawInstructions(this)
            unlock()
        } ?: Log.i(
            "PESDK", "Draw on GlCanvasTexture ignored, because it is not ready. " +
                    "Please setBehave() from openGL context before draw to it"
        )
        return this
    }

    /**
     * Lock canvas for drawing on it (Make sure that you unlock canvas again)
     */
    fun lockCanvas() = surface?.lockCanvas(null).apply { canvas = this }

    /**
     * Unlock canvas after drawing
     */
    fun unlock() {
        // A canvas is only posted once per lock; a second unlock with no pending canvas does
        // nothing, so a skipped or repeated call cannot post twice.
        if (canvas != null) {
            surface?.unlockCanvasAndPost(canvas)
            canvas = null
            invalidateSurface()
        }
    }
}
