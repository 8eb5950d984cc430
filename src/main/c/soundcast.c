/*
 * Sends "songid:time" over and over in frames of tones above 16 kHz: a start mark, the nibbles of each
 * byte and of the bytes' sum, an end mark; silence follows each tone.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>

#define TONE 882
#define SYMBOL (2 * TONE)
#define START 16
#define END 17

static char text[32];
static int symbols[2 * sizeof text + 4], count, position;

static void frame(void) {
    unsigned char sum = 0;
    count = 0;
    symbols[count++] = START;
    for (const char *c = text; ; c++) {
        unsigned char byte = *c ? *c : sum;
        symbols[count++] = byte >> 4;
        symbols[count++] = byte & 15;
        if (!*c) break;
        sum += byte;
    }
    symbols[count++] = END;
}

JNIEXPORT void JNICALL Java_com_alnoza_soundcast_MainSoundCast_soundcastinit(JNIEnv *env, jobject self) {
    text[0] = 0;
    position = 0;
}

JNIEXPORT void JNICALL Java_com_alnoza_soundcast_MainSoundCast_soundcastSetData(JNIEnv *env, jobject self,
        jint songid, jdouble time) {
    snprintf(text, sizeof text, "%d:%.1f", songid, time);
}

JNIEXPORT jfloatArray JNICALL Java_com_alnoza_soundcast_MainSoundCast_finalsenddata(JNIEnv *env, jobject self,
        jint buffsize) {
    jfloatArray array = (*env)->NewFloatArray(env, buffsize);
    jfloat *samples = (*env)->GetFloatArrayElements(env, array, NULL);
    for (int i = 0; i < buffsize; i++) {
        if (position == 0) frame();
        int offset = position % SYMBOL;
        double frequency = 16500 + 250 * symbols[position / SYMBOL];
        samples[i] = offset < TONE ? 0.5 * sin(2 * M_PI * frequency * offset / 44100) : 0;
        position = (position + 1) % (count * SYMBOL);
    }
    (*env)->ReleaseFloatArrayElements(env, array, samples, 0);
    return array;
}
