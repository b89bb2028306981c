/*
 * Groups pooled objects for scoped recycling: recyclePool hands a block a RecyclerMark,
 * setRecycler links Recyclable values, Bitmaps or Rects onto that mark's chain through its last
 * and alsoRecyclable fields, and andRecycle or recycleAfter release a value right after it is
 * used. Rects are taken from and given back to RectRecycler.
 */
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Bitmap
import android.graphics.Rect

// Diagnostic switches for recycling problems, all disabled.
private const val DEBUG_DOUBLE_RECYCLING = false
private const val DEBUG_DOUBLE_RECYCLING_ORIGIN = false
private const val DEBUG_RECYCLER_WASTED_OBJECTS = false

private val recycleHashMap = HashMap<Int, String>()
private val recycleTwiceHashMap = HashMap<Int, String>()

/**
 * Returns the block's result after recycling the mark, so the mark must not be kept beyond the
 * block.
 */
inline fun <R> recyclePool(block: (RecyclerMark) -> R): R {
    val mark = RecyclerMark.obtain()
    val ret = block(mark)
    mark.recycle()
    return ret
}

// RectRecycler

inline fun RectObtain(): Rect =
    RectRecycler.obtain()

inline fun RectObtain(r: Rect): Rect =
    RectRecycler.obtain(r)

inline fun RectObtain(left: Int, top: Int, right: Int, bottom: Int): Rect =
    RectRecycler.obtain(left, top, right, bottom)

inline fun Rect.recycle() {
    return RectRecycler.recycle(this)
}

inline infix fun <reified A : Recyclable> A.setRecycler(b: RecyclerMark): A {
    b.last.alsoRecyclable = this
    b.last = this
    return this
}

/**
 * A Bitmap is not Recyclable, so a fresh mark wrapping it is appended to the chain instead; the
 * Rect version below does the same.
 */
inline infix fun Bitmap.setRecycler(b: RecyclerMark): Bitmap {
    val bc =
        RecyclerMark.obtain().also {
            it.wrappedObj = this
        }
    b.last.alsoRecyclable = bc
    b.last = bc
    return this
}

inline infix fun Rect.setRecycler(b: RecyclerMark): Rect {
    val bc =
        RecyclerMark.obtain().also {
            it.wrappedObj = this
        }
    b.last.alsoRecyclable = bc
    b.last = bc
    return this
}

/**
 * The receiver is evaluated before b is recycled, so r.width() andRecycle r reads r first and then
 * releases it.
 */
inline infix fun <A> A.andRecycle(b: Recyclable): A {
    b.recycle()
    return this
}

inline infix fun <A> A.andRecycle(b: Bitmap): A {
    b.recycle()
    return this
}

inline fun <T : Recyclable, R> T.recycleAfter(block: (T) -> R): R {
    val ret = block(this)
    this.recycle()
    return ret
}

inline fun <R> Bitmap.recycleAfter(block: (Bitmap) -> R): R {
    val ret = block(this)
    this.recycle()
    return ret
}

inline fun <R> Rect.recycleAfter(block: (Rect) -> R): R {
    val ret = block(this)
    this.recycle()
    return ret
}

inline infix fun <A> A.andRecycle(b: Rect): A {
    b.recycle()
    return this
}
