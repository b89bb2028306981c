/*
 * Concrete tile-drawing program, empty apart from inheriting GlProgramBase_TileDraw, whose tile
 * shaders the annotation lists.
 */
package ly.img.android.opengl.programs;

import android.support.annotation.WorkerThread;

import ly.img.android.pesdk.annotations.gl.GlProgramCreate;

@WorkerThread
@GlProgramCreate(
        create = "GlProgramBase_TileDraw",
        vertexShader = "vertex_shader_tile.glsl",
        fragmentShader = "fragment_shader_tile.glsl"
)
public class GlProgramTileDraw extends GlProgramBase_TileDraw {

}
