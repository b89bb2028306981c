/*
 * Dispatches the EditorShowState.TRANSFORMATION event: both methods walk the given iterable and
 * call the matching interface method once per element, in iteration order.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Registered under "EditorShowState.TRANSFORMATION" when the class is initialized.
 */
public class $EventCall_EditorShowState_TRANSFORMATION implements EventCall {
    static {
        // Class initialization runs at most once per class loader, so a single shared instance is
        // registered.
        ImglyEventDispatcher.eventInterfaces.put(
                "EditorShowState.TRANSFORMATION",
                new $EventCall_EditorShowState_TRANSFORMATION()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        // The iterable argument itself is cast and handed each element; an empty iterable means no
        // cast and no call.
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_EditorShowState_TRANSFORMATION(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        // Runs on the caller's thread; nothing here moves work to another thread.
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_EditorShowState_TRANSFORMATION_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_EditorShowState_TRANSFORMATION(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_EditorShowState_TRANSFORMATION_MAIN_TREAD(T eventCall);
    }
}
