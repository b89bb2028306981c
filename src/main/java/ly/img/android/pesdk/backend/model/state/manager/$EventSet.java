/*
 * Base for event sets: a WeakCallSet of objects that, once bound through setHandler, reads state
 * models from the shared state handler and keeps the shared set of triggered event ids.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import android.support.annotation.NonNull;

import java.util.HashSet;

import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.utils.WeakCallSet;

public abstract class $EventSet extends WeakCallSet<Object> implements EventSetInterface {
    protected HashSet<String> initStates;
    private StateHandler handler;

    @Override
    public void setHandler(StateHandler handler, HashSet<String> initStates) {
        this.handler = handler;
        this.initStates = initStates;
    }


    /**
     * Throws a NullPointerException if called before setHandler.
     */
    public <StateClass extends StateObservable> StateClass getStateModel(@NonNull Class<StateClass> stateClass) {
        return handler.getStateModel(stateClass);
    }
}
