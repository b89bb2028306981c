/*
 * Native JPEG writer of RoxSaverJPEG: gathers the chunks that are rendered into the bound frame
 * buffer into lines of the image and hands them to libjpeg, which encodes a baseline JPEG of
 * totalWidth x totalHeight from the YCbCr pixels at the given quality.
 *
 * Each chunk is chunkWidth x chunkHeight source pixels, rendered transposed into a frame buffer
 * that is chunkHeight wide and chunkWidth high: read-back row r is source column x = r of the
 * chunk, element c in it is source row y = c (y = 0 the chunk's top row), each pixel (Y, Cb, Cr, -).
 * Chunks come row by row; a line of chunks is written as soon as its last chunk has been read.
 * Columns and rows that no chunk covers repeat the nearest covered ones.
 *
 * One export at a time: the state is global, writeHeader sets it up and writeEOF tears it down.
 * An error of libjpeg ends the export (its message goes to stderr) instead of the process.
 */
#include <jni.h>
#include <GLES2/gl2.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>

static struct {
    struct jpeg_compress_struct jpeg;
    struct jpeg_error_mgr error;
    jmp_buf failed;
    FILE *file;
    int width, height, chunkWidth, chunkHeight, chunksPerLine, step, chunksInLine;
    unsigned char *line;   /* width x chunkHeight pixels, Y Cb Cr */
    unsigned char *last;   /* last row handed to the encoder */
    unsigned char *chunk;  /* read-back of one chunk, RGBA */
} s;

static void fail(j_common_ptr jpeg) {
    (*jpeg->err->output_message)(jpeg);
    longjmp(s.failed, 1);
}

static void finish(void) {
    if (s.file) {
        jpeg_destroy_compress(&s.jpeg);
        fclose(s.file);
    }
    free(s.line), free(s.last), free(s.chunk);
    memset(&s, 0, sizeof(s));
}

/* Hands the next image row to the encoder. */
static void putRow(const unsigned char *row) {
    if (s.jpeg.next_scanline >= (JDIMENSION) s.height) return;
    if (row != s.last) memcpy(s.last, row, (size_t) s.width * 3);
    jpeg_write_scanlines(&s.jpeg, &s.last, 1);
}

/* Writes the buffered line of chunks; columns right of the covered ones repeat the last covered one. */
static void flushLine(void) {
    int base = (s.step - 1) / s.chunksPerLine * s.chunkHeight;
    int covered = s.chunksInLine * s.chunkWidth;
    if (covered > s.width) covered = s.width;
    s.chunksInLine = 0;
    if (covered <= 0) return;
    for (int y = 0; y < s.chunkHeight && base + y < s.height; y++) {
        unsigned char *row = s.line + (size_t) y * s.width * 3;
        for (int x = covered; x < s.width; x++) memcpy(row + x * 3, row + (covered - 1) * 3, 3);
        while (s.jpeg.next_scanline < (JDIMENSION) (base + y)) putRow(s.last);
        putRow(row);
    }
}

JNIEXPORT void JNICALL Java_ly_img_android_pesdk_backend_operator_rox_saver_RoxSaverJPEG_writeHeader(
        JNIEnv *env, jobject thiz, jstring output, jint totalWidth, jint totalHeight,
        jint chunkWidth, jint chunkHeight, jint quality) {
    finish();
    const char *path = (*env)->GetStringUTFChars(env, output, NULL);
    FILE *file = fopen(path, "wb");
    (*env)->ReleaseStringUTFChars(env, output, path);
    if (!file) return;

    s.file = file;
    s.jpeg.err = jpeg_std_error(&s.error);
    s.error.error_exit = fail;
    if (setjmp(s.failed)) {
        finish();
        return;
    }
    jpeg_create_compress(&s.jpeg);
    s.width = totalWidth;
    s.height = totalHeight;
    s.chunkWidth = chunkWidth;
    s.chunkHeight = chunkHeight;
    /* RoxSaverJPEG passes chunkWidth = totalWidth / chunksPerLine: its chunksPerLine is the smallest
       count with that quotient. */
    s.chunksPerLine = totalWidth / (chunkWidth + 1) + 1;
    s.line = malloc((size_t) totalWidth * (chunkHeight > 0 ? chunkHeight : 1) * 3);
    s.last = malloc((size_t) totalWidth * 3);
    s.chunk = malloc((size_t) chunkWidth * chunkHeight * 4 + 4);
    for (int x = 0; x < totalWidth; x++) {
        s.last[x * 3] = 0;
        s.last[x * 3 + 1] = s.last[x * 3 + 2] = 128;
    }

    jpeg_stdio_dest(&s.jpeg, s.file);
    s.jpeg.image_width = totalWidth;
    s.jpeg.image_height = totalHeight;
    s.jpeg.input_components = 3;
    s.jpeg.in_color_space = JCS_YCbCr;
    jpeg_set_defaults(&s.jpeg);
    jpeg_set_quality(&s.jpeg, quality, TRUE);
    jpeg_start_compress(&s.jpeg, TRUE);
}

JNIEXPORT void JNICALL Java_ly_img_android_pesdk_backend_operator_rox_saver_RoxSaverJPEG_readChunkInSwappedOrder(
        JNIEnv *env, jobject thiz) {
    if (!s.file) return;
    if (setjmp(s.failed)) {
        finish();
        return;
    }
    int index = s.step % s.chunksPerLine, base = s.step / s.chunksPerLine * s.chunkHeight;
    s.step++;
    s.chunksInLine++;
    if (s.chunkHeight > 0 && base < s.height) {
        /* Pixels that the renderer leaves unwritten read as black. */
        for (int i = 0; i < s.chunkWidth * s.chunkHeight; i++) {
            s.chunk[i * 4] = 0;
            s.chunk[i * 4 + 1] = s.chunk[i * 4 + 2] = 128;
        }
        glReadPixels(0, 0, s.chunkHeight, s.chunkWidth, GL_RGBA, GL_UNSIGNED_BYTE, s.chunk);
        for (int x = 0; x < s.chunkWidth; x++) {
            int column = index * s.chunkWidth + x;
            if (column >= s.width) break;
            for (int y = 0; y < s.chunkHeight; y++)
                memcpy(s.line + ((size_t) y * s.width + column) * 3, s.chunk + ((size_t) x * s.chunkHeight + y) * 4, 3);
        }
    }
    if (index == s.chunksPerLine - 1) flushLine();
}

JNIEXPORT void JNICALL Java_ly_img_android_pesdk_backend_operator_rox_saver_RoxSaverJPEG_writeEOF(
        JNIEnv *env, jobject thiz) {
    if (!s.file) return;
    if (!setjmp(s.failed)) {
        if (s.chunksInLine) flushLine();
        while (s.jpeg.next_scanline < (JDIMENSION) s.height) putRow(s.last);
        jpeg_finish_compress(&s.jpeg);
    }
    finish();
}
