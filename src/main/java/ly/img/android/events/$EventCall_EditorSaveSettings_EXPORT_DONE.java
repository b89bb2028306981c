/*
 * Ties "EditorSaveSettings.EXPORT_DONE" to this handler and relays each element of a batch to a
 * listener callback, in a direct form and a main-thread form.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_EditorSaveSettings_EXPORT_DONE implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put(
                "EditorSaveSettings.EXPORT_DONE",
                new $EventCall_EditorSaveSettings_EXPORT_DONE()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_EditorSaveSettings_EXPORT_DONE(object);
        }

    }

    /**
     * The iterable must implement MainThread, or the cast throws ClassCastException on the first
     * element. An empty iterable skips the loop and does nothing.
     */
    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_EditorSaveSettings_EXPORT_DONE_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_EditorSaveSettings_EXPORT_DONE(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_EditorSaveSettings_EXPORT_DONE_MAIN_TREAD(T eventCall);
    }
}
