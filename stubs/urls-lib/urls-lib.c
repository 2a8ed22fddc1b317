/*
 * Stand-in for the native library "urls-lib" that com.norneno.nimbussdk.net.ApiConst loads
 * (through com.norneno.nimbussdk.app.NativeLibrariesManager). The original library is not in
 * the tree and nothing of it is recovered here: every getter answers from one plain settings
 * file that names the local service stand-in (stubs/service/server.py) and that stand-in's own
 * action names.
 *
 * Settings file (key=value, one a line, '#' or '!' starts a comment line, ${key} is replaced by
 * the value of another key in the same file):
 *   1. the path in the environment variable URLS_LIB_SETTINGS, if set and not empty;
 *   2. otherwise the path compiled in by build.sh (-DURLS_LIB_DEFAULT_SETTINGS="..."), which
 *      defaults to stubs/urls-lib/urls.properties of this checkout.
 * The file is read on every call, so a changed file takes effect for the next class load.
 * A missing file or key throws IllegalStateException naming both, so ApiConst fails loudly.
 *
 * Each native method of ApiConst has one exported function below, mapped to one key; so has the
 * 3.x sync client's address (com.taldevo.nimbusnote.net.URClientHelper).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#ifndef URLS_LIB_DEFAULT_SETTINGS
#define URLS_LIB_DEFAULT_SETTINGS "urls.properties"
#endif

#define MAX_LINE 4096
#define MAX_VALUE 8192
#define MAX_DEPTH 8

static const char *settings_path(void) {
    const char *env = getenv("URLS_LIB_SETTINGS");
    if (env != NULL && env[0] != '\0') {
        return env;
    }
    return URLS_LIB_DEFAULT_SETTINGS;
}

static char *trim(char *s) {
    char *end;
    while (*s == ' ' || *s == '\t') {
        s++;
    }
    end = s + strlen(s);
    while (end > s && (end[-1] == ' ' || end[-1] == '\t' || end[-1] == '\r' || end[-1] == '\n')) {
        *--end = '\0';
    }
    return s;
}

/* Copies the raw value of key into out. Returns 1 when found, 0 when not, -1 when no file. */
static int lookup_raw(const char *path, const char *key, char *out, size_t out_size) {
    char line[MAX_LINE];
    int found = 0;
    FILE *f = fopen(path, "r");
    if (f == NULL) {
        return -1;
    }
    while (fgets(line, sizeof line, f) != NULL) {
        char *p = trim(line);
        char *eq;
        if (*p == '\0' || *p == '#' || *p == '!') {
            continue;
        }
        eq = strchr(p, '=');
        if (eq == NULL) {
            continue;
        }
        *eq = '\0';
        if (strcmp(trim(p), key) == 0) {
            snprintf(out, out_size, "%s", trim(eq + 1));
            found = 1; /* the last definition wins, as in java.util.Properties */
        }
    }
    fclose(f);
    return found;
}

/* Resolves key with ${other} references expanded. Returns 1, 0 (missing key) or -1 (no file). */
static int lookup(const char *path, const char *key, char *out, size_t out_size, int depth, char *missing,
                  size_t missing_size) {
    char raw[MAX_VALUE];
    size_t used = 0;
    const char *p;
    int rc = lookup_raw(path, key, raw, sizeof raw);
    if (rc != 1) {
        snprintf(missing, missing_size, "%s", key);
        return rc;
    }
    out[0] = '\0';
    for (p = raw; *p != '\0';) {
        const char *close;
        if (p[0] == '$' && p[1] == '{' && (close = strchr(p + 2, '}')) != NULL && depth < MAX_DEPTH) {
            char name[256];
            char value[MAX_VALUE];
            size_t len = (size_t) (close - (p + 2));
            if (len >= sizeof name) {
                len = sizeof name - 1;
            }
            memcpy(name, p + 2, len);
            name[len] = '\0';
            rc = lookup(path, name, value, sizeof value, depth + 1, missing, missing_size);
            if (rc != 1) {
                return rc;
            }
            if (used < out_size) {
                snprintf(out + used, out_size - used, "%s", value);
            }
            used += strlen(value);
            p = close + 1;
        } else {
            if (used + 1 < out_size) {
                out[used] = *p;
                out[used + 1] = '\0';
            }
            used++;
            p++;
        }
    }
    return 1;
}

static jstring answer(JNIEnv *env, const char *key) {
    char value[MAX_VALUE];
    char missing[256];
    char message[MAX_LINE];
    const char *path = settings_path();
    int rc = lookup(path, key, value, sizeof value, 0, missing, sizeof missing);
    if (rc == 1) {
        return (*env)->NewStringUTF(env, value);
    }
    if (rc < 0) {
        snprintf(message, sizeof message, "urls-lib: cannot read settings file %s (set URLS_LIB_SETTINGS)", path);
    } else {
        snprintf(message, sizeof message, "urls-lib: key '%s' missing in settings file %s", missing, path);
    }
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), message);
    return NULL;
}

#define GETTER(method, key)                                                                  \
    JNIEXPORT jstring JNICALL Java_com_norneno_nimbussdk_net_ApiConst_##method(JNIEnv *env, \
                                                                              jclass cls) { \
        (void) cls;                                                                          \
        return answer(env, key);                                                             \
    }

GETTER(getTrialUrlFromJNI, "trial.url")
GETTER(getActionTrialFeaturesFromJNI, "trial.features.path")
GETTER(getBaseUrlFromJNI, "base.url")
GETTER(getTESTBaseUrlFromJNI, "test.base.url")
GETTER(getBillingUrlFromJNI, "billing.url")
GETTER(getBillingUpdateUrlFromJNI, "billing.update.url")
GETTER(getGooglePlusAuthUrlFromJNI, "auth.google.url")
GETTER(getFacebookAuthUrlFromJNI, "auth.facebook.url")
GETTER(getClientSoftwareFromJNI, "client.software")
GETTER(getServiceNameFromJNI, "service.name")
GETTER(getBaseSignInNGUrlFromJNI, "auth.signin.url")
GETTER(getBaseSignUpNGUrlFromJNI, "auth.signup.url")

GETTER(getActionUserAuthFromJNI, "action.user.auth")
GETTER(getActionUserRegisterFromJNI, "action.user.register")
GETTER(getActionUserInfoFromJNI, "action.user.info")
GETTER(getActionUserGetCaptchaFromJNI, "action.user.captcha")
GETTER(getActionUserChangePasswordFromJNI, "action.user.change_password")
GETTER(getActionUserRemindPasswordFromJNI, "action.user.remind_password")
GETTER(getActionUserLogoutFromJNI, "action.user.logout")

GETTER(getActionNotesGetFromJNI, "action.notes.get")
GETTER(getActionNotesUpdateFromJNI, "action.notes.update")
GETTER(getActionNotesSearchFromJNI, "action.notes.search")
GETTER(getActionNotesGetFoldersFromJNI, "action.notes.folders")
GETTER(getActionNotesGetTagsFromJNI, "action.notes.tags")
GETTER(getActionNotesShareFromJNI, "action.notes.share")
GETTER(getActionNotesUnshareFromJNI, "action.notes.unshare")
GETTER(getActionNotesAccountFromJNI, "action.notes.account")
GETTER(getActionNotesGetBackupsFromJNI, "action.notes.backups")
GETTER(getActionNotesViewBackupFromJNI, "action.notes.view_backup")
GETTER(getActionNotesRestoreBackupFromJNI, "action.notes.restore_backup")
GETTER(getActionNotesInviteFromJNI, "action.notes.invite")
GETTER(getActionNotesAcceptInviteFromJNI, "action.notes.accept_invite")
GETTER(getActionNotesSearchAnnotationsFromJNI, "action.notes.search_annotations")
GETTER(getActionNotesGetAnnotationsFromJNI, "action.notes.get_annotation")

GETTER(getActionEncryptionKeysUpdateFromJNI, "action.keys.update")
GETTER(getActionEncryptionKeysGetFromJNI, "action.keys.get")
GETTER(getActionEncryptionKeysRemoveFromJNI, "action.keys.remove")
GETTER(getActionEncryptionKeysSetDefaultFromJNI, "action.keys.set_default")
GETTER(getActionEncryptionKeysGetDefaultFromJNI, "action.keys.get_default")
GETTER(getActionFilesTempExistsFromJNI, "action.files.temp_exists")

JNIEXPORT jstring JNICALL Java_com_taldevo_nimbusnote_net_URClientHelper_getBaseUrlFromJNI(JNIEnv *env, jclass cls) {
    (void) cls;
    return answer(env, "urclient.base.url");
}
