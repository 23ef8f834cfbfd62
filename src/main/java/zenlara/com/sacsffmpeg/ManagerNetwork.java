/*
 * Runs as a worker thread that takes requests from other threads and passes them to a
 * ThreadNetworkRtsp video thread. The req* methods build a Message (what = request code, arg1/arg2
 * = parameters) and add it to a shared list. The run loop drains that list every 30 ms and hands
 * each request to a matching _send* handler. The video thread is created only by the first
 * processed connect request, and most handlers return early until then, so reqConnect must come
 * first. A quit-all request ends the loop; the list is then discarded and later requests are
 * dropped.
 */
package zenlara.com.sacsffmpeg;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.MalformedURLException;
import java.util.ArrayList;

public class ManagerNetwork extends Thread
{
	static final String TAG = "MainThreadManager";
	/**
	 * These codes go in Message.what and select the branch in PopMessage.
	 */
	private static final int MSG_REQ_VIDEO_CH 		= 0;
	private static final int MSG_REQ_AUDIO_CH 		= 1;
	private static final int MSG_REQ_PTZ 			= 2;
	private static final int MSG_REQ_SRC 			= 3;
	private static final int MSG_REQ_STOPVIDEO 		= 4;
	private static final int MSG_REQ_STOPAUDIO 		= 5;
	private static final int MSG_REQ_PBINFO 		= 6;
	private static final int MSG_REQ_CONN 			= 7;
	private static final int MSG_REQ_PRESET_MOVE 	= 8;
	private static final int MSG_REQ_PRESET_SET 	= 9;
	private static final int MSG_REQ_MIC 			= 10;
	private static final int MSG_REQ_ALARM 			= 11;
	private static final int MSG_REQ_QUIT_ALL 		= 100;
	private static final int MSG_REQ_QUIT_LIVE 		= 101;
	private static final int MSG_REQ_QUIT_VOD 		= 102;

	// Message Context
	int m_iIsTcp;
	String m_strAddr;
	String m_strPort;
	String m_strPassword;
	String m_strUser;
	String m_strUrl;
	int m_useDeintl;
	int m_iStrmMode;
	boolean m_bIsQuit;
	int m_iSeries;
	/**
	 * m_handler receives the DVRMSG_TIME text from setDispTime; both handlers are passed to the
	 * video thread when it is created.
	 */
	Handler m_handler, m_handler_err;
	boolean m_isQuit;
	int m_VideoChMsk;
	int m_AudioChMsk;
	int m_width;
	int m_height;
	boolean m_isAudioOn;
	boolean m_isPlayBack;
	public ActivityEventLogVideoView m_dvrLive;
	public ThreadNetworkBase m_AudioThrd;
	public Handler	m_thrdHandler;
	private ThreadNetworkBase m_VideoThrd;
	private String m_strDispTime;

	int	m_iConnRet;
	public static final int	NETMSG_DVRCONNECTED 	= 10;	/**< Network module msg Code */
	public static final int	NETMSG_TWOWAYAUDIO		= 11;
	public static final int	NETMSG_STATUS 			= 12;
	/**
	 * reqSrcCmd forwards whatever int it is given, unchanged, to the video thread.
	 */
	static final int SRCCMD_TMP 				= 0x00;
	static final int SRCCMD_STOP 				= 0x01;
	static final int SRCCMD_SLOW 				= 0x02;
	static final int SRCCMD_FAST 				= 0x03;
	static final int SRCCMD_FORWARD 			= 0x04;
	static final int SRCCMD_PAUSE 				= 0x05;
	static final int SRCCMD_REVERSE 			= 0x06;
	static final int SRCCMD_STEP_FORWARD 		= 0x07;
	static final int SRCCMD_STEP_REVERSE		= 0x08;
	static final int SRCCMD_FORWARD_FAST 		= 0x09;
	static final int SRCCMD_BACKWARD_FAST 		= 0x0A;

	static final int PTZCMD_ZOOM_IN 	= 0x0;
	static final int PTZCMD_ZOOM_OUT 	= 0x1;
	static final int PTZCMD_FOCUS_FAR 	= 0x2;
	static final int PTZCMD_FOCUS_NEAR 	= 0x3;
	static final int PTZCMD_RIGHT_REQ 	= 0x4;
	static final int PTZCMD_LEFT_REQ 	= 0x5;
	static final int PTZCMD_UP_REQ 		= 0x6;
	static final int PTZCMD_DOWN_REQ	= 0x7;
	static final int PTZCMD_STOP_REQ 	= 0x8;

	/**
	 * These values travel as arg1 of video and audio channel requests, and _sendVideoCh branches
	 * on them.
	 */
	public static final int CONNECT_MODE_NONE = 0;
	public static final int CONNECT_MODE_LIVE = 1;
	public static final int CONNECT_MODE_SEARCH = 2;
	
	private int m_srcTimeYear;
	private int m_srcTimeMonth;
	private int m_srcTimeDay;
	private int m_srcTimeHour;
	private int m_srcTimeMin;

	/**
	 * This is the pending request queue, guarded by this object's monitor; it is set to null once
	 * the run loop ends.
	 */
	ArrayList<Message> m_NetworkMessage;
	public ManagerNetwork(
			Handler handler, Handler handler_err, int iSeries,
			int iIsTcp, String strUrl, String strAddr, String strPort,
			String strDeviceId, String strUser, String strPassword,
			int useDeintl, int iStrmMode, int width, int height, ActivityEventLogVideoView dvrLive)
	{
		//Handler
		m_handler = handler;
		m_handler_err = handler_err;

		//Connect Info
		m_iIsTcp = iIsTcp;
		m_strUrl = strUrl;
		m_strAddr = strAddr;
		m_strPort = strPort;
		m_strUser = strUser;
		m_strPassword = strPassword;
		
		m_useDeintl = useDeintl;
		m_iStrmMode = iStrmMode;		
		m_bIsQuit = false;		
		m_iSeries = iSeries;
		
		m_VideoChMsk = 0;
		m_AudioChMsk = 0;		

		m_width = width;
		m_height = height;		
		m_isAudioOn = false;		
		
		m_dvrLive = dvrLive;
		m_VideoThrd = null;
		m_NetworkMessage = new ArrayList<Message>();
		// The thread starts only after every field is set, so the loop never sees an unset field.
		start();
	}
	@Override
	public void run() {
		Log.d(TAG, "ManagerNetwork thread Start"+this.getId());
		// m_bIsQuit is checked once per pass, so a quit request takes effect only after the batch
		// that holds it has finished.
		while(true)
		{
			if(m_bIsQuit) {
				break;
			}

			if(m_NetworkMessage.size() > 0)
			{
				PopMessages();
			}
			else
			{
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// The worker is torn down in this order: audio, then video, then quit.
		if(m_VideoThrd != null) {
			m_VideoThrd.stopAudio();
			m_VideoThrd.stopVideo();
			m_VideoThrd.setQuit();
			m_VideoThrd = null;
		}
		// The list is nulled under the same lock as AppendMessage, so a request that comes in
		// after this point is ignored and no exception is thrown.
		synchronized(this) {
			if(m_NetworkMessage != null) {
				m_NetworkMessage.clear();
				m_NetworkMessage = null;
			}
		}
		Log.d(TAG, "Exit Thread ManagerNetwork");
	}
	/**
	 * The lock is held for the whole batch, so callers of AppendMessage wait while the handlers
	 * run. Requests run in the order they were added. Requests queued after a quit-all in the same
	 * batch still run, but they find no video thread.
	 */
	public synchronized void PopMessages()
	{
		for(int i=0; i<m_NetworkMessage.size(); i++) {
			Message msg = m_NetworkMessage.get(i);
			PopMessage(msg);
		}
		m_NetworkMessage.clear();
	}

	/**
	 * Codes with no case are skipped, and the log line is written for every message.
	 */
	public void PopMessage(Message msg) {

		switch(msg.what)
		{
			case MSG_REQ_VIDEO_CH :
				_sendVideoCh(msg.arg1, msg.arg2);
				break;
			case MSG_REQ_AUDIO_CH :
				_sendAudioCh(msg.arg1, msg.arg2);
				break;
			case MSG_REQ_PTZ :
				_sendPtzCmd(msg.arg1, msg.arg2);
				break;
			case MSG_REQ_SRC :
				_sendSrcCmd(msg.arg1);
				break;
			case MSG_REQ_STOPVIDEO :
				_sendStopVideo();
				break;
			case MSG_REQ_PBINFO :
				_sendGetPlayBackInfo(msg.arg1, msg.arg2);
				break;
			case MSG_REQ_CONN :
				_sendConnect(msg.arg1);
				break;
			case MSG_REQ_QUIT_ALL :
				_sendQuitAll();
				break;
			case MSG_REQ_QUIT_LIVE :
				_sendQuitLive();
				break;
			case MSG_REQ_QUIT_VOD :
				_sendQuitVod();
				break;
			case MSG_REQ_PRESET_SET :
				_sendPresetCmd(msg.arg1, msg.arg2, true);
				break;
			case MSG_REQ_PRESET_MOVE :
				_sendPresetCmd(msg.arg1, msg.arg2, false);
				break;
			case MSG_REQ_MIC:
				if(1 == msg.arg1)
					_sendMicOn(true);
				else
					_sendMicOn(false);
				break;
		}
		Log.d(TAG, "Edn Pop");
	}

	/**
	 * Once the loop has ended the list is gone, and a request made after that is dropped.
	 */
	public synchronized void AppendMessage(Message msg)
	{
		if(m_NetworkMessage != null)
			m_NetworkMessage.add(msg);
	}

// Network Interface
	public int getPermissionUser(){
		// This needs a processed connect; m_VideoThrd is used without a null check.
		return m_VideoThrd.getPermissionUser();
	}

	// 연결 요청 Thrd event msg
	public void reqConnect(boolean isPlayBack) {
		// The flag is also set right away on the calling thread, before the queued request runs.
		m_isPlayBack = isPlayBack;
		if(isPlayBack)
			AppendMessage(Message.obtain(m_thrdHandler, MSG_REQ_CONN, 1, 0));
		else
			AppendMessage(Message.obtain(m_thrdHandler, MSG_REQ_CONN, 0, 0));
	}

	// 연결 요청 anthor thrd
	protected void _sendConnect(int mode) {
		// VOD 와 LIVE 를 따로 관리한다
		m_isPlayBack = (mode == 0) ? false : true;
		// The video thread is built once and reused by later connects, including a switch between
		// live and playback; only ConnectStart gets the new flag.
		if(m_VideoThrd == null) {
			m_VideoThrd = new ThreadNetworkRtsp(m_handler, m_handler_err, this, m_isPlayBack, m_iSeries);
			m_VideoThrd.setScreenSize(m_width, m_height);
		}
		m_VideoThrd.ConnectStart(m_isPlayBack);
	}
	
	public void connect_Audio() {
	}
	
	public void reconnect(String strAddress) throws InterruptedException {
	}

	String GetCameraName(int i){
		// This needs a processed connect, and i must be a valid index into the camera name array.
		return m_VideoThrd.m_astrCameraName[i];
	}

	int getChCnt() {
		int ret = 0;
		if(m_VideoThrd != null) {
			ret = m_VideoThrd.getChCnt();
		}
		return ret;
	}

// Network Interface end

	public void reqQuitAll()
	{
		// Only this request ends the run loop; the live and VOD quits keep the thread running.
		AppendMessage(Message.obtain(m_thrdHandler, MSG_REQ_QUIT_ALL));
	}
	public void reqQuitLive()
	{
		AppendMessage(Message.obtain(m_thrdHandler, MSG_REQ_QUIT_LIVE));
	}
	public void reqQuitVod()
	{
		AppendMessage(Message.obtain(m_thrdHandler, MSG_REQ_QUIT_VOD));
	}

	// LIVE 와 VOD 전부 종료
	public void _sendQuitAll()
	{
		// The flag is set first so the loop exits once the current batch is done.
		m_bIsQuit = true;
		if(m_AudioThrd != null) {
			Log.d(TAG, "Audio thread end");
			m_AudioThrd.setQuit();
			m_AudioThrd = null;
		}
		if(m_VideoThrd != null)
		{
			m_VideoThrd.stopAudio();
			m_VideoThrd.stopVideo();
			m_VideoThrd.setQuit();
			m_VideoThrd = null;
		}
	}

	public void _sendQuitLive()
	{
		// Both streams stop, but the video thread is kept, so a later connect reuses it; the VOD
		// version below does the same.
		if(m_VideoThrd != null)
		{
			((ThreadNetworkRtsp)m_VideoThrd).stopAudio();
			((ThreadNetworkRtsp)m_VideoThrd).stopVideo();
		}
	}

	public void _sendQuitVod()
	{
		if(m_VideoThrd != null)
		{
			((ThreadNetworkRtsp)m_VideoThrd).stopAudio();
			((ThreadNetworkRtsp)m_VideoThrd).stopVideo();
		}
	}
	
	public int PopOne(int iConnectMode, int iOrientation, int iQuadMode, int iQuadPage) {
		if(m_VideoThrd != null)
			return ((ThreadNetworkRtsp) m_VideoThrd).PopOne(iConnectMode, iOrientation, iQuadMode, iQuadPage);
		
		// Returns -1 when no connect has been processed.
		return -1;
	}
	
// Request Event함수
	// 검색 시간 셋팅
	public void setSearchTime(int year, int month, int day, int hour, int min)	{
		m_srcTimeMonth = month;
		m_srcTimeDay = day;
		m_srcTimeHour = hour;
		m_srcTimeMin = min;
		m_srcTimeYear = year;
		// This runs on the caller's thread, not through the queue, and it needs an existing video
		// thread.
		m_VideoThrd.setPlaybackTime(year, month, day, hour, min);
	}

	// 비디오 채널 설정 이벤트
	public void reqVideoCh(int mode, int chMsk, int iStrmMode) {
		// The stream mode is stored at once; only the channel change is queued.
		m_iStrmMode = iStrmMode;
		AppendMessage(Message.obtain(m_thrdHandler, MSG_REQ_VIDEO_CH, mode, chMsk));
	}

	// 사용자 Mic 설정 이벤트
	public void reqMicOn(boolean isMic) {
		if(isMic)
			AppendMessage(Message.obtain(m_thrdHandler, MSG_REQ_MIC, 1, 0));
		else
			AppendMessage(Message.obtain(m_thrdHandler, MSG_REQ_MIC, 0, 0));
	}

	// 비디오 채널 설정 핸들러
	public void _sendVideoCh(int p1, int p2) {
		if(m_VideoThrd == null) 
			return;
		
		switch(p1)
		{
			case CONNECT_MODE_LIVE :
				// A live request is skipped when the mask has not changed. A search request is
				// always sent again, so asking for mask 0x3 twice in search mode sends two
				// requests.
				if(m_VideoChMsk != p2) {

					m_VideoChMsk = p2;
					((ThreadNetworkRtsp)m_VideoThrd).reqVideo(p2, false);
				}
				break;
			case CONNECT_MODE_SEARCH :
				m_VideoChMsk = p2;
				((ThreadNetworkRtsp)m_VideoThrd).reqVideo(p2, true);
				break;
		}
	}

	// 채널 설정이벤트
	public void reqAudioCh(int mode, int chMsk) {
		AppendMessage(Message.obtain(m_thrdHandler, MSG_REQ_AUDIO_CH, mode, chMsk));
	}

	// 채널 설정 핸들러
	public void _sendAudioCh(int p1, int p2) {
		// The mask and the playback flag are recorded even when there is no video thread yet; any
		// mode other than live turns playback on.
		m_AudioChMsk = p2;
		if(p1 != CONNECT_MODE_LIVE)
			m_isPlayBack = true;
		if(m_VideoThrd == null) 
			return;			
				
		m_AudioChMsk = p2;
		((ThreadNetworkRtsp)m_VideoThrd).reqAudio(p2);
	}

	// CGI thrd
	protected void sendCgiCmd(String strParams) {
		// The caller's thread blocks while it polls getIsSend every 20 ms, for at most about 1000
		// tries (around 20 s), then returns whether or not the command was sent.
		SendCgi cgi;
		try {
			cgi = new SendCgi(strParams);
			cgi.start();
			int time = 0;
			while(!cgi.getIsSend()) {

				time += 1;
				if(time > 1000)
					break;
				
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public void _sendMicData(byte[] buffer, int bufferSize) {
	}

	public void _sendAlarmOn(boolean isAlarm) {
	}

	public void _sendMicOn(boolean isMic) {
	}

	public void reqPtzCmd(int cmdevnt, int action, int msg) {
		// The action goes in the upper 16 bits and the command in the lower 16; for example,
		// action 1 with command 4 gives 0x00010004. Commands must fit in 16 bits or they spill
		// into the action field.
		int cmdParam = (action << 16) | cmdevnt;
		AppendMessage(Message.obtain(m_thrdHandler, MSG_REQ_PTZ, cmdParam, msg));
	}

	public void _sendPtzCmd(int p1, int p2) {		
		// The mask and shift take the action back out, so 0x00010004 yields 1; the handler only
		// logs it.
		int action = (p1 & 0xffff0000) >> 16;
		Log.d(TAG, "setPtzCmd = " + action + " speed = " + p2);
	}
	
	public void reqPresetCmd(int cmdevnt, int msg, boolean isSet) {
		if(isSet)
			AppendMessage(Message.obtain(m_thrdHandler, MSG_REQ_PRESET_SET, cmdevnt, msg));
		else
			AppendMessage(Message.obtain(m_thrdHandler, MSG_REQ_PRESET_MOVE, cmdevnt, msg));
	}
	
	public void _sendPresetCmd(int p1, int p2, boolean isSet) {
	}

	public void reqSrcCmd(int cmd) {
		AppendMessage(Message.obtain(m_thrdHandler, MSG_REQ_SRC, cmd, 0));
	}

	public void _sendSrcCmd(int cmd) {

		if(m_VideoThrd == null) 
			return;
	
		((ThreadNetworkRtsp)m_VideoThrd).reqSrcCmd(cmd);
	}

	public void setAudioOn(boolean isOn ) {
		// The flag is kept even with no video thread and is not replayed when the thread is
		// created later.
		m_isAudioOn = isOn;

		if(m_VideoThrd == null) 
			return;
	
		((ThreadNetworkRtsp)m_VideoThrd).setAudioOn(isOn);		
	}
	
	public boolean getIsSupportTotalMonth() {
		return true;
	}

	byte getClientId() {
		return 0;
	}

	// 비디오 정지 요청
	public void stopVideo() {
		AppendMessage(Message.obtain(m_thrdHandler, MSG_REQ_STOPVIDEO));
	}

	public void _sendStopVideo() {
		if(m_VideoThrd != null)
		{
			((ThreadNetworkRtsp)m_VideoThrd).stopAudio();
			((ThreadNetworkRtsp)m_VideoThrd).stopVideo();
			// Clearing the mask makes the next live request for the same channels pass the
			// changed-mask check in _sendVideoCh.
			m_VideoChMsk = 0;
		}
	}

	public void reqPlayBackInfo(int MonthTotalMsk, int Year) {

		// arg1 carries the month mask and arg2 the year.
		AppendMessage(Message.obtain(m_thrdHandler, MSG_REQ_PBINFO, MonthTotalMsk, Year));
	}

	protected void _sendGetPlayBackInfo(int MonthTotalMsk, int Year) {
		
		if(m_VideoThrd == null) {			
		}
	}

	public int getPlayBackInfoStat() {

		if(m_VideoThrd == null) {
		}

		return 0;
	}

	public long getSrcMonthMask(int _year, int _month) {
		// Never returns a real mask: it gives 0 with a video thread and -1 without one.
		if(m_VideoThrd != null) {
			return 0;
		}else
			return -1;
	}

	public void setImageSize(int _width, int _height) {
		if(m_VideoThrd != null)
			m_VideoThrd.setImageSize(_width, _height);
	}

	public String getPlaySpeedString() {
		String string = "";
		// Returns an empty string when no connect has been processed.
		if(m_VideoThrd != null) {
			string = ((ThreadNetworkRtsp)m_VideoThrd).getPlaySpeedString();
		}
		return string;
	}
	
	public int getPlaySpeed() {
		int nSpeed = 0;
		if(m_VideoThrd != null) {
			nSpeed = ((ThreadNetworkRtsp)m_VideoThrd).getPlaySpeed();
		}
		return nSpeed;
	}
	
	public String getAddressMac() {
		String mac = "";
		if(m_VideoThrd != null)
			mac = ((ThreadNetworkRtsp)m_VideoThrd).getAddressMac();
		return mac;
	}

	public int getVideoSigMsk() {
		// Returns 0xffff (all low 16 bits set) when there is no video thread.
		if(m_VideoThrd != null)
			return m_VideoThrd.getVideoSigMsk();
		else
			return 0xffff;
	}
	
	public void setDispTime(int Year, int Month, int Day, int Hour, int Min, int Sec) {
		// Year 0 means no time, so nothing is posted. DVRMSG_TIME is sent only when the
		// zero-padded "yyyy/MM/dd HH:mm:ss" text changes.
		if(Year != 0) {
			String strTime = String.format("%04d/%02d/%02d %02d:%02d:%02d", Year, Month, Day, Hour, Min, Sec);
			// m_strDispTime starts as null, so the first valid time is always posted.
			if(!strTime.equals(m_strDispTime)) {
				m_strDispTime = strTime;			
				Message msg = Message.obtain(m_handler, ActivityEventLogVideoView.DVRMSG_TIME, strTime);
				m_handler.sendMessage(msg);
			}
		}		
	}

	public String getDispTime() {
		return m_strDispTime;
	}
	
	/**
	 * These stream type values are not read by any of the methods here.
	 */
	public static final int STRMTYPE_AUTO = 0;
	public static final int STRMTYPE_NETWORK = 1;
	public static final int STRMTYPE_MAIN = 2;

	public static final int SRC_DIR_FORWARD = 0;
	public static final int SRC_DIR_BACKWARD = 1;
}
