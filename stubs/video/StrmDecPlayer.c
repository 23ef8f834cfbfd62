/* Stand-in for the app's native player library libStrmDecPlayer.so: the RTSP client and the H.264 decoder are handed to FFmpeg; the GL renderer calls are no-ops. */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libavcodec/bsf.h>
#include <libavutil/time.h>

#define JN(name) Java_zenlara_com_sacsffmpeg_StreamDec_##name
#define HDR 32                    /* frame header written in front of each payload */
#define CONNECT_US 5000000        /* connect / stream-info deadline */
#define WAIT_MS 200               /* GetRtspStream waits at most this long */

/* RTSP side. A reader thread pulls packets with av_read_frame (never interrupted mid-packet,
 * which would desync RTSP-over-TCP) and hands one frame at a time to GetRtspStream via a slot. */
static pthread_mutex_t sess_lock = PTHREAD_MUTEX_INITIALIZER;  /* Connect / Disconnect */
static pthread_mutex_t q_lock = PTHREAD_MUTEX_INITIALIZER;     /* the slot */
static pthread_cond_t q_cond = PTHREAD_COND_INITIALIZER;
static AVFormatContext *fmt;
static AVBSFContext *bsf;         /* avcC -> Annex-B, only when extradata is avcC */
static pthread_t reader;
static int reader_on, vidx = -1, codec_id;
static volatile int64_t deadline; /* av_gettime_relative() limit for blocking I/O, 0 = none */
static volatile int aborting;
static uint8_t *slot;             /* header + payload of the next frame; slot_len 0 = empty */
static int slot_cap, slot_len;

/* Decoder side (display thread), guarded by dec_lock. */
static pthread_mutex_t dec_lock = PTHREAD_MUTEX_INITIALIZER;
static AVCodecContext *dec;
static AVFrame *frame, *last;     /* last = latest decoded picture, kept for the renderer */
static uint8_t *inbuf;            /* padded copy of the Java input */
static unsigned inbuf_size;
static float zoom_rate = 1.0f, zoom_x, zoom_y;

static int interrupt_cb(void *opaque)
{
    return aborting || (deadline && av_gettime_relative() > deadline);
}

/* Java byte[] (UTF-8, no NUL) -> malloc'd C string ("" for null). */
static char *jstr(JNIEnv *env, jbyteArray a)
{
    int n = a ? (*env)->GetArrayLength(env, a) : 0;
    char *s = calloc(1, n + 1);
    if (n > 0)
        (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)s);
    return s;
}

/* Percent-encodes s into d (FFmpeg url-decodes the user:pw it finds in the URL). */
static void pct(char *d, size_t n, const char *s)
{
    for (; *s && n > 4; s++) {
        int plain = (*s >= '0' && *s <= '9') || ((*s | 32) >= 'a' && (*s | 32) <= 'z') || strchr("-._~", *s);
        int k = plain ? snprintf(d, n, "%c", *s) : snprintf(d, n, "%%%02X", (unsigned char)*s);
        d += k; n -= k;
    }
    *d = 0;
}

static void put32(uint8_t *p, int v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }

/* Reader thread: waits until the slot is free, then fills it with header + Annex-B payload. */
static void put_frame(AVPacket *pkt)
{
    AVCodecParameters *par = fmt->streams[vidx]->codecpar;
    int key = (pkt->flags & AV_PKT_FLAG_KEY) != 0;
    int ext = (key && !bsf && par->extradata_size > 0) ? par->extradata_size : 0;
    int n = HDR + ext + pkt->size;
    pthread_mutex_lock(&q_lock);
    while (slot_len && !aborting)
        pthread_cond_wait(&q_cond, &q_lock);
    if (!aborting && n > slot_cap) {
        uint8_t *p = realloc(slot, n);
        if (p) { slot = p; slot_cap = n; }
    }
    if (!aborting && n <= slot_cap) {
        memset(slot, 0, HDR);     /* slot[0] = 0: video */
        slot[2] = key;            /* 1 = key frame */
        put32(slot + 4, par->width);
        put32(slot + 8, par->height);
        put32(slot + 12, ext + pkt->size);
        if (ext)                  /* SPS/PPS in front of every key frame */
            memcpy(slot + HDR, par->extradata, ext);
        memcpy(slot + HDR + ext, pkt->data, pkt->size);
        slot_len = n;
        pthread_cond_broadcast(&q_cond);
    }
    pthread_mutex_unlock(&q_lock);
}

static void *read_loop(void *arg)
{
    AVPacket *pkt = av_packet_alloc();
    /* Ends on disconnect (interrupt) or when the stream breaks (socket timeout / EOF). */
    while (pkt && !aborting && av_read_frame(fmt, pkt) >= 0) {
        if (pkt->stream_index == vidx &&
            (!bsf || (av_bsf_send_packet(bsf, pkt) >= 0 && av_bsf_receive_packet(bsf, pkt) >= 0)))
            put_frame(pkt);
        av_packet_unref(pkt);
    }
    av_packet_free(&pkt);
    return NULL;
}

static void rtsp_close(void)      /* sess_lock held */
{
    aborting = 1;                 /* stops av_read_frame and the wait for a free slot */
    pthread_mutex_lock(&q_lock);
    pthread_cond_broadcast(&q_cond);
    pthread_mutex_unlock(&q_lock);
    if (reader_on)
        pthread_join(reader, NULL);
    reader_on = aborting = 0;
    deadline = av_gettime_relative() + 1000000;   /* TEARDOWN gets 1 s */
    av_bsf_free(&bsf);
    avformat_close_input(&fmt);
    vidx = -1;
    codec_id = AV_CODEC_ID_NONE;
    pthread_mutex_lock(&q_lock);
    slot_len = 0;
    pthread_mutex_unlock(&q_lock);
}

JNIEXPORT jint JNICALL JN(ConnectRtspStream)(JNIEnv *env, jclass cls, jint tcp, jbyteArray jip,
        jbyteArray jurl, jint port, jbyteArray jid, jbyteArray jpw)
{
    static int net_init;
    /* ip is always "" and port is already in the URL (ThreadNetworkRtsp), so only url/id/pw count. */
    char *url = jstr(env, jurl), *id = jstr(env, jid), *pw = jstr(env, jpw);
    char full[2048];
    const char *rest;
    AVDictionary *opt = NULL;
    int ret = -1;

    snprintf(full, sizeof full, "%s", url);
    rest = strstr(full, "://");
    if (rest && *id) {            /* rtsp://host/path -> rtsp://id:pw@host/path */
        const char *slash = strchr(rest + 3, '/'), *at = strchr(rest + 3, '@');
        if (!at || (slash && at > slash)) {   /* no credentials in the authority yet */
            char tmp[2048], eid[256], epw[256];
            pct(eid, sizeof eid, id);
            pct(epw, sizeof epw, pw);
            snprintf(tmp, sizeof tmp, "%.*s%s%s%s@%s", (int)(rest + 3 - full), full,
                     eid, *pw ? ":" : "", epw, rest + 3);
            snprintf(full, sizeof full, "%s", tmp);
        }
    }
    free(url); free(id); free(pw);
    if (!rest)
        return -1;

    pthread_mutex_lock(&sess_lock);
    if (!net_init++) {
        avformat_network_init();
        av_log_set_level(AV_LOG_ERROR);
    }
    rtsp_close();
    deadline = av_gettime_relative() + CONNECT_US;

    fmt = avformat_alloc_context();
    fmt->interrupt_callback.callback = interrupt_cb;
    if (tcp == 1)
        av_dict_set(&opt, "rtsp_transport", "tcp", 0);
#if LIBAVFORMAT_VERSION_MAJOR >= 59
    av_dict_set(&opt, "timeout", "3000000", 0);    /* socket I/O timeout, microseconds */
#else
    av_dict_set(&opt, "stimeout", "3000000", 0);
#endif
    if (avformat_open_input(&fmt, full, NULL, &opt) < 0)   /* frees fmt on failure */
        goto out;
    fmt->max_analyze_duration = AV_TIME_BASE / 2;   /* default probing takes ~2 s on a live stream */
    if (avformat_find_stream_info(fmt, NULL) < 0)   /* packets read here stay queued */
        goto out;
    if ((vidx = av_find_best_stream(fmt, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0)) < 0)
        goto out;

    AVCodecParameters *par = fmt->streams[vidx]->codecpar;
    if (par->codec_id == AV_CODEC_ID_H264 && par->extradata_size > 0 && par->extradata[0] == 1) {
        const AVBitStreamFilter *f = av_bsf_get_by_name("h264_mp4toannexb");
        if (!f || av_bsf_alloc(f, &bsf) < 0)
            goto out;
        avcodec_parameters_copy(bsf->par_in, par);
        bsf->time_base_in = fmt->streams[vidx]->time_base;
        if (av_bsf_init(bsf) < 0)
            goto out;
    }
    codec_id = par->codec_id;
    deadline = 0;                 /* from now on only the socket timeout and Disconnect stop reads */
    reader_on = pthread_create(&reader, NULL, read_loop, NULL) == 0;
    ret = reader_on ? 1 : -1;     /* one session at a time: the handle is always 1 */
out:
    if (ret <= 0)
        rtsp_close();
    av_dict_free(&opt);
    pthread_mutex_unlock(&sess_lock);
    return ret;
}

JNIEXPORT jint JNICALL JN(GetRtspStreamCodecVideo)(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&sess_lock);
    int id = codec_id;
    pthread_mutex_unlock(&sess_lock);
    /* Global.CODEC_VIDEO_*: 0 none, 1 MPEG4, 2 H264 */
    return id == AV_CODEC_ID_H264 ? 2 : id == AV_CODEC_ID_MPEG4 ? 1 : 0;
}

/* Waits at most WAIT_MS; returns header+payload bytes of one video frame, else 0. */
JNIEXPORT jint JNICALL JN(GetRtspStream)(JNIEnv *env, jclass cls, jbyteArray jbuf)
{
    struct timespec ts;
    int ret = 0;
    if (!jbuf)
        return 0;
    clock_gettime(CLOCK_REALTIME, &ts);
    ts.tv_nsec += WAIT_MS * 1000000L;
    ts.tv_sec += ts.tv_nsec / 1000000000L;
    ts.tv_nsec %= 1000000000L;
    pthread_mutex_lock(&q_lock);
    while (!slot_len && pthread_cond_timedwait(&q_cond, &q_lock, &ts) == 0)
        ;
    if (slot_len) {
        if (slot_len <= (*env)->GetArrayLength(env, jbuf)) {   /* else the frame is dropped */
            (*env)->SetByteArrayRegion(env, jbuf, 0, slot_len, (jbyte *)slot);
            ret = slot_len;
        }
        slot_len = 0;
        pthread_cond_broadcast(&q_cond);
    }
    pthread_mutex_unlock(&q_lock);
    return ret;
}

JNIEXPORT void JNICALL JN(DisconnectRtspStream)(JNIEnv *env, jclass cls, jint handle)
{
    aborting = 1;                 /* also cuts short a Connect still in progress */
    pthread_mutex_lock(&sess_lock);
    rtsp_close();
    pthread_mutex_unlock(&sess_lock);
}

static void dec_close(void)
{
    avcodec_free_context(&dec);
    av_frame_free(&frame);
    av_frame_free(&last);
}

static int dec_open(int codec)
{
    const AVCodec *c = avcodec_find_decoder(codec == 1 ? AV_CODEC_ID_MPEG4 : AV_CODEC_ID_H264);
    dec_close();
    if (!c || !(dec = avcodec_alloc_context3(c)))
        return -1;
    dec->thread_count = 1;        /* no frame threading: one packet in, one picture out */
    dec->flags |= AV_CODEC_FLAG_LOW_DELAY;
    frame = av_frame_alloc();
    last = av_frame_alloc();
    if (avcodec_open2(dec, c, NULL) < 0) {
        dec_close();
        return -1;
    }
    return 0;
}

/* Real arguments: (codecType, deinterlace, modelType, strmMode, is960). */
JNIEXPORT jint JNICALL JN(InitDec)(JNIEnv *env, jclass cls, jint codec, jint a, jint b, jint c, jint d)
{
    pthread_mutex_lock(&dec_lock);
    int r = dec_open(codec);
    pthread_mutex_unlock(&dec_lock);
    return r;
}

/* Real arguments: (channel, buf, offset, length, frameType, mode, orientation, quad, 0). */
JNIEXPORT jint JNICALL JN(StrmDec)(JNIEnv *env, jclass cls, jint ch, jbyteArray jbuf, jint off,
        jint len, jint key, jint a, jint b, jint c, jint opt)
{
    int got = 0;
    AVPacket *p;
    if (!jbuf || off < 0 || len <= 0 || (jlong)off + len > (*env)->GetArrayLength(env, jbuf))
        return -1;
    pthread_mutex_lock(&dec_lock);
    if (!dec && dec_open(2) < 0)
        goto out;
    av_fast_padded_malloc(&inbuf, &inbuf_size, len);
    if (!inbuf)
        goto out;
    (*env)->GetByteArrayRegion(env, jbuf, off, len, (jbyte *)inbuf);
    if (!(p = av_packet_alloc()))
        goto out;
    p->data = inbuf;
    p->size = len;
    if (avcodec_send_packet(dec, p) >= 0) {
        while (avcodec_receive_frame(dec, frame) >= 0) {
            av_frame_unref(last);
            av_frame_move_ref(last, frame);   /* keep the latest picture */
            got++;
        }
    }
    av_packet_free(&p);
out:
    pthread_mutex_unlock(&dec_lock);
    return got > 0 ? got : -1;
}

JNIEXPORT void JNICALL JN(Finish)(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&dec_lock);
    dec_close();
    av_freep(&inbuf);
    inbuf_size = 0;
    pthread_mutex_unlock(&dec_lock);
}

/* Renderer: not rebuilt, nothing is drawn; the zoom values are only remembered. */
JNIEXPORT void JNICALL JN(SetZoomRate)(JNIEnv *env, jclass cls, jfloat r)
{ pthread_mutex_lock(&dec_lock); zoom_rate = r; pthread_mutex_unlock(&dec_lock); }
JNIEXPORT void JNICALL JN(SetZoomMove)(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{ pthread_mutex_lock(&dec_lock); zoom_x += x; zoom_y += y; pthread_mutex_unlock(&dec_lock); }
JNIEXPORT jint JNICALL JN(GLCreated)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL JN(GLChanged)(JNIEnv *env, jclass cls, jint w, jint h, jint p) { return 0; }
JNIEXPORT jint JNICALL JN(GLUpdateGame)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL JN(GLClear)(JNIEnv *env, jclass cls, jint a, jint b, jint c) { return 0; }
