/*
 * Dispatches the LoadState.SOURCE_INFO event: both methods walk the given iterable and call the
 * matching interface method once per element, in iteration order.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Registered under "LoadState.SOURCE_INFO" when the class is initialized.
 */
public class $EventCall_LoadState_SOURCE_INFO implements EventCall {
    static {
        // Class initialization runs at most once per class loader, so one shared instance is
        // registered.
        ImglyEventDispatcher.eventInterfaces.put(
                "LoadState.SOURCE_INFO",
                new $EventCall_LoadState_SOURCE_INFO()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        // The iterable itself is cast and handed each element; an empty iterable means no cast and
        // no call.
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_LoadState_SOURCE_INFO(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        // Nothing here changes threads; the caller's thread runs the loop.
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_LoadState_SOURCE_INFO_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_LoadState_SOURCE_INFO(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_LoadState_SOURCE_INFO_MAIN_TREAD(T eventCall);
    }
}
