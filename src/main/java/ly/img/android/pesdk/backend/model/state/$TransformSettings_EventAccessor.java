/*
 * Delivers image-rect changes of the EditorShowState to a TransformSettings, together with the
 * EditorLoadSettings model. The synchronous list is empty and the one event is listed as a
 * main-thread event. Both the catch-up in add and the handler call onImageRectChanged with the
 * same two models.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.events.$EventCall_EditorShowState_IMAGE_RECT;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes EditorShowState.IMAGE_RECT to a TransformSettings on the main thread.
 */
@Deprecated
public class $TransformSettings_EventAccessor extends $EventSet
      implements $EventCall_EditorShowState_IMAGE_RECT.MainThread<TransformSettings> {

    private static final String[] eventNames = {};
    private static final String[] mainThreadEventNames = {
          "EditorShowState.IMAGE_RECT"};

    @Override
    public synchronized void add(Object rawObject) {
        // This must be final because the anonymous runnable below captures it.
        final TransformSettings object = (TransformSettings) rawObject;
        super.add(object);
        // An image rect known before these settings were created is taken over now.
        if (initStates.contains("EditorShowState.IMAGE_RECT")) {
            // The catch-up goes through ThreadUtils so that, like the event handler, it targets
            // the main thread rather than the caller of add.
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    object.onImageRectChanged(getStateModel(EditorShowState.class), getStateModel(EditorLoadSettings.class));
                }
            });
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
    public void $callEvent_EditorShowState_IMAGE_RECT_MAIN_TREAD(TransformSettings object) {
        // Both models are looked up at call time, so the handler sees the image rect as it is when
        // the event is delivered.
        object.onImageRectChanged(getStateModel(EditorShowState.class), getStateModel(EditorLoadSettings.class));
    }
}
