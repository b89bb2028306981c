/*
 * Dispatches the LayerListSettings.PREVIEW_DIRTY event: both methods walk the given iterable and
 * call the matching interface method once for every element, in iteration order.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Registered under "LayerListSettings.PREVIEW_DIRTY" when the class is initialized.
 */
public class $EventCall_LayerListSettings_PREVIEW_DIRTY implements EventCall {
    static {
        // Class initialization runs at most once per class loader, so one shared instance is
        // registered under this key.
        ImglyEventDispatcher.eventInterfaces.put(
                "LayerListSettings.PREVIEW_DIRTY",
                new $EventCall_LayerListSettings_PREVIEW_DIRTY()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        // The iterable argument itself is cast and handed each element; an empty iterable means no
        // cast and no call.
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_LayerListSettings_PREVIEW_DIRTY(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        // Nothing here changes threads; the loop runs on the caller's thread.
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_LayerListSettings_PREVIEW_DIRTY_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_LayerListSettings_PREVIEW_DIRTY(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_LayerListSettings_PREVIEW_DIRTY_MAIN_TREAD(T eventCall);
    }
}
