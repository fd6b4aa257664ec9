/*
 * Stand-in for libtvhelper, the vendor library behind com.rendara.tvhelper.TvHelper (the real one
 * talks to TV boxes in a protocol that can't be had here). It keeps a connected flag, answers as
 * the TvHelper callers expect (-1 means failure or no connection) and, when the Java system
 * property "tvhelper.log" names a file, appends one line per call to it.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static int connected = 0;
static char box_ip[64];

static void record(JNIEnv *env, const char *line) {
    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, systemClass, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (*env)->NewStringUTF(env, "tvhelper.log");
    jstring path = (jstring) (*env)->CallStaticObjectMethod(env, systemClass, getProperty, name);
    if (path == NULL) {
        return;
    }
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *out = fopen(file, "a");
    if (out != NULL) {
        fprintf(out, "%s\n", line);
        fclose(out);
    }
    (*env)->ReleaseStringUTFChars(env, path, file);
}

JNIEXPORT jboolean JNICALL Java_com_rendara_tvhelper_TvHelper_auth(JNIEnv *env, jclass cls, jobject context) {
    record(env, "auth");
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_rendara_tvhelper_TvHelper_connect(JNIEnv *env, jclass cls, jint type,
        jstring key, jstring tvIp) {
    const char *ip = tvIp == NULL ? "" : (*env)->GetStringUTFChars(env, tvIp, NULL);
    char line[128];
    snprintf(line, sizeof line, "connect %d %s", (int) type, ip);
    record(env, line);
    connected = strlen(ip) > 0;
    snprintf(box_ip, sizeof box_ip, "%s", ip);
    if (tvIp != NULL) {
        (*env)->ReleaseStringUTFChars(env, tvIp, ip);
    }
    return connected ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_rendara_tvhelper_TvHelper_disconnect(JNIEnv *env, jclass cls) {
    record(env, "disconnect");
    connected = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rendara_tvhelper_TvHelper_sendInitData(JNIEnv *env, jclass cls) {
    record(env, "init");
    return connected ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_rendara_tvhelper_TvHelper_headtBeat(JNIEnv *env, jclass cls) {
    return connected ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_rendara_tvhelper_TvHelper_sendKeyEvent(JNIEnv *env, jclass cls, jint key) {
    char line[64];
    snprintf(line, sizeof line, "key %d %s", (int) key, box_ip);
    record(env, line);
    return connected ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_rendara_tvhelper_TvHelper_open9itvServer(JNIEnv *env, jclass cls, jint type,
        jstring password) {
    const char *pkg = (*env)->GetStringUTFChars(env, password, NULL);
    char line[160];
    snprintf(line, sizeof line, "open %d %s", (int) type, pkg);
    record(env, line);
    (*env)->ReleaseStringUTFChars(env, password, pkg);
    return connected ? 0 : -1;
}
