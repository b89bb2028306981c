package ly.img.android.pesdk.annotations

/**
 * Marks an old event id as an alias of the id [original].
 */
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.SOURCE)
annotation class LegacyEvent(val original: String)
