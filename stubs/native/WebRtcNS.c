/* Stand-in for the closed libWebRtcNS (com.tutk.webrtc.NoiseSuppressor): it keeps the settings and passes audio through unchanged. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    int sampleRate;
    int level;
} ns_t;

JNIEXPORT jlong JNICALL Java_com_tutk_webrtc_NoiseSuppressor_nativeCreate(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(ns_t));
}

JNIEXPORT jint JNICALL Java_com_tutk_webrtc_NoiseSuppressor_nativeInit(JNIEnv *env, jobject self, jlong handle, jint sampleRate) {
    ((ns_t *) (intptr_t) handle)->sampleRate = sampleRate;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_tutk_webrtc_NoiseSuppressor_nativeSetNsLeavl(JNIEnv *env, jobject self, jlong handle, jint mode) {
    ((ns_t *) (intptr_t) handle)->level = mode;
    return 0;
}

/* The frame stays as it is and is kept. */
JNIEXPORT jboolean JNICALL Java_com_tutk_webrtc_NoiseSuppressor_nativeDo(JNIEnv *env, jobject self, jlong handle, jbyteArray pcm,
        jint length, jint frameSize) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_tutk_webrtc_NoiseSuppressor_nativeRelease(JNIEnv *env, jobject self, jlong handle) {
    free((void *) (intptr_t) handle);
}
