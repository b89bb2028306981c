/*
 * Declares an open state observable whose superclass constructor receives null.
 */
package ly.img.android.pesdk.backend.model.state.manager

open class ImglyState : StateObservable<Enum<*>>(null)
