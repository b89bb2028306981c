/*
 * Dispatches the EditorShowState.RESUME event: both methods walk the given iterable and call the
 * matching interface method once per element, in order.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Registered under "EditorShowState.RESUME" when the class is initialized.
 */
public class $EventCall_EditorShowState_RESUME implements EventCall {
    static {
        // Class initialization runs at most once per class loader, so one shared instance is
        // stored.
        ImglyEventDispatcher.eventInterfaces.put(
                "EditorShowState.RESUME",
                new $EventCall_EditorShowState_RESUME()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        // The iterable itself is cast and receives each element; an empty iterable makes no cast
        // and no call.
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_EditorShowState_RESUME(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        // Nothing here changes threads; the caller's thread runs the loop.
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_EditorShowState_RESUME_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_EditorShowState_RESUME(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_EditorShowState_RESUME_MAIN_TREAD(T eventCall);
    }
}
