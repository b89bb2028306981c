package ly.img.android.opengl.canvas

import android.opengl.GLES20.*
import android.util.Log

/**
 * A shader program, linked lazily on the GL thread at its first use. The attributes `a_position`
 * and `a_texCoord` are bound to the locations 0 and 1, so they stay the same over every relink.
 */
abstract class GlProgram(
        private val vertexShader: GlVertexShader,
        fragmentShader: GlFragmentShader
) : GlObject() {

    /** Setting another shader relinks the program at its next use. */
    protected var fragmentShader: GlFragmentShader = fragmentShader
        set(value) {
            // Identity check: setting the same shader again does not relink.
            if (field !== value) {
                field = value
                // The old program is deleted at once, so this must run with the context current.
                deleteProgram()
            }
        }

    private var programHandle = 0
    private var needsBuild = true
    private var blit = GlBlit(true)

    private val handle: Int
        get() {
            if (needsBuild) build()
            return programHandle
        }

    private fun build() {
        // Cleared before linking, so a failed link leaves handle 0 and is not retried on each use.
        // A retry happens only after a shader change or a rebound.
        needsBuild = false
        val vertex = vertexShader.compile()
        val fragment = fragmentShader.compile()
        var program = glCreateProgram()
        if (program != 0) {
            glAttachShader(program, vertex)
            glAttachShader(program, fragment)
            // Attribute bindings only take effect at link time, so they must come before
            // glLinkProgram.
            glBindAttribLocation(program, 0, "a_position")
            glBindAttribLocation(program, 1, "a_texCoord")
            glLinkProgram(program)
            val status = IntArray(1)
            glGetProgramiv(program, GL_LINK_STATUS, status, 0)
            if (status[0] != GL_TRUE) {
                Log.e("PESDK", "Could not link ${javaClass.simpleName}: ${glGetProgramInfoLog(program)}")
                glDeleteProgram(program)
                program = 0
            }
        }
        // The program keeps its shaders alive; they are freed together with it.
        glDeleteShader(vertex)
        glDeleteShader(fragment)
        programHandle = program
        // Runs even when linking failed, so subclasses always drop their cached locations.
        onHandlesInvalid()
    }

    private fun deleteProgram() {
        if (programHandle != 0) glDeleteProgram(programHandle)
        programHandle = 0
        needsBuild = true
    }

    /** Called after every (re)link: cached uniform locations are stale. */
    open fun onHandlesInvalid() {}

    fun use() = glUseProgram(handle)

    fun getUniform(name: String): Int = glGetUniformLocation(handle, name)

    fun getAttribute(name: String): Int = getAttribute(name, true)

    /** Returns -1 if the program has no such attribute; logged only when it must exist. */
    fun getAttribute(name: String, mustExist: Boolean): Int {
        val location = glGetAttribLocation(handle, name)
        if (location == -1 && mustExist) Log.e("PESDK", "Attribute $name not found in ${javaClass.simpleName}")
        return location
    }

    /** Draws a quad over the whole viewport with this program into the bound frame buffer. */
    open fun blitToViewPort() {
        blit.enable(this)
        blit.draw()
        blit.disable()
    }

    override fun onRelease() {
        deleteProgram()
        blit.releaseGlContext()
    }

    override fun onRebound() {
        super.onRebound()
        // The old handle belongs to the lost context, so it is forgotten, not deleted.
        programHandle = 0
        needsBuild = true
        // Replaced rather than released, since anything the old blit holds was made in the old
        // context.
        blit = GlBlit(true)
    }
}
