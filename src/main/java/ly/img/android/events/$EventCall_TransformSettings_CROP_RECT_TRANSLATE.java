/*
 * Dispatches the TransformSettings.CROP_RECT_TRANSLATE event: both methods walk the given iterable
 * and call the matching interface method once for every element, keeping iteration order.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Registered under "TransformSettings.CROP_RECT_TRANSLATE" when the class is initialized.
 */
public class $EventCall_TransformSettings_CROP_RECT_TRANSLATE implements EventCall {
    static {
        // Class initialization runs at most once per class loader, so exactly one shared instance
        // is registered under this key.
        ImglyEventDispatcher.eventInterfaces.put(
                "TransformSettings.CROP_RECT_TRANSLATE",
                new $EventCall_TransformSettings_CROP_RECT_TRANSLATE()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        // The iterable argument itself is cast and handed each element; an empty iterable means no
        // cast and no call.
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_TransformSettings_CROP_RECT_TRANSLATE(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        // Nothing here changes threads; the loop runs on whichever thread calls it.
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_TransformSettings_CROP_RECT_TRANSLATE_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_TransformSettings_CROP_RECT_TRANSLATE(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_TransformSettings_CROP_RECT_TRANSLATE_MAIN_TREAD(T eventCall);
    }
}
