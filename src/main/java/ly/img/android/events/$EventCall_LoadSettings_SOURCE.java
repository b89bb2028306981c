/*
 * Dispatches the LoadSettings.SOURCE event: both methods walk the given iterable and call the
 * matching interface method once per element, in order.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Registered under "LoadSettings.SOURCE" when the class is initialized.
 */
public class $EventCall_LoadSettings_SOURCE implements EventCall {
    static {
        // Class initialization runs at most once per class loader, so one instance is registered.
        ImglyEventDispatcher.eventInterfaces.put(
                "LoadSettings.SOURCE",
                new $EventCall_LoadSettings_SOURCE()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        // The iterable itself is cast and handed each element; an empty iterable means no cast and
        // no call.
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_LoadSettings_SOURCE(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        // No thread switch happens here; the caller's thread runs this.
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_LoadSettings_SOURCE_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_LoadSettings_SOURCE(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_LoadSettings_SOURCE_MAIN_TREAD(T eventCall);
    }
}
