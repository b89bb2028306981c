@file:JvmName("ButMin")

package ly.img.android.pesdk.kotlin_extension

/** The value, but at least [min]. */
infix fun Float.butMin(min: Float): Float = coerceAtLeast(min)

/** The value, but at least [min]. */
infix fun Int.butMin(min: Int): Int = coerceAtLeast(min)

/** The value, but at least [min]. */
infix fun Long.butMin(min: Long): Long = coerceAtLeast(min)
