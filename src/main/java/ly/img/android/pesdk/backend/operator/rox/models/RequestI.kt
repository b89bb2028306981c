/*
 * Declares the chainable setters that build a request: each returns a RequestI so calls can follow
 * one another, and asRequested hands out the read-only Requested view of the same data. The
 * overloads taking sourceSample and offset also set the sampling and pad the region.
 */
package ly.img.android.pesdk.backend.operator.rox.models

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Recyclable
import ly.img.android.pesdk.backend.model.chunk.Transformation

interface RequestI : Recyclable {
    fun setRegion(x: Float, y: Float, width: Float, height: Float): RequestI
    fun setRegion(x: Float, y: Float, width: Float, height: Float, sourceSample: Float, offset: Int): RequestI
    fun setRegion(rect: MultiRect): RequestI
    fun setRegion(rect: MultiRect, sourceSample: Float, offset: Int): RequestI
    fun asRequested(): Requested
    fun setSourceScale(sourceResize: Float): RequestI
    fun setSourceSampling(sourceResize: Float): RequestI
    fun setIsPreviewMode(previewMode: Boolean): RequestI
    fun setTransformation(matrix: Transformation): RequestI
    fun concatTransformation(matrix: Transformation): RequestI
}
