#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

uniform sampler2D u_image;
varying vec2 v_texCoord;

// The image with a red tint, to tell debug draws apart.
void main() {
    gl_FragColor = mix(texture2D(u_image, v_texCoord), vec4(1.0, 0.0, 0.0, 1.0), 0.3);
}
