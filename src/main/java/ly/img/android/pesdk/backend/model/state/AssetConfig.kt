package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The assets the editor is configured with, in the order they were added. It starts with the
 * free crop.
 */
class AssetConfig : ImglySettings() {

    /**
     * FREE_CROP is always the first entry, so a lookup by its id finds it before any added asset
     * with the same id.
     */
    private val assets = mutableListOf(CropAspectAsset.FREE_CROP)

    /** Adds assets after the present ones. */
    fun addAsset(vararg newAssets: CropAspectAsset) {
        synchronized(assets) { assets.addAll(newAssets) }
        // Dispatched after the lock is released.
        dispatchEvent(Event.CONFIG_DIRTY)
    }

    /** All assets of the given type, in order. */
    fun <T : CropAspectAsset> getAssetMap(type: Class<T>): List<T> = synchronized(assets) {
        // filterIsInstance builds a new list, so callers can iterate it outside the lock.
        assets.filterIsInstance(type)
    }

    /** The first asset of the given type with that id, or null. */
    fun <T : CropAspectAsset> getAssetById(type: Class<T>, id: String): T? =
            getAssetMap(type).firstOrNull { it.id == id }

    @ImglyEvents
    object Event {
        private const val CLASS = "AssetConfig"

        const val CONFIG_DIRTY = "$CLASS.CONFIG_DIRTY"
    }
}
