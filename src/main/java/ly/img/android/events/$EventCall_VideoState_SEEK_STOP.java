/*
 * Dispatches the VideoState.SEEK_STOP event: both methods walk the given iterable and call the
 * matching interface method once per element, in order.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Registered under "VideoState.SEEK_STOP" when the class is initialized.
 */
public class $EventCall_VideoState_SEEK_STOP implements EventCall {
    static {
        // Class initialization runs at most once per class loader, so one shared instance is
        // registered.
        ImglyEventDispatcher.eventInterfaces.put(
                "VideoState.SEEK_STOP",
                new $EventCall_VideoState_SEEK_STOP()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        // The iterable itself is cast and handed each element; an empty iterable means no cast and
        // no call.
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_VideoState_SEEK_STOP(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        // No thread switch happens here; the loop runs on the caller's thread.
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_VideoState_SEEK_STOP_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_VideoState_SEEK_STOP(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_VideoState_SEEK_STOP_MAIN_TREAD(T eventCall);
    }
}
