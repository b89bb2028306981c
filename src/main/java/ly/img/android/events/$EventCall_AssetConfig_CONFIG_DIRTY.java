/*
 * Adapts a batch of objects to one callback per element, with a direct path and a main-thread
 * path, under the dispatcher key given below.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Registers itself under the key "AssetConfig.CONFIG_DIRTY", the id that the dispatcher looks up.
 * The entry exists only after this class has been initialized.
 */
public class $EventCall_AssetConfig_CONFIG_DIRTY implements EventCall {
    static {
        ImglyEventDispatcher.eventInterfaces.put(
                "AssetConfig.CONFIG_DIRTY",
                new $EventCall_AssetConfig_CONFIG_DIRTY()
        );
    }

    /**
     * Each pass casts the iterable argument itself, not the element, to Synchrony. The iterable
     * must implement it, or the first element throws ClassCastException; an empty iterable makes
     * no call at all.
     */
    @Override
    public void call(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_AssetConfig_CONFIG_DIRTY(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_AssetConfig_CONFIG_DIRTY_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_AssetConfig_CONFIG_DIRTY(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_AssetConfig_CONFIG_DIRTY_MAIN_TREAD(T eventCall);
    }
}
