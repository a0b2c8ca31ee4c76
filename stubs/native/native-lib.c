/*
 * Stand-in for the app's native-lib (loaded by Constent_ServiceCall_Module). It holds no address
 * and no account: each native method hands back a setting read at call time, first from a Java
 * system property, then from an environment variable:
 *
 *   method              property                       environment variable      when unset
 *   GetIp               flyvideo.ip.url                FLYVIDEO_IP_URL           <base>ip.json
 *   AddLogRecordDetail  flyvideo.log.url               FLYVIDEO_LOG_URL          <base>log?
 *   user                flyvideo.user.url              FLYVIDEO_USER_URL         <base>user?
 *   version             flyvideo.version.url           FLYVIDEO_VERSION_URL      <base>version?
 *   more                flyvideo.more.url              FLYVIDEO_MORE_URL         <base>more_apps?
 *   more_Icon           flyvideo.more.icon.url         FLYVIDEO_MORE_ICON_URL    <base>icons/
 *   GetSender           flyvideo.mail.sender           FLYVIDEO_MAIL_SENDER      ""
 *   GetRecipiant        flyvideo.mail.recipient        FLYVIDEO_MAIL_RECIPIENT   ""
 *   GetPass             flyvideo.mail.password         FLYVIDEO_MAIL_PASSWORD    ""
 *
 * <base> is the setting flyvideo.service.url / FLYVIDEO_SERVICE_URL (the local server stand-in,
 * stubs/host/stubserver/StubServer.java), with a "/" added when it lacks one; when that is unset
 * too, the value is "". The property name is the variable's name in lower case with "_" as ".".
 */
#include <jni.h>
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define VALUE_MAX 2048

/* Copies the setting named by the environment variable name into out; returns 1 when it is set. */
static int setting(JNIEnv *env, const char *name, char *out, size_t size)
{
    char prop[128];
    size_t i;
    for (i = 0; name[i] && i < sizeof(prop) - 1; i++)
        prop[i] = name[i] == '_' ? '.' : (char) tolower((unsigned char) name[i]);
    prop[i] = '\0';

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = system ? (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;") : NULL;
    if (getProperty) {
        jstring key = (*env)->NewStringUTF(env, prop);
        jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, key);
        if ((*env)->ExceptionCheck(env))
            (*env)->ExceptionClear(env);
        if (value) {
            const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
            snprintf(out, size, "%s", chars);
            (*env)->ReleaseStringUTFChars(env, value, chars);
            return 1;
        }
    } else if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
    }

    const char *value = getenv(name);
    if (value) {
        snprintf(out, size, "%s", value);
        return 1;
    }
    out[0] = '\0';
    return 0;
}

/* The setting name, else the service base URL followed by path, else "". */
static jstring service_url(JNIEnv *env, const char *name, const char *path)
{
    char value[VALUE_MAX];
    if (!setting(env, name, value, sizeof(value))) {
        char base[VALUE_MAX - 64];
        if (setting(env, "FLYVIDEO_SERVICE_URL", base, sizeof(base)) && base[0]) {
            size_t n = strlen(base);
            snprintf(value, sizeof(value), "%s%s%s", base, base[n - 1] == '/' ? "" : "/", path);
        }
    }
    return (*env)->NewStringUTF(env, value);
}

static jstring plain(JNIEnv *env, const char *name)
{
    char value[VALUE_MAX];
    setting(env, name, value, sizeof(value));
    return (*env)->NewStringUTF(env, value);
}

#define NATIVE(method) \
    JNIEXPORT jstring JNICALL Java_com_Video_Magic_v_FlyVideo_Services_Constent_1ServiceCall_1Module_##method( \
            JNIEnv *env, jclass cls)

NATIVE(GetIp) { return service_url(env, "FLYVIDEO_IP_URL", "ip.json"); }

NATIVE(AddLogRecordDetail) { return service_url(env, "FLYVIDEO_LOG_URL", "log?"); }

NATIVE(user) { return service_url(env, "FLYVIDEO_USER_URL", "user?"); }

NATIVE(version) { return service_url(env, "FLYVIDEO_VERSION_URL", "version?"); }

NATIVE(more) { return service_url(env, "FLYVIDEO_MORE_URL", "more_apps?"); }

NATIVE(more_1Icon) { return service_url(env, "FLYVIDEO_MORE_ICON_URL", "icons/"); }

NATIVE(GetSender) { return plain(env, "FLYVIDEO_MAIL_SENDER"); }

NATIVE(GetRecipiant) { return plain(env, "FLYVIDEO_MAIL_RECIPIENT"); }

NATIVE(GetPass) { return plain(env, "FLYVIDEO_MAIL_PASSWORD"); }
