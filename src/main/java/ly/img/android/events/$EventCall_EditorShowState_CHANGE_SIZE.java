/*
 * Handles "EditorShowState.CHANGE_SIZE", which is a different key from
 * "EditorSaveSettings.CHANGE_SIZE" because the part before the dot differs, and relays each batch
 * element to a listener.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_EditorShowState_CHANGE_SIZE implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put(
                "EditorShowState.CHANGE_SIZE",
                new $EventCall_EditorShowState_CHANGE_SIZE()
        );
    }

    /**
     * Each element leads to exactly one callback, so a batch of two objects gives two calls, in
     * iteration order.
     */
    @Override
    public void call(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_EditorShowState_CHANGE_SIZE(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_EditorShowState_CHANGE_SIZE_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_EditorShowState_CHANGE_SIZE(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_EditorShowState_CHANGE_SIZE_MAIN_TREAD(T eventCall);
    }
}
