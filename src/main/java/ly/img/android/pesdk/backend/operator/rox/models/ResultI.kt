/*
 * Holds a rendered result set as a Bitmap or a GlTexture, reports its byte size and whether one is
 * set, and exposes a source view.
 */
package ly.img.android.pesdk.backend.operator.rox.models

import android.graphics.Bitmap

import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.Recyclable

interface ResultI : Recyclable {
    fun setResult(result: Bitmap): ResultI
    fun setResult(result: GlTexture): ResultI
    val byteSize: Int
    fun asSourceResult(): SourceResultI
    fun hasResult(): Boolean
}
