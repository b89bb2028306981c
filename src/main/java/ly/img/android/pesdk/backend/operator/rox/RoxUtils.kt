package ly.img.android.pesdk.backend.operator.rox

import kotlin.math.max
import kotlin.math.roundToInt
import ly.img.android.opengl.canvas.GlBlit
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation

/**
 * Renders a transformed [region] in [chunkCount] x [chunkCount] chunks. The transformation maps the
 * region into the space of the untransformed content, whose bounding box is split into the chunks.
 */
class RoxUtils(private val region: MultiRect, private val chunkCount: Int, private val transformation: Transformation) {

    /**
     * Sizes [target] to the region and clears it, then draws each chunk that [block] renders
     * untransformed at its place in the region. Rows of [target] run from the region's top down.
     */
    fun transformRequest(target: GlFrameBufferTexture, block: (MultiRect) -> GlTexture) {
        // At least 1 x 1, so a region under half a pixel wide (rounding to 0) still gets a buffer.
        val width = max(1, region.width.roundToInt())
        val height = max(1, region.height.roundToInt())
        target.changeSize(width, height)
        // One empty recording with true clears the target; the chunks are added to it afterwards.
        target.startRecord(true)
        target.stopRecord()

        // The region mapped into content space; this box is what is split into chunks.
        val bounds = MultiRect.obtain(region).also { transformation.mapRect(it) }
        val inverse = transformation.obtainInverted()
        val shape = GlBlit()
        val program = GlProgramShapeDraw()
        val corners = FloatArray(8)
        val vertices = FloatArray(16)
        for (row in 0 until chunkCount) for (column in 0 until chunkCount) {
            // Example: chunkCount 2 and bounds 0 to 100 wide give column 1 the range 50 to 100.
            val cell = MultiRect.obtain(
                    bounds.left + bounds.width * column / chunkCount,
                    bounds.top + bounds.height * row / chunkCount,
                    bounds.left + bounds.width * (column + 1) / chunkCount,
                    bounds.top + bounds.height * (row + 1) / chunkCount
            )
            val texture = block(cell)
            // Corners top left, bottom left, top right, bottom right: a triangle strip.
            corners[0] = cell.left; corners[1] = cell.top
            corners[2] = cell.left; corners[3] = cell.bottom
            corners[4] = cell.right; corners[5] = cell.top
            corners[6] = cell.right; corners[7] = cell.bottom
            // The corners are copied before the cell goes back to the pool.
            cell.recycle()
            // Back into region space, so a rotated transformation gives a rotated quad.
            inverse.mapPoints(corners)
            for (i in 0 until 4) {
                // region.left maps to -1 and region.right to 1; for a region from 100 to 300, x
                // 200 gives 0.
                vertices[i * 4] = (corners[i * 2] - region.left) / region.width * 2 - 1
                // Not flipped: the region's top is clip y -1, which is row 0 of the target.
                vertices[i * 4 + 1] = (corners[i * 2 + 1] - region.top) / region.height * 2 - 1
                vertices[i * 4 + 2] = if (i < 2) 0f else 1f
                vertices[i * 4 + 3] = if (i % 2 == 0) 0f else 1f
            }
            shape.updateVerticesData(vertices)
            // false keeps the chunks already drawn.
            target.startRecord(false)
            program.setUseDynamicInput(texture.isExternalTexture)
            program.use()
            program.setUniformImage(texture)
            shape.enable(program)
            shape.draw()
            shape.disable()
            target.stopRecord()
        }
        // The shape and program are made on every call and released here.
        shape.releaseGlContext()
        program.releaseGlContext()
        inverse.recycle()
        bounds.recycle()
    }
}
