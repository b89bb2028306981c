#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

uniform sampler2D u_image;
varying vec2 v_texCoord;

// Swaps red and blue (BGRA <-> RGBA) and turns premultiplied into straight alpha.
void main() {
    vec4 color = texture2D(u_image, v_texCoord);
    vec3 rgb = color.a > 0.0 ? color.rgb / color.a : vec3(0.0);
    gl_FragColor = vec4(rgb.bgr, color.a);
}
