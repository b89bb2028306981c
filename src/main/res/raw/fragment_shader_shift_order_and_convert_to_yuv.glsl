#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

uniform sampler2D u_image;
varying vec2 v_texCoord;

// Writes a chunk of W x H source pixels into a frame buffer H wide and W high, transposed and
// converted to JFIF full-range YCbCr (Y, Cb, Cr, 1).
//
// Orientation contract with the native reader: glReadPixels(0, 0, H, W) returns rows in frame
// buffer order (first row = frame buffer y = 0). Readback row r is source column x = r (x = 0 the
// chunk's left column) and element c of that row is source row y = c (y = 0 the chunk's top row).
// The pipeline keeps the image's top row at texture t = 0 (as GLUtils.texImage2D uploads a
// bitmap), and the full-viewport quad maps frame buffer y = 0 to v = 0, so sampling at
// v_texCoord.yx gives exactly that transpose, without a flip.
void main() {
    vec3 rgb = texture2D(u_image, v_texCoord.yx).rgb;
    float y  =  0.299    * rgb.r + 0.587    * rgb.g + 0.114    * rgb.b;
    float cb = -0.168736 * rgb.r - 0.331264 * rgb.g + 0.5      * rgb.b + 128.0 / 255.0;
    float cr =  0.5      * rgb.r - 0.418688 * rgb.g - 0.081312 * rgb.b + 128.0 / 255.0;
    gl_FragColor = vec4(y, cb, cr, 1.0);
}
