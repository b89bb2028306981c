/*
 * Registers a handler for "ColorPipetteState.STATE_REVERTED" and delivers each object of a batch
 * to the listener's callback, either directly or through the main-thread variant.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_ColorPipetteState_STATE_REVERTED implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put(
                "ColorPipetteState.STATE_REVERTED",
                new $EventCall_ColorPipetteState_STATE_REVERTED()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_ColorPipetteState_STATE_REVERTED(object);
        }

    }

    /**
     * Unlike call, this casts to MainThread and invokes the _MAIN_TREAD callback. It does not
     * switch threads itself, so whoever calls it decides which thread runs the callbacks.
     */
    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_ColorPipetteState_STATE_REVERTED_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_ColorPipetteState_STATE_REVERTED(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_ColorPipetteState_STATE_REVERTED_MAIN_TREAD(T eventCall);
    }
}
