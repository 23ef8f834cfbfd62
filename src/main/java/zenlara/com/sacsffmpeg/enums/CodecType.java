/*
 * Three codecs in a fixed declaration order, so each constant's ordinal follows that order.
 */
package zenlara.com.sacsffmpeg.enums;

/**
 * Video codecs numbered as Global.CODEC_VIDEO_NONE, CODEC_VIDEO_MPEG4 and CODEC_VIDEO_H264.
 */
public enum CodecType {
    STRM_NONE,
    STRM_MPEG4,
    STRM_H264
}
