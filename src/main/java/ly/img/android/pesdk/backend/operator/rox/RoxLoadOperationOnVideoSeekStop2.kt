package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.textures.GlSourceTileTexture
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

/**
 * Bound mutable property reference to [RoxLoadOperation]'s sourceTileTexture.
 */
internal class RoxLoadOperationOnVideoSeekStop2(private val operation: RoxLoadOperation) : MutablePropertyReference0(operation) {
    /**
     * Reflection relies on this being the actual name of the property that is read and written
     * here.
     */
    override val name: String
        get() = "sourceTileTexture"

    /**
     * This must describe the real getter, including its GlSourceTileTexture return descriptor.
     */
    override fun getSignature(): String = "getSourceTileTexture()Lly/img/android/opengl/textures/GlSourceTileTexture;"

    override fun getOwner(): KDeclarationContainer = RoxLoadOperation::class

    override fun get(): Any? {
        return operation.sourceTileTexture
    }

    /**
     * Null clears the texture; any other type is rejected by the cast.
     */
    override fun set(value: Any?) {
        operation.sourceTileTexture = value as GlSourceTileTexture?
    }
}
