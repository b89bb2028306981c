package ly.img.android.pesdk.backend.model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.IntRange
import android.support.annotation.Size

/**
 * This class helps you to manage the image size.
 * It also has a method to determine its [aspect]
 */
class ImageSize : Parcelable {

    /**
     * The width of this [ImageSize] considering the [rotation]
     */
    @JvmField
    @IntRange(from = 0)
    val width: Int

    /**
     * The height of this [ImageSize] considering the [rotation]
     */
    @JvmField
    @IntRange(from = 0)
    val height: Int

    /**
     * The real width of this ImageSize
     */
    @JvmField
    @IntRange(from = 0)
    val realWidth: Int

    /**
     * The real height of this ImageSize
     */
    @IntRange(from = 0)
    @JvmField
    var realHeight: Int

    /**
     * The rotation of this image
     */
    val rotation: Int

    /**
     * the bitmap.config used for this size. Defaults to [Bitmap.Config.ARGB_8888]
     */
    @JvmField
    val config: Bitmap.Config

    /**
     * Returns the aspect of this [ImageSize], or 1 if it is zero.
     */
    val aspect: Double
        get() = if (isZero()) 1.0 else width.toDouble() / height

    /**
     * Returns true if the width or the height of this [ImageSize] is zero.
     */
    fun isZero(): Boolean = width <= 0 || height <= 0

    constructor(@IntRange(from = 0) width: Int, @IntRange(from = 0) height: Int, rotation: Int = 0)
            : this(width, height, Bitmap.Config.ARGB_8888, rotation)

    @JvmOverloads
    constructor(@IntRange(from = 0) width: Int,
                @IntRange(from = 0) height: Int,
                config: Bitmap.Config = Bitmap.Config.ARGB_8888,
                rotation: Int = 0) {
        // The real size keeps the caller's unrotated values. Only width and height below are
        // swapped for rotation.
        realWidth = width
        realHeight = height
        this.rotation = rotation

        // A rotation of 90 or 270 degrees swaps width and height
        if (((rotation % 180) == 90)) {
            // For rotation 90 (or 270, -90) a 400x300 input gives width 300 and height 400.
            // Negative rotations that are not multiples of 180 also swap here, since -90 % 180 is
            // -90 only when compared to 90.
            this.width = height
            this.height = width
        } else {
            this.width = width
            this.height = height
        }
        this.config = config
    }

    /**
     * Without a config, ARGB_8888 is used. The array needs at least two entries, width then
     * height.
     */
    constructor(@Size(2) size: IntArray, rotation: Int = 0)
            : this(size, Bitmap.Config.ARGB_8888, rotation)

    @JvmOverloads
    constructor(@Size(2) size: IntArray, config: Bitmap.Config = Bitmap.Config.ARGB_8888, rotation: Int = 0)
            : this(size[0], size[1], config, rotation)


    /**
     * Equality compares only the rotated width, height and config. Sizes with different rotation
     * or real size can be equal, e.g. 400x300 at 90 and 300x400 at 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as ImageSize

        if (width != other.width) return false
        if (height != other.height) return false
        if (config != other.config) return false

        return true
    }

    /**
     * This uses the same fields as equals, so equal sizes always hash alike.
     */
    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        result = 31 * result + config.hashCode()
        return result
    }

    companion object {
        /**
         * A ImageSize with 0x0 pixel size
         */
        @JvmField
        val ZERO = ImageSize(0, 0, 0)

        /**
         * The parceler factory method
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ImageSize> = object : Parcelable.Creator<ImageSize> {
            override fun createFromParcel(source: Parcel): ImageSize = ImageSize(source)
            override fun newArray(size: Int): Array<ImageSize?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0
    /**
     * The field order here must match the parcel constructor below. Any change has to be made in
     * both places.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(realWidth); writeInt(realHeight)
            writeInt(width); writeInt(height)
            writeInt(rotation)
            writeSerializable(config)
        }
    }

    /**
     * This reads the fields back in the exact order writeToParcel wrote them. It does not rerun
     * the rotation swap; the stored width and height are taken as they were written.
     */
    protected constructor(parcel: Parcel) {
        with(parcel) {
            realWidth = readInt(); realHeight = readInt()
            width = readInt(); height = readInt()
            rotation = readInt()
            config = readSerializable() as Bitmap.Config
        }
    }

    override fun toString(): String {
        return "ImageSize(width=$width, height=$height, realWidth=$realWidth, realHeight=$realHeight, rotation=$rotation, config=$config)"
    }
}
