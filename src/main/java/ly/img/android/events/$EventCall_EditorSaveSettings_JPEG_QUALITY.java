/*
 * Handles "EditorSaveSettings.JPEG_QUALITY" by passing each element of a batch to a listener
 * method, through either a direct or a main-thread entry point.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_EditorSaveSettings_JPEG_QUALITY implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put(
                "EditorSaveSettings.JPEG_QUALITY",
                new $EventCall_EditorSaveSettings_JPEG_QUALITY()
        );
    }

    /**
     * There is no null check. A null iterable makes the for-each throw NullPointerException before
     * any callback runs, while null elements are passed to the callback unchanged.
     */
    @Override
    public void call(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_EditorSaveSettings_JPEG_QUALITY(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_EditorSaveSettings_JPEG_QUALITY_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_EditorSaveSettings_JPEG_QUALITY(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_EditorSaveSettings_JPEG_QUALITY_MAIN_TREAD(T eventCall);
    }
}
