package ly.img.android.pesdk.backend.model;

import java.util.HashSet;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * The registered objects of one accessor class, with the events they want on the dispatching
 * thread and on the main thread.
 */
public interface EventSetInterface extends Iterable<Object> {
    /**
     * initStates holds the "Class.NAME" ids already raised. add uses it to bring late objects up
     * to date.
     */
    void setHandler(StateHandler handler, HashSet<String> initStates);

    String[] getSyncronEventNames();

    String[] getMainThreadEventNames();

    void add(Object object);

    void remove(Object object);
}
