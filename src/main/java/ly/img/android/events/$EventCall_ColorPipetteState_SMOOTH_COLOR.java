/*
 * Routes batches for the key "ColorPipetteState.SMOOTH_COLOR" to listener callbacks, one call for
 * each element, through either a direct or a main-thread entry point.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_ColorPipetteState_SMOOTH_COLOR implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put(
                "ColorPipetteState.SMOOTH_COLOR",
                new $EventCall_ColorPipetteState_SMOOTH_COLOR()
        );
    }

    /**
     * If a callback throws, the loop stops and later elements get no call; the exception passes up
     * to whoever invoked call.
     */
    @Override
    public void call(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_ColorPipetteState_SMOOTH_COLOR(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_ColorPipetteState_SMOOTH_COLOR_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_ColorPipetteState_SMOOTH_COLOR(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_ColorPipetteState_SMOOTH_COLOR_MAIN_TREAD(T eventCall);
    }
}
