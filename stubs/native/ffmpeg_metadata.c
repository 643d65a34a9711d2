/*
 * Stands in for the native library ffmpeg_metadata that com.torvovan.FFMetadataJNI loads: reads a
 * file's or URL's tags, container format, sample format and cover art with FFmpeg's libavformat
 * and writes them into the FFMetadataInfo fields by name. Returns 0, or -1 when the input can't
 * be opened.
 */
#include <jni.h>
#include <string.h>
#include <libavformat/avformat.h>

static const char *tag(AVFormatContext *fmt, AVStream *st, const char *key)
{
    AVDictionaryEntry *e = av_dict_get(fmt->metadata, key, NULL, AV_DICT_IGNORE_SUFFIX);
    if (!e && st)
        e = av_dict_get(st->metadata, key, NULL, AV_DICT_IGNORE_SUFFIX);
    return e ? e->value : NULL;
}

static void set_string(JNIEnv *env, jobject obj, jclass cls, const char *field, const char *value)
{
    jfieldID id = (*env)->GetFieldID(env, cls, field, "Ljava/lang/String;");
    if (!id || !value)
        return;
    jstring s = (*env)->NewStringUTF(env, value);
    (*env)->SetObjectField(env, obj, id, s);
    (*env)->DeleteLocalRef(env, s);
}

static void set_int(JNIEnv *env, jobject obj, jclass cls, const char *field, int value)
{
    jfieldID id = (*env)->GetFieldID(env, cls, field, "I");
    if (id)
        (*env)->SetIntField(env, obj, id, value);
}

JNIEXPORT jint JNICALL Java_com_torvovan_FFMetadataJNI_getMetaDataInfo(JNIEnv *env, jclass clazz,
                                                                       jstring input, jobject info)
{
    if (!input || !info)
        return -1;
    const char *path = (*env)->GetStringUTFChars(env, input, NULL);
    AVFormatContext *fmt = NULL;
    int ret = avformat_open_input(&fmt, path, NULL, NULL);
    (*env)->ReleaseStringUTFChars(env, input, path);
    if (ret < 0)
        return -1;
    if (avformat_find_stream_info(fmt, NULL) < 0) {
        avformat_close_input(&fmt);
        return -1;
    }

    int audio = av_find_best_stream(fmt, AVMEDIA_TYPE_AUDIO, -1, -1, NULL, 0);
    AVStream *st = audio >= 0 ? fmt->streams[audio] : NULL;
    jclass cls = (*env)->GetObjectClass(env, info);

    set_string(env, info, cls, "szAlbumName", tag(fmt, st, "album"));
    set_string(env, info, cls, "szArtistName", tag(fmt, st, "artist"));
    set_string(env, info, cls, "szTitleName", tag(fmt, st, "title"));
    set_string(env, info, cls, "szCodec", fmt->iformat->name);

    if (st) {
        AVCodecParameters *par = st->codecpar;
        int bits = par->bits_per_raw_sample ? par->bits_per_raw_sample : par->bits_per_coded_sample;
        set_int(env, info, cls, "samplingBit", bits);
        set_int(env, info, cls, "samplingRate", par->sample_rate);
        set_int(env, info, cls, "bitrate", (int) (par->bit_rate ? par->bit_rate : fmt->bit_rate));
    }

    for (unsigned i = 0; i < fmt->nb_streams; i++) {
        AVStream *pic = fmt->streams[i];
        if ((pic->disposition & AV_DISPOSITION_ATTACHED_PIC) && pic->attached_pic.size > 0) {
            jfieldID id = (*env)->GetFieldID(env, cls, "artWorkData", "[B");
            jbyteArray data = (*env)->NewByteArray(env, pic->attached_pic.size);
            if (id && data) {
                (*env)->SetByteArrayRegion(env, data, 0, pic->attached_pic.size,
                                           (const jbyte *) pic->attached_pic.data);
                (*env)->SetObjectField(env, info, id, data);
            }
            break;
        }
    }

    avformat_close_input(&fmt);
    return 0;
}
