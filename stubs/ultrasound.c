/*
 * Stand-in for the decoder maker's native library "ultrasound": decodes soundcast's frames. Goertzel's
 * algorithm finds the tone of each window of samples; each run of windows with a tone is one symbol.
 */
#include <jni.h>
#include <math.h>
#include <string.h>

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_kt_ultrasound_UltraSoundInternalDecoder_##name
#define WINDOW 441
#define TONES 18
#define START 16
#define END 17
#define MAX_SYMBOLS 128

static float window[WINDOW];
/* loudest: the mean square of the frame's loudest window */
static double heard[TONES], loudest, rssi = -INFINITY;
/* count: the symbols of the frame so far, -1 outside a frame */
static int filled, inTone, symbols[MAX_SYMBOLS], count = -1;
static char text[MAX_SYMBOLS / 2 + 1];

/* Takes one symbol; answers 1, with the text set, when it ends a frame. */
static int take(int symbol) {
	if (symbol == START) {
		count = loudest = 0;
	} else if (count >= 0 && symbol != END) {
		if (count < MAX_SYMBOLS) symbols[count++] = symbol;
	} else if (count >= 0) {
		int bytes = count / 2;
		unsigned char sum = 0;
		for (int i = 0; i < bytes; i++) {
			text[i] = symbols[2 * i] << 4 | symbols[2 * i + 1];
			if (i < bytes - 1) sum += text[i];
		}
		if (count % 2 || bytes == 0 || sum != (unsigned char) text[bytes - 1]) strcpy(text, "[checksum error]");
		else text[bytes - 1] = 0;
		rssi = 10 * log10(loudest);
		count = -1;
		return 1;
	}
	return 0;
}

static int analyse(void) {
	double power[TONES], strongest = 0, square = 0;
	for (int k = 0; k < TONES; k++) {
		double coefficient = 2 * cos(2 * M_PI * (16500 + 250 * k) / 44100), s1 = 0, s2 = 0;
		for (int i = 0; i < WINDOW; i++) {
			double s0 = window[i] + coefficient * s1 - s2;
			s2 = s1;
			s1 = s0;
		}
		power[k] = s1 * s1 + s2 * s2 - coefficient * s1 * s2;
		if (power[k] > strongest) strongest = power[k];
	}
	if (strongest > 1) {
		inTone = 1;
		for (int k = 0; k < TONES; k++) heard[k] += power[k];
		for (int i = 0; i < WINDOW; i++) square += window[i] * window[i] / WINDOW;
		if (square > loudest) loudest = square;
		return 0;
	}
	if (!inTone) return 0;
	int best = inTone = 0;
	for (int k = 1; k < TONES; k++) if (heard[k] > heard[best]) best = k;
	memset(heard, 0, sizeof heard);
	return take(best);
}

NATIVE(void, nativeReset)(JNIEnv *env, jobject self) {
	filled = inTone = 0;
	count = -1;
	memset(heard, 0, sizeof heard);
}

NATIVE(jboolean, nativeDecoderCreate)(JNIEnv *env, jobject self) {
	return JNI_TRUE;
}

NATIVE(jstring, nativePush)(JNIEnv *env, jobject self, jfloatArray array) {
	jsize length = (*env)->GetArrayLength(env, array);
	jfloat *input = (*env)->GetFloatArrayElements(env, array, NULL);
	int done = 0;
	for (jsize i = 0; i < length; i++) {
		window[filled++] = input[i];
		if (filled == WINDOW) {
			filled = 0;
			done |= analyse();
		}
	}
	(*env)->ReleaseFloatArrayElements(env, array, input, JNI_ABORT);
	return (*env)->NewStringUTF(env, done ? text : "");
}

NATIVE(jdouble, nativeGetRSSI)(JNIEnv *env, jobject self) {
	return rssi;
}

NATIVE(jstring, nativeGetVersion)(JNIEnv *env, jobject self) {
	return (*env)->NewStringUTF(env, "stand-in 1.0");
}
