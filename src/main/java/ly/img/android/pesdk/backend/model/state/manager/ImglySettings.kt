/*
 * Keeps each delegated settings property as a ValueImp, registered in the order its delegate is
 * created. That registration index ties together the dump array, the parcel entries and the change
 * marker array. A parcel holds a count followed by one ParcelValue per value. The parcel
 * constructor caches these entries, and each value registered afterwards takes its own entry in
 * its init block. onCreate then unlocks or locks every value depending on isAllowedWithLicensed,
 * and dumps and restores go through each value's revert strategy.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import java.io.Serializable
import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.kotlin_extension.KParcelable

abstract class ImglySettings : Settings<Enum<*>> {

    private var values: ArrayList<ValueImp<*>> = arrayListOf()
    /**
     * The array size is fixed on first access, so values registered after that have no entry; read
     * it only once every delegate exists.
     */
    protected val changeMarkerList by lazy {
        Array(values.size) {
            values[it].isHasChangesMarker
        }
    }
    private var parcelCache = mutableListOf<ParcelValue?>()

    /**
     * Becomes true as soon as any value with a strategy other than NONE registers, and never goes
     * back to false.
     */
    var hasRevertibleValues = false
        private set

    /**
     * Read by each ValueImp.init during onCreate; false locks every value.
     */
    protected open val isAllowedWithLicensed: Boolean
        get() = true

    override fun createValueDump() = Array(values.size) {
        values[it].createDump()
    }

    interface Value<T> {
        operator fun getValue(thisRef: Settings<*>, property: KProperty<*>): T
        operator fun setValue(thisRef: Settings<*>, property: KProperty<*>, value: T)
    }

    /**
     * The dump must be indexed like values. restoreDump stays on the left of the or so it runs for
     * each value. Because restoreDump returns true, the result is false only when there are no
     * values.
     */
    override fun restoreValueDump(dump: Array<Any?>): Boolean {
        var anyChange = false
        values.forEachIndexed { index, valueImp ->
            anyChange = valueImp.restoreDump(dump[index]) || anyChange
        }
        return anyChange
    }

    override fun onCreate() {
        super.onCreate()
        values.forEach { it.init() }
    }

    /**
     * The count and the order here must match what the parcel constructor reads.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(values.size)
        values.forEach { dest.writeParcelable(ParcelValue(it), 0) }
    }

    /**
     * isDirty is set by a parcel entry taken in the init block or by a changing set on an unlocked
     * value with a change marker.
     */
    override fun hasNonDefaults() = values.any {
        it.isDirty
    }

    private enum class LockState {UNLOCKED, LOCKED, UNINITIALIZED }

    /**
     * persistentClass null means the value is not carried in a parcel; callOnChange lists event
     * names dispatched after each unlocked set.
     */
    inner class ValueImp<T>(
            value: T,
            val persistentClass: Class<*>?,
            val revertStrategy: RevertStrategy,
            val isHasChangesMarker: Boolean,
            val callOnChange: Array<String> = arrayOf()
    ) : Value<T> {
        var value: T? = value
        /**
         * Starts equal to value; getValue reads it while the value is not unlocked.
         */
        var defaultValue: T? = value

        private var state: LockState = LockState.UNINITIALIZED
        var isDirty = false

        init {
            // A value read from the parcel before this value was registered replaces the initial value.
            val index = values.size
            parcelCache.getOrNull(index)?.also {
                parcelCache[values.size] = null
                isDirty = true
                @Suppress("UNCHECKED_CAST")
                this.value = (it.value as T? ?: value)
            }
            // The position in values becomes this value's dump, parcel and marker index.
            values.add(this)
            hasRevertibleValues = hasRevertibleValues || revertStrategy != RevertStrategy.NONE
        }

        /**
         * Unlocked values drop defaultValue and read value from then on; locked ones drop value
         * and keep reading defaultValue.
         */
        fun init() {
            if (this@ImglySettings.isAllowedWithLicensed) {
                state = LockState.UNLOCKED
                defaultValue = null
            } else {
                state = LockState.LOCKED
                value = null
            }
        }

        @Suppress("UNCHECKED_CAST")
        override operator fun getValue(thisRef: Settings<*>, property: KProperty<*>): T {
            // A still-uninitialized value reads defaultValue, which equals the initial value
            // unless a parcel entry replaced value. A locked or still-uninitialized value reads a
            // copy where its strategy clones, so changing what was read in place, before binding
            // too, can't pass the lock.
            return (if (state == LockState.UNLOCKED) value
                    else Settings.SaveState.unwrapDumpByStrategy(defaultValue, revertStrategy)) as T
        }

        internal fun createDump() = Settings.SaveState.createDumpByStrategy(value, revertStrategy)

        /**
         * Always returns true, even for NONE, which leaves the value untouched.
         */
        internal fun restoreDump(value: Any?): Boolean {
            val rawValue = Settings.SaveState.unwrapDumpByStrategy(value, revertStrategy)
            when {
                revertStrategy == RevertStrategy.SETTINGS_LIST_REVERT -> {
                    @Suppress("UNCHECKED_CAST")
                    val settingsList = this.value as MutableList<Settings<*>>
                    // The list is refilled in place from the raw dump, not rawValue; each history
                    // item is reverted first, and items of any other type are skipped.
                    settingsList.clear()
                    for (it in value as List<*>) {
                        if (it is Settings.SaveState.SettingsListHistoryItem<*>) {
                            it.revertState()
                            settingsList.add(it.layerSettings)
                        }
                    }
                }
                revertStrategy == RevertStrategy.REVERTIBLE_INTERFACE -> {
                    @Suppress("UNCHECKED_CAST")
                    (this.value as Revertible<Any>)
                            .revertState(rawValue)
                }
                revertStrategy != RevertStrategy.NONE -> {
                    @Suppress("UNCHECKED_CAST")
                    this.value = rawValue as T?
                }
            }
            return true
        }

        /**
         * In the unlocked state the dirty flag is sticky: setting 5 over 5 leaves it unset, 6 over
         * 5 sets it, and going back to 5 keeps it set. Events are dispatched even when nothing
         * changed.
         */
        override operator fun setValue(thisRef: Settings<*>, property: KProperty<*>, value: T) {
            when (state) {
                LockState.UNLOCKED -> {
                    isDirty = isDirty || (isHasChangesMarker && this.value != value)
                    this.value = value
                    callOnChange.forEach { this@ImglySettings.dispatchEvent(it) }
                }
                LockState.UNINITIALIZED -> {
                    // Assignments before onCreate clear the dirty mark a parcel entry may have
                    // set, and dispatch no events.
                    isDirty = false
                    this.value = value
                }
                LockState.LOCKED -> {
                    @Suppress("LogNotTimber")
                    Log.i("IMGLY", "INFO: Your current licence, doesn't allow to edit ${thisRef.javaClass.simpleName}. Your changes are ignored")
                }
            }
        }

        @Suppress("EXPOSED_PARAMETER_TYPE")
        fun readFrom(parcelCache: ParcelValue) {
            if (persistentClass != null) {
                @Suppress("UNCHECKED_CAST")
                value = parcelCache.value as T?
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    protected inline fun <reified T> value(value: T,
                                         persistent: Boolean = true,
                                         revertStrategy: RevertStrategy = RevertStrategy.PRIMITIVE,
                                         isHasChangesMarker: Boolean = true,
                                         vararg callOnChange: String)
            : Value<T> {
        // A persistent value records T's class, which decides whether ParcelValue writes the value
        // at all.
        return ValueImp(value, if (persistent) T::class.java else null, revertStrategy, isHasChangesMarker, callOnChange as Array<String>)
    }

    protected inline fun <reified T> value(value: T,
                                         persistent: Boolean = true,
                                         revertStrategy: RevertStrategy = RevertStrategy.PRIMITIVE,
                                         isHasChangesMarker: Boolean = true,
                                         callOnChange: String? = null)
            : Value<T> {
        return ValueImp(value,
                if (persistent) T::class.java else null,
                revertStrategy,
                isHasChangesMarker,
                if (callOnChange != null) arrayOf(callOnChange) else arrayOf()
        )
    }

    constructor()

    /**
     * super(parcel) reads its own part first, so this block reads the entries that follow it in
     * the parcel.
     */
    protected constructor(parcel: Parcel?) : super(parcel) {
        parcel?.also {
            val classLoader = ParcelValue::class.java.classLoader
            val size = it.readInt()
            for (i in 0 until size) {
                parcelCache.add(it.readParcelable<ParcelValue>(classLoader))
            }

            // Entries handed out here are nulled so the init block of a later value cannot take
            // them again.
            values.forEachIndexed { index, valueImp ->
                valueImp.readFrom(parcelCache[index]!!)
                parcelCache[index] = null
            }

        }
    }

    @Suppress("unused")
    @SuppressLint("ParcelClassLoader")
    protected class ParcelValue : KParcelable {
        private val persistentClass: Class<*>?
        val value: Any?

        constructor(value: ValueImp<*>) {
            persistentClass = value.persistentClass
            this.value = if (persistentClass != null) value.value else null
        }

        constructor(parcel: Parcel) {
            persistentClass = parcel.readSerializable() as? Class<*>
            value = if (persistentClass != null) parcel.readValue(persistentClass.classLoader) else null
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeSerializable(persistentClass)
            if (persistentClass != null) {
                dest.writeValue(this.value)
            }
        }

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<ParcelValue?> = object : Parcelable.Creator<ParcelValue?> {
                override fun createFromParcel(source: Parcel): ParcelValue {
                    return ParcelValue(source)
                }

                override fun newArray(size: Int): Array<ParcelValue?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
