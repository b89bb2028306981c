package ly.img.android.pesdk.backend.decoder

/**
 * File format of an image source, detected from its content.
 */
enum class ImageFileFormat {
    /**
     * These values come from the MIME type that BitmapFactory reports in ImageSource.
     */
    JPEG,
    PNG,
    WEBP,

    /**
     * Not an image, or a format that cannot be decoded region by region.
     */
    UNSUPPORTED
}
