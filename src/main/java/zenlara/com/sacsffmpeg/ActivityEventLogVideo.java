/*
 * Plays back the recorded video clip tied to one access-control event log entry, starting at the
 * event's time. onCreate reads the EventLogListItem passed in the Intent and stores its time in
 * GlobalACS.m_strEventTime. It builds the video view and bottom bar, creates the message handler
 * and the JASocket, and asks the ACS server for the clip's video info. Events from the ACS server
 * and the socket reach OnNetEventOccurred, which acts on them or posts a Message that
 * handleMessage runs on the main thread. The video-info reply leads to DeviceConnect; the socket's
 * connect event parses the event time into m_uiStartTime and seeks there through onEventVideo. The
 * bottom-bar buttons, the date/time pickers and the date/hour/minute/section lists all compute a
 * new target and re-enter the same seek path.
 */
package zenlara.com.sacsffmpeg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.ActionMode;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * One object receives every callback this screen needs: socket events, bottom-bar presses, picker
 * results, list selections, gestures and video-view touches. Many of these callbacks are left
 * empty because playback has no use for them.
 */
public class ActivityEventLogVideo extends Activity implements AppCompatCallback, View.OnClickListener, ListViewTimeInfo.ListViewTimeInfoListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, BottomBar.Listener, DVRView.DVRViewListener, JASocket.JASocketListener, Handler.Callback, WaitingDialog.DialogListener, GestureDetector.OnGestureListener, UIPTZView.PTZViewListener, UIPresetAndChannelView.ChannelViewListener, UIGradeView.GradeViewListener {
    public static ActivityEventLogVideo m_This;

    // VOD Setting
    private int m_nLastDvrIndex;
    private Resources  m_Resource;
    private SharedPreferences m_prefs;
    public static String m_strUserID;
    public static String m_strPassword;
    public static String m_p2pMAC;
    public static String m_p2pID;
    public static String m_p2pPW;
    /**
     * Index into m_nCurrentTimeSec, which has 16 slots, so it must stay within 0 to 15.
     */
    public static int m_nCurrentChannel = 0;
    public static int m_nPort;
    public static String m_strWebPort;
    public static String m_strDVRName;
    public static String m_strIP;
    public boolean m_p2pEnable = false;

    private boolean m_MenuPress = false;
    /**
     * Created in onCreate with this activity as its Handler.Callback, so every posted step runs in
     * handleMessage on the main thread. Each sender checks it for null, so events that arrive
     * before onCreate creates it are dropped rather than failing.
     */
    public Handler m_Activity_VODEvent;
    /**
     * Both start values are zeroed by OnConnect on each new connection.
     */
    private long m_lFirstCurrentTime;
    private long m_lFirstImageTime;

    private int m_iLayoutMode;
    /**
     * OnConnect lowers this to 1 when the connected device reports itself as an IP camera.
     */
    private int m_iLayoutModeMax;
    private GestureDetector         m_detector;

    // Android
    private AppCompatDelegate m_delegate;
    private ConstraintLayout         m_ProgressConstraintLayout;
    private ProgressBar         m_ProgressBar;
    private WaitingDialog       m_WaitingDialog;
    private Global.VMSystemInfo m_SystemInfo;

    private FrameLayout m_MainFrameLayout;
    private FrameLayout m_ViewFlipper;
    private ConstraintLayout m_MenuBarConstraintLayout;

    private MenuBar		        m_MenuBar;
    private BottomBar		    m_BottomBar;

    private FrameLayout m_BottomBarFrameLayout1;
    private ConstraintLayout m_BottomBarConstraintLayout2;
    private ConstraintLayout m_GotoMenuConstraintLayout;
    private ConstraintLayout m_GotoMenuBGConstraintLayout;
    private FrameLayout      m_VODBottomExFiller;
    private FrameLayout      m_VODBottomFiller;

    private DVRView   m_VideoView;
    /**
     * A one-slot array whose slot 0 is the same view as m_VideoView; connection, channel and
     * layout code reach the view through the array.
     */
    private DVRView[] m_aVideoView = new DVRView[1];

    private boolean     m_fShowDialog = false;
    /**
     * Size of the last accepted frame. Both start at 0, so the first frame with a real size always
     * counts as a size change and clears the draw rectangle.
     */
    private int         m_PrevWidth = 0;
    private int         m_PrevHeight = 0;

    private AviMgr      m_AviMgr;
    /**
     * Created only on demand in OnRecvBIN_Audio, and only while m_AudioPress is true; until then,
     * decoded audio is discarded.
     */
    private AudioMgr    m_AudioMgr = null;

    private Handler 		threadHandler = new Handler();
    private boolean         m_PlayPress = false;
    private boolean m_HidePress = false;
    private boolean m_AudioPress = false;

    /**
     * Both step sizes are in milliseconds. sec15Const is added to or subtracted from m_uiLastSec;
     * sec60Const is added to m_uiStartTime.
     */
    public int sec15Const = 15000; //15sec  1sec = 1000
    public int sec60Const = 60000; //1min
    /**
     * onSetSelectChannel resets this to 0, so a 15-second step taken before the new channel's
     * first frame counts from zero rather than from the old channel's time.
     */
    public long m_uiLastSec;

    /**
     * Per-channel time in seconds, one slot for each of 16 channels. A zero slot means no time is
     * known, and the hour-step methods leave it alone.
     */
    private long[]       m_nCurrentTimeSec = new long[16];
    /**
     * Event start time in milliseconds since the epoch, parsed when the socket connects. doRewind
     * replays from it and doFastForward jumps 60 seconds past it.
     */
    public long m_uiStartTime;

    private TextView mCurrentText;
    private TextView m_TextView_DateTime;
    public ListViewTimeInfo  m_ListViewDates;
    public ListViewTimeInfo  m_ListViewHours;
    public ListViewTimeInfo  m_ListViewMinutes;
    public ListViewTimeInfo  m_ListViewSections;
    private DatePickerDialog m_DatePickerDialog;
    private TimePickerDialog m_TimePickerDialog;
    /**
     * Goto state is filled step by step by the pickers and the list selections. m_strGotoHour
     * holds a whole hour item such as "<date> 09:00". DeviceConnect clears all five strings.
     */
    private String           m_strGotoDate;
    private String           m_strGotoTime;
    private String           m_strGotoHour;
    private String           m_strGotoMinute;
    private String           m_strGotoDst;


    private ImageButton buttonFirst;
    private ImageButton buttonLast;
    private ImageButton buttonBackward15sec;
    private ImageButton buttonForward15sec;
    private ImageButton buttonStart;
    private SeekBar seekBar;

    private Calendar m_Calendar;

    private PowerManager.WakeLock   m_WakeLock = null;
    private JASocket m_JASocket;

    public Handler                  m_Activity_EventLogVideo;
    public static ActivityEventLogVideo m_MainAC = null;
    /**
     * Request codes compared in onActivityResult to decide whether to finish or reconnect.
     */
    public final static int RC_DVRLIST = 1;
    public final static int RC_VODPLAY = 2;
    public final static int RC_ALARMLIST = 3;
    public final static int RC_SAVEDDATA = 4;
    public final static int RC_SETTING = 5;
    public final static int RC_NODATA = 6;
    public final static int RC_CONTROL = 7;

    private boolean                 m_PtzPress = false;
    private boolean                 m_GradePress = false;
    private boolean                 m_TalkPress = false;
    private boolean                 m_AlarmPress = false;
    private boolean                 m_ScalePress = false;

    private boolean                 m_CurrentPTZEnable = false;


    private boolean m_RecPress = false;
    private ArrayList<Global.Alarm_Msg> m_LiveAlarmList;

    private DialogInterface         m_PopupDig;

    //Goto Menu
    private final static int DF_GOTOMENU_SELECTTIME = 0;
    private final static int DF_GOTOMENU_FIRST      = 1;
    private final static int DF_GOTOMENU_LAST       = 2;
    private final static int DF_GOTOMENU_CANCEL     = 3;
    private Button[]     m_btnGotoMenu = new Button[4];

    private DVRView.BitmapView m_bitmapView = null;
    View m_thumbView = null;
    /**
     * onFling thresholds: the largest vertical drift in pixels, the smallest horizontal travel in
     * pixels, and the smallest horizontal speed in pixels per second.
     */
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    public static ArrayList<SearchInfo> m_arlSearchInfo;
    public static int  m_iVODSelectChannel = 0;

    ViewFlipper videoview;

    ImageView navigBack;
    /**
     * Setup must finish in this order: the handler and socket exist before the video-info request
     * goes out. Any exception during setup is caught, and the screen stays as far as it got.
     */
    @Override
 protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        EventLogListItem eli = null;

        try {

            // When extras are present, the caller passed an EventLogListItem. Its time string
            // becomes the shared start time that OnNetEventOccurred parses once the socket
            // connects.
            if (getIntent().getExtras() != null) {
                eli = (EventLogListItem) getIntent().getSerializableExtra("EventLogListItem");
                GlobalACS.m_strEventTime = eli.getTime();
            }

            // Routes ACS server events to this activity, so the video-info reply (event 2130)
            // lands in OnNetEventOccurred.
            if (GlobalACS.m_acsServer != null) {
                GlobalACS.m_acsServer.SetListener(this);
            }

            m_MainAC = this;

            setContentView(R.layout.activity_event_log_video);
            mCurrentText = (TextView) findViewById(R.id.eventlogvideotitle);
            mCurrentText.setText(eli.getDeviceName());


            navigBack = (ImageView) findViewById(R.id.backelogvideo);
            // The back icon changes to its pressed image, and the close is posted rather than done
            // here. handleMessage then closes the socket, clears the view and finishes.
            navigBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigBack.setImageResource(R.drawable.back_click);
                    if (m_Activity_VODEvent != null) {
                        Message msg = new Message();
                        msg.what = UserDefineMessage.DF_ACTIVE_VOD_EXIT;  // close
                        m_Activity_VODEvent.sendMessage(msg);
                    }
                }
            });
            // The video view draws from slot 0 of Global.m_abitmapMain, which its id picks. The bar
            // holds the play controls.
            m_MainFrameLayout = (FrameLayout) findViewById(R.id.eventlogvideoview);
            m_VideoView = new DVRView(this, Global.VideoDisplay.videoWidth, this, this, this, this, "VOD");
            m_VideoView.setId(0);
            m_aVideoView[0] = m_VideoView;
            m_MainFrameLayout.addView(m_VideoView);
            m_BottomBarFrameLayout1 = (FrameLayout) findViewById(R.id.eventlogvideobar);
            m_BottomBar = new BottomBar(this, this, "VOD");
            m_BottomBarFrameLayout1.addView(m_BottomBar);
            // Created on the main thread with this as the callback, so handleMessage runs there no
            // matter which thread posts the message.
            m_Activity_VODEvent = new Handler(this);
            m_JASocket = new JASocket(this);
            // Sent once the handler and the socket exist, so a quick reply is not dropped. The reply
            // comes back as event 2130, which posts message 52 and starts DeviceConnect.
            ACSClient.SendGetVideoInfoPacket(eli.getVideoTag());
        }
        catch (Exception ex) {
        }
    }


    /**
     * Scales by the system display density and truncates toward zero. Example: 54 dp at density
     * 2.0 gives 108 px.
     */
    public static int dpToPx(int dp)
    {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int)(dp * density);
    }

    /**
     * Divides by the system display density and truncates. Example: 108 px at density 2.5 gives
     * 43.2, returned as 43.
     */
    public static int pxToDp(int px)
    {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int)(px / density);
    }

    /**
     * Analytics start and stop reports are paired with onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Closes the device connection, if one is open, before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (m_JASocket != null && m_JASocket.IsConnect()) m_JASocket.Close();

        super.onDestroy();
    }

    /**
     * Replays from the event start. The pause button is unchecked, and m_uiStartTime is split into
     * a date string and a time string. Both use the device's default time zone, the same zone used
     * to parse the start time, so the event's own strings come back. onEventVideo then looks up
     * the matching recorded entry.
     */
    public void doRewind()
    {
        long uiRewindTime = m_uiStartTime;
        m_BottomBar.SetItemCheck(BottomBar.BB_VOD_PAUSE, false);

        SimpleDateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(uiRewindTime);
        String strDate = dateFormatDate.format(date);

        SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm:ss");
        Date time = new Date(uiRewindTime);
        String strTime = dateFormatTime.format(time);

        System.out.println(strDate + "    " + strTime);

        onEventVideo (strDate+" "+strTime, strDate, strTime);
    }

    /**
     * Date.setSeconds replaces the seconds field of the start time, and larger values roll into
     * minutes. Example: a start of 14:30:05 with uiTargetTime 75 becomes 14:31:15. The target is
     * not added to the original seconds.
     */
    public void  doSeekPosition(int uiTargetTime)
    {

        long uiRewindTime = m_uiStartTime ;
        m_BottomBar.SetItemCheck(BottomBar.BB_VOD_PAUSE, false);

        SimpleDateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(uiRewindTime);
        date.setSeconds(uiTargetTime);
        String strDate = dateFormatDate.format(date);

        SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm:ss");
        Date time = new Date(date.getTime());
        String strTime = dateFormatTime.format(time);

        System.out.println(strDate + "    " + strTime);

        onEventVideo (strDate+" "+strTime, strDate, strTime);
    }

    /**
     * Steps back 15 seconds from the last received frame. Example: a last frame at 14:30:20
     * requests 14:30:05. Both strings are formatted from the same instant, so a step across
     * midnight also moves the date.
     */
    public void doBackward15Sec()
    {
        m_BottomBar.SetItemCheck(BottomBar.BB_VOD_PAUSE, false);
        // m_uiLastSec is the time of the last frame received, in milliseconds (OnRecvBIN_Video).
        long uiCurRewindTime = m_uiLastSec - sec15Const;

        SimpleDateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(uiCurRewindTime);
        String strDate = dateFormatDate.format(date);

        SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm:ss");
        Date time = new Date(uiCurRewindTime);
        String strTime = dateFormatTime.format(time);

        System.out.println(strDate + "    " + strTime);

        onEventVideo (strDate+" "+strTime, strDate, strTime);
    }

    /**
     * Steps 15 seconds past the last received frame, for example from 14:30:20 to 14:30:35. Unlike
     * the backward step, it leaves the pause button's check state as it is.
     */
    public void doForward15Sec()
    {
        long uiCurForwardTime = m_uiLastSec + sec15Const;

        SimpleDateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(uiCurForwardTime);
        String strDate = dateFormatDate.format(date);

        SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm:ss");
        Date time = new Date(uiCurForwardTime);
        String strTime = dateFormatTime.format(time);

        System.out.println(strDate + "    " + strTime);

        onEventVideo (strDate+" "+strTime, strDate, strTime);
    }

    /**
     * Jumps to 60 seconds after the event start, not after the current position. Repeated presses
     * therefore request the same time, for example 14:31:05 for a start of 14:30:05.
     */
    public void doFastForward()
    {
        long uiForwardTime = m_uiStartTime;
        uiForwardTime += sec60Const;


        SimpleDateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(uiForwardTime);
        String strDate = dateFormatDate.format(date);

        SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm:ss");
        Date time = new Date(uiForwardTime);
        String strTime = dateFormatTime.format(time);

        System.out.println(strDate + "    " + strTime);

        onEventVideo (strDate+" "+strTime, strDate, strTime);
    }

    /**
     * Each jump button is unchecked before it seeks. The pause button toggles based on the
     * socket's play status instead.
     */
    @Override
    public void onBottomBarTouch(int nID) {
        System.out.println("onBottomBarTouch\n\n\n\n\n");
        switch (nID) {
            case BottomBar.BB_VOD_GOTOFIRST:
                m_BottomBar.SetItemCheck(nID, false);
                doRewind();
                break;
            case BottomBar.BB_VOD_BACKWARD:
                m_BottomBar.SetItemCheck(nID, false);
                doBackward15Sec();
                break;
            case BottomBar.BB_VOD_PAUSE:
                System.out.println("BB_VOD_PAUSE");

                // When not playing forward, all five buttons are disabled and play is requested.
                // They stay disabled until event 47 or event 56 re-enables them. When playing
                // forward, the buttons are enabled and playback is paused.
                if (m_JASocket.VOD_GetPlayStatus() != Global.PC_ForwardPlay) {
                    System.out.println("PLAY DEFAULT");
                    m_BottomBar.SetItemEnable(BottomBar.BB_VOD_PAUSE, false);
                    m_BottomBar.SetItemEnable(BottomBar.BB_VOD_FORWARD, false);
                    m_BottomBar.SetItemEnable(BottomBar.BB_VOD_BACKWARD, false);
                    m_BottomBar.SetItemEnable(BottomBar.BB_VOD_GOTOFIRST, false);
                    m_BottomBar.SetItemEnable(BottomBar.BB_VOD_GOTOLAST, false);

                    m_JASocket.VOD_SENDPLY();
                }
                else {
                    m_BottomBar.SetItemEnable(BottomBar.BB_VOD_PAUSE, true);
                    m_BottomBar.SetItemEnable(BottomBar.BB_VOD_FORWARD, true);
                    m_BottomBar.SetItemEnable(BottomBar.BB_VOD_BACKWARD, true);
                    m_BottomBar.SetItemEnable(BottomBar.BB_VOD_GOTOFIRST, true);
                    m_BottomBar.SetItemEnable(BottomBar.BB_VOD_GOTOLAST, true);

                    m_JASocket.VOD_PlayPause();
                }
                break;
            case BottomBar.BB_VOD_FORWARD:
                m_BottomBar.SetItemCheck(nID, false);
                doForward15Sec();
                break;
            case BottomBar.BB_VOD_GOTOLAST:
                m_BottomBar.SetItemCheck(nID, false);
                doFastForward();
                break;
        }
    }

    /**
     * A long press only shows a toast that names the button's action; it sends nothing to the
     * device.
     */
    @Override
    public void onBottomBarLongTouch(int nID) {
        System.out.println("   onBottomBarLongTouch   \n\n\n\n\n");
        switch (nID) {
            case BottomBar.BB_VOD_GOTOFIRST:
                Toast toastFirst = Toast.makeText(this, "Go To First playback", Toast.LENGTH_SHORT);
                toastFirst.show();
                break;
            case BottomBar.BB_VOD_BACKWARD:
                Toast toastReduce = Toast.makeText(this, "Reduce the speed of image playback", Toast.LENGTH_SHORT);
                toastReduce.show();
                break;
            case BottomBar.BB_VOD_PAUSE:
                Toast toastPause = Toast.makeText(this, "Instant Stop/Play", Toast.LENGTH_SHORT);
                toastPause.show();
                break;
            case BottomBar.BB_VOD_FORWARD:
                Toast toastIncrease = Toast.makeText(this, "Increase the speed of image playback", Toast.LENGTH_SHORT);
                toastIncrease.show();
                break;
            case BottomBar.BB_VOD_GOTOLAST:
                Toast toastLast = Toast.makeText(this, "Go To Last Playback", Toast.LENGTH_SHORT);
                toastLast.show();
                break;
        }
    }

    /**
     * Events whose source is the video socket drive playback. All other events come from the ACS
     * server and are handled in the else branch. Error and disconnect cases are posted to the
     * handler, so their alerts are built in handleMessage on the main thread.
     */
    @Override
    public void OnNetEventOccurred(JASocket.MyEvent m_Event) {

        if (m_Event.getSource() == m_JASocket) {
            if (41 == m_Event.GetEventID()) {
                OnConnect(m_JASocket.GetSystemInfo());
                // Playback starts at the time of the event this screen was opened for.
                String strEventTime = GlobalACS.m_strEventTime;
                // The stored event time has the form "<date> <time>". The first token becomes
                // strDate and the second strTime, for example "14:30:05". A missing token stays an
                // empty string.
                StringTokenizer st = new StringTokenizer(strEventTime, " ");
                String strDate = "";
                String strTime = "";

                if (st.hasMoreTokens())
                    strDate = st.nextToken();

                if (st.hasMoreTokens())
                    strTime = st.nextToken();

              System.out.println( "Event Duration " + strEventTime + "" );

                System.out.println("\n\n\n\n\n");

                // The full string is parsed in the default time zone, giving milliseconds that
                // doRewind and doFastForward can format back into the same wall-clock strings.
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date eventDate = null;
                try {
                    eventDate = format1.parse(strEventTime);
                } catch (ParseException e) {
                }

                m_uiStartTime =eventDate.getTime();

                onEventVideo (strEventTime, strDate, strTime);
            }
            else if (42 == m_Event.GetEventID()) {
                if (m_Activity_VODEvent != null) {
                    Message msg = new Message();
                    // 29 matches the case in handleMessage that shows "Host Disconnected.".
                    msg.what = 29;
                    msg.arg1 = 0;
                    msg.arg2 = 0;

                    m_Activity_VODEvent.sendMessage(msg);
                }
            }
            else if (52 == m_Event.GetEventID()) {
                if (m_Activity_VODEvent != null) {
                    Message msg = new Message();
                    msg.what = UserDefineMessage.DF_JASOCKET_AUTHENTICATION_ERROR;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    m_Activity_VODEvent.sendMessage(msg);
                }
            }
            else if (54 == m_Event.GetEventID()) {
                if (m_Activity_VODEvent != null) {
                    Message msg = new Message();
                    msg.what = UserDefineMessage.DF_JASOCKET_WRONG_PARAM_ERROR;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    m_Activity_VODEvent.sendMessage(msg);
                }
            }
            else if (53 == m_Event.GetEventID()) {
                if (m_Activity_VODEvent != null) {
                    Message msg = new Message();
                    msg.what = UserDefineMessage.DF_JASOCKET_MAX_USER_OVER_ERROR;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    m_Activity_VODEvent.sendMessage(msg);
                }
            }
            else if (44 == m_Event.GetEventID()) {
                OnRecvBIN_Audio(m_JASocket.GetAudioStreamInfo());
            }
            else if (43 == m_Event.GetEventID()) {
                OnRecvBIN_Video(m_JASocket.GetVideoStreamInfo());
            }
            else if (48 == m_Event.GetEventID()) {
            }
            else if (45  == m_Event.GetEventID()) {
                System.out.println( "VOD SRL Result");

            } else if  (55  == m_Event.GetEventID()) {

                System.out.println( "VOD SPS Result");
                // Event 55 answers the position request, so play is requested next. This makes the
                // device start streaming from the new position.
                m_JASocket.VOD_SENDPLY();

            } else if (46 == m_Event.GetEventID()) {

            } else if (47 == m_Event.GetEventID()) {
                System.out.println( "EID_VODPLAYRESULT" );
                // A paused result locks the buttons and asks for play again. A forward-play result
                // unlocks every button except pause.
                if(Global.PC_Pause == m_Event.GetPlayStatus())
                {
                    System.out.println( "PC_PAUSE" );
                    m_BottomBar.SetItemEnable(BottomBar.BB_VOD_PAUSE, false);
                    m_BottomBar.SetItemEnable(BottomBar.BB_VOD_FORWARD, false);
                    m_BottomBar.SetItemEnable(BottomBar.BB_VOD_BACKWARD, false);
                    m_BottomBar.SetItemEnable(BottomBar.BB_VOD_GOTOFIRST, false);
                    m_BottomBar.SetItemEnable(BottomBar.BB_VOD_GOTOLAST, false);

                    m_JASocket.VOD_SENDPLY();
                }
                else if( Global.PC_ForwardPlay == m_Event.GetPlayStatus())
                {
                    System.out.println( "PC_FORWARDPLAY" );
                    m_BottomBar.SetItemEnable(BottomBar.BB_VOD_PAUSE, false);
                    m_BottomBar.SetItemEnable(BottomBar.BB_VOD_FORWARD, true);
                    m_BottomBar.SetItemEnable(BottomBar.BB_VOD_BACKWARD, true);
                    m_BottomBar.SetItemEnable(BottomBar.BB_VOD_GOTOFIRST, true);
                    m_BottomBar.SetItemEnable(BottomBar.BB_VOD_GOTOLAST, true);
                }

            }
            else if (56 == m_Event.GetEventID()) {
                // With no recording at the requested time, all five buttons are re-enabled so the
                // user can try another time.
                System.out.println( "NO DATA FOUND" );
                m_BottomBar.SetItemEnable(BottomBar.BB_VOD_PAUSE, true);
                m_BottomBar.SetItemEnable(BottomBar.BB_VOD_FORWARD, true);
                m_BottomBar.SetItemEnable(BottomBar.BB_VOD_BACKWARD, true);
                m_BottomBar.SetItemEnable(BottomBar.BB_VOD_GOTOFIRST, true);
                m_BottomBar.SetItemEnable(BottomBar.BB_VOD_GOTOLAST, true);
            }

        }
        else {
            if (41 == m_Event.GetEventID()) {

            } else if (42 == m_Event.GetEventID()) {
                // Disconnect of the ACS server, as opposed to the video socket, which posts 29 in
                // the branch above.
                if (m_Activity_VODEvent != null) {
                    Message msg = new Message();
                    msg.what = UserDefineMessage.DF_ACS_DISCONNECTED;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    m_Activity_VODEvent.sendMessage(msg);
                }
            }
            else if (52 == m_Event.GetEventID() || 54 == m_Event.GetEventID() || 53 == m_Event.GetEventID()) {

            } else if (2120 == m_Event.GetEventID()) {
                System.out.println("Set Door Lock Call");
            } else if (2127 == m_Event.GetEventID()) {
                System.out.println("Get Door Lock Call");
            }
            else if (2130 == m_Event.GetEventID()) {
                System.out.println( "Video Info Result");
                if (m_Activity_VODEvent != null) {
                    Message msg = new Message();
                    msg.what = UserDefineMessage.DF_VOD_RECONNECT;  // connect to the video device
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    m_Activity_VODEvent.sendMessage(msg);
                }
            }
            // Only events from the ACS server have their id cleared after handling; socket events
            // keep theirs.
            m_Event.SetEventID(0);
        }
    }

    /**
     * Runs on the socket's connect event, before the start time is parsed. Stores the device info
     * and passes it to the view, and caps the layout for IP cameras. It also resets the
     * group-of-pictures (GOP) id for all 16 channels to -1, so each channel's next accepted frame
     * must carry id 0. Finally it posts channel 0 to onSetSelectChannel.
     */
    public void OnConnect(Global.VMSystemInfo systemInfo) {
        m_SystemInfo = systemInfo;

        m_lFirstCurrentTime = 0;
        m_lFirstImageTime = 0;
        m_aVideoView[0].SetSystemInfo(m_SystemInfo);

        if (m_SystemInfo.bIsIPCAM)
            m_iLayoutModeMax = 1;

        int channel = Global.VideoDisplay.m_iVODSelectChannel;


        for (int i = 0; i < 16; i++)
            Global.m_aiGOPID[i] = -1;

        // Send Message
        if (m_Activity_VODEvent != null) {

            Message msg = new Message();
            msg.what = UserDefineMessage.DF_SET_CHANNEL;
            msg.arg1 = 0;
            m_Activity_VODEvent.sendMessage(msg);

        }

    }

    public void OnDisconnect(JASocket socket) {

        m_SystemInfo = null;
    }

    public void OnRecvBIN_Video(Global.VMVideoStreamInfo  videoStreamInfo) {
        int width  = videoStreamInfo.iWidth;
        int height = videoStreamInfo.iHeight;
        long currentTime = videoStreamInfo.iSec;

        // A frame is accepted only if its GOP id is one past the stored id for its channel, or 0.
        // Example: with stored id 4, a frame with id 5 passes and a frame with id 7 fails. A
        // failure stores -1, after which only a frame with id 0 is accepted. This method reads the
        // stored id but only ever writes -1.
        if (videoStreamInfo.iGOPID != (Global.m_aiGOPID[videoStreamInfo.iChannel]+1) && videoStreamInfo.iGOPID != 0) {

            Global.m_aiGOPID[videoStreamInfo.iChannel] = -1;
            return;
        }

        // The 15-second steps count from this frame's time, kept in milliseconds.
        m_uiLastSec = currentTime * 1000;

        // layout check
        if (m_PrevWidth != videoStreamInfo.iWidth || m_PrevHeight != videoStreamInfo.iHeight) {
            m_aVideoView[0].ClearDrawRect();
            m_PrevWidth = videoStreamInfo.iWidth;
            m_PrevHeight = videoStreamInfo.iHeight;
        }
    }

    /**
     * The audio manager is created lazily here when audio is switched on. Audio is decoded only
     * for IP cameras, into the shared Global.m_abBuffer, and only a positive byte count is passed
     * on, and only if a manager exists.
     */
    public void OnRecvBIN_Audio(Global.VMAudioStreamInfo audioStreamInfo) {
        if(m_AudioPress == true && m_AudioMgr == null)
        {
            m_AudioMgr = new AudioMgr();
            m_AudioMgr.Initialize();
        }

        if(Global.m_SystemInfo.bIsIPCAM)
        {
            int audioSize = CodecUtil.DecodeAudio(audioStreamInfo.iDataSize, audioStreamInfo.iSliceCount, audioStreamInfo.iSliceSize, audioStreamInfo.byteData, Global.m_abBuffer);

            if( 0 < audioSize  )
            {
                if( null != m_AudioMgr )
                {
                    m_AudioMgr.SendToAudioData(Global.m_abBuffer, audioSize);
                }
            }
        }

    }

    /**
     * A refused request is handled like a press on the pause button, which toggles play or pause
     * based on the current play status.
     */
    public void OnRecvNAK(JASocket socket, byte[] nakData) {
        onBottomBarTouch(BottomBar.BB_VOD_PAUSE);
    }

    /**
     * The PTZ, grade and channel overlays are hidden and scale mode is turned off right away. The
     * layout change itself is posted, and handleMessage passes arg1 and arg2 to onSetLayoutMode.
     */
    public void SetLayoutMode(int iLayoutMode, int mode) {
        m_VideoView.setPTZControlVisible(false);
        m_VideoView.setGradeControlVisible(false);
        m_VideoView.setChannelControlVisible(false);
        m_VideoView.setScaleMode(false);
        if ( m_Activity_VODEvent != null) {
            Message msg = new Message();
            msg.what = UserDefineMessage.DF_SET_LAYOUTMODE;
            msg.arg1 = iLayoutMode;
            msg.arg2 = mode;
            m_Activity_VODEvent.sendMessage(msg);
        }
    }

    /**
     * Does nothing until a device is connected. Only mode 1 resizes view slot 0 to the full
     * display video width and height. Every mode that passes the guard is stored.
     */
    public void onSetLayoutMode(int iLayoutMode, int nSubIdx)
    {
	if( m_SystemInfo == null  )  return;

        if (iLayoutMode == 1) {
            m_aVideoView[0].setViewLayoutMode(1, 0, 0, Global.VideoDisplay.videoWidth, Global.VideoDisplay.videoHeight);
        }

        int selectChannel = Global.VideoDisplay.m_iVODSelectChannel;
        boolean bIsIPCAM = Global.m_SystemInfo.bIsIPCAM;

        m_iLayoutMode = iLayoutMode;
    }

    /**
     * Returning false lets the Handler also call its own handleMessage, which does nothing for a
     * plain Handler. For each list request below, success fills the list and leaves the case
     * early. Failure falls through to resetBottomBar and the "No Data Found" alert.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case UserDefineMessage.DF_ACTIVE_VOD_EXIT:
                if (m_JASocket != null && m_JASocket.IsConnect()) m_JASocket.Close();
                m_VideoView.clearView();
                m_VideoView.clearBackgroundDrawable();
                finish();
                break;
            // The alert's OK button only closes it; nothing is retried.
            case UserDefineMessage.DF_VOD_GOTO_FIRST:
                if (false == m_JASocket.VOD_GotoFirst())
                    new AlertDialog.Builder(this).
                            setIcon(R.drawable.addinfo_click).
                            setTitle("Warning").
                            setMessage("Fail to request recording info!").
                            setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int sumthin) {
                                }
                            }).
                            show();
                break;
            case UserDefineMessage.DF_VOD_RECONNECT:
                DeviceConnect();
                break;
            case UserDefineMessage.DF_SET_CHANNEL:
                onSetSelectChannel(msg.arg1);
                break;
            case UserDefineMessage.DF_SET_DATATIME:
                onSetDateText(msg.arg1);
                break;
            case UserDefineMessage.DF_SET_LAYOUTMODE:
                onSetLayoutMode(msg.arg1, msg.arg2);
                break;

            // GOTO TIME ANY
            case UserDefineMessage.DF_VOD_GOTO:
                m_JASocket.VOD_GotoNearPosition(m_strGotoDate, m_strGotoTime);
                m_ProgressConstraintLayout.setVisibility(View.INVISIBLE);
                break;
            // Channel titles are 1-based, so channel index 0 shows as "CH1". The bottom bar is
            // hidden while the date list is open; onListViewClose shows it again.
            case UserDefineMessage.DF_VOD_GETDATES:
                m_ProgressConstraintLayout.setVisibility(View.INVISIBLE);
                if (true == m_JASocket.VOD_RequestDatesInfo()) {
                    if (m_JASocket.VOD_GetDatesInfoCount() > 0) {
                        m_ListViewDates.ClearItems();
                        m_ListViewDates.SetTitle("Date(CH" + Integer.toString(m_JASocket.VOD_GetSelectChannel() + 1) + ")");
                        m_ListViewDates.setVisibility(View.VISIBLE);
                        m_BottomBarFrameLayout1.setVisibility(View.INVISIBLE);
                        for (int i = 0; i < m_JASocket.VOD_GetDatesInfoCount(); i++)
                            m_ListViewDates.AddItem(m_JASocket.VOD_GetDatesInfo(i).strDate);
                        break;
                    }
                }
                resetBottomBar();
                MakeErrorAlert("No Data Found with this Time Accuracy.");
                break;
            case UserDefineMessage.DF_VOD_GETHOURS:
                m_ProgressConstraintLayout.setVisibility(View.INVISIBLE);
                if (true == m_JASocket.VOD_RequestHoursInfo(m_strGotoDate)) {
                    if (m_JASocket.VOD_GetHoursInfoCount() > 0) {
                        m_ListViewHours.ClearItems();
                        m_ListViewHours.SetTitle("Hour(CH" + Integer.toString(m_JASocket.VOD_GetSelectChannel() + 1) + ")");
                        m_ListViewHours.setVisibility(View.VISIBLE);
                        // Each hour item is "<date> HH:00". onListViewItemSelect later stores the
                        // chosen item in m_strGotoHour.
                        for (int i = 0; i < m_JASocket.VOD_GetHoursInfoCount(); i++)
                            m_ListViewHours.AddItem(String.format("%s %02d:00",
                                    m_strGotoDate,
                                    m_JASocket.VOD_GetHoursInfo(i).iHour));
                        break;
                    }
                }
                resetBottomBar();
                MakeErrorAlert("No Data Found with this Time Accuracy.");
                break;
            case UserDefineMessage.DF_VOD_GETMINUTES:
                m_ProgressConstraintLayout.setVisibility(View.INVISIBLE);
                // cut the date part off the selected hour item
                if (true == m_JASocket.VOD_RequestMinutesInfo(m_strGotoDate, m_strGotoHour.substring(11) + ":00",
                        m_strGotoDst)) {
                    if (m_JASocket.VOD_GetMinutesInfoCount() > 0) {
                        m_ListViewMinutes.ClearItems();
                        m_ListViewMinutes.setVisibility(View.VISIBLE);
                        for (int i = 0; i < m_JASocket.VOD_GetMinutesInfoCount(); i++)
                            m_ListViewMinutes.AddItem(String.format("%s %02d:%02d",
                                    m_strGotoDate,
                                    m_JASocket.VOD_GetMinutesInfo(i).iHour,
                                    m_JASocket.VOD_GetMinutesInfo(i).iMinute));
                        break;
                    }
                }
                resetBottomBar();
                MakeErrorAlert("No Data Found with this Time Accuracy.");
                break;
            // Does not query the device again; it filters the minute entries fetched for the
            // chosen hour.
            case UserDefineMessage.DF_VOD_GETSECTIONS:
                m_ProgressConstraintLayout.setVisibility(View.INVISIBLE);
                if (m_JASocket.VOD_GetMinutesInfoCount() > 0) {
                    m_ListViewSections.ClearItems();
                    m_ListViewSections.SetTitle("Section(CH" + Integer.toString(m_JASocket.VOD_GetSelectChannel() + 1) + ")");
                    m_ListViewSections.setVisibility(View.VISIBLE);
                    for (int i = 0; i < m_JASocket.VOD_GetMinutesInfoCount(); i++) {
                        String s = String.format("%s %02d:%02d",
                                m_JASocket.VOD_GetMinutesInfo(i).strDate,
                                m_JASocket.VOD_GetMinutesInfo(i).iHour,
                                m_JASocket.VOD_GetMinutesInfo(i).iMinute);
                        // Only entries whose "<date> HH:mm" equals the chosen minute item are
                        // listed, each with its section number appended, for example "<date> 14:30
                        // 2".
                        if (0 == m_strGotoMinute.compareTo(s))
                            m_ListViewSections.AddItem(String.format("%s %02d:%02d %d",
                                    m_strGotoDate,
                                    m_JASocket.VOD_GetMinutesInfo(i).iHour,
                                    m_JASocket.VOD_GetMinutesInfo(i).iMinute,
                                    m_JASocket.VOD_GetMinutesInfo(i).iSection));
                    }
                } else {
                    resetBottomBar();
                    MakeErrorAlert("No Data Found with this Time Accuracy.");
                }
                break;
            case UserDefineMessage.DF_JASOCKET_AUTHENTICATION_ERROR:
                MakeErrorAlert("Authentication fail.");
                break;
            // Sent for socket event 42.
            case 29:
                MakeErrorAlert("Host Disconnected.");
                break;
            case UserDefineMessage.DF_JASOCKET_MAX_USER_OVER_ERROR:
                MakeErrorAlert("Max Over User.");
                break;
            case UserDefineMessage.DF_JASOCKET_WRONG_PARAM_ERROR:
                MakeErrorAlert("Wrong Parameter Receive.");
                break;
        }
        return false;
    }

    /**
     * Marks pause as checked and enables the four jump buttons. Pause's own enabled state is not
     * changed here.
     */
    private void resetBottomBar()
    {
        m_BottomBar.SetItemCheck(BottomBar.BB_VOD_PAUSE, true);
        m_BottomBar.SetItemEnable(BottomBar.BB_VOD_FORWARD,  true);
        m_BottomBar.SetItemEnable(BottomBar.BB_VOD_BACKWARD,   true);
        m_BottomBar.SetItemEnable(BottomBar.BB_VOD_GOTOFIRST,   true);
        m_BottomBar.SetItemEnable(BottomBar.BB_VOD_GOTOLAST,  true);
    }

    /**
     * The argument is in seconds and is multiplied as a long, so large values do not overflow. The
     * text is formatted at a fixed offset nine hours behind GMT, whatever the device's zone.
     */
    public void onSetDateText(long uiTotalSec) {
        String str_date;
        Date date = new Date(uiTotalSec * 1000);
        SimpleDateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        dateFormatDate.setTimeZone(TimeZone.getTimeZone("GMT-9"));
        str_date = dateFormatDate.format(date);
        m_TextView_DateTime.setText(str_date);
    }

    /**
     * Each goto-menu button pauses playback first. Choosing a time clears the goto strings, so the
     * first date and time picked always differ from the stored ones and are accepted.
     */
    @Override
    public void onClick(View v) {
        if (m_btnGotoMenu[DF_GOTOMENU_SELECTTIME] == v) {
            m_JASocket.VOD_PlayPause();
            m_strGotoDate = "";
            m_strGotoTime = "";
            m_DatePickerDialog.show();
        }
        else if (m_btnGotoMenu[DF_GOTOMENU_FIRST] == v) {
            m_JASocket.VOD_PlayPause();
            m_JASocket.VOD_GotoFirst();
        }
        else if (m_btnGotoMenu[DF_GOTOMENU_LAST] == v) {
            m_JASocket.VOD_PlayPause();
            m_JASocket.VOD_GotoLast();
        }
    }

    /**
     * Pauses, closes the channel panel and blanks the picture before the channel change is posted.
     * Frames from the old channel are not left on screen while the switch runs in handleMessage.
     */
    public void OnChannelButton_Up(int selIdx) {
        m_ProgressConstraintLayout.setVisibility(View.VISIBLE);

        m_JASocket.VOD_PlayPause();
        m_VideoView.setChannelControlVisible(false);
        m_VideoView.clearView();

        if (m_Activity_VODEvent != null) {
            Message msg = new Message();
            msg.what = UserDefineMessage.DF_SET_CHANNEL;
            msg.arg1 = selIdx;
            m_Activity_VODEvent.sendMessage(msg);
        }
    }
    public void OnChannelButton_Down(int selIdx) {
    }

    /**
     * A recorded clip has no camera to steer and no picture settings to send, so presses and
     * releases on the PTZ and grade panels do nothing.
     */
    public void OnPTZ_Up_Down() {}
    public void OnPTZ_Up_Up() {}
    public void OnPTZ_Down_Down() {}
    public void OnPTZ_Down_Up() {}
    public void OnPTZ_Left_Down() {}
    public void OnPTZ_Left_Up() {}
    public void OnPTZ_Right_Down() {}
    public void OnPTZ_Right_Up() {}
    public void OnPTZ_ZoomIn_Down() {}
    public void OnPTZ_ZoomIn_Up() {}
    public void OnPTZ_ZoomOut_Down() {}
    public void OnPTZ_ZoomOut_Up() {}
    public void OnGR_BtDown_Down() {}
    public void OnGR_BtDown_Up() {}
    public void OnGR_BtUp_Down() {}
    public void OnGR_BtUp_Up() {}
    public void OnGR_CtDown_Down() {}
    public void OnGR_CtDown_Up() {}
    public void OnGR_CtUp_Down() {}
    public void OnGR_CtUp_Up() {}
    public void OnGR_HuDown_Down() {}
    public void OnGR_HuDown_Up() {}
    public void OnGR_HuUp_Down() {}
    public void OnGR_HuUp_Up() {}
    public void OnGR_SpDown_Down() {}
    public void OnGR_SpDown_Up() {}
    public void OnGR_SpUp_Down() {}
    public void OnGR_SpUp_Up() {}
    public void OnGR_StDown_Down() {}
    public void OnGR_StDown_Up() {}
    public void OnGR_StUp_Down() {}
    public void OnGR_StUp_Up() {}

    /**
     * Resets the 15-second reference and sends the new channel to both the view and the socket, so
     * drawing and requests use the same index.
     */
    public void onSetSelectChannel(int nSelectChannel) {
        m_uiLastSec = 0;

        m_aVideoView[0].SetSelectChannel(nSelectChannel);
        m_JASocket.VOD_SetSelectChannel(nSelectChannel);
    }

    /**
     * Steps the current channel's time back by one hour, for example 7200 to 3600. A zero slot is
     * left alone, so a step that lands on 0 blocks further steps until the slot is set again.
     */
    public void OnPrevHour() {
        if (m_nCurrentTimeSec[m_nCurrentChannel] == 0) {
            return ;
        }
        m_nCurrentTimeSec[m_nCurrentChannel] -= 3600;
    }

    public void OnNextHour() {
        if (m_nCurrentTimeSec[m_nCurrentChannel] == 0) {
            return ;
        }
        m_nCurrentTimeSec[m_nCurrentChannel] += 3600;
    }

    /**
     * Records the orientation in Global.m_bIsVertical, which ShowTotalMenu reads. Any orientation
     * other than landscape or portrait leaves the flag unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            Global.m_bIsVertical = false;
        }
        else if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            Global.m_bIsVertical = true;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A single tap is only forwarded to the handler as DF_SCREEN_TOUCH_SINGLE with zero arguments.
     */
    @Override
    public void onDVRViewSingleTouch(DVRView dvrView) {
        if (m_Activity_VODEvent != null) {
            Message msg = new Message();
            msg.what = UserDefineMessage.DF_SCREEN_TOUCH_SINGLE;
            msg.arg1 = 0;
            msg.arg2 = 0;
            m_Activity_VODEvent.sendMessage(msg);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based
        String strDate = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
        // The time picker opens only when the date differs from the stored one, so choosing the
        // same date again does nothing.
        if (m_strGotoDate.compareTo(strDate) != 0) {
            m_strGotoDate = strDate;
            m_TimePickerDialog.show();
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Seconds are fixed at 00. A time equal to the stored one is ignored; a new one is stored
        // and the jump is posted as DF_VOD_GOTO.
        String strTime = String.format("%02d:%02d:00", hourOfDay, minute);
        if (strTime.compareTo(m_strGotoTime) != 0) {
            m_strGotoTime = strTime;
            System.out.print("VOD Goto Date = ");
            System.out.print(m_strGotoDate);
            System.out.print(",Time = ");
            System.out.println(m_strGotoTime);
            m_ProgressConstraintLayout.setVisibility(View.INVISIBLE);
            if (m_Activity_VODEvent != null) {
                Message msg = new Message();
                msg.what = UserDefineMessage.DF_VOD_GOTO;
                m_Activity_VODEvent.sendMessage(msg);
            }
        }
    }

    @Override
    public void onDVRViewScaleMode(boolean fScale) {
    }

    @Override
    public void onDVRViewDoubleTouch(DVRView dv, int nIndex) {
    }

    @Override
    public void onDVRViewFlingNext(DVRView dv) {
    }

    @Override
    public void onDVRViewFlingPrev(DVRView dv) {
    }

    public void OnError(int iErrorCode)
    {
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {

    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {

    }

    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        return null;
    }

    @Override
    public void WaitingCancel() {

    }

    /**
     * Closing the date list brings back the bottom bar it hid. Closing the hour or minute list
     * only hides that list.
     */
    @Override
    public void onListViewClose(View listView) {
        if (listView == m_ListViewDates) {
            m_ListViewDates.setVisibility(View.INVISIBLE);
            m_BottomBarFrameLayout1.setVisibility(View.VISIBLE);
        }
        else if (listView == m_ListViewHours) {
            m_ListViewHours.setVisibility(View.INVISIBLE);
        }
        else if (listView == m_ListViewMinutes) {
            m_ListViewMinutes.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Selection walks down from date to hour to minute, then to section when needed. Each step
     * stores its item and posts the next request.
     */
    @Override
    public void onListViewItemSelect(View listView, String strItem) {
        // Item Null check
        if ("" == strItem)  return;

        // Date Check
        if (listView == m_ListViewDates) {
            m_ProgressConstraintLayout.setVisibility(View.VISIBLE);
            m_strGotoDate = strItem;
            if (m_Activity_VODEvent != null) {
                Message msg = new Message();
                msg.what = UserDefineMessage.DF_VOD_GETHOURS;
                m_Activity_VODEvent.sendMessage(msg);
            }
        }
        // Hour Check
        else if (listView == m_ListViewHours) {
            // m_strGotoDst defaults to "0" and is then taken from the first hour entry whose
            // "<date> HH:00" equals the chosen item. When this runs on the handler's thread,
            // sendMessage only queues DF_VOD_GETMINUTES, so the loop below finishes before that
            // request reads the flag.
            m_ProgressConstraintLayout.setVisibility(View.VISIBLE);
            m_strGotoHour = strItem;
            m_strGotoDst = "0";
            if (m_Activity_VODEvent != null) {
                Message msg = new Message();
                msg.what = UserDefineMessage.DF_VOD_GETMINUTES;
                m_Activity_VODEvent.sendMessage(msg);
            }
            for (int i = 0; i < m_JASocket.VOD_GetHoursInfoCount(); i++) {
                String s = String.format("%s %02d:00", m_JASocket.VOD_GetHoursInfo(i).strDate, m_JASocket.VOD_GetHoursInfo(i).iHour);
                if (0 == m_strGotoHour.compareTo(s)) {
                    m_strGotoDst =  String.format("%d", m_JASocket.VOD_GetHoursInfo(i).iDst);
                    break;
                }
            }
        }
        // Minute Check
        else if (listView == m_ListViewMinutes) {
            m_strGotoMinute = strItem;
            int nFindDataCount = 0;
            int iFindDataIndex = 0;
            // Counts the minute entries whose "<date> HH:mm:ss" equals the chosen item. The last
            // match is the one kept.
            for (int i = 0; i < m_JASocket.VOD_GetMinutesInfoCount(); i++) {
                if (m_strGotoMinute.compareTo(m_JASocket.VOD_GetMinutesInfo(i).strDate + " " + String.format("%02d:%02d:%02d", m_JASocket.VOD_GetMinutesInfo(i).iHour, m_JASocket.VOD_GetMinutesInfo(i).iMinute, m_JASocket.VOD_GetMinutesInfo(i).iSecond)) == 0) {
                    nFindDataCount++;
                    iFindDataIndex = i;
                }
            }
            // Exactly one match hides every list, restores the bottom bar, and seeks by setting
            // the play position and then going there. Zero or several matches open the section
            // list instead.
            if (1 == nFindDataCount) {
                m_ListViewDates.setVisibility(View.INVISIBLE);
                m_ListViewHours.setVisibility(View.INVISIBLE);
                m_ListViewMinutes.setVisibility(View.INVISIBLE);
                m_BottomBarFrameLayout1.setVisibility(View.VISIBLE);
                m_JASocket.VOD_PlaySetPosition(m_JASocket.VOD_GetMinutesInfo(iFindDataIndex));
                m_JASocket.VOD_GotoPosition(m_JASocket.VOD_GetMinutesInfo(iFindDataIndex));
            }
            else {
                m_ProgressConstraintLayout.setVisibility(View.VISIBLE);
                if (m_Activity_VODEvent != null) {
                    Message msg = new Message();
                    msg.what = UserDefineMessage.DF_VOD_GETSECTIONS;
                    m_Activity_VODEvent.sendMessage(msg);
                }
            }
        }
        else if (listView == m_ListViewSections) {
            m_ListViewDates.setVisibility(View.INVISIBLE);
            m_ListViewHours.setVisibility(View.INVISIBLE);
            m_ListViewMinutes.setVisibility(View.INVISIBLE);
            m_ListViewSections.setVisibility(View.INVISIBLE);
            m_BottomBarFrameLayout1.setVisibility(View.VISIBLE);
            for (int i = 0; i < m_JASocket.VOD_GetMinutesInfoCount(); i++) {
                String s = String.format("%s %02d:%02d %d", m_JASocket.VOD_GetMinutesInfo(i).strDate, m_JASocket.VOD_GetMinutesInfo(i).iHour, m_JASocket.VOD_GetMinutesInfo(i).iMinute, m_JASocket.VOD_GetMinutesInfo(i).iSection);
                if (0 == m_strGotoDate.compareTo(s)) {

                    break;
                }
            }
        }
    }


    /**
     * The seek path shared by the connect handler and the bottom-bar jumps. The first argument is
     * the full "<date> <time>" string; the other two are its parts, passed separately to the
     * minute request.
     */
    public void onEventVideo( String strEventDateTime, String strEventDate, String strEventTime  ) {
        // Item Null check
        if ("" == strEventDateTime)  return;

        int nFindDataCount = 0;
        int iFindDataIndex = 0;
        int nReqCount = 0;
        // When the request fails or returns nothing, nReqCount stays 0 and the alert is shown. The
        // match loop below then has nothing to scan.
        if( true  == m_JASocket.VOD_RequestMinutesInfo(strEventDate, strEventTime ) && m_JASocket.VOD_GetMinutesInfoCount() > 0) {
            nReqCount = m_JASocket.VOD_GetMinutesInfoCount() ;
        } else  {
            resetBottomBar();
            MakeErrorAlert("No Data Found with this Time Accuracy.");
        }

        m_strGotoMinute = strEventDateTime;
         // Stops at the first entry whose "<date> HH:mm:ss" equals the requested string, so the
         // count ends at 0 or 1. Example: "<date> 14:30:05" matches the entry with hour 14, minute
         // 30 and second 5.
         for (int i = 0; i < nReqCount; i++){
              if (m_strGotoMinute.compareTo(m_JASocket.VOD_GetMinutesInfo(i).strDate + " " + String.format("%02d:%02d:%02d", m_JASocket.VOD_GetMinutesInfo(i).iHour, m_JASocket.VOD_GetMinutesInfo(i).iMinute, m_JASocket.VOD_GetMinutesInfo(i).iSecond)) == 0) {
                  nFindDataCount++;
                  iFindDataIndex = i;
                  break;
              }
          }

         System.out.println(m_JASocket.VOD_GetMinutesInfo(0).strDate);
         System.out.println( "  iFindDataIndex" + iFindDataIndex);

          // On a match, the play position is set before the goto request. Without a match, the
          // buttons are reset and the alert is shown.
          if (1 == nFindDataCount) {
              m_JASocket.VOD_PlaySetPosition(m_JASocket.VOD_GetMinutesInfo(iFindDataIndex));
              m_JASocket.VOD_GotoPosition(m_JASocket.VOD_GetMinutesInfo(iFindDataIndex));
          }
          else {
              resetBottomBar();
              MakeErrorAlert("No Data Found with this Time Accuracy.");
          }

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * A fling that drifts more than 250 px vertically is rejected. A horizontal move of more than
     * 120 px at more than 200 px/s swaps which bottom bar shows: right-to-left shows the second
     * bar, left-to-right brings back the first. Every fling that is not rejected returns true.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                return false;
            }
            // right to left swipe
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                m_BottomBarFrameLayout1.setVisibility(View.INVISIBLE);
                m_BottomBarConstraintLayout2.setVisibility(View.VISIBLE);
            }
            else
                // left to right swipe
                if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    m_BottomBarFrameLayout1.setVisibility(View.VISIBLE);
                    m_BottomBarConstraintLayout2.setVisibility(View.INVISIBLE);
                }
        }
        catch (Exception e) {
        }

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * The checks are separate ifs, but a request code matches at most one of them. A DVR-list
     * result of RESULT_FIRST_USER finishes this screen with result 2. A cancelled alarm list,
     * saved-data, setting or no-data screen reconnects only if the socket is no longer connected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RC_DVRLIST == requestCode) {
            if (RESULT_FIRST_USER == resultCode) {
                setResult(2);
                finish();
            }
        }
        if (RC_ALARMLIST == requestCode) {
            if (RESULT_CANCELED == resultCode) {
                if (false == m_JASocket.VOD_IsConnected()) {
                    DeviceConnect();
                }
            }
        }
        if (RC_SAVEDDATA == requestCode) {
            if (RESULT_CANCELED == resultCode) {
                if (false == m_JASocket.VOD_IsConnected()) {
                    DeviceConnect();
                }
            }
        }
        if (RC_SETTING == requestCode) {
            if (RESULT_CANCELED == resultCode) {
                if (false == m_JASocket.VOD_IsConnected()) {
                    DeviceConnect();
                }
            }
        }
        if (RC_NODATA == requestCode) {
            if (RESULT_CANCELED == resultCode) {
                if (false == m_JASocket.VOD_IsConnected()) {
                    DeviceConnect();
                }
            }
        }
    }

    /**
     * Only devices that are not IP cameras are connected, using the address, port, credentials and
     * P2P details from GlobalACS.m_VideoInfo. An IP camera gets an alert, result 2 and finish.
     */
    public void DeviceConnect() {
        if (false == Global.m_SystemInfo.bIsIPCAM) {

            // The connect runs 500 ms later on a Handler bound to the calling thread's looper, so
            // the goto strings below are cleared before the connection is attempted. A failed
            // connect shows the disconnected alert.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (false == m_JASocket.Connect(GlobalACS.m_VideoInfo.strAddress,
                            GlobalACS.m_VideoInfo.iPort,
                            GlobalACS.m_VideoInfo.strUserName,
                            GlobalACS.m_VideoInfo.strPassword,
                            GlobalACS.m_VideoInfo.strP2PID,
                            GlobalACS.m_VideoInfo.strP2PPassword,
                            "",
                            false,
                            "VOD")) {
                        MakeErrorAlert("Host Disconnected.");
                    }
                }
            }, 500);

            m_strGotoDate = "";
            m_strGotoTime = "";
            m_strGotoHour = "";
            m_strGotoDst = "";
            m_strGotoMinute = "";
        }
        else {
            MakeErrorAlert("Device not support playback.");
            setResult(2);
            finish();

        }
    }


    /**
     * The alert cannot be dismissed without a choice. OK only logs. Retry posts DF_VOD_RECONNECT,
     * which calls DeviceConnect again, so every error shown through here offers a reconnect.
     */
    public void MakeErrorAlert(String strMsg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setIcon(R.drawable.addinfo_click).
                setTitle("Alert").
                setMessage(strMsg).
                setCancelable(false).
                setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int sumthin) {
                        System.out.println("OnCLick Activity VOD");
                    }
                }).setNegativeButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (m_Activity_VODEvent != null) {
                    Message msg = new Message();
                    msg.what = UserDefineMessage.DF_VOD_RECONNECT;  // reconnect
                    msg.arg1 = 0;
                    m_Activity_VODEvent.sendMessage(msg);
                }
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    public void OnSearchDateTimeDidChangeWithSection(String strDate, int iHour, int iMinute, int iSection) {

    }

    /**
     * Shows the first bottom bar. In portrait only, the filler height is set to pxToDp(108), which
     * is 36 at density 3.0.
     */
    public void ShowTotalMenu() {
        m_BottomBarFrameLayout1.setVisibility(View.VISIBLE);

        if (true == Global.m_bIsVertical) {
            m_VODBottomFiller.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, pxToDp(108)));
        }
    }

    /**
     * Shows the top menu bar, hides both bottom bars, and collapses the filler to zero height so
     * the video can use that space.
     */
    public void HideTotalMenu() {
        m_MenuBarConstraintLayout.setVisibility(View.VISIBLE);
        m_BottomBarFrameLayout1.setVisibility(View.INVISIBLE);
        m_BottomBarConstraintLayout2.setVisibility(View.INVISIBLE);
        m_VODBottomFiller.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0));
    }}
