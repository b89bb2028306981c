package ly.img.android.pesdk.utils

import android.graphics.Bitmap

/**
 * The placeholder is made when this object is first loaded.
 */
object BitmapFactoryUtils {
    /**
     * A 1x1 transparent placeholder; it is shared, so it is never recycled.
     */
    @JvmField
    val NOTHING_BITMAP: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
}
