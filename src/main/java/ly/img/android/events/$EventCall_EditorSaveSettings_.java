/*
 * Registers under "EditorSaveSettings.", a key with nothing after the dot, and passes every
 * element of a batch to one of two listener callbacks.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_EditorSaveSettings_ implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put(
                "EditorSaveSettings.",
                new $EventCall_EditorSaveSettings_()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_EditorSaveSettings_(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_EditorSaveSettings__MAIN_TREAD(object);
        }
    }

    /**
     * Generic in T, but call casts to the raw type, so the element arrives as Object with no
     * compile-time check on its type.
     */
    public interface Synchrony<T> {
        void $callEvent_EditorSaveSettings_(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_EditorSaveSettings__MAIN_TREAD(T eventCall);
    }
}
