/*
 * Dispatches the LayerListSettings.BACKGROUND_COLOR event: both methods walk the given iterable
 * and invoke the matching interface method once per element, in iteration order.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Registered under "LayerListSettings.BACKGROUND_COLOR" when the class is initialized.
 */
public class $EventCall_LayerListSettings_BACKGROUND_COLOR implements EventCall {
    static {
        // Class initialization runs at most once per class loader, so only one shared instance is
        // ever registered by this block.
        ImglyEventDispatcher.eventInterfaces.put(
                "LayerListSettings.BACKGROUND_COLOR",
                new $EventCall_LayerListSettings_BACKGROUND_COLOR()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        // The iterable argument itself is cast and handed each element; an empty iterable means no
        // cast and no call.
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_LayerListSettings_BACKGROUND_COLOR(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        // Nothing here changes threads; the loop runs on the caller's thread.
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_LayerListSettings_BACKGROUND_COLOR_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_LayerListSettings_BACKGROUND_COLOR(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_LayerListSettings_BACKGROUND_COLOR_MAIN_TREAD(T eventCall);
    }
}
