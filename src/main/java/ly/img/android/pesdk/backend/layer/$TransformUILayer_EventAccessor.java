/*
 * Routes editor events to a TransformUILayer: one event name is dispatched synchronously and three
 * are delivered on the main thread, each to a single layer method. When a layer is added, the
 * superclass registration runs first. Then, if a rotation is among the inherited initial states,
 * the layer's fit rect is recalculated at once.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.events.$EventCall_EditorShowState_STAGE_OVERLAP;
import ly.img.android.events.$EventCall_TransformSettings_ASPECT;
import ly.img.android.events.$EventCall_TransformSettings_ROTATION;
import ly.img.android.pesdk.backend.layer.base.$UILayer_EventAccessor;
import ly.img.android.pesdk.backend.layer.base.UILayer;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Generated event accessor class
 */
@Deprecated
public class $TransformUILayer_EventAccessor extends $UILayer_EventAccessor
    implements
    $EventCall_EditorShowState_STAGE_OVERLAP.MainThread<TransformUILayer>,
    $EventCall_TransformSettings_ASPECT.MainThread<TransformUILayer>,
    $EventCall_TransformSettings_ROTATION.MainThread<TransformUILayer> {

  /**
   * Returned by getSyncronEventNames. Only the transformation event is handled synchronously here.
   */
  private static final String[] eventNames = new String[]{
      "EditorShowState.TRANSFORMATION",
  };

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized void add(Object rawObject) {
    // Throws ClassCastException if the added object is not a TransformUILayer.
    final TransformUILayer object = (TransformUILayer) rawObject;

    super.add(object);

    // Schedules the same call the rotation handler makes, on the main thread, so a newly added
    // layer does not wait for the next rotation event.
    if(initStates.contains("TransformSettings.ROTATION")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          object.onFitRectInvalidAfterRotation();
        }
      });}
  }

  @Override
  public String[] getSyncronEventNames() {
    return eventNames;
  }
  /**
   * Matches the three MainThread interfaces implemented above and their handlers below.
   */
  private static final String[] mainThreadEventNames = new String[]{
      "EditorShowState.STAGE_OVERLAP",
      "TransformSettings.ASPECT",
      "TransformSettings.ROTATION",
  };

  /**
   * {@inheritDoc}
   */
  @Override
  public String[] getMainThreadEventNames() {
    return mainThreadEventNames;
  }

  @Override
  public void $callEvent_EditorShowState_TRANSFORMATION(UILayer superObject) {
    // The base UILayer handling runs before the layer-specific update.
    super.$callEvent_EditorShowState_TRANSFORMATION(superObject);
    TransformUILayer object = (TransformUILayer) superObject;
    // Gives the layer the current EditorShowState, looked up by its class.
    object.onTransformationUpdated(getStateModel(EditorShowState.class));
  }

  @Override
  public void $callEvent_EditorShowState_STAGE_OVERLAP_MAIN_TREAD(TransformUILayer object) {
      object.updateStageOverlap();
  }

  @Override
  public void $callEvent_TransformSettings_ASPECT_MAIN_TREAD(TransformUILayer object) {
      object.onFitRectInvalidAfterAspectChange();
  }

  @Override
  public void $callEvent_TransformSettings_ROTATION_MAIN_TREAD(TransformUILayer object) {
      object.onFitRectInvalidAfterRotation();
  }

}
