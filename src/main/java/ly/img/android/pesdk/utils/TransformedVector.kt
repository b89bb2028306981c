package ly.img.android.pesdk.utils

import android.graphics.Matrix
import ly.img.android.pesdk.backend.model.chunk.Recyclable
import ly.img.android.pesdk.backend.model.chunk.Recycler
import ly.img.android.pesdk.backend.model.chunk.Resettable
import ly.img.android.pesdk.backend.model.chunk.Transformation

/**
 * A pooled point pair: a destination position (for example on the screen) and its source position,
 * found by mapping the destination back through the inverse of the transformation that maps source
 * into destination.
 */
class TransformedVector private constructor() : Recyclable, Resettable {

    override var alsoRecyclable: Recyclable? = null

    /**
     * Only the inverse is kept, because every update maps a destination point back into the
     * source.
     */
    private val destinationToSource = Matrix()
    private val point = FloatArray(2)
    private var destinationX = 0f
    private var destinationY = 0f
    /**
     * These start at 1, so an untouched vector divides by 1; a size of 0 would give infinite or
     * NaN source positions, not an exception.
     */
    private var sourceWidth = 1f
    private var sourceHeight = 1f

    var sourcePositionX = 0f
        private set
    var sourcePositionY = 0f
        private set

    /**
     * Sets the source-to-destination [transformation]. Source positions are given relative to a
     * source of [sourceWidth] x [sourceHeight]; 1 x 1 keeps them in the source's own units.
     */
    @JvmOverloads
    fun updateTransformation(transformation: Transformation, sourceWidth: Int = 1, sourceHeight: Int = 1) {
        // Setting a new transformation at once recomputes the source of the destination already
        // set.
        transformation.invert(destinationToSource)
        this.sourceWidth = sourceWidth.toFloat()
        this.sourceHeight = sourceHeight.toFloat()
        updateSource()
    }

    fun setDestination(x: Float, y: Float) {
        destinationX = x
        destinationY = y
        updateSource()
    }

    fun setDestinationPosition(x: Float, y: Float) = setDestination(x, y)

    private fun updateSource() {
        point[0] = destinationX
        point[1] = destinationY
        destinationToSource.mapPoints(point)
        // With a 200 x 100 source, a point mapped to (50, 25) gives the source position (0.25,
        // 0.25).
        sourcePositionX = point[0] / sourceWidth
        sourcePositionY = point[1] / sourceHeight
    }

    override fun reset() {
        destinationToSource.reset()
        sourceWidth = 1f
        sourceHeight = 1f
        // The identity matrix and 1 x 1 size are restored first, so after a reset both source
        // positions read 0.
        setDestination(0f, 0f)
    }

    override fun recycle() {
        Companion.recycle(this)
    }

    /**
     * The constructor is private, so instances come only from this recycler.
     */
    companion object : Recycler<TransformedVector>(80, { TransformedVector() })
}
