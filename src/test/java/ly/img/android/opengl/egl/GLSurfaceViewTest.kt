/*
 * Checks that EditorShowState's RESUME and PAUSE events reach a GLSurfaceView that is registered
 * on the StateHandler. The view's private isResumed flag is read through reflection after each
 * event. A view registered after RESUME is resumed at once, and an unregistered view keeps the
 * state it last had.
 */
package ly.img.android.opengl.egl

import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GLSurfaceViewTest {

    /**
     * Reflection on the private flag; a renamed field throws NoSuchFieldException and fails the
     * check.
     */
    private fun isResumed(view: GLSurfaceView) = GLSurfaceView::class.java.getDeclaredField("isResumed")
            .apply { isAccessible = true }.getBoolean(view)

    @Test
    fun pauseAndResumeReachTheViewThroughItsAccessor() {
        val context = RuntimeEnvironment.getApplication()
        val stateHandler = StateHandler(context, IMGLYProduct.PESDK, SettingsList())
        val showState = stateHandler.getStateModel(EditorShowState::class.java)
        val view = GLSurfaceView(context)
        stateHandler.registerSettingsEventListener(view)
        assertEquals(false, isResumed(view))

        showState.dispatchEvent("EditorShowState.RESUME")
        assertEquals(true, isResumed(view))
        showState.dispatchEvent("EditorShowState.PAUSE")
        assertEquals(false, isResumed(view))
        showState.dispatchEvent("EditorShowState.RESUME")

        // A view added after RESUME resumes at once.
        val lateView = GLSurfaceView(context)
        stateHandler.registerSettingsEventListener(lateView)
        assertEquals(true, isResumed(lateView))
        // From here only lateView listens, so the PAUSE below leaves view resumed.
        stateHandler.unregisterSettingsEventListener(view)
        showState.dispatchEvent("EditorShowState.PAUSE")
        assertEquals(listOf(true, false), listOf(isResumed(view), isResumed(lateView)))
    }
}
