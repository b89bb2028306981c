/*
 * Dispatches the EditorShowState.UI_OVERLAY_INVALID event: both methods walk the given iterable
 * and call the matching interface method once per element, keeping iteration order.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Registered under "EditorShowState.UI_OVERLAY_INVALID" when the class is initialized.
 */
public class $EventCall_EditorShowState_UI_OVERLAY_INVALID implements EventCall {
    static {
        // Class initialization runs at most once per class loader, so exactly one shared instance
        // is registered under this key.
        ImglyEventDispatcher.eventInterfaces.put(
                "EditorShowState.UI_OVERLAY_INVALID",
                new $EventCall_EditorShowState_UI_OVERLAY_INVALID()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        // The iterable argument itself is cast and handed each element; an empty iterable means no
        // cast and no call.
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_EditorShowState_UI_OVERLAY_INVALID(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        // Nothing here changes threads; the loop runs on whichever thread calls it.
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_EditorShowState_UI_OVERLAY_INVALID_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_EditorShowState_UI_OVERLAY_INVALID(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_EditorShowState_UI_OVERLAY_INVALID_MAIN_TREAD(T eventCall);
    }
}
