package ly.img.android.pesdk.backend.model.state.manager

/**
 * The settings models of one editor, starting with the given ones (for example models restored
 * from a parcel). A request for a class answers the model that is an instance of it, so a base
 * class finds its registered subclass; a missing model is created.
 */
class SettingsList(vararg models: Settings<*>) : SettingsHolderInterface {
    /**
     * A copy of the vararg array, so models added later do not change the caller's array.
     */
    private val models = arrayListOf(*models)

    /**
     * Synchronized so two callers asking for a missing class create and add only one model.
     */
    @Synchronized
    fun <T : Settings<*>> getSettingsModel(type: Class<T>): T =
        type.cast(models.firstOrNull { type.isInstance(it) } ?: type.getDeclaredConstructor().newInstance().also { models.add(it) })
}
