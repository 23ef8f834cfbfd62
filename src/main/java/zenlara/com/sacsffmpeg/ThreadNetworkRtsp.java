/*
 * Receives one RTSP camera stream on its own thread and feeds its video frames to a decode queue.
 * ConnectStart chooses the connect mode and starts the thread. run opens the stream through the
 * native StreamDec layer, pulls packets, and sends each one to procStreamVideo or procStreamAudio
 * according to its first byte. procStreamVideo builds a 32-byte queue header, pushes the frame
 * into QueueDecodeVideo and updates the shown time. After 10 s without data the session is dropped
 * and reopened. setQuit and run hand off through m_isQuit and m_ConnectStatus: the loop ends on
 * the flag, and closeNetThrd then releases the waiting caller.
 */
package zenlara.com.sacsffmpeg;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.TimeZone;

public class ThreadNetworkRtsp extends ThreadNetworkBase {

	BufferedInputStream			m_bufInStrm;
	private final String		TAG = "ThreadNetworkRtsp";
	/**
	 * Size of m_abtRecvBuf, allocated once in the constructor.
	 */
	private final int			RECVBUFSIZE = 0x100000;	// max 1M
	/**
	 * Offset of the frame payload in a video packet; bytes before it hold codec, size and length
	 * fields.
	 */
	private final int			SIZE_MAIN_HEADER = 32;
	/**
	 * One channel only, so masks, camera names and the audio channel search cover bit 0 alone.
	 */
	private final int			MAX_CH_CNT = 1;

	/**
	 * Milliseconds without received data before run drops the session.
	 */
	final private int			RTSP_ALIVE_TIME = 10000;  // 10초 
	URL							m_url;
	HttpURLConnection			m_urlConn;
	int							m_iConnectMode;
	private int					m_iIsTcp;

	byte[]						m_abtRecvBuf;
	byte						m_btAudioCh;
	int							m_recvedSize;
	int							m_recvSize;

	ThreadAudioOut				m_ThreadDecAudio = null;
	byte[]						m_abtQueueHeader = null;
	
	
	QueueDecodeVideo			m_QueueDecodeVideo;
	ManagerNetwork				m_NetworkManager;
	int							m_pbCmd;
	
	private byte[] m_abtMacAddr;
	
	StreamDec  					m_ManagerJNI = null;
	long      					m_iRecvImageTime = 0; // 서버로부터 데이터를 받은 시간
	int         				m_iRecvFPS	= 0;
	
	/**
	 * All three entries hold the same manager URL, and only index 0 is passed to the native
	 * connect.
	 */
	String[] 					m_astrStreamPrefix;
	String[] 					m_astrStreamCodec;
	
	/**
	 * Copies transport, credentials, port and URL from the manager when constructed, so later
	 * changes on the manager are not seen. m_strAddr stays empty and is passed as such to the
	 * native connect.
	 */
	public ThreadNetworkRtsp(Handler handler, Handler handler_err, ManagerNetwork NetworkManager, boolean isMainStream, int size)	{
		m_handler = handler;
		m_handler_err = handler_err;
		m_NetworkManager = NetworkManager;

		m_bIsMainStream = true;
		m_iIsTcp = m_NetworkManager.m_iIsTcp;
		
		m_strUserId = m_NetworkManager.m_strUser;
		m_strUserPw = m_NetworkManager.m_strPassword;
		// Rtsp
		m_strAddr = "";
		m_strPort = m_NetworkManager.m_strPort;
		m_strUrl = m_NetworkManager.m_strUrl;
		
		
		m_url = null;
		m_urlConn = null;
		
		m_astrStreamPrefix = new String[3]; // main & subStrm1 & subStrm2
		m_astrStreamCodec = new String[3]; // main & subStrm1 & subStrm2
		m_astrStreamPrefix[0] = m_NetworkManager.m_strUrl; // main
		m_astrStreamPrefix[1] = m_NetworkManager.m_strUrl; // sub1
		m_astrStreamPrefix[2] = m_NetworkManager.m_strUrl; // sub2 (temp)
		m_btAudioCh = -1;
		m_recvedSize = 0;
		m_recvSize = 0;
		m_pbCmd = 5;
		m_iConnectMode = 1; // 메인:1, 서브:2
		m_abtRecvBuf = new byte[RECVBUFSIZE]; // 1M
		m_ConnectStatus = ERR_NOTCONN;
		
		m_ManagerJNI = m_NetworkManager.m_dvrLive.m_ManagerJNI;
		
		m_abtMacAddr = new byte[6];
	}
	
	/**
	 * true gives mode 2 and false gives mode 1. The mode goes into byte 1 of each queue header and
	 * arg2 of the connected message. Thread.start throws IllegalThreadStateException if it is
	 * called a second time.
	 */
	@Override public void ConnectStart(boolean isMainStream) {
		if(isMainStream)
			m_iConnectMode = 2; // SUB
		else
			m_iConnectMode = 1; // MAIN 
		start();
	}
	
    @Override
	public int PopOne(int iConnectMode, int iOrientation, int iQuadMode, int iQuadPage){
		if (m_QueueDecodeVideo != null) {
			return m_QueueDecodeVideo.PopOne(iConnectMode, iOrientation, iQuadMode, iQuadPage, m_iMaxCnt, 0, 1);
		}
		return 0x0000;

    }
    
	public void procStreamAudio(byte[] buffer) {
		// Packets are dropped while audio is off; stopAudio and setAudioOn(false) clear the flag.
		if (!m_isAudioOn) {
			return;
		}
		
		byte btHeaderType = buffer[1];
		byte btAudioModeCount = buffer[2];
		byte btChange2flag = buffer[3];

		byte btStCHMask0 = buffer[4];
		byte btStCHMask1 = buffer[5];
		byte btStCHMask2 = buffer[6];
		byte btStCHMask3 = buffer[7];
		
		byte btSRate0 = buffer[12];
		byte btSRate1 = buffer[13];
		byte btSRate2 = buffer[14];
		byte btSRate3 = buffer[15];
	}

	/**
	 * Reads a little-endian header: byte 2 codec, bytes 4-7 width, 8-11 height, 12-15 payload
	 * length, with the payload starting at SIZE_MAIN_HEADER. For example, bytes 80 07 00 00 give
	 * width 0x780 = 1920. Only called from run after the queue exists.
	 */
	public void procStreamVideo(byte[] a_abtBuf)
	{
		long lCurMilli = System.currentTimeMillis();
		int iCodecType = a_abtBuf[2];
        int iVideoWidth = (a_abtBuf[4] & 0x000000ff) | ((a_abtBuf[5] & 0x000000ff) << 8) | ((a_abtBuf[6] & 0x000000ff) << 16) | ((a_abtBuf[7] & 0x000000ff) << 24);
        int iVideoHeight = (a_abtBuf[8] & 0x000000ff) | ((a_abtBuf[9] & 0x000000ff) << 8) | ((a_abtBuf[10] & 0x000000ff) << 16) | ((a_abtBuf[11] & 0x000000ff) << 24);
		int iImgLength = (a_abtBuf[12] & 0x000000ff) | ((a_abtBuf[13] & 0x000000ff) << 8) | ((a_abtBuf[14] & 0x000000ff) << 16) | ((a_abtBuf[15] & 0x000000ff) << 24);

		// Allocated once and reused for every frame, so bytes not written below stay 0.
		if(m_abtQueueHeader == null)
			m_abtQueueHeader = new byte[32];

		// 1700000000123 ms splits into iTime 1700000000 and iMilli 123. Seconds are written
		// big-endian into bytes 5-8.
		int iTime = (int)(lCurMilli / 1000);
		int iMilli = (int)(lCurMilli % 1000);
		
		m_abtQueueHeader[1] = (byte)m_iConnectMode; // 연결 모드 (1-Main)
		m_abtQueueHeader[2] = (byte)iCodecType;
		// Width and height are stored divided by 8 so they fit one byte each: 1920 gives 240 and
		// 1080 gives 135.
		m_abtQueueHeader[3] = (byte)(iVideoWidth / 8);
		m_abtQueueHeader[4] = (byte)(iVideoHeight / 8);
		
		m_abtQueueHeader[5] = (byte) ((iTime >> 24) &0xFF );
		m_abtQueueHeader[6] = (byte) ((iTime >> 16) &0xFF );
		m_abtQueueHeader[7] = (byte) ((iTime >> 8 ) &0xFF );
		m_abtQueueHeader[8] = (byte) (iTime & 0xFF);
		
		m_abtQueueHeader[9] = (byte)iMilli;
		m_abtQueueHeader[12] = m_abtRecvBuf[1];
		m_iRecvFPS++;
		
		// Only the first 16 header bytes are passed. The shown time advances only when the queue
		// accepts the frame.
		if (m_QueueDecodeVideo.setVideoBuf(m_abtQueueHeader, 16, a_abtBuf, SIZE_MAIN_HEADER, iImgLength)) {
			SetDisplayTime(0, iTime, iMilli);
		}
	}

	@Override
	public void run() {
		// About 8.3 MB (1920*1080*4), allocated on each run and reused for every packet.
		byte[] abtStrmBuf = new byte[1920*1080*4];  // 고화질 스트림용 수신 버퍼
		long lCurMilli = System.currentTimeMillis();
		int m_iHandle = 0;
		int strmCodecVid = 0;

		Log.d("ThreadNetworkRtsp", "RTSP thread Start");
		
		// One channel gives a video signal mask of 0x1 and no protected channels.
		m_iMaxCnt = MAX_CH_CNT;
		m_iSensorCnt = 1;
		m_iAlarmCnt = 1;
		m_astrStreamCodec[0] = "H264"; // 일단 메인 고정.
		
		for (int i = 0; i < m_iMaxCnt; i++)
			m_astrCameraName[i] = new String("CH " + String.valueOf(i + 1));
		int dwVideoSigMsk = 0;
		for (int i = 0; i < m_iMaxCnt; i++)
			dwVideoSigMsk |= 1 << i;

		m_dwVideoSigMsk = dwVideoSigMsk;
		m_dwProtectSigMsk = 0;

		// Set before connecting, so from here on setQuit blocks until closeNetThrd changes the
		// status.
		m_ConnectStatus = ERR_NONE;
		m_dwPermissionUser = 0 | USER_PERMISSION_REMOTE_LIVE;
		m_dwPermissionUser |= USER_PERMISSION_REMOTE_PTZ;
		
		m_NetworkManager.setDispTime(0, 0, 0, 0, 0, 0);

		boolean sessionFlag = false;

		if (!m_isQuit) {
			Log.d("ThreadNetworkRtsp", "nativeConnectRtspStream " + m_strAddr + " " + m_astrStreamPrefix[0] + " " + m_strPort + " " + m_strUserId );
			// The port string is parsed to an int on every connect attempt.
			m_iHandle = m_ManagerJNI.nativeConnectRtspStream(m_iIsTcp, m_strAddr, m_astrStreamPrefix[0], Integer.parseInt(m_strPort), m_strUserId, m_strUserPw);
			
			// A handle above 0 means connected; otherwise error 107 is reported, the read loop is
			// skipped and run goes straight to cleanup.
			if( m_iHandle > 0 ) {
				strmCodecVid = m_ManagerJNI.nativeGetRtspStreamCodecVideo(); // 코덱 확인
				
				if(m_QueueDecodeVideo == null ) {
					// Created on the first success with a 2097152-byte buffer; later connects only
					// update the codec.
					m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 2097152, 4 , 0, strmCodecVid);
				} else {
					m_QueueDecodeVideo.SetCodecType(strmCodecVid);
				}
				// what NETMSG_DVRCONNECTED, arg1 1, arg2 the connect mode chosen in ConnectStart.
				Message msg = Message.obtain(m_handler, ManagerNetwork.NETMSG_DVRCONNECTED, 1, m_iConnectMode ); // 연결됨. 해당 모드값 전달 
				m_handler.sendMessage(msg);
				sessionFlag = true;
			} else {
				Message msg = Message.obtain(m_handler_err, 0, 107, 0);
				m_handler_err.sendMessage(msg);
			}
				
		}
		if(sessionFlag) { // rtsp 연결여부 
			
			while (!m_isQuit) 
			{
				if(m_iHandle == 0) {  // 재연결
					if(m_iHandle > 0) 
						m_ManagerJNI.nativeDisconnectRtspStream(m_iHandle);

					if(m_QueueDecodeVideo == null ) { 
						m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 2097152, 4 , 0, strmCodecVid);
					} else {
						m_QueueDecodeVideo.SetCodecType(strmCodecVid);
					}

					m_iHandle = m_ManagerJNI.nativeConnectRtspStream(m_iIsTcp, m_strAddr, m_astrStreamPrefix[0], Integer.parseInt(m_strPort), m_strUserId, m_strUserPw);

					if( m_iHandle > 0 ) {
						lCurMilli = System.currentTimeMillis();
						strmCodecVid = m_ManagerJNI.nativeGetRtspStreamCodecVideo(); // 코덱 확인
						if(m_QueueDecodeVideo == null ) {
							m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 2097152, 4 , 0, strmCodecVid);
						} else {
							m_QueueDecodeVideo.SetCodecType(strmCodecVid);
						}
	
					}
				}

				// Native call fills abtStrmBuf and returns the byte count, 0 when nothing is
				// waiting.
				int strmSize = m_ManagerJNI.nativeGetRtspStream(abtStrmBuf);
				
				byte btData = 0;
				if( strmSize > 0 ) {
					btData = abtStrmBuf[0];
					lCurMilli = System.currentTimeMillis();
				}
				
				if( strmSize > 0 ) { // 0x00 : video, 그 외 : audio
					if (btData == 0) {
						procStreamVideo(abtStrmBuf);
					} else {
						procStreamAudio(abtStrmBuf);
					}
				}
				
				
				// keepalive chk. After RTSP_ALIVE_TIME without data the session is dropped and
				// reconnected on the next pass; if that reconnect failed, the error ends the loop.
				if((long)RTSP_ALIVE_TIME < (System.currentTimeMillis() - lCurMilli)) {
					if(m_iHandle <= 0) {
						Message msg = Message.obtain(m_handler_err, 0, 107, 0);
						m_handler_err.sendMessage(msg);
						break;
					}
					m_ManagerJNI.nativeDisconnectRtspStream(m_iHandle);
					m_iHandle = 0;
				}

				try {
					// A negative size also takes the no-wait branch.
					if(strmSize == 0) { // 수신 데이터가 없으면 잠시 대기

						Thread.sleep( 2L );
					}
					else { // 수신된 데이터가 있다면...  바로 루프를 돈다.
						Thread.sleep( 0L );
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}

		if(m_iHandle > 0)
			m_ManagerJNI.nativeDisconnectRtspStream(m_iHandle);

		Log.d("ThreadNetworkRtsp", "thread Rtsp quit");
		// Releases a setQuit caller that is waiting on m_ConnectStatus.
		closeNetThrd();

	}

	
	/**
	 * Moves ERR_NONE to ERR_QUITCONN and drops the receive buffer. Any other status is left as is.
	 */
	public void closeNetThrd() {
 
		if(m_ConnectStatus == ERR_NONE)
			m_ConnectStatus = ERR_QUITCONN;
		m_abtRecvBuf = null;
	}
	
	@Override
	public void setQuit(){
		Log.d("ThreadNetworkRtsp", "setQuit()");		
		m_isQuit = true;
		while( m_ConnectStatus == ERR_NONE){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.d("ThreadNetworkRtsp", "setQuit() - sleep exception");
				e.printStackTrace();
			}
		};
	}
	
	/**
	 * lSec is in seconds (run passes iTime), so tempTime is milliseconds: 1700000000 s and
	 * 123 ms give 1700000000123. Calendar months are 0-based, hence the +1.
	 */
	public void SetDisplayTime(int ch, long lSec, int ms){
		long tempTime = (lSec * 1000) + ms;
		int hour = 0, min = 0, sec = 0; 
		int year = 0, month = 0, day = 0;
		boolean isChanged = false;
		
		
		if(m_iRecvImageTime != lSec)
			{
				isChanged = true;
				
				// Fields come from the device's default time zone.
				Calendar date = Calendar.getInstance(TimeZone.getDefault());

				date.setTimeInMillis(tempTime);

				year = date.get(Calendar.YEAR);
				month = date.get(Calendar.MONTH);
				day = date.get(Calendar.DAY_OF_MONTH);
				month = month + 1;
				hour = date.get(Calendar.HOUR_OF_DAY);
				min = date.get(Calendar.MINUTE);
				sec = date.get(Calendar.SECOND);
			}
		
		if(isChanged)
			m_NetworkManager.setDispTime(year, month, day, hour, min, sec);
		
	}
	
	/**
	 * Each byte is masked to 0-255 before formatting, so a byte of -1 prints as FF rather than a
	 * negative value.
	 */
	public String getAddressMac() {
		int[] macArray = new int[6];

		macArray[0] = m_abtMacAddr[0] & 0x000000ff;
		macArray[1] = m_abtMacAddr[1] & 0x000000ff;
		macArray[2] = m_abtMacAddr[2] & 0x000000ff;
		macArray[3] = m_abtMacAddr[3] & 0x000000ff;
		macArray[4] = m_abtMacAddr[4] & 0x000000ff;
		macArray[5] = m_abtMacAddr[5] & 0x000000ff;
		
		return String.format("%02X:%02X:%02X:%02X:%02X:%02X", macArray[0], macArray[1], macArray[2], macArray[3], macArray[4], macArray[5]);
	}
	
	public void reqSrcVideo(int iCh) {
		
	}
	
	public void reqFastPlayCh(int iCh, int iOldCh, long lTime) {
		
	}
	
	/**
	 * Switching between live and playback zeroes the stored mask, so the next live request always
	 * differs. The decode queue is cleared on every call.
	 */
	@Override
	public void reqVideo(int iReqVideoMsk, boolean isPlayBack)
	{		
		if(m_isPlayBack != isPlayBack)
		{
			m_isPlayBack = isPlayBack;
			m_VideoChMsk = 0;
		}

		if (m_QueueDecodeVideo != null)
			m_QueueDecodeVideo.RequestBufClear();

		if (!m_isPlayBack) 
		{
			// Keeps only channels with signal that are not protected; a request of 0x3 against
			// signal mask 0x1 becomes 0x1.
			iReqVideoMsk = iReqVideoMsk & m_dwVideoSigMsk;
			iReqVideoMsk &= ~m_dwProtectSigMsk;
			
			int iStrmMode = m_NetworkManager.m_iStrmMode;
			boolean isMainStream = true;
			
			// Stream mode 1 selects the sub stream and any other nonzero mode selects main. Mode 0
			// flips the current choice on each call.
			if( iStrmMode != 0) {
				if (iStrmMode == 1)
					isMainStream = false;
			} else {
			  isMainStream = !m_bIsMainStream; 
			}
			
			// reqLiveStream runs only when the mask or the stream choice changes; in this class it
			// returns at once.
			if( (m_VideoChMsk != iReqVideoMsk)||(m_bIsMainStream != isMainStream))
				reqLiveStream(isMainStream, iReqVideoMsk, m_AudioChMsk);
			m_VideoChMsk = iReqVideoMsk;
			m_bIsMainStream = isMainStream; // MAIN/SUB를 멤버변수로 보관.
			 
		} 
		else 
		{
			iReqVideoMsk = m_dwVideoSigMsk;
			iReqVideoMsk &= ~m_dwProtectSigMsk;
		}
	}


	protected void reqLiveStream(boolean isMainStream, int iReqVideoMsk, int iReqAudioMsk) {
		return;
	}
	
	@Override
	public void setAudioOn( boolean _on ) {

			// Acts only on a change of state, clearing the video queue and any audio thread
			// buffers.
			if( m_isAudioOn != _on ){
				m_isAudioOn = _on;
				if (m_QueueDecodeVideo != null)
					m_QueueDecodeVideo.RequestBufClear();

				if( m_ThreadDecAudio != null )
					m_ThreadDecAudio.RequestBufClear();

				m_isAudioOn = _on;
			}

	}
	
	/**
	 * Overloads the base reqAudio(int), which stays in place and only stores the mask. The lowest
	 * requested bit within MAX_CH_CNT becomes m_btAudioCh: 0x1 gives 0, while 0x2 or 0 leave -1.
	 */
	public void reqAudio(int iReqAudioMsk, boolean isPlayBack) {
		if(m_isPlayBack != isPlayBack)
		{
			m_isPlayBack = isPlayBack;
			m_AudioChMsk = 0;
		}

		m_btAudioCh = (byte)-1;
		for (int i = 0; i < MAX_CH_CNT; i++) {
			int iChMask = (1 << i);
			if ((iChMask & iReqAudioMsk) == 0)
				continue;
			m_btAudioCh = (byte)i;
			break;
		}

		if (!m_isPlayBack)
			if( m_AudioChMsk != iReqAudioMsk )
				reqLiveStream(m_bIsMainStream, m_VideoChMsk, iReqAudioMsk);
		m_AudioChMsk = iReqAudioMsk;
	}
	
	@Override
	public void stopAudio() {
		m_isAudioOn = false;

		if( m_ThreadDecAudio != null )
			m_ThreadDecAudio.RequestBufClear();

	}
	
	@Override
	public void stopVideo()	{
	 
	}
	protected void procLoginFail() { 
	    
	}
	
	@Override
	public void reqSrcCmd(int iDoWhat) {
	}
	
	@Override
	public void setPlaybackTime(int nYear, int nMonth, int nDay, int iCh, int iMin){
		
	}
	
	@Override
	public long getSrcMonthMask(int year, int month) {
		return 0x0000;
	}
	
	@Override
	public int getPlaySpeed() {
		return 0;
	}
	
	public String getPlaySpeedString() {
		return "";
	}
}
