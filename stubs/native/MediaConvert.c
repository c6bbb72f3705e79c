/* Stand-in for the camera maker's closed libMediaConvert (com.tutk.libmediaconvert): PCM and G.711 audio, and the stand-in camera's video frames (see stub_video.h). */
#include <jni.h>
#include <stdlib.h>

#include "stub_video.h"

#define CODEC_G711U 137
#define CODEC_G711A 138
#define CODEC_PCM 140

/* One audio coder: 16-bit PCM on one side, codec on the other. */
typedef struct {
    int codec;
} audio_t;

/* One video decoder; color is the ordinal of VideoDecoder.ColorFormat: YUV420P, RGB565, ARGB8888, RGBA8888. */
typedef struct {
    int codec;
    int color;
} video_t;

static uint8_t linear_to_ulaw(int pcm) {
    int sign = (pcm >> 8) & 0x80, exponent = 7, mantissa, mask;
    if (sign) {
        pcm = -pcm;
    }
    if (pcm > 32635) {
        pcm = 32635;
    }
    pcm += 0x84;
    for (mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) {
        exponent--;
    }
    mantissa = (pcm >> (exponent + 3)) & 0x0f;
    return (uint8_t) ~(sign | exponent << 4 | mantissa);
}

static int ulaw_to_linear(uint8_t u) {
    int t;
    u = (uint8_t) ~u;
    t = ((u & 0x0f) << 3) + 0x84;
    t <<= (u & 0x70) >> 4;
    return (u & 0x80) ? 0x84 - t : t - 0x84;
}

static uint8_t linear_to_alaw(int pcm) {
    int sign = (pcm >> 8) & 0x80, exponent = 7, mantissa, mask;
    uint8_t a;
    if (!sign) {
        sign = 0x80;
    } else {
        sign = 0;
        pcm = -pcm - 1;
    }
    if (pcm > 32767) {
        pcm = 32767;
    }
    for (mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) {
        exponent--;
    }
    mantissa = (pcm >> (exponent == 0 ? 4 : exponent + 3)) & 0x0f;
    a = (uint8_t) (sign | exponent << 4 | mantissa);
    return a ^ 0x55;
}

static int alaw_to_linear(uint8_t a) {
    int t, seg;
    a ^= 0x55;
    t = (a & 0x0f) << 4;
    seg = (a & 0x70) >> 4;
    if (seg == 0) {
        t += 8;
    } else {
        t = (t + 0x108) << (seg - 1);
    }
    return (a & 0x80) ? t : -t;
}

static jlong new_audio(int codec) {
    audio_t *a;
    if (codec != CODEC_G711U && codec != CODEC_G711A && codec != CODEC_PCM) {
        return 0;
    }
    a = calloc(1, sizeof(audio_t));
    a->codec = codec;
    return (jlong) (intptr_t) a;
}

JNIEXPORT jlong JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeCreateAudioDecoder(JNIEnv *env, jclass cls,
        jint codec, jint bps, jint channelFormat, jint bitsPerSample) {
    return new_audio(codec);
}

JNIEXPORT jlong JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeCreateAudioEncoder(JNIEnv *env, jclass cls,
        jint codec, jint bps, jint channelFormat, jint bitsPerSample) {
    return new_audio(codec);
}

/* Codec bytes to 16-bit little-endian PCM; returns the PCM length, -1 when dest is too small. */
JNIEXPORT jint JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeDecodeAudio(JNIEnv *env, jclass cls, jlong handle,
        jbyteArray src, jint srcLen, jbyteArray dest) {
    audio_t *a = (audio_t *) (intptr_t) handle;
    int outLen, i, s;
    jbyte *in, *out;
    if (a == NULL) {
        return -1;
    }
    outLen = a->codec == CODEC_PCM ? srcLen : srcLen * 2;
    if (outLen > (*env)->GetArrayLength(env, dest) || srcLen > (*env)->GetArrayLength(env, src)) {
        return -1;
    }
    in = (*env)->GetByteArrayElements(env, src, NULL);
    out = (*env)->GetByteArrayElements(env, dest, NULL);
    if (a->codec == CODEC_PCM) {
        memcpy(out, in, (size_t) srcLen);
    } else {
        for (i = 0; i < srcLen; i++) {
            s = a->codec == CODEC_G711U ? ulaw_to_linear((uint8_t) in[i]) : alaw_to_linear((uint8_t) in[i]);
            out[2 * i] = (jbyte) s;
            out[2 * i + 1] = (jbyte) (s >> 8);
        }
    }
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dest, out, 0);
    return outLen;
}

/* 16-bit little-endian PCM to codec bytes; returns the encoded length, -1 when dest is too small. */
JNIEXPORT jint JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeEncodeAudio(JNIEnv *env, jclass cls, jlong handle,
        jbyteArray src, jint srcLen, jbyteArray dest) {
    audio_t *a = (audio_t *) (intptr_t) handle;
    int outLen, i, s;
    jbyte *in, *out;
    if (a == NULL) {
        return -1;
    }
    outLen = a->codec == CODEC_PCM ? srcLen : srcLen / 2;
    if (outLen > (*env)->GetArrayLength(env, dest) || srcLen > (*env)->GetArrayLength(env, src)) {
        return -1;
    }
    in = (*env)->GetByteArrayElements(env, src, NULL);
    out = (*env)->GetByteArrayElements(env, dest, NULL);
    if (a->codec == CODEC_PCM) {
        memcpy(out, in, (size_t) srcLen);
    } else {
        for (i = 0; i < outLen; i++) {
            s = (int16_t) ((uint8_t) in[2 * i] | (uint8_t) in[2 * i + 1] << 8);
            out[i] = (jbyte) (a->codec == CODEC_G711U ? linear_to_ulaw(s) : linear_to_alaw(s));
        }
    }
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dest, out, 0);
    return outLen;
}

JNIEXPORT void JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeReleaseAudioDecoder(JNIEnv *env, jclass cls, jlong handle) {
    free((void *) (intptr_t) handle);
}

JNIEXPORT void JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeReleaseAudioEncoder(JNIEnv *env, jclass cls, jlong handle) {
    free((void *) (intptr_t) handle);
}

JNIEXPORT jlong JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeCreateVideoDecoder(JNIEnv *env, jclass cls,
        jint codec, jint color) {
    video_t *v = calloc(1, sizeof(video_t));
    v->codec = codec;
    v->color = color;
    return (jlong) (intptr_t) v;
}

/* Writes the image into dest; decodeInfo gets width, height and pitch (bytes a row, of the Y plane for YUV420P). */
JNIEXPORT jint JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeDecodeVideo(JNIEnv *env, jclass cls, jlong handle,
        jbyteArray src, jint srcLen, jbyteArray dest, jintArray decodeInfo, jint destSize) {
    video_t *v = (video_t *) (intptr_t) handle;
    jbyte *frame, *out;
    int width, height, ok, size, pitch;
    uint8_t rgb[3];
    jint info[3];

    if (v == NULL || srcLen > (*env)->GetArrayLength(env, src)) {
        return -1;
    }
    frame = (*env)->GetByteArrayElements(env, src, NULL);
    ok = stub_frame_size((uint8_t *) frame, srcLen, &width, &height);
    if (ok) {
        stub_frame_colour((uint8_t *) frame, srcLen, rgb);
    }
    (*env)->ReleaseByteArrayElements(env, src, frame, JNI_ABORT);
    if (!ok) {
        return -1;
    }
    pitch = v->color == 0 ? width : v->color == 1 ? width * 2 : width * 4;
    size = v->color == 0 ? stub_i420_size(width, height) : pitch * height;
    if (size > destSize || size > (*env)->GetArrayLength(env, dest)) {
        return -1;
    }
    out = (*env)->GetByteArrayElements(env, dest, NULL);
    if (v->color == 0) {
        stub_fill_i420((uint8_t *) out, width, height, rgb);
    } else if (v->color == 1) {
        stub_fill_565((uint8_t *) out, width, height, rgb);
    } else if (v->color == 2) {
        stub_fill_32((uint8_t *) out, width, height, rgb, 1, 2, 3, 0);
    } else {
        stub_fill_32((uint8_t *) out, width, height, rgb, 0, 1, 2, 3);
    }
    (*env)->ReleaseByteArrayElements(env, dest, out, 0);
    info[0] = width;
    info[1] = height;
    info[2] = pitch;
    if (decodeInfo != NULL && (*env)->GetArrayLength(env, decodeInfo) >= 3) {
        (*env)->SetIntArrayRegion(env, decodeInfo, 0, 3, info);
    }
    return size;
}

JNIEXPORT void JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeReleaseVideoDecoder(JNIEnv *env, jclass cls, jlong handle) {
    free((void *) (intptr_t) handle);
}
