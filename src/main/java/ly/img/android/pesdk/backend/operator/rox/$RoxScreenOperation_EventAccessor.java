/*
 * Ties RoxScreenOperation to the single EditorShowState.PREVIEW_DIRTY event. The synchronous
 * callback marks the operation dirty, and add flags a newly registered operation at once if that
 * event is already in initStates.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.events.$EventCall_EditorShowState_PREVIEW_DIRTY;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

@Deprecated
public class $RoxScreenOperation_EventAccessor extends $EventSet
      implements $EventCall_EditorShowState_PREVIEW_DIRTY.Synchrony<RoxScreenOperation> {

    private static final String[] eventNames = {
          "EditorShowState.PREVIEW_DIRTY"};
    private static final String[] mainThreadEventNames = {};

    /**
     * Registers with the base set before flagging, so the operation is already in the set when it
     * is marked dirty.
     */
    @Override
    public synchronized void add(Object rawObject) {
        RoxScreenOperation object = (RoxScreenOperation) rawObject;
        super.add(object);
        if (initStates.contains("EditorShowState.PREVIEW_DIRTY")) {
            object.flagAsDirty();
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
    public void $callEvent_EditorShowState_PREVIEW_DIRTY(RoxScreenOperation object) {
        object.flagAsDirty();
    }
}
