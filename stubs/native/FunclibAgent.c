/* Stand-in for the camera SDK's network library (libFunclibAgent): plays the cameras of a test.
 *
 * Cameras: the Java system property "ipc.cameras", read again at every StartSearchDev/LoginDev/LoginAgent:
 *     sn,mac,ip,user,password,yid;sn,mac,ip,user,password,yid;...
 * (up to 16 cameras, fields up to 63 bytes, blanks around fields ignored). A camera with an ip answers
 * the LAN search; one with a yid can be watched through the cloud; an empty field leaves that out.
 *   - StartSearchDev: synchronously, for each camera with an ip, SearchDevStatusCallBackJNI(0, n, entry)
 *     with n = 1,2,... (its place among LAN cameras) and a 4124-byte NetSDK_IPC_ENTRY: ipc_sn = sn,
 *     deviceType "NVS", IPAddress = ip, MACAddress = mac, ptzPort 80, videoPort 554, one account
 *     user/password. (Java then renames it FunclibCompatAgent.d5(sn + mac), the app's camera id.)
 *   - LoginDev(ip, 80, user, password) of such a camera -> login id > 0, else 0. LogOutDev -> 0.
 *   - RealPlay(login id) -> handle > 0 (0 for an unknown login); a thread then gives, 100 ms later,
 *     RealDataCallBackJNI(handle, 2, NetSDK_STREAM_AV_PARAM[204]) (H264 352x288 25 fps, G711 8000 Hz
 *     16 bit mono) and then FRAMES (25) video frames (type 0, the first a key frame), each followed by
 *     an audio frame (type 1, 160 bytes), 40 ms apart. StopRealPlay(handle) ends it early.
 *   - LoginAgent(user, password, yid, port) -> 0 for a camera with that yid and that account, -1 for an
 *     unknown yid, -2 for a wrong account. AddWatchAgent(yid, ...) of a logged-in yid -> 0 (else -1);
 *     a thread then gives, 100 ms later, msgRspCallBack(8196, TPS_AddWachtRsp[444]) (nResult 0,
 *     szDevId = yid, same video/audio as above) and then FRAMES mediaRecvCallBack video + audio frames
 *     (devId = yid in 32 NUL-padded bytes), 40 ms apart. StopWatchAgent(yid) ends it; StopTalkAgent -> 0.
 * A video frame is 64 bytes whose first byte is its number; the decoder stand-in (PlayCtrlAgent.c)
 * turns it into a grey 352x288 YUV420 picture. Callbacks go to the object given to init() (none before).
 * Byte layouts: see the stand-in classes in stubs/java/ipc/android/sdk/com (native byte order).
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_CAMS 16
#define FIELD 64
#define FRAMES 25
#define PTZ_PORT 80
#define VIDEO_PORT 554
#define WIDTH 352
#define HEIGHT 288
#define FPS 25
#define MAX_SLOTS 64

typedef struct {
	char sn[FIELD], mac[FIELD], ip[FIELD], user[FIELD], pwd[FIELD], yid[FIELD];
} cam_t;

typedef struct {
	int used;
	int id;                 /* LAN: RealPlay handle; cloud: 0 */
	char yid[FIELD];        /* cloud: the watched yid */
	volatile int stop;
} stream_t;

static JavaVM *g_vm = NULL;
static jobject g_agent = NULL;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static int g_next_login = 0, g_next_play = 0;
static int g_logins[MAX_SLOTS];
static char g_cloud[MAX_SLOTS][FIELD];
static stream_t g_streams[MAX_SLOTS];

static void put_i32(unsigned char *b, int off, int v) { memcpy(b + off, &v, 4); }
static void put_i64(unsigned char *b, int off, long long v) { memcpy(b + off, &v, 8); }
static void put_str(unsigned char *b, int off, int len, const char *s)
{
	size_t n = strlen(s);
	memcpy(b + off, s, n < (size_t)len ? n : (size_t)len);
}

static void sleep_ms(int ms)
{
	struct timespec ts = { ms / 1000, (ms % 1000) * 1000000L };
	nanosleep(&ts, NULL);
}

/* copies s[0..n) into dst without blanks around it */
static void copy_field(char *dst, const char *s, size_t n)
{
	while (n > 0 && (*s == ' ' || *s == '\t')) { s++; n--; }
	while (n > 0 && (s[n - 1] == ' ' || s[n - 1] == '\t' || s[n - 1] == '\r' || s[n - 1] == '\n')) n--;
	if (n >= FIELD) n = FIELD - 1;
	memcpy(dst, s, n);
	dst[n] = 0;
}

/* reads the property ipc.cameras; returns the number of cameras */
static int read_cams(JNIEnv *env, cam_t *cams)
{
	int count = 0;
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring key = (*env)->NewStringUTF(env, "ipc.cameras");
	jstring val = (jstring)(*env)->CallStaticObjectMethod(env, sys, gp, key);
	(*env)->DeleteLocalRef(env, key);
	(*env)->DeleteLocalRef(env, sys);
	if (val == NULL) return 0;
	const char *s0 = (*env)->GetStringUTFChars(env, val, NULL), *p = s0;
	while (*p && count < MAX_CAMS) {
		const char *end = strchr(p, ';');
		if (end == NULL) end = p + strlen(p);
		cam_t *c = &cams[count];
		char *fields[6] = { c->sn, c->mac, c->ip, c->user, c->pwd, c->yid };
		const char *f = p;
		memset(c, 0, sizeof(*c));
		for (int i = 0; i < 6 && f <= end; i++) {
			const char *comma = memchr(f, ',', end - f);
			const char *fe = comma ? comma : end;
			copy_field(fields[i], f, fe - f);
			f = fe + 1;
		}
		if (c->sn[0] || c->ip[0] || c->yid[0]) count++;
		p = *end ? end + 1 : end;
	}
	(*env)->ReleaseStringUTFChars(env, val, s0);
	(*env)->DeleteLocalRef(env, val);
	return count;
}

static char *jstr(JNIEnv *env, jstring s, char *buf)
{
	buf[0] = 0;
	if (s != NULL) {
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		copy_field(buf, c, strlen(c));
		(*env)->ReleaseStringUTFChars(env, s, c);
	}
	return buf;
}

/* the video/audio description every camera streams (NetSDK_STREAM_AV_PARAM, 204 bytes) */
static void av_param(unsigned char *b)
{
	memset(b, 0, 204);
	put_i32(b, 0, 1);               /* bHaveAudio */
	put_str(b, 4, 16, "H264");
	put_i32(b, 20, WIDTH);
	put_i32(b, 24, HEIGHT);
	put_i32(b, 28, FPS);
	put_i32(b, 32, 512);            /* bitrate */
	put_i32(b, 36, 0);              /* vol_length */
	put_str(b, 168, 16, "G711");
	put_i32(b, 184, 8000);
	put_i32(b, 188, 16);
	put_i32(b, 192, 1);
	put_i32(b, 196, 64);
	put_i32(b, 200, FPS);
}

/* TPS_AddWachtRsp, 444 bytes: szDevId, nResult 0, audio, TPS_VIDEO_PARAM @40, TPS_AUDIO_PARAM @340 */
static void watch_rsp(unsigned char *b, const char *yid)
{
	memset(b, 0, 444);
	put_str(b, 0, 32, yid);
	put_i32(b, 32, 0);
	put_i32(b, 36, 1);
	put_str(b, 44, 16, "H264");
	put_i32(b, 60, WIDTH);
	put_i32(b, 64, HEIGHT);
	put_i32(b, 68, FPS);
	put_i32(b, 72, FPS * 4);
	put_i32(b, 76, 512);
	put_str(b, 344, 16, "G711");
	put_i32(b, 360, 8000);
	put_i32(b, 364, 16);
	put_i32(b, 368, 1);
	put_i32(b, 372, 64);
	put_i32(b, 376, FPS);
}

static jbyteArray bytes(JNIEnv *env, const void *data, int len)
{
	jbyteArray a = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *)data);
	return a;
}

/* true (and the exception printed and cleared) when a Java callback threw */
static int failed(JNIEnv *env)
{
	if (!(*env)->ExceptionCheck(env)) return 0;
	(*env)->ExceptionDescribe(env);
	(*env)->ExceptionClear(env);
	return 1;
}

typedef struct {
	jobject agent;
	int slot;
} job_t;

/* one live stream: LAN (RealDataCallBackJNI) or cloud (msgRspCallBack + mediaRecvCallBack) */
static void *stream_thread(void *arg)
{
	job_t *job = (job_t *)arg;
	stream_t *s = &g_streams[job->slot];
	JNIEnv *env;
	if ((*g_vm)->AttachCurrentThread(g_vm, (void **)&env, NULL) != JNI_OK) return NULL;
	jclass cls = (*env)->GetObjectClass(env, job->agent);
	int cloud = s->id == 0;
	jmethodID real = (*env)->GetMethodID(env, cls, "RealDataCallBackJNI", "(II[BI[B)I");
	jmethodID rsp = (*env)->GetMethodID(env, cls, "msgRspCallBack", "(I[BI)I");
	jmethodID media = (*env)->GetMethodID(env, cls, "mediaRecvCallBack", "([BI[BIID)I");
	unsigned char head[444], frame[64], audio[160], ext[16];
	char devid[32] = { 0 };
	strncpy(devid, s->yid, sizeof(devid) - 1);

	sleep_ms(100);
	if (!s->stop) {
		int len = cloud ? 444 : 204;
		if (cloud) watch_rsp(head, s->yid); else av_param(head);
		jbyteArray a = bytes(env, head, len);
		if (cloud) (*env)->CallIntMethod(env, job->agent, rsp, 8196, a, len);
		else (*env)->CallIntMethod(env, job->agent, real, s->id, 2, a, len, NULL);
		(*env)->DeleteLocalRef(env, a);
		if (failed(env)) s->stop = 1;
	}
	for (int i = 0; i < FRAMES && !s->stop; i++) {
		long long ts = (long long)i * 1000 / FPS;
		memset(frame, 0, sizeof(frame));
		frame[0] = (unsigned char)i;
		memset(audio, 0x80 + i, sizeof(audio));
		jbyteArray v = bytes(env, frame, sizeof(frame));
		jbyteArray au = bytes(env, audio, sizeof(audio));
		int bad;
		if (cloud) {
			jbyteArray id = bytes(env, devid, sizeof(devid));
			(*env)->CallIntMethod(env, job->agent, media, id, 0, v, (jint)sizeof(frame), i == 0, (jdouble)ts);
			bad = failed(env);
			if (!bad) {
				(*env)->CallIntMethod(env, job->agent, media, id, 1, au, (jint)sizeof(audio), 0, (jdouble)ts);
				bad = failed(env);
			}
			(*env)->DeleteLocalRef(env, id);
		} else {
			memset(ext, 0, sizeof(ext));
			put_i32(ext, 0, i == 0);
			put_i64(ext, 8, ts);
			jbyteArray e = bytes(env, ext, sizeof(ext));
			(*env)->CallIntMethod(env, job->agent, real, s->id, 0, v, (jint)sizeof(frame), e);
			bad = failed(env);
			if (!bad) {
				put_i32(ext, 0, 0);
				(*env)->SetByteArrayRegion(env, e, 0, sizeof(ext), (const jbyte *)ext);
				(*env)->CallIntMethod(env, job->agent, real, s->id, 1, au, (jint)sizeof(audio), e);
				bad = failed(env);
			}
			(*env)->DeleteLocalRef(env, e);
		}
		(*env)->DeleteLocalRef(env, v);
		(*env)->DeleteLocalRef(env, au);
		if (bad) break;
		sleep_ms(1000 / FPS);
	}
	(*env)->DeleteLocalRef(env, cls);
	(*env)->DeleteGlobalRef(env, job->agent);
	free(job);
	pthread_mutex_lock(&g_lock);
	s->used = 0;
	pthread_mutex_unlock(&g_lock);
	(*g_vm)->DetachCurrentThread(g_vm);
	return NULL;
}

/* starts a stream thread; returns 0 when it could not */
static int start_stream(JNIEnv *env, int id, const char *yid)
{
	if (g_agent == NULL) return 0;
	pthread_mutex_lock(&g_lock);
	int slot = -1;
	for (int i = 0; i < MAX_SLOTS; i++) {
		if (!g_streams[i].used) { slot = i; break; }
	}
	if (slot >= 0) {
		g_streams[slot].used = 1;
		g_streams[slot].id = id;
		g_streams[slot].stop = 0;
		strcpy(g_streams[slot].yid, yid);
	}
	pthread_mutex_unlock(&g_lock);
	if (slot < 0) return 0;
	job_t *job = (job_t *)malloc(sizeof(job_t));
	job->agent = (*env)->NewGlobalRef(env, g_agent);
	job->slot = slot;
	pthread_t t;
	if (pthread_create(&t, NULL, stream_thread, job) != 0) {
		(*env)->DeleteGlobalRef(env, job->agent);
		free(job);
		g_streams[slot].used = 0;
		return 0;
	}
	pthread_detach(t);
	return 1;
}

/* asks the streams with this handle (LAN) or this yid (cloud) to end */
static void stop_streams(int id, const char *yid)
{
	pthread_mutex_lock(&g_lock);
	for (int i = 0; i < MAX_SLOTS; i++) {
		stream_t *s = &g_streams[i];
		if (s->used && (yid ? (s->id == 0 && strcmp(s->yid, yid) == 0) : s->id == id)) s->stop = 1;
	}
	pthread_mutex_unlock(&g_lock);
}

#define AGENT(name) Java_ipc_android_sdk_impl_FunclibAgent_##name

JNIEXPORT jint JNICALL AGENT(init)(JNIEnv *env, jobject thiz, jobject agent)
{
	(*env)->GetJavaVM(env, &g_vm);
	pthread_mutex_lock(&g_lock);
	if (g_agent != NULL) (*env)->DeleteGlobalRef(env, g_agent);
	g_agent = (*env)->NewGlobalRef(env, agent);
	pthread_mutex_unlock(&g_lock);
	return 0;
}

JNIEXPORT jint JNICALL AGENT(SetMsgRspCallBackAgent)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL AGENT(SetMediaRecvCallBackAgent)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL AGENT(SetSearchDevStatusCallBack)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL AGENT(SetStatusEventCallBack)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL AGENT(SetAuxResponseCallBack)(JNIEnv *env, jobject thiz) { return 0; }

JNIEXPORT jint JNICALL AGENT(StartSearchDev)(JNIEnv *env, jobject thiz)
{
	cam_t cams[MAX_CAMS];
	int n = read_cams(env, cams), found = 0;
	if (g_agent == NULL) return 0;
	jclass cls = (*env)->GetObjectClass(env, g_agent);
	jmethodID cb = (*env)->GetMethodID(env, cls, "SearchDevStatusCallBackJNI", "(II[B)I");
	unsigned char *entry = (unsigned char *)malloc(4124);
	for (int i = 0; i < n; i++) {
		if (!cams[i].ip[0]) continue;
		memset(entry, 0, 4124);
		put_str(entry, 0, 64, cams[i].sn);
		put_str(entry, 64, 32, "NVS");
		put_str(entry, 96, 32, cams[i].ip);
		put_str(entry, 128, 32, cams[i].mac);
		put_i32(entry, 160, PTZ_PORT);
		put_i32(entry, 164, VIDEO_PORT);
		put_i32(entry, 168, 1);
		put_str(entry, 172, 32, cams[i].user);
		put_str(entry, 204, 32, cams[i].pwd);
		jbyteArray a = bytes(env, entry, 4124);
		(*env)->CallIntMethod(env, g_agent, cb, 0, ++found, a);
		(*env)->DeleteLocalRef(env, a);
		if ((*env)->ExceptionCheck(env)) break;   /* left pending for the Java caller */
	}
	free(entry);
	(*env)->DeleteLocalRef(env, cls);
	return 0;
}

JNIEXPORT jint JNICALL AGENT(StopSearchDev)(JNIEnv *env, jobject thiz) { return 0; }

JNIEXPORT jint JNICALL AGENT(LoginDev)(JNIEnv *env, jobject thiz, jstring ip, jint port, jstring user, jstring pwd)
{
	cam_t cams[MAX_CAMS];
	char a[FIELD], u[FIELD], p[FIELD];
	int n = read_cams(env, cams), id = 0;
	jstr(env, ip, a);
	jstr(env, user, u);
	jstr(env, pwd, p);
	for (int i = 0; i < n; i++) {
		if (cams[i].ip[0] && strcmp(cams[i].ip, a) == 0 && port == PTZ_PORT
				&& strcmp(cams[i].user, u) == 0 && strcmp(cams[i].pwd, p) == 0) {
			pthread_mutex_lock(&g_lock);
			for (int k = 0; k < MAX_SLOTS; k++) {
				if (g_logins[k] == 0) { id = g_logins[k] = ++g_next_login; break; }
			}
			pthread_mutex_unlock(&g_lock);
			break;
		}
	}
	return id;
}

JNIEXPORT jint JNICALL AGENT(LogOutDev)(JNIEnv *env, jobject thiz, jint id)
{
	pthread_mutex_lock(&g_lock);
	for (int k = 0; k < MAX_SLOTS; k++) {
		if (id != 0 && g_logins[k] == id) g_logins[k] = 0;
	}
	pthread_mutex_unlock(&g_lock);
	return 0;
}

JNIEXPORT jint JNICALL AGENT(RealPlay)(JNIEnv *env, jobject thiz, jint login, jobject info)
{
	int known = 0;
	pthread_mutex_lock(&g_lock);
	for (int k = 0; k < MAX_SLOTS; k++) {
		if (login != 0 && g_logins[k] == login) known = 1;
	}
	int handle = known ? ++g_next_play : 0;
	pthread_mutex_unlock(&g_lock);
	if (handle && !start_stream(env, handle, "")) handle = 0;
	return handle;
}

JNIEXPORT jint JNICALL AGENT(StopRealPlay)(JNIEnv *env, jobject thiz, jint handle)
{
	if (handle != 0) stop_streams(handle, NULL);
	return 0;
}

JNIEXPORT jint JNICALL AGENT(LoginAgent)(JNIEnv *env, jobject thiz, jstring user, jstring pwd, jstring yid, jshort port)
{
	cam_t cams[MAX_CAMS];
	char y[FIELD], u[FIELD], p[FIELD];
	int n = read_cams(env, cams), ret = -1;
	jstr(env, yid, y);
	jstr(env, user, u);
	jstr(env, pwd, p);
	for (int i = 0; i < n && ret == -1; i++) {
		if (y[0] && strcmp(cams[i].yid, y) == 0)
			ret = strcmp(cams[i].user, u) == 0 && strcmp(cams[i].pwd, p) == 0 ? 0 : -2;
	}
	if (ret == 0) {
		pthread_mutex_lock(&g_lock);
		int k, free_k = -1;
		for (k = 0; k < MAX_SLOTS && strcmp(g_cloud[k], y) != 0; k++) {
			if (free_k < 0 && !g_cloud[k][0]) free_k = k;
		}
		if (k == MAX_SLOTS && free_k >= 0) strcpy(g_cloud[free_k], y);
		pthread_mutex_unlock(&g_lock);
	}
	return ret;
}

JNIEXPORT jint JNICALL AGENT(AddWatchAgent)(JNIEnv *env, jobject thiz, jstring yid, jint alarm, jint snap)
{
	char y[FIELD];
	int logged = 0;
	jstr(env, yid, y);
	pthread_mutex_lock(&g_lock);
	for (int k = 0; k < MAX_SLOTS; k++) {
		if (y[0] && strcmp(g_cloud[k], y) == 0) logged = 1;
	}
	pthread_mutex_unlock(&g_lock);
	if (!logged) return -1;
	return start_stream(env, 0, y) ? 0 : -1;
}

JNIEXPORT jint JNICALL AGENT(StopWatchAgent)(JNIEnv *env, jobject thiz, jstring devId)
{
	char y[FIELD];
	stop_streams(0, jstr(env, devId, y));
	return 0;
}

JNIEXPORT jint JNICALL AGENT(StopTalkAgent)(JNIEnv *env, jobject thiz, jstring devId) { return 0; }
