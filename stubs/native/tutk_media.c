/* Stand-in for the camera maker's closed libtutk_media (com.tutk.ffmpeg.FFmpeg video decoding, com.tutk.utils.PermissionCheck); it decodes the stand-in camera's frames (see stub_video.h). */
#include <jni.h>
#include <stdlib.h>

#include "stub_video.h"

/* One decoder: its codec and output, 1 for I420, anything else RGBA (bytes R, G, B, A). */
typedef struct {
    int codec;
    int output;
} decoder_t;

static jlong new_decoder(int codec) {
    decoder_t *d = calloc(1, sizeof(decoder_t));
    d->codec = codec;
    return (jlong) (intptr_t) d;
}

JNIEXPORT jlong JNICALL Java_com_tutk_ffmpeg_FFmpeg_nativeInitDecodeVideo(JNIEnv *env, jobject self, jint codec) {
    return new_decoder(codec);
}

JNIEXPORT jlong JNICALL Java_com_tutk_ffmpeg_FFmpeg_startVideoDecode(JNIEnv *env, jobject self, jint codec, jint mode) {
    return new_decoder(codec);
}

JNIEXPORT void JNICALL Java_com_tutk_ffmpeg_FFmpeg_openDecodeCallback(JNIEnv *env, jobject self, jlong handle, jint type) {
    if (handle != 0) {
        ((decoder_t *) (intptr_t) handle)->output = type;
    }
}

/* Returns the image, or null when the frame carries no valid size; outInfo gets width and height. */
JNIEXPORT jbyteArray JNICALL Java_com_tutk_ffmpeg_FFmpeg_decodeOneFrame(JNIEnv *env, jobject self, jlong handle,
        jbyteArray frameData, jint frameSize, jintArray outInfo) {
    decoder_t *d = (decoder_t *) (intptr_t) handle;
    jbyte *frame;
    int width, height, ok, size;
    uint8_t rgb[3];
    uint8_t *image;
    jbyteArray result;
    jint info[2];

    if (d == NULL || frameData == NULL || frameSize > (*env)->GetArrayLength(env, frameData)) {
        return NULL;
    }
    frame = (*env)->GetByteArrayElements(env, frameData, NULL);
    ok = stub_frame_size((uint8_t *) frame, frameSize, &width, &height);
    if (ok) {
        stub_frame_colour((uint8_t *) frame, frameSize, rgb);
    }
    (*env)->ReleaseByteArrayElements(env, frameData, frame, JNI_ABORT);
    if (!ok) {
        return NULL;
    }
    size = d->output == 1 ? stub_i420_size(width, height) : width * height * 4;
    image = malloc((size_t) size);
    if (d->output == 1) {
        stub_fill_i420(image, width, height, rgb);
    } else {
        stub_fill_32(image, width, height, rgb, 0, 1, 2, 3);
    }
    result = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, result, 0, size, (jbyte *) image);
    free(image);
    if (outInfo != NULL && (*env)->GetArrayLength(env, outInfo) >= 2) {
        info[0] = width;
        info[1] = height;
        (*env)->SetIntArrayRegion(env, outInfo, 0, 2, info);
    }
    return result;
}

JNIEXPORT void JNICALL Java_com_tutk_ffmpeg_FFmpeg_stopVideoDecode(JNIEnv *env, jobject self, jlong handle) {
    free((void *) (intptr_t) handle);
}

/* I420 to ARGB ints (0xAARRGGBB), as Bitmap.setPixels takes them. */
JNIEXPORT void JNICALL Java_com_tutk_ffmpeg_FFmpeg_nativeI420ToArgb(JNIEnv *env, jclass cls, jbyteArray yuv, jintArray argb,
        jint width, jint height) {
    jbyte *in = (*env)->GetByteArrayElements(env, yuv, NULL);
    jint *out = (*env)->GetIntArrayElements(env, argb, NULL);
    const uint8_t *y = (uint8_t *) in;
    const uint8_t *u = y + width * height;
    const uint8_t *v = u + ((width + 1) / 2) * ((height + 1) / 2);
    int row, col, c;
    uint8_t rgb[3];

    for (row = 0; row < height; row++) {
        for (col = 0; col < width; col++) {
            c = (row / 2) * ((width + 1) / 2) + col / 2;
            stub_yuv_to_rgb(y[row * width + col], u[c], v[c], rgb);
            out[row * width + col] = (jint) (0xff000000u | (uint32_t) rgb[0] << 16 | (uint32_t) rgb[1] << 8 | rgb[2]);
        }
    }
    (*env)->ReleaseByteArrayElements(env, yuv, in, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, argb, out, 0);
}

/* The licence check of the package name never passes here. */
JNIEXPORT jint JNICALL Java_com_tutk_utils_PermissionCheck_checkPackageName(JNIEnv *env, jclass cls, jstring packageName,
        jstring bundleId) {
    return -1;
}
