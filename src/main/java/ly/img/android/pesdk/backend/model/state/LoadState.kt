package ly.img.android.pesdk.backend.model.state

import android.support.annotation.AnyThread
import android.support.annotation.WorkerThread

import kotlin.jvm.JvmOverloads

import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * State holding the information about the loaded image or video source.
 *
 * @see ly.img.android.pesdk.backend.model.state.LoadSettings
 */
open class LoadState @JvmOverloads constructor(settings: LoadSettings? = null) : ImglyState() {
    /**
     * The flag describes if this class is allowed to read the images properties or not.
     * The class restrict the reading of image properties if necessary state is not retrieved or available.
     */
    private val allowReadInfo: Boolean = settings != null

    /**
     * Lazy, so the state model is looked up on first use rather than at construction. An
     * explicitly passed settings object takes precedence.
     */
    private val settings: LoadSettings by lazy { settings ?: getStateModel(LoadSettings::class.java) }

    var sourceType: SourceType = SourceType.UNKNOWN

    /**
     * Returns null unless settings were passed in or the product is PESDK.
     */
    var imageSource: ImageSource? = null
        get() = if (allowReadInfo || product === IMGLYProduct.PESDK) field else null
        protected set

    /**
     * Returns null unless settings were passed in or the product is VESDK.
     */
    var videoSource: VideoSource? = null
        get() = if (allowReadInfo || product === IMGLYProduct.VESDK) field else null
        protected set

    /**
     * Get size of any loaded image or video source. This depends on load settings and loading images or video.
     *
     * @return size of the loaded image source
     */
    val sourceSize: ImageSize
        get() {
            // The image size wins over the video size. ImageSize.ZERO is returned when neither
            // source gives a size.
            var size = imageSource?.size
            if (size == null)
                size = videoSource?.size
            if (size == null)
                size = ImageSize.ZERO
            return size
        }

    /**
     * Starts the loading any source information, for the given load settings.
     *
     * @param editorShowState to check if editor is currently displayed.
     */
    @AnyThread
    protected fun loadSourceInfo(editorShowState: EditorShowState) {
        // Starts a load only when the editor is ready and none is pending. The flag is set before
        // queuing, so repeated calls add no second task.
        if (editorShowState.isReady && !isSourceInfoLoading) {
            isSourceInfoLoading = true
            ThreadUtils.getWorker().addTask(object : ThreadUtils.ReplaceThreadRunnable("ImageSourcePathLoad") {
                override fun run() {
                    loadSourceInfo()
                    // Dispatched after loadSourceInfo() returns, so listeners get IS_READY before
                    // SOURCE_INFO.
                    dispatchEvent(Event.SOURCE_INFO)
                }
            })
        }
    }

    private var isSourceInfoLoading: Boolean = false

    @WorkerThread
    fun loadSourceInfo() {
        val sourceUri = settings.source
        if (sourceUri != null) {
            // A new source replaces what an earlier one left, so the checks below start afresh.
            sourceType = SourceType.UNKNOWN
            imageSource = null
            videoSource = null
            val image = ImageSource.create(sourceUri)
            // The image check runs first. The video check runs only if no image source is set
            // afterwards.
            if (image.isSupportedImage) {
                sourceType = SourceType.IMAGE
                imageSource = image
            }

            if (imageSource == null) {
                val video = VideoSource.create(sourceUri)
                if (video.isSupportedVideoContainer) {
                    sourceType = SourceType.VIDEO
                    videoSource = video
                }
            }

            // Cleared before IS_READY so that listeners of that event can trigger a new load.
            isSourceInfoLoading = false
            dispatchEvent(Event.IS_READY)


            // Runs after IS_READY. If neither check matched, the type is still UNKNOWN and becomes
            // BROKEN with IMAGE_IS_BROKEN.
            notifyIfSourceIsBrokenOrUnsupported()
        } else {
            // A missing source is marked BROKEN without dispatching any event; a later source
            // loads again.
            sourceType = SourceType.BROKEN
            isSourceInfoLoading = false
        }
    }

    private fun notifyIfSourceIsBrokenOrUnsupported() {
        if (sourceType === SourceType.UNKNOWN) {
            sourceType = SourceType.BROKEN
            dispatchEvent(Event.IMAGE_IS_BROKEN)
        }
    }

    /**
     * Checks if the source type has been determined.
     */
    val isSourceInfoReady: Boolean
        get() = sourceType !== SourceType.UNKNOWN

    enum class SourceType {
        /**
         * The source type is unknown
         */
        UNKNOWN,
        /**
         * The source type is broken or can not be opened from the uri.
         */
        BROKEN,
        /**
         * The source is an image.
         */
        IMAGE,
        /**
         * The source is a video.
         */
        VIDEO,

        /**
         * The source is a motion photo.
         */
        MOTION_PHOTO,
    }

    @ImglyEvents
    object Event {
        private const val CLASS = "LoadState"

        const val SOURCE_INFO = "$CLASS.SOURCE_INFO"

        const val IMAGE_IS_BROKEN = "$CLASS.IMAGE_IS_BROKEN"

        const val IS_READY = "$CLASS.IS_READY"
    }
}
