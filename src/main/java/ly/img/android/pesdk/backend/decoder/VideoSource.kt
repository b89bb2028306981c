package ly.img.android.pesdk.backend.decoder

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.support.annotation.WorkerThread

import java.io.IOException

import ly.img.android.PESDK
import ly.img.android.pesdk.backend.model.ImageSize

/**
 * Lazy handle of a video, given by a [Uri]. The container is read with [MediaExtractor] on first
 * use; frames are decoded as bitmaps with [MediaMetadataRetriever]. Audio is never decoded.
 */
class VideoSource private constructor(private val uri: Uri) {

    companion object {
        @JvmStatic
        fun create(uri: Uri) = VideoSource(uri)

        private const val DEFAULT_FRAME_RATE = 30
    }

    /** Format of the first video track, null if the container has none or can't be read. */
    private val videoFormat: MediaFormat? by lazy {
        // Only the format is kept; the extractor is released in finally, also when reading fails.
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(PESDK.appContext, uri, null)
            (0 until extractor.trackCount).map { extractor.getTrackFormat(it) }.firstOrNull {
                // Audio and other tracks are skipped; the first video track wins.
                it.getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
            }
        } catch (e: IOException) {
            null
        } finally {
            extractor.release()
        }
    }

    val isSupportedVideoContainer: Boolean
        get() = videoFormat != null

    /** Frame size with the rotation of the video track; [ImageSize.ZERO] without a video track. */
    val size: ImageSize by lazy {
        videoFormat?.let {
            ImageSize(
                    it.getInteger(MediaFormat.KEY_WIDTH, 0),
                    it.getInteger(MediaFormat.KEY_HEIGHT, 0),
                    it.getInteger(MediaFormat.KEY_ROTATION, 0)
            )
        } ?: ImageSize.ZERO
    }

    val durationInNanoseconds: Long
        get() = (videoFormat?.getNumber(MediaFormat.KEY_DURATION, 0)?.toLong() ?: 0L) * 1000

    val frameDurationInNanoseconds: Long
        get() {
            val frameRate = videoFormat?.getNumber(MediaFormat.KEY_FRAME_RATE, DEFAULT_FRAME_RATE)?.toDouble()
            // Example: 30 fps gives 33_333_333 ns. A rate of 0 or below falls back to 30.
            return (1_000_000_000 / (if (frameRate != null && frameRate > 0) frameRate else DEFAULT_FRAME_RATE.toDouble())).toLong()
        }

    private var retriever: MediaMetadataRetriever? = null
    private var frame: Bitmap? = null
    private var frameTimeInNanoseconds = -1L

    /**
     * Draws the given [region] (in upright frame pixels) of the frame at [timeInNanoseconds] into a
     * bitmap of [width] x [height]. The frame of each time is decoded once; if none can be decoded
     * the last decoded frame is kept. Null until any frame was decoded.
     */
    @WorkerThread
    @Synchronized
    fun getFrameBitmap(timeInNanoseconds: Long, region: RectF, width: Int, height: Int): Bitmap? {
        // A frame is decoded only when the time changes; repeated calls reuse it.
        if (frameTimeInNanoseconds != timeInNanoseconds) {
            val retriever = retriever ?: MediaMetadataRetriever().also {
                // Opened on first use and kept until release().
                it.setDataSource(PESDK.appContext, uri)
                retriever = it
            }
            // Takes microseconds. OPTION_CLOSEST seeks the nearest frame, not only a sync frame. A
            // failed time is still stored, so it is not tried again.
            retriever.getFrameAtTime(timeInNanoseconds / 1000, MediaMetadataRetriever.OPTION_CLOSEST)?.also { frame = it }
            frameTimeInNanoseconds = timeInNanoseconds
        }
        val frame = frame ?: return null
        // The retriever hands out frames upright, in any resolution.
        val toUpright = Matrix().apply { setScale(size.width / frame.width.toFloat(), size.height / frame.height.toFloat()) }
        return frame.drawRegion(toUpright, region, width, height)
    }

    /** Releases the frame decoder; it is opened again when the next frame is needed. */
    @Synchronized
    fun release() {
        // The cached frame and its time survive, so the same time is still served without a
        // decoder.
        retriever?.release()
        retriever = null
    }
}
