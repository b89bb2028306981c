/*
 * Dispatches the EditorShowState.IMAGE_RECT event: both methods walk the given iterable and call
 * the matching interface method once per element, in iteration order.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Registered under "EditorShowState.IMAGE_RECT" when the class is initialized.
 */
public class $EventCall_EditorShowState_IMAGE_RECT implements EventCall {
    static {
        // Class initialization runs at most once per class loader, so one shared instance is
        // registered.
        ImglyEventDispatcher.eventInterfaces.put(
                "EditorShowState.IMAGE_RECT",
                new $EventCall_EditorShowState_IMAGE_RECT()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        // The iterable argument itself is cast and handed each element; an empty iterable means no
        // cast and no call.
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_EditorShowState_IMAGE_RECT(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        // Nothing here changes threads; the loop runs on the caller's thread.
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_EditorShowState_IMAGE_RECT_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_EditorShowState_IMAGE_RECT(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_EditorShowState_IMAGE_RECT_MAIN_TREAD(T eventCall);
    }
}
