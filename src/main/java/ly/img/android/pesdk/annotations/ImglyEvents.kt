package ly.img.android.pesdk.annotations

/**
 * Marks an object that holds event ids ("Class.NAME").
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.SOURCE)
annotation class ImglyEvents
