/*
 * Stand-in for the native text-to-speech renderer "ttsacattsandroidextended" (the real engine
 * library can't be had). It is not a speech renderer: it only lets the project's Java code run.
 *
 * - Voice table: the voices folder given to nInit. Voices are the `voicelist` lines
 *   ("lang-COUNTRY-Name", line 1 first) and the "lang-COUNTRY-Name.ini" files found in the voice
 *   folders under it.
 * - Language queries answer from that table (ISO 639-2 / ISO 3166 codes as the framework sends
 *   them, 2-letter codes matched as a prefix, case ignored, NULL taken as "") with the
 *   TextToSpeech LANG_* values; load/set language select the closest voice.
 * - nSpeak sends 22050 Hz 16-bit mono PCM (a plain tone per letter, silence for the rest) through
 *   samplesCallback in chunks of at most 4096 bytes, its length following the text and the "rate"
 *   property, then eventsCallback range start and done. nStop ends a running nSpeak early.
 * - nGetPhonetic returns the lowercased letters of its input, each word followed by "_".
 * - nUtf8Mode answers 1 for a dictionary name whose language and country are in the table.
 * Plain C (no intrinsics): builds on Arm and x86.
 */
#include <jni.h>
#include <dirent.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>

#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif

#define MAX_VOICES 64
#define FIELD 64
#define SAMPLE_RATE 22050
#define CHUNK 4096
#define MS_PER_CHAR 60

#define LANG_COUNTRY_VAR_AVAILABLE 2
#define LANG_COUNTRY_AVAILABLE 1
#define LANG_AVAILABLE 0
#define LANG_NOT_SUPPORTED (-2)

typedef struct {
    char lang[FIELD];
    char country[FIELD];
    char name[FIELD];
} voice_t;

static char g_root[1024];
static voice_t g_voices[MAX_VOICES];
static int g_count;
static int g_current = -1;
static int g_rate = 100, g_pitch = 100, g_volume = 100, g_punct_pause = 0;
static char g_mode[FIELD];
static char g_prefered[3][FIELD];
static volatile int g_stop;

/* Copies a Java string (NULL gives "") into buf as UTF-8. */
static void jstr(JNIEnv *e, jstring s, char *buf, size_t size)
{
    buf[0] = 0;
    if (s == NULL)
        return;
    const char *c = (*e)->GetStringUTFChars(e, s, NULL);
    if (c == NULL)
        return;
    snprintf(buf, size, "%s", c);
    (*e)->ReleaseStringUTFChars(e, s, c);
}

/* Adds "lang-COUNTRY-Name" to the table unless it is there already. */
static void add_voice(const char *line)
{
    char l[FIELD], c[FIELD], n[FIELD], extra, text[FIELD * 3];
    snprintf(text, sizeof text, "%.*s", (int)strcspn(line, "\r\n"), line);
    if (g_count >= MAX_VOICES || sscanf(text, "%63[^-]-%63[^-]-%63[^-]%c", l, c, n, &extra) != 3)
        return;
    for (int i = 0; i < g_count; i++)
        if (!strcasecmp(g_voices[i].lang, l) && !strcasecmp(g_voices[i].country, c) && !strcasecmp(g_voices[i].name, n))
            return;
    snprintf(g_voices[g_count].lang, FIELD, "%s", l);
    snprintf(g_voices[g_count].country, FIELD, "%s", c);
    snprintf(g_voices[g_count].name, FIELD, "%s", n);
    g_count++;
}

/* Looks for "*.ini" files in the voice folders under dir and their sub-folders. */
static void scan_folder(const char *dir, int depth)
{
    DIR *d = opendir(dir);
    struct dirent *ent;
    if (d == NULL)
        return;
    while ((ent = readdir(d)) != NULL) {
        char path[2048];
        struct stat st;
        size_t len = strlen(ent->d_name);
        if (ent->d_name[0] == '.')
            continue;
        snprintf(path, sizeof path, "%s/%s", dir, ent->d_name);
        if (stat(path, &st) != 0)
            continue;
        if (S_ISDIR(st.st_mode)) {
            if (depth < 2)
                scan_folder(path, depth + 1);
        } else if (depth > 0 && len > 4 && !strcasecmp(ent->d_name + len - 4, ".ini")) {
            char base[FIELD * 3];
            snprintf(base, sizeof base, "%.*s", (int)(len - 4), ent->d_name);
            add_voice(base);
        }
    }
    closedir(d);
}

static void scan_voices(void)
{
    char path[2048], line[256];
    FILE *f;
    g_count = 0;
    snprintf(path, sizeof path, "%s/voicelist", g_root);
    f = fopen(path, "r");
    if (f != NULL) {
        while (fgets(line, sizeof line, f) != NULL)
            add_voice(line);
        fclose(f);
    }
    scan_folder(g_root, 0);
}

/* Case-insensitive code match; a 2-letter code also matches the 3-letter code it starts. */
static int code_match(const char *want, const char *have)
{
    if (!strcasecmp(want, have))
        return 1;
    return strlen(want) == 2 && strlen(have) == 3 && !strncasecmp(want, have, 2);
}

/* Availability of lang/country/variant; *best gets the closest voice (table order wins). */
static int find_voice(const char *l, const char *c, const char *v, int *best)
{
    int result = LANG_NOT_SUPPORTED;
    *best = -1;
    if (l[0] == 0)
        return result;
    for (int i = 0; i < g_count; i++) {
        int r;
        if (!code_match(l, g_voices[i].lang))
            continue;
        if (c[0] != 0 && code_match(c, g_voices[i].country))
            r = (v[0] != 0 && !strcasecmp(v, g_voices[i].name)) ? LANG_COUNTRY_VAR_AVAILABLE : LANG_COUNTRY_AVAILABLE;
        else
            r = LANG_AVAILABLE;
        if (r > result) {
            result = r;
            *best = i;
        }
    }
    return result;
}

static int select_language(JNIEnv *e, jstring lang, jstring country, jstring variant)
{
    char l[FIELD], c[FIELD], v[FIELD];
    int best;
    jstr(e, lang, l, sizeof l);
    jstr(e, country, c, sizeof c);
    jstr(e, variant, v, sizeof v);
    int r = find_voice(l, c, v, &best);
    g_current = best;
    return r;
}

static void phonetic(const char *in, char *out, size_t size)
{
    size_t o = 0;
    int inword = 0;
    for (; *in && o + 2 < size; in++) {
        unsigned char ch = (unsigned char)*in;
        if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || ch >= 0x80) {
            out[o++] = (ch >= 'A' && ch <= 'Z') ? (char)(ch + 32) : (char)ch;
            inword = 1;
        } else if (inword) {
            out[o++] = '_';
            inword = 0;
        }
    }
    if (inword)
        out[o++] = '_';
    out[o] = 0;
}

/* Hands fill bytes of buf to samplesCallback; 0 when Java threw. */
static int send_samples(JNIEnv *e, jobject thiz, jmethodID sm, const jbyte *buf, int *fill)
{
    jbyteArray b = (*e)->NewByteArray(e, *fill);
    if (b == NULL)
        return 0;
    (*e)->SetByteArrayRegion(e, b, 0, *fill, buf);
    (*e)->CallVoidMethod(e, thiz, sm, b, (jlong)*fill);
    (*e)->DeleteLocalRef(e, b);
    *fill = 0;
    return !(*e)->ExceptionCheck(e);
}

#define SVC(name) Java_com_lorrirex_android_tts_AcattsandroidService_##name

JNIEXPORT jint JNICALL SVC(nInit)(JNIEnv *e, jobject thiz, jstring root)
{
    jstr(e, root, g_root, sizeof g_root);
    scan_voices();
    g_current = -1;
    g_stop = 0;
    return 0;
}

JNIEXPORT jint JNICALL SVC(nShutdown)(JNIEnv *e, jobject thiz)
{
    g_count = 0;
    g_current = -1;
    return 0;
}

JNIEXPORT jint JNICALL SVC(nSetVoiceMode)(JNIEnv *e, jobject thiz, jstring mode)
{
    jstr(e, mode, g_mode, sizeof g_mode);
    return 0;
}

JNIEXPORT jint JNICALL SVC(nSetPreferedVoice)(JNIEnv *e, jobject thiz, jstring latin, jstring arabic, jstring russian)
{
    jstr(e, latin, g_prefered[0], FIELD);
    jstr(e, arabic, g_prefered[1], FIELD);
    jstr(e, russian, g_prefered[2], FIELD);
    return 0;
}

JNIEXPORT jint JNICALL SVC(nSetCurrentVoice)(JNIEnv *e, jobject thiz, jstring voice)
{
    char n[FIELD];
    jstr(e, voice, n, sizeof n);
    for (int i = 0; i < g_count; i++)
        if (!strcasecmp(g_voices[i].name, n)) {
            g_current = i;
            return 0;
        }
    return -1;
}

JNIEXPORT jint JNICALL SVC(nUtf8Mode)(JNIEnv *e, jobject thiz, jstring lang, jstring vn)
{
    char l[FIELD], c[FIELD];
    int best;
    jstr(e, lang, l, sizeof l);
    jstr(e, vn, c, sizeof c);
    return find_voice(l, c, "", &best) >= LANG_COUNTRY_AVAILABLE ? 1 : 0;
}

JNIEXPORT jint JNICALL SVC(nRefrehEnumeration)(JNIEnv *e, jobject thiz)
{
    voice_t cur;
    int had = g_current >= 0;
    if (had)
        cur = g_voices[g_current];
    scan_voices();
    g_current = -1;
    for (int i = 0; had && i < g_count; i++)
        if (!strcasecmp(g_voices[i].lang, cur.lang) && !strcasecmp(g_voices[i].country, cur.country) && !strcasecmp(g_voices[i].name, cur.name))
            g_current = i;
    return g_count;
}

JNIEXPORT jint JNICALL SVC(nIsLanguageAvailable)(JNIEnv *e, jobject thiz, jstring lang, jstring country, jstring variant)
{
    char l[FIELD], c[FIELD], v[FIELD];
    int best;
    jstr(e, lang, l, sizeof l);
    jstr(e, country, c, sizeof c);
    jstr(e, variant, v, sizeof v);
    return find_voice(l, c, v, &best);
}

JNIEXPORT jint JNICALL SVC(nloadLanguage)(JNIEnv *e, jobject thiz, jstring lang, jstring country, jstring variant)
{
    return select_language(e, lang, country, variant);
}

JNIEXPORT jint JNICALL SVC(nSetLanguage)(JNIEnv *e, jobject thiz, jstring lang, jstring country, jstring variant)
{
    return select_language(e, lang, country, variant);
}

JNIEXPORT jstring JNICALL SVC(nGetClosestVoice)(JNIEnv *e, jobject thiz, jstring lang, jstring country, jstring variant)
{
    char l[FIELD], c[FIELD], v[FIELD], out[FIELD * 3 + 2] = "";
    int best;
    jstr(e, lang, l, sizeof l);
    jstr(e, country, c, sizeof c);
    jstr(e, variant, v, sizeof v);
    if (find_voice(l, c, v, &best) >= 0)
        snprintf(out, sizeof out, "%s-%s-%s", g_voices[best].lang, g_voices[best].country, g_voices[best].name);
    return (*e)->NewStringUTF(e, out);
}

JNIEXPORT jobjectArray JNICALL SVC(nGetLanguage)(JNIEnv *e, jobject thiz)
{
    jclass str = (*e)->FindClass(e, "java/lang/String");
    jobjectArray a = (*e)->NewObjectArray(e, 3, str, NULL);
    const voice_t *cur = g_current >= 0 ? &g_voices[g_current] : NULL;
    (*e)->SetObjectArrayElement(e, a, 0, (*e)->NewStringUTF(e, cur ? cur->lang : ""));
    (*e)->SetObjectArrayElement(e, a, 1, (*e)->NewStringUTF(e, cur ? cur->country : ""));
    (*e)->SetObjectArrayElement(e, a, 2, (*e)->NewStringUTF(e, cur ? cur->name : ""));
    return a;
}

JNIEXPORT jint JNICALL SVC(nSetProperty)(JNIEnv *e, jobject thiz, jstring name, jstring value)
{
    char n[FIELD], v[FIELD];
    jstr(e, name, n, sizeof n);
    jstr(e, value, v, sizeof v);
    int x = atoi(v);
    if (!strcmp(n, "rate"))
        g_rate = x;
    else if (!strcmp(n, "pitch"))
        g_pitch = x;
    else if (!strcmp(n, "volume"))
        g_volume = x;
    else if (!strcmp(n, "punctuation_pause"))
        g_punct_pause = x;
    else
        return -1;
    return 0;
}

JNIEXPORT jint JNICALL SVC(nSpeak)(JNIEnv *e, jobject thiz, jstring text, jobject callback)
{
    jclass k = (*e)->GetObjectClass(e, thiz);
    jmethodID sm = (*e)->GetMethodID(e, k, "samplesCallback", "([BJ)V");
    jmethodID em = (*e)->GetMethodID(e, k, "eventsCallback", "(JJJJ)J");
    jbyte buf[CHUNK];
    g_stop = 0;
    if (sm == NULL || em == NULL || text == NULL || g_current < 0)
        return -1;

    jsize len = (*e)->GetStringLength(e, text);
    const jchar *chars = (*e)->GetStringChars(e, text, NULL);
    if (chars == NULL)
        return -1;
    int rate = g_rate > 0 ? g_rate : 100;
    int pitch = g_pitch > 0 ? g_pitch : 100;
    double amp = 8000.0 * (g_volume > 0 ? g_volume : 100) / 100.0;
    if (amp > 32000.0)
        amp = 32000.0;
    long per_char = (long)SAMPLE_RATE * MS_PER_CHAR / 1000 * 100 / rate;
    long pause = (long)SAMPLE_RATE * (g_punct_pause > 0 ? g_punct_pause : 0) / 1000;

    (*e)->CallLongMethod(e, thiz, em, (jlong)2, (jlong)0, (jlong)len, (jlong)0);
    int fill = 0, ok = !(*e)->ExceptionCheck(e);
    for (jsize i = 0; i < len && ok && !g_stop; i++) {
        jchar ch = chars[i];
        int letter = (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || ch >= 0x80;
        int punct = ch == '.' || ch == ',' || ch == ';' || ch == ':' || ch == '!' || ch == '?';
        long n = per_char + (punct ? pause : 0);
        double freq = (120.0 + (ch % 32) * 10.0) * pitch / 100.0;
        for (long s = 0; s < n && ok && !g_stop; s++) {
            int v = letter ? (int)(amp * sin(2.0 * M_PI * freq * s / SAMPLE_RATE)) : 0;
            buf[fill++] = (jbyte)(v & 0xff);
            buf[fill++] = (jbyte)((v >> 8) & 0xff);
            if (fill == CHUNK)
                ok = send_samples(e, thiz, sm, buf, &fill);
        }
    }
    if (ok && !g_stop && fill > 0)
        ok = send_samples(e, thiz, sm, buf, &fill);
    (*e)->ReleaseStringChars(e, text, chars);
    if (!ok)
        return -1;
    if (g_stop)
        return 1;
    (*e)->CallLongMethod(e, thiz, em, (jlong)1, (jlong)0, (jlong)0, (jlong)0);
    return (*e)->ExceptionCheck(e) ? -1 : 0;
}

JNIEXPORT jint JNICALL SVC(nStop)(JNIEnv *e, jobject thiz)
{
    g_stop = 1;
    return 0;
}

JNIEXPORT jint JNICALL SVC(nStopSync)(JNIEnv *e, jobject thiz)
{
    g_stop = 1;
    return 0;
}

JNIEXPORT jstring JNICALL SVC(nGetPhonetic)(JNIEnv *e, jobject thiz, jstring text)
{
    char in[4096], out[8192];
    jstr(e, text, in, sizeof in);
    phonetic(in, out, sizeof out);
    return (*e)->NewStringUTF(e, out);
}

JNIEXPORT jstring JNICALL Java_com_lorrirex_android_jni_NativeInterface_nGetPhonetic(JNIEnv *e, jobject thiz,
        jstring sentence, jstring lang, jstring voice, jstring encoding, jstring mode)
{
    return SVC(nGetPhonetic)(e, thiz, sentence);
}
