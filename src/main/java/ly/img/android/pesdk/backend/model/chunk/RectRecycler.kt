package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Rect

/**
 * Recycles [Rect] objects.
 */
object RectRecycler {
    /**
     * The pool holds at most 80 spare Rects, and a new Rect is made when it is empty. Recycled
     * Rects past that limit are dropped.
     */
    private val recycler:Recycler<Rect> = Recycler(80) {
        Rect()
    }


    /**
     * Obtain a [Rect] with the given coordinates.
     *
     * @param left Left coordinate
     * @param top Top coordinate
     * @param right Right coordinate
     * @param bottom Bottom coordinate
     * @return A [Rect] object with the given coordinates
     */
    @JvmStatic
    fun obtain(left: Int, top: Int, right: Int, bottom: Int): Rect {
        // Pooled Rects keep their old coordinates, so each obtain must overwrite all four values.
        return recycler.obtain().apply { set(left, top, right, bottom) }
    }

    /**
     * Obtain a [Rect] object and copies the rectangle coordinates from [r].
     *
     * @param r Rectangle used to set coordinates with.
     * @return A [Rect] object with coordinates copied from [r].
     */
    @JvmStatic
    fun obtain(r: Rect): Rect {
        return recycler.obtain().apply { set(r) }
    }

    /**
     * Obtain a [Rect] object.
     *
     * @return An empty [Rect] object.
     */
    @JvmStatic
    fun obtain(): Rect {
        // This is reset to 0,0,0,0 because a reused Rect may still hold earlier values.
        return recycler.obtain().apply { set(0, 0, 0, 0) }
    }


    /**
     * Recycles the given [MultiRect].
     *
     * @param rect The [MultiRect] to recycle
     */
    @Synchronized
    @JvmStatic
    fun recycle(rect: MultiRect) {
        // This delegates to the object's own recycle and does not put it into this Rect pool.
        rect.recycle()
    }

    /**
     * Returns the given [Rect] to the pool.
     *
     * @param rect The `Rect` to return to the rect pool
     */
    @Synchronized
    @JvmStatic
    fun recycle(rect: Rect) {
        recycler.recycle(rect)
    }
}
