/*
 * Uploads a four-vertex quad, with X, Y, U, V floats for each vertex, into a GL array buffer and
 * draws it as a triangle strip with a given program. attach creates the buffer on first use, and
 * updateVerticesData refills the shared direct FloatBuffer and uploads it again. enable binds the
 * position and texture attributes, draw issues the draw call, and disable unbinds them; the inline
 * enable wraps all three around a block. onRelease deletes the GL buffer, so the next attach
 * creates and fills a new one. Every call needs a current GL context on the calling thread.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20.*
import android.support.annotation.WorkerThread
import android.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import kotlin.jvm.JvmOverloads
import ly.img.android.pesdk.utils.Trace

@WorkerThread
open class GlBlit @JvmOverloads constructor(private val hasStaticData: Boolean = false) : GlObject() {
    companion object {
        @JvmField
        val FILL_VIEWPORT_VERTICES_DATA = floatArrayOf(
                // X, Y, U, V
                -1.0f,  1.0f, 0.0f, 1.0f,
                -1.0f, -1.0f, 0.0f, 0.0f,
                1.0f,  1.0f, 1.0f, 1.0f,
                1.0f, -1.0f, 1.0f, 0.0f)

        private const val DEFAULT_ATTRIBUTE_POSITION = "a_position"
        private const val DEFAULT_ATTRIBUTE_TEXTURE_COORDINATE = "a_texCoord"
        private const val FLOAT_SIZE_BYTES = 4
        private const val VERTICES_DATA_UV_SIZE = 2
        private const val VERTICES_DATA_POS_SIZE = 2

        private const val VERTICES_DATA_POS_OFFSET = 0
        /**
         * Each vertex takes (2 + 2) * 4 = 16 bytes.
         */
        private const val VERTICES_DATA_STRIDE_BYTES: Int = (VERTICES_DATA_POS_SIZE + VERTICES_DATA_UV_SIZE) * FLOAT_SIZE_BYTES

        /**
         * U and V start after the two position floats: 0 + 2 * 4 = 8 bytes.
         */
        private const val VERTICES_DATA_UV_OFFSET: Int = VERTICES_DATA_POS_OFFSET + (VERTICES_DATA_POS_SIZE * FLOAT_SIZE_BYTES)
    }


    /**
     * 0 means no GL buffer exists yet; glGenBuffers does not return 0 as a buffer name.
     */
    private var handle = 0
    /**
     * While true, the next upload uses glBufferData to reallocate storage instead of
     * glBufferSubData.
     */
    private var vertexBufferSizeInvalid = true
    /**
     * While this property is being initialized, updateFloatBuffer reads it as null, so it always
     * allocates a new buffer here.
     */
    private var verticesDataBuffer: FloatBuffer? =
            updateFloatBuffer(FILL_VIEWPORT_VERTICES_DATA)

    private var attributePositions = -1
    private var attributeTextureCoordinates = -1

    /**
     * Reuses the buffer when its float count matches; a new size allocates one, e.g. 16 floats
     * become 64 bytes, and marks storage invalid.
     */
    private fun updateFloatBuffer(data: FloatArray): FloatBuffer {
        var buffer: FloatBuffer? = verticesDataBuffer
        if (buffer == null || buffer.capacity() != data.size) {
            vertexBufferSizeInvalid = true
            buffer = ByteBuffer
                    .allocateDirect(data.size * FLOAT_SIZE_BYTES)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer()
        }
        buffer.position(0)
        buffer.put(data)
        // Rewound so GL reads the data from the first float.
        buffer.position(0)

        return buffer
    }

    fun attach() {
        if (handle == 0) {
            val temp = IntArray(1)
            glGenBuffers(temp.size, temp, 0)

            handle = temp[0]
            attachBuffer()
        }
    }

    private fun attachBuffer() {
        glBindBuffer(GL_ARRAY_BUFFER, handle)

        val verticesDataBuffer = verticesDataBuffer!!
        if (vertexBufferSizeInvalid) {
            // Size in bytes: 16 floats * 4 = 64 for the default quad.
            glBufferData(GL_ARRAY_BUFFER, verticesDataBuffer.capacity() * Float.SIZE_BYTES,
                    verticesDataBuffer, if (hasStaticData) GL_STATIC_DRAW else GL_DYNAMIC_DRAW)
            vertexBufferSizeInvalid = false
        } else {
            glBufferSubData(GL_ARRAY_BUFFER, 0, verticesDataBuffer.capacity() * Float.SIZE_BYTES,
                    verticesDataBuffer)
        }

        glBindBuffer(GL_ARRAY_BUFFER, 0)
    }

    fun updateVerticesData(verticesData: FloatArray) {
        // Static data still gets replaced; forcing glBufferData reallocates storage for the new
        // contents.
        if (hasStaticData) {
            Log.e("OpenGl", "Do not change the vertices data of an static GlShape! " + Trace.calle())
            vertexBufferSizeInvalid = true
        }
        attach()
        verticesDataBuffer = updateFloatBuffer(verticesData)
        attachBuffer()
    }

    inline fun <T : GlProgram> enable(program: T, block: T.() -> Unit) {
        enable(program)
        block(program)
        disable()
    }

    inline fun draw() {
        // Always draws 4 vertices, so the two triangles of the strip cover the quad.
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4)
    }

    fun enable(program: GlProgram) {
        attach()
        // Locations are looked up only on the first enable; later calls reuse them, even with a
        // different program.
        if (this.attributePositions == -1) {
            this.attributePositions = program.getAttribute(DEFAULT_ATTRIBUTE_POSITION)
            this.attributeTextureCoordinates = program.getAttribute(DEFAULT_ATTRIBUTE_TEXTURE_COORDINATE, false)
        }

        glBindBuffer(GL_ARRAY_BUFFER, handle)
        glVertexAttribPointer(attributePositions, VERTICES_DATA_POS_SIZE, GL_FLOAT, false,
                VERTICES_DATA_STRIDE_BYTES, VERTICES_DATA_POS_OFFSET)
        // -1 means the program has no texture coordinates; 0 is a valid location.
        if (attributeTextureCoordinates >= 0) {
            glVertexAttribPointer(attributeTextureCoordinates, VERTICES_DATA_UV_SIZE, GL_FLOAT, false,
                    VERTICES_DATA_STRIDE_BYTES, VERTICES_DATA_UV_OFFSET)
        }

        glEnableVertexAttribArray(attributePositions)
        if (attributeTextureCoordinates >= 0) {
            glEnableVertexAttribArray(attributeTextureCoordinates)
        }
    }

    fun disable() {
        // Does nothing if no buffer was ever attached or it has been released.
        if (handle != 0) {
            glDisableVertexAttribArray(attributePositions)
            if (attributeTextureCoordinates >= 0) {
                glDisableVertexAttribArray(attributeTextureCoordinates)
            }
            glBindBuffer(GL_ARRAY_BUFFER, 0)
        }
    }

    override fun onRelease() {
        val temp = intArrayOf(handle)
        glDeleteBuffers(1, temp, 0)
        handle = 0
        // Attribute locations are kept; the next attach makes a new buffer and uploads it with
        // glBufferData.
        vertexBufferSizeInvalid = true
    }
}
