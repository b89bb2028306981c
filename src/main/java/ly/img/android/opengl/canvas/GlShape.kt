/*
 * Copies the vertex floats once into native memory and uploads them to an array buffer at the
 * first enable; later enables only bind it. Each enable points the program's position attribute
 * and, if the program has one, its texture coordinate attribute at the buffer. onRelease deletes
 * the handle, and onRebound only forgets it; either way the next enable uploads again.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20.*
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A vertex buffer of interleaved X, Y, U, V floats, bound to `a_position` and `a_texCoord`.
 * The caller draws it, e.g. with `glDrawArrays(GL_TRIANGLE_STRIP, 0, 4)`.
 */
open class GlShape(verticesData: FloatArray, private val hasStaticData: Boolean) : GlObject() {
    companion object {
        @JvmField
        val FILL_VIEWPORT_VERTICES_DATA: FloatArray = GlBlit.FILL_VIEWPORT_VERTICES_DATA

        /**
         * Four floats of 4 bytes per vertex (X, Y, U, V), so 16 bytes from one vertex to the next.
         */
        private const val STRIDE_BYTES = 4 * 4
        /**
         * U and V start after the two position floats, 8 bytes into each vertex.
         */
        private const val UV_OFFSET_BYTES = 2 * 4
    }

    private val verticesBuffer = ByteBuffer.allocateDirect(verticesData.size * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().apply { put(verticesData).position(0) }

    private var handle = 0
    private var positionAttribute = -1
    private var texCoordAttribute = -1

    /** Makes [program] current and binds this shape to its attributes. */
    fun enable(program: GlProgram) {
        program.use()
        if (handle == 0) {
            val ids = IntArray(1)
            glGenBuffers(1, ids, 0)
            handle = ids[0]
            glBindBuffer(GL_ARRAY_BUFFER, handle)
            // capacity() counts floats, so it is multiplied by 4 to get bytes; 16 floats give 64
            // bytes.
            glBufferData(GL_ARRAY_BUFFER, verticesBuffer.capacity() * 4, verticesBuffer,
                    if (hasStaticData) GL_STATIC_DRAW else GL_DYNAMIC_DRAW)
        } else {
            glBindBuffer(GL_ARRAY_BUFFER, handle)
        }
        positionAttribute = program.getAttribute("a_position")
        // Not required: a program without a_texCoord gets -1 here, and the block below is skipped.
        texCoordAttribute = program.getAttribute("a_texCoord", false)
        glVertexAttribPointer(positionAttribute, 2, GL_FLOAT, false, STRIDE_BYTES, 0)
        glEnableVertexAttribArray(positionAttribute)
        if (texCoordAttribute >= 0) {
            glVertexAttribPointer(texCoordAttribute, 2, GL_FLOAT, false, STRIDE_BYTES, UV_OFFSET_BYTES)
            glEnableVertexAttribArray(texCoordAttribute)
        }
    }

    fun disable() {
        if (positionAttribute >= 0) glDisableVertexAttribArray(positionAttribute)
        if (texCoordAttribute >= 0) glDisableVertexAttribArray(texCoordAttribute)
        glBindBuffer(GL_ARRAY_BUFFER, 0)
    }

    override fun onRelease() {
        glDeleteBuffers(1, intArrayOf(handle), 0)
        handle = 0
    }

    override fun onRebound() {
        super.onRebound()
        handle = 0
    }
}
