package ly.img.android.pesdk.backend.model;

/**
 * Calls one event on every object of an event set, which is cast to the event's Synchrony or
 * MainThread interface.
 */
public interface EventCall {
    void call(Iterable<Object> set);

    /**
     * Same as call, for the objects' MainThread interface.
     */
    void callInMainThread(Iterable<Object> set);
}
