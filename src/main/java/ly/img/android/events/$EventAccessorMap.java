/*
 * Builds a fixed lookup table from thirteen classes to the accessor class paired with each, filled
 * once when this class is initialized. Lookups go by exact Class key, so get() on a subclass of a
 * listed class finds nothing unless that subclass has its own entry.
 */
package ly.img.android.events;

import java.util.HashMap;

import ly.img.android.opengl.egl.$GLSurfaceView_EventAccessor;
import ly.img.android.opengl.egl.GLSurfaceView;
import ly.img.android.pesdk.backend.layer.$TransformUILayer_EventAccessor;
import ly.img.android.pesdk.backend.layer.TransformUILayer;
import ly.img.android.pesdk.backend.layer.base.$GlLayerBase_EventAccessor;
import ly.img.android.pesdk.backend.layer.base.$UILayer_EventAccessor;
import ly.img.android.pesdk.backend.layer.base.GlLayerBase;
import ly.img.android.pesdk.backend.layer.base.UILayer;
import ly.img.android.pesdk.backend.model.state.$EditorShowState_EventAccessor;
import ly.img.android.pesdk.backend.model.state.$LayerListSettings_EventAccessor;
import ly.img.android.pesdk.backend.model.state.$LoadState_EventAccessor;
import ly.img.android.pesdk.backend.model.state.$TransformSettings_EventAccessor;
import ly.img.android.pesdk.backend.model.state.$VideoState_EventAccessor;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.operator.rox.$RoxLayerCombineOperation_EventAccessor;
import ly.img.android.pesdk.backend.operator.rox.$RoxLoadOperation_EventAccessor;
import ly.img.android.pesdk.backend.operator.rox.$RoxScreenOperation_EventAccessor;
import ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation;
import ly.img.android.pesdk.backend.views.$GlGround_EventAccessor;
import ly.img.android.pesdk.backend.views.GlGround;

/**
 * Maps classes to their generated $EventAccessor classes.
 */
public final class $EventAccessorMap {
    /**
     * The JVM runs the static initializer once, before any access to this field, so a reader never
     * sees a half-filled table. HashMap itself is unsynchronized, and the field is public and
     * mutable, so any later put changes what every reader sees.
     */
    public final static HashMap<Class<?>, Class<?>> classAccessorsMap = new HashMap<>();

    static {
        // All thirteen keys differ, so no put overwrites an earlier one and the map ends with
        // thirteen entries. HashMap keeps no order, so the order of these lines does not matter;
        // for example get(VideoState.class) yields $VideoState_EventAccessor.class.
        classAccessorsMap.put(GlLayerBase.class, $GlLayerBase_EventAccessor.class);
        classAccessorsMap.put(TransformUILayer.class, $TransformUILayer_EventAccessor.class);
        classAccessorsMap.put(TransformSettings.class, $TransformSettings_EventAccessor.class);
        classAccessorsMap.put(GlGround.class, $GlGround_EventAccessor.class);
        classAccessorsMap.put(UILayer.class, $UILayer_EventAccessor.class);
        classAccessorsMap.put(VideoState.class, $VideoState_EventAccessor.class);
        classAccessorsMap.put(GLSurfaceView.class, $GLSurfaceView_EventAccessor.class);
        classAccessorsMap.put(RoxLoadOperation.class, $RoxLoadOperation_EventAccessor.class);
        classAccessorsMap.put(EditorShowState.class, $EditorShowState_EventAccessor.class);
        classAccessorsMap.put(LayerListSettings.class, $LayerListSettings_EventAccessor.class);
        classAccessorsMap.put(RoxLayerCombineOperation.class, $RoxLayerCombineOperation_EventAccessor.class);
        classAccessorsMap.put(RoxScreenOperation.class, $RoxScreenOperation_EventAccessor.class);
        classAccessorsMap.put(LoadState.class, $LoadState_EventAccessor.class);
    }
}
