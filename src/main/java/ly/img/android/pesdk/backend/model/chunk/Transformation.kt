package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin

/**
 * A pooled [Matrix] that maps a source space into a destination space. Get one with [obtain]
 * (reset to identity) and give it back with [recycle]; a [permanent] one never enters the pool.
 */
class Transformation private constructor(private val isPermanent: Boolean) : Matrix(), Recyclable, Resettable {

    override var alsoRecyclable: Recyclable? = null

    override fun recycle() {
        Companion.recycle(this)
    }

    /**
     * @return a pooled inverse of this matrix; the caller recycles it.
     */
    fun obtainInverted(): Transformation = obtain().also { invert(it) }

    /**
     * Maps an angle in degrees through this matrix: the matrix rotation is added, and a mirroring
     * matrix turns the angle the other way.
     */
    fun mapRotation(rotation: Float): Float {
        val values = FloatArray(9).also { getValues(it) }
        val matrixRotation = matrixRotation(values)
        // A negative determinant of the 2x2 part means the matrix mirrors.
        val isMirrored = values[MSCALE_X] * values[MSCALE_Y] - values[MSKEW_X] * values[MSKEW_Y] < 0
        return if (isMirrored) matrixRotation - rotation else matrixRotation + rotation
    }

    /**
     * Maps [rect] in place, axis-aligned: its centre is mapped through this matrix and its sides
     * are scaled by the matrix scale, the rotation is left out. With [keepSize] only the centre moves.
     */
    fun mapRectWithoutRotation(rect: RectF, keepSize: Boolean) {
        val values = FloatArray(9).also { getValues(it) }
        // The centre goes through the full matrix, translation included.
        val center = floatArrayOf(rect.centerX(), rect.centerY()).also { mapPoints(it) }
        var halfWidth = rect.width() / 2
        var halfHeight = rect.height() / 2
        if (!keepSize) {
            // hypot gives the length of the mapped unit axis, which is the scale with the rotation
            // removed. For example, scale 2 rotated 90° has MSCALE_X 0 and MSKEW_Y 2, which gives
            // 2.
            halfWidth *= hypot(values[MSCALE_X], values[MSKEW_Y])
            halfHeight *= hypot(values[MSKEW_X], values[MSCALE_Y])
        }
        rect.set(center[0] - halfWidth, center[1] - halfHeight, center[0] + halfWidth, center[1] + halfHeight)
    }

    /**
     * Sets [rect] in place to the largest rect with the same centre and aspect that stays inside
     * [limits] once rotated by the rotation of this matrix. Without [canGrow] it only shrinks.
     */
    fun mapRectInside(rect: MultiRect, limits: Rect, canGrow: Boolean) {
        val angle = Math.toRadians(matrixRotation(FloatArray(9).also { getValues(it) }).toDouble())
        val cos = abs(cos(angle))
        val sin = abs(sin(angle))
        val centerX = rect.centerX().toDouble()
        val centerY = rect.centerY().toDouble()
        val halfWidth = rect.width() / 2.0
        val halfHeight = rect.height() / 2.0
        // Half extents of the rotated rect's bounding box must fit the distances to the limits.
        val spaceX = min(centerX - limits.left, limits.right - centerX)
        val spaceY = min(centerY - limits.top, limits.bottom - centerY)
        // The rotated rect's bounding box has half extents hw·cos + hh·sin and hw·sin + hh·cos.
        // Example: a 20x20 rect at 45° needs 14.14 per side, so 10 of free space gives a scale of
        // 0.707.
        var scale = min(spaceX / (halfWidth * cos + halfHeight * sin), spaceY / (halfWidth * sin + halfHeight * cos))
        // A centre outside the limits gives negative space, and the floor of 0 then collapses the
        // rect to its centre.
        scale = if (canGrow) scale.coerceAtLeast(0.0) else scale.coerceIn(0.0, 1.0)
        rect.set(
            (centerX - halfWidth * scale).toFloat(),
            (centerY - halfHeight * scale).toFloat(),
            (centerX + halfWidth * scale).toFloat(),
            (centerY + halfHeight * scale).toFloat()
        )
    }

    companion object : Recycler<Transformation>(80, { Transformation(false) }) {

        /**
         * A matrix that is not pooled: recycling it does nothing.
         */
        fun permanent(): Transformation = Transformation(true)

        override fun recycle(obj: Transformation) {
            if (!obj.isPermanent) return super.recycle(obj)
            // Not pooled, but the rest of a recycle chain that it is part of still is.
            val next = obj.alsoRecyclable
            // Cleared first, so a second recycle does not pass the chain on again.
            obj.alsoRecyclable = null
            next?.recycle()
        }

        private fun matrixRotation(values: FloatArray): Float =
            Math.toDegrees(atan2(values[MSKEW_Y], values[MSCALE_X]).toDouble()).toFloat()
    }
}
