/*
 * Contract for something that runs Runnables with a GL context, exposes that EGLContext, and
 * accepts GlObjects queued for destruction or rebinding.
 */
package ly.img.android.opengl;

import javax.microedition.khronos.egl.EGLContext;

import ly.img.android.opengl.canvas.GlObject;

public interface GlThreadRunner {
    void runWithGlContext(Runnable runnable);

    EGLContext getEGLContext();

    void queueDestroy(GlObject object);

    void queueDestroy(GlObject object, Boolean checkIfNeeded);

    void queueRebound(GlObject object);
}
