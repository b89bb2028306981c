package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Bitmap
import android.graphics.Rect

/**
 * Ensures that objects like Rect or Bitmap can be referenced to a parent object.
 *
 * To use a RecyclerMark you can use [RecyclerMark.add] to let the parent reference the object.
 *
 * Cycle references can lead to wrong usages.
 * Try to prevent them.
 */
class RecyclerMark : Recyclable {
    /**
     * A pooled mark is cleared so it starts as an empty chain whose last points to itself.
     */
    override fun onRecycle() {
        wrappedObj = null
        last = this
    }

    /**
     * This releases the wrapped object, then gives the mark back to the companion pool. That
     * pool's recycle also walks alsoRecyclable and calls onRecycle.
     */
    override fun recycle() {
        when (wrappedObj) {
            is Rect -> RectRecycler.recycle(wrappedObj as Rect)
            is Bitmap -> (wrappedObj as Bitmap).recycle()
        }
        wrappedObj = null
        Companion.recycle(this)
    }

    /**
     * This is the tail of the chain, so appending is constant time.
     */
    var last: Recyclable = this
    var wrappedObj: Any? = null

    /**
     * The next object in the chain that is recycled together with this marker
     */
    override var alsoRecyclable: Recyclable? = null

    /**
     * Add the given object to this recyclable marker. if recycled was called on this [RecyclerMark]
     * recycle will also called for the given object.
     *
     * Note that this will also call the last object added to the RecyclerMark to make the cooperation between
     * objects more easily.
     */
    fun <T: Recyclable> add(obj: T): T {
        // This links after the current tail, and the new object becomes the tail.
        last.alsoRecyclable = obj
        last = obj
        return obj
    }

    /**
     * Add the given [Rect] object to this recyclable marker. if recycled was called on this [RecyclerMark]
     * recycle will also called for the given object.
     *
     * Note that this will also call the last object added to the RecyclerMark to make the cooperation between
     * objects more easily.
     */
    fun add(obj: Rect): Rect {
        val tmp = RecyclerMark.obtain()
        tmp.wrappedObj = obj
        last.alsoRecyclable = tmp
        last = tmp
        return obj
    }

    /**
     * Add the given [Bitmap] object to this recyclable marker. if recycled was called on this [RecyclerMark]
     * recycle will also called for the given object and [Bitmap.recycle] will be called,
     *
     * Note that this will also call the last object added to the RecyclerMark to make the cooperation between
     * objects more easily.
     */
    fun add(obj: Bitmap): Bitmap {
        val tmp = RecyclerMark.obtain()
        tmp.wrappedObj = obj
        last.alsoRecyclable = tmp
        last = tmp
        return obj
    }

    /**
     * The companion is the shared pool of marks and keeps up to 10000 of them.
     */
    companion object : Recycler<RecyclerMark>(10000, { RecyclerMark() })

}
