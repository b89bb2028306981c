package ly.img.android

/**
 * Features that a licence may unlock.
 */
enum class Feature {
    /**
     * The only feature, yet hasFeature still returns false for it.
     */
    TRANSFORM
}
