/*
 * Engine stand-in: a plain replacement for the game's native engine library (libgravity), which
 * is not part of this project. It draws and decides nothing: each native method of GravityView
 * writes its call and arguments to the Android log (tag GravityEngine) and returns 0, so that a
 * run or a test can read what reached the engine.
 */
#include <jni.h>
#include <stdio.h>

/** write one line to android.util.Log under the engine's tag */
static jint LogCall(JNIEnv *env, const char *text)
{
    jclass logClass=(*env)->FindClass(env, "android/util/Log");
    jmethodID info=(*env)->GetStaticMethodID(env, logClass, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, logClass, info, (*env)->NewStringUTF(env, "GravityEngine"), (*env)->NewStringUTF(env, text));
    return 0;
}

/** log a mouse call with its button and its place as a fraction of the view's size */
static jint LogMouse(JNIEnv *env, const char *name, jint button, jfloat x, jfloat y)
{
    char text[64];
    snprintf(text, sizeof(text), "%s %d %.3f %.3f", name, (int)button, x, y);
    return LogCall(env, text);
}

JNIEXPORT jint JNICALL Java_com_PelvoDor_gravity_GravityView_SetKeyboardText(JNIEnv *env, jobject view, jchar keyText)
{
    char text[32];
    snprintf(text, sizeof(text), "SetKeyboardText %d", (int)keyText);
    return LogCall(env, text);
}

JNIEXPORT jint JNICALL Java_com_PelvoDor_gravity_GravityView_SetKeyboardEnded(JNIEnv *env, jobject view)
{
    return LogCall(env, "SetKeyboardEnded");
}

JNIEXPORT jint JNICALL Java_com_PelvoDor_gravity_GravityView_mouseMove(JNIEnv *env, jobject view, jint reserved, jfloat x, jfloat y)
{
    return LogMouse(env, "mouseMove", reserved, x, y);
}

JNIEXPORT jint JNICALL Java_com_PelvoDor_gravity_GravityView_mouseDown(JNIEnv *env, jobject view, jint button, jfloat x, jfloat y)
{
    return LogMouse(env, "mouseDown", button, x, y);
}

JNIEXPORT jint JNICALL Java_com_PelvoDor_gravity_GravityView_mouseUp(JNIEnv *env, jobject view, jint button, jfloat x, jfloat y)
{
    return LogMouse(env, "mouseUp", button, x, y);
}

JNIEXPORT jint JNICALL Java_com_PelvoDor_gravity_GravityView_ReloadTextureMgr(JNIEnv *env, jobject view)
{
    return LogCall(env, "ReloadTextureMgr");
}
