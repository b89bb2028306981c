/*
 * Registers one shared instance under "ColorPipetteState.COLOR" when the class is initialized,
 * then forwards every element of a batch to the matching listener method.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_ColorPipetteState_COLOR implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put(
                "ColorPipetteState.COLOR",
                new $EventCall_ColorPipetteState_COLOR()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_ColorPipetteState_COLOR(object);
        }

    }

    /**
     * On the main-thread path the iterable must implement MainThread; the cast happens inside the
     * loop, so an empty iterable never reaches it and the method returns without doing anything.
     */
    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_ColorPipetteState_COLOR_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_ColorPipetteState_COLOR(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_ColorPipetteState_COLOR_MAIN_TREAD(T eventCall);
    }
}
