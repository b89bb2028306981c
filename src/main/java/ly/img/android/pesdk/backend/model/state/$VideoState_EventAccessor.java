package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

/**
 * VideoState listens to no events; it is only registered with the dispatcher.
 */
@Deprecated
public class $VideoState_EventAccessor extends $EventSet {

    /**
     * With no event names, dispatch never calls into a VideoState through this set.
     */
    private static final String[] eventNames = {};
    private static final String[] mainThreadEventNames = {};

    @Override
    public String[] getSyncronEventNames() {
        return eventNames;
    }

    @Override
    public String[] getMainThreadEventNames() {
        return mainThreadEventNames;
    }
}
