package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Rect
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import kotlin.math.abs

/**
 * A rect relative to an image rect: 0.0 to 1.0 spans the image on each axis. [sourceAspect] is the
 * width / height of the image rect it was last set from. [clone] makes an independent copy.
 */
class RelativeRectFast(
    private var left: Double,
    private var top: Double,
    private var right: Double,
    private var bottom: Double,
    private var sourceAspect: Double
) : Parcelable, Cloneable {

    fun width() = right - left

    fun height() = bottom - top

    fun centerX() = (left + right) / 2

    fun centerY() = (top + bottom) / 2

    fun set(left: Double, top: Double, right: Double, bottom: Double) {
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
    }

    /**
     * Sets this rect to [rect], given in the same space as [imageRect], relative to [imageRect].
     */
    fun set(imageRect: Rect, rect: RectF) {
        // Because the division is on doubles, a zero width or height gives infinite or NaN values
        // here instead of an exception.
        val width = imageRect.width().toDouble()
        val height = imageRect.height().toDouble()
        set(
            (rect.left - imageRect.left) / width,
            (rect.top - imageRect.top) / height,
            (rect.right - imageRect.left) / width,
            (rect.bottom - imageRect.top) / height
        )
        // Only this overload updates sourceAspect; the four-value set leaves it as it was.
        sourceAspect = width / height
    }

    /**
     * Writes the absolute rect within [imageRect] into [multiRect] and returns it.
     */
    fun getMultiRect(multiRect: MultiRect, imageRect: Rect): MultiRect {
        val width = imageRect.width()
        val height = imageRect.height()
        // This is the inverse of set(imageRect, rect). Values outside 0..1 land outside imageRect.
        multiRect.set(
            (imageRect.left + left * width).toFloat(),
            (imageRect.top + top * height).toFloat(),
            (imageRect.left + right * width).toFloat(),
            (imageRect.top + bottom * height).toFloat()
        )
        return multiRect
    }

    /**
     * True if each side differs by less than 0.001 from the given one.
     */
    fun similarValues(left: Double, top: Double, right: Double, bottom: Double) =
        abs(this.left - left) < SIMILAR_TOLERANCE && abs(this.top - top) < SIMILAR_TOLERANCE &&
                abs(this.right - right) < SIMILAR_TOLERANCE && abs(this.bottom - bottom) < SIMILAR_TOLERANCE

    public override fun clone() = RelativeRectFast(left, top, right, bottom, sourceAspect)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order must match the reads in CREATOR: left, top, right, bottom, then
        // sourceAspect.
        dest.writeDouble(left)
        dest.writeDouble(top)
        dest.writeDouble(right)
        dest.writeDouble(bottom)
        dest.writeDouble(sourceAspect)
    }

    companion object {
        private const val SIMILAR_TOLERANCE = 0.001

        @JvmField
        val CREATOR = object : Parcelable.Creator<RelativeRectFast> {
            override fun createFromParcel(source: Parcel) = RelativeRectFast(
                source.readDouble(), source.readDouble(), source.readDouble(), source.readDouble(), source.readDouble()
            )

            override fun newArray(size: Int) = arrayOfNulls<RelativeRectFast>(size)
        }
    }
}
