/*
 * Builds lazy delegates that fetch a state model by its reified class on first read, through
 * either the bound stateHandler or the observable's own getStateModel.
 */
package ly.img.android.pesdk.backend.model.state.manager

//
// Kotlin functions which provides automatic mechanism for linking models to StateHandler.
//

inline fun <reified T : StateObservable<*>> StateHandlerBindable.stateHandlerResolve() =
    lazy { stateHandler.getStateModel(T::class.java) }

/**
 * A non-null settings argument is returned as is; the lookup runs only when it is null.
 */
inline fun <reified T : StateObservable<*>> StateHandlerBindable.stateHandlerResolve(settings: T?) =
    lazy { settings ?: stateHandler.getStateModel(T::class.java) }

inline fun <reified T : StateObservable<*>> StateObservable<*>.stateHandlerResolve() =
    lazy { getStateModel(T::class.java) }

inline fun <reified T : StateObservable<*>> StateObservable<*>.stateHandlerResolve(settings: T?) =
    lazy { settings ?: getStateModel(T::class.java) }
