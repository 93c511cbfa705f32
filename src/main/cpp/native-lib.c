/* The native library SplshActivity loads. Both strings are build settings (see pom.xml). */
#include <jni.h>

#ifndef ADCONFIG_URL
#error "ADCONFIG_URL must be defined"
#endif
#ifndef MOREAPP_URL
#error "MOREAPP_URL must be defined"
#endif

JNIEXPORT jstring JNICALL
Java_com_pelvavex_statusdownloader_savestatus_SplshActivity_stringFromJNI(JNIEnv *env, jobject thiz) {
    (void) thiz;
    return (*env)->NewStringUTF(env, ADCONFIG_URL);
}

JNIEXPORT jstring JNICALL
Java_com_pelvavex_statusdownloader_savestatus_SplshActivity_moreapp(JNIEnv *env, jobject thiz) {
    (void) thiz;
    return (*env)->NewStringUTF(env, MOREAPP_URL);
}
