/*
 * Dispatches the VideoState.REQUEST_NEXT_FRAME event: both methods walk the given iterable and
 * call the matching interface method once per element, in iteration order.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Registered under "VideoState.REQUEST_NEXT_FRAME" when the class is initialized.
 */
public class $EventCall_VideoState_REQUEST_NEXT_FRAME implements EventCall {
    static {
        // Class initialization runs at most once per class loader, so one shared instance is
        // registered under this key.
        ImglyEventDispatcher.eventInterfaces.put(
                "VideoState.REQUEST_NEXT_FRAME",
                new $EventCall_VideoState_REQUEST_NEXT_FRAME()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        // The iterable argument itself is cast and handed each element; an empty iterable means no
        // cast and no call.
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_VideoState_REQUEST_NEXT_FRAME(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        // Nothing here changes threads; the loop runs on the caller's thread.
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_VideoState_REQUEST_NEXT_FRAME_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_VideoState_REQUEST_NEXT_FRAME(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_VideoState_REQUEST_NEXT_FRAME_MAIN_TREAD(T eventCall);
    }
}
