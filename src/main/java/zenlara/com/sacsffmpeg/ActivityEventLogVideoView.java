/*
 * Shows a video stream, live or as recorded playback depending on the "IsLive" intent extra, in a
 * full-screen activity with a GL surface (BitmapView) and a text overlay (ChView). onCreate builds
 * the views and starts a 200 ms timer that shows and hides the control bars after taps. It then
 * waits for the first layout pass to measure the screen before calling startLive or startSearch.
 * Those reset the quad state and channel masks and call runVideo, which creates the static
 * ManagerNetwork with m_handler and m_handler_err and starts ThreadDispVideo; that thread pops
 * streams through PopOneStream and requests GL renders, and each frame is drawn by native calls in
 * UpdateGlView. ExitVideo, onBackPressed, onDestroy, the disconnect message and fatal error codes
 * each quit the display thread and the network manager and null their references.
 */
package zenlara.com.sacsffmpeg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Receives button clicks, checkbox changes and JASocket events; onCreate registers it as the
 * listener of GlobalACS.m_acsServer when that server exists.
 */
public class ActivityEventLogVideoView extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, JASocket.JASocketListener {
	private final String TAG = ActivityEventLogVideoView.class.getSimpleName();
	private int m_iAlarmStatus = 0;
	private boolean m_isBtnPtzSel = false;
	private boolean m_isBtnPrstSel = false;
	private boolean m_isBtnAudioSel = false;
	private ImageButton m_btnSrcNext15 = null;
	private ImageButton m_btnSrcStop = null;
	private ImageButton m_btnSrcPrev15 = null;
	int m_iStreamMode = 0;
	private ImageButton m_btnDvrList = null;
	private TextView m_txtTime = null;
	private TextView m_txtTitle = null;

	private boolean m_bIsLive = false;
	private boolean m_isResume;
	private int m_iIsTCP = 0;

	/**
	 * Message codes handled by m_handler: VIEW_BUILD and ORIENTATION recompute the video area and
	 * slot rects, ANI_MENU shows or hides the bars (arg1 MENU_MAIN, arg2 MENU_VISIBLE or
	 * MENU_GONE), and TIME carries the String shown in txtTime.
	 */
	public static final int DVRMSG_VIEW_BUILD 			= 2;
	public static final int DVRMSG_ORIENTATION 			= 3;
	public static final int DVRMSG_ANI_MENU 			= 4;
	public static final int DVRMSG_TIME 				= 5;
	public static final int DVRMSG_CONN_TO_SER 			= 6;

	private static final int EVT_LEFT		= 9;
	private static final int EVT_RIGHT		= 10;
	private static final int EVT_UP			= 11;
	private static final int EVT_DOWN		= 12;
	private static final int EVT_ZOOM_UP	= 13;
	private static final int EVT_ZOOM_DOWN	= 14;
	private static final int EVT_FOCUS_UP	= 15;
	private static final int EVT_FOCUS_DOWN	= 16;
	private static final int EVT_CONTROL	= 20;

	private static final int CTRLMODE_NONE	= 0;
	private static final int CTRLMODE_PTZ	= 1;
	private static final int CTRLMODE_SEARCH = 2;
	
	private static final int INTENT_RESULT_ID = 24;

	private static final int PLAY_DIR_REVERSE			= 0;
	private static final int PLAY_DIR_FORWARD			= 1;

	private LinearLayout 	m_llLinearScreen;
	private LinearLayout 	m_llLinearChView;
	private BitmapView  	m_BitmapView;
	private ChView  		m_ViewCH;

	/**
	 * Native decoder and GL bridge, created in onCreate; ThreadDispVideo calls nativeFinish and
	 * sets it to null when its loop ends, so the GL callbacks check for null first.
	 */
	public StreamDec        m_ManagerJNI;
	private ThreadDispVideo m_dispVideoThrd;
	/**
	 * Static, so it is shared across instances of this activity; every teardown path calls
	 * reqQuitAll and sets it to null, and RunVideoLive and RunVideoSearch create a new one only
	 * while it is null.
	 */
	public static ManagerNetwork  m_ManagerNetwork;
	private boolean m_isControlMode;
	private Timer m_timer;
	private TimerTask m_timerTask;
	private ActivityEventLogVideoView m_dvrLive;

	/**
	 * Equal values do not clash, because arg1 is only compared with MENU_MAIN and arg2 only with
	 * MENU_VISIBLE.
	 */
	private static final int MENU_MAIN = 0;
	private static final int MENU_GONE = 0;
	private static final int MENU_VISIBLE = 1;
	private static final int MENU_BOTTOM_INFO = 1;
	private static final int MENU_PTZ = 2;
	private static final int MENU_SEARCH = 3;

	/**
	 * Milliseconds after which the timer task hides a menu that was shown; clicks and touches push
	 * the start time forward.
	 */
	public static final int SCREEN_TOUCH_TIMEOUT = 5000;

	/**
	 * 0 for portrait, 1 for landscape; also passed to the native GL calls and to PopOne.
	 */
	private int m_iOrientation;

	/**
	 * Sixteen entries, the largest slot count getDisplayCh uses (quad mode 4); the position rects
	 * are indexed by visible slot.
	 */
	private String[] m_achVwName;	//MAX_CH = 16
	private Rect[] m_achVwNamePos;
	private boolean[] m_achVwNoSignal;
	private Rect[] m_achVwNoSignalPos;
	/**
	 * Bit n set means channel n has video signal, copied from getVideoSigMsk in getDisplayCh.
	 */
	private int m_dwVideoSignal;
	private int m_chVwCnt;
	private float m_chTextSize;
	public boolean m_isShowCtrlMenu;
	public ActivityEventLogVideoView(){
	}

	private Adpcm m_ADPCMCodec = null;			//Audio Codec.

	private ProgressDialog m_DlgProgress;

	// UI control area
	private LinearLayout m_llPtzCtrlBg;
	
	private LinearLayout m_llLinearDummyTop;
	private LinearLayout m_llLinearDummyBottom;
	
	// ptz control value
	private Point m_ptPTZCursor;
	
	/**
	 * m_scrWidth and m_scrHeight hold the screen in portrait terms (short side as width); m_width
	 * and m_height are the video area that getDisplaySize derives from them.
	 */
	private int m_width, m_height;
	private int m_scrWidth, m_scrHeight;
	private int m_half_width, m_half_height;
	private boolean m_isInitScr = false;
	
	private int m_strmMode;
	private int m_iUserPermission;

	/**
	 * Time of a first tap's ACTION_UP, or 0 when no tap is pending; the timer task toggles the
	 * menu if no second tap arrives first, and a second tap resets the zoom and clears it.
	 */
	private long m_touchUpTime;
	/**
	 * Time the menu was last shown or touched, 0 while hidden; clicks and touches refresh it only
	 * while it is non-zero, extending the SCREEN_TOUCH_TIMEOUT.
	 */
	private long m_showMenuTime;
	/**
	 * Last single-finger ACTION_DOWN position; zeroed when a pinch ends so the next pan move takes
	 * a fresh origin.
	 */
	private float m_fGridTouchX;
	private float m_fGridTouchY;

	// Audio Control Param
	private byte[] m_abtEncAudio = null; 
	/**
	 * One bit per channel, as sent to reqVideoCh and reqAudioCh; startLive and startSearch set
	 * video to 0xffff (channels 0 to 15) and audio to 0.
	 */
	private int m_AudioChMsk;
	private int m_VideoChMsk;
	private int m_iEncAudio;
	// search
	private int m_srcTimeYear;
	private int m_srcTimeMonth;
	private int m_srcTimeDay;
	private int m_srcTimeHour;
	private int m_srcTimeMin;
	private int m_playSpeed;
	
	private int m_playDir;
	
	private final int PLAYMODE_FORWARD   = 0;
	private final int PLAYMODE_BACKWARD  = 1;
	private final int PLAYMODE_PAUSE     = 2;
	private final int PLAYMODE_FAST_FF   = 3;
	private final int PLAYMODE_FAST_REW  = 4;

	private String m_strDeintlType;

	private int m_llTimeInfoSize;
	private int m_llBottomInfoSize;
	
	/**
	 * Layout mode 0 to 4 for 1, 2, 4, 8 or 16 slots; the initial 5 keeps ThreadDispVideo idle
	 * until startLive or startSearch sets 0.
	 */
	public int	m_QuadMode = 5;
	private int	m_QuadMode_old = 5;
	private int	m_QuadPage;
	private int	m_QuadPage_old;
	private DvrQuad m_objQuad;
	/**
	 * Two pinch points, indexed by pointer index (0 or 1 while exactly two pointers are down).
	 */
	private Point[]	m_aptMultiTouchStart = new Point[2];
	private Point[]	m_aptMultiTouchEnd   = new Point[2];
	private boolean	m_bMultiTouch = false;
	private boolean	m_bDisablePage = false;
	/**
	 * 1.0 means not zoomed; pinch keeps it within 1.0 to 3.0, and a click, a quad change or a
	 * double tap sets it back to 1.0.
	 */
	private float	m_fZoomRateStart = 1.0f;
	private float	m_fZoomRateCurr = 1.0f;
	private float	m_ZoomMovePosX = 0.0f;
	private float	m_ZoomMovePosY = 0.0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must be requested before setContentView, which follows it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dvr_live);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Default until the intent extras, if any, pick live or search.
		m_iConnectMode = ManagerNetwork.CONNECT_MODE_LIVE;
		m_txtTitle   = (TextView)findViewById(R.id.eventlogvideotitle);
		
		IntentFilter screen_off = new IntentFilter(
				"android.intent.action.SCREEN_OFF");

		// Unregistered in onDestroy through unregisterBroadcast; when the screen turns off the
		// receiver calls ExitVideo.
		registerReceiver(screenoff, screen_off);
		try{
			// Any exception here, such as a missing VideoInfo extra dereferenced for the title, is
			// swallowed and leaves the default live mode.
			if (getIntent().getExtras() != null) {
				Intent get_intent = getIntent();
				m_bIsLive   = get_intent.getBooleanExtra("IsLive",false);
				GlobalACS.VideoInfo getVideoInfo = (GlobalACS.VideoInfo)getIntent().getSerializableExtra("VideoInfo");
				if(true == m_bIsLive) {
					m_iConnectMode = ManagerNetwork.CONNECT_MODE_LIVE;
					m_txtTitle.setText(getVideoInfo.strName + " - " + getVideoInfo.iChannel + " CH");
				} else {
					m_iConnectMode = ManagerNetwork.CONNECT_MODE_SEARCH;
					m_txtTitle.setText(getVideoInfo.strName + " - " + getVideoInfo.iChannel + " CH");
				}
			}

			if(GlobalACS.m_acsServer != null) {
				GlobalACS.m_acsServer.SetListener(this);
			}
		}
		catch(Exception exception){
		}

		m_isResume = false;
		m_chTextSize = 30.0f;
		m_dvrLive = this;
		// Passed to the ManagerNetwork constructor in RunVideoLive and RunVideoSearch.
		m_iIsTCP = 1;
		// Created before BitmapView, whose GL callbacks run later on the GL thread and skip native
		// calls while this is null.
		m_ManagerJNI = new StreamDec();

		m_llLinearScreen = (LinearLayout) findViewById(R.id.LinearScreen);
		m_BitmapView = new BitmapView(m_llLinearScreen.getContext());
		m_BitmapView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		m_llLinearScreen.addView(m_BitmapView);

		m_llLinearChView = (LinearLayout) findViewById(R.id.LinearChView);
		m_ViewCH = new ChView(m_llLinearChView.getContext());
		m_ViewCH.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		m_llLinearChView.addView(m_ViewCH);

		m_ptPTZCursor = new Point();
		m_achVwName = new String[16];
		m_achVwNamePos = new Rect[16];
		m_achVwNoSignal = new boolean[16];
		m_achVwNoSignalPos = new Rect[16];
		m_dwVideoSignal = 0;
		m_chVwCnt = 0;

		// Fills every slot so getDisplayCh and onDraw can call length() and set() without null
		// checks.
		for(int i = 0; i < 16; i++){
			m_achVwName[i] = new String();
			m_achVwNamePos[i] = new Rect();
			m_achVwNoSignal[i] = false;
			m_achVwNoSignalPos[i] = new Rect();
		}
		
		for(int i=0; i < 2; i++){
			m_aptMultiTouchStart[i] = new Point();
			m_aptMultiTouchEnd[i] = new Point();
		}

		m_objQuad = new DvrQuad();
		m_btnDvrList = (ImageButton) findViewById(R.id.dvrListBtn);
		m_btnSrcNext15 = (ImageButton) findViewById(R.id.btnNext15);
		m_btnSrcStop   = (ImageButton) findViewById(R.id.btnStop);
		m_btnSrcPrev15 = (ImageButton) findViewById(R.id.btnPrev15);
		
		m_btnDvrList.setOnClickListener(this);
		m_btnSrcNext15.setOnClickListener(this);
		m_btnSrcStop.setOnClickListener(this);
		m_btnSrcPrev15.setOnClickListener(this);

		// Hides the three playback buttons; updateCtrlBtn ignores its argument.
		updateCtrlBtn(false);

		m_isShowCtrlMenu = false;
		
		// m_ess was read during field initialization, before onCreate ran.
		if(m_ess.equals(Environment.MEDIA_MOUNTED)){
			m_isCheckSdCard = true;
			m_sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		else {
			m_isCheckSdCard = false;
		}


		m_txtTime = (TextView) findViewById(R.id.txtTime);
		// Runs on the Timer thread, so it only changes fields and posts DVRMSG_ANI_MENU for the UI
		// thread to act on. With 200 ms ticks, a tap at t=1000 is seen at 1200 (200, not over 300)
		// and acted on at 1400 (400 > 300), so a single tap toggles the menu 300 to 500 ms after
		// release. Without a pending tap, a shown menu is hidden once more than
		// SCREEN_TOUCH_TIMEOUT has passed since m_showMenuTime.
		m_timerTask = new TimerTask() {
			long nowTime;
			@Override
			public void run() {			//여기서는 화면갱신을 하지 않고 상태값또는 변수값만을 변경한다.
				nowTime = System.currentTimeMillis();
				if(m_touchUpTime != 0){
					if((nowTime - m_touchUpTime) > 300){
						if(false == m_isShowCtrlMenu){
							m_isShowCtrlMenu = true;
							Message msg = Message.obtain(m_handler, DVRMSG_ANI_MENU, MENU_MAIN, MENU_VISIBLE);
							m_handler.sendMessage(msg);
							m_showMenuTime = nowTime;
						}
						else{
							m_isShowCtrlMenu = false;
							Message msg = Message.obtain(m_handler, DVRMSG_ANI_MENU, MENU_MAIN, MENU_GONE);
							m_handler.sendMessage(msg);
						}
						m_touchUpTime = 0;
					}
				}
				else{
					if(m_isShowCtrlMenu && m_showMenuTime != 0 && ((nowTime - m_showMenuTime) > SCREEN_TOUCH_TIMEOUT)){
						m_isShowCtrlMenu = false;
						Message msg = Message.obtain(m_handler, DVRMSG_ANI_MENU, MENU_MAIN, MENU_GONE);
						m_handler.sendMessage(msg);
						m_showMenuTime = 0;
					}
				}
			}
		};
		m_timer = new Timer();
		
		// First run after 200 ms, then every 200 ms until one of the teardown paths cancels it.
		m_timer.schedule(m_timerTask, 200, 200);

		// Runs on every layout pass; m_isInitScr limits the body to the first one, when the bar
		// heights read here are available to getDisplaySize before the stream starts.
		m_BitmapView.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if(false == m_isInitScr){
					m_isInitScr = true;
					FrameLayout TopBar = (FrameLayout)findViewById(R.id.frame_control_menu);
					TopBar.setVisibility(View.VISIBLE);
	
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					LinearLayout TimeInfoLayout =  (LinearLayout) findViewById(R.id.time_info);
					m_llTimeInfoSize = TimeInfoLayout.getHeight();
					FrameLayout ControlBar = (FrameLayout)findViewById(R.id.frame_control_menu);
					m_llBottomInfoSize = ControlBar.getHeight();
	
					// The landscape branch swaps the axes so the screen is stored in portrait
					// terms; for example a 2340x1080 landscape display gives m_scrWidth 1080 and
					// m_scrHeight 2340.
					switch(getResources().getConfiguration().orientation)
					{
					case Configuration.ORIENTATION_PORTRAIT : // portrait
						m_iOrientation = 0;
	
						m_scrWidth = metrics.widthPixels;
						m_scrHeight = metrics.heightPixels;
						break;
					case Configuration.ORIENTATION_LANDSCAPE : // landscape
						m_iOrientation = 1;
	
						m_scrWidth = metrics.heightPixels;
						m_scrHeight = metrics.widthPixels;
					}
					// The network manager is created with this size.
					getDisplaySize();
					
					// RunVideoLive and RunVideoSearch build ManagerNetwork with m_width and
					// m_height, so this call has to come after getDisplaySize.
					if(true == m_bIsLive)
					{
						startLive();
					}
					else {
						startSearch();
					}
				}
			}
		});

		// Dismissed when the connection comes up, on any error, on Cancel, or by startLive or
		// startSearch, which each dismiss it at their start.
		m_DlgProgress = new ProgressDialog(this);

		String Title_msg = getString(R.string.search_title_srcloading);//"Loading";
		m_DlgProgress.setTitle(Title_msg);
		String Main_msg = getString(R.string.search_msg_srcloading);
		String Cancel_msg = getString(R.string.dialog_cancel); //Cancel
		m_DlgProgress.setMessage(Main_msg);

		m_DlgProgress.setIndeterminate(false);
		m_DlgProgress.setCancelable(false);
		// The dialog cannot be cancelled by the back key, so this button is the way out while
		// loading; it ends the activity through ExitVideo.
		m_DlgProgress.setButton(ProgressDialog.BUTTON_NEUTRAL, Cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				if(m_DlgProgress != null)
					m_DlgProgress.dismiss();

				m_DlgProgress = null;
				ExitVideo();
			}
		});

		m_DlgProgress.show();
	}

	/**
	 * GL surface that is its own renderer and draws only when asked (RENDERMODE_WHEN_DIRTY);
	 * ThreadDispVideo asks through RequestUpdate. m_isReqDispClear is set by reqClear and consumed
	 * by UpdateGlView on the GL thread.
	 */
	public class BitmapView extends GLSurfaceView implements GLSurfaceView.Renderer {
		private Bitmap bitmap;
		private boolean m_isReqDispClear = false;
		private boolean m_isSurfaceCreated = false;

		private int m_iFPS = 0;
		private long m_lFPSOldTime = System.currentTimeMillis();

		boolean IsSurfaceCreated() { return m_isSurfaceCreated; }
		void reqClear(){ m_isReqDispClear = true; RequestUpdate(); }

		public BitmapView(Context context) {
			super(context);

			setRenderer(this);
			requestFocus();
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			setFocusableInTouchMode(true);
		}


		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// ThreadDispVideo polls m_isSurfaceCreated and does not pop streams until it is set
			// here.
			if(m_ManagerJNI != null) {
				m_ManagerJNI.nativeGLCreated();
			}
			m_isSurfaceCreated = true;
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			if(m_ManagerJNI != null) {
				// The native side gets the surface size and the orientation code (0 portrait, 1
				// landscape).
				m_ManagerJNI.nativeGLChanged(width, height, m_iOrientation);
			}
		}

		/**
		 * Sets the on-demand mode the constructor already set, so frames are drawn only when
		 * requestRender is called.
		 */
		public void StopRender(){
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			// try draw every screen frame
			if(m_ManagerJNI != null && m_dispVideoThrd != null) {
				try{
					UpdateGlView();
				} catch (Exception e) {
					e.printStackTrace();
				}

				//check fps
				m_iFPS++;

				long ltemp = System.currentTimeMillis();
				// Compares whole-second buckets, so the count resets whenever the second changes,
				// for example between 1999 ms and 2000 ms.
				if(ltemp / 1000 != m_lFPSOldTime / 1000) {
					m_lFPSOldTime = ltemp;
					m_iFPS = 0;
				}
			}
		}
	}
	/**
	 * Logs when the event ID is 2120 or 2127, then sets the ID to 0 whatever it was.
	 */
	@Override
	public void OnNetEventOccurred(JASocket.MyEvent event) {
		if(2120 == event.GetEventID()) {
			System.out.println("Set Door Lock Call");
		}
		else if(2127 == event.GetEventID()) {
			System.out.println("Get Door Lock Call");
		}
		event.SetEventID(0);
	}

	/**
	 * Set to LIVE or SEARCH by onCreate, startLive and startSearch, and to NONE by ExitVideo; the
	 * screen-off receiver and onUserLeaveHint test for NONE so they do not exit twice.
	 */
	private int m_iConnectMode = ManagerNetwork.CONNECT_MODE_SEARCH;
	/**
	 * Synchronized on the activity because both the display thread and the UI thread call it.
	 */
	private synchronized void RequestUpdate() {
		m_BitmapView.requestRender();
	}

	/**
	 * Reads the static manager into a local so a concurrent set to null cannot strike between the
	 * check and the call. ThreadDispVideo treats a result of 0 or more as the channel just
	 * handled, -2 as a reason to loop again without sleeping, and anything else as idle.
	 */
	private synchronized int PopOneStream() {
		int iRet = -1;
		if(m_ManagerJNI != null)
		{
			ManagerNetwork netManager = m_ManagerNetwork;
			if(netManager != null) {
				iRet = netManager.PopOne(m_iConnectMode, m_iOrientation, m_QuadMode, m_QuadPage);
			}
		}else { 
			iRet = -1; 
		}
		
		return iRet;
	}

	/**
	 * Called from onDrawFrame on the GL thread; a pending clear is drawn for the current
	 * orientation, mode and page before the update, and the flag is dropped afterwards so one
	 * reqClear yields one clear.
	 */
	private synchronized void UpdateGlView() {
		if(m_ManagerJNI != null) {
			if(m_BitmapView.m_isReqDispClear == true) {
				m_ManagerJNI.nativeGLClear(m_iOrientation, m_QuadMode, m_QuadPage);		//request clear
				m_ManagerJNI.nativeGLUpdateGame();		//request update
				m_BitmapView.m_isReqDispClear = false;
			}
			else
				m_ManagerJNI.nativeGLUpdateGame();
		}
	}

	private int m_iPTZCommand = 8;

	private int m_iPTZSpeed = 0;

	// ================================== Layout Estimation
	private int m_llChInfoSize;
	private int m_llTopInfoSize;
	private boolean m_isToast = false;
	private boolean	m_isCheckSdCard = false;
	private String m_sdCardPath = null;
	private String m_ess = Environment.getExternalStorageState();
	private boolean m_bLongClick;

	/**
	 * The listener returns false, so the view still gets its normal touch handling; it only adds a
	 * message when the user lacks the PTZ permission bit.
	 */
	void setPtzEvent(View view, int iCommand){
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// PTZ control requires permission bit 0x20
				if( m_ManagerNetwork != null && (m_ManagerNetwork.getPermissionUser() & ThreadNetworkBase.USER_PERMISSION_REMOTE_PTZ) == 0){
					String Msg = getString(R.string.not_authority);
					showMsg(Msg);
				}
				return false;
			}
		});
	}

	/**
	 * Built during field initialization on the UI thread, so messages run there and may touch
	 * views. Each message clears m_isToast, letting m_handler_err show messages again.
	 */
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			m_isToast = false;
			switch (msg.what) {
				case DVRMSG_ANI_MENU:
					if(msg.arg1 == MENU_MAIN){
						if(MENU_VISIBLE == msg.arg2){
							showMenuControl(true);
						}
						else{
							showMenuControl(false);
						}
					}
					break;
			case DVRMSG_ORIENTATION:
				{
					// Portrait shows the bars and the dummy spacers; landscape hides both, then
					// the video area and slot rects are recomputed for the new axes.
					LinearLayout fDummyTop = (LinearLayout)findViewById(R.id.llDummyTop);
					LinearLayout fDummyBottom = (LinearLayout)findViewById(R.id.llDummyBottom);
					if (m_iOrientation == 0)
					{
						showMenuControl(true);
						fDummyTop.setVisibility(View.VISIBLE);
						fDummyBottom.setVisibility(View.VISIBLE);
					} else
					{
						showMenuControl(false);
						fDummyTop.setVisibility(View.GONE);
						fDummyBottom.setVisibility(View.GONE);
					}

					getDisplaySize();
					getDisplayCh();
				break;
				}

			case DVRMSG_VIEW_BUILD:
				// 이곳에서 UI 를 update 할 수 있다.
				getDisplaySize();
				getDisplayCh();
				break;
			// arg1 1 means the connection is up: the dialog goes, the screen is cleared, and arg2
			// 1 requests live video while anything else sets the search time before requesting
			// playback. Any other arg1 tears everything down and finishes the activity.
			case ManagerNetwork.NETMSG_DVRCONNECTED: // connection state: arg1 == 1 started, otherwise stopped
				if(msg.arg1 == 1)
				{
					if(m_DlgProgress != null){
						m_DlgProgress.dismiss();
						m_DlgProgress = null;
					}
					if(m_BitmapView != null){
						m_BitmapView.reqClear();
					}
					if(msg.arg2 == 1){
						if(m_ManagerNetwork != null && m_dispVideoThrd != null && m_BitmapView != null){
							m_ManagerNetwork.reqVideoCh(ManagerNetwork.CONNECT_MODE_LIVE, m_VideoChMsk, m_ManagerNetwork.m_iStrmMode);
							m_objQuad.setMaxCh(m_ManagerNetwork.getChCnt());
							m_BitmapView.onResume();
							m_ManagerNetwork.connect_Audio();
						}
					}
					else{
						if(m_ManagerNetwork != null && m_dispVideoThrd != null && m_BitmapView != null){
							m_ManagerNetwork.setSearchTime(m_srcTimeYear , m_srcTimeMonth, m_srcTimeDay, m_srcTimeHour, m_srcTimeMin);
							m_ManagerNetwork.reqVideoCh(ManagerNetwork.CONNECT_MODE_SEARCH, m_VideoChMsk, m_ManagerNetwork.m_iStrmMode);
							m_ManagerNetwork.connect_Audio();
							m_BitmapView.onResume();
						}
					}

					updateCtrlBtn(true);
					getDisplaySize();
					getDisplayCh();
				}
				else
				{
					// Same teardown as ExitVideo except stopVideo; the timer is cancelled first so
					// it posts no further menu messages.
					if(m_timer != null){
						m_timer.cancel();
						m_timer = null;
					}
					
					if(m_timerTask != null){
						m_timerTask.cancel();
						m_timerTask = null;
					}
					
					if(m_dispVideoThrd != null)
					{
						m_dispVideoThrd.reqQuit();
						m_dispVideoThrd = null;
					}
					Log.d(TAG, "m_objMainThrd finish : RunVideoLive");
					if(m_ManagerNetwork != null)
					{
						m_ManagerNetwork.reqQuitAll();
						m_ManagerNetwork = null;
					}

					if(m_DlgProgress != null)
					{
						m_DlgProgress.dismiss();
						m_DlgProgress = null;
					}
					finish();
				}
				break;
			case DVRMSG_TIME: 
				m_txtTime.setText((String)msg.obj);
				break;
			}
		}
	};


	//error handle
	Handler m_handler_err = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String strMsg;
			if(m_DlgProgress != null) {
				m_DlgProgress.dismiss();
				m_DlgProgress = null;
			}
			if(m_isToast == false){
				int iErrNum = msg.arg1;
				boolean bErrExit = false;
				switch(iErrNum){
				case 0:
					strMsg = getString(R.string.warn_not_connect_dvr);
					bErrExit = true;
					break;
				case 1:
					strMsg = getString(R.string.warn_unknown_user);
					bErrExit = true;
					break;
				case 2:
					strMsg = getString(R.string.warn_password_mistake);
					bErrExit = true;
					break;
				case 3:
					strMsg = getString(R.string.warn_protocol_version_mismatch);
					bErrExit = true;
					break;
				case 4:
					strMsg = getString(R.string.warn_no_more_connection_allowed);
					bErrExit = true;
					break;
				case 5:
					strMsg = getString(R.string.warn_unknown_error);
					bErrExit = true;
					break;
				case 6:
					strMsg = getString(R.string.warn_no_video_data);
					bErrExit = true;
					break;
				case 7:
					strMsg = getString(R.string.warn_no_video_channel);
					bErrExit = true;
					break;
				case 8:
					strMsg = getString(R.string.warn_unknown_error);
					bErrExit = true;
					break;
				case 9:
					strMsg = getString(R.string.warn_unknown_error);
					bErrExit = true;
					break;
				case 100:
					strMsg = getString(R.string.warn_idpassword_mistake);
					bErrExit = true;
					break;
				case 101:
					strMsg = getString(R.string.warn_unknown_error);
					bErrExit = true;
					break;
				case 102:
					strMsg = getString(R.string.warn_unknown_error);
					bErrExit = true;
					break;
				case 103:
					strMsg = getString(R.string.warn_server_disconnect_to_dvr);
					bErrExit = true;
					break;
				case 104:
					// playback info timeout: fall back to live view instead of exiting
					strMsg = getString(R.string.warn_playback_info_timeout);
					Log.d(TAG, strMsg);
					stopVideo();
					startLive();
					break;
				case 105:
					strMsg = getString(R.string.warn_unknown_error);
					Log.d(TAG, strMsg);
					bErrExit = true;
					break;
				case 106:
					strMsg = getString(R.string.warn_not_connect_dvr);
					Log.d(TAG, strMsg);
					bErrExit = true;
					break;
				case 107:
					strMsg = getString(R.string.warn_not_connect_dvr);
					Log.d(TAG, strMsg);
					bErrExit = true;
					break;
				case 120:
					// Code 120 uses arg2 to choose the text: 0 for a size error, anything else for
					// an offset error.
					if(msg.arg2 == 0) {
						strMsg = "STREAM SIZE ERROR";
						Log.d(TAG, "STREAM SIZE ERROR");
					} else {
						strMsg = "STREAM OFFSET ERROR";
						Log.d(TAG, "STREAM OFFSET ERROR");
					}
					bErrExit = true;
					break;
				case 121:
					strMsg = getString(R.string.not_authority);
					Log.d(TAG, strMsg);
					break;
				default:
					strMsg = "";
					bErrExit = true;
					break;
				}
				showMsg(strMsg);
				
				// Quits the display thread before the network manager, then finishes; the timer is
				// not cancelled here.
				if(bErrExit){
					if(m_dispVideoThrd != null){
						m_dispVideoThrd.reqQuit();
						m_dispVideoThrd = null;
					}
					if(m_ManagerNetwork != null){
						Log.d(TAG, "m_objMainThrd finish : err message");
						m_ManagerNetwork.reqQuitAll();
						m_ManagerNetwork = null;
					}
					if(m_DlgProgress != null)
					{
						m_DlgProgress.dismiss();
						m_DlgProgress = null;
					}

					finish();
					m_isToast = true;
				}
	    	}
		}

	};

	/**
	 * Shows the text to the user for a moment. An empty text shows nothing.
	 */
	private void showMsg(String strMsg) {
		if(0 < strMsg.length())
			Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * CONNECT_MODE_NONE does nothing, so after ExitVideo a later runVideo call has no effect.
	 */
	public void runVideo() {

		switch(m_iConnectMode) {
			case ManagerNetwork.CONNECT_MODE_NONE:
				// noting to do
				break;
			case ManagerNetwork.CONNECT_MODE_LIVE:
				RunVideoLive();
				break;
			case ManagerNetwork.CONNECT_MODE_SEARCH:
				RunVideoSearch();
				break;
		}
	}

	/**
	 * stopVideo runs first while the network manager still exists. The mode becomes NONE before
	 * teardown so the screen-off receiver and onUserLeaveHint do not call this again. The display
	 * thread is quit before m_BitmapView is set to null because reqQuit calls onPause on it.
	 */
	protected void ExitVideo() {
		stopVideo();

		if(m_timer != null){
			m_timer.cancel();
			m_timer = null;
		}
		
		if(m_timerTask != null){
			m_timerTask.cancel();
			m_timerTask = null;
		}
		m_iConnectMode = ManagerNetwork.CONNECT_MODE_NONE;

		if(m_dispVideoThrd != null) {
			m_dispVideoThrd.reqQuit();
			m_dispVideoThrd = null;
		}

		if(m_ManagerNetwork != null)
		{
			m_ManagerNetwork.reqQuitAll();
			m_ManagerNetwork = null;
		}

		if(m_DlgProgress != null)
		{
			m_DlgProgress.dismiss();
			m_DlgProgress = null;
		}

		if(m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		if(m_timerTask != null) {
			m_timerTask.cancel();
			m_timerTask = null;
		}
		m_abtEncAudio = null;

		if(m_BitmapView != null) {
			m_BitmapView.StopRender();
			m_BitmapView = null;
		}
		finish();
	}

	/**
	 * Creates the network manager from GlobalACS.m_LiveVideoInfo using the already computed
	 * m_width and m_height. The display thread starts before reqConnect so streams can be popped
	 * as soon as they arrive. The connected or error result comes back through m_handler or
	 * m_handler_err.
	 */
	protected void RunVideoLive() {
		if(m_ManagerNetwork == null){
			m_ManagerNetwork = new ManagerNetwork(
					m_handler,
					m_handler_err,
					0,
					m_iIsTCP,
					GlobalACS.m_LiveVideoInfo.strUrlRTSP,
					GlobalACS.m_LiveVideoInfo.strAddress,
					Integer.toString(GlobalACS.m_LiveVideoInfo.iPort),
					"",
					GlobalACS.m_LiveVideoInfo.strUserName,
					GlobalACS.m_LiveVideoInfo.strPassword,
					0,
					1,
			        m_width,
			        m_height,
			        this
					);
		}
		if (m_dispVideoThrd == null) {
			m_dispVideoThrd = new ThreadDispVideo();
			m_dispVideoThrd.start();
		}

		if (m_ManagerNetwork == null) {
			Log.d(TAG, "RunVideoLive() : m_objMainThrd is null");
		}

		m_ManagerNetwork.reqConnect(false);
		showSearchControl(false);
	}

	/**
	 * Same sequence as RunVideoLive, but the connection details come from
	 * GlobalACS.m_PlayVideoInfo.
	 */
	protected void RunVideoSearch() {
		if(m_ManagerNetwork == null){
			m_ManagerNetwork = new ManagerNetwork(
					m_handler,
					m_handler_err,
					0,
					m_iIsTCP,
					GlobalACS.m_PlayVideoInfo.strUrlRTSP,
					GlobalACS.m_PlayVideoInfo.strAddress,
					Integer.toString(GlobalACS.m_PlayVideoInfo.iPort),
					"",
					GlobalACS.m_PlayVideoInfo.strUserName,
					GlobalACS.m_PlayVideoInfo.strPassword,
					0,
					1,
					m_width,
					m_height,
					this
					);
		}
		if (m_dispVideoThrd == null) {
			m_dispVideoThrd = new ThreadDispVideo();
			m_dispVideoThrd.start();
		}

		if (m_ManagerNetwork == null) {
			Log.d(TAG, "RunVideoPlay() : m_objMainThrd is null");
		}

		m_ManagerNetwork.reqConnect(false);
		showSearchControl(false);
	}

	/**
	 * Only logs when there is no network manager.
	 */
	public void stopVideo(){
		if(m_ManagerNetwork != null)
			m_ManagerNetwork.stopVideo();
		else
			Log.d(TAG, "stop video is null");
	}

	/**
	 * Stops any current stream and playback, clears the screen, and resets to a single slot on
	 * page 0 with all sixteen video bits and no audio. In landscape it also posts
	 * DVRMSG_ORIENTATION so the bars and spacers are hidden, then connects through runVideo.
	 */
	public void startLive()
	{
		Log.d(TAG, "StartLive///////////////////////////////////////");
		stopVideo();
		
		ManagerNetwork netManager = m_ManagerNetwork;
		if(netManager != null)
			netManager.reqQuitVod();
		if(m_DlgProgress != null) {
			m_DlgProgress.dismiss();
			m_DlgProgress = null;
		}
		BitmapView bmpView = m_BitmapView;
		if(bmpView != null)
			bmpView.reqClear();

		m_QuadMode = 0;
		m_QuadMode_old = 0;
		m_QuadPage = 0;
		m_QuadPage_old = 0;
		
		m_AudioChMsk = 0;
		m_VideoChMsk = 0xffff;
		m_iConnectMode = ManagerNetwork.CONNECT_MODE_LIVE;

		TextView playSpeed = (TextView)findViewById(R.id.txtPlaySpeed);
		playSpeed.setVisibility(View.GONE);
		switch(getResources().getConfiguration().orientation)
		{
		case Configuration.ORIENTATION_PORTRAIT : // portrait
			m_iOrientation = 0;
			break;
		case Configuration.ORIENTATION_LANDSCAPE : // landscape
			m_iOrientation = 1;

			Message msg = Message.obtain(m_handler, DVRMSG_ORIENTATION);
			m_handler.sendMessage(msg);
		}

		runVideo();
		Log.d(TAG, "StartLive>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
	}

	/**
	 * Same reset as startLive, except that the mode becomes CONNECT_MODE_SEARCH, so runVideo goes
	 * through RunVideoSearch.
	 */
	void startSearch()
	{
		Log.d(TAG, "StartLive///////////////////////////////////////");
		stopVideo();

		ManagerNetwork netManager = m_ManagerNetwork;
		if(netManager != null)
			netManager.reqQuitVod();
		if(m_DlgProgress != null) {
			m_DlgProgress.dismiss();
			m_DlgProgress = null;
		}
		BitmapView bmpView = m_BitmapView;
		if(bmpView != null)
			bmpView.reqClear();

		m_QuadMode = 0;
		m_QuadMode_old = 0;
		m_QuadPage = 0;
		m_QuadPage_old = 0;
		m_AudioChMsk = 0;
		m_VideoChMsk = 0xffff;
		m_iConnectMode = ManagerNetwork.CONNECT_MODE_SEARCH;
		
		TextView playSpeed = (TextView)findViewById(R.id.txtPlaySpeed);
		playSpeed.setVisibility(View.GONE);
		
		switch(getResources().getConfiguration().orientation)
		{
		case Configuration.ORIENTATION_PORTRAIT : // portrait
			m_iOrientation = 0;
			break;
		case Configuration.ORIENTATION_LANDSCAPE : // landscape
			m_iOrientation = 1;

			Message msg = Message.obtain(m_handler, DVRMSG_ORIENTATION);
			m_handler.sendMessage(msg);
		}

		runVideo();

		Log.d(TAG, "StartSearch>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
	}
	
	// Returns the channel slot index at the given point for the current quad layout.
	public int pointToPosition(int x, int y){
		// Returns -1 until getDisplaySize has run, and also when x or y is exactly 0; the only
		// caller treats any result of 0 or more as a hit. In mode 2 with m_width 1080 and m_height
		// 800, a touch at (600, 500) gives 2 for the lower row plus 1 for the right column, so
		// slot 3.
		if(m_width == 0 || m_height == 0)
		{
			Log.d(TAG, "pointToPosition() : width = 0 or height = 0");
			return -1;
		}
		
		if(x == 0 || y == 0)
		{
			Log.d(TAG, "pointToPosition() : ix = 0 or iy = 0");
			return -1;
		}

		int Pos= 0;
		switch (m_QuadMode)
		{
			case 0:
				Pos = 0;
				break;

			case 1:
			{
				if(m_iOrientation == 0)
				{
					int iPosY = m_height / 2;

					if(iPosY < y)
					{
						Pos++;
					}
				}
				else
				{
					int iPosX = m_width / 2;

					if(iPosX < x)
					{
						Pos++;
					}
				}
			}
				break;

			case 2:
			{
				int iPosX = m_half_width;
				int iPosY = m_half_height;

				if(iPosY < y)
				{
					Pos += 2;
				}

				if(iPosX <= x)
				{
					Pos++;
				}
			}
				break;

			case 3:
			{
				if(m_iOrientation == 0)
				{
					// Portrait mode 3 is 2 columns by 4 rows, each row m_half_height/2 high; with
					// m_height 800 and m_width 1080, (700, 450) gives row 2, so 2*2 + 700/540 = 5.
					Pos = ((y / (m_half_height / 2)) * 2) +
							(x / m_half_width);
				}
				else
				{
					Pos = ((y / (m_height / 3)) * 3) +
							(x / (m_width / 3));
				}
			}
				break;
			case 4:
			{
				if(m_iOrientation == 0)
				{
					// Mode 4 is 3 columns by 6 rows in portrait and 4 by 4 in landscape.
					Pos = ((y / (m_height / 6)) * 3) +
							(x / (m_width / 3));
				}
				else
				{	
					Pos = ((y / (m_height / 4)) * 4) +
							(x / (m_width / 4));
				}
			}
				break;
			default:
				break;
		}
		return Pos;
	}

	/**
	 * Refreshes the menu timeout if the menu is shown and resets any zoom before the button
	 * action. The playback buttons act only in search mode, and the list button leaves through
	 * ExitVideo.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		long ltemp = System.currentTimeMillis();
		if(m_showMenuTime != 0)
			m_showMenuTime = ltemp;
		m_ViewCH.invalidate();
		if (1.0f != m_fZoomRateCurr) {
			m_fZoomRateCurr = 1.0f;
			m_fZoomRateStart = 1.0f;
			m_ManagerJNI.nativeSetZoomRate(m_fZoomRateCurr);
			m_ViewCH.invalidate();
			if(m_BitmapView != null)
				RequestUpdate();
		}
		
		switch (id) {
		case R.id.btnNext15:
			playForward();
			break;
		case R.id.btnPrev15:
			playBackward();
			break;
		case R.id.btnStop:
			playStop();
			break;
		case R.id.dvrListBtn:
			ExitVideo();
			break;
		}
	}

	/**
	 * Every call hides the three playback buttons, whatever the argument.
	 */
	protected void updateCtrlBtn(boolean iPlayback)
	{
		m_btnSrcPrev15.setVisibility(View.GONE);
		m_btnSrcNext15.setVisibility(View.GONE);
		m_btnSrcStop.setVisibility(View.GONE);
	}
	
	protected void setQuadMode(int mode, int page){
		// A zoom only applies to the single-slot view, so it is reset before the layout changes.
		if (1.0f != m_fZoomRateCurr) {
			m_fZoomRateCurr = 1.0f;
			m_fZoomRateStart = 1.0f;
			m_ManagerJNI.nativeSetZoomRate(m_fZoomRateCurr);
			m_ViewCH.invalidate();
			if(m_BitmapView != null)
				RequestUpdate();
		}
		if(m_BitmapView != null)
			m_BitmapView.reqClear();
		// m_QuadMode_old changes only on a real mode change, so setQuadPageBtn can tell a page
		// flip from a mode switch.
		if(m_QuadMode != mode)
			m_QuadMode_old = m_QuadMode;		
		m_QuadMode = mode;
		
		m_QuadPage_old = m_QuadPage;
		m_QuadPage = page;
		
		getDisplayCh();
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float dpiWidth = metrics.xdpi;
		
		// The clamp comes after getDisplayCh, which has already used the requested mode.
		if(m_objQuad.maxQuadMode < m_QuadMode)
			m_QuadMode = m_objQuad.maxQuadMode;

		m_AudioChMsk = 0;
		int imgW = 0, imgH = 0;
		// Each mode selects a block of channel bits for the page: mode 1 page 1 gives 3<<2 =
		// 0b1100 (channels 2 and 3), mode 2 takes 4 bits per page, mode 3 takes 8, mode 4 all 16.
		// Only mode 0 also sets an audio bit, for the same single channel. The image size is one
		// slot; in portrait mode 0 it is 4:3, for example 1080 wide gives 1080*3>>2 = 810 high.
		switch (m_QuadMode)
		{
			case 0:
				m_AudioChMsk = m_VideoChMsk = 1<<m_QuadPage;
				if (m_iOrientation == 0){			
			        imgW = m_width;
                    imgH = imgW * 3 >> 2;
				}
				else{
			        imgW = m_width;
			        imgH = m_height;
				}				
				break;

		case 1:
			m_VideoChMsk = 3<<(2*m_QuadPage);
			if (m_iOrientation == 0){			
		        imgW = m_width;
		        imgH = m_height >>1;
			}
			else{			
		        imgW = m_half_width;
		        imgH = m_height;
			}				
			break;

		case 2:
			m_VideoChMsk = 15<<(4*m_QuadPage);
			if (m_iOrientation == 0){			
			    imgW = m_half_width;
			    imgH = imgW * 3 >> 2;
			}
			else{			
		        imgW = m_half_width;
		        imgH = m_half_height;

			}
			break;

		case 3:
			
			m_VideoChMsk = 255<<(8*m_QuadPage);
			if (m_iOrientation == 0){			
			    imgW = m_half_width;
			    imgH = m_half_height >>1;
			}
			else{			
		        imgW = m_width / 3;
		        imgH = m_height / 3;
			}
			break;

		case 4:
			m_VideoChMsk = 65535;
			
			if (m_iOrientation == 0){			
			    imgW = m_width / 3;
			    imgH = m_height / 6;
			}
			else{
			    imgW = m_width >> 2;
			    imgH = m_height >> 2;
			}
			break;
		default:
			break;
		}
		Log.d(TAG, "Change quadmode = " + (m_QuadMode) + "" + m_QuadPage);
		setQuadPageBtn();
		if(m_ManagerNetwork != null){
			m_ManagerNetwork.setImageSize(imgW, imgH);
			m_ManagerNetwork.reqVideoCh(m_iConnectMode, m_VideoChMsk, m_ManagerNetwork.m_iStrmMode);
			m_ManagerNetwork.reqAudioCh(m_iConnectMode, m_AudioChMsk);
		}
		if(m_BitmapView != null)
			m_BitmapView.reqClear();
	}
	
	protected void setQuadPageBtn(){
		// When the mode has changed, computes the number of pages, rounding up for modes 1 to 3;
		// for example 10 channels in mode 2 give (10+3)/4 = 3 pages, while mode 4 divides by 16
		// without rounding.
		int maxCh = m_objQuad.getMaxCh();
		if(m_QuadMode_old != m_QuadMode){
			int pageCnt;
			switch(m_QuadMode){
			case 1:
				pageCnt = (maxCh + 1) / 2;
				break;
			case 2:
				pageCnt = (maxCh + 3) / 4;
				break;
			case 3:
				pageCnt = (maxCh + 7) / 8;
				break;
			case 4:
				pageCnt = maxCh / 16;
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity; the render, timer, display thread and network
		// manager are stopped after it, thread before network.
		super.onBackPressed();
		
		m_BitmapView.StopRender();
		
		if(m_timer != null){
			m_timer.cancel();
			m_timer = null;
		}
		
		if(m_timerTask != null){
			m_timerTask.cancel();
			m_timerTask = null;
		}
		
		if(m_dispVideoThrd != null)
		{
			m_dispVideoThrd.reqQuit();
			m_dispVideoThrd = null;
		}
		if(m_ManagerNetwork != null)
		{
			Log.d(TAG, "m_objMainThrd finish : onBackPressed");
			m_ManagerNetwork.reqQuitAll();
			m_ManagerNetwork = null;
		}
	}
	
	/**
	 * In portrait the bars can only be shown here, a hide request leaves them as they are; in
	 * landscape both bars follow isShow.
	 */
	protected void showMenuControl(boolean isShow){
		LinearLayout TopBar = (LinearLayout)findViewById(R.id.frame_title_menu);
        FrameLayout ControlBar = (FrameLayout)findViewById(R.id.frame_control_menu);
        if(m_iOrientation == 0){
			if(isShow){
				TopBar.setVisibility(View.VISIBLE);
				ControlBar.setVisibility(View.VISIBLE);
			}
        }
        else{
			if(isShow){
				TopBar.setVisibility(View.VISIBLE);
				ControlBar.setVisibility(View.VISIBLE);
			}
			else{
				TopBar.setVisibility(View.GONE);
				ControlBar.setVisibility(View.GONE);
			}
        }
	}
	
	/**
	 * Only records the flag; it changes no views.
	 */
	protected void showSearchControl(boolean isShow)
	{
		if(isShow) {
			m_isControlMode = true;
		}
		else
		{
			m_isControlMode = false;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Because m_scrWidth and m_scrHeight stay in portrait terms, the handler can recompute the
		// layout for the new orientation from the stored values.
		switch(newConfig.orientation)
		{
		case Configuration.ORIENTATION_PORTRAIT : // portrait
			m_iOrientation = 0;
			break;
		case Configuration.ORIENTATION_LANDSCAPE : // landscape
			m_iOrientation = 1;
		}
		
		Message msg = Message.obtain(m_handler, DVRMSG_ORIENTATION);
		m_handler.sendMessage(msg);
	}	
	 
	public void getDisplaySize(){//전체적인 figure 를 얻기 위한 코드.
		// Portrait subtracts the top, channel-info, time and bottom bar heights from the height;
		// landscape swaps the axes and subtracts only the channel-info and time heights. With a
		// 1080x2340 screen, time bar 100 and bottom bar 200 (others 0), portrait gives 1080x2040
		// and landscape 2340x980.
		m_width = m_scrWidth;
		m_height = m_scrHeight;
		
		if(m_iOrientation == 0){
			m_width = m_scrWidth;
			m_height = m_scrHeight - m_llTopInfoSize - m_llChInfoSize - m_llTimeInfoSize - m_llBottomInfoSize;
		}
		else{
			m_width = m_scrHeight;
			m_height = m_scrWidth - m_llChInfoSize - m_llTimeInfoSize;
		}

		m_half_width = m_width >> 1;
		m_half_height = m_height >> 1;
	}

	/**
	 * Picks the slot count and slot size for the mode and orientation, then lays the slots out
	 * left to right, starting a new row when x + 50 reaches m_width. In landscape mode 2 with a
	 * 2340x980 area the slots are 1170x490: slot 1 sits at x 1170, and slot 2 wraps to (0, 490).
	 * isLeft insets the name rect by a quarter of the slot height.
	 */
	public void getDisplayCh() {
		int width = 0, height = 0;
		boolean isLeft = false;
		// Portrait
		if (m_iOrientation == 0) {
			if (m_QuadMode == 0) {
				m_chVwCnt = 1;
				width = m_width;
				height = m_height;
				isLeft = true;
			}
			else if (m_QuadMode == 1) {
				m_chVwCnt = 2;
				width = m_width;
				height = m_height >> 1;
				isLeft = false;
			}
			else if (m_QuadMode == 2) {
				m_chVwCnt = 4;
				width = m_width >> 1;
				height = m_height >> 1;
				isLeft = true;
			}
			else if (m_QuadMode == 3) {
				m_chVwCnt = 8;
				width = m_width >> 1;
				height = m_height >> 2;
				isLeft = false;
			}
			else if (m_QuadMode == 4) {
				m_chVwCnt = 16;
				width = m_width / 3;
				height = m_height / 6;
				isLeft = false;
			}
			else {
				// undefined
			}
		}
		else { // Landscape
			if (m_QuadMode == 0) {
				m_chVwCnt = 1;
				width = m_width;
				height = m_height;
				isLeft = false;
			}
			else if (m_QuadMode == 1) {
				m_chVwCnt = 2;
				width = m_width >> 1;
				height = m_height / 10 * 8;
				isLeft = true;
			}
			else if (m_QuadMode == 2) {
				m_chVwCnt = 4;
				width = m_width >> 1;
				height = m_height >> 1;
				isLeft = false;
			}
			else if (m_QuadMode == 3) {
				m_chVwCnt = 8;
				width = m_width / 3;
				height = m_height / 3;
				isLeft = false;
			}
			else if (m_QuadMode == 4) {
				m_chVwCnt = 16;
				width = m_width >> 2;
				height = m_height >> 2;
				isLeft = false;
			}
			else {
				// undefined
			}
		}

		// chIndex is the absolute channel of the first slot on the page; a slot is marked as
		// having no signal when its bit in the signal mask is 0, except during playback.
		int chIndex = m_chVwCnt * m_QuadPage;
		int dispSignal = 0;
		if (m_ManagerNetwork != null) {
			// When the first name is empty, the names for the visible slot count are set to empty
			// strings.
			if (0 == m_achVwName[0].length()) {
				for (int ii = 0; ii < m_chVwCnt; ii++)
					m_achVwName[ii] = "";
			}
			dispSignal = m_ManagerNetwork.getVideoSigMsk();
		}

		m_dwVideoSignal = dispSignal;
		int x = 0, y = 0;
		for (int i = 0; i < m_chVwCnt; i++) {
			if (x + 50 >= m_width) {
				x = 0;
				y += height;
			}

			if (!isLeft)
				m_achVwNamePos[i].set(x, y, x + width, y + height);
			else {
				int ty = height / 4;
				m_achVwNamePos[i].set(x, y + ty, x + width, height - ty);
			}

			if (m_ManagerNetwork != null) {
				if (i < m_ManagerNetwork.getChCnt()) {
					m_achVwNoSignal[i] = false;
					if (m_ManagerNetwork.m_isPlayBack) {
						m_achVwNoSignal[i] = false;
					}
					else {
						if (((1 << chIndex) & dispSignal) == 0) {
							m_achVwNoSignal[i] = true;
							m_achVwNoSignalPos[i].set(x, y, x + width, y + height);
						}
					}
				}
				else {
					m_achVwNoSignal[i] = false;
					m_achVwNoSignalPos[i].set(x, y, x + width, y + height);
				}
			} else {
				m_achVwNoSignal[i] = false;
				m_achVwNoSignalPos[i].set(x, y, x + width, y + height);
			}

			chIndex++;
			x += width;
		}
		m_ViewCH.invalidate();
	}

	static String channelToHexMask(int num)
	{
		// Subtraction binds tighter than the shift, so channel num (counting from 1) sets bit
		// num-1. The loop takes four hex digits, lowest first, and the second loop reverses them:
		// num 5 gives 16, digits 0,1,0,0, result "0010"; num 16 gives "8000". Only four digits are
		// kept, so only bits 0 to 15 appear.
		int a = 0x01  << num - 1;
		
		StringBuffer sb = new StringBuffer();
		//converted number at the divided should be saved
		String[] arrStrHex = new String[4];

		for(int ij = 0; ij < 4; ij++)
		{
			arrStrHex[ij] = Integer.toHexString(a % 16);
			a /= 16;
		}

		for(int ij = 3; ij > -1; ij--)
		{
			sb.append(arrStrHex[ij]);
		}
		
		return sb.toString();
	}

	/**
	 * Draws channel names, no-signal text and a zoom label from the rects getDisplayCh computes,
	 * and turns touches into menu taps, double-tap zoom reset, pinch zoom and panning.
	 */
	public class ChView extends View{
		ChView m_pThis = this;
		private Paint m_pntChName = new Paint(); //channel name paint
		private Paint m_pntChSig;
		private Paint m_pntZoom;

		public ChView(Context context) {
			super(context);

			m_pntChName.setColor(Color.WHITE);
			m_pntChName.setAntiAlias(true);
			m_pntChName.setTextSize(m_chTextSize);
			m_pntChName.setTextAlign(Paint.Align.CENTER);
			m_pntChName.setStyle(Paint.Style.FILL);
			m_pntChName.setStrokeWidth(2.0f);

			m_pntChSig = new Paint();
			m_pntChSig.setColor(Color.RED);
			m_pntChSig.setAntiAlias(true);
			m_pntChSig.setTextSize(m_chTextSize + 5.0f);
			m_pntChSig.setTextAlign(Paint.Align.CENTER);
			m_pntChSig.setStyle(Paint.Style.FILL);
			m_pntChSig.setStrokeWidth(2.0f);

			m_pntZoom = new Paint();
			m_pntZoom.setColor(0x7F7F7F7F);
			m_pntZoom.setAntiAlias(true);
			m_pntZoom.setTextSize(60.0f);
			m_pntZoom.setTextAlign(Paint.Align.CENTER);
			m_pntZoom.setStyle(Paint.Style.FILL);
			m_pntZoom.setStrokeWidth(15.0f);
		}

		@Override
		public void onDraw(Canvas canvas) {
			float fx = 0.0f;
			float fy = 0.0f;
			for(int i = 0; i < m_chVwCnt; i++) {
				// Text is centred across the slot with its baseline one text size below the top.
				fx = m_achVwNamePos[i].left + ((m_achVwNamePos[i].right - m_achVwNamePos[i].left) >> 1);
				fy = m_achVwNamePos[i].top + m_pntChName.getTextSize();

				// The name and no-signal arrays are read at the absolute channel (page times slot
				// count plus slot), while the rects are read at the slot.
				if(m_ManagerNetwork != null && ((m_chVwCnt * m_QuadPage + i) < m_ManagerNetwork.getChCnt())) {
					canvas.drawText(m_achVwName[m_chVwCnt * m_QuadPage + i], fx, fy, m_pntChName);
				}
				if(m_achVwNoSignal[m_chVwCnt * m_QuadPage + i]) {
					fx = m_achVwNoSignalPos[i].left + ((m_achVwNoSignalPos[i].right - m_achVwNoSignalPos[i].left) >> 1);
					fy = m_achVwNoSignalPos[i].top +((m_achVwNoSignalPos[i].bottom - m_achVwNoSignalPos[i].top) >> 1);
					canvas.drawText(getContext().getString(R.string.screen_nosignal),
							fx, fy, m_pntChSig);
				}
			}
			if (1.0f != m_fZoomRateCurr) {
				// The zoom label is drawn only in single-slot mode, the only mode where pinch zoom
				// is handled.
				if (0 == m_QuadMode) {
					fx = m_achVwNamePos[0].left + ((m_achVwNamePos[0].right - m_achVwNamePos[0].left) >> 1);
					fy = m_achVwNamePos[0].top + ((m_achVwNamePos[0].bottom - m_achVwNamePos[0].top) >> 1);
					canvas.drawText(getContext().getString(R.string.screen_zoom), fx, fy, m_pntZoom);
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			final int action = event.getActionMasked();
			float fx = event.getX();
			float fy = event.getY();
			// Multi Touch
			if ((0 == m_QuadMode) && (2 == event.getPointerCount())) {
				if (MotionEvent.ACTION_POINTER_DOWN == (action & MotionEvent.ACTION_POINTER_DOWN)) {
					for (int i = 0; i < event.getPointerCount(); ++i) {
						final int pointerIndex = event.findPointerIndex(event.getPointerId(i));
						final int x = (int) event.getX(pointerIndex);
						final int y = (int) event.getY(pointerIndex);
						m_aptMultiTouchStart[pointerIndex].x = x;
						m_aptMultiTouchStart[pointerIndex].y = y;
					}
					m_fZoomRateStart = m_fZoomRateCurr;
					m_bMultiTouch = true;
				}
				else if (MotionEvent.ACTION_MOVE == action) {
					for (int i = 0; i < event.getPointerCount(); ++i) {
						final int pointerIndex = event.findPointerIndex(event.getPointerId(i));
						final int x = (int) event.getX(pointerIndex);
						final int y = (int) event.getY(pointerIndex);
						m_aptMultiTouchEnd[pointerIndex].x = x;
						m_aptMultiTouchEnd[pointerIndex].y = y;
					}

					int xx = Math.abs(m_aptMultiTouchStart[1].x - m_aptMultiTouchStart[0].x);
					int yy = Math.abs(m_aptMultiTouchStart[1].y - m_aptMultiTouchStart[0].y);
					int Dist1 = (int) Math.sqrt(xx * xx + yy * yy);

					xx = Math.abs(m_aptMultiTouchEnd[1].x - m_aptMultiTouchEnd[0].x);
					yy = Math.abs(m_aptMultiTouchEnd[1].y - m_aptMultiTouchEnd[0].y);
					int Dist2 = (int) Math.sqrt(xx * xx + yy * yy);

					// The change in finger distance is scaled by 3/m_width from the rate at pinch
					// start: with m_width 1080, a spread from 200 to 380 px gives 1 + 180*3/1080 =
					// 1.5. Spreads are capped at 3.0 and pinches floored at 1.0.
					float fZoomRate = 1.0f;
					if (Dist1 < Dist2) {
						fZoomRate = m_fZoomRateStart + ((Dist2 - Dist1) * 3.0f / m_width);
						if (3.0f < fZoomRate)
							fZoomRate = 3.0f;
						Log.d(TAG, "Zoom Up " + fZoomRate);
					}
					else {
						fZoomRate = m_fZoomRateStart - ((Dist1 - Dist2) * 3.0f / m_width);
						if (1.0f > fZoomRate)
							fZoomRate = 1.0f;
						Log.d(TAG, "Zoom Down " + fZoomRate);
					}
					m_fZoomRateCurr = fZoomRate;
					m_ManagerJNI.nativeSetZoomRate(m_fZoomRateCurr);
					m_ViewCH.invalidate();
					if(m_BitmapView != null)
						RequestUpdate();
					m_bMultiTouch = true;
				}
				else if (MotionEvent.ACTION_POINTER_UP == (action & MotionEvent.ACTION_POINTER_UP)) {
					// A one-shot timer clears m_bDisablePage 2 s after the pinch ends; the grid
					// touch is zeroed so the next single-finger move takes a fresh pan origin and
					// does not jump.
					Timer m_timer_MultiTouch = new Timer();
					m_timer_MultiTouch.schedule(new ReleaseMultiTouch(), 2000);
					m_bDisablePage = true;
					m_fGridTouchX = 0;
					m_fGridTouchY = 0;
				}
			}
			else {
				// The first single-pointer event after a pinch is consumed so that lifting the
				// remaining finger is not treated as a tap.
				if (true == m_bMultiTouch) {
					m_bMultiTouch = false;
					return true;
				}

				if(pointToPosition((int)fx, (int)fy) >= 0) {
					long ltemp = System.currentTimeMillis();
					if(m_showMenuTime != 0){
						m_showMenuTime = ltemp;
					}

					// A first ACTION_UP only records the time for the timer task; a second one
					// before the timer has acted resets any zoom and clears the pending tap, so
					// the menu does not toggle.
					if(action == MotionEvent.ACTION_UP){
						if(m_touchUpTime == 0){
							m_touchUpTime = ltemp;
						}
						else{
							if ((1.0f != m_fZoomRateCurr) && (1.0f != m_fZoomRateCurr)) {
								m_fZoomRateCurr = 1.0f;
								m_fZoomRateStart = 1.0f;
								m_ManagerJNI.nativeSetZoomRate(m_fZoomRateCurr);
								m_ViewCH.invalidate();
								if(m_BitmapView != null)
									RequestUpdate();
							}
							m_touchUpTime = 0;
						}
					}
					if(action == MotionEvent.ACTION_DOWN){
						m_fGridTouchX = fx;
						m_fGridTouchY = fy;
					}
				}
				// Panning only happens while zoomed.
				if (1.0f == m_fZoomRateCurr) {
					return true;
				}

				if (MotionEvent.ACTION_DOWN == action) {
					m_ZoomMovePosX = fx;
					m_ZoomMovePosY = fy;
				}
				else if (MotionEvent.ACTION_MOVE == action) {
					if ((0 == m_fGridTouchX) || (0 == m_fGridTouchY)) {
						m_ZoomMovePosX = fx;
						m_ZoomMovePosY = fy;
					}

					// The move is the previous point minus the current one, so a finger that moves
					// 20 px to the right sends -20 on x; the current point then becomes the
					// previous one.
					float fZoomMoveX = (m_ZoomMovePosX - fx);
					float fZoomMoveY = (m_ZoomMovePosY - fy);

					m_ManagerJNI.nativeSetZoomMove(fZoomMoveX, fZoomMoveY);
					m_ZoomMovePosX = fx;
					m_ZoomMovePosY = fy;
					if(m_BitmapView != null)
						RequestUpdate();
				}
			}
			return true;
		}
	}
	
    /**
     * Feeds the GL view: it waits while the surface is missing or the mode is 5, requests a render
     * when a clear is pending, and otherwise pops one stream. lPush holds one bit per channel
     * popped since the last render; when a channel repeats, it renders and starts a new batch.
     * Channels arriving 0, 1, 2, 3, 0 trigger one render on the second 0, leaving only bit 0 set.
     */
    class ThreadDispVideo extends Thread {
		private boolean m_isQuit = false;

		public ThreadDispVideo()
		{
			m_isQuit = false;
		}

		@Override
		public void run() {
			Log.d(TAG, "ThreadDispVideo thread Start " + getId());

			long lPush = 0;
			while(false == m_isQuit)
			{
				boolean bSleep = true;
				if(m_ManagerNetwork != null && m_BitmapView != null)
				{
					if(false == m_BitmapView.IsSurfaceCreated())
					{
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						continue;
					}
					if(5 == m_QuadMode) // quad none
					{
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}

					if(m_BitmapView.m_isReqDispClear)
					{
						if(m_BitmapView != null)
							RequestUpdate();
						bSleep = false;
					}
					else
					{
						int chn = -1;
						try {
							chn = PopOneStream();
						} catch(Exception e) {
							e.printStackTrace();
						}
						if(chn >= 0) {
							// render once a channel repeats within the current batch
							if((long)0 < (lPush & (1 << chn))) {
								if(m_BitmapView != null) {
									RequestUpdate();
								}
								lPush = 0;
							}
							lPush |= (1 << chn);
							bSleep = false;
						} else if(-2 == chn) {
							bSleep = false;
						}
					}
				}

				// Sleeps 1 ms only when nothing was popped, so a steady stream is drained without
				// delay.
				if(bSleep) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}

			Log.d(TAG, "Live ThreadDispVideo Exit");

			// The decoder is finished on this thread after the loop ends; the GL callbacks then
			// find m_ManagerJNI null and skip native calls.
			if(m_ManagerJNI != null)
			{
				m_ManagerJNI.nativeFinish();
				m_ManagerJNI = null;
			}
		}

		/**
		 * Uses m_BitmapView, so callers quit the thread before setting that field to null.
		 */
		void reqQuit()
		{
			m_isQuit = true;
			m_BitmapView.onPause();
		}
    };

    /**
     * Runs on its own Timer thread after a pinch ends.
     */
    class ReleaseMultiTouch extends TimerTask {
		@Override
		public void run() {
			Log.d(TAG, "ReleaseMultiTouch Start");
			m_bDisablePage = false;
		}
    }
    
    protected void setPresetCmd(int preset, boolean bPlay){
    	// Sends the preset for the first channel of the current page; without bPlay it is skipped
    	// while m_bLongClick is set, and each call clears that flag.
    	if(bPlay || (true != m_bLongClick)){
			if(m_ManagerNetwork != null)
				m_ManagerNetwork.reqPresetCmd(m_chVwCnt * m_QuadPage, preset, bPlay);
    	}
    	m_bLongClick = false;
    }
    
    protected void setAudioOn(boolean bOn){
		if(m_ManagerNetwork != null)
			m_ManagerNetwork.setAudioOn(bOn);
    }
    
    @Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		
	}
    
    /**
     * Each playback command is sent only in search mode and only while a network manager exists,
     * each with its own code for reqSrcCmd.
     */
    protected void playForward(){
    	if(m_ManagerNetwork != null && m_iConnectMode == ManagerNetwork.CONNECT_MODE_SEARCH){
    		m_playSpeed = 1;
			m_ManagerNetwork.reqSrcCmd(7);
			}
	}

    protected void playStop(){
    	if(m_ManagerNetwork != null && m_iConnectMode == ManagerNetwork.CONNECT_MODE_SEARCH)
			m_ManagerNetwork.reqSrcCmd(5);
	}
    
    protected void playBackward(){
    	if(m_ManagerNetwork != null && m_iConnectMode == ManagerNetwork.CONNECT_MODE_SEARCH)
    		m_ManagerNetwork.reqSrcCmd(8);
	}
		    
    /**
     * A non-zero speed makes the label visible with the manager's speed string; zero shows "X0"
     * without changing visibility.
     */
    public void getPlaySpeed(){
    	if(m_ManagerNetwork != null){
			TextView tvPlaySpeed = (TextView)findViewById(R.id.txtPlaySpeed);
			int playSpeed = m_ManagerNetwork.getPlaySpeed();
			if(playSpeed != 0){
				if(View.GONE == tvPlaySpeed.getVisibility())
					tvPlaySpeed.setVisibility(View.VISIBLE);

				tvPlaySpeed.setText("X" + m_ManagerNetwork.getPlaySpeedString());
			}
			else{
				tvPlaySpeed.setText("X" + Integer.toString(playSpeed));
			}
		}
	}

    // Swaps the byte order of a 32-bit value.
    protected long changeEndian(long value){
		// Works on the low 32 bits: 0x11223344 becomes 0x44 << 24 | 0x11 | 0x2200 | 0x330000 =
		// 0x44332211. Bits above 32 in the input would be shifted down into the result.
		return ((value & 0xFF) << 24) | (((value & ~0xFFFFFFL) >> 24) | ((value & 0xFF0000) >> 8) | ((value & 0xFF00) << 8));
    }

	private void unregisterBroadcast()
	{
		// Pairs with registerReceiver in onCreate; called from onDestroy.
		unregisterReceiver(screenoff);		
	}

	BroadcastReceiver screenoff = new BroadcastReceiver() {
		public static final String Screenoff = "android.intent.action.SCREEN_OFF";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(!action.equals(Screenoff)){
				return;
			}

			// Exits only if video has not already been stopped, since ExitVideo sets the mode to
			// NONE.
			if( m_iConnectMode != ManagerNetwork.CONNECT_MODE_NONE ) {
				ExitVideo();
			}
		}
	};
	@Override
	protected void onUserLeaveHint() {
		// Leaving the app (for example through Home) ends the video and finishes the activity
		// before the framework handles the hint.
		if( m_iConnectMode != ManagerNetwork.CONNECT_MODE_NONE ) {
			ExitVideo();
		}
		super.onUserLeaveHint();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

			// Restarts the stream only when m_isResume is set; runVideo does nothing once
			// ExitVideo has set the mode to NONE.
			if(m_isResume) {
				m_isResume = false;
				runVideo();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Teardown in a safe order: timer, display thread (which needs m_BitmapView for onPause),
		// network manager, views, dialog, and then the receiver, before super.onDestroy.
		if(m_timer != null){
			m_timer.cancel();
			m_timer = null;
		}
		
		if(m_timerTask != null){
			m_timerTask.cancel();
			m_timerTask = null;
		}

		m_abtEncAudio = null;

		if(m_dispVideoThrd != null) {
			m_dispVideoThrd.reqQuit();
			m_dispVideoThrd = null;
		}

		if(m_ManagerNetwork != null)
		{
			m_ManagerNetwork.reqQuitAll();
			m_ManagerNetwork = null;
		}

		if(m_BitmapView != null) {
			m_BitmapView.StopRender();
			m_BitmapView = null;
		}
		if(m_ViewCH != null) {
			m_ViewCH = null;
		}

		if(m_DlgProgress != null)
		{
			m_DlgProgress.dismiss();
			m_DlgProgress = null;
		}

		System.gc();
		unregisterBroadcast();
		super.onDestroy();
	}
}
