/* Stand-in for the camera maker's closed libLocalRecorder (com.tutk.liblocalrecorder.LocalRecorder): writes the frames it is given, as they are, to the named file. */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <time.h>

/* One open recording; the video duration is the wall-clock time from the first to the last video frame. */
typedef struct {
    FILE *file;
    long long firstVideoMs;
    long long lastVideoMs;
} recorder_t;

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* Returns 0 when the file cannot be created. */
JNIEXPORT jlong JNICALL Java_com_tutk_liblocalrecorder_LocalRecorder_nativeOpen(JNIEnv *env, jobject self, jint type, jstring filename) {
    const char *path = (*env)->GetStringUTFChars(env, filename, NULL);
    FILE *file = fopen(path, "wb");
    recorder_t *r;
    (*env)->ReleaseStringUTFChars(env, filename, path);
    if (file == NULL) {
        return 0;
    }
    r = calloc(1, sizeof(recorder_t));
    r->file = file;
    r->firstVideoMs = -1;
    return (jlong) (intptr_t) r;
}

JNIEXPORT jboolean JNICALL Java_com_tutk_liblocalrecorder_LocalRecorder_nativeSetVideoTrack(JNIEnv *env, jobject self, jlong handle,
        jint codec, jint framerate) {
    return handle != 0;
}

JNIEXPORT jboolean JNICALL Java_com_tutk_liblocalrecorder_LocalRecorder_nativeSetVideoParser(JNIEnv *env, jobject self, jlong handle,
        jbyteArray data, jint length) {
    return handle != 0;
}

JNIEXPORT jboolean JNICALL Java_com_tutk_liblocalrecorder_LocalRecorder_nativeSetAudioTrack(JNIEnv *env, jobject self, jlong handle,
        jint codec, jint samplingRate) {
    return handle != 0;
}

static void write_frame(JNIEnv *env, recorder_t *r, jbyteArray data, jint length) {
    jbyte *bytes;
    if (r == NULL || data == NULL || length > (*env)->GetArrayLength(env, data)) {
        return;
    }
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    fwrite(bytes, 1, (size_t) length, r->file);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_tutk_liblocalrecorder_LocalRecorder_nativeWriteVideo(JNIEnv *env, jobject self, jlong handle,
        jbyteArray data, jint frameType, jint length) {
    recorder_t *r = (recorder_t *) (intptr_t) handle;
    write_frame(env, r, data, length);
    if (r != NULL) {
        r->lastVideoMs = now_ms();
        if (r->firstVideoMs < 0) {
            r->firstVideoMs = r->lastVideoMs;
        }
    }
}

JNIEXPORT void JNICALL Java_com_tutk_liblocalrecorder_LocalRecorder_nativeWriteAudio(JNIEnv *env, jobject self, jlong handle,
        jbyteArray data, jint frameType, jint length) {
    write_frame(env, (recorder_t *) (intptr_t) handle, data, length);
}

/* In milliseconds. */
JNIEXPORT jint JNICALL Java_com_tutk_liblocalrecorder_LocalRecorder_nativeGetVideoDuration(JNIEnv *env, jobject self, jlong handle) {
    recorder_t *r = (recorder_t *) (intptr_t) handle;
    if (r == NULL || r->firstVideoMs < 0) {
        return 0;
    }
    return (jint) (r->lastVideoMs - r->firstVideoMs);
}

JNIEXPORT void JNICALL Java_com_tutk_liblocalrecorder_LocalRecorder_nativeClose(JNIEnv *env, jobject self, jlong handle) {
    recorder_t *r = (recorder_t *) (intptr_t) handle;
    if (r != NULL) {
        fclose(r->file);
        free(r);
    }
}
