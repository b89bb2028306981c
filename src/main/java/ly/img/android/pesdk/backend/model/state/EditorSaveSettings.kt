/*
 * Keeps a deprecated name for the save settings while adding no behaviour to SaveSettings. It
 * re-exposes the SaveSettings save-policy values under the old nested names and lists event name
 * strings. It also supplies a Parcelable creator that restores an instance through the superclass
 * parcel constructor.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.annotations.ImglyEvents

@Deprecated(message = "Use PhotoEditorSaveSettings instead",
        replaceWith = ReplaceWith(
                expression = "PhotoEditorSaveSettings",
                imports = arrayOf("ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings")
        ))
class EditorSaveSettings : SaveSettings {

    constructor()

    constructor(parcel: Parcel?) : super(parcel)

    // Each field refers to the same SaveSettings.SavePolicy value, so a comparison against either
    // name gives the same result.
    object SavePolicy {

        @JvmField
        val RETURN_ALWAYS_ONLY_OUTPUT = SaveSettings.SavePolicy.RETURN_ALWAYS_ONLY_OUTPUT

        @JvmField
        val RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY = SaveSettings.SavePolicy.RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY

        @JvmField
        val KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT = SaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT

        @JvmField
        val KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY = SaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY

        @JvmField
        val RENDER_NOTHING_RETURN_SOURCE_AND_SETTINGS_LIST = SaveSettings.SavePolicy.RENDER_NOTHING_RETURN_SOURCE_AND_SETTINGS_LIST
    }

    @ImglyEvents
    object Event {
        /**
         * These strings use a dotted "EditorSaveSettings." prefix, unlike the underscore form in
         * EditorLoadSettings.Event.
         */
        val OUTPUT_PATH = "EditorSaveSettings.OUTPUT_PATH"
        val JPEG_QUALITY = "EditorSaveSettings.JPEG_QUALITY"
        val CHANGE_SIZE = "EditorSaveSettings.CHANGE_SIZE"
        val EXPORT_START = "EditorSaveSettings.EXPORT_START"
        val EXPORT_DONE = "EditorSaveSettings.EXPORT_DONE"
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<EditorSaveSettings> {
            // Hands the parcel unchanged to SaveSettings through the nullable-parcel constructor.
            override fun createFromParcel(source: Parcel): EditorSaveSettings {
                return EditorSaveSettings(source)
            }

            override fun newArray(size: Int): Array<EditorSaveSettings?> {
                return arrayOfNulls(size)
            }

        }

        /**
         * These are compile-time constants, so Java callers see them as static final ints that are
         * inlined where they are used.
         */
        const val AUTO = 0
        const val JPEG = 1
        const val PNG = 2
    }

}
