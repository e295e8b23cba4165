/*
 * Replacement for the G.729 codec glue (libg729_jni) behind com.raltedor.dialer.codecs.G729.
 * Debian's bcg729 does the coding: 80 samples (10 ms at 8000 Hz) to each 10-byte frame. One
 * encoder and one decoder channel serve the capture and playback threads, behind one lock.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <bcg729/decoder.h>
#include <bcg729/encoder.h>

#define FRAME_SAMPLES 80
#define FRAME_BYTES 10

static bcg729EncoderChannelContextStruct *encoder;
static bcg729DecoderChannelContextStruct *decoder;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void closeChannels(void) {
    if (encoder)
        closeBcg729EncoderChannel(encoder);
    if (decoder)
        closeBcg729DecoderChannel(decoder);
    encoder = NULL;
    decoder = NULL;
}

JNIEXPORT jint JNICALL Java_com_raltedor_dialer_codecs_G729_open(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    closeChannels();
    encoder = initBcg729EncoderChannel(0);
    decoder = initBcg729DecoderChannel();
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT void JNICALL Java_com_raltedor_dialer_codecs_G729_close(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    closeChannels();
    pthread_mutex_unlock(&lock);
}

/* Codes size samples of lin from offset; returns the bytes written to encoded. */
JNIEXPORT jint JNICALL Java_com_raltedor_dialer_codecs_G729_encode(JNIEnv *env, jobject thiz,
        jshortArray lin, jint offset, jbyteArray encoded, jint size) {
    jsize samples = (*env)->GetArrayLength(env, lin);
    jsize room = (*env)->GetArrayLength(env, encoded);
    jshort *in;
    jbyte *out;
    int written = 0, i;
    uint8_t length;

    pthread_mutex_lock(&lock);
    if (encoder && offset >= 0) {
        in = (*env)->GetShortArrayElements(env, lin, NULL);
        out = (*env)->GetByteArrayElements(env, encoded, NULL);
        for (i = 0; (i + 1) * FRAME_SAMPLES <= size && offset + (i + 1) * FRAME_SAMPLES <= samples
                    && written + FRAME_BYTES <= room; i++) {
            bcg729Encoder(encoder, in + offset + i * FRAME_SAMPLES, (uint8_t *)out + written, &length);
            written += length;
        }
        (*env)->ReleaseShortArrayElements(env, lin, in, JNI_ABORT);
        (*env)->ReleaseByteArrayElements(env, encoded, out, 0);
    }
    pthread_mutex_unlock(&lock);
    return written;
}

/* Decodes size bytes of in; returns the samples written to lin. */
JNIEXPORT jint JNICALL Java_com_raltedor_dialer_codecs_G729_decode(JNIEnv *env, jobject thiz,
        jbyteArray encoded, jshortArray lin, jint size) {
    jsize bytes = (*env)->GetArrayLength(env, encoded);
    jsize room = (*env)->GetArrayLength(env, lin);
    jbyte *in;
    jshort *out;
    int frames = 0;

    pthread_mutex_lock(&lock);
    if (decoder) {
        in = (*env)->GetByteArrayElements(env, encoded, NULL);
        out = (*env)->GetShortArrayElements(env, lin, NULL);
        for (; (frames + 1) * FRAME_BYTES <= size && (frames + 1) * FRAME_BYTES <= bytes
               && (frames + 1) * FRAME_SAMPLES <= room; frames++)
            bcg729Decoder(decoder, (uint8_t *)in + frames * FRAME_BYTES, FRAME_BYTES, 0, 0, 0,
                          out + frames * FRAME_SAMPLES);
        (*env)->ReleaseByteArrayElements(env, encoded, in, JNI_ABORT);
        (*env)->ReleaseShortArrayElements(env, lin, out, 0);
    }
    pthread_mutex_unlock(&lock);
    return frames * FRAME_SAMPLES;
}
