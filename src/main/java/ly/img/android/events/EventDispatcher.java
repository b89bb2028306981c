package ly.img.android.events;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * The dispatcher of one StateHandler. An object gets the accessor of its nearest class that has
 * one: its own class, else the closest superclass.
 */
public class EventDispatcher extends ImglyEventDispatcher {

    public EventDispatcher(StateHandler stateHandler) {
        super(stateHandler);
    }

    @Override
    protected Class<?> getEventSetClass(Object object) {
        // Walks from the object's own class up the superclass chain, so the nearest class with an
        // accessor wins; the chain ends when getSuperclass returns null.
        for (Class<?> klass = object.getClass(); klass != null; klass = klass.getSuperclass()) {
            Class<?> accessor = $EventAccessorMap.classAccessorsMap.get(klass);
            if (accessor != null) {
                return accessor;
            }
        }
        // No class in the chain has an accessor, so the object has no event set.
        return null;
    }

    /**
     * The handler binds and registers each model when it is first requested, so nothing is done
     * here.
     */
    @Override
    public void init(SettingsHolderInterface settingsList) {
    }
}
