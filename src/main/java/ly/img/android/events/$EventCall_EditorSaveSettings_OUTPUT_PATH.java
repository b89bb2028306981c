/*
 * Registers under "EditorSaveSettings.OUTPUT_PATH" and forwards each element of a batch to a
 * listener callback, in a direct form and a main-thread form.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_EditorSaveSettings_OUTPUT_PATH implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put(
                "EditorSaveSettings.OUTPUT_PATH",
                new $EventCall_EditorSaveSettings_OUTPUT_PATH()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_EditorSaveSettings_OUTPUT_PATH(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_EditorSaveSettings_OUTPUT_PATH_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_EditorSaveSettings_OUTPUT_PATH(T eventCall);
    }

    /**
     * Listeners implement this for the main-thread path. Only callInMainThread calls its method,
     * once per element of the batch.
     */
    public interface MainThread<T> {
        void $callEvent_EditorSaveSettings_OUTPUT_PATH_MAIN_TREAD(T eventCall);
    }
}
