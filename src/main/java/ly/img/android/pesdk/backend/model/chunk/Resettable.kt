/*
 * Lets an object be returned to a starting state through reset.
 */
package ly.img.android.pesdk.backend.model.chunk

interface Resettable {
    fun reset()

}
