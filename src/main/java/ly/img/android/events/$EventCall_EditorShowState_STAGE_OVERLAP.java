/*
 * Dispatches the EditorShowState.STAGE_OVERLAP event: both methods walk the given iterable and
 * invoke the matching interface method once for every element, in iteration order.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Registered under "EditorShowState.STAGE_OVERLAP" when the class is initialized.
 */
public class $EventCall_EditorShowState_STAGE_OVERLAP implements EventCall {
    static {
        // Class initialization runs at most once per class loader, so one shared instance is
        // registered here.
        ImglyEventDispatcher.eventInterfaces.put(
                "EditorShowState.STAGE_OVERLAP",
                new $EventCall_EditorShowState_STAGE_OVERLAP()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        // The iterable argument itself is cast and handed each element; an empty iterable means no
        // cast and no call.
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_EditorShowState_STAGE_OVERLAP(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        // No thread switch happens in this method; the loop runs where it is called.
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_EditorShowState_STAGE_OVERLAP_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_EditorShowState_STAGE_OVERLAP(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_EditorShowState_STAGE_OVERLAP_MAIN_TREAD(T eventCall);
    }
}
