/* Shared by the video decoder stand-ins (tutk_media.c, MediaConvert.c): the stand-in camera's video frames and how they become images. */
#ifndef STUB_VIDEO_H
#define STUB_VIDEO_H

#include <stdint.h>
#include <string.h>

/*
 * A stand-in video frame announces its image size in its first 8 bytes: width and height as
 * little-endian 32-bit ints; the bytes after them are its payload. The image is one colour,
 * derived from the payload, so different frames give different images.
 */
#define STUB_FRAME_HEADER 8
#define STUB_MAX_SIDE 4096

static inline int stub_read_le32(const uint8_t *p) {
    return (int) ((uint32_t) p[0] | (uint32_t) p[1] << 8 | (uint32_t) p[2] << 16 | (uint32_t) p[3] << 24);
}

/* Reads the announced size; returns 0 when the frame does not carry a valid one. */
static inline int stub_frame_size(const uint8_t *frame, int length, int *width, int *height) {
    if (frame == NULL || length < STUB_FRAME_HEADER) {
        return 0;
    }
    *width = stub_read_le32(frame);
    *height = stub_read_le32(frame + 4);
    return *width > 0 && *height > 0 && *width <= STUB_MAX_SIDE && *height <= STUB_MAX_SIDE;
}

/* The colour of a frame: each channel sums every third payload byte. */
static inline void stub_frame_colour(const uint8_t *frame, int length, uint8_t rgb[3]) {
    unsigned sums[3] = {0, 0, 0};
    int i;
    for (i = STUB_FRAME_HEADER; i < length; i++) {
        sums[(i - STUB_FRAME_HEADER) % 3] += frame[i];
    }
    for (i = 0; i < 3; i++) {
        rgb[i] = (uint8_t) sums[i];
    }
}

/* BT.601 studio range. */
static inline void stub_rgb_to_yuv(const uint8_t rgb[3], uint8_t yuv[3]) {
    int r = rgb[0], g = rgb[1], b = rgb[2];
    yuv[0] = (uint8_t) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
    yuv[1] = (uint8_t) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
    yuv[2] = (uint8_t) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
}

static inline uint8_t stub_clamp(int v) {
    return (uint8_t) (v < 0 ? 0 : v > 255 ? 255 : v);
}

static inline void stub_yuv_to_rgb(int y, int u, int v, uint8_t rgb[3]) {
    int c = y - 16, d = u - 128, e = v - 128;
    rgb[0] = stub_clamp((298 * c + 409 * e + 128) >> 8);
    rgb[1] = stub_clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
    rgb[2] = stub_clamp((298 * c + 516 * d + 128) >> 8);
}

/* I420: the Y plane, then U and V at half width and height; (w * h * 3 / 2) bytes for even sides. */
static inline int stub_i420_size(int width, int height) {
    return width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2);
}

static inline void stub_fill_i420(uint8_t *out, int width, int height, const uint8_t rgb[3]) {
    uint8_t yuv[3];
    int chroma = ((width + 1) / 2) * ((height + 1) / 2);
    stub_rgb_to_yuv(rgb, yuv);
    memset(out, yuv[0], (size_t) width * height);
    memset(out + width * height, yuv[1], (size_t) chroma);
    memset(out + width * height + chroma, yuv[2], (size_t) chroma);
}

/* Four bytes a pixel in the given order of R, G, B and A (0..3), A being 255. */
static inline void stub_fill_32(uint8_t *out, int width, int height, const uint8_t rgb[3], int r, int g, int b, int a) {
    int i;
    for (i = 0; i < width * height; i++) {
        out[4 * i + r] = rgb[0];
        out[4 * i + g] = rgb[1];
        out[4 * i + b] = rgb[2];
        out[4 * i + a] = 255;
    }
}

/* RGB565, each pixel a little-endian 16-bit word. */
static inline void stub_fill_565(uint8_t *out, int width, int height, const uint8_t rgb[3]) {
    uint16_t px = (uint16_t) ((rgb[0] >> 3) << 11 | (rgb[1] >> 2) << 5 | (rgb[2] >> 3));
    int i;
    for (i = 0; i < width * height; i++) {
        out[2 * i] = (uint8_t) px;
        out[2 * i + 1] = (uint8_t) (px >> 8);
    }
}

#endif
