package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.textures.GlSourceTileTexture
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

/**
 * Bound mutable property reference to [RoxLoadOperation]'s sourceTileTexture.
 */
internal class RoxLoadOperationUploadImageToTexture1(private val operation: RoxLoadOperation) : MutablePropertyReference0(operation) {
    /**
     * This must match the property name on RoxLoadOperation that this reference reads and writes.
     */
    override val name: String
        get() = "sourceTileTexture"

    /**
     * The getter signature has to track the property's GlSourceTileTexture type and its getter
     * name.
     */
    override fun getSignature(): String = "getSourceTileTexture()Lly/img/android/opengl/textures/GlSourceTileTexture;"

    override fun getOwner(): KDeclarationContainer = RoxLoadOperation::class

    override fun get(): Any? {
        return operation.sourceTileTexture
    }

    /**
     * Null resets the texture; a value of any other type fails the cast.
     */
    override fun set(value: Any?) {
        operation.sourceTileTexture = value as GlSourceTileTexture?
    }
}
