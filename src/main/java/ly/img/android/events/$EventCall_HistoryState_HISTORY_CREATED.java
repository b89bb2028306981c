/*
 * Dispatches the HistoryState.HISTORY_CREATED event: both methods walk the given iterable and call
 * the matching interface method once per element, in iteration order.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Registered under "HistoryState.HISTORY_CREATED" when the class is initialized.
 */
public class $EventCall_HistoryState_HISTORY_CREATED implements EventCall {
    static {
        // Class initialization runs at most once per class loader, so one shared instance is
        // registered.
        ImglyEventDispatcher.eventInterfaces.put(
                "HistoryState.HISTORY_CREATED",
                new $EventCall_HistoryState_HISTORY_CREATED()
        );
    }

    @Override
    public void call(Iterable<Object> eventCall) {
        // The iterable itself is cast and handed each element; an empty iterable means no cast and
        // no call.
        for (Object object : eventCall) {
            ((Synchrony) eventCall)
                .$callEvent_HistoryState_HISTORY_CREATED(object);
        }

    }

    @Override
    public void callInMainThread(Iterable<Object> eventCall) {
        // Nothing in this method switches threads; the caller's thread runs it.
        for (Object object : eventCall) {
            ((MainThread) eventCall)
                .$callEvent_HistoryState_HISTORY_CREATED_MAIN_TREAD(object);
        }
    }

    public interface Synchrony<T> {
        void $callEvent_HistoryState_HISTORY_CREATED(T eventCall);
    }

    public interface MainThread<T> {
        void $callEvent_HistoryState_HISTORY_CREATED_MAIN_TREAD(T eventCall);
    }
}
