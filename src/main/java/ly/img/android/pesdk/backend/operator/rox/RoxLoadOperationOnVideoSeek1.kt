package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.textures.GlSourceTileTexture
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

/**
 * Bound mutable property reference to [RoxLoadOperation]'s sourceTileTexture.
 */
internal class RoxLoadOperationOnVideoSeek1(private val operation: RoxLoadOperation) : MutablePropertyReference0(operation) {
    /**
     * Keep this equal to the real property name so that reflection and equality checks between
     * references agree.
     */
    override val name: String
        get() = "sourceTileTexture"

    /**
     * This JVM descriptor must change together with the property's declared type or its getter
     * name.
     */
    override fun getSignature(): String = "getSourceTileTexture()Lly/img/android/opengl/textures/GlSourceTileTexture;"

    override fun getOwner(): KDeclarationContainer = RoxLoadOperation::class

    override fun get(): Any? {
        return operation.sourceTileTexture
    }

    /**
     * This writes straight through to the bound operation; null is accepted, and foreign types
     * throw at the cast.
     */
    override fun set(value: Any?) {
        operation.sourceTileTexture = value as GlSourceTileTexture?
    }
}
