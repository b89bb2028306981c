/*
 * Registers a handler for "EditorShowState.CANVAS_MODE" and relays each object of a batch to the
 * listener's callback, either directly or through the main-thread variant.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_EditorShowState_CANVAS_MODE implements EventCall {
    static {
        // The key is the state's class name, a dot, then the event name, the same shape as the
        // keys in the sibling handlers.
        ImglyEventDispatcher.eventInterfaces.put(
                "EditorShowState.CANVAS_MODE",
                new $EventCall_EditorShowState_CANVAS_MODE()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_EditorShowState_CANVAS_MODE(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_EditorShowState_CANVAS_MODE_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_EditorShowState_CANVAS_MODE(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_EditorShowState_CANVAS_MODE_MAIN_TREAD(T eventCall);
    }
}
