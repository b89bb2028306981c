package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Bitmap
import android.graphics.Rect

import java.util.concurrent.atomic.AtomicReferenceArray

/**
 * Class for easy managing the obtain and recycle process.
 * Up to max reuse count created objects will be kept to reuse.
 *
 * If your object is Recyclable then it will automatically get the recycle
 * only function.
 */
open class Recycler<T : Any> @JvmOverloads constructor(
        maxReuseCount: Int = 80,
        private val creator: () -> T) : StaticRecycleMethods<T> {
    /**
     * The slots are atomic so obtain and recycle can run from different threads without a lock. A
     * null slot means it is free.
     */
    private val reusePool: AtomicReferenceArray<T> = AtomicReferenceArray(maxReuseCount)

    /**
     * Obtains an object and adds it to the given [RecyclerMark]
     */
    fun obtainIn(pool: RecyclerMark): T {
        val obj = obtain()
        // A Recyclable is linked into the chain directly. A Bitmap or Rect is wrapped in a
        // RecyclerMark so it can be released with the mark.
        when (obj) {
            is Recyclable -> {
                pool.last.alsoRecyclable = obj
                pool.last = obj
            }
            is Bitmap -> {
                val tmp = RecyclerMark.obtain()
                tmp.wrappedObj = obj
                pool.last.alsoRecyclable = tmp
                pool.last = tmp
            }
            is Rect -> {
                val tmp = RecyclerMark.obtain()
                tmp.wrappedObj = obj
                pool.last.alsoRecyclable = tmp
                pool.last = tmp
            }
            else ->
                throw NotImplementedError(
                        "Obtain with pool not supported for class:${obj.javaClass}"
                )
        }
        return obj
    }

    /**
     * re-use or create method
     */
    override fun obtain(): T {
        for (i in 0 until reusePool.length()) {
            // getAndSet empties the slot, so two threads can never take the same pooled object.
            val p = reusePool.getAndSet(i, null)
            if (p != null) {
                if (p is Resettable) {
                    p.reset()
                }
                return p
            }
        }

        // This runs only when every slot is empty.
        return creator()
    }

    fun wastedObjectDetected(obj: T) {}

    /**
     * Given obj will be cached. If the cache is full, nothing will happen.
     */
    override fun recycle(obj: T) {
        // The chain is cut before it is recycled, so a chain that loops back to obj is not
        // followed a second time from obj.
        if (obj is Recyclable) {
            val alsoRecycle = obj.alsoRecyclable
            obj.alsoRecyclable = null

            if (alsoRecycle != null) {
                alsoRecycle.recycle()
            }

            obj.onRecycle()

        }


        // The object fills the first free slot. If all are full, it is dropped for the garbage
        // collector.
        for (i in 0 until reusePool.length()) {
            if (reusePool.compareAndSet(i, null, obj)) return
        }
    }
}
