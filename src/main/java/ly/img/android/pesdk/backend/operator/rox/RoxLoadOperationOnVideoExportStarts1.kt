package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.textures.GlSourceTileTexture
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

/**
 * Bound mutable property reference to [RoxLoadOperation]'s sourceTileTexture.
 */
internal class RoxLoadOperationOnVideoExportStarts1(private val operation: RoxLoadOperation) : MutablePropertyReference0(operation) {
    /**
     * The reflected name has to match the RoxLoadOperation property that this reference reads and
     * writes.
     */
    override val name: String
        get() = "sourceTileTexture"

    /**
     * The signature must describe the getter of the same property, with GlSourceTileTexture as its
     * return type.
     */
    override fun getSignature(): String = "getSourceTileTexture()Lly/img/android/opengl/textures/GlSourceTileTexture;"

    override fun getOwner(): KDeclarationContainer = RoxLoadOperation::class

    override fun get(): Any? {
        return operation.sourceTileTexture
    }

    /**
     * Passing null is allowed and clears the field; values of other types make the cast throw.
     */
    override fun set(value: Any?) {
        operation.sourceTileTexture = value as GlSourceTileTexture?
    }
}
