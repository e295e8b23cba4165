/*
 * Stand-in for the provider's VoIP engine (libckslibrary), which signs in, registers and carries
 * calls over the provider's own servers; neither can be had here. It exports every native method
 * of com.component.Ckslibrary, writes one line per call with its arguments (to the file that
 * CKS_ENGINE_LOG names, else to standard error) and calls back into the Java side as the engine
 * would: any account signs in, calls connect at once, and while a call is up the far end echoes
 * each RTP packet back.
 *
 * What the sign-in hands back comes from the environment: CKS_DIALER_NAME, CKS_FOOTER ("|"
 * between messages), CKS_IVR, CKS_OPCODE_EDITABLE (1 for true) and CKS_BALANCE_URL (with
 * "<pin>" in it). Unset, they are empty or false.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { EAuthenticating = 1, ERegistering = 3, ERegistered = 4, ECalling = 6, ERinging = 7,
       ECallEstablished = 9 };

static volatile int established;

static void trace(const char *fmt, ...) {
    const char *path = getenv("CKS_ENGINE_LOG");
    FILE *out = path && *path ? fopen(path, "a") : NULL;
    va_list ap;
    if (!out)
        out = stderr;
    va_start(ap, fmt);
    fputs("ckslibrary: ", out);
    vfprintf(out, fmt, ap);
    fputc('\n', out);
    va_end(ap);
    if (out != stderr)
        fclose(out);
    else
        fflush(out);
}

/* Copies a Java string into buf for printing. */
static const char *utf(JNIEnv *env, jstring s, char *buf, size_t size) {
    const char *chars;
    if (!s)
        return "null";
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

static const char *setting(const char *name) {
    const char *value = getenv(name);
    return value ? value : "";
}

static void callback(JNIEnv *env, jobject thiz, const char *name, const char *sig, ...) {
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), name, sig);
    va_list ap;
    va_start(ap, sig);
    (*env)->CallVoidMethodV(env, thiz, method, ap);
    va_end(ap);
}

static void state(JNIEnv *env, jobject thiz, int value) {
    callback(env, thiz, "UpdateDialerState", "(ILjava/lang/String;I)V", value,
             (*env)->NewStringUTF(env, ""), 0);
}

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_component_Ckslibrary_##name
#define PLAIN(name) NATIVE(void, name)(JNIEnv *env, jobject thiz) { trace(#name); }
#define FLAG(name) NATIVE(void, name)(JNIEnv *env, jobject thiz, jboolean value) { trace(#name " %d", value); }
#define NUMBER(name) NATIVE(void, name)(JNIEnv *env, jobject thiz, jint value) { trace(#name " %d", value); }
#define TEXT(name) NATIVE(jstring, name)(JNIEnv *env, jobject thiz) { trace(#name); return (*env)->NewStringUTF(env, ""); }

PLAIN(init)
PLAIN(ConnectionStablished)
PLAIN(ConnectionLost)
PLAIN(ConnectBalanceServer)
PLAIN(RequestBalance)
PLAIN(connectVpn)
PLAIN(doAuthentication)
PLAIN(balanceURLRequestTimeout)
FLAG(SetHold)
FLAG(SetMute)
FLAG(SetAuthDomainResolved)
FLAG(useCustomAuth)
FLAG(setReportSettings)
NUMBER(SendDtmf)
NUMBER(SendDtmfSipInfo)
NUMBER(SetPingIntervalTime)
NUMBER(SetLocalSocketPort)
NUMBER(setPlatinumOpcode)
TEXT(GetAuthAddress)
TEXT(GetVpnAddress)
TEXT(GetAuthProtocolVersion)

NATIVE(jint, GetComponentVersion)(JNIEnv *env, jobject thiz) {
    trace("GetComponentVersion");
    return 1;
}

NATIVE(jint, GetVpnProtocolVersion)(JNIEnv *env, jobject thiz) {
    trace("GetVpnProtocolVersion");
    return 1;
}

NATIVE(void, onExit)(JNIEnv *env, jobject thiz) {
    trace("onExit");
    established = 0;
}

NATIVE(void, setCustomAuth)(JNIEnv *env, jobject thiz, jstring address, jboolean value) {
    char a[256];
    trace("setCustomAuth %s %d", utf(env, address, a, sizeof a), value);
}

NATIVE(void, ReportException)(JNIEnv *env, jobject thiz, jstring report) {
    char r[4096];
    trace("ReportException %s", utf(env, report, r, sizeof r));
}

NATIVE(void, sendAuthCSUM)(JNIEnv *env, jobject thiz, jint csum, jint count, jstring host) {
    char h[256];
    trace("sendAuthCSUM %d %d %s", csum, count, utf(env, host, h, sizeof h));
}

NATIVE(void, SetAddresses)(JNIEnv *env, jobject thiz, jstring server, jstring ping, jstring rtp,
                           jint authCount, jbyteArray auth, jint dnsCount, jbyteArray dns,
                           jstring balancer, jint reportCount, jbyteArray report) {
    trace("SetAddresses auth=%d dns=%d report=%d", authCount, dnsCount, reportCount);
}

NATIVE(void, setCredentials)(JNIEnv *env, jobject thiz, jint retryLimit, jstring vpnAddress,
                             jstring os, jstring model, jstring imei, jstring mcc,
                             jstring mnc, jstring cell, jint opcode, jstring user,
                             jstring password, jstring phone, jint cachedOpcode, jlong authTime,
                             jint major, jint minor, jstring version) {
    char b[10][128];
    trace("setCredentials maxTries=%d vpn=%s os=%s model=%s imei=%s mcc=%s mnc=%s cell=%s "
          "opcode=%d user=%s password=*** phone=%s cached=%d authTime=%lld version=%d.%d %s",
          retryLimit, utf(env, vpnAddress, b[0], 128), utf(env, os, b[1], 128),
          utf(env, model, b[2], 128), utf(env, imei, b[3], 128), utf(env, mcc, b[4], 128),
          utf(env, mnc, b[5], 128), utf(env, cell, b[6], 128), opcode,
          utf(env, user, b[7], 128), utf(env, phone, b[8], 128), cachedOpcode,
          (long long)authTime, major, minor, utf(env, version, b[9], 128));
}

NATIVE(void, setCachedAttributes)(JNIEnv *env, jobject thiz, jstring server, jint port,
                                  jint vpnIpCount, jbyteArray vpnIps, jint vpnPortCount,
                                  jbyteArray vpnPorts, jint balanceIp, jint balancePort,
                                  jboolean quickReg, jboolean vpn, jboolean incoming,
                                  jboolean phoneFirst) {
    char s[256];
    trace("setCachedAttributes %s %d vpnIps=%d vpnPorts=%d", utf(env, server, s, sizeof s), port,
          vpnIpCount, vpnPortCount);
}

/* Any account signs in: the settings from the environment go back, then registration. */
NATIVE(void, connectAuthServer)(JNIEnv *env, jobject thiz) {
    jbyteArray none = (*env)->NewByteArray(env, 0);
    trace("connectAuthServer");
    state(env, thiz, EAuthenticating);
    callback(env, thiz, "usingNewAuthSettings",
             "(Ljava/lang/String;II[BI[BIIZZZZZZLjava/lang/String;Ljava/lang/String;"
             "Ljava/lang/String;JI[BI[BI[BI[BZ)V",
             (*env)->NewStringUTF(env, ""), 0, 0, none, 0, none, 0, 0,
             JNI_FALSE, JNI_FALSE, JNI_FALSE, JNI_FALSE,
             strcmp(setting("CKS_OPCODE_EDITABLE"), "1") == 0 ? JNI_TRUE : JNI_FALSE, JNI_FALSE,
             (*env)->NewStringUTF(env, setting("CKS_DIALER_NAME")),
             (*env)->NewStringUTF(env, setting("CKS_IVR")),
             (*env)->NewStringUTF(env, setting("CKS_FOOTER")), (jlong)0,
             0, none, 0, none, 0, none, 0, none, JNI_FALSE);
    state(env, thiz, ERegistering);
    state(env, thiz, ERegistered);
    callback(env, thiz, "RegistrationCompleted", "([BI[BI[BIZ)V", none, 0, none, 0, none, 0,
             JNI_FALSE);
}

NATIVE(void, RequestBalanceUrl)(JNIEnv *env, jobject thiz) {
    const char *url = setting("CKS_BALANCE_URL");
    trace("RequestBalanceUrl");
    if (*url)
        callback(env, thiz, "receivedBalanceURL", "(Ljava/lang/String;)V",
                 (*env)->NewStringUTF(env, url));
    else
        callback(env, thiz, "balanceURLRequestTimeout", "()V");
}

NATIVE(void, CallToNumber)(JNIEnv *env, jobject thiz, jstring number) {
    char n[128];
    trace("CallToNumber %s", utf(env, number, n, sizeof n));
    state(env, thiz, ECalling);
    state(env, thiz, ERinging);
    established = 1;
    state(env, thiz, ECallEstablished);
}

NATIVE(void, AcceptCall)(JNIEnv *env, jobject thiz) {
    trace("AcceptCall");
    established = 1;
    state(env, thiz, ECallEstablished);
}

static void hangUp(JNIEnv *env, jobject thiz) {
    established = 0;
    state(env, thiz, ERegistered);
}

NATIVE(void, CancelCall)(JNIEnv *env, jobject thiz) {
    trace("CancelCall");
    hangUp(env, thiz);
}

NATIVE(void, SendBusy)(JNIEnv *env, jobject thiz) {
    trace("SendBusy");
    hangUp(env, thiz);
}

/* The far end echoes: each packet comes straight back while the call is up. */
NATIVE(void, SendRtp)(JNIEnv *env, jobject thiz, jbyteArray rtp) {
    jsize length = rtp ? (*env)->GetArrayLength(env, rtp) : 0;
    jbyteArray echo;
    jbyte *bytes;
    trace("SendRtp %d bytes", length);
    if (!established || !rtp)
        return;
    echo = (*env)->NewByteArray(env, length);
    bytes = (*env)->GetByteArrayElements(env, rtp, NULL);
    (*env)->SetByteArrayRegion(env, echo, 0, length, bytes);
    (*env)->ReleaseByteArrayElements(env, rtp, bytes, JNI_ABORT);
    callback(env, thiz, "receivedRtp", "([BI)V", echo, length);
    (*env)->DeleteLocalRef(env, echo);
}
