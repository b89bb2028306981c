/*
 * Registers under "EditorShowState.", a key whose event part is empty, and forwards every element
 * of a batch to a listener callback on one of two paths.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_EditorShowState_ implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put(
                "EditorShowState.",
                new $EventCall_EditorShowState_()
        );
    }

    /**
     * The element is the argument, and the receiver is the iterable itself, cast to Synchrony
     * again on each pass of the loop.
     */
    @Override
    public void call(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_EditorShowState_(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_EditorShowState__MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_EditorShowState_(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_EditorShowState__MAIN_TREAD(T eventCall);
    }
}
