package ly.img.android.pesdk.backend.decoder

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.media.ExifInterface
import android.net.Uri
import android.support.annotation.DrawableRes
import android.support.annotation.WorkerThread

import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import ly.img.android.PESDK
import ly.img.android.pesdk.backend.model.ImageSize

/**
 * Lazy handle of an image, given by a [Uri] or a drawable resource. Nothing is read before a
 * property or a bitmap is asked for.
 *
 * Regions are given in source pixels of the upright image, i.e. after the EXIF rotation of [size].
 */
class ImageSource private constructor(private val uri: Uri?, private val resourceId: Int) {

    companion object {
        @JvmStatic
        fun create(uri: Uri?) = ImageSource(uri, 0)

        @JvmStatic
        fun create(@DrawableRes resourceId: Int) = ImageSource(null, resourceId)
    }

    /**
     * Only the header is decoded and no pixels are allocated. If no stream opens, outMimeType
     * stays null and the image counts as unsupported.
     */
    private val bounds: BitmapFactory.Options by lazy {
        BitmapFactory.Options().also { options ->
            options.inJustDecodeBounds = true
            openStream()?.use { BitmapFactory.decodeStream(it, null, options) }
        }
    }

    val imageFormat: ImageFileFormat by lazy {
        when (bounds.outMimeType) {
            "image/jpeg" -> ImageFileFormat.JPEG
            "image/png" -> ImageFileFormat.PNG
            "image/webp" -> ImageFileFormat.WEBP
            else -> ImageFileFormat.UNSUPPORTED
        }
    }

    val isSupportedImage: Boolean
        get() = imageFormat != ImageFileFormat.UNSUPPORTED && bounds.outWidth > 0 && bounds.outHeight > 0

    /**
     * The size of the image with the rotation of its EXIF orientation; [ImageSize.ZERO] if it is no
     * supported image.
     */
    val size: ImageSize by lazy {
        // bounds gives the stored size. The rotation lets ImageSize report upright width and
        // height.
        if (isSupportedImage) ImageSize(bounds.outWidth, bounds.outHeight, readRotation()) else ImageSize.ZERO
    }

    /**
     * Decodes the whole upright image, downscaled to [width] x [height], or, unless [exactSize], to
     * the largest size with the image's aspect that fits in it (an image is never scaled up then).
     */
    @WorkerThread
    fun getBitmap(width: Int, height: Int, exactSize: Boolean): Bitmap? {
        val size = size
        if (size.isZero()) return null
        val full = RectF(0f, 0f, size.width.toFloat(), size.height.toFloat())
        if (exactSize) return getBitmap(full, width, height)
        // Capped at 1, so there is no upscaling. Example: 4000x3000 into 1000x1000 gives scale
        // 0.25 and 1000x750. max(1, ...) keeps each side at least 1 pixel.
        val scale = min(1f, min(width / full.width(), height / full.height()))
        return getBitmap(full, max(1, (full.width() * scale).roundToInt()), max(1, (full.height() * scale).roundToInt()))
    }

    /**
     * Decodes the given [region] of the upright image scaled into a bitmap of [width] x [height].
     * Parts of the region outside of the image stay transparent; null if nothing could be decoded.
     */
    @WorkerThread
    fun getBitmap(region: RectF, width: Int, height: Int): Bitmap? {
        val size = size
        if (size.isZero()) return null

        // Maps raw (stored) pixels to upright pixels.
        val toUpright = Matrix().apply {
            // Rotating about the origin moves the image off the origin. Example: 90° maps
            // 4000x3000 raw to x in [-3000, 0], and the translate brings it back to an upright
            // 3000x4000 at 0, 0.
            setRotate(size.rotation.toFloat())
            val rotated = RectF(0f, 0f, size.realWidth.toFloat(), size.realHeight.toFloat()).also { mapRect(it) }
            postTranslate(-rotated.left, -rotated.top)
        }
        // The inverse maps the upright region to stored pixels, which the region decoder needs.
        val rawRegion = RectF().also { Matrix().apply { toUpright.invert(this) }.mapRect(it, region) }
        // Rounded outwards, so partly covered pixels are decoded too.
        val rawRect = Rect().also { rawRegion.roundOut(it) }
        // Clips rawRect to the image in place. If the region misses the image, nothing is decoded.
        if (!rawRect.intersect(0, 0, size.realWidth, size.realHeight)) return null

        var sampleSize = 1
        val maxSampleSize = min(region.width() / width, region.height() / height)
        // Largest power of two not above the downscale, so the part is never smaller than the
        // output. Example: 4000 wide into 900 gives 4.44, so sampleSize is 4.
        while (sampleSize * 2 <= maxSampleSize) sampleSize *= 2

        val part = openStream()?.use {
            BitmapRegionDecoder.newInstance(it)?.run {
                try {
                    decodeRegion(rawRect, BitmapFactory.Options().apply { inSampleSize = sampleSize })
                } finally {
                    // Recycled even when decoding throws.
                    recycle()
                }
            }
        } ?: return null

        // Pre-concatenated, so a point of the part is scaled back up by the sample size first,
        // then offset to rawRect, then made upright.
        toUpright.preTranslate(rawRect.left.toFloat(), rawRect.top.toFloat())
        toUpright.preScale(rawRect.width() / part.width.toFloat(), rawRect.height() / part.height.toFloat())
        return part.drawRegion(toUpright, region, width, height)
    }

    private fun readRotation() = try {
        // A missing tag (default 0), mirrored and other orientations all give 0.
        when (openStream()?.use { ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) }) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: IOException) {
        0
    }

    private fun openStream(): InputStream? = try {
        when {
            // Android never gives a resource the id 0, so 0 means a Uri source.
            resourceId != 0 -> PESDK.getAppResource().openRawResource(resourceId)
            uri != null -> PESDK.appContext.contentResolver.openInputStream(uri)
            else -> null
        }
    } catch (e: FileNotFoundException) {
        null
    }
}

/**
 * Draws this bitmap, placed in upright source pixels by [toUpright], into a new bitmap of [width] x
 * [height] that shows the source [region].
 */
internal fun Bitmap.drawRegion(toUpright: Matrix, region: RectF, width: Int, height: Int): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
            // This changes the caller's matrix. Region pixels are shifted to 0 and scaled to the
            // output, e.g. a 2000 wide region into 500 scales by 0.25.
            toUpright.postTranslate(-region.left, -region.top)
            toUpright.postScale(width / region.width(), height / region.height())
            // New ARGB_8888 bitmaps start transparent, so uncovered parts stay clear. The filter
            // smooths scaled pixels.
            Canvas(it).drawBitmap(this, toUpright, Paint(Paint.FILTER_BITMAP_FLAG))
        }
