/*
 * Dispatches the LayerListSettings.LAYER_LIST event: both methods walk the given iterable and call
 * the matching interface method once per element, in iteration order.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Registered under "LayerListSettings.LAYER_LIST" when the class is initialized.
 */
public class $EventCall_LayerListSettings_LAYER_LIST implements EventCall {
    static {
        // Class initialization runs at most once per class loader, so one shared instance is
        // registered.
        ImglyEventDispatcher.eventInterfaces.put(
                "LayerListSettings.LAYER_LIST",
                new $EventCall_LayerListSettings_LAYER_LIST()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        // The iterable argument itself is cast and handed each element; an empty iterable means no
        // cast and no call.
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_LayerListSettings_LAYER_LIST(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        // The loop stays on the caller's thread; nothing is posted.
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_LayerListSettings_LAYER_LIST_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_LayerListSettings_LAYER_LIST(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_LayerListSettings_LAYER_LIST_MAIN_TREAD(T eventCall);
    }
}
