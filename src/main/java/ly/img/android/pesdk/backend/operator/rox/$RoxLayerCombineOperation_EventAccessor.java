/*
 * Connects RoxLayerCombineOperation to five state events so that each of them marks the operation
 * dirty. The event set exposes the event names as its synchronous list and receives matching
 * callbacks through the Synchrony interfaces. Each callback forwards straight to flagAsDirty. When
 * an operation is added, it is registered with the base set first and then flagged once if any of
 * the five events already appears in initStates.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.events.$EventCall_EditorShowState_CANVAS_MODE;
import ly.img.android.events.$EventCall_HistoryState_HISTORY_CREATED;
import ly.img.android.events.$EventCall_LayerListSettings_LAYER_LIST;
import ly.img.android.events.$EventCall_LayerListSettings_PREVIEW_DIRTY;
import ly.img.android.events.$EventCall_TransformSettings_TRANSFORMATION;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

@Deprecated
public class $RoxLayerCombineOperation_EventAccessor extends $EventSet
      implements $EventCall_LayerListSettings_LAYER_LIST.Synchrony<RoxLayerCombineOperation>,
                 $EventCall_HistoryState_HISTORY_CREATED.Synchrony<RoxLayerCombineOperation>,
                 $EventCall_LayerListSettings_PREVIEW_DIRTY.Synchrony<RoxLayerCombineOperation>,
                 $EventCall_TransformSettings_TRANSFORMATION.Synchrony<RoxLayerCombineOperation>,
                 $EventCall_EditorShowState_CANVAS_MODE.Synchrony<RoxLayerCombineOperation> {

    /**
     * Each entry pairs with one Synchrony interface and one $callEvent method below; adding an
     * event means changing all three and the check in add.
     */
    private static final String[] eventNames = {
          "LayerListSettings.LAYER_LIST",
          "HistoryState.HISTORY_CREATED",
          "LayerListSettings.PREVIEW_DIRTY",
          "TransformSettings.TRANSFORMATION",
          "EditorShowState.CANVAS_MODE"};
    /**
     * Empty, so no callback of this accessor is delivered on the main thread.
     */
    private static final String[] mainThreadEventNames = {};

    /**
     * Synchronized on the accessor, so concurrent additions run one at a time. The cast throws
     * ClassCastException for any other type before the base registration runs.
     */
    @Override
    public synchronized void add(Object rawObject) {
        RoxLayerCombineOperation object = (RoxLayerCombineOperation) rawObject;
        super.add(object);
        // Replays the five events for a late-added operation: if at least one is in initStates the
        // operation is flagged dirty once, not once per event.
        if (initStates.contains("EditorShowState.CANVAS_MODE")
              || initStates.contains("HistoryState.HISTORY_CREATED")
              || initStates.contains("LayerListSettings.LAYER_LIST")
              || initStates.contains("LayerListSettings.PREVIEW_DIRTY")
              || initStates.contains("TransformSettings.TRANSFORMATION")) {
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

    /**
     * All five callbacks do the same thing; the event only decides when the operation gets
     * flagged.
     */
    @Override
    public void $callEvent_LayerListSettings_LAYER_LIST(RoxLayerCombineOperation object) {
        object.flagAsDirty();
    }

    @Override
    public void $callEvent_HistoryState_HISTORY_CREATED(RoxLayerCombineOperation object) {
        object.flagAsDirty();
    }

    @Override
    public void $callEvent_LayerListSettings_PREVIEW_DIRTY(RoxLayerCombineOperation object) {
        object.flagAsDirty();
    }

    @Override
    public void $callEvent_TransformSettings_TRANSFORMATION(RoxLayerCombineOperation object) {
        object.flagAsDirty();
    }

    @Override
    public void $callEvent_EditorShowState_CANVAS_MODE(RoxLayerCombineOperation object) {
        object.flagAsDirty();
    }
}
