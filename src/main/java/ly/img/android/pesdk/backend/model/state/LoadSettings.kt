package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * You can use this class to configure the media loading backend
 */
open class LoadSettings : ImglySettings {

    /**
     * Starts as null and dispatches Event.SOURCE whenever the source changes.
     */
    private val sourceDelegate = ValueImp<Uri?>(null, Uri::class.java, RevertStrategy.PRIMITIVE, false, arrayOf(Event.SOURCE))
    /**
     * Set an Image source with [Uri].
     *
     * @see setSource
     */
    var source: Uri? by sourceDelegate

    /**
     * Defaults to true. Unlike the source, changing this flag dispatches no event.
     */
    private val isDeleteProtectedSourceDelegate = ValueImp(true, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, false)
    /**
     * Flag for sources which are protected from changes, for example
     * images loaded from the content resolver.
     * Change this flag only if you know what you're doing.
     *
     * @see setSource
     */
    var isDeleteProtectedSource: Boolean by isDeleteProtectedSourceDelegate

    /**
     * Always false, so these settings never count as changed from their defaults.
     */
    override fun hasNonDefaults(): Boolean = false

    /**
     * Sets the [android.net.Uri] source to use for this Editor.
     *
     * @param source                Reference of the image which you want to edit.
     * @param deleteProtectedSource If the source is from a ContentProvider and protected from changes.
     * @return this
     */
    fun setSource(source: Uri, deleteProtectedSource: Boolean): LoadSettings {
        this.source = source
        isDeleteProtectedSource = deleteProtectedSource
        return this
    }

    constructor() : super() {}

    /**
     * Used only by CREATOR to rebuild the settings from a parcel.
     */
    protected constructor(source: Parcel) : super(source) {}

    object Event {
        private const val CLASS = "LoadSettings"

        /**
         * This event would be called if the main state and nested state are reverted to their last saved state.
         *
         *
         * Do not forget to reset your views in this event.
         */
        @Suppress("unused")
        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"

        /**
         * Event name passed to sourceDelegate, so listeners hear every assignment to source.
         */
        const val SOURCE = "$CLASS.SOURCE"
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Parcelable needs.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<LoadSettings> = object : Parcelable.Creator<LoadSettings> {
            override fun createFromParcel(source: Parcel): LoadSettings {
                return LoadSettings(source)
            }

            override fun newArray(size: Int): Array<LoadSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
