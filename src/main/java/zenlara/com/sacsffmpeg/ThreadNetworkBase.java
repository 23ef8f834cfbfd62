/*
 * Defines the shared state and default behaviour of a network receive thread: bit-flag constants
 * for access levels, permissions, stream types and connection errors, fields for connection
 * settings and stream masks, and methods that store a value, return a field or do nothing. A
 * subclass fills the fields from its run loop and overrides the empty methods. Other threads read
 * status through getConnect and stop the loop through setQuit, which here only raises m_isQuit for
 * the run loop to poll.
 */
package zenlara.com.sacsffmpeg;

import android.os.Handler;
import android.util.Log;

/* 
 *  설명 : 네트워크 스레드의 기본 클래스. 하위 스레드가 상속을 받아서 구현. 
 */
public class ThreadNetworkBase extends Thread {

	/**
	 * Each detail level is a single bit, so levels combine with OR and are tested with AND.
	 */
	public final static int LEVEL_DETAIL_LIVE = 0x01;
	public final static int LEVEL_DETAIL_PTZ = 0x02;
	public final static int LEVEL_DETAIL_PLAYBACK = 0x04;
	public final static int LEVEL_DETAIL_BACKUP = 0x08;
	public final static int LEVEL_DETAIL_HEALTH = 0x20;
	public final static int LEVEL_DETAIL_CONFIG = 0x10;
	/**
	 * OR of the six detail bits above, 0x3F.
	 */
	public final static int LEVEL_DETAIL_ADMIN = LEVEL_DETAIL_LIVE | LEVEL_DETAIL_PTZ | LEVEL_DETAIL_PLAYBACK | LEVEL_DETAIL_BACKUP | LEVEL_DETAIL_HEALTH | LEVEL_DETAIL_CONFIG ;
	public final static int LEVEL_LEVEL_DETAIL = 0x08;
	
	public final static int LEVEL_LIVE = 0x00;
	public final static int LEVEL_PTZ = 0x01;
	public final static int LEVEL_PLAYBACK = 0x02;
	public final static int LEVEL_ADMIN = 0x04;
	public final static int LEVEL_PLAY_BACKUP_EXT = 0x10;
	
	/**
	 * Permission bits for m_dwPermissionUser; the RTSP thread grants REMOTE_LIVE and REMOTE_PTZ,
	 * giving 0x22.
	 */
	public final static int USER_PERMISSION_SETUP = 0x01;
	public final static int USER_PERMISSION_REMOTE_LIVE = 0x02;
	public final static int USER_PERMISSION_REMOTE_SETUP = 0x04;
	public final static int USER_PERMISSION_REMOTE_SEARCH = 0x08;
	public final static int USER_PERMISSION_REMOTE_BACKUP = 0x10;
	public final static int USER_PERMISSION_REMOTE_PTZ = 0x20;
	
	public final static int TYPE_ZENLARA = 0x0;
	public final static int TYPE_RTSP = 0x4;
	
	/**
	 * Status codes kept in m_ConnectStatus: ERR_NOTCONN before a connection, ERR_NONE while the
	 * RTSP run loop is active, ERR_QUITCONN once it has shut down.
	 */
	public final static int ERR_NONE = 0x00;
	public final static int ERR_QUITCONN = 0x100000;
	public final static int ERR_NOTCONN = 0x01;
	public final static int ERR_TIMEOUT = 0x02;
	public final static int ERR_ERROR = 0x10;
	public final static int ERR_FAILCONN = 0x20;
	public final static int ERR_BROKENSOCKET = 0x40;
	public final static int ERR_UNKNOWNUSER = 0x08;
	public final static int ERR_WRONGIDPASS = 0x04;

	protected Handler m_handler;
	protected Handler m_handler_err;

	protected boolean m_isQuit;
	protected int m_iScreenWidth, m_iScreenHeight;


	protected boolean m_isPlayBack;
	/**
	 * Bit i of each mask stands for channel i; with one channel the RTSP thread sets 0x1.
	 */
	protected int m_dwVideoSigMsk, m_dwProtectSigMsk;
	protected int m_iSensorCnt, m_iAlarmCnt; // 센서 & 알람아웃 수
	/**
	 * Sized for 16 channels and filled with empty strings in the constructor, so every slot can be
	 * read without a null check.
	 */
	public String[] m_astrCameraName; //카메라 채널 이름
	protected int m_iVODDateStat;

	protected String m_strAddr;
	protected String m_strPort;
	protected String m_strPortHttp;
	protected String m_strUrl;
	protected String m_strUserId;
	protected String m_strUserPw;
	protected int m_dwPermissionUser;
	protected int m_dwEnablePTZ;
	protected int m_pbSpeed;
	protected int m_ConnectStatus;

	protected int m_iProtocolVersion;
	protected int m_iFirmwareVersion;
	protected int m_iSelectCh;
	boolean m_bIsMainStream;
	protected int m_iMaxCnt;
	protected int m_iImgWidth, m_iImgHeight;
	protected int m_iUseDeintl;	
	protected int m_VideoChMsk;
	protected int m_AudioChMsk;
	protected boolean m_isAudioOn;


	public int getPermissionUser() {
		return m_dwPermissionUser;
	}

	public void setQuit(){
		Log.d("NetworkBase", "network base : setQuit()");
		m_isQuit = true;
	}
	
	/**
	 * Starts in ERR_NOTCONN, so getConnect reports not connected until a subclass's run loop sets
	 * another code.
	 */
	public ThreadNetworkBase() {
		m_ConnectStatus = ERR_NOTCONN;
		m_bIsMainStream = false;
		m_dwVideoSigMsk = 0;
		m_iVODDateStat = 0;
		m_astrCameraName = new String[16];
		for( int i = 0; i < 16; i++ )
			m_astrCameraName[i] = "";
	}

	public int getChCnt() {
		return m_iMaxCnt;
	}

	/**
	 * No-op here; a subclass picks the connect mode and starts the thread.
	 */
	public void ConnectStart(boolean isMainStream) {

	}

	/**
	 * Returns 0 when the subclass has no frame source.
	 */
	public int PopOne(int iConnectMode, int iOrientation, int iQuadMode, int iQuadPage) {

		return 0;
	}
	
	public int getSelCh() {
		return m_iSelectCh;
	}

	public int getPlaySpeed() {
		return m_pbSpeed;
	}
	
	public int getVideoSigMsk() {
		return m_dwVideoSigMsk;
	}
	
	public void setPlaySpeed(int i) {
		m_pbSpeed = i;
	}
	
	public void setScreenSize(int iWidth, int iHeight) {
		m_iScreenWidth = iWidth;
		m_iScreenHeight = iHeight;
	}

	public void setImageSize(int iWidth, int iHeight) {
		m_iImgWidth = iWidth;
		m_iImgHeight = iHeight;
	}
	
	/**
	 * Only records the requested channel mask; the playback flag is ignored at this level.
	 */
	public void reqVideo(int iVideoMsk, boolean isPlayBack) {
		m_VideoChMsk = iVideoMsk;
	}

	public void reqAudio( int iAudioMsk ) {
		m_AudioChMsk = iAudioMsk;
	}

	public void setAudioOn( boolean _on ) {
		m_isAudioOn = _on;
	}

	public int getConnect() {
		return m_ConnectStatus;
	}

	public int getPlaybackInfoStat(){
		return m_iVODDateStat;
	}

	public void reqSrcCmd(int iDoWhat) {
	}
	
	public void setPtzCmd(int iExceptPbSearch, int iPacketCmdData) {
	}

	public void setPlaybackTime(int nYear, int nMonth, int nDay, int iCh, int iMin) {
	}
	
	public void reqPlaybackInfo() {
	}
	public void setPtzPrstCmd(int nCh, int nPreset) {
	}

	/**
	 * Returns 0 here, an empty month mask.
	 */
	public long getSrcMonthMask(int year, int month) {
		return 0;
	}

	public void stopVideo(){

	}
	
	public void stopAudio() {

	}
}
