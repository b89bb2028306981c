/*
 * Holds one pooled, mutable description of a render request: a source region, a sampling factor, a
 * transformation and a preview flag, plus the pixel size and texture-space region derived from
 * them. Every setRegion overload and set() recompute inTextureRegion after changing region, and
 * each setter returns the same instance so calls chain. Instances come from the companion
 * Recycler, and onRecycle puts the fields back to their defaults. generateSourceRequest derives a
 * child request whose own sampling multiplies onto the sampling of the request it depends on.
 */
package ly.img.android.pesdk.backend.operator.rox.models

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Recyclable
import ly.img.android.pesdk.backend.model.chunk.Recycler
import ly.img.android.pesdk.backend.model.chunk.Transformation

import kotlin.math.roundToInt

class Request private constructor() : RequestI, Requested {

    override var alsoRecyclable: Recyclable? = null

    /**
     * Sample set through setSourceSample, setSourceSampling or setSourceScale; it is multiplied
     * with preStepSourceSample to give sourceSample.
     */
    private var baseSourceSample = 1f
    // Source sample taken over from the request this one was generated from.
    private var preStepSourceSample = 1f
    /**
     * Derived from region by updateInTextureRegion; the object itself is never replaced, so
     * holders of it see each update.
     */
    override val inTextureRegion = MultiRect.permanent()

    override var region = MultiRect.permanent()
        private set

    /**
     * Example: a region width of 101 at sourceSample 2 gives 50.5, which rounds to 51.
     */
    override val width: Int get() = (region.width / sourceSample).roundToInt()

    override val height: Int get() = (region.height / sourceSample).roundToInt()

    /**
     * Example: a sample of 2 taken over from a parent and a base of 1.5 give 3.
     */
    override val sourceSample: Float get() = baseSourceSample * preStepSourceSample

    fun setSourceSample(sourceSample: Float) {
        baseSourceSample = sourceSample
    }

    override val transformation = Transformation.permanent()

    override var isPreviewMode: Boolean = true
        private set

    /**
     * Runs after the field initializers above, so it turns isPreviewMode from true to false and
     * sets both samples to 1; it has to stay below the fields it touches.
     */
    init {
        onRecycle()
    }

    override fun setRegion(x: Float, y: Float, width: Float, height: Float): RequestI {
        region.set(x, y, width, height)
        updateInTextureRegion()
        return this
    }

    override fun setRegion(rect: MultiRect): RequestI {
        region.set(rect)
        updateInTextureRegion()
        return this
    }

    /**
     * The sample is set before padding because the margin converts offset output pixels into
     * region units with the effective sample; example: offset 3 at sourceSample 2 adds a margin of
     * 6.
     */
    override fun setRegion(x: Float, y: Float, width: Float, height: Float, sourceSample: Float, offset: Int): RequestI {
        setSourceSampling(sourceSample)
        region.set(x, y, width, height)
        val pad = offset * this.sourceSample
        region.addMargin(pad)
        updateInTextureRegion()
        return this
    }

    override fun setRegion(rect: MultiRect, sourceSample: Float, offset: Int): RequestI {
        setSourceSampling(sourceSample)
        region.set(rect)
        region.addMargin(offset * this.sourceSample)
        updateInTextureRegion()
        return this
    }

    // Maps the requested region into the coordinate space of the sampled texture.
    private fun updateInTextureRegion() {
        // Uses the rounded width and height rather than sourceSample, so the texture region
        // matches the integer output size; example: region width 101 at sample 2 gives width 51
        // and sampleX of about 1.98.
        val sampleX = region.width / width
        val sampleY = region.height / height

        inTextureRegion.top = region.top / sampleY
        inTextureRegion.left = region.left / sampleX

        inTextureRegion.right = region.right / sampleX
        inTextureRegion.bottom = region.bottom / sampleY
    }

    /**
     * Keeps the current transformation and combines matrix onto it through postConcat, whereas
     * setTransformation replaces it.
     */
    override fun concatTransformation(matrix: Transformation): RequestI {
        transformation.postConcat(matrix)
        return this
    }

    override fun setTransformation(matrix: Transformation): RequestI {
        transformation.set(matrix)
        return this
    }

    override fun setIsPreviewMode(previewMode: Boolean): RequestI {
        this.isPreviewMode = previewMode
        return this
    }

    /**
     * Takes a scale, not a sample: a scale of 0.5 sets a base sample of 2.
     */
    override fun setSourceScale(sourceResize: Float): RequestI {
        setSourceSample(1 / sourceResize)
        return this
    }

    override fun setSourceSampling(sourceResize: Float): RequestI {
        setSourceSample(sourceResize)
        return this
    }

    override fun asRequested(): Requested {
        return this
    }

    /**
     * Also clears preStepSourceSample, so a pooled request no longer carries a parent's sample.
     */
    override fun onRecycle() {
        isPreviewMode = false
        setSourceSample(1f)
        preStepSourceSample = 1f
        transformation.reset()
        region.reset()
        updateInTextureRegion()
    }

    /**
     * Hands this instance back to the companion Recycler.
     */
    override fun recycle() {
        Request.recycle(this)
    }

    /**
     * inTextureRegion is left out of equality; the effective sourceSample and region stand in for
     * the sampling state.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Request

        if (region != other.region) return false
        if (isPreviewMode != other.isPreviewMode) return false
        if (transformation != other.transformation) return false
        if (sourceSample != other.sourceSample) return false

        return true
    }

    /**
     * Hashes the same four values that equals compares, so equal requests hash alike.
     */
    override fun hashCode(): Int {
        var result = 1
        result = 31 * result + sourceSample.hashCode()
        result = 31 * result + region.hashCode()
        result = 31 * result + transformation.hashCode()
        result = 31 * result + isPreviewMode.hashCode()
        return result
    }

    /**
     * Copies the combined sourceSample of the parent into preStepSourceSample, while this
     * request's own base sample stays as it is; inTextureRegion follows the copied region.
     */
    fun set(request: Requested) {
        region.set(request.region)
        isPreviewMode = request.isPreviewMode
        transformation.set(request.transformation)
        preStepSourceSample = request.sourceSample
        updateInTextureRegion()
    }

    companion object : Recycler<Request>(30, { Request() }) {
        // set() leaves the base sample untouched, so sampling set later on the returned request
        // multiplies onto the full sample of dependOn.
        fun generateSourceRequest(dependOn: Requested): Request {
            return obtain().apply { set(dependOn) }
        }
    }
}
