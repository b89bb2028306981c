/*
 * Stand-in, not the real class: the RenderScript bitcode of jpeg_v8_0_0.rs can't be compiled here,
 * so both getters return empty bitcode and constructing ScriptC_jpeg_v8_0_0 fails. Nothing uses that
 * script: RoxSaverJPEG writes JPEGs with the native writer (src/main/c/native-jpeg.c).
 */
package ly.img.android.pesdk.backend.encoder;

public class jpeg_v8_0_0BitCode {
    /**
     * Both getters return empty arrays here; the generated class returns the script's compiled
     * bitcode.
     */
    public static byte[] getBitCode32() {
        return new byte[0];
    }

    public static byte[] getBitCode64() {
        return new byte[0];
    }
}
