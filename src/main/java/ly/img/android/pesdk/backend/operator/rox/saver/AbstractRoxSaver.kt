package ly.img.android.pesdk.backend.operator.rox.saver

import kotlin.reflect.KProperty
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.backend.operator.rox.models.Request

/**
 * Base of the savers that [RoxSaveOperation] runs on the GL thread: [setup], [startExport],
 * [processChunk] with 0, 1, ... until it returns true, then [finishingExport].
 */
abstract class AbstractRoxSaver(private val saveOperation: RoxSaveOperation) {

    val stateHandler: StateHandler
        get() = saveOperation.stateHandler

    /**
     * Filled by each SetupInit as the subclass declares its properties, so setup runs them in
     * declaration order.
     */
    private val setupBlocks = ArrayList<SetupInit<*>>()

    /** Initializes the properties delegated to [SetupInit], in the order they were declared. */
    fun setup() {
        // Must run before any SetupInit property is read; until then the getter answers null.
        setupBlocks.forEach { it.init() }
    }

    abstract fun startExport()

    abstract fun startChunkBench()

    /** @return true once the last chunk is done. */
    abstract fun processChunk(iterationStep: Int): Boolean

    abstract fun interruptChunkBench()

    abstract fun finishingExport()

    /** The source of the export operation in [rect], at export resolution. */
    protected fun requestTile(rect: MultiRect): GlTexture {
        val request = Request.obtain()
        // Not in preview mode, so the tile comes at export resolution.
        request.setIsPreviewMode(false).setRegion(rect)
        val texture = saveOperation.requestSourceAsTexture(request)
        // Only the request goes back to the pool; the texture is still returned.
        request.recycle()
        return texture
    }

    /** Shows an exported chunk; nothing here shows the progress of an export. */
    protected open fun updatePreviewTexture(texture: GlTexture) {}

    /** A property made by [setup], on the GL thread. */
    protected inner class SetupInit<T>(private val initializer: () -> T) {
        private var value: T? = null

        init {
            // Registers itself while the saver's properties are initialized; this is why the class
            // is inner.
            setupBlocks.add(this)
        }

        fun init() {
            value = initializer()
        }

        @Suppress("UNCHECKED_CAST")
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value as T
    }
}
