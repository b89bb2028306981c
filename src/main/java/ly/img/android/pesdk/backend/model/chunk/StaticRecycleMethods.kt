/*
 * Pool contract: obtain hands out an instance, recycle takes one back.
 */
package ly.img.android.pesdk.backend.model.chunk

interface StaticRecycleMethods<T : Any> {
    fun obtain(): T
    fun recycle(obj: T)
}
