package ly.img.android.pesdk.backend.model.constant

/**
 * How a settings value is kept in a save state and brought back on revert.
 */
enum class RevertStrategy {
    /** Not saved, not reverted. */
    NONE,
    /** The value itself is saved. */
    PRIMITIVE,
    /** A copy is saved and a copy is restored, for values that are changed in place. */
    CLONE_REVERT,
    /** The value is a list of settings; each entry saves and reverts its own state. */
    SETTINGS_LIST_REVERT,
    /** The value implements [ly.img.android.pesdk.backend.model.state.manager.Settings.Revertible]. */
    REVERTIBLE_INTERFACE
}
