package ly.img.android.pesdk.kotlin_extension

import android.os.Parcelable

/**
 * A Parcelable without file descriptors: only writeToParcel is left to implement.
 */
interface KParcelable : Parcelable {
    /**
     * 0 means no file descriptors; override it if the parcel holds any.
     */
    override fun describeContents() = 0
}
