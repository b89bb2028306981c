package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

/**
 * A crop aspect that the crop tool offers, found by its [id] in the AssetConfig.
 * [aspect] is width / height; a free crop has no fixed aspect.
 */
class CropAspectAsset @JvmOverloads constructor(
        val id: String,
        val aspect: Double,
        val isFreeCrop: Boolean = false
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The order must match createFromParcel: id, aspect, then the flag as 1 or 0.
        dest.writeString(id)
        dest.writeDouble(aspect)
        dest.writeInt(if (isFreeCrop) 1 else 0)
    }

    companion object {
        /** The free crop, used when no fixed aspect applies. */
        @JvmField
        val FREE_CROP = CropAspectAsset("imgly_crop_free", -1.0, true)

        @JvmField
        val CREATOR = object : Parcelable.Creator<CropAspectAsset> {
            override fun createFromParcel(source: Parcel) =
                    CropAspectAsset(source.readString()!!, source.readDouble(), source.readInt() == 1)

            override fun newArray(size: Int): Array<CropAspectAsset?> = arrayOfNulls(size)
        }
    }
}
