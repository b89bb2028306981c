package ly.img.android.pesdk.utils

import kotlin.math.atan2
import kotlin.math.hypot

/**
 * getAngle ranges from -180 to 180; getAngle(0, 10, 0, 0) is 90, pointing straight down on a
 * canvas.
 */
object VectorUtils {

    /**
     * The distance between (x1, y1) and (x2, y2).
     */
    @JvmStatic
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float = hypot(x1 - x2, y1 - y2)

    /**
     * The direction in degrees of the vector from (x2, y2) to (x1, y1), clockwise on a canvas
     * (y pointing down), 0 along the x axis.
     */
    @JvmStatic
    fun getAngle(x1: Float, y1: Float, x2: Float, y2: Float): Float =
        Math.toDegrees(atan2(y1 - y2, x1 - x2).toDouble()).toFloat()
}
