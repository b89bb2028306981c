package ly.img.android.pesdk.backend.layer.base;

import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

/**
 * Routes EditorShowState.TRANSFORMATION synchronously to a UILayer. Subclass accessors extend this
 * one and call super for this event.
 */
@Deprecated
public class $UILayer_EventAccessor extends $EventSet
      implements $EventCall_EditorShowState_TRANSFORMATION.Synchrony<UILayer> {

    /**
     * Names use the "Class.NAME" form that initStates holds.
     */
    private static final String[] eventNames = {
          "EditorShowState.TRANSFORMATION"};
    private static final String[] mainThreadEventNames = {};

    @Override
    public synchronized void add(Object rawObject) {
        UILayer object = (UILayer) rawObject;
        super.add(object);
        // A layer added after the transformation has changed takes it over at once.
        if (initStates.contains("EditorShowState.TRANSFORMATION")) {
            // Runs on the adding thread while the set is locked.
            object.onWorldTransformationChanged(getStateModel(EditorShowState.class));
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
    public void $callEvent_EditorShowState_TRANSFORMATION(UILayer object) {
        // Runs on the dispatching thread, as listed in eventNames.
        object.onWorldTransformationChanged(getStateModel(EditorShowState.class));
    }
}
