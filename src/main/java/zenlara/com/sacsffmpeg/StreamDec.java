/*
 * Thin Java front for a native library that is loaded when the class is first initialized. Each
 * public method passes its arguments to a matching static native function and returns that
 * function's result. Because every native entry point is static, the decoder, GL and RTSP state
 * they act on lives on the native side, not in the instance. The instance keeps only the last zoom
 * rate, and it pushes that rate to native code again before every decode call.
 */
package zenlara.com.sacsffmpeg;

import java.io.UnsupportedEncodingException;

public class StreamDec {
    static {
        // Runs once, when the class is initialized. If the library cannot be found, an
        // UnsatisfiedLinkError is thrown and the class cannot be used.
        System.loadLibrary("StrmDecPlayer");
    }

    /**
     * Holds the last value given to nativeSetZoomRate and starts at 1.0. nativeStrmDec sends it to
     * native code again before each decode.
     */
    private float m_ZoomRate;
    private float m_ZoomMoveX;
    private float m_ZoomMoveY;

    public StreamDec()
    {
        m_ZoomMoveX = 0.0f;
        m_ZoomMoveY = 0.0f;
        m_ZoomRate = 1.0f;
    }

    public int nativeGLCreated() { return GLCreated(); }
    public int nativeGLChanged(int iWidth, int iHeight, int iParam) { return GLChanged(iWidth, iHeight, iParam); }
    public int nativeGLUpdateGame() { return GLUpdateGame(); }
    public int nativeGLTest() { return GLTest(); }
    public int nativeGLClear(int red, int green, int blue) { return GLClear(red, green, blue); }
    public int nativeGLOnTouchEvent(int action, int x, int y) { return GLOnTouchEvent(action, x, y); }

    public int nativeInitDec(int cpucnt, int codec, int width, int height, int extsize)
    {
        return InitDec(cpucnt, codec, width, height, extsize);
    }

    public int nativeStrmDec(int codec, byte[] inbuf, int size, int iskey,
                                 int outsize, int width, int height, int ratio, int option)
    {
        // Stays 0 when SetZoomRate or StrmDec throws an Exception, so a caller cannot tell a
        // failed call from a native result of 0. Errors such as UnsatisfiedLinkError are not
        // caught here.
        int iRet = 0;
        try
        {
            //화면 확대/축소 정보를 native에 넘겨준다.
            SetZoomRate(m_ZoomRate);
            iRet = StrmDec(codec, inbuf, size, iskey, outsize, width, height, ratio, option);
        }
        catch(Exception e)
        {
        }
        return iRet;
    }

    public int nativeGetVideoWidth(int codec)
    {
        return GetVideoWidth(codec);
    }

    public int nativeGetVideoHeight(int codec)
    {
        return GetVideoHeight(codec);
    }

    /** 화면확대, 축소정보를 native에 넘겨준다. 내부적으로 SetZoomRate함수를 호출한다.
     *  @param zoomRate    축소/확대정보.
     */
    public void nativeSetZoomRate(float zoomRate)
    {
        m_ZoomRate = zoomRate;
        // Storing the rate first lets later nativeStrmDec calls re-send the same value.
        SetZoomRate(zoomRate);
    }

    /** 화면이동정보를 native에 넘겨준다. 내부적으로 SetZoomMove함수를 호출한다.
     *  @param zoomX    x축이동량
     *  @param zoomY    y축이동량
     */
    public void nativeSetZoomMove(float zoomX, float zoomY)
    {
        // Unlike the zoom rate, the move amounts are not kept here, so they reach native code only
        // through this call.
        SetZoomMove(zoomX, zoomY);
    }

    /**
     *  SHA-256 인코딩 함수.
     *  @param  src  원본데이터.
     *  @param  slen  원본데이터길이.
     *  @param  da  결과데이터.
     */
    public static void nativeGetSha256EncodeData(byte[] src, int slen, byte[] da)
    {
        GetSha256EncodeData(src, slen, da);
    }

    /**
     *  Native부분에 대한 종료함수.
     */
    public void nativeFinish()
    {
        Finish();
    }

    public int nativeConnectRtspStream(int iChannel, String ip, String stream, int port, String id, String pw)
    {
        byte[] byteip = null;
        byte[] bytests = null;
        byte[] byteid = null;
        byte[] bytepw = null;
        // Every Java platform must support UTF-8, so the catch is not expected to run. A null
        // argument throws NullPointerException out of this method instead.
        try {
            byteip = ip.getBytes("UTF-8");
            bytests = stream.getBytes("UTF-8");
            byteid = id.getBytes("UTF-8");
            bytepw = pw.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Each string reaches native code as the raw UTF-8 bytes of its text, with no terminating
        // zero added.
        return ConnectRtspStream(iChannel, byteip, bytests, port, byteid, bytepw);
    }

    public int nativeGetRtspStream(byte[] buf)
    {
        return GetRtspStream(buf);
    }

    public int nativeGetRtspStreamCodecVideo( )
    {
        return GetRtspStreamCodecVideo();
    }

    public int nativeGetRtspStreamCodecAudio( )
    {
        return GetRtspStreamCodecAudio();
    }

    /**
     * Unlike the other wrappers, this one is package-private, so only classes in this package can
     * close a channel.
     */
    void nativeDisconnectRtspStream(int iChannel)
    {
        DisconnectRtspStream(iChannel);
    }

    /**
     * All native entry points are static, so every instance of this class shares one native state.
     */
    private static native void Finish();
    private static native int GLCreated();
    private static native int GLChanged(int iWidth, int iHeight, int iParam);
    private static native int GLUpdateGame();
    private static native int GLTest();
    private static native int GLClear(int red, int green, int blue);
    private static native int GLOnTouchEvent(int action, int x, int y);

    private static native int InitDec(int cpucnt, int codec, int width, int height, int extsize);
    private static native int StrmDec(int codec, byte[] inbuf,
                                              int size, int iskey,
                                              int outsize, int width, int height, int ratio, int option);
    private static native int GetVideoWidth(int codec);
    private static native int GetVideoHeight(int codec);

    private static native void SetZoomRate(float zoomRate);
    private static native void SetZoomMove(float zoomX, float zoomY);

    private static native void GetSha256EncodeData(byte[] src, int slen, byte[] da);

    private static native int ConnectRtspStream(int iChannel, byte[] ip, byte[] stream, int port, byte[] id, byte[] pw);
    private static native int GetRtspStream(byte[] buf);
    private static native int GetRtspStreamCodecVideo();
    private static native int GetRtspStreamCodecAudio();
    private static native void DisconnectRtspStream(int iChannel);
}
