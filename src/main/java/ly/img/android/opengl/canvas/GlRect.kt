package ly.img.android.opengl.canvas

/** A rectangle that fills the viewport. */
class GlRect : GlShape(GlShape.FILL_VIEWPORT_VERTICES_DATA, true)
