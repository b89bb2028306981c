/*
 * Registers a handler under the key "ColorPipetteState.", whose part after the dot is empty, and
 * relays each element of a batch to a listener callback on either of two paths.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_ColorPipetteState_ implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put(
                "ColorPipetteState.",
                new $EventCall_ColorPipetteState_()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        // The loop casts the whole iterable to the raw Synchrony type on every pass, so the type
        // parameter T goes unchecked and any element type is accepted.
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_ColorPipetteState_(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_ColorPipetteState__MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_ColorPipetteState_(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_ColorPipetteState__MAIN_TREAD(T eventCall);
    }
}
