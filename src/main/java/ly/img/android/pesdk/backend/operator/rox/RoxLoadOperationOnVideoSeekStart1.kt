package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.textures.GlSourceTileTexture
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

/**
 * Bound mutable property reference to [RoxLoadOperation]'s sourceTileTexture.
 */
internal class RoxLoadOperationOnVideoSeekStart1(private val operation: RoxLoadOperation) : MutablePropertyReference0(operation) {
    /**
     * This name identifies the property and must match the field that get and set reach on the
     * operation.
     */
    override val name: String
        get() = "sourceTileTexture"

    /**
     * The getter descriptor has to describe a method that returns GlSourceTileTexture so that
     * reflective resolution succeeds.
     */
    override fun getSignature(): String = "getSourceTileTexture()Lly/img/android/opengl/textures/GlSourceTileTexture;"

    override fun getOwner(): KDeclarationContainer = RoxLoadOperation::class

    override fun get(): Any? {
        return operation.sourceTileTexture
    }

    /**
     * Null is a valid value and clears the texture; a wrong type fails with a ClassCastException.
     */
    override fun set(value: Any?) {
        operation.sourceTileTexture = value as GlSourceTileTexture?
    }
}
