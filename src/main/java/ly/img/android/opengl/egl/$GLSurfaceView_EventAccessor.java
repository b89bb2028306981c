/*
 * Routes editor show-state events to GLSurfaceView instances. RESUME calls onResumeEvent and PAUSE
 * calls onPauseEvent, both dispatched synchronously, and a view added after RESUME has already
 * occurred is resumed at once.
 */
package ly.img.android.opengl.egl;

import ly.img.android.events.$EventCall_EditorShowState_PAUSE;
import ly.img.android.events.$EventCall_EditorShowState_RESUME;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

@Deprecated
public class $GLSurfaceView_EventAccessor extends $EventSet implements $EventCall_EditorShowState_RESUME.Synchrony<GLSurfaceView>, $EventCall_EditorShowState_PAUSE.Synchrony<GLSurfaceView> {

    /**
     * These names match the keys the $EventCall classes put into
     * ImglyEventDispatcher.eventInterfaces, so each one pairs with a $callEvent method below.
     */
    private static final String[] eventNames = {
            "EditorShowState.RESUME",
            "EditorShowState.PAUSE"};
    /**
     * Empty, so no event reaches these views through the main-thread path.
     */
    private static final String[] mainThreadEventNames = {};

    @Override
    public synchronized void add(Object object) {
        GLSurfaceView rawObject = (GLSurfaceView) object;
        super.add(rawObject);
        // If RESUME is already among the inherited initStates, the new view catches up immediately
        // instead of waiting for the next RESUME. Because add is synchronized, this check and the
        // insertion happen under one lock.
        if (initStates.contains("EditorShowState.RESUME")) {
            rawObject.onResumeEvent();
        }
    }

    @Override
    public String[] getSyncronEventNames() {
        return eventNames;
    }

    @Override
    public String[] getMainThreadEventNames() {
        return mainThreadEventNames;
    }

    @Override
    public void $callEvent_EditorShowState_RESUME(GLSurfaceView object) {
        object.onResumeEvent();
    }

    @Override
    public void $callEvent_EditorShowState_PAUSE(GLSurfaceView object) {
        object.onPauseEvent();
    }
}
