/*
 * Registers one instance of this handler in ImglyEventDispatcher.eventInterfaces under
 * "VideoState.VIDEO_START" when the class is loaded. It passes each element of an iterable to that
 * iterable's own handler method, either through the Synchrony interface or the MainThread one.
 */
package ly.img.android.events;

public class $EventCall_VideoState_VIDEO_START implements ly.img.android.pesdk.backend.model.EventCall {

    static {ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher.eventInterfaces.put("VideoState.VIDEO_START", new $EventCall_VideoState_VIDEO_START()); }

    @Override
    public void call(Iterable<Object> iterable) {
        // The cast applies to the iterable, not the element, so the passed iterable must also
        // implement Synchrony or a ClassCastException is thrown.
        for (Object object : iterable) { ((ly.img.android.events.$EventCall_VideoState_VIDEO_START.Synchrony) iterable).$callEvent_VideoState_VIDEO_START(object); }
    }

    @Override
    public void callInMainThread(Iterable<Object> iterable) {
        for (Object object : iterable) { ((ly.img.android.events.$EventCall_VideoState_VIDEO_START.MainThread) iterable).$callEvent_VideoState_VIDEO_START_MAIN_TREAD(object); }
    }

    public interface MainThread<T> {
        void $callEvent_VideoState_VIDEO_START_MAIN_TREAD(T object);
    }

    public interface Synchrony<T> {
        void $callEvent_VideoState_VIDEO_START(T object);
    }
}
