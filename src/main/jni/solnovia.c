/*
 * libsolnovia: the native MP3 decoder behind PlayerThread, on libmpg123 in feed
 * mode. Init reads the stream format from the first bytes and sets the thread's mStream* fields,
 * DecodeMP3 turns MP3 bytes into signed 16-bit PCM, Quit frees the decoder.
 * One decoder per process.
 */
#include <jni.h>
#include <mpg123.h>

static mpg123_handle *mh = NULL;

static void freeDecoder(void)
{
	if (mh != NULL) {
		mpg123_delete(mh);
		mh = NULL;
	}
}

/* A fresh feed-mode handle that only puts out signed 16-bit samples. */
static mpg123_handle *newDecoder(void)
{
	const long *rates;
	size_t count, i;
	mpg123_handle *h = mpg123_new(NULL, NULL);

	if (h == NULL)
		return NULL;
	mpg123_param(h, MPG123_ADD_FLAGS, MPG123_QUIET, 0);
	mpg123_format_none(h);
	mpg123_rates(&rates, &count);
	for (i = 0; i < count; i++)
		mpg123_format(h, rates[i], MPG123_MONO | MPG123_STEREO, MPG123_ENC_SIGNED_16);
	if (mpg123_open_feed(h) != MPG123_OK) {
		mpg123_delete(h);
		return NULL;
	}
	return h;
}

static jint bufferPosition(JNIEnv *env, jobject buf)
{
	jclass cls = (*env)->FindClass(env, "java/nio/Buffer");
	jint pos = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, cls, "position", "()I"));
	return (*env)->ExceptionCheck(env) ? -1 : pos;
}

static void setBufferPosition(JNIEnv *env, jobject buf, jint pos)
{
	jclass cls = (*env)->FindClass(env, "java/nio/Buffer");
	jmethodID mid = (*env)->GetMethodID(env, cls, "position", "(I)Ljava/nio/Buffer;");
	(*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, buf, mid, pos));
}

static void setIntField(JNIEnv *env, jobject obj, const char *name, jint value)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	(*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"), value);
}

JNIEXPORT jboolean JNICALL Java_net_solnovia_solnovia_1app_PlayerThread_Init(
		JNIEnv *env, jobject thiz, jobject header)
{
	unsigned char *bytes = (*env)->GetDirectBufferAddress(env, header);
	jint length = bufferPosition(env, header);
	struct mpg123_frameinfo info;
	long rate;
	int channels, encoding, ret;
	off_t num;
	unsigned char *audio;
	size_t done;

	freeDecoder();
	mpg123_init();
	if (bytes == NULL || length <= 0 || (mh = newDecoder()) == NULL)
		return JNI_FALSE;
	/* Probe: decode until the first frame's format is known. */
	mpg123_feed(mh, bytes, length);
	do
		ret = mpg123_decode_frame(mh, &num, &audio, &done);
	while (ret == MPG123_OK);
	if (ret != MPG123_NEW_FORMAT
			|| mpg123_getformat(mh, &rate, &channels, &encoding) != MPG123_OK
			|| mpg123_info(mh, &info) != MPG123_OK || info.bitrate <= 0) {
		freeDecoder();
		return JNI_FALSE;
	}
	setIntField(env, thiz, "mStreamBitRate", info.bitrate * 1000);
	setIntField(env, thiz, "mStreamSampleRate", (jint) rate);
	setIntField(env, thiz, "mStreamChannels", channels);
	setIntField(env, thiz, "mStreamBits", 16);
	setIntField(env, thiz, "mStreamSampPerFrame", mpg123_spf(mh));
	/* The caller feeds the header bytes again, so decoding starts on a fresh handle. */
	freeDecoder();
	mh = newDecoder();
	return mh != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_net_solnovia_solnovia_1app_PlayerThread_DecodeMP3(
		JNIEnv *env, jobject thiz, jobject in, jobject out)
{
	unsigned char *src = (*env)->GetDirectBufferAddress(env, in);
	unsigned char *dst = (*env)->GetDirectBufferAddress(env, out);
	jint length = bufferPosition(env, in);
	size_t capacity = (size_t) (*env)->GetDirectBufferCapacity(env, out);
	size_t written = 0, got;
	int ret;

	if (mh == NULL || src == NULL || dst == NULL || length < 0)
		return -1;
	if (length > 0 && mpg123_feed(mh, src, length) != MPG123_OK)
		return -1;
	/* PCM that does not fit stays in mpg123 for the next call. */
	while (written < capacity) {
		ret = mpg123_read(mh, dst + written, capacity - written, &got);
		written += got;
		if (ret == MPG123_NEED_MORE)
			break;
		if (ret != MPG123_OK && ret != MPG123_NEW_FORMAT)
			return -1;
	}
	setBufferPosition(env, out, (jint) written);
	/* mpg123 keeps every fed byte, so all of them count as consumed. */
	return length;
}

JNIEXPORT void JNICALL Java_net_solnovia_solnovia_1app_PlayerThread_Quit(
		JNIEnv *env, jobject thiz)
{
	freeDecoder();
}
