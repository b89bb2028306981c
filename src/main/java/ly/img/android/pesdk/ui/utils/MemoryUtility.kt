package ly.img.android.pesdk.ui.utils

object MemoryUtility {
    /**
     * Heap bytes this process may still allocate: the heap limit less what is in use now.
     */
    @JvmStatic
    fun getMaxFreeMemory(): Long {
        val runtime = Runtime.getRuntime()
        // Example: a limit of 256 MB with 100 MB taken and 40 MB of it free leaves 256 - 60 = 196
        // MB.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())
    }
}
