package ly.img.android.pesdk.utils

/**
 * Frame 0 is calle itself and frame 1 the method that called it, so index 2 is that method's
 * caller; a shorter stack gives "unknown".
 */
object Trace {
    /**
     * Names the code location that called the method which calls this, for log lines.
     */
    @JvmStatic
    fun calle(): String = Throwable().stackTrace.getOrNull(2)?.toString() ?: "unknown"
}
