/*
 * Stand-in for the SDK's native library, which can't be had. It exports the two native methods of
 * com.norvonia.sdk.Ladder.JNILadder and works from what LadderClient sends: the int method keeps
 * the licence key and the user's values, the String method computes a URL's token and the security
 * info from what is kept. It checks no licence and makes no key. Values longer than VALUE_SIZE - 1
 * bytes are cut.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>

#define VALUE_SIZE 1024
#define COUNT(slots) ((jsize) (sizeof (slots) / sizeof *(slots)))

enum { LICENSE_KEY, USER_ID, USER_INFO, IP, RELATIVE_URI, SUB_ID, ABS_URL, KEPT_COUNT };

static char kept[KEPT_COUNT][VALUE_SIZE];

/* Where each op's array elements are kept, in array order. */
static const int init_slots[] = { LICENSE_KEY };
static const int user_info_slots[] = { USER_ID, USER_INFO, IP, ABS_URL };
static const int user_info_ex_slots[] = { USER_ID, USER_INFO, IP, RELATIVE_URI, SUB_ID, ABS_URL };

/* Copies element i of the array into buf; a null element counts as "". */
static void read_element(JNIEnv *env, jobjectArray in, jsize i, char *buf, size_t size) {
    jstring value = (jstring) (*env)->GetObjectArrayElement(env, in, i);
    buf[0] = '\0';
    if (value == NULL) {
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    if (chars != NULL) {
        snprintf(buf, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
    (*env)->DeleteLocalRef(env, value);
}

/* FNV-1a 64 over the string's bytes and one zero byte after them. */
static uint64_t fnv1a(uint64_t hash, const char *s) {
    const unsigned char *p = (const unsigned char *) s;
    do {
        hash ^= *p;
        hash *= 1099511628211ULL;
    } while (*p++ != '\0');
    return hash;
}

JNIEXPORT jint JNICALL Java_com_norvonia_sdk_Ladder_JNILadder_SAA92271DA8EC9F0F9(
        JNIEnv *env, jobject self, jint op, jint i2, jobjectArray in) {
    const int *slots;
    jsize count;
    switch (op) {
    case 101: slots = init_slots; count = COUNT(init_slots); break;
    case 102: slots = user_info_slots; count = COUNT(user_info_slots); break;
    case 103: slots = user_info_ex_slots; count = COUNT(user_info_ex_slots); break;
    default: return -1;
    }
    if (in == NULL || (*env)->GetArrayLength(env, in) < count) {
        return -1;
    }
    for (jsize i = 0; i < count; i++) {
        read_element(env, in, i, kept[slots[i]], VALUE_SIZE);
    }
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_norvonia_sdk_Ladder_JNILadder_SA34AA01E60A4B128(
        JNIEnv *env, jobject self, jint op, jint i2, jobjectArray in) {
    char out[8 * VALUE_SIZE];
    if (op == 201) {
        char url[VALUE_SIZE];
        char version[16];
        if (in == NULL || (*env)->GetArrayLength(env, in) < 1) {
            return NULL;
        }
        read_element(env, in, 0, url, sizeof url);
        snprintf(version, sizeof version, "%d", (int) i2);
        uint64_t hash = 14695981039346656037ULL;
        hash = fnv1a(hash, kept[LICENSE_KEY]);
        hash = fnv1a(hash, kept[USER_ID]);
        hash = fnv1a(hash, kept[USER_INFO]);
        hash = fnv1a(hash, kept[IP]);
        hash = fnv1a(hash, url);
        hash = fnv1a(hash, version);
        snprintf(out, sizeof out, "%s:%016llx", version, (unsigned long long) hash);
    } else if (op == 202) {
        snprintf(out, sizeof out, "guard=%d;user=%s;info=%s;ip=%s;uri=%s;sub=%s;url=%s", (int) i2,
                 kept[USER_ID], kept[USER_INFO], kept[IP], kept[RELATIVE_URI], kept[SUB_ID], kept[ABS_URL]);
    } else {
        return NULL;
    }
    return (*env)->NewStringUTF(env, out);
}
