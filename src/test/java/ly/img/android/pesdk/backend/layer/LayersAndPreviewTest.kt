/*
 * Drives GlLayer, GlGround, the layer list and the watermark layer against a Robolectric activity.
 * Main-thread events reach their listeners only when the main looper is idled, so the tests idle
 * it between steps to tell what arrives at once from what waits. CountingGround counts forced
 * preview renders, and TestLayer counts world-transformation events and UI draws. These counters
 * measure render requests, attach and detach, and event delivery. The preview test loads a real
 * PNG, waits for the worker and then the main looper, and reads pixels from the drawn overlay.
 */
package ly.img.android.pesdk.backend.layer

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import ly.img.android.IMGLYProduct
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.views.GlGround
import ly.img.android.pesdk.utils.ThreadUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class LayersAndPreviewTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own set-up activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * A getter, so each use looks up the shadow of the main looper again.
     */
    private val main get() = shadowOf(Looper.getMainLooper())

    private fun handler(vararg settings: Settings<*>) =
        StateHandler(activity, IMGLYProduct.PESDK, SettingsList(*settings))

    /** Counts the preview renders the view is made to do. */
    class CountingGround(context: Context) : GlGround(context) {
        // Not reset by the ground itself; the preview test sets it to 0 before each case it
        // measures.
        var forced = 0
        override fun previewForceRendering() {
            forced++
            super.previewForceRendering()
        }
    }

    class TestLayer(stateHandler: StateHandler) : GlLayer(stateHandler) {
        var transformations = 0
        var uiDraws = 0
        /**
         * willDrawUi decides whether onDrawUI runs when the show state draws its overlay; the test
         * switches it to show both cases.
         */
        fun drawUi(on: Boolean) { willDrawUi = on }
        /**
         * Empty, so the layer does no GL work when set up or drawn.
         */
        override fun glSetup() {}
        override fun onDrawLayer(requested: Requested) {}
        override fun onDrawUI(canvas: Canvas) { uiDraws++ }
        /**
         * Counts the event and then calls super, so the layer's own handling still runs.
         */
        override fun onWorldTransformationChanged(showState: EditorShowState) {
            transformations++
            super.onWorldTransformationChanged(showState)
        }
    }

    @Test
    fun glLayerGetsEventsAndDrawsUiOnlyWhileAttached() {
        val handler = handler()
        val showState = handler.getStateModel(EditorShowState::class.java)
        val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        val layer = TestLayer(handler).apply { drawUi(true) }
        // The view size changes before the layer is attached, so this transformation is only
        // replayed once the layer attaches.
        showState.setViewSize(10, 10)
        main.idle()
        showState.drawUiOverlay(canvas)
        assertEquals("not drawn before it is attached", 0, layer.uiDraws)

        // The first attach returns true; the second call must not register the layer again, which
        // shows up below as 2 transformations instead of 3.
        assertTrue(layer.onAttached())
        layer.onAttached()
        main.idle()
        assertEquals("the earlier transformation is replayed", 1, layer.transformations)
        showState.setViewSize(20, 20)
        // setViewSize alone does not reach the layer; its event is delivered on the main thread,
        // which has not been idled yet.
        assertEquals("a main-thread event waits for the main thread", 1, layer.transformations)
        main.idle()
        assertEquals("attached twice, called once", 2, layer.transformations)
        showState.drawUiOverlay(canvas)
        assertEquals(1, layer.uiDraws)
        // While attached but with willDrawUi off, the overlay draw skips onDrawUI.
        layer.drawUi(false)
        showState.drawUiOverlay(canvas)
        assertEquals(1, layer.uiDraws)

        layer.drawUi(true)
        // Once detached, the layer gets neither the 30 x 30 transformation nor a UI draw, even
        // with willDrawUi back on.
        layer.onDetached()
        showState.setViewSize(30, 30)
        main.idle()
        showState.drawUiOverlay(canvas)
        assertEquals(2, layer.transformations)
        assertEquals(1, layer.uiDraws)
    }

    @Test
    fun renderCallsWhileOneIsPendingGiveOneMoreRender() {
        val handler = handler()
        val ground = CountingGround(activity).apply { bindStateHandler(handler) }
        handler.registerSettingsEventListener(ground)
        val layer = TestLayer(handler)
        // The first call renders at once; the four calls made while it is pending collapse into
        // one more render after idling, so the count is 1 and then 2.
        repeat(5) { layer.render() }
        assertEquals(1, ground.forced)
        main.idle()
        assertEquals(2, ground.forced)
        // No render is pending now, so this call renders at once and brings the count to 3.
        layer.render()
        assertEquals(3, ground.forced)
    }

    @Test
    fun layerListYieldsTheWatermarkLastAndWalksOnlyItsOwnLayers() {
        // Obtaining TransformSettings from a handler listed with it puts TransformUILayer in its
        // layer list; listB's handler has only the watermark.
        val withCrop = handler(TransformSettings()).apply { getStateModel(TransformSettings::class.java) }
        val listA = withCrop.getStateModel(LayerListSettings::class.java).layerSettingsList
        val listB = handler().getStateModel(LayerListSettings::class.java).layerSettingsList
        assertEquals(listOf(TransformUILayer::class.java, WatermarkGlLayer::class.java), listA.map { it.getLayer().javaClass })
        // listA's spent iterator went back to its pool; listB must not get it.
        assertEquals(listOf(WatermarkGlLayer::class.java), listB.map { it.getLayer().javaClass })
        // The second walk over listA must still give its own two layers after listB's walk.
        assertEquals(listOf(TransformUILayer::class.java, WatermarkGlLayer::class.java), listA.map { it.getLayer().javaClass })
    }

    @Test
    fun watermarkBindsItsTextureOnExportsOnly() {
        val handler = handler(TransformSettings())
        // The last layer is cast to WatermarkGlLayer, so a list that does not end with the
        // watermark fails here with ClassCastException.
        val watermark = handler.getStateModel(LayerListSettings::class.java).layerSettingsList.map { it.getLayer() }.last() as WatermarkGlLayer
        val texture = WatermarkGlLayer::class.java.getDeclaredField("watermark").apply { isAccessible = true }
        // Pairs of preview mode and the expected bound state: a preview draw leaves the texture
        // unbound, and an export draw binds it.
        for ((preview, bound) in listOf(true to false, false to true)) {
            val request = Request.obtain()
            request.setIsPreviewMode(preview).setRegion(MultiRect.obtain(0f, 0f, 40f, 30f))
            watermark.glDrawLayer(request)
            request.recycle()
            // A non-zero handle on the private watermark texture counts as bound.
            assertEquals("preview $preview", bound, (texture.get(watermark) as GlTexture).textureHandle != 0)
        }
    }

    /** Runs what is queued on the worker, then on the main thread. */
    private fun settle() {
        // Waits at most 10 seconds for the marker task; a timeout fails the assertion instead of
        // hanging the run.
        val done = CountDownLatch(1)
        ThreadUtils.getWorker().addTask(object : ThreadUtils.ReplaceThreadRunnable("test-settle") {
            override fun run() = done.countDown()
        })
        assertTrue(done.await(10, TimeUnit.SECONDS))
        main.idle()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun previewDrawsTheCropFrameAndRendersOnItsEvents() {
        val handler = handler(LoadSettings(), TransformSettings())
        val transform = handler.getStateModel(TransformSettings::class.java)
        val showState = handler.getStateModel(EditorShowState::class.java)
        val layerList = handler.getStateModel(LayerListSettings::class.java)
        val ground = CountingGround(activity).apply { bindStateHandler(handler) }
        // A 300 x 300 layout, whose size the pixel coordinates below depend on.
        activity.setContentView(ground, ViewGroup.LayoutParams(300, 300))
        main.idle()
        val blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        // Draws into a copy of a blank bitmap and compares it with the blank one, so any pixel the
        // ground draws makes sameAs false; the config is non-null because the bitmap was created
        // with ARGB_8888.
        assertTrue("no frame before the image is known", blank.copy(blank.config!!, true).also { ground.draw(Canvas(it)) }.sameAs(blank))
        val file = File(activity.cacheDir, "in.png")
        file.outputStream().use {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The load runs off the main thread; settle waits for the worker and then delivers
        // main-thread events before pixels are read.
        handler.getStateModel(LoadSettings::class.java).setSource(Uri.fromFile(file), false)
        settle()

        // The 400 x 200 crop fits the view as 300 x 150 from y 75 to 225; the frame's lines lie 8 (its padding) outside.
        val overlay = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).also { ground.draw(Canvas(it)) }
        assertEquals(Color.WHITE, overlay.getPixel(150, 66))
        assertEquals(Color.WHITE, overlay.getPixel(150, 233))
        // The centre of the crop and a pixel just inside its top edge at y 76 stay transparent, so
        // the frame is drawn only outside the crop.
        assertEquals(0, overlay.getPixel(150, 150))
        assertEquals(0, overlay.getPixel(150, 76))

        // A moved crop renders once itself and once for the transformation it changes.
        for ((model, event, renders) in listOf(Triple(showState, EditorShowState.Event.TRANSFORMATION, 1),
                Triple(showState, EditorShowState.Event.PREVIEW_DIRTY, 1), Triple(layerList, LayerListSettings.Event.LAYER_LIST, 1),
                Triple(layerList, "LayerListSettings.PREVIEW_DIRTY", 1), Triple(transform, "TransformSettings.CROP_RECT_TRANSLATE", 2))) {
            // The counter restarts for each case, and the event name is the failure message.
            ground.forced = 0
            model.dispatchEvent(event)
            assertEquals(event, renders, ground.forced)
        }

        // Taken out of the window, the view stops listening and its layers stop drawing.
        activity.setContentView(View(activity))
        main.idle()
        ground.forced = 0
        // A dirty preview after removal no longer forces a render.
        showState.callPreviewDirty()
        assertEquals(0, ground.forced)
        val after = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).also { showState.drawUiOverlay(Canvas(it)) }
        // Drawn straight from the show state, the overlay no longer has the frame's white line at
        // y 66.
        assertEquals(0, after.getPixel(150, 66))
    }
}
