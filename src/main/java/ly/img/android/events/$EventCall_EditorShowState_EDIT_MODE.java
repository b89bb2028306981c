/*
 * Registers under "EditorShowState.EDIT_MODE" and passes each element of a batch to a listener
 * callback on a direct path or a main-thread path.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_EditorShowState_EDIT_MODE implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put(
                "EditorShowState.EDIT_MODE",
                new $EventCall_EditorShowState_EDIT_MODE()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_EditorShowState_EDIT_MODE(object);
        }

    }

    /**
     * Runs the same loop as call, but against the MainThread interface. The class posts nothing to
     * another thread; the callbacks run on the thread that calls this method.
     */
    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_EditorShowState_EDIT_MODE_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_EditorShowState_EDIT_MODE(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_EditorShowState_EDIT_MODE_MAIN_TREAD(T eventCall);
    }
}
