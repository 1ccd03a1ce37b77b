/*
 * Stand-in for the terminal security module (native library securityNDK behind
 * com.evtator.security.SecurityNDK), which can't be had: no encryption here. Each function
 * passes the frame it is given through unchanged into the receive buffer and returns its length;
 * the two that take no frame write the fields they are given (sendType, receiveType, card id /
 * uart) as that frame. Built by the Maven build with this machine's gcc (stubs/native).
 */
#include <jni.h>
#include <string.h>

static jint copy_out(JNIEnv *env, const jbyte *src, jint len, jbyteArray out) {
    jint cap = (*env)->GetArrayLength(env, out);
    if (len > cap) len = cap;
    if (len < 0) len = 0;
    (*env)->SetByteArrayRegion(env, out, 0, len, src);
    return len;
}

static jint pass_through(JNIEnv *env, jbyteArray in, jint len, jbyteArray out) {
    jint have = (*env)->GetArrayLength(env, in);
    if (len > have) len = have;
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    jint n = copy_out(env, src, len, out);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    return n;
}

JNIEXPORT jint JNICALL Java_com_evtator_security_SecurityNDK_sendCmdDefaultKey(JNIEnv *env, jclass cls, jstring uart,
        jbyteArray send, jint sendLen, jbyteArray recv) {
    return pass_through(env, send, sendLen, recv);
}

JNIEXPORT jint JNICALL Java_com_evtator_security_SecurityNDK_formatCmd(JNIEnv *env, jclass cls, jbyteArray send,
        jint sendLen, jbyteArray key, jbyteArray iv, jbyteArray recv) {
    return pass_through(env, send, sendLen, recv);
}

JNIEXPORT jint JNICALL Java_com_evtator_security_SecurityNDK_chargeAesInstall(JNIEnv *env, jclass cls, jstring uart,
        jstring cardId, jbyte sendType, jbyte recvType, jbyteArray recv) {
    jbyte frame[512];
    frame[0] = sendType;
    frame[1] = recvType;
    const char *id = (*env)->GetStringUTFChars(env, cardId, NULL);
    jint n = (jint) strlen(id);
    if (n > 510) n = 510;
    memcpy(frame + 2, id, n);
    (*env)->ReleaseStringUTFChars(env, cardId, id);
    return copy_out(env, frame, n + 2, recv);
}

JNIEXPORT jint JNICALL Java_com_evtator_security_SecurityNDK_chargeAesUninstall(JNIEnv *env, jclass cls, jstring uart,
        jbyteArray recv) {
    const char *u = (*env)->GetStringUTFChars(env, uart, NULL);
    jint n = copy_out(env, (const jbyte *) u, (jint) strlen(u), recv);
    (*env)->ReleaseStringUTFChars(env, uart, u);
    return n;
}
