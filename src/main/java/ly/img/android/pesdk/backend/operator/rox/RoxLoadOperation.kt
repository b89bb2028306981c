/*
 * Feeds the editor's image or video source into a tiled GL source texture and, on each
 * doOperation, copies the requested region into a reusable frame-buffer texture. The source type
 * comes from LoadState. glSetup must run first. Until it has, the protected pause, resume and
 * video handlers check isInitialized and do nothing. Time flows both ways: VideoState's playback
 * position, seeks and trim range drive the texture, and each operation writes the decoded
 * presentation time back. During export, onVideoExportRequestNextFrame raises a flag that makes
 * the next doOperation block until a new frame is decoded.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import android.support.annotation.WorkerThread

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.min
import kotlin.math.roundToInt

import ly.img.android.R
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlSourceTileTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.kotlin_extension.butMin

open class RoxLoadOperation : RoxGlOperation() {

    private val videoState: VideoState by lazy {
        stateHandler.getStateModel(VideoState::class.java)
    }

    private val loadState: LoadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
    private val loadSettings: LoadSettings by lazy { stateHandler.getStateModel(LoadSettings::class.java) }
    private val saveSettings: SaveSettings by lazy { stateHandler.getStateModel(SaveSettings::class.java) }
    private val trimSettings: TrimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }

    private lateinit var sourceTileTexture: GlSourceTileTexture

    /**
     * Created through SetupInit and reused for every request; doOperation resizes it to each
     * request's width and height before filling it.
     */
    private val requestedTexture: GlFrameBufferTexture by SetupInit { GlFrameBufferTexture() }

    private var exifCorrectionFix = 0

    override fun getEstimatedMemoryConsumptionFactor(): Float = 1f

    companion object {
        /**
         * Shared through the companion object and replaced on every glSetup. In preview mode it
         * receives a square crop of the requested region.
         */
        var previewTexture: GlFrameBufferTexture? = null
    }

    override fun glSetup() {
        sourceTileTexture = GlSourceTileTexture().apply {
            // Any update of the source texture, such as a newly decoded frame, marks this
            // operation dirty so the chain renders again.
            onUpdate = { flagAsDirty() }
            setVideoAndAudioFrame(videoState.presentationTimeInNanoseconds, videoState.isPlaying)
            // A trim set before this texture existed was replayed to this operation and skipped.
            setTimeRange(trimSettings.startTimeInNanoseconds, trimSettings.endTimeInNanoseconds)
        }

        // The size is 72 scaled by uiDensity, so a density of 2.0 gives 144 by 144 pixels.
        previewTexture = GlFrameBufferTexture(
                (72 * uiDensity).roundToInt(),
                (72 * uiDensity).roundToInt()
        ).apply {
            setBehave(GLES20.GL_LINEAR)
        }

        // When setup happens during export, frame-by-frame decoding starts at the current
        // presentation time before the source is assigned below.
        if (saveSettings.isInExportMode)
            sourceTileTexture.startFrameByFrameMode(videoState.presentationTimeInNanoseconds)

        uploadImageToTexture()
    }

    /**
     * Loads the requested region of the source into a texture and returns it.
     *
     * @param requested Size, region and mode of the request.
     */
    override fun doOperation(requested: Requested): GlTexture? {

        if (!requested.isPreviewMode) {
            // If we enter the export mode we load the original image from the system.
            if (!sourceTileTexture.hasSource()) {
                // Export needs a source, so one is loaded here if the texture has none yet.
                uploadImageToTexture()
            }
        }

        // compareAndSet consumes the flag, so each export request waits for exactly one frame. The
        // result tells VideoState whether more frames follow.
        if (waitForNextVideoFrame.compareAndSet(true, false))
            videoState.hasNextFrame = sourceTileTexture.waitForNextFrame()

        videoState.presentationTimeInNanoseconds = sourceTileTexture.presentationTimeInNanoseconds

        // Load the requested region into the requested texture
        requestedTexture.changeSize(requested.width, requested.height)
        // The third argument is true only outside preview mode.
        sourceTileTexture.loadBufferedTexture(requested.region, requestedTexture, !requested.isPreviewMode)

        if (requested.isPreviewMode) {
            // The rectangle comes from MultiRect.obtain and is recycled after use. Its size is set
            // to the shorter side of the region, so 1920 by 1080 becomes 1080 by 1080.
            val textureRegion = MultiRect.obtain(requested.region)
            val textureSize = min(textureRegion.width, textureRegion.height)
            textureRegion.setSize(textureSize, textureSize, null)

            // The !! relies on glSetup having created previewTexture before any operation runs.
            sourceTileTexture.loadBufferedTexture(textureRegion, previewTexture!!, false)
            textureRegion.recycle()
        }

        return requestedTexture
    }

    protected fun editorPause() {
        if (::sourceTileTexture.isInitialized) {
            // Stop video and audio decoding
            sourceTileTexture.stopVideoAndAudioDecoding()
        }
    }

    protected fun editorResume() {
        if (::sourceTileTexture.isInitialized) {
            sourceTileTexture.setVideoAndAudioFrame(videoState.presentationTimeInNanoseconds, videoState.isPlaying)
        }
    }

    /** Loading source into our source texture for further processing. */
    @WorkerThread
    protected fun uploadImageToTexture() {
        if (::sourceTileTexture.isInitialized) {
            // The source's rotation is stored before the new source is assigned.
            exifCorrectionFix = loadState.sourceSize.rotation

            when (loadState.sourceType) {
                LoadState.SourceType.BROKEN -> {
                    // A broken source is replaced by a placeholder drawable, so the chain still
                    // has something to render.
                    sourceTileTexture.setSource(
                            ImageSource.create(R.drawable.imgly_broken_or_missing_file)
                    )
                }
                LoadState.SourceType.VIDEO -> {
                    // The video branch requires loadSettings.source to be non-null and throws
                    // otherwise.
                    sourceTileTexture.setSource(
                            VideoSource.create(loadSettings.source!!)
                    )
                }
                else -> {
                    sourceTileTexture.setSource(
                            ImageSource.create(loadSettings.source)
                    )
                }
            }
        }
    }

    @WorkerThread
    protected fun onVideoSeek() {
        val seekTimeInNanoseconds = videoState.seekTimeInNanoseconds
        // A value of -1 marks that no seek is pending.
        if (seekTimeInNanoseconds > -1 && ::sourceTileTexture.isInitialized) {
            // The field is read again, and it is cleared only if it still holds the value read
            // above, so a newer seek written in between is kept for the next call.
            if (seekTimeInNanoseconds == videoState.seekTimeInNanoseconds)
                videoState.seekTimeInNanoseconds = -1
            sourceTileTexture.seekTo(seekTimeInNanoseconds)
        }
    }

    @WorkerThread
    protected fun onVideoSeekStart() {
        if (::sourceTileTexture.isInitialized) {
            sourceTileTexture.seekStart()
        }
    }

    @WorkerThread
    protected fun onVideoSeekStop() {
        if (::sourceTileTexture.isInitialized) {
            sourceTileTexture.seekStop()
        }
    }

    @WorkerThread
    protected fun onVideoStart() {
        if (::sourceTileTexture.isInitialized) {
            sourceTileTexture.startVideo()
        }
    }

    @WorkerThread
    protected fun onVideoStop() {
        if (::sourceTileTexture.isInitialized) {
            sourceTileTexture.stopVideo()
        }
    }

    /**
     * This overload takes trim settings and pushes their start and end times into the texture as
     * its time range.
     */
    @WorkerThread
    protected fun onVideoSeekStop(trimSettings: TrimSettings) {
        if (::sourceTileTexture.isInitialized) {
            sourceTileTexture.setTimeRange(trimSettings.startTimeInNanoseconds, trimSettings.endTimeInNanoseconds)
        }
    }

    @WorkerThread
    protected fun onVideoExportStarts(trimSettings: TrimSettings) {
        if (::sourceTileTexture.isInitialized) {
            sourceTileTexture.startFrameByFrameMode(trimSettings.startTimeInNanoseconds butMin 0L)
        }
        // Called even when no texture exists yet, so a render is still scheduled.
        flagAsDirty()
    }


    /**
     * Set by export frame requests and consumed once by the next doOperation.
     */
    private val waitForNextVideoFrame = AtomicBoolean(false)
    /** Requests the next video frame during export. */
    protected fun onVideoExportRequestNextFrame() {
        // The flag is set before flagAsDirty, so the render that follows sees it.
        waitForNextVideoFrame.set(true)
        flagAsDirty()
    }

}
