/*
 * Binds the dispatcher key "ColorPipetteState.POSITION" to an instance of this class and fans a
 * batch of objects out to one listener call apiece.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_ColorPipetteState_POSITION implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put(
                "ColorPipetteState.POSITION",
                new $EventCall_ColorPipetteState_POSITION()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_ColorPipetteState_POSITION(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_ColorPipetteState_POSITION_MAIN_TREAD(object);
        }
    }

    /**
     * An implementer gets $callEvent_ColorPipetteState_POSITION once per element, in the
     * iterable's own order, on whatever thread invoked call; nothing here switches threads.
     */
    public interface Synchrony<T> {
        void $callEvent_ColorPipetteState_POSITION(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_ColorPipetteState_POSITION_MAIN_TREAD(T eventCall);
    }
}
