/*
 * Host stand-in for the app's native library "fixer" (libfixer.so), which BaseApplicationCall
 * loads in its static initializer. On Android its DisableFDSAN turns off the file-descriptor
 * sanitizer; this host (a JVM under Robolectric) has no fdsan, so here it does nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_eltaria_flash_colorphone_fast_callerscreen_call_1base_BaseApplicationCall_DisableFDSAN(JNIEnv *env, jobject self) {
    (void) env;
    (void) self;
}
