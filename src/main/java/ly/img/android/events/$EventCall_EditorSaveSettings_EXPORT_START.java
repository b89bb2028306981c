/*
 * Registers a handler for "EditorSaveSettings.EXPORT_START" at class initialization and hands each
 * element of a batch to a listener callback, directly or via the main-thread variant.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_EditorSaveSettings_EXPORT_START implements EventCall {
    static {
        // The instance is created inside the static block, so the dispatcher holds only the one
        // made when this class initializes. Constructing more instances does not register them.
        ImglyEventDispatcher.eventInterfaces.put(
                "EditorSaveSettings.EXPORT_START",
                new $EventCall_EditorSaveSettings_EXPORT_START()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_EditorSaveSettings_EXPORT_START(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_EditorSaveSettings_EXPORT_START_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_EditorSaveSettings_EXPORT_START(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_EditorSaveSettings_EXPORT_START_MAIN_TREAD(T eventCall);
    }
}
