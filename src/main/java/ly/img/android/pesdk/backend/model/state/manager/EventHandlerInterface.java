/*
 * Dispatcher contract: register and unregister objects, trigger events by id, and initialise from
 * a settings holder.
 */
package ly.img.android.pesdk.backend.model.state.manager;

public interface EventHandlerInterface {
    void register(Object object);
    void unregister(Object object);
    void triggerEventCall(String eventId);
    void init(final SettingsHolderInterface settingsList);
}
