package ly.img.android.pesdk.backend.model.state.manager

import android.content.Context
import ly.img.android.IMGLYProduct
import ly.img.android.PESDK
import ly.img.android.events.EventDispatcher
import java.util.concurrent.ConcurrentHashMap

/**
 * Owns the state and settings models of one editor and the event dispatcher between them.
 */
class StateHandler(val context: Context, val product: IMGLYProduct, private val settingsList: SettingsList) {
    internal val dispatcher: ImglyEventDispatcher = EventDispatcher(this)
    /**
     * Concurrent so that getStateModel can read it without taking the lock.
     */
    private val models = ConcurrentHashMap<Class<*>, StateObservable<*>>()

    init {
        // The context is process-wide, so the handler made last sets it.
        PESDK.appContext = context.applicationContext
    }

    /**
     * The model of the class, or of a subclass already known. A missing model is taken from the
     * settings list (settings) or created (states), then bound, created and registered for events.
     * A known model is answered without the lock, so event handlers on other threads don't wait.
     */
    fun <T : StateObservable<*>> getStateModel(type: Class<T>): T = type.cast(models[type] ?: obtainStateModel(type))

    /**
     * Looks again under the lock, because another thread may have registered the model while this
     * one waited.
     */
    @Synchronized
    private fun <T : StateObservable<*>> obtainStateModel(type: Class<T>): T {
        (models[type] ?: models.values.firstOrNull { type.isInstance(it) })?.let {
            // Stored under the requested class too, so the next call takes the lock-free path.
            models[type] = it
            return type.cast(it)
        }
        @Suppress("UNCHECKED_CAST")
        val model: StateObservable<*> = if (Settings::class.java.isAssignableFrom(type)) {
            // Settings come from the list, so models given to it (for example restored ones) are
            // reused.
            settingsList.getSettingsModel(type as Class<Settings<*>>)
        } else {
            type.getDeclaredConstructor().newInstance()
        }
        // Registered before onBind and onCreate, so a model that asks for its own class while
        // being created gets this instance, not a second one.
        models[type] = model
        model.onBind(this)
        model.performCreate()
        dispatcher.register(model)
        return type.cast(model)
    }

    fun registerSettingsEventListener(listener: Any) = dispatcher.register(listener)

    fun unregisterSettingsEventListener(listener: Any) = dispatcher.unregister(listener)
}
