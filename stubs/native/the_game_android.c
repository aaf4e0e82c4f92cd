/*
 * Stand-in for the game's native engine, libthe_game_android. The real engine (renderer, game
 * logic) is not part of this repository. Each native method of
 * com.belnotor.vinlandrevival.NativeEngine is here: it reports its name and arguments through
 * NativeEngine.logString (tag "c++ log"), and step() returns 0.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define FN(name) Java_com_belnotor_vinlandrevival_NativeEngine_##name

static void report(JNIEnv *env, jclass cls, const char *fmt, ...)
{
	char text[4096];
	va_list args;
	va_start(args, fmt);
	vsnprintf(text, sizeof text, fmt, args);
	va_end(args);
	jmethodID logString = (*env)->GetStaticMethodID(env, cls, "logString", "(Ljava/lang/String;)V");
	jstring jtext = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticVoidMethod(env, cls, logString, jtext);
	(*env)->DeleteLocalRef(env, jtext);
}

/* Reports a call with one string argument: name(value). */
static void reportString(JNIEnv *env, jclass cls, const char *name, jstring value)
{
	const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
	report(env, cls, "%s(%s)", name, chars ? chars : "null");
	if (chars)
		(*env)->ReleaseStringUTFChars(env, value, chars);
}

JNIEXPORT void JNICALL FN(init)(JNIEnv *env, jclass cls, jint width, jint height)
{
	report(env, cls, "init(%d, %d)", width, height);
}

JNIEXPORT jint JNICALL FN(step)(JNIEnv *env, jclass cls)
{
	report(env, cls, "step()");
	return 0;
}

JNIEXPORT void JNICALL FN(onTouch)(JNIEnv *env, jclass cls, jint touchType, jint x, jint y)
{
	report(env, cls, "onTouch(%d, %d, %d)", touchType, x, y);
}

JNIEXPORT void JNICALL FN(onZoomPinch)(JNIEnv *env, jclass cls, jint phase, jfloat centerX, jfloat centerY, jfloat scale)
{
	report(env, cls, "onZoomPinch(%d, %g, %g, %g)", phase, centerX, centerY, scale);
}

JNIEXPORT void JNICALL FN(onBackPressed)(JNIEnv *env, jclass cls)
{
	report(env, cls, "onBackPressed()");
}

JNIEXPORT void JNICALL FN(onCharKeyReceive)(JNIEnv *env, jclass cls, jint charCode)
{
	report(env, cls, "onCharKeyReceive(%d)", charCode);
}

JNIEXPORT void JNICALL FN(onDeviceLost)(JNIEnv *env, jclass cls)
{
	report(env, cls, "onDeviceLost()");
}

JNIEXPORT void JNICALL FN(onPause)(JNIEnv *env, jclass cls)
{
	report(env, cls, "onPause()");
}

JNIEXPORT void JNICALL FN(onResume)(JNIEnv *env, jclass cls)
{
	report(env, cls, "onResume()");
}

JNIEXPORT void JNICALL FN(onPushWooshStatusChanged)(JNIEnv *env, jclass cls, jstring statusMessage)
{
	reportString(env, cls, "onPushWooshStatusChanged", statusMessage);
}

JNIEXPORT void JNICALL FN(onFacebookLoginResult)(JNIEnv *env, jclass cls, jstring accountName)
{
	reportString(env, cls, "onFacebookLoginResult", accountName);
}

JNIEXPORT void JNICALL FN(onFacebookGetMyInfoResult)(JNIEnv *env, jclass cls, jstring info)
{
	reportString(env, cls, "onFacebookGetMyInfoResult", info);
}

JNIEXPORT void JNICALL FN(onFacebookGetMyFriendsResult)(JNIEnv *env, jclass cls, jstring jsonInfo)
{
	reportString(env, cls, "onFacebookGetMyFriendsResult", jsonInfo);
}

JNIEXPORT void JNICALL FN(onPurchaseReceive)(JNIEnv *env, jclass cls, jstring sku, jstring orderId,
		jstring token, jstring statusCode, jstring signature, jboolean isSubscription)
{
	jstring values[5] = { sku, orderId, token, statusCode, signature };
	const char *chars[5];
	for (int i = 0; i < 5; i++)
		chars[i] = values[i] ? (*env)->GetStringUTFChars(env, values[i], NULL) : NULL;
	report(env, cls, "onPurchaseReceive(%s, %s, %s, %s, %s, %s)",
			chars[0] ? chars[0] : "null", chars[1] ? chars[1] : "null", chars[2] ? chars[2] : "null",
			chars[3] ? chars[3] : "null", chars[4] ? chars[4] : "null", isSubscription ? "true" : "false");
	for (int i = 0; i < 5; i++)
		if (chars[i])
			(*env)->ReleaseStringUTFChars(env, values[i], chars[i]);
}

JNIEXPORT void JNICALL FN(onPurchaseCancel)(JNIEnv *env, jclass cls)
{
	report(env, cls, "onPurchaseCancel()");
}

JNIEXPORT void JNICALL FN(onGPGSLoginResult)(JNIEnv *env, jclass cls, jint needsInstall)
{
	report(env, cls, "onGPGSLoginResult(%d)", needsInstall);
}
