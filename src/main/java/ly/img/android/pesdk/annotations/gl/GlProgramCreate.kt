package ly.img.android.pesdk.annotations.gl

/**
 * Names the generated program base class and the shader files it is built from.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.SOURCE)
annotation class GlProgramCreate(val create: String, val vertexShader: String, val fragmentShader: String)
