package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * A settings model: parcelable, and able to save its values and revert to them.
 */
abstract class Settings<E : Enum<*>> : StateObservable<E>, Parcelable {

    constructor() : super(null)

    constructor(parcel: Parcel?) : super(parcel)

    /**
     * Valid only once a handler has bound the model; before that the !! throws.
     */
    val settingsHandler: StateHandler
        get() = boundHandler!!

    protected open fun hasStateHandler(): Boolean = boundHandler != null

    /** Binds a model that the handler did not create to the handler. */
    fun crossBind(stateHandler: StateHandler) = onBind(stateHandler)

    /**
     * Goes through the handler, so it answers the instance the handler registered for that class.
     */
    fun <T : Settings<*>> getSettingsModel(type: Class<T>): T = settingsHandler.getStateModel(type)

    abstract fun hasNonDefaults(): Boolean

    open fun excludeInParcel(): Boolean = false

    protected abstract fun createValueDump(): Array<Any?>

    protected abstract fun restoreValueDump(dump: Array<Any?>): Boolean

    /** Saves the current values, which [revertState] brings back. */
    fun saveInitState(): SaveState = SaveState(createValueDump())

    open fun revertState(saveState: SaveState) {
        restoreValueDump(saveState.dump)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    /**
     * The saved values of one settings model, each kept as its [RevertStrategy] says.
     */
    class SaveState internal constructor(internal val dump: Array<Any?>) {

        /** A settings model in a list, with its values at the time the list was saved. */
        class SettingsListHistoryItem<T : Settings<*>>(val layerSettings: T) {
            /**
             * Taken when the item is made, so the item reverts the layer to its values at that
             * moment.
             */
            private val saveState = SaveState(layerSettings.createValueDump())

            fun revertState() = layerSettings.revertState(saveState)
        }

        companion object {
            /**
             * NONE keeps nothing, PRIMITIVE keeps the reference itself, CLONE_REVERT keeps a
             * parcel copy, and REVERTIBLE_INTERFACE lets the value save itself.
             */
            fun createDumpByStrategy(value: Any?, strategy: RevertStrategy): Any? = when (strategy) {
                RevertStrategy.NONE -> null
                RevertStrategy.PRIMITIVE -> value
                RevertStrategy.CLONE_REVERT -> copy(value)
                // Models excluded from the parcel get no history item, so a revert leaves them as
                // they are.
                RevertStrategy.SETTINGS_LIST_REVERT -> (value as Iterable<*>)
                        .filter { it is Settings<*> && !it.excludeInParcel() }
                        .map { SettingsListHistoryItem(it as Settings<*>) }
                RevertStrategy.REVERTIBLE_INTERFACE -> (value as Revertible<*>).createSavedState()
            }

            /** The value to restore from a dump; a cloned dump is copied again so it stays untouched. */
            fun unwrapDumpByStrategy(dump: Any?, strategy: RevertStrategy): Any? =
                    if (strategy == RevertStrategy.CLONE_REVERT) copy(dump) else dump

            /** A deep copy through a parcel; the value must be parcelable or serializable. */
            private fun copy(value: Any?): Any? {
                if (value == null) return null
                val parcel = Parcel.obtain()
                try {
                    // writeValue writes a type tag, so readValue rebuilds a value of the same
                    // type.
                    parcel.writeValue(value)
                    // Rewind first, because the write left the position at the end of the data.
                    parcel.setDataPosition(0)
                    // The value's own class loader lets the read find its class.
                    return parcel.readValue(value.javaClass.classLoader)
                } finally {
                    // Recycled in finally, also when the value cannot be written or read.
                    parcel.recycle()
                }
            }
        }
    }

    /** A value that saves and reverts its own state. */
    interface Revertible<T> {
        fun createSavedState(): T?

        fun revertState(savedState: T?)
    }
}
