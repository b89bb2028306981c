package ly.img.android.opengl.textures

import android.support.annotation.WorkerThread

import kotlin.concurrent.thread

import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * Source of the render pipeline: draws regions of an image or of the current video frame into
 * frame buffer textures. Regions are decoded as bitmaps on demand, uploaded and drawn scaled.
 *
 * For a video it keeps the presentation time: playing steps it one frame per frame duration and
 * loops inside the time range; the frame-by-frame (export) mode steps it on [waitForNextFrame].
 * Nothing plays sound.
 */
class GlSourceTileTexture : GlObject() {

    /** Called whenever the content changed (new source, seek or played frame). */
    var onUpdate: (() -> Unit)? = null

    private var imageSource: ImageSource? = null
    private var videoSource: VideoSource? = null

    private val imageTexture = GlImageTexture()
    private val shapeDrawProgram = GlProgramShapeDraw()

    @Volatile
    var presentationTimeInNanoseconds: Long = 0L
        private set

    private var startTimeInNanoseconds = 0L
    /**
     * Below 0: no trim end is set, so the range ends with the video.
     */
    private var endTimeInNanoseconds = -1L

    /** The range end; the end of the video unless a trim end is set. */
    private val rangeEndInNanoseconds: Long
        get() = if (endTimeInNanoseconds >= 0) endTimeInNanoseconds else videoSource?.durationInNanoseconds ?: 0L

    /** 30 fps while no video is set. */
    private val frameDurationInNanoseconds: Long
        get() = videoSource?.frameDurationInNanoseconds ?: 33_333_333L

    @Volatile
    private var player: Thread? = null
    /**
     * Read only by seekStop, to resume the playback that seekStart paused.
     */
    private var wasPlayingBeforeSeek = false

    fun setSource(source: ImageSource) {
        videoSource?.release()
        videoSource = null
        imageSource = source
        onUpdate?.invoke()
    }

    fun setSource(source: VideoSource) {
        videoSource?.release()
        imageSource = null
        videoSource = source
        onUpdate?.invoke()
    }

    fun hasSource() = imageSource != null || videoSource != null

    /**
     * Draws the source [region] (in upright source pixels) scaled into the whole of [target].
     * Decoding always finishes before it returns, so it waits in preview ([blocking] false) as in
     * export mode.
     */
    @WorkerThread
    fun loadBufferedTexture(region: MultiRect, target: GlFrameBufferTexture, @Suppress("UNUSED_PARAMETER") blocking: Boolean) {
        val width = target.textureWidth
        val height = target.textureHeight
        // No decode for an empty region or a zero-size target. A null video frame falls back to
        // the image source.
        val bitmap = if (width <= 0 || height <= 0 || region.isEmpty) null
                else videoSource?.getFrameBitmap(presentationTimeInNanoseconds, region, width, height)
                        ?: imageSource?.getBitmap(region, width, height)

        // Cleared to transparent even when there is nothing to draw.
        target.startRecord(true)
        if (bitmap != null) {
            imageTexture.setBitmap(bitmap)
            // glUniform applies to the current program, so use() must come before the image is
            // bound.
            shapeDrawProgram.use()
            shapeDrawProgram.setUniformImage(imageTexture)
            shapeDrawProgram.blitToViewPort()
        }
        target.stopRecord()
    }

    fun setVideoAndAudioFrame(timeInNanoseconds: Long, isPlaying: Boolean) {
        presentationTimeInNanoseconds = timeInNanoseconds
        if (isPlaying) startVideo() else stopVideo()
        onUpdate?.invoke()
    }

    fun startVideo() {
        // At most one player thread.
        if (player != null) return
        player = thread(isDaemon = true, name = "GlSourceTileTexture") {
            try {
                while (true) {
                    // Integer division drops the sub-millisecond part: 33,333,333 ns sleeps 33 ms.
                    Thread.sleep(frameDurationInNanoseconds / 1_000_000)
                    if (videoSource != null) {
                        val next = presentationTimeInNanoseconds + frameDurationInNanoseconds
                        // Loops within the range. At 30 fps with a 1 s end, 0.9667 s + 0.0333 s is
                        // not below the end, so time jumps back to the start.
                        presentationTimeInNanoseconds = if (next < rangeEndInNanoseconds) next else startTimeInNanoseconds
                        // Runs on the player thread, not the caller's.
                        onUpdate?.invoke()
                    }
                }
            } catch (e: InterruptedException) {
                // Stopped.
            }
        }
    }

    fun stopVideo() {
        player?.interrupt()
        // The interrupt ends the sleep, and the thread leaves through the catch.
        player = null
    }

    /** Scrubbing pauses the playback until [seekStop]. */
    fun seekStart() {
        // A player exists only while playing, so this records the playing state.
        wasPlayingBeforeSeek = player != null
        stopVideo()
    }

    fun seekTo(timeInNanoseconds: Long) {
        presentationTimeInNanoseconds = timeInNanoseconds
        onUpdate?.invoke()
    }

    fun seekStop() {
        if (wasPlayingBeforeSeek) startVideo()
        wasPlayingBeforeSeek = false
    }

    /** Sets the trim range; an end below 0 means the end of the video. */
    fun setTimeRange(startTimeInNanoseconds: Long, endTimeInNanoseconds: Long) {
        this.startTimeInNanoseconds = startTimeInNanoseconds
        this.endTimeInNanoseconds = endTimeInNanoseconds
    }

    /** Export mode: playback stops and the frames are stepped by [waitForNextFrame] from [startTimeInNanoseconds]. */
    fun startFrameByFrameMode(startTimeInNanoseconds: Long) {
        stopVideo()
        presentationTimeInNanoseconds = startTimeInNanoseconds
        onUpdate?.invoke()
    }

    /**
     * Steps the presentation time by one frame. Returns false, and keeps the time, if the next
     * frame lies at or after the end of the range.
     */
    @WorkerThread
    fun waitForNextFrame(): Boolean {
        val next = presentationTimeInNanoseconds + frameDurationInNanoseconds
        // Example at 30 fps with a 1 s end: from 0.9667 s the next time, 1.0 s, is not below the
        // end, so it returns false.
        if (videoSource == null || next >= rangeEndInNanoseconds) return false
        presentationTimeInNanoseconds = next
        return true
    }

    fun stopVideoAndAudioDecoding() {
        stopVideo()
        videoSource?.release()
    }

    override fun onRelease() {
        // The player stops first, so it does not step or notify while the GL objects are freed.
        stopVideoAndAudioDecoding()
        imageTexture.releaseGlContext()
        shapeDrawProgram.releaseGlContext()
    }
}
