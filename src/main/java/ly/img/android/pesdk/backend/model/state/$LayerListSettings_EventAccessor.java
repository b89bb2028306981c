/*
 * Registers LayerListSettings with the dispatcher under no event names, so both getters return
 * empty arrays and no handler is ever called on it.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

/**
 * LayerListSettings listens to no event.
 */
@Deprecated
public class $LayerListSettings_EventAccessor extends $EventSet {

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
