/* Stand-in for the camera SDK's player/decoder library (libPlayCtrlAgent): ports, and a "decoder".
 *
 * GetProtAgent gives a free port (1..255). OpenStreamAgent(port, header, len, 0, n) reads width @20,
 * height @24 and framerate @28 of a TPS_VIDEO_PARAM header; (port, header, len, 1, n) opens audio.
 * After PlayAgent(port), InputVideoDataAgent(port, data, len, isKey, ts) calls back
 * decDataCallBack(port, yuv, w*h*3/2, w, h, ts, 0, fps, 1, null) with a grey YUV420 picture whose luma
 * comes from data[0], and InputAudioDataAgent(port, data, len, ts) calls back
 * decDataCallBack(port, pcm, 2*len, 0, 0, ts, 0, 0, 0, null) with 16-bit samples. Both return 0, also
 * for a port that is not playing (then nothing is called back). StopAgent/FreeProtAgent end a port.
 * YUV2IntRGBAgent fills w*h ARGB ints with the grey of each luma byte.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define MAX_PORTS 256

typedef struct {
	int used, width, height, fps, audio, playing;
} port_t;

static port_t g_ports[MAX_PORTS];
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static int get_i32(const jbyte *b, int off) { int v; memcpy(&v, b + off, 4); return v; }

static port_t *port_of(int port)
{
	return port > 0 && port < MAX_PORTS && g_ports[port].used ? &g_ports[port] : NULL;
}

static void dec_callback(JNIEnv *env, jobject thiz, int port, const void *data, int len, int w, int h,
		int ts, int fps, int video)
{
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID cb = (*env)->GetMethodID(env, cls, "decDataCallBack", "(I[BIIIIIII[B)I");
	jbyteArray a = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *)data);
	(*env)->CallIntMethod(env, thiz, cb, port, a, len, w, h, ts, 0, fps, video, NULL);
	(*env)->DeleteLocalRef(env, a);
	(*env)->DeleteLocalRef(env, cls);
}

#define AGENT(name) Java_ipc_android_sdk_impl_PlayCtrlAgent_##name

JNIEXPORT jint JNICALL AGENT(InitAgent)(JNIEnv *env, jobject thiz, jobject api) { return 0; }

JNIEXPORT jint JNICALL AGENT(GetProtAgent)(JNIEnv *env, jobject thiz)
{
	int port = -1;
	pthread_mutex_lock(&g_lock);
	for (int i = 1; i < MAX_PORTS; i++) {
		if (!g_ports[i].used) {
			memset(&g_ports[i], 0, sizeof(port_t));
			g_ports[i].used = 1;
			port = i;
			break;
		}
	}
	pthread_mutex_unlock(&g_lock);
	return port;
}

JNIEXPORT jint JNICALL AGENT(FreeProtAgent)(JNIEnv *env, jobject thiz, jint port)
{
	port_t *p = port_of(port);
	if (p == NULL) return -1;
	pthread_mutex_lock(&g_lock);
	memset(p, 0, sizeof(port_t));
	pthread_mutex_unlock(&g_lock);
	return 0;
}

JNIEXPORT jint JNICALL AGENT(OpenStreamAgent)(JNIEnv *env, jobject thiz, jint port, jbyteArray header,
		jint len, jint type, jint bufs)
{
	port_t *p = port_of(port);
	if (p == NULL || header == NULL) return -1;
	if (type == 1) {
		p->audio = 1;
		return 0;
	}
	if (type != 0 || len < 32 || (*env)->GetArrayLength(env, header) < 32) return -1;
	jbyte *b = (*env)->GetByteArrayElements(env, header, NULL);
	p->width = get_i32(b, 20);
	p->height = get_i32(b, 24);
	p->fps = get_i32(b, 28);
	(*env)->ReleaseByteArrayElements(env, header, b, JNI_ABORT);
	return p->width > 0 && p->height > 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL AGENT(PlayAgent)(JNIEnv *env, jobject thiz, jint port, jint surface)
{
	port_t *p = port_of(port);
	if (p == NULL) return -1;
	p->playing = 1;
	return 0;
}

JNIEXPORT jint JNICALL AGENT(StopAgent)(JNIEnv *env, jobject thiz, jint port)
{
	port_t *p = port_of(port);
	if (p == NULL) return -1;
	p->playing = 0;
	return 0;
}

JNIEXPORT jint JNICALL AGENT(InputVideoDataAgent)(JNIEnv *env, jobject thiz, jint port, jbyteArray data,
		jint len, jint isKey, jint ts)
{
	port_t *p = port_of(port);
	if (p == NULL || !p->playing || p->width <= 0 || data == NULL || len <= 0) return 0;
	int w = p->width, h = p->height, size = w * h * 3 / 2;
	jbyte first = 0;
	(*env)->GetByteArrayRegion(env, data, 0, 1, &first);
	unsigned char *yuv = (unsigned char *)malloc(size);
	memset(yuv, 16 + ((unsigned char)first * 8) % 220, w * h);
	memset(yuv + w * h, 128, size - w * h);
	dec_callback(env, thiz, port, yuv, size, w, h, ts, p->fps, 1);
	free(yuv);
	return 0;
}

JNIEXPORT jint JNICALL AGENT(InputAudioDataAgent)(JNIEnv *env, jobject thiz, jint port, jbyteArray data,
		jint len, jint ts)
{
	port_t *p = port_of(port);
	if (p == NULL || !p->playing || !p->audio || data == NULL || len <= 0) return 0;
	if (len > (*env)->GetArrayLength(env, data)) len = (*env)->GetArrayLength(env, data);
	jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
	short *pcm = (short *)malloc(len * sizeof(short));
	for (int i = 0; i < len; i++) pcm[i] = (short)((((unsigned char)in[i]) - 128) << 8);
	(*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
	dec_callback(env, thiz, port, pcm, len * (int)sizeof(short), 0, 0, ts, 0, 0);
	free(pcm);
	return 0;
}

JNIEXPORT jint JNICALL AGENT(YUV2IntRGBAgent)(JNIEnv *env, jobject thiz, jint w, jint h, jbyteArray yuv,
		jintArray rgb, jint lineWidth)
{
	if (yuv == NULL || rgb == NULL || w <= 0 || h <= 0) return -1;
	int n = w * h;
	if (n > (*env)->GetArrayLength(env, yuv)) n = (*env)->GetArrayLength(env, yuv);
	if (n > (*env)->GetArrayLength(env, rgb)) n = (*env)->GetArrayLength(env, rgb);
	jbyte *y = (*env)->GetByteArrayElements(env, yuv, NULL);
	jint *out = (*env)->GetIntArrayElements(env, rgb, NULL);
	for (int i = 0; i < n; i++) {
		unsigned int g = (unsigned char)y[i];
		out[i] = (jint)(0xFF000000u | (g << 16) | (g << 8) | g);
	}
	(*env)->ReleaseIntArrayElements(env, rgb, out, 0);
	(*env)->ReleaseByteArrayElements(env, yuv, y, JNI_ABORT);
	return 0;
}
