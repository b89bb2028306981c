/*
 * Holds the last bitmap set and uploads it in onBind only while an upload is pending, which is
 * after setBitmap or after a context change. Width and height follow the bitmap.
 */
package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.opengl.GLES20.GL_TEXTURE_2D
import android.opengl.GLUtils

/** A texture holding a bitmap, uploaded at its next bind. */
class GlImageTexture : GlTexture() {
    private var bitmap: Bitmap? = null
    private var uploadPending = false

    fun setBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        textureWidth = bitmap.width
        textureHeight = bitmap.height
        uploadPending = true
    }

    override fun onBind() {
        if (uploadPending) {
            uploadPending = false
            bitmap?.let { GLUtils.texImage2D(GL_TEXTURE_2D, 0, it, 0) }
        }
    }

    override fun onRebound() {
        super.onRebound()
        // The new context has none of the old pixels, so the kept bitmap is uploaded again.
        uploadPending = true
    }
}
