package ly.img.android.pesdk.backend.views

import android.graphics.Canvas

/**
 * Something that draws on the UI overlay of the preview, above the GL surface.
 */
interface UIOverlayDrawer {
    /**
     * Draws on the given canvas, above the GL surface.
     */
    fun onDrawUI(canvas: Canvas)
}
