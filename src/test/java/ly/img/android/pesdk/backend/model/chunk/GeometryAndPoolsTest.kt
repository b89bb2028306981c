/*
 * Checks MultiRect, Transformation, RelativeRectFast and ImageSize geometry, and the pools behind
 * obtain, recycle and RecyclerMark. The pool checks first call drain to empty a pool, so that the
 * next obtain must hand back the one object just recycled. assertSame then shows that the recycled
 * instance is reused, and its values show that it was reset. Permanent objects must stay out of
 * the pools, whether recycled directly or through a mark.
 */
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.os.Parcel
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GeometryAndPoolsTest {

    /** Empties a pool of 80, so that the next recycled object is the only one in it. */
    private fun drain(obtain: () -> Any) = repeat(80) { obtain() }

    @Test
    fun setLimitsMovesARectInsideAndKeepsItsSize() {
        // The limits are 200 x 100 from the origin.
        val limits = Rect(0, 0, 200, 100)
        val rect = MultiRect.obtain(-50f, 10f, 50f, 60f)
        rect.setLimits(limits)
        // The rect spans x -50 to 50; it is moved right by 50 to x 0 to 100, keeping its width of
        // 100 and its y range.
        assertEquals(RectF(0f, 10f, 100f, 60f), RectF(rect))

        rect.set(150f, 80f, 250f, 130f)
        rect.setLimits(limits)
        // x 150 to 250 moves left by 50 to 100 to 200, and y 80 to 130 moves up by 30 to 50 to
        // 100.
        assertEquals(RectF(100f, 50f, 200f, 100f), RectF(rect))

        // A side longer than the limits is centred on them.
        rect.set(-300f, 0f, 100f, 20f)
        rect.setLimits(limits)
        // The width of 400 is more than the limits' 200, so it is centred on their centre x 100,
        // giving -100 to 300; the height of 20 fits and stays.
        assertEquals(RectF(-100f, 0f, 300f, 20f), RectF(rect))
        rect.recycle()
    }

    @Test
    fun mapRectInsideKeepsTheCentreAndFitsOnceRotated() {
        val limits = Rect(0, 0, 400, 300)
        val rotation = Transformation.permanent()
        for (degrees in listOf(0f, 90f)) {
            // A centred 100 x 50 crop and a 160 x 80 crop near the left edge, each rotated by 0
            // and by 90 degrees about its own centre.
            for (crop in listOf(RectF(150f, 125f, 250f, 175f), RectF(20f, 100f, 180f, 180f))) {
                rotation.setRotate(degrees, crop.centerX(), crop.centerY())
                val inside = MultiRect.obtain(crop)
                rotation.mapRectInside(inside, limits, true)
                val case = "$degrees $crop -> $inside"
                assertEquals(case, crop.centerX(), inside.centerX(), 1e-3f)
                assertEquals(case, crop.centerY(), inside.centerY(), 1e-3f)
                // The aspect ratio is kept. For example, the centred crop at 0 degrees has centre
                // (200, 150) and aspect 2, so the largest fitting rect is 400 x 200, from y 50 to
                // 250; at 90 degrees it is 300 x 150, which rotated covers y 0 to 300.
                assertEquals(case, crop.width() / crop.height(), inside.width() / inside.height(), 1e-3f)

                val rotated = RectF(inside).also { rotation.mapRect(it) }
                // The rotated rect stays within the 400 x 300 limits, with a tolerance of 1e-3.
                assertTrue(case, rotated.left > -1e-3f && rotated.top > -1e-3f && rotated.right < 400.001f && rotated.bottom < 300.001f)
                // The largest such rect touches the limits.
                assertTrue(case, rotated.left < 1e-2f || rotated.top < 1e-2f || rotated.right > 399.99f || rotated.bottom > 299.99f)
                inside.recycle()
            }
        }
    }

    @Test
    fun aRelativeRectGivesBackTheAbsoluteRectItWasSetFrom() {
        val image = Rect(10, 20, 410, 320)
        val relative = RelativeRectFast(0.0, 0.0, 1.0, 1.0, 1.0)
        // The image is 400 x 300 at (10, 20), so the rect's relative sides are (50-10)/400 = 0.1,
        // (70-20)/300 = 1/6, (250-10)/400 = 0.6 and (170-20)/300 = 0.5, the values checked below.
        relative.set(image, RectF(50f, 70f, 250f, 170f))
        assertEquals(RectF(50f, 70f, 250f, 170f), RectF(relative.getMultiRect(MultiRect.obtain(), image)))
        assertTrue(relative.similarValues(0.1, 1 / 6.0, 0.6, 0.5))

        // Kept for a revert as TransformSettings keeps it (CLONE_REVERT): a copy through a parcel,
        // untouched by later changes of the original or of the restored value.
        val dump = Settings.SaveState.createDumpByStrategy(relative, RevertStrategy.CLONE_REVERT)
        relative.set(0.0, 0.0, 1.0, 1.0)
        val restored = Settings.SaveState.unwrapDumpByStrategy(dump, RevertStrategy.CLONE_REVERT) as RelativeRectFast
        restored.set(0.0, 0.0, 0.5, 0.5)
        val again = Settings.SaveState.unwrapDumpByStrategy(dump, RevertStrategy.CLONE_REVERT) as RelativeRectFast
        assertEquals(RectF(50f, 70f, 250f, 170f), RectF(again.getMultiRect(MultiRect.obtain(), image)))
    }

    @Test
    fun imageSizeSwapsSidesAtNinetyDegreesAndSurvivesAParcel() {
        // At 90 degrees, width and height report the swapped sides, while realWidth keeps the
        // stored 400.
        val size = ImageSize(400, 300, 90)
        assertEquals(300, size.width)
        assertEquals(400, size.height)
        assertEquals(400, size.realWidth)
        // 270 degrees swaps like 90, and 180 keeps the stored sides.
        assertEquals(300, ImageSize(400, 300, 270).width)
        assertEquals(400, ImageSize(400, 300, 180).width)

        val parcel = Parcel.obtain()
        parcel.writeParcelable(size, 0)
        parcel.setDataPosition(0)
        val back = parcel.readParcelable<ImageSize>(ImageSize::class.java.classLoader)!!
        parcel.recycle()
        // The parcel round trip is judged by toString equality only.
        assertEquals(size.toString(), back.toString())
    }

    @Test
    fun anObjectObtainedAfterARecycleIsTheRecycledOneReset() {
        // With the pool empty, this obtain makes a new rect; after its recycle that rect is the
        // only one in the pool.
        drain { MultiRect.obtain() }
        val rect = MultiRect.obtain(1f, 2f, 3f, 4f)
        rect.recycle()
        val again = MultiRect.obtain()
        assertSame(rect, again)
        // The reused rect comes back reset to an empty RectF, not with 1, 2, 3, 4.
        assertEquals(RectF(), RectF(again))

        drain { Transformation.obtain() }
        // The 30-degree rotation is cleared on recycle, so the reused matrix is the identity.
        val matrix = Transformation.obtain().apply { setRotate(30f) }
        matrix.recycle()
        val matrixAgain = Transformation.obtain()
        assertSame(matrix, matrixAgain)
        assertTrue(matrixAgain.isIdentity)
    }

    @Test
    fun recyclingAMarkRecyclesWhatWasAddedToIt() {
        // Both pools are drained, because the mark returns a MultiRect and a Rect, each to its own
        // pool.
        drain { MultiRect.obtain() }
        drain { RectRecycler.obtain() }
        val mark = RecyclerMark.obtain()
        val multiRect = mark.add(MultiRect.obtain(1f, 1f, 2f, 2f))
        val rect = mark.add(Rect(1, 2, 3, 4))
        val bitmap = mark.add(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888))
        mark.recycle()

        assertSame(multiRect, MultiRect.obtain())
        assertSame(rect, RectRecycler.obtain())
        // A bitmap added to the mark is recycled with it rather than pooled.
        assertTrue(bitmap.isRecycled)
        // A mark taken from the pool again starts empty.
        val reused = RecyclerMark.obtain()
        // A mark whose last entry is itself and which wraps nothing is an empty mark.
        assertSame(reused, reused.last)
        assertEquals(null, reused.wrappedObj)
    }

    @Test
    fun aPermanentRectIsNeverHandedOutByObtain() {
        drain { MultiRect.obtain() }
        val permanent = MultiRect.permanent().apply { set(1f, 1f, 2f, 2f) }
        // Recycled both through its own method and through RectRecycler; neither call may put it
        // in a pool.
        permanent.recycle()
        RectRecycler.recycle(permanent)
        // In a mark, permanent objects stay out of the pools, but what was added after them is
        // still recycled.
        val bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        // The mark holds a permanent MultiRect and a permanent Transformation before the bitmap.
        RecyclerMark.obtain().apply { add(permanent); add(Transformation.permanent()); add(bitmap) }.recycle()

        assertTrue(bitmap.isRecycled)
        assertNotSame(permanent, MultiRect.obtain())
        // The permanent rect was not reset either; it still holds 1, 1, 2, 2.
        assertEquals(RectF(1f, 1f, 2f, 2f), RectF(permanent))
    }
}
