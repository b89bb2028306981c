/*
 * Dispatches the TransformSettings.TRANSFORMATION event: both methods walk the given iterable and
 * call the matching interface method once per element, in iteration order.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Registered under "TransformSettings.TRANSFORMATION" when the class is initialized.
 */
public class $EventCall_TransformSettings_TRANSFORMATION implements EventCall {
    static {
        // Class initialization runs at most once per class loader, so a single shared instance is
        // registered under this key.
        ImglyEventDispatcher.eventInterfaces.put(
                "TransformSettings.TRANSFORMATION",
                new $EventCall_TransformSettings_TRANSFORMATION()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        // The iterable argument itself is cast and handed each element; an empty iterable means no
        // cast and no call.
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_TransformSettings_TRANSFORMATION(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        // Nothing here changes threads; the loop runs on the caller's thread.
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_TransformSettings_TRANSFORMATION_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_TransformSettings_TRANSFORMATION(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_TransformSettings_TRANSFORMATION_MAIN_TREAD(T eventCall);
    }
}
