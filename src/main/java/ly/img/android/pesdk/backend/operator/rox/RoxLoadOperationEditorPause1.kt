package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.textures.GlSourceTileTexture
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

/**
 * Bound mutable property reference to [RoxLoadOperation]'s sourceTileTexture.
 */
internal class RoxLoadOperationEditorPause1(private val operation: RoxLoadOperation) : MutablePropertyReference0(operation) {
    /**
     * Reflection reports this name, so it has to match the property on RoxLoadOperation that get
     * and set read and write.
     */
    override val name: String
        get() = "sourceTileTexture"

    /**
     * This JVM getter signature has to agree with the property's Kotlin type,
     * GlSourceTileTexture?, or reflective lookups will not resolve.
     */
    override fun getSignature(): String = "getSourceTileTexture()Lly/img/android/opengl/textures/GlSourceTileTexture;"

    override fun getOwner(): KDeclarationContainer = RoxLoadOperation::class

    override fun get(): Any? {
        return operation.sourceTileTexture
    }

    /**
     * The cast accepts null, so the texture can be cleared; any value of another type throws
     * ClassCastException.
     */
    override fun set(value: Any?) {
        operation.sourceTileTexture = value as GlSourceTileTexture?
    }
}
