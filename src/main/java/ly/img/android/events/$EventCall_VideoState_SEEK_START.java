/*
 * Dispatches the VideoState.SEEK_START event: both methods walk the given iterable and call the
 * matching interface method once per element, in order.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Registered under "VideoState.SEEK_START" when the class is initialized.
 */
public class $EventCall_VideoState_SEEK_START implements EventCall {
    static {
        // Class initialization runs at most once per class loader, so one shared instance is
        // registered.
        ImglyEventDispatcher.eventInterfaces.put(
                "VideoState.SEEK_START",
                new $EventCall_VideoState_SEEK_START()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        // The iterable itself is cast and handed each element; an empty iterable means no cast and
        // no call.
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_VideoState_SEEK_START(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        // Nothing here changes threads; the caller's thread runs the loop.
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_VideoState_SEEK_START_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_VideoState_SEEK_START(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_VideoState_SEEK_START_MAIN_TREAD(T eventCall);
    }
}
