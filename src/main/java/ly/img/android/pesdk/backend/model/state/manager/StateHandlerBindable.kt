/*
 * Lets an implementer receive its state handler through a default method that stores it.
 */
package ly.img.android.pesdk.backend.model.state.manager

interface StateHandlerBindable {
    var stateHandler: StateHandler

    fun bindStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }
}
