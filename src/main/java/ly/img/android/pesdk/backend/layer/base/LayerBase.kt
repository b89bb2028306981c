/*
 * Common base for editor layers bound to a StateHandler, tracking attached and enabled state and
 * UI overlay participation. onAttached and onDetached act only on a real state change and report
 * it by their return value. On attach, the layer applies its current willDrawUi choice and
 * registers for settings events; on detach, it undoes both. EditorShowState is looked up lazily
 * from stateHandler on first use.
 */
package ly.img.android.pesdk.backend.layer.base

import android.graphics.Canvas
import android.support.annotation.AnyThread
import android.support.annotation.CallSuper
import android.support.annotation.Keep
import android.support.annotation.MainThread
import ly.img.android.PESDK
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerBindable
import ly.img.android.pesdk.backend.views.UIOverlayDrawer

abstract class LayerBase @Keep
constructor(stateHandler: StateHandler) : UIOverlayDrawer, LayerI, StateHandlerBindable {

    // Resolved once, on first access, from whatever stateHandler holds at that moment.
    protected val showState: EditorShowState by lazy {
        this.stateHandler.getStateModel(EditorShowState::class.java)
    }

    @get:AnyThread
    override var stateHandler: StateHandler = stateHandler

    // A change takes effect in showState only while attached; otherwise onAttachedToUI applies the
    // stored value at the next attach.
    protected var willDrawUi: Boolean = false
        set(value) {
            field = value
            if (isAttached) {
                if (value) {
                    showState.enableUiDrawback(this)
                } else {
                    showState.disableUiDrawback(this)
                }
            }
        }

    @JvmField
    protected var isAttached: Boolean = false

    @JvmField
    protected var uiDensity: Float = 0f

    @JvmField
    protected var isEnabled: Boolean = false

    init {
        // Read once at construction and not refreshed afterwards.
        this.uiDensity = PESDK.getAppResource().displayMetrics.density
    }

    @CallSuper
    @MainThread
    override fun onActivated() {
        isEnabled = true
    }

    @CallSuper
    @MainThread
    override fun onDeactivated() {
        isEnabled = false
    }

    @AnyThread
    fun postInvalidateUi() {
        showState.triggerUiOverlayRedraw()
    }

    override fun onDrawUI(canvas: Canvas) {}

    override fun onSizeChanged(w: Int, h: Int) {
    }


    @CallSuper
    @Keep
    protected open fun onAttachedToUI(stateHandler: StateHandler) {
        // Both branches call showState, so the registration always matches willDrawUi at attach
        // time.
        if (willDrawUi) {
            showState.enableUiDrawback(this)
        } else {
            showState.disableUiDrawback(this)
        }
    }

    @CallSuper
    @Keep
    protected open fun onDetachedFromUI(stateHandler: StateHandler) {
        showState.disableUiDrawback(this)
    }

    @CallSuper
    override fun onAttached(): Boolean {
        // A second onAttached without a detach in between returns false and repeats neither the
        // registration nor onAttachedToUI.
        if (!this.isAttached) {
            this.isAttached = true
            this.onAttachedToUI(this.stateHandler)
            this.stateHandler.registerSettingsEventListener(this)
            return true
        }
        return false
    }

    @CallSuper
    override fun onDetached(): Boolean {
        if (this.isAttached) {
            this.isAttached = false
            // Settings listening stops before the UI overlay registration is removed, the reverse
            // of the attach order.
            this.stateHandler.unregisterSettingsEventListener(this)
            this.onDetachedFromUI(this.stateHandler)
            return true
        }
        return false
    }
}
