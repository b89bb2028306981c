/*
 * Routes the EditorShowState.TRANSFORMATION event to GlLayerBase objects on the main thread only,
 * with no events on the dispatching thread. Adding a layer registers it and, if that event is
 * already among the init states, posts one catch-up call so a late layer still learns the current
 * transformation.
 */
package ly.img.android.pesdk.backend.layer.base;

import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes EditorShowState.TRANSFORMATION on the main thread to a GlLayerBase.
 */
@Deprecated
public class $GlLayerBase_EventAccessor extends $EventSet
      implements $EventCall_EditorShowState_TRANSFORMATION.MainThread<GlLayerBase> {

    /**
     * Empty, so none of this accessor's events run on the dispatching thread.
     */
    private static final String[] eventNames = {};
    private static final String[] mainThreadEventNames = {
          "EditorShowState.TRANSFORMATION"};

    @Override
    public synchronized void add(Object rawObject) {
        // Any object that is not a GlLayerBase fails here with a ClassCastException before it is
        // registered.
        final GlLayerBase object = (GlLayerBase) rawObject;
        super.add(object);
        // A layer added after the transformation has changed takes it over on the main thread.
        if (initStates.contains("EditorShowState.TRANSFORMATION")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    // The state model is read when the runnable runs, not when the layer is added.
                    object.onWorldTransformationChanged(getStateModel(EditorShowState.class));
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
    public void $callEvent_EditorShowState_TRANSFORMATION_MAIN_TREAD(GlLayerBase object) {
        object.onWorldTransformationChanged(getStateModel(EditorShowState.class));
    }
}
