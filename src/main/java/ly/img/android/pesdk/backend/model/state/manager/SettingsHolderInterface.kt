package ly.img.android.pesdk.backend.model.state.manager

/**
 * Something that holds settings models, such as [SettingsList].
 */
interface SettingsHolderInterface
