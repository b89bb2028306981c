package ly.img.android.pesdk.backend.operator.rox.models

import android.graphics.Bitmap

import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.Recyclable

/**
 * Read side of a result: the form it was made in, and either form on demand.
 */
interface SourceResultI : Recyclable {
    /**
     * Tells which of the two getters answers the form the result already has.
     */
    val nativeType: Type
    fun asBitmap(): Bitmap
    fun asGlTexture(): GlTexture

    enum class Type { Bitmap, GlTexture }
}
