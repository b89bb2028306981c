package ly.img.android

/**
 * The SDK products: PESDK edits photos, VESDK edits videos.
 * No licence exists in this build, so no feature is unlocked and the watermark always shows.
 */
enum class IMGLYProduct {
    PESDK,
    VESDK;

    /**
     * Ignores the argument: every feature, TRANSFORM included, reports locked.
     */
    fun hasFeature(@Suppress("UNUSED_PARAMETER") feature: Feature): Boolean = false

    fun hasWatermark(): Boolean = true
}
