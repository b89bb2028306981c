package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import kotlin.math.max
import ly.img.android.opengl.canvas.GlBlit
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.operator.rox.models.ResultI

/**
 * The tail of the preview chain: requests the image at about screen resolution and draws it with
 * the world transformation into the current frame buffer, the screen.
 */
class RoxScreenOperation : RoxOperation() {

    private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }

    private val shape by SetupInit { GlBlit() }
    private val shapeDraw by SetupInit { GlProgramShapeDraw() }

    private val viewport = IntArray(4)
    private val vertices = FloatArray(16)

    override fun getEstimatedMemoryConsumptionFactor(): Float = 1f

    override fun setup() {}

    override fun doOperation(requested: Requested, result: ResultI) {
        // The current viewport size maps screen pixels to clip space below.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
        val imageRect = showState.imageRect
        val region = MultiRect.obtain(imageRect.left, imageRect.top, imageRect.right, imageRect.bottom)
        val worldTransformation = showState.obtainWorldTransformation()
        // One texel per screen pixel when the image is shown smaller than its size.
        val scale = worldTransformation.mapRadius(1f)
        val texture = requestSourceAsTexture(requested) {
            // Example: a scale of 0.25 passes 4; a scale of 0, below 0, or 1 and more passes 1.
            setRegion(region, if (scale > 0f && scale < 1f) 1 / scale else 1f, 0)
        }

        // Corners top left, bottom left, top right, bottom right on the screen, whose top is clip y 1.
        val corners = floatArrayOf(
                region.left, region.top, region.left, region.bottom,
                region.right, region.top, region.right, region.bottom
        )
        worldTransformation.mapPoints(corners)
        // Both are recycled here, after the corners are mapped; neither may be used below.
        worldTransformation.recycle()
        region.recycle()
        for (i in 0 until 4) {
            // Screen x 0 maps to -1 and the viewport width to 1; for a width of 1080, x 540 gives
            // 0. max(1, ...) avoids dividing by a zero width.
            vertices[i * 4] = corners[i * 2] / max(1, viewport[2]) * 2 - 1
            // Flipped, because screen y grows downwards while clip y grows upwards.
            vertices[i * 4 + 1] = 1 - corners[i * 2 + 1] / max(1, viewport[3]) * 2
            // Texture coordinates: the two left corners take u 0, the top corners v 0.
            vertices[i * 4 + 2] = if (i < 2) 0f else 1f
            vertices[i * 4 + 3] = if (i % 2 == 0) 0f else 1f
        }
        shape.updateVerticesData(vertices)
        shapeDraw.setUseDynamicInput(texture.isExternalTexture)
        shapeDraw.use()
        shapeDraw.setUniformImage(texture)
        shape.enable(shapeDraw)
        shape.draw()
        shape.disable()

        result.setResult(texture)
    }
}
