/*
 * Drives GlGround from editor, layer-list and transform events, split between main-thread and
 * synchronous callbacks. Most synchronous events just force a preview render. The layer-list
 * change also calls the layer attach hook first, and the background-color change passes
 * LayerListSettings to a setter instead of rendering. On the main thread, an invalid UI overlay
 * invalidates the view and a transformation passes EditorShowState to onTransformationChanges. On
 * add, a render is forced once if any of five synchronous events is already in initStates.
 */
package ly.img.android.pesdk.backend.views;

import ly.img.android.events.$EventCall_EditorShowState_PREVIEW_DIRTY;
import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.events.$EventCall_EditorShowState_UI_OVERLAY_INVALID;
import ly.img.android.events.$EventCall_LayerListSettings_BACKGROUND_COLOR;
import ly.img.android.events.$EventCall_LayerListSettings_LAYER_LIST;
import ly.img.android.events.$EventCall_LayerListSettings_PREVIEW_DIRTY;
import ly.img.android.events.$EventCall_TransformSettings_CROP_RECT_TRANSLATE;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

@Deprecated
public class $GlGround_EventAccessor extends $EventSet
      implements $EventCall_EditorShowState_UI_OVERLAY_INVALID.MainThread<GlGround>,
                 $EventCall_EditorShowState_TRANSFORMATION.MainThread<GlGround>,
                 $EventCall_EditorShowState_TRANSFORMATION.Synchrony<GlGround>,
                 $EventCall_LayerListSettings_LAYER_LIST.Synchrony<GlGround>,
                 $EventCall_LayerListSettings_PREVIEW_DIRTY.Synchrony<GlGround>,
                 $EventCall_LayerListSettings_BACKGROUND_COLOR.Synchrony<GlGround>,
                 $EventCall_EditorShowState_PREVIEW_DIRTY.Synchrony<GlGround>,
                 $EventCall_TransformSettings_CROP_RECT_TRANSLATE.Synchrony<GlGround> {

    /**
     * EditorShowState.TRANSFORMATION appears both here and in the main-thread list, matching its
     * Synchrony and MainThread interfaces; each delivery route calls its own method.
     */
    private static final String[] eventNames = {
          "EditorShowState.TRANSFORMATION",
          "LayerListSettings.LAYER_LIST",
          "LayerListSettings.PREVIEW_DIRTY",
          "LayerListSettings.BACKGROUND_COLOR",
          "EditorShowState.PREVIEW_DIRTY",
          "TransformSettings.CROP_RECT_TRANSLATE"};
    /**
     * Names here map to the _MAIN_TREAD callbacks below.
     */
    private static final String[] mainThreadEventNames = {
          "EditorShowState.UI_OVERLAY_INVALID",
          "EditorShowState.TRANSFORMATION"};

    /**
     * The replay check covers five of the six synchronous events. BACKGROUND_COLOR is left out, so
     * a GlGround added after a color change gets neither a render nor onSetBackgroundColor from
     * add. Main-thread events are not replayed either.
     */
    @Override
    public synchronized void add(Object rawObject) {
        GlGround object = (GlGround) rawObject;
        super.add(object);
        if (initStates.contains("EditorShowState.TRANSFORMATION")
              || initStates.contains("EditorShowState.PREVIEW_DIRTY")
              || initStates.contains("LayerListSettings.LAYER_LIST")
              || initStates.contains("LayerListSettings.PREVIEW_DIRTY")
              || initStates.contains("TransformSettings.CROP_RECT_TRANSLATE")) {
            object.previewForceRendering();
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
    public void $callEvent_EditorShowState_UI_OVERLAY_INVALID_MAIN_TREAD(GlGround object) {
        object.invalidate();
    }

    /**
     * Main-thread handling of TRANSFORMATION passes the EditorShowState model, while the
     * synchronous handler below only forces a render.
     */
    @Override
    public void $callEvent_EditorShowState_TRANSFORMATION_MAIN_TREAD(GlGround object) {
        object.onTransformationChanges(getStateModel(EditorShowState.class));
    }

    @Override
    public void $callEvent_EditorShowState_TRANSFORMATION(GlGround object) {
        object.previewForceRendering();
    }

    /**
     * Calls the attach hook before forcing the render, so the render is requested only after the
     * hook has run for the changed layer list.
     */
    @Override
    public void $callEvent_LayerListSettings_LAYER_LIST(GlGround object) {
        object.onAttachLayer$pesdk_backend_core_release();
        object.previewForceRendering();
    }

    @Override
    public void $callEvent_LayerListSettings_PREVIEW_DIRTY(GlGround object) {
        object.previewForceRendering();
    }

    /**
     * The only synchronous handler here that does not force a render itself.
     */
    @Override
    public void $callEvent_LayerListSettings_BACKGROUND_COLOR(GlGround object) {
        object.onSetBackgroundColor$pesdk_backend_core_release(getStateModel(LayerListSettings.class));
    }

    @Override
    public void $callEvent_EditorShowState_PREVIEW_DIRTY(GlGround object) {
        object.previewForceRendering();
    }

    @Override
    public void $callEvent_TransformSettings_CROP_RECT_TRANSLATE(GlGround object) {
        object.previewForceRendering();
    }
}
