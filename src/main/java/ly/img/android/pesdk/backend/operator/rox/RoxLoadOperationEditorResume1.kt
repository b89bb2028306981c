package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.textures.GlSourceTileTexture
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

/**
 * Bound mutable property reference to [RoxLoadOperation]'s sourceTileTexture.
 */
internal class RoxLoadOperationEditorResume1(private val operation: RoxLoadOperation) : MutablePropertyReference0(operation) {
    /**
     * This must stay the same as the property that get and set read and write on the bound
     * operation.
     */
    override val name: String
        get() = "sourceTileTexture"

    /**
     * The descriptor names the getter that returns a nullable GlSourceTileTexture and must track
     * any change to the property's type.
     */
    override fun getSignature(): String = "getSourceTileTexture()Lly/img/android/opengl/textures/GlSourceTileTexture;"

    override fun getOwner(): KDeclarationContainer = RoxLoadOperation::class

    override fun get(): Any? {
        return operation.sourceTileTexture
    }

    /**
     * A null value clears the texture; a value that is not a GlSourceTileTexture fails the cast.
     */
    override fun set(value: Any?) {
        operation.sourceTileTexture = value as GlSourceTileTexture?
    }
}
