/*
 * Callbacks for surface creation with its config, size changes and per-frame drawing.
 */
package ly.img.android.opengl.egl;

import javax.microedition.khronos.egl.EGLConfig;

public interface Renderer {
    void onSurfaceCreated(EGLConfig config);

    void onSurfaceChanged(int width, int height);

    void onDrawFrame();
}
