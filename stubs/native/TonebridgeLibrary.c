/*
 * Stand-in for the native audio engine (library TonebridgeLibrary) behind
 * com.raldara.tonebridgekit.engine.TonebridgeEngine. It produces no audio: it keeps what the
 * engine sends (the chain in slot order, gains, filter depth, demo source, playing and processing
 * state) and writes each call with its arguments as one line on standard error (System.err).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define MAX_COMPONENTS 32
#define MAX_PARAMS 64

typedef struct {
    int entity, model, channel, count;
    int indices[MAX_PARAMS];
    float values[MAX_PARAMS];
} component_t;

static component_t pending[MAX_COMPONENTS], chain[MAX_COMPONENTS];
static int pending_count, chain_count;
static int pending_feedback, chain_feedback;
static float pending_feedback_depth, chain_feedback_depth;
static int samplerate, buffersize;
static float input_gain = 1, output_gain = 1, filter_depth;
static int processing, demo_playing, guitar_active;
static char demo_path[4096];
static int demo_offset, demo_length;

static void say(JNIEnv *env, const char *format, ...) {
    char line[8192];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject err = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}

#define JNI(name) JNICALL Java_com_raldara_tonebridgekit_engine_TonebridgeEngine_##name

JNIEXPORT void JNI(initAudioEngine)(JNIEnv *env, jobject self, jint rate, jint buffer) {
    samplerate = rate;
    buffersize = buffer;
    say(env, "TonebridgeLibrary initAudioEngine(samplerate=%d, buffersize=%d)", rate, buffer);
}

JNIEXPORT void JNI(setProcessingState)(JNIEnv *env, jobject self, jboolean enabled) {
    processing = enabled;
    say(env, "TonebridgeLibrary setProcessingState(enabled=%d)", enabled);
}

JNIEXPORT void JNI(setPlayingState)(JNIEnv *env, jobject self, jboolean enabled, jboolean guitar) {
    demo_playing = enabled;
    guitar_active = guitar;
    say(env, "TonebridgeLibrary setPlayingState(enabled=%d, guitarActive=%d)", enabled, guitar);
}

JNIEXPORT void JNI(setInputGain)(JNIEnv *env, jobject self, jfloat gain) {
    input_gain = gain;
    say(env, "TonebridgeLibrary setInputGain(gain=%g)", gain);
}

JNIEXPORT void JNI(setOutputGain)(JNIEnv *env, jobject self, jfloat gain) {
    output_gain = gain;
    say(env, "TonebridgeLibrary setOutputGain(gain=%g)", gain);
}

JNIEXPORT void JNI(setFilterDepth)(JNIEnv *env, jobject self, jfloat depth) {
    filter_depth = depth;
    say(env, "TonebridgeLibrary setFilterDepth(depth=%g)", depth);
}

JNIEXPORT void JNI(addFeedbackFilter)(JNIEnv *env, jobject self, jfloat depth) {
    pending_feedback = 1;
    pending_feedback_depth = depth;
    say(env, "TonebridgeLibrary addFeedbackFilter(depth=%g)", depth);
}

JNIEXPORT void JNI(setDemoFile)(JNIEnv *env, jobject self, jstring path) {
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(demo_path, sizeof demo_path, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    demo_offset = 0;
    demo_length = -1;
    say(env, "TonebridgeLibrary setDemoFile(path=%s)", demo_path);
}

JNIEXPORT void JNI(setDemoFileAssets)(JNIEnv *env, jobject self, jstring apk, jint offset, jint length) {
    const char *chars = (*env)->GetStringUTFChars(env, apk, NULL);
    snprintf(demo_path, sizeof demo_path, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, apk, chars);
    demo_offset = offset;
    demo_length = length;
    say(env, "TonebridgeLibrary setDemoFileAssets(apkPath=%s, offset=%d, length=%d)", demo_path, offset, length);
}

JNIEXPORT void JNI(addComponent)(JNIEnv *env, jobject self, jint entity, jint model, jint channel,
        jintArray indices, jfloatArray values, jint count, jint index) {
    char params[4096] = "";
    size_t used = 0;
    if (index < 0 || index >= MAX_COMPONENTS || count < 0 || count > MAX_PARAMS) {
        say(env, "TonebridgeLibrary addComponent(index=%d, count=%d) refused: out of range", index, count);
        return;
    }
    component_t *c = &pending[index];
    c->entity = entity;
    c->model = model;
    c->channel = channel;
    c->count = count;
    (*env)->GetIntArrayRegion(env, indices, 0, count, c->indices);
    (*env)->GetFloatArrayRegion(env, values, 0, count, c->values);
    for (int k = 0; k < count && used < sizeof params; k++) {
        used += snprintf(params + used, sizeof params - used, "%s%d:%g", k ? " " : "", c->indices[k], c->values[k]);
    }
    if (index + 1 > pending_count) {
        pending_count = index + 1;
    }
    say(env, "TonebridgeLibrary addComponent(entity=%d, model=%d, channel=%d, params=[%s], count=%d, index=%d)",
            entity, model, channel, params, count, index);
}

/* The components added since the last update become the chain; the next preset starts afresh. */
JNIEXPORT void JNI(updateChain)(JNIEnv *env, jobject self) {
    char models[4096] = "";
    size_t used = 0;
    memcpy(chain, pending, sizeof chain);
    chain_count = pending_count;
    chain_feedback = pending_feedback;
    chain_feedback_depth = pending_feedback_depth;
    memset(pending, 0, sizeof pending);
    pending_count = 0;
    pending_feedback = 0;
    for (int i = 0; i < chain_count && used < sizeof models; i++) {
        used += snprintf(models + used, sizeof models - used, "%s%d/%d/%d", i ? " " : "", chain[i].entity, chain[i].model, chain[i].channel);
    }
    say(env, "TonebridgeLibrary updateChain() chain=[%s] feedbackFilter=%s", models, chain_feedback ? "on" : "off");
}

/* No input is captured: the level is the input gain while a guitar is live and processed, else 0. */
JNIEXPORT jfloat JNI(getInputLevel)(JNIEnv *env, jobject self) {
    float level = (processing && guitar_active) ? input_gain : 0;
    say(env, "TonebridgeLibrary getInputLevel() = %g", level);
    return level;
}
