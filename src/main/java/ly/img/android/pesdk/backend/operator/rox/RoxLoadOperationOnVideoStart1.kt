package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.textures.GlSourceTileTexture
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

/**
 * Bound mutable property reference to [RoxLoadOperation]'s sourceTileTexture.
 */
internal class RoxLoadOperationOnVideoStart1(private val operation: RoxLoadOperation) : MutablePropertyReference0(operation) {
    /**
     * This has to equal the name of the property that the get and set overrides access.
     */
    override val name: String
        get() = "sourceTileTexture"

    /**
     * The JVM descriptor of the getter must match the property's nullable GlSourceTileTexture
     * type.
     */
    override fun getSignature(): String = "getSourceTileTexture()Lly/img/android/opengl/textures/GlSourceTileTexture;"

    override fun getOwner(): KDeclarationContainer = RoxLoadOperation::class

    override fun get(): Any? {
        return operation.sourceTileTexture
    }

    /**
     * Assignment goes to the bound instance; null is allowed and wrong types throw at the cast.
     */
    override fun set(value: Any?) {
        operation.sourceTileTexture = value as GlSourceTileTexture?
    }
}
