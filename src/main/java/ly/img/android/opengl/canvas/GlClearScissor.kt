package ly.img.android.opengl.canvas

import android.opengl.GLES20.*

/**
 * Keeps the scissor test off between [enable] and [disable], so nothing drawn or cleared in
 * between is clipped by a scissor box left from elsewhere; [disable] restores the earlier state.
 */
class GlClearScissor {
    private var wasEnabled = false

    fun enable() {
        // Remember the earlier state, so disable turns the test back on only if it was on.
        wasEnabled = glIsEnabled(GL_SCISSOR_TEST)
        glDisable(GL_SCISSOR_TEST)
    }

    fun disable() {
        if (wasEnabled) glEnable(GL_SCISSOR_TEST)
    }
}
