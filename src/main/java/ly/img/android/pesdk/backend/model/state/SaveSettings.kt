package ly.img.android.pesdk.backend.model.state

import android.os.Parcel

import java.io.File

import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Where and how the editor saves its result. Its events keep the "EditorSaveSettings." prefix.
 */
abstract class SaveSettings : ImglySettings {

    /** Absolute path of the output file; null lets [generateOutputFilePath] pick a new file. */
    var outputFilePath: String? by value<String?>(null, callOnChange = Event.OUTPUT_PATH)

    /** JPEG quality, 0 to 100. */
    var jpegQuality: Int by value(80, callOnChange = Event.JPEG_QUALITY)

    /** True while an export runs. */
    @Volatile
    var isInExportMode = false

    /** The output path if one is set, else a new file in the temporary folder. */
    fun generateOutputFilePath(): String =
            outputFilePath ?: File.createTempFile("imgly_", ".jpg").absolutePath

    constructor() : super()

    /**
     * The parcel may be null and is passed on as it is.
     */
    constructor(parcel: Parcel?) : super(parcel)

    /**
     * Only the last entry returns the settings list; the others decide whether to render and what
     * happens to the source.
     */
    enum class SavePolicy {
        /** Always renders the output. */
        RETURN_ALWAYS_ONLY_OUTPUT,
        /** Renders only if the settings changed, else returns the source. */
        RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY,
        /** Always renders and keeps a copy of the source. */
        KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT,
        /** Renders if the settings changed, else keeps a delete protected source. */
        KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY,
        /** Renders nothing and returns the source and the settings list. */
        RENDER_NOTHING_RETURN_SOURCE_AND_SETTINGS_LIST
    }

    @ImglyEvents
    object Event {
        /**
         * Every constant below is built from this prefix, so changing it renames all four events.
         */
        private const val CLASS = "EditorSaveSettings"

        const val OUTPUT_PATH = "$CLASS.OUTPUT_PATH"
        const val JPEG_QUALITY = "$CLASS.JPEG_QUALITY"
        const val EXPORT_START = "$CLASS.EXPORT_START"
        const val EXPORT_DONE = "$CLASS.EXPORT_DONE"
    }
}
