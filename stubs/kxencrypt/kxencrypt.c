/*
 * Stand-in for the native libkxencrypt that com.velderen.encryption.Encryption loads.
 * Sign(body, appId) = 16 lower-case hex digits of FNV-1a 64 over the UTF-8 bytes of appId
 * followed by the UTF-8 bytes of body. The lock server stand-in checks signs with the same rule.
 * Built by build/prepare-android.sh into target/native (found through java.library.path).
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>

static uint64_t fnv1a(JNIEnv *env, jstring text, uint64_t hash) {
    if (text == NULL) {
        return hash;
    }
    jclass stringClass = (*env)->GetObjectClass(env, text);
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, text, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    jsize length = (*env)->GetArrayLength(env, bytes);
    jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
    for (jsize i = 0; i < length; i++) {
        hash ^= (uint8_t) data[i];
        hash *= 0x100000001b3ULL;
    }
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    return hash;
}

JNIEXPORT jstring JNICALL Java_com_velderen_encryption_Encryption_Sign(JNIEnv *env, jclass clazz, jstring body, jstring appId) {
    uint64_t hash = fnv1a(env, appId, 0xcbf29ce484222325ULL);
    hash = fnv1a(env, body, hash);
    char hex[17];
    snprintf(hex, sizeof hex, "%016llx", (unsigned long long) hash);
    return (*env)->NewStringUTF(env, hex);
}
