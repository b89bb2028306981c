package ly.img.android.pesdk.backend.model.state;

import ly.img.android.events.$EventCall_LoadSettings_SOURCE;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

/**
 * Routes LoadSettings.SOURCE to a LoadState on the calling thread; the state then loads the source
 * info on a worker.
 */
@Deprecated
public class $LoadState_EventAccessor extends $EventSet
      implements $EventCall_LoadSettings_SOURCE.Synchrony<LoadState> {

    private static final String[] eventNames = {
          "LoadSettings.SOURCE"};
    private static final String[] mainThreadEventNames = {};

    @Override
    public synchronized void add(Object rawObject) {
        // Anything other than a LoadState throws ClassCastException here.
        LoadState object = (LoadState) rawObject;
        super.add(object);
        // A source set before this state was created, or handed in with the settings list, is loaded now.
        if (initStates.contains("LoadSettings.SOURCE") || getStateModel(LoadSettings.class).getSource() != null) {
            object.loadSourceInfo(getStateModel(EditorShowState.class));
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
    public void $callEvent_LoadSettings_SOURCE(LoadState object) {
        // Every source change loads the source info again.
        object.loadSourceInfo(getStateModel(EditorShowState.class));
    }
}
