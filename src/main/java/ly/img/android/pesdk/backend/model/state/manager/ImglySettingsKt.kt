/*
 * Both extensions look up the settings model of type T in the list, run the block on it, and
 * return the list so calls can chain.
 */
@file:JvmName("ImglySettingsKt")

package ly.img.android.pesdk.backend.model.state.manager

inline fun <reified T: Settings<*>> SettingsList.configure(block: T.() -> Unit) : SettingsList {
    getSettingsModel(T::class.java).block()
    return this
}

inline operator fun <reified T: Settings<*>> SettingsList.invoke(block: T.() -> Unit) : SettingsList {
    getSettingsModel(T::class.java).block()
    return this
}
