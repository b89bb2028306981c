package ly.img.android.pesdk.utils

/**
 * A touch event mapped into the screen and image space of the editor, handed to the layers.
 */
class TransformedMotionEvent
