package ly.img.android.pesdk.backend.model.chunk

/**
 * Interface for recyclable objects for the [Recycler].
 */
interface Recyclable {
    fun recycle()
    /**
     * This is the next object in a recycle chain. Recycler.recycle clears it and then recycles it
     * along with its owner.
     */
    var alsoRecyclable: Recyclable?

    fun onRecycle() {}
}
