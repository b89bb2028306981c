package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Rect
import android.graphics.RectF

/**
 * A pooled [RectF]. Get one with [obtain] and give it back with [recycle]; a [permanent] rect is
 * owned by its holder and never enters the pool.
 */
class MultiRect private constructor(private val isPermanent: Boolean) : RectF(), Recyclable, Resettable {

    override var alsoRecyclable: Recyclable? = null

    val width: Float get() = right - left

    val height: Float get() = bottom - top

    override fun reset() {
        set(0f, 0f, 0f, 0f)
    }

    /**
     * Returns the rect to the pool; a permanent rect is kept by its holder.
     */
    override fun recycle() {
        Companion.recycle(this)
    }

    /**
     * Grows every side by [margin].
     */
    fun addMargin(margin: Float) {
        set(left - margin, top - margin, right + margin, bottom + margin)
    }

    /**
     * Moves the rect so that its centre is at ([x], [y]), keeping its size.
     */
    fun setCenter(x: Float, y: Float) {
        offset(x - centerX(), y - centerY())
    }

    /**
     * Moves the rect inside [limits], keeping its size. A side longer than the limits is centred on them.
     */
    fun setLimits(limits: Rect) {
        offset(
            limitShift(left, right, limits.left.toFloat(), limits.right.toFloat()),
            limitShift(top, bottom, limits.top.toFloat(), limits.bottom.toFloat())
        )
    }

    /**
     * Resizes the rect to [width] x [height] about a pivot relative to the rect ([relativePivot]
     * x and y from 0 to 1); null means the centre.
     */
    fun setSize(width: Float, height: Float, relativePivot: FloatArray?) {
        val rx = relativePivot?.get(0) ?: 0.5f
        val ry = relativePivot?.get(1) ?: 0.5f
        // The pivot in absolute coordinates stays fixed. With 0..100, rx 0.5 and a new width of
        // 50, px is 50 and the result is 25..75.
        val px = left + this.width * rx
        val py = top + this.height * ry
        set(px - width * rx, py - height * ry, px + width * (1 - rx), py + height * (1 - ry))
    }

    /**
     * Pooled rects are always made non-permanent; only permanent() makes the other kind.
     */
    companion object : Recycler<MultiRect>(80, { MultiRect(false) }) {

        fun obtain(src: RectF): MultiRect = obtain().apply { set(src) }

        fun obtain(left: Float, top: Float, right: Float, bottom: Float): MultiRect =
            obtain().apply { set(left, top, right, bottom) }

        fun obtain(left: Int, top: Int, right: Int, bottom: Int): MultiRect =
            obtain(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())

        /**
         * A rect that is not pooled: recycling it does nothing.
         */
        fun permanent(): MultiRect = MultiRect(true)

        override fun recycle(obj: MultiRect) {
            if (!obj.isPermanent) return super.recycle(obj)
            // Not pooled, but the rest of a recycle chain that it is part of still is.
            val next = obj.alsoRecyclable
            // Cleared before the chain is passed on, so recycling this permanent rect a second
            // time does not recycle the next object again.
            obj.alsoRecyclable = null
            next?.recycle()
        }

        private fun limitShift(min: Float, max: Float, limitMin: Float, limitMax: Float): Float = when {
            // A side longer than the limits is centred on them. With 0..100 and limits 10..50 the
            // shift is (10 + 50 - 0 - 100) / 2 = -20, giving -20..80 around the centre 30.
            // Otherwise the overflowing edge is pushed back in.
            max - min > limitMax - limitMin -> (limitMin + limitMax - min - max) / 2
            min < limitMin -> limitMin - min
            max > limitMax -> limitMax - max
            else -> 0f
        }
    }
}
