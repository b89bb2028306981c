package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import ly.img.android.Feature
import ly.img.android.IMGLYProduct

/**
 * A state or settings model. The [StateHandler] that creates it binds it, calls [onCreate] and
 * registers it for events; until then it dispatches nothing.
 */
abstract class StateObservable<E : Enum<*>> protected constructor(@Suppress("UNUSED_PARAMETER") parcel: Parcel?) {
    /**
     * Null until a handler binds the model.
     */
    internal var boundHandler: StateHandler? = null

    /** The handler's product; PESDK while unbound. */
    val product: IMGLYProduct
        get() = boundHandler?.product ?: IMGLYProduct.PESDK

    fun hasFeature(feature: Feature): Boolean = product.hasFeature(feature)

    /**
     * Throws while the model is unbound.
     */
    fun <T : StateObservable<*>> getStateModel(type: Class<T>): T = boundHandler!!.getStateModel(type)

    /** Dispatches the event id ("Class.NAME") through the handler; a no-op while unbound. */
    fun dispatchEvent(eventId: String) {
        boundHandler?.dispatcher?.triggerEventCall(eventId)
    }

    open fun onBind(stateHandler: StateHandler) {
        boundHandler = stateHandler
    }

    /** Called once by the handler, after [onBind]. */
    protected open fun onCreate() {}

    /**
     * Lets the handler call the protected onCreate.
     */
    internal fun performCreate() = onCreate()
}
