/*
 * Base for GL layers that must repeat their GL setup after the context is rebound. The first
 * glDrawLayer call creates a dummy GlObject, runs glSetup and clears needSetup. When that dummy's
 * onRebound fires, it sets needSetup again and forwards to this layer's onRebound, so the next
 * draw redoes setup. Activation and deactivation each request a render.
 */
package ly.img.android.pesdk.backend.layer.base

import android.support.annotation.WorkerThread
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested

abstract class GlLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler) {

    private var needSetup = true

    /** Dummy GL object whose rebound signals that the GL setup has to be repeated. */
    private var glContextDestroyDetectionDummy: GlObject? = null

    @Throws(Throwable::class)
    protected fun finalize() {
        glContextDestroyDetectionDummy = null
    }

    @WorkerThread
    protected abstract fun onDrawLayer(requested: Requested)

    override fun onActivated() {
        super.onActivated()
        render()
    }

    override fun onDeactivated() {
        super.onDeactivated()
        render()
    }

    open fun onRebound() {

    }

    @WorkerThread
    fun glDrawLayer(requested: Requested) {
        if (needSetup) {
            // Kept in a field so the dummy outlives this call; its only job is to notice
            // rebinding.
            glContextDestroyDetectionDummy = object : GlObject() {
                override fun onRelease() {
                }

                override fun onRebound() {
                    super.onRebound()
                    // Set before forwarding, so a subclass onRebound can rely on setup rerunning
                    // at the next glDrawLayer.
                    needSetup = true
                    this@GlLayer.onRebound()
                }
            }
            glSetup()
            needSetup = false
        }
        onDrawLayer(requested)
    }
}
