package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * Playback state of a video source. Its fields are read and written from the GL and worker threads.
 */
class VideoState : ImglyState() {

    /** Position of the shown frame, in nanoseconds. */
    @Volatile
    var presentationTimeInNanoseconds: Long = 0L

    /** Playing dispatches [Event.VIDEO_START], stopping [Event.VIDEO_STOP]. */
    @Volatile
    var isPlaying: Boolean = false
        set(value) {
            // Only a real change dispatches, so setting true twice sends VIDEO_START once.
            if (field != value) {
                field = value
                dispatchEvent(if (value) Event.VIDEO_START else Event.VIDEO_STOP)
            }
        }

    /** During an export, false once the video has no further frame. */
    @Volatile
    var hasNextFrame: Boolean = true

    /** Pending seek target; -1 means none. Setting a target dispatches [Event.REQUEST_SEEK]. */
    @Volatile
    var seekTimeInNanoseconds: Long = -1L
        set(value) {
            // Stored even when negative, so -1 clears a pending seek without an event.
            field = value
            // 0 is a valid target and dispatches.
            if (value >= 0) dispatchEvent(Event.REQUEST_SEEK)
        }

    /** The user starts scrubbing. */
    fun startSeeking() = dispatchEvent(Event.SEEK_START)

    /** The user stops scrubbing. */
    fun stopSeeking() = dispatchEvent(Event.SEEK_STOP)

    /** During an export, asks for the next frame. */
    fun requestNextFrame() = dispatchEvent(Event.REQUEST_NEXT_FRAME)

    @ImglyEvents
    object Event {
        private const val CLASS = "VideoState"

        const val VIDEO_START = "$CLASS.VIDEO_START"
        const val VIDEO_STOP = "$CLASS.VIDEO_STOP"
        const val SEEK_START = "$CLASS.SEEK_START"
        const val SEEK_STOP = "$CLASS.SEEK_STOP"
        const val REQUEST_SEEK = "$CLASS.REQUEST_SEEK"
        const val REQUEST_NEXT_FRAME = "$CLASS.REQUEST_NEXT_FRAME"
    }
}
