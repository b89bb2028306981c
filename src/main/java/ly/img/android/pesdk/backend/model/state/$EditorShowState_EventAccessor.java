/*
 * Lets the dispatcher deliver four named events to an EditorShowState. Loaded source info sets the
 * image rect from the LoadState model, and each of the three TransformSettings crop events
 * recomputes the world transformation. Because the main-thread list is empty, no handler here is
 * deferred.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.events.$EventCall_LoadState_SOURCE_INFO;
import ly.img.android.events.$EventCall_TransformSettings_ASPECT;
import ly.img.android.events.$EventCall_TransformSettings_CROP_RECT_TRANSLATE;
import ly.img.android.events.$EventCall_TransformSettings_ROTATION;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

/**
 * Routes the loaded source info (image rect) and the crop changes (world transformation) to the
 * EditorShowState, on the calling thread.
 */
@Deprecated
public class $EditorShowState_EventAccessor extends $EventSet
      implements $EventCall_LoadState_SOURCE_INFO.Synchrony<EditorShowState>,
                 $EventCall_TransformSettings_ASPECT.Synchrony<EditorShowState>,
                 $EventCall_TransformSettings_ROTATION.Synchrony<EditorShowState>,
                 $EventCall_TransformSettings_CROP_RECT_TRANSLATE.Synchrony<EditorShowState> {

    /**
     * These strings must match the Synchrony interfaces this class implements, since
     * getSyncronEventNames hands this array to the dispatcher.
     */
    private static final String[] eventNames = {
          "LoadState.SOURCE_INFO",
          "TransformSettings.ASPECT",
          "TransformSettings.ROTATION",
          "TransformSettings.CROP_RECT_TRANSLATE"};
    private static final String[] mainThreadEventNames = {};

    @Override
    public synchronized void add(Object rawObject) {
        // Only an EditorShowState may be added; any other object throws ClassCastException here.
        EditorShowState object = (EditorShowState) rawObject;
        super.add(object);
        // Source info loaded before this state was created sets the image rect now.
        if (initStates.contains("LoadState.SOURCE_INFO")) {
            object.onSourceInfoLoaded(getStateModel(LoadState.class));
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
    public void $callEvent_LoadState_SOURCE_INFO(EditorShowState object) {
        // This is the same call as the catch-up in add, so a state added late and a live event
        // reach the same image rect.
        object.onSourceInfoLoaded(getStateModel(LoadState.class));
    }

    @Override
    public void $callEvent_TransformSettings_ASPECT(EditorShowState object) {
        // ASPECT, ROTATION and CROP_RECT_TRANSLATE share this call, and the state reads the crop
        // rect itself, so no argument is passed.
        object.updateTransformation();
    }

    @Override
    public void $callEvent_TransformSettings_ROTATION(EditorShowState object) {
        object.updateTransformation();
    }

    @Override
    public void $callEvent_TransformSettings_CROP_RECT_TRANSLATE(EditorShowState object) {
        object.updateTransformation();
    }
}
