package ly.img.android.pesdk.ui.layer

import android.support.annotation.MainThread

import ly.img.android.pesdk.utils.TransformedVector

/**
 * This is a superclass for UI-Elements which can be touched.
 */
@MainThread
abstract class TouchableUIElement : UIElement() {


    var id: Int = -1

    /**
     * By default a element is not touchable, to be touchable the property must be set to `true`
     */
    var touchable: Boolean = false

    /**
     * @param screenPos
     * The location in screen coordinates
     * @return Whether it can take the touch or not.
     */
    fun canRespondToTouchAt(screenPos: FloatArray): Boolean =
            canRespondToTouchAt(screenPos[0], screenPos[1])


    /**
     * @param screenPosX
     * The horizontal location in screen coordinates
     * @param screenPosY
     * The vertical location in screen coordinates
     * @return Whether it can take the touch or not.
     */
    fun canRespondToTouchAt(screenPosX: Float, screenPosY: Float): Boolean {
        // Touch entry points wrap screen coordinates in a pooled vector, which must be recycled
        // after every query.
        val vectorPos = obtainLocalToWorldTransformedVector()
        vectorPos.setDestinationPosition(screenPosX, screenPosY)
        val result = canRespondToTouchAt(vectorPos)
        vectorPos.recycle()
        return result
    }

    /**
     * @param vectorPos with the destination position in screen coordinates
     * @return Whether it can take the touch or not.
     */
    internal open fun canRespondToTouchAt(vectorPos: TransformedVector): Boolean {
        // A non-touchable element rejects touches even when the point lies inside its tolerance.
        return touchable && isTouchInsideTolerance(vectorPos)
    }

    /**
     * @param screenPos
     * The location in screen coordinates
     */
    fun getTouchDistanceInPixel(screenPos: FloatArray): Float {
        return getTouchDistanceInPixel(screenPos[0], screenPos[1])
    }

    /**
     * @param screenPosX
     * The horizontal location in screen coordinates
     * @param screenPosY
     * The vertical location in screen coordinates
     */
    fun getTouchDistanceInPixel(screenPosX: Float, screenPosY: Float): Float {
        val vectorPos = obtainLocalToWorldTransformedVector()
        vectorPos.setDestinationPosition(screenPosX, screenPosY)
        val distance = getTouchDistanceInPixel(vectorPos)
        vectorPos.recycle()
        return distance
    }


    /**
     * @param screenPos
     * The location in screen coordinates
     * @return Whether the touch is in the tolerance of the element or not.
     */
    fun isTouchInsideTolerance(screenPos: FloatArray): Boolean {
        return isTouchInsideTolerance(screenPos[0], screenPos[1])
    }

    /**
     * @param screenPosX
     * The horizontal location in screen coordinates
     * @param screenPosY
     * The vertical location in screen coordinates
     * @return Whether the touch is in the tolerance of the element or not.
     */
    open fun isTouchInsideTolerance(screenPosX: Float, screenPosY: Float): Boolean {
        val vectorPos = obtainLocalToWorldTransformedVector()
        vectorPos.setDestinationPosition(screenPosX, screenPosY)
        val inside = isTouchInsideTolerance(vectorPos)
        vectorPos.recycle()
        return inside
    }

    /**
     * @param vectorPos with the destination position in screen coordinates
     */
    internal open fun getTouchDistanceInPixel(vectorPos: TransformedVector): Float {
        return if (touchable) {
            // Subclasses measure in local units; mapRadius turns that distance into screen pixels
            // so elements at different scales compare fairly.
            invertedLocalTransformation.mapRadius(getTouchDistance(vectorPos))
        } else {
            // Float.MAX_VALUE acts as "no hit", so nearest-element searches never pick this
            // element.
            Float.MAX_VALUE
        }
    }

    /**
     * @param vectorPos with the destination position in screen coordinates
     */
    internal open fun isTouchInsideTolerance(vectorPos: TransformedVector): Boolean {
        // A touch counts when its pixel distance is at most the tolerance, 20 dp or 40 px at
        // density 2.
        return TOUCH_TOLERANCE_IN_DP * uiDensity >= getTouchDistanceInPixel(vectorPos)
    }

    /**
     * Returns the touch-distance to this ui-element.
     *
     * @param vectorPos
     * The touch position
     * @return The distance from the touch
     */
    internal abstract fun getTouchDistance(vectorPos: TransformedVector): Float

    companion object {

        @JvmField
        var TOUCH_TOLERANCE_IN_DP = 20f

    }

}
