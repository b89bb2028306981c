package ly.img.android.pesdk.utils

/**
 * A set of strongly held objects in the order they were added. The caller guards it.
 */
open class CallSet<T> : Iterable<T> {
    private val items = ArrayList<T>()

    fun add(item: T) {
        // Duplicates by equals are ignored; the contains check makes each add linear.
        if (!items.contains(item)) items.add(item)
    }

    override fun iterator(): Iterator<T> = items.iterator()
}
