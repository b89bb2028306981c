package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.textures.GlSourceTileTexture
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

/**
 * Bound mutable property reference to [RoxLoadOperation]'s sourceTileTexture.
 */
internal class RoxLoadOperationOnVideoSeekStop1(private val operation: RoxLoadOperation) : MutablePropertyReference0(operation) {
    /**
     * This must match the RoxLoadOperation property name that the accessors below use.
     */
    override val name: String
        get() = "sourceTileTexture"

    /**
     * The signature has to stay in sync with the getter's name and its GlSourceTileTexture return
     * type.
     */
    override fun getSignature(): String = "getSourceTileTexture()Lly/img/android/opengl/textures/GlSourceTileTexture;"

    override fun getOwner(): KDeclarationContainer = RoxLoadOperation::class

    override fun get(): Any? {
        return operation.sourceTileTexture
    }

    /**
     * The nullable cast lets callers reset the texture; a non-texture value throws.
     */
    override fun set(value: Any?) {
        operation.sourceTileTexture = value as GlSourceTileTexture?
    }
}
