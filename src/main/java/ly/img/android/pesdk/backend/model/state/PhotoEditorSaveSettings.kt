package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

import ly.img.android.pesdk.annotations.ImglyEvents

/**
 * Photo-specific save settings. All save behaviour comes from SaveSettings.
 */
class PhotoEditorSaveSettings : SaveSettings {

    @ImglyEvents
    object Event {
        /**
         * The names use the "EditorSaveSettings" prefix, not this class's name, so listeners must
         * match that exact string.
         */
        private val OUTPUT_PATH = "EditorSaveSettings.OUTPUT_PATH"
        private val JPEG_QUALITY = "EditorSaveSettings.JPEG_QUALITY"
        private val CHANGE_SIZE = "EditorSaveSettings.CHANGE_SIZE"

        private val EXPORT_START = "EditorSaveSettings.EXPORT_START"
        private val EXPORT_DONE = "EditorSaveSettings.EXPORT_DONE"

        /**
         * The private values are reachable only through these getters.
         */
        fun getOUTPUT_PATH(): String {
            return OUTPUT_PATH
        }

        fun getJPEG_QUALITY(): String {
            return JPEG_QUALITY
        }

        fun getCHANGE_SIZE(): String {
            return CHANGE_SIZE
        }

        fun getEXPORT_START(): String {
            return EXPORT_START
        }

        fun getEXPORT_DONE(): String {
            return EXPORT_DONE
        }
    }

    /**
     * Re-exposes the SaveSettings.SavePolicy values under this class. JvmField makes them plain
     * static fields for Java callers.
     */
    object SavePolicy {
        /**
         * Always renders the full pipeline.
         */
        @JvmField
        val RETURN_ALWAYS_ONLY_OUTPUT = SaveSettings.SavePolicy.RETURN_ALWAYS_ONLY_OUTPUT

        /**
         * Renders if settings has changed, otherwise returns source-Uri.
         */
        @JvmField
        val RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY = SaveSettings.SavePolicy.RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY

        /**
         * Always renders the full pipeline and will preserve a copy of the source file
         * ([ly.img.android.pesdk.backend.model.state.LoadSettings.isDeleteProtectedSource], will be ignored).
         */
        @JvmField
        val KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT = SaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT

        /**
         * Renders if settings has changed.
         * If the setting have not changed it will keep the source if [ly.img.android.pesdk.backend.model.state.LoadSettings.isDeleteProtectedSource] == true.
         */
        @JvmField
        val KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY = SaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY


        /**
         * Ignore any changes of the editor and return the source and the settingsList list settings.
         */
        @JvmField
        val RENDER_NOTHING_RETURN_SOURCE_AND_SETTINGS_LIST = SaveSettings.SavePolicy.RENDER_NOTHING_RETURN_SOURCE_AND_SETTINGS_LIST
    }

    constructor() : super() {}

    /**
     * A nullable parcel is passed straight to the SaveSettings constructor.
     */
    constructor(source: Parcel?) : super(source) {}

    companion object {
        /**
         * Used by the Parcelable machinery to recreate instances via the parcel constructor.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<PhotoEditorSaveSettings> {
            override fun createFromParcel(source: Parcel): PhotoEditorSaveSettings {
                return PhotoEditorSaveSettings(source)
            }

            override fun newArray(size: Int): Array<PhotoEditorSaveSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
