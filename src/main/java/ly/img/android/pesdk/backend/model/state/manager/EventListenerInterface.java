package ly.img.android.pesdk.backend.model.state.manager;

/**
 * An Event Listener
 */
public interface EventListenerInterface {
    /**
     * This method will be called for a listener
     *
     * @param eventId The event id which is here instead of in the method name
     */
    public void onStateChangeEvent(String eventId);
}
