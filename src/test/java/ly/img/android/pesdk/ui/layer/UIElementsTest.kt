package ly.img.android.pesdk.ui.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** Density 1 (Robolectric's mdpi): dp and px are the same. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UIElementsTest {

    @Before
    fun host() {
        // The elements read their density from the app context that the handler stores.
        StateHandler(RuntimeEnvironment.getApplication(), IMGLYProduct.PESDK, SettingsList())
    }

    /** A 100 x 60 box centred at (70, 50): padded by 8 on each side, its corners are (12, 12) and (128, 88). */
    private fun box() = BoundingBoxUIElement().apply {
        setSize(100f, 60f)
        setPos(70f, 50f)
    }

    /**
     * A new ARGB_8888 bitmap starts fully transparent, so an untouched pixel reads 0. The default
     * 140 x 100 leaves margin beyond the corners at (12, 12) and (128, 88).
     */
    private fun drawn(element: UIElement, w: Int = 140, h: Int = 100) =
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { element.draw(Canvas(it)) }

    private fun Bitmap.at(x: Int, y: Int) = getPixel(x, y)

    @Test
    fun boundingBoxDrawsFourCornerEdgesAndFourLines() {
        val bmp = drawn(box())
        // Each corner is an L of 14 along both sides from the corner.
        for ((x, y) in listOf(12 to 12, 12 to 24, 24 to 12, 127 to 12, 115 to 12, 127 to 24,
                12 to 87, 12 to 76, 24 to 87, 127 to 87, 115 to 87, 127 to 76)) {
            assertEquals("edge at $x,$y", Color.WHITE, bmp.at(x, y))
        }
        // The lines join the edges along the four sides, 5 away from them.
        for ((x, y) in listOf(70 to 12, 70 to 87, 12 to 50, 127 to 50, 32 to 12, 12 to 32)) {
            assertEquals("line at $x,$y", Color.WHITE, bmp.at(x, y))
        }
        // Pixel 28 falls in the gap: the edge covers 12 to 25, and the line starts after 5 more.
        // (70, 50) is the box's inside; the rest lie outside the padded box.
        for ((x, y) in listOf(28 to 12, 12 to 28, 70 to 50, 70 to 5, 5 to 50, 135 to 50)) {
            assertEquals("empty at $x,$y", 0, bmp.at(x, y))
        }
    }

    @Test
    fun boundingBoxBelowTheMinimumSizeKeepsRoomForEdgesAndGaps() {
        // 10 x 10 grows to 2 edges (14) and 2 gaps (5), 38, plus the padding: corners 54 apart around (40, 40).
        val bmp = drawn(BoundingBoxUIElement().apply { setSize(10f, 10f); setPos(40f, 40f) }, 80, 80)
        // Half of 54 is 27, so the corners are at 13 and 67 around 40, with 66 the last pixel
        // inside.
        assertEquals(Color.WHITE, bmp.at(13, 13))
        assertEquals(Color.WHITE, bmp.at(66, 13))
        assertEquals(Color.WHITE, bmp.at(66, 66))
        assertEquals(0, bmp.at(40, 40))
    }

    @Test
    fun touchNearACornerIsTakenByThatCornersElement() {
        val box = box()
        assertEquals(BoundingBoxUIElement.ELEMENT_TOP_LEFT, box.findTouchedElement(15f, 14f)?.id)
        // A touch outside the box still counts: (135, 5) is 7 right of and 7 above the corner
        // (128, 12), within tolerance.
        assertEquals(BoundingBoxUIElement.ELEMENT_TOP_RIGHT, box.findTouchedElement(135f, 5f)?.id)
        assertEquals(BoundingBoxUIElement.ELEMENT_BOTTOM_LEFT, box.findTouchedElement(20f, 80f)?.id)
        assertEquals(BoundingBoxUIElement.ELEMENT_BOTTOM_RIGHT, box.findTouchedElement(126f, 86f)?.id)
        // The lines are not touchable; the middle of a side is more than the tolerance (20) from any corner.
        assertNull(box.findTouchedElement(70f, 12f))
        // A touch far from every corner gives null, not the nearest corner.
        assertNull(box.findTouchedElement(500f, 500f))
    }

    @Test
    fun contrastInvertsOnlyAgainstASimilarColour() {
        val box = box()
        box.makeContrastTo(Color.BLACK)
        assertEquals(Color.WHITE, drawn(box).at(12, 12))
        // Against near-white the white drawing turns black, lines included.
        box.makeContrastTo(Color.rgb(230, 230, 230))
        assertEquals(Color.BLACK, drawn(box).at(12, 12))
        assertEquals(Color.BLACK, drawn(box).at(70, 12))
        box.resetContrast()
        assertEquals(Color.WHITE, drawn(box).at(12, 12))
    }

    @Test
    fun localBoundsKeepTheLocalSizeUnderAScalingWorld() {
        val edge = EdgeUIElement(EdgeUIElement.Type.TOP_LEFT).apply {
            setPos(20f, 20f)
            // Local bounds run from the position by the edge's 14, so 34, whatever the world
            // scale.
            worldTransformation = Transformation.permanent().apply { setScale(2f, 2f) }
        }
        val bounds = edge.obtainLocalBounds()
        assertEquals(listOf(20f, 20f, 34f, 34f), listOf(bounds.left, bounds.top, bounds.right, bounds.bottom))
        bounds.recycle()
    }

    @Test
    fun rotatedEdgeDrawsRotated() {
        val edge = EdgeUIElement(EdgeUIElement.Type.TOP_LEFT).apply { setPos(20f, 20f) }
        edge.rotation = 45f
        val bmp = drawn(edge, 40, 40)
        // Its arms now run from (20, 20) towards (30, 30) and (10, 30) instead of along the axes.
        assertEquals(Color.WHITE, bmp.at(25, 25))
        assertEquals(Color.WHITE, bmp.at(14, 25))
        // These points sat on the arms before rotation, so they must now be empty.
        assertEquals(0, bmp.at(30, 20))
        assertEquals(0, bmp.at(20, 30))
    }
}
