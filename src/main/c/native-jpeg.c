/*
 * Native JPEG writer of RoxSaverJPEG: a baseline JFIF JPEG (YCbCr 4:4:4, 8x8 DCT, quantisation
 * scaled by the quality, the standard Huffman tables) of totalWidth x totalHeight, fed chunk by
 * chunk from the bound frame buffer.
 *
 * Each chunk is chunkWidth x chunkHeight source pixels, rendered transposed into a frame buffer
 * that is chunkHeight wide and chunkWidth high: read-back row r is source column x = r of the
 * chunk, element c in it is source row y = c (y = 0 the chunk's top row), each pixel (Y, Cb, Cr, -).
 * Chunks come row by row; a line of chunks is encoded as soon as its last chunk has been read.
 * Columns and rows that no chunk covers repeat the nearest covered ones.
 *
 * One export at a time: the state is global, writeHeader sets it up and writeEOF tears it down.
 */
#include <jni.h>
#include <GLES2/gl2.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const unsigned char ZIGZAG[64] = {
    0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5, 12, 19, 26, 33, 40, 48,
    41, 34, 27, 20, 13, 6, 7, 14, 21, 28, 35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23,
    30, 37, 44, 51, 58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63};

static const unsigned char BASE_QUANT[2][64] = {
    {16, 11, 10, 16, 24, 40, 51, 61, 12, 12, 14, 19, 26, 58, 60, 55,
     14, 13, 16, 24, 40, 57, 69, 56, 14, 17, 22, 29, 51, 87, 80, 62,
     18, 22, 37, 56, 68, 109, 103, 77, 24, 35, 55, 64, 81, 104, 113, 92,
     49, 64, 78, 87, 103, 121, 120, 101, 72, 92, 95, 98, 112, 100, 103, 99},
    {17, 18, 24, 47, 99, 99, 99, 99, 18, 21, 26, 66, 99, 99, 99, 99,
     24, 26, 56, 99, 99, 99, 99, 99, 47, 66, 99, 99, 99, 99, 99, 99,
     99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99,
     99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99}};

/* Huffman tables of ITU T.81 Annex K.3: 16 code-length counts, then the symbols. */
static const unsigned char DC_BITS[2][16] = {
    {0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0},
    {0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0}};
static const unsigned char DC_VALS[12] = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
static const unsigned char AC_BITS[2][16] = {
    {0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d},
    {0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 0x77}};
static const unsigned char AC_VALS[2][162] = {
    {0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61, 0x07,
     0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08, 0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0,
     0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0a, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x25, 0x26, 0x27, 0x28,
     0x29, 0x2a, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49,
     0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69,
     0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89,
     0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7,
     0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3, 0xc4, 0xc5,
     0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda, 0xe1, 0xe2,
     0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf1, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
     0xf9, 0xfa},
    {0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21, 0x31, 0x06, 0x12, 0x41, 0x51, 0x07, 0x61, 0x71,
     0x13, 0x22, 0x32, 0x81, 0x08, 0x14, 0x42, 0x91, 0xa1, 0xb1, 0xc1, 0x09, 0x23, 0x33, 0x52, 0xf0,
     0x15, 0x62, 0x72, 0xd1, 0x0a, 0x16, 0x24, 0x34, 0xe1, 0x25, 0xf1, 0x17, 0x18, 0x19, 0x1a, 0x26,
     0x27, 0x28, 0x29, 0x2a, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48,
     0x49, 0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68,
     0x69, 0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87,
     0x88, 0x89, 0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5,
     0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3,
     0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda,
     0xe2, 0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
     0xf9, 0xfa}};

static struct {
    FILE *file;
    int width, height, chunkWidth, chunkHeight, chunksPerLine;
    int step, chunksInLine, rowsOut, mcuRowsFilled;
    unsigned char quant[2][64];
    float dctCos[8][8];
    unsigned short dcCode[2][12], acCode[2][256];
    unsigned char dcSize[2][12], acSize[2][256];
    int lastDc[3];
    unsigned int bitBuffer, bitCount;
    unsigned char *line;   /* width x chunkHeight pixels, Y Cb Cr */
    unsigned char *mcu;    /* 8 rows of the MCU row being filled */
    unsigned char *last;   /* last row handed to the encoder */
    unsigned char *chunk;  /* read-back of one chunk, RGBA */
} s;

static void put16(int v) {
    fputc(v >> 8, s.file);
    fputc(v & 0xff, s.file);
}

static void writeBits(unsigned int code, int size) {
    s.bitBuffer = (s.bitBuffer << size) | (code & ((1u << size) - 1));
    s.bitCount += size;
    while (s.bitCount >= 8) {
        int byte = (s.bitBuffer >> (s.bitCount - 8)) & 0xff;
        fputc(byte, s.file);
        if (byte == 0xff) fputc(0, s.file);
        s.bitCount -= 8;
    }
}

static void buildHuffman(const unsigned char *bits, const unsigned char *vals,
                         unsigned short *codes, unsigned char *sizes) {
    int code = 0, k = 0;
    for (int len = 1; len <= 16; len++, code <<= 1)
        for (int i = 0; i < bits[len - 1]; i++, code++, k++) {
            codes[vals[k]] = code;
            sizes[vals[k]] = len;
        }
}

static void writeHuffmanTable(int classAndId, const unsigned char *bits, const unsigned char *vals) {
    int count = 0;
    for (int i = 0; i < 16; i++) count += bits[i];
    put16(0xffc4);
    put16(2 + 1 + 16 + count);
    fputc(classAndId, s.file);
    fwrite(bits, 1, 16, s.file);
    fwrite(vals, 1, count, s.file);
}

static int bitLength(int v) {
    int n = 0;
    for (v = v < 0 ? -v : v; v; v >>= 1) n++;
    return n;
}

static void encodeBlock(const float *in, int comp) {
    int table = comp ? 1 : 0, q[64];
    float rows[64];
    for (int y = 0; y < 8; y++)
        for (int u = 0; u < 8; u++) {
            float sum = 0;
            for (int x = 0; x < 8; x++) sum += s.dctCos[u][x] * in[y * 8 + x];
            rows[y * 8 + u] = sum;
        }
    for (int v = 0; v < 8; v++)
        for (int u = 0; u < 8; u++) {
            float sum = 0;
            for (int y = 0; y < 8; y++) sum += s.dctCos[v][y] * rows[y * 8 + u];
            q[v * 8 + u] = (int) lroundf(sum / s.quant[table][v * 8 + u]);
        }

    int diff = q[0] - s.lastDc[comp], size = bitLength(diff);
    s.lastDc[comp] = q[0];
    writeBits(s.dcCode[table][size], s.dcSize[table][size]);
    if (size) writeBits(diff < 0 ? diff - 1 : diff, size);

    int run = 0;
    for (int i = 1; i < 64; i++) {
        int value = q[ZIGZAG[i]];
        if (!value) {
            run++;
            continue;
        }
        for (; run > 15; run -= 16) writeBits(s.acCode[table][0xf0], s.acSize[table][0xf0]);
        size = bitLength(value);
        writeBits(s.acCode[table][(run << 4) | size], s.acSize[table][(run << 4) | size]);
        writeBits(value < 0 ? value - 1 : value, size);
        run = 0;
    }
    if (run) writeBits(s.acCode[table][0], s.acSize[table][0]);
}

static void encodeMcuRow(void) {
    float block[64];
    for (int bx = 0; bx < s.width; bx += 8)
        for (int comp = 0; comp < 3; comp++) {
            for (int y = 0; y < 8; y++)
                for (int x = 0; x < 8; x++) {
                    int col = bx + x < s.width ? bx + x : s.width - 1;
                    block[y * 8 + x] = s.mcu[(y * s.width + col) * 3 + comp] - 128.0f;
                }
            encodeBlock(block, comp);
        }
}

/* Hands the next image row to the encoder, which encodes every eight rows. */
static void putRow(const unsigned char *row) {
    if (s.rowsOut >= s.height) return;
    memcpy(s.mcu + (size_t) s.mcuRowsFilled * s.width * 3, row, (size_t) s.width * 3);
    memcpy(s.last, row, (size_t) s.width * 3);
    s.rowsOut++;
    if (++s.mcuRowsFilled == 8) {
        encodeMcuRow();
        s.mcuRowsFilled = 0;
    }
}

/* Encodes the buffered line of chunks; columns right of the covered ones repeat the last covered one. */
static void flushLine(void) {
    int base = (s.step - 1) / s.chunksPerLine * s.chunkHeight;
    int covered = s.chunksInLine * s.chunkWidth;
    if (covered > s.width) covered = s.width;
    s.chunksInLine = 0;
    if (covered <= 0) return;
    for (int y = 0; y < s.chunkHeight && base + y < s.height; y++) {
        unsigned char *row = s.line + (size_t) y * s.width * 3;
        for (int x = covered; x < s.width; x++) memcpy(row + x * 3, row + (covered - 1) * 3, 3);
        while (s.rowsOut < base + y) putRow(s.last);
        putRow(row);
    }
}

JNIEXPORT void JNICALL Java_ly_img_android_pesdk_backend_operator_rox_saver_RoxSaverJPEG_writeHeader(
        JNIEnv *env, jobject thiz, jstring output, jint totalWidth, jint totalHeight,
        jint chunkWidth, jint chunkHeight, jint quality) {
    free(s.line), free(s.mcu), free(s.last), free(s.chunk);
    if (s.file) fclose(s.file);
    memset(&s, 0, sizeof(s));

    const char *path = (*env)->GetStringUTFChars(env, output, NULL);
    s.file = fopen(path, "wb");
    (*env)->ReleaseStringUTFChars(env, output, path);
    if (!s.file) return;

    s.width = totalWidth;
    s.height = totalHeight;
    s.chunkWidth = chunkWidth;
    s.chunkHeight = chunkHeight;
    /* RoxSaverJPEG passes chunkWidth = totalWidth / chunksPerLine: its chunksPerLine is the smallest
       count with that quotient. */
    s.chunksPerLine = totalWidth / (chunkWidth + 1) + 1;
    s.line = malloc((size_t) totalWidth * (chunkHeight > 0 ? chunkHeight : 1) * 3);
    s.mcu = malloc((size_t) totalWidth * 8 * 3);
    s.last = malloc((size_t) totalWidth * 3);
    s.chunk = malloc((size_t) chunkWidth * chunkHeight * 4 + 4);
    for (int x = 0; x < totalWidth; x++) {
        s.last[x * 3] = 0;
        s.last[x * 3 + 1] = s.last[x * 3 + 2] = 128;
    }

    if (quality < 1) quality = 1;
    if (quality > 100) quality = 100;
    int scale = quality < 50 ? 5000 / quality : 200 - quality * 2;
    for (int t = 0; t < 2; t++)
        for (int i = 0; i < 64; i++) {
            int q = (BASE_QUANT[t][i] * scale + 50) / 100;
            s.quant[t][i] = q < 1 ? 1 : q > 255 ? 255 : q;
        }
    for (int u = 0; u < 8; u++)
        for (int x = 0; x < 8; x++)
            s.dctCos[u][x] = (u ? 0.5f : 0.5f / sqrtf(2.0f)) * cosf((2 * x + 1) * u * (float) M_PI / 16);
    for (int t = 0; t < 2; t++) {
        buildHuffman(DC_BITS[t], DC_VALS, s.dcCode[t], s.dcSize[t]);
        buildHuffman(AC_BITS[t], AC_VALS[t], s.acCode[t], s.acSize[t]);
    }

    static const unsigned char app0[] = {'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0};
    put16(0xffd8);
    put16(0xffe0);
    put16(2 + sizeof(app0));
    fwrite(app0, 1, sizeof(app0), s.file);
    for (int t = 0; t < 2; t++) {
        put16(0xffdb);
        put16(2 + 1 + 64);
        fputc(t, s.file);
        for (int i = 0; i < 64; i++) fputc(s.quant[t][ZIGZAG[i]], s.file);
    }
    put16(0xffc0);
    put16(8 + 3 * 3);
    fputc(8, s.file);
    put16(totalHeight);
    put16(totalWidth);
    fputc(3, s.file);
    for (int c = 0; c < 3; c++) {
        fputc(c + 1, s.file);
        fputc(0x11, s.file);
        fputc(c ? 1 : 0, s.file);
    }
    for (int t = 0; t < 2; t++) {
        writeHuffmanTable(t, DC_BITS[t], DC_VALS);
        writeHuffmanTable(0x10 | t, AC_BITS[t], AC_VALS[t]);
    }
    put16(0xffda);
    put16(6 + 2 * 3);
    fputc(3, s.file);
    for (int c = 0; c < 3; c++) {
        fputc(c + 1, s.file);
        fputc(c ? 0x11 : 0x00, s.file);
    }
    fputc(0, s.file);
    fputc(63, s.file);
    fputc(0, s.file);
}

JNIEXPORT void JNICALL Java_ly_img_android_pesdk_backend_operator_rox_saver_RoxSaverJPEG_readChunkInSwappedOrder(
        JNIEnv *env, jobject thiz) {
    if (!s.file) return;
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
    if (s.chunksInLine) flushLine();
    while (s.rowsOut < s.height) putRow(s.last);
    if (s.mcuRowsFilled) {
        for (int y = s.mcuRowsFilled; y < 8; y++)
            memcpy(s.mcu + (size_t) y * s.width * 3, s.last, (size_t) s.width * 3);
        encodeMcuRow();
    }
    if (s.bitCount) writeBits(0x7f, 8 - s.bitCount % 8);
    put16(0xffd9);
    fclose(s.file);
    free(s.line), free(s.mcu), free(s.last), free(s.chunk);
    memset(&s, 0, sizeof(s));
}
