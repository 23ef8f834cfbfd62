/*
 * Two frame types whose ordinals, 0 and 1, follow the declaration order.
 */
package zenlara.com.sacsffmpeg.enums;

/**
 * Frame types in the order QueueDecodeVideo numbers them: 0 P frame, 1 key frame.
 */
public enum VOPType {
    VOP_TYPE_P,
    VOP_TYPE_I
}
