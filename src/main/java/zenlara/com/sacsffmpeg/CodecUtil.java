/*
 * Wraps the Adpcm natives, always passing 4 as the last argument. Decoding walks the source slice
 * by slice and packs each slice's output back to back in the destination.
 */
package zenlara.com.sacsffmpeg;

/**
 * Audio codec calls over the Adpcm natives: 4-bit ADPCM to and from 16-bit PCM.
 */
public class CodecUtil {
    /**
     * Decodes iSliceCount slices of iSliceSize bytes from abSrc into abDst and returns the number
     * of PCM bytes written. Slices beyond iDataSize are not read.
     */
    public static int DecodeAudio(int iDataSize, int iSliceCount, int iSliceSize, byte[] abSrc, byte[] abDst) {
        int iDecoded = 0;
        // A slice is decoded only if it lies wholly within iDataSize: with iSliceSize 100,
        // iDataSize 250 and iSliceCount 3, slices 0 and 1 are decoded and the partial third is
        // skipped.
        for (int i = 0; i < iSliceCount && (i + 1) * iSliceSize <= iDataSize; i++) {
            // iDecoded is also the write offset, so each slice's output starts where the previous
            // one ended in abDst.
            iDecoded += Adpcm.DecAudio(abSrc, i * iSliceSize, iSliceSize, abDst, iDecoded, 4);
        }
        return iDecoded;
    }

    /**
     * Encodes iSrcLen bytes of PCM from abSrc into abDst and returns the encoded size.
     */
    public static int EncodeAudio(int iSrcLen, byte[] abSrc, byte[] abDst) {
        return Adpcm.EncAudio(abSrc, 0, iSrcLen, abDst, 0, 4);
    }
}
