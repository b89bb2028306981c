/*
 * Provides a deprecated load-settings API that keeps no data of its own and forwards every call to
 * two other state models. The source URI and the delete-protection flag are read from and written
 * to LoadSettings. Format, rotation, sizes and broken status are read from LoadState. Both models
 * are resolved through getStateModel on first access and then cached by the lazy delegates.
 * Because nothing is stored here, parceling only delegates to the superclass and hasNonDefaults
 * reports false.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import java.io.File

import kotlin.math.roundToInt

import ly.img.android.PESDK
import ly.img.android.R
import ly.img.android.pesdk.annotations.LegacyEvent
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.BitmapFactoryUtils

@Deprecated(message = "Please use LoadSettings instead")
open class EditorLoadSettings : ImglySettings {

    private val settings: LoadSettings by lazy { getStateModel(LoadSettings::class.java) }
    private val state: LoadState by lazy { getStateModel(LoadState::class.java) }


    fun getImageSource(): Uri? {
        return settings.source
    }

    /**
     * This one-argument setter always switches delete protection on afterwards. To assign a source
     * without protection, use setImageSource(uri, false), which goes through
     * LoadSettings.setSource instead.
     */
    fun setImageSource(value: Uri?) {
        settings.source = value
        setDeleteProtectedSource(true)
    }

    fun getImageFileFormat(): ImageFileFormat {
        // Returns UNSUPPORTED while LoadState holds no image source, for example before anything
        // has been loaded.
        return state.imageSource?.imageFormat ?: ImageFileFormat.UNSUPPORTED
    }

    fun getSourceAngle(): Int {
        return state.sourceSize.rotation
    }

    fun getImageAspect(): Double {
        return state.sourceSize.aspect
    }

    fun getRealImageSourceWidth(): Int {
        return state.sourceSize.realWidth
    }

    fun getRealImageSourceHeight(): Int {
        return state.sourceSize.realHeight
    }

    fun getSourceHeight(): Int {
        return state.sourceSize.height
    }

    fun getSourceWidth(): Int {
        return state.sourceSize.width
    }

    fun isSourceBroken(): Boolean {
        return state.sourceType == LoadState.SourceType.BROKEN
    }

    fun isDeleteProtectedSource(): Boolean {
        return settings.isDeleteProtectedSource
    }

    fun setDeleteProtectedSource(value: Boolean) {
        settings.isDeleteProtectedSource = value
    }

    @Deprecated(message = "", replaceWith = ReplaceWith("setImageSourcePath(imagePath, true)"))
    fun setImageSourcePath(imagePath: String): EditorLoadSettings {
        setImageSourcePath(imagePath, true)
        return this
    }

    @Deprecated(message = "This method is removed without replacement")
    fun getPreviewImage(): Bitmap {
        return getPreviewImage(DEFAULT_IMAGE_SOURCE)
    }

    /**
     * Tries three bitmaps in order: the loaded source, then the fallback, then a mutable ARGB_8888
     * copy of NOTHING_BITMAP. The last step guarantees a non-null Bitmap even when both decodes
     * return null.
     */
    fun getPreviewImage(fallback: ImageSource): Bitmap {
        // Density-scaled size used only for the fallback, e.g. 64 dp at density 2.0 gives 128 px,
        // while the loaded source is decoded at PREVIEW_RESOLUTION_IN_DPI pixels square.
        val sizeInPx = (PREVIEW_RESOLUTION_IN_DPI * PESDK.getAppResource().displayMetrics.density).roundToInt()

        return state.imageSource?.getBitmap(PREVIEW_RESOLUTION_IN_DPI, PREVIEW_RESOLUTION_IN_DPI, false)
                ?: fallback.getBitmap(sizeInPx, sizeInPx, false)
                ?: BitmapFactoryUtils.NOTHING_BITMAP.copy(Bitmap.Config.ARGB_8888, true)

    }

    @Deprecated(message = "use setImageSource instead", replaceWith = ReplaceWith("setImageSource(Uri.fromFile(File(imagePath)), deleteProtectedSource)", "android.net.Uri", "java.io.File"))
    fun setImageSourcePath(imagePath: String, deleteProtectedSource: Boolean): EditorLoadSettings {
        setImageSource(Uri.fromFile(File(imagePath)), deleteProtectedSource)
        return this
    }

    fun setImageSource(imagePath: Uri, deleteProtectedSource: Boolean): EditorLoadSettings {
        setSource(imagePath, deleteProtectedSource)
        return this
    }

    private fun setSource(source: Uri, deleteProtectedSource: Boolean = true): EditorLoadSettings {
        settings.setSource(source, deleteProtectedSource)
        return this
    }

    /**
     * Returns true for chunks narrower or shorter than 2 px, chunks ending at or before the
     * origin, and chunks starting at or past the real source width or height. For example, with a
     * real width of 4000, Rect(4000, 0, 4100, 100) is outside, while Rect(3999, 0, 4100, 100) is
     * not. A broken source makes every rect count as inside.
     */
    fun isRectOutsideTheRawImage(chunkRect: Rect): Boolean {
        return when {
            isSourceBroken() -> false
            chunkRect.width() < 2 || chunkRect.height() < 2 -> true
            chunkRect.right <= 0 || chunkRect.bottom <= 0 -> true
            chunkRect.left >= getRealImageSourceWidth() || chunkRect.top >= getRealImageSourceHeight() -> true
            else -> false
        }
    }

    fun hasSize(): Boolean {
        return !state.sourceSize.isZero()
    }

    /**
     * Reports false because the actual values live in LoadSettings and LoadState, not in this
     * wrapper.
     */
    override fun hasNonDefaults(): Boolean {
        return false
    }


    /**
     * Each name carries the EditorLoadSettings_ prefix, and its LegacyEvent annotation names the
     * LoadSettings or LoadState event it mirrors.
     */
    object Event {
        @LegacyEvent(original = "LoadSettings.SOURCE")
        const val SOURCE_IMAGE = "EditorLoadSettings_SOURCE_IMAGE"

        @LegacyEvent(original = "LoadState.SOURCE_INFO")
        const val SOURCE_IMAGE_INFO = "EditorLoadSettings_SOURCE_IMAGE_INFO"

        @LegacyEvent(original = "LoadState.IMAGE_IS_BROKEN")
        const val IMAGE_IS_BROKEN = "EditorLoadSettings_IMAGE_IS_BROKEN"
    }

    companion object {
        /**
         * This is a mutable global, so changing it affects later preview calls on every instance.
         */
        @JvmField
        var PREVIEW_RESOLUTION_IN_DPI = 64

        /**
         * Created once when the companion is initialised, from a bundled drawable. Only the
         * no-argument getPreviewImage uses it.
         */
        private val DEFAULT_IMAGE_SOURCE = ImageSource.create(R.drawable.imgly_filter_preview_photo)

        @JvmField
        val CREATOR = object : Parcelable.Creator<EditorLoadSettings> {
            override fun createFromParcel(parcel: Parcel): EditorLoadSettings {
                return EditorLoadSettings(parcel)
            }

            override fun newArray(size: Int): Array<EditorLoadSettings?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads only what the superclass wrote. writeToParcel likewise adds nothing, which keeps both
     * sides of the parcel format in step.
     */
    protected constructor(parcel: Parcel) : super(parcel) {
    }

    constructor()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }
}
