/*
 * Handles the dispatcher key "EditorSaveSettings.CHANGE_SIZE" with one shared instance made at
 * class initialization, invoking a listener method once per element of a batch.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_EditorSaveSettings_CHANGE_SIZE implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put(
                "EditorSaveSettings.CHANGE_SIZE",
                new $EventCall_EditorSaveSettings_CHANGE_SIZE()
        );
    }

    /**
     * With a batch of three elements, $callEvent_EditorSaveSettings_CHANGE_SIZE runs three times.
     * Each time the receiver is the iterable cast to Synchrony, and the elements come in iteration
     * order.
     */
    @Override
    public void call(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_EditorSaveSettings_CHANGE_SIZE(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_EditorSaveSettings_CHANGE_SIZE_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_EditorSaveSettings_CHANGE_SIZE(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_EditorSaveSettings_CHANGE_SIZE_MAIN_TREAD(T eventCall);
    }
}
