package ly.img.android.pesdk.backend.layer.base

import ly.img.android.pesdk.utils.TransformedMotionEvent

/**
 * The lifecycle of a layer: it is attached to the preview, activated while its tool is open, sized
 * with the view and receives touches. Drawing on the UI overlay comes from UIOverlayDrawer.
 */
interface LayerI {
    fun onActivated()

    fun onDeactivated()

    /** @return true if the layer was not attached before. */
    fun onAttached(): Boolean

    /** @return true if the layer was attached before. */
    fun onDetached(): Boolean

    fun onSizeChanged(w: Int, h: Int)

    fun onMotionEvent(event: TransformedMotionEvent)

    /**
     * UILayer always returns false, so it never takes a click.
     */
    fun doRespondOnClick(event: TransformedMotionEvent): Boolean
}
