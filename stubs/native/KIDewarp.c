/* Stand-in for the closed libKIDewarp (com.tutk.module.kidewarp): takes the view's mode, scale and offsets as they are and finds the lens circle of a frame; it draws nothing. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_tutk_module_kidewarp_KIDewarp_nativeSetMode(JNIEnv *env, jclass cls, jint mode) {
}

JNIEXPORT jfloat JNICALL Java_com_tutk_module_kidewarp_KIDewarp_nativeSetScale(JNIEnv *env, jclass cls, jfloat scale) {
    return scale;
}

/* The offsets are taken as they are and handed back. */
JNIEXPORT jfloatArray JNICALL Java_com_tutk_module_kidewarp_KIDewarp_nativeOffsetTexture(JNIEnv *env, jclass cls, jfloat x, jfloat y) {
    jfloat offsets[2] = {x, y};
    jfloatArray result = (*env)->NewFloatArray(env, 2);
    (*env)->SetFloatArrayRegion(env, result, 0, 2, offsets);
    return result;
}

JNIEXPORT void JNICALL Java_com_tutk_module_kidewarp_KIDewarp_nativeSetCamProfile(JNIEnv *env, jclass cls, jobject profile) {
}

/* The lens circle of a frame, taken as the largest circle centred in it, seen over 180 degrees. */
JNIEXPORT void JNICALL Java_com_tutk_module_kidewarp_KIDewarp_nativeAdjust(JNIEnv *env, jclass cls, jobject bitmap, jobject profile) {
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jclass profileClass = (*env)->GetObjectClass(env, profile);
    jint width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    jint height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    jint radius = (width < height ? width : height) / 2;

    (*env)->SetIntField(env, profile, (*env)->GetFieldID(env, profileClass, "Radius", "I"), radius);
    (*env)->SetFloatField(env, profile, (*env)->GetFieldID(env, profileClass, "RSPH", "F"), (jfloat) radius);
    (*env)->SetFloatField(env, profile, (*env)->GetFieldID(env, profileClass, "X0", "F"), width / 2.0f);
    (*env)->SetFloatField(env, profile, (*env)->GetFieldID(env, profileClass, "Y0", "F"), height / 2.0f);
    (*env)->SetFloatField(env, profile, (*env)->GetFieldID(env, profileClass, "VisualAngle", "F"), 180.0f);
    (*env)->SetFloatField(env, profile, (*env)->GetFieldID(env, profileClass, "CutOff", "F"), 0.0f);
}

JNIEXPORT void JNICALL Java_com_tutk_module_kidewarp_KIDewarp_nativeUpdateTexture(JNIEnv *env, jclass cls, jobject bitmap) {
}

JNIEXPORT void JNICALL Java_com_tutk_module_kidewarp_KIDewarp_nativeOnSurfaceCreated(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_tutk_module_kidewarp_KIDewarp_nativeOnSurfaceChanged(JNIEnv *env, jclass cls, jint width, jint height) {
}

JNIEXPORT void JNICALL Java_com_tutk_module_kidewarp_KIDewarp_nativeOnDrawFrame(JNIEnv *env, jclass cls) {
}
