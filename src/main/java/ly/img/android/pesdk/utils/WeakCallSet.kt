package ly.img.android.pesdk.utils

import java.lang.ref.WeakReference

/**
 * A set of weakly held objects, so that nothing stays alive only because it was added.
 * Changes replace the whole list, so an iteration runs over a snapshot and never conflicts with
 * concurrent add or remove calls.
 */
open class WeakCallSet<T> : Iterable<T> {
    /**
     * Volatile, so iterator() sees the latest list without taking the lock that add and remove
     * hold.
     */
    @Volatile
    private var refs: List<WeakReference<T>> = emptyList()

    @Synchronized
    open fun add(item: T) {
        // Adding an item already present moves it to the end rather than holding it twice.
        refs = othersThan(item) + WeakReference(item)
    }

    @Synchronized
    open fun remove(item: T) {
        refs = othersThan(item)
    }

    /**
     * This also drops references whose object was collected, so every change prunes the list.
     */
    private fun othersThan(item: T) = refs.filter { it.get().let { other -> other != null && other !== item } }

    /**
     * Collected objects are skipped, and the iterator runs over a new list.
     */
    override fun iterator(): Iterator<T> = refs.mapNotNull { it.get() }.iterator()
}
