/*
 * Dispatches the VideoState.REQUEST_SEEK event: both methods walk the given iterable and call the
 * matching interface method once per element, in iteration order.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Registered under "VideoState.REQUEST_SEEK" when the class is initialized.
 */
public class $EventCall_VideoState_REQUEST_SEEK implements EventCall {
    static {
        // Class initialization runs at most once per class loader, so one shared instance is
        // registered.
        ImglyEventDispatcher.eventInterfaces.put(
                "VideoState.REQUEST_SEEK",
                new $EventCall_VideoState_REQUEST_SEEK()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        // The iterable argument itself is cast and handed each element; an empty iterable means no
        // cast and no call.
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_VideoState_REQUEST_SEEK(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        // No thread switch happens here; the caller's thread runs the loop.
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_VideoState_REQUEST_SEEK_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_VideoState_REQUEST_SEEK(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_VideoState_REQUEST_SEEK_MAIN_TREAD(T eventCall);
    }
}
