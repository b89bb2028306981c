package ly.img.android.pesdk.backend.model.state

import android.graphics.Color
import android.os.Parcel

import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.LayerList

/**
 * The layers that the preview and the export draw over the image, bottom first; the watermark is
 * always the last.
 */
class LayerListSettings : ImglySettings() {

    /** Made on first use, when the product is known. */
    val layerSettingsList: LayerList by lazy { LayerList(this) }

    /** The colour behind the image. */
    var backgroundColor: Int = Color.BLACK
        set(value) {
            field = value
            dispatchEvent(Event.BACKGROUND_COLOR)
        }

    /** Puts the layer on top of the others; a layer that is in the list already stays where it is. */
    fun addLayer(layer: LayerSettings) {
        // The list itself is the lock, and bringToFront uses the same one.
        synchronized(layerSettingsList) {
            // The check and the add share one lock, so two concurrent adds of the same layer list
            // it once. The early return skips the event.
            if (layerSettingsList.contains(layer)) return
            layerSettingsList.add(layer)
        }
        dispatchEvent(Event.LAYER_LIST)
    }

    /**
     * The settings of one layer. A model that the StateHandler creates puts itself into the list
     * when it is created.
     */
    abstract class LayerSettings : ImglySettings {

        constructor() : super()

        protected constructor(parcel: Parcel?) : super(parcel)

        @Volatile
        private var layer: LayerI? = null

        protected abstract fun createLayer(): LayerI

        /** The layer of these settings, made on first request. */
        fun getLayer(): LayerI = layer ?: synchronized(this) {
            // Checked again under the lock, so createLayer runs at most once per settings object.
            layer ?: createLayer().also { layer = it }
        }

        /** The id of the tool that edits the layer, or null. */
        abstract fun getLayerToolId(): String?

        /** True if the list holds at most one of these. */
        abstract fun isSingleton(): Boolean

        /** The canvas mode flags while the layer is active, or null for none. */
        open fun layerCanvasMode(): Int? = null

        /** How far the preview zooms out while the layer's tool is active. */
        open fun getScaleDownFactor(): Float = 1f

        /** Moves the layer to the top of the list. */
        open fun bringToFront() {
            val layerListSettings = getStateModel(LayerListSettings::class.java)
            synchronized(layerListSettings.layerSettingsList) {
                // Removed first because addLayer leaves an already listed layer where it is.
                // Re-adding then puts it at the end, which is the top.
                layerListSettings.layerSettingsList.remove(this)
            }
            layerListSettings.addLayer(this)
        }

        override fun onCreate() {
            super.onCreate()
            // Every created model adds itself; addLayer ignores a second add of the same layer.
            getStateModel(LayerListSettings::class.java).addLayer(this)
        }
    }

    @ImglyEvents
    object Event {
        private const val CLASS = "LayerListSettings"

        /** A layer was added or moved. */
        const val LAYER_LIST = "$CLASS.LAYER_LIST"

        const val BACKGROUND_COLOR = "$CLASS.BACKGROUND_COLOR"
    }
}
