/*
 * Dispatches the EditorShowState.PREVIEW_DIRTY event: both methods walk the given iterable and
 * call the matching interface method once for every element, in iteration order.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Registered under "EditorShowState.PREVIEW_DIRTY" when the class is initialized.
 */
public class $EventCall_EditorShowState_PREVIEW_DIRTY implements EventCall {
    static {
        // Class initialization runs at most once per class loader, so only one shared instance is
        // registered.
        ImglyEventDispatcher.eventInterfaces.put(
                "EditorShowState.PREVIEW_DIRTY",
                new $EventCall_EditorShowState_PREVIEW_DIRTY()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        // The iterable argument itself is cast and handed each element; with an empty iterable
        // neither the cast nor any call happens.
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_EditorShowState_PREVIEW_DIRTY(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        // This loop runs on the caller's thread; it does not post anywhere.
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_EditorShowState_PREVIEW_DIRTY_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_EditorShowState_PREVIEW_DIRTY(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_EditorShowState_PREVIEW_DIRTY_MAIN_TREAD(T eventCall);
    }
}
