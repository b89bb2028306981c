/*
 * Dispatches the TrimSettings.END_TIME event: both methods walk the given iterable and call the
 * matching interface method once per element, in order.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Registered under "TrimSettings.END_TIME" when the class is initialized.
 */
public class $EventCall_TrimSettings_END_TIME implements EventCall {
    static {
        // Class initialization runs at most once per class loader, so one shared instance is
        // registered.
        ImglyEventDispatcher.eventInterfaces.put(
                "TrimSettings.END_TIME",
                new $EventCall_TrimSettings_END_TIME()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        // The iterable itself is cast and handed each element; an empty iterable means no cast and
        // no call.
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_TrimSettings_END_TIME(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        // No thread switch happens here; the caller's thread runs this.
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_TrimSettings_END_TIME_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_TrimSettings_END_TIME(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_TrimSettings_END_TIME_MAIN_TREAD(T eventCall);
    }
}
