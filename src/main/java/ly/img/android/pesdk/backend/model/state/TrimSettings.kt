package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Trim range of a video source, in nanoseconds.
 */
class TrimSettings : ImglySettings {

    /** Start of the range; dispatches [Event.START_TIME] on change. */
    var startTimeInNanoseconds: Long by ValueImp(0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.START_TIME))

    /** End of the range; -1 means the end of the video. Dispatches [Event.END_TIME] on change. */
    var endTimeInNanoseconds: Long by ValueImp(-1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.END_TIME))

    constructor() : super()

    /**
     * Used by CREATOR; the parcel may be null.
     */
    protected constructor(parcel: Parcel?) : super(parcel)

    @ImglyEvents
    object Event {
        private const val CLASS = "TrimSettings"

        // These names are handed to the two values above and dispatched when they change.
        const val START_TIME = "$CLASS.START_TIME"
        const val END_TIME = "$CLASS.END_TIME"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrimSettings> = object : Parcelable.Creator<TrimSettings> {
            // Each parcel produces a new TrimSettings through the protected constructor.
            override fun createFromParcel(source: Parcel) = TrimSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<TrimSettings>(size)
        }
    }
}
