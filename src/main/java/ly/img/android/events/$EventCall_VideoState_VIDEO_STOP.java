/*
 * Does the same as the VIDEO_START handler but for the key "VideoState.VIDEO_STOP". It registers
 * itself statically and calls back the iterable's Synchrony or MainThread method once per element.
 */
package ly.img.android.events;

public class $EventCall_VideoState_VIDEO_STOP implements ly.img.android.pesdk.backend.model.EventCall {

    static { ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher.eventInterfaces.put("VideoState.VIDEO_STOP", new $EventCall_VideoState_VIDEO_STOP()); }

    @Override
    public void call(Iterable<Object> iterable) {
        // The iterable is expected to be an accessor that both holds the targets and implements
        // Synchrony, as $GLSurfaceView_EventAccessor does for its events.
        for (Object object : iterable) { ((ly.img.android.events.$EventCall_VideoState_VIDEO_STOP.Synchrony) iterable).$callEvent_VideoState_VIDEO_STOP(object); }
    }

    @Override
    public void callInMainThread(Iterable<Object> iterable) {
        for (Object object : iterable) { ((ly.img.android.events.$EventCall_VideoState_VIDEO_STOP.MainThread) iterable).$callEvent_VideoState_VIDEO_STOP_MAIN_TREAD(object); }
    }

    public interface MainThread<T> {
        void $callEvent_VideoState_VIDEO_STOP_MAIN_TREAD(T object);
    }

    public interface Synchrony<T> {
        void $callEvent_VideoState_VIDEO_STOP(T object);
    }
}
