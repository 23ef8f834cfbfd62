/*
 * Native ADPCM codec entry points, bound when the "Adpcm" library loads as this class is first
 * used.
 */
package zenlara.com.sacsffmpeg;

public class Adpcm {

    public native static int Init();
    public native static void Finish();
    public native static int EncAudio(byte[] src, int nSrcSize, int nEncodeSize, byte[] dest, int nMaxDestSize, int nEncodedSize);
    public native static int DecAudio(byte[] src, int nSrcSize, int nDecodeSize,byte[] dest, int nMaxDestSize, int nDecodedSize);

    static {
        System.loadLibrary("Adpcm");
    }
}
