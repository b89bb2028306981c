/*
 * Declares an empty public class with no fields or methods.
 */
package ly.img.android.pesdk.backend.encoder.jpeg;

public class ImglyJpeg {
}
