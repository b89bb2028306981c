/*
 * Routes twelve video, trim, editor and export events to the matching lifecycle methods of
 * RoxLoadOperation, all through Synchrony callbacks and none on the main thread. Most callbacks
 * forward one to one. The trim start and end events and the export start also hand over the
 * TrimSettings state model fetched through getStateModel. On add, the operation is registered
 * first; then, if either trim event is already in initStates, onVideoSeekStop is called once with
 * TrimSettings, so the trim-driven seek stop is replayed for a late-added loader.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.events.$EventCall_EditorSaveSettings_EXPORT_START;
import ly.img.android.events.$EventCall_EditorShowState_IMAGE_RECT;
import ly.img.android.events.$EventCall_EditorShowState_PAUSE;
import ly.img.android.events.$EventCall_EditorShowState_RESUME;
import ly.img.android.events.$EventCall_TrimSettings_END_TIME;
import ly.img.android.events.$EventCall_TrimSettings_START_TIME;
import ly.img.android.events.$EventCall_VideoState_REQUEST_NEXT_FRAME;
import ly.img.android.events.$EventCall_VideoState_REQUEST_SEEK;
import ly.img.android.events.$EventCall_VideoState_SEEK_START;
import ly.img.android.events.$EventCall_VideoState_SEEK_STOP;
import ly.img.android.events.$EventCall_VideoState_VIDEO_START;
import ly.img.android.events.$EventCall_VideoState_VIDEO_STOP;
import ly.img.android.pesdk.backend.model.state.TrimSettings;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

@Deprecated
public class $RoxLoadOperation_EventAccessor extends $EventSet
      implements $EventCall_VideoState_SEEK_START.Synchrony<RoxLoadOperation>,
                 $EventCall_VideoState_VIDEO_START.Synchrony<RoxLoadOperation>,
                 $EventCall_TrimSettings_END_TIME.Synchrony<RoxLoadOperation>,
                 $EventCall_EditorShowState_RESUME.Synchrony<RoxLoadOperation>,
                 $EventCall_VideoState_REQUEST_NEXT_FRAME.Synchrony<RoxLoadOperation>,
                 $EventCall_EditorShowState_PAUSE.Synchrony<RoxLoadOperation>,
                 $EventCall_EditorSaveSettings_EXPORT_START.Synchrony<RoxLoadOperation>,
                 $EventCall_EditorShowState_IMAGE_RECT.Synchrony<RoxLoadOperation>,
                 $EventCall_VideoState_REQUEST_SEEK.Synchrony<RoxLoadOperation>,
                 $EventCall_TrimSettings_START_TIME.Synchrony<RoxLoadOperation>,
                 $EventCall_VideoState_SEEK_STOP.Synchrony<RoxLoadOperation>,
                 $EventCall_VideoState_VIDEO_STOP.Synchrony<RoxLoadOperation> {

    /**
     * Twelve names, one per implemented Synchrony interface and per $callEvent method below; a
     * name without a matching callback or interface breaks that pairing.
     */
    private static final String[] eventNames = {
          "VideoState.SEEK_START",
          "VideoState.VIDEO_START",
          "TrimSettings.END_TIME",
          "EditorShowState.RESUME",
          "VideoState.REQUEST_NEXT_FRAME",
          "EditorShowState.PAUSE",
          "EditorSaveSettings.EXPORT_START",
          "EditorShowState.IMAGE_RECT",
          "VideoState.REQUEST_SEEK",
          "TrimSettings.START_TIME",
          "VideoState.SEEK_STOP",
          "VideoState.VIDEO_STOP"};
    /**
     * No main-thread callbacks: every event here is handled by the synchronous methods.
     */
    private static final String[] mainThreadEventNames = {};

    /**
     * Only the two TrimSettings events are replayed on add. The other ten, such as VIDEO_START or
     * PAUSE, take effect only when they fire after registration. If both trim events are present,
     * onVideoSeekStop still runs only once because the checks are joined by OR.
     */
    @Override
    public synchronized void add(Object rawObject) {
        RoxLoadOperation object = (RoxLoadOperation) rawObject;
        super.add(object);
        if (initStates.contains("TrimSettings.START_TIME")
              || initStates.contains("TrimSettings.END_TIME")) {
            object.onVideoSeekStop(getStateModel(TrimSettings.class));
        }
    }

    @Override
    public String[] getSyncronEventNames() {
        return eventNames;
    }

    @Override
    public String[] getMainThreadEventNames() {
        return mainThreadEventNames;
    }

    @Override
    public void $callEvent_VideoState_SEEK_START(RoxLoadOperation object) {
        object.onVideoSeekStart();
    }

    @Override
    public void $callEvent_VideoState_VIDEO_START(RoxLoadOperation object) {
        object.onVideoStart();
    }

    /**
     * END_TIME and START_TIME share this handler shape: both pass the current TrimSettings to the
     * one-argument onVideoSeekStop overload.
     */
    @Override
    public void $callEvent_TrimSettings_END_TIME(RoxLoadOperation object) {
        object.onVideoSeekStop(getStateModel(TrimSettings.class));
    }

    @Override
    public void $callEvent_EditorShowState_RESUME(RoxLoadOperation object) {
        object.editorResume();
    }

    @Override
    public void $callEvent_VideoState_REQUEST_NEXT_FRAME(RoxLoadOperation object) {
        object.onVideoExportRequestNextFrame();
    }

    @Override
    public void $callEvent_EditorShowState_PAUSE(RoxLoadOperation object) {
        object.editorPause();
    }

    /**
     * Export start also receives TrimSettings, fetched at the moment the event is handled rather
     * than stored in this accessor.
     */
    @Override
    public void $callEvent_EditorSaveSettings_EXPORT_START(RoxLoadOperation object) {
        object.onVideoExportStarts(getStateModel(TrimSettings.class));
    }

    /**
     * A change of the image rect triggers a texture upload rather than a seek.
     */
    @Override
    public void $callEvent_EditorShowState_IMAGE_RECT(RoxLoadOperation object) {
        object.uploadImageToTexture();
    }

    @Override
    public void $callEvent_VideoState_REQUEST_SEEK(RoxLoadOperation object) {
        object.onVideoSeek();
    }

    @Override
    public void $callEvent_TrimSettings_START_TIME(RoxLoadOperation object) {
        object.onVideoSeekStop(getStateModel(TrimSettings.class));
    }

    /**
     * Unlike the trim events, VideoState.SEEK_STOP calls the no-argument onVideoSeekStop overload,
     * so no TrimSettings is passed here.
     */
    @Override
    public void $callEvent_VideoState_SEEK_STOP(RoxLoadOperation object) {
        object.onVideoSeekStop();
    }

    @Override
    public void $callEvent_VideoState_VIDEO_STOP(RoxLoadOperation object) {
        object.onVideoStop();
    }
}
