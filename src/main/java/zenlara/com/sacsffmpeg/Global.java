/*
 * Gathers the app's shared state and the numeric codes the rest of the program passes around:
 * preference keys, screen-split and stream codes, request and packet codes, camera-control
 * actions, playback commands, network results and parse selectors. The mutable static fields form
 * one store that any class can read or write without locking: display sizes, session ID strings,
 * reusable buffers, and the system, video and audio stream records. The nested classes are plain
 * data holders whose fields are mostly read and written directly, with a few offering getters and
 * setters. Crush_Rect is the only computation, a rectangle overlap test.
 */
package zenlara.com.sacsffmpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;

public class Global {
    //文件存储
    public static final String PREFS_NAME = "Setting";
    public static final String PREFS_APP_VERSION = "appVersion";
    public static final String PREFS_PASSWORD = "password";
    public static final String PREFS_PWACTIVATY = "pwactivity";
    public static final String PREFS_PUSHACTIVATY = "pushactivity";
    public static final String PREFS_LAST_DVR_INDEX = "LastDvrIndex";
    public static final String PREFS_PUSH_DVR_NAME = "PushDvrName";
    public static final String PREFS_REG_ID = "registration_id";
    public static final String VM_CRYPT_KEY = "CRYPT_KEY_PLACEHOLDER"; //加密KEY
    /**
     * Filled in once by getInstance and returned on every later call.
     */
    private static Global m_sInstance;

    /**
     * Default to false and null until some other code assigns them.
     */
    public static boolean m_PushStatus;
    public static String m_RegistrationID;

    /**
     * Synchronized so that two threads arriving while the field is null cannot both construct an
     * object. The first call creates the instance and later calls return that same object. Every
     * member shown is static, so the instance carries no state of its own.
     */
    public static synchronized Global getInstance() {
        if (m_sInstance == null) {
            m_sInstance = new Global();
        }
        return m_sInstance;
    }

    // Returns true when rectangle (x1, y1, w1, h1) and rectangle (x2, y2, w2, h2) overlap or touch
    public static boolean Crush_Rect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Each test rejects one way the rectangles can lie apart. The strict < and > make shared
        // edges count as overlap. For (0,0,10,10) against (10,0,5,5), the third test compares 10 <
        // 10, which is false, so the result is true. With x2 = 11 the test becomes 10 < 11 and the
        // method returns false.
        if (h1 + y1 < y2) {
            return false;
        }
        if (y1 > y2 + h2) {
            return false;
        }
        if (w1 + x1 < x2) {
            return false;
        }
        // This last comparison rejects the case where the second rectangle ends before the first
        // begins on the x axis, for example x2 + w2 = 4 with x1 = 5.
        return x1 <= x2 + w2;
    }

    /**
     * Split codes run from 0 to 3, and MAX_DIV is the count of four. The SCREEN_ values below are
     * each one higher for the same grid (DIV_2X2 = 1, SCREEN_2X2 = 2), so converting between the
     * two sets needs a +1 or -1.
     */
    public static final short DIV_1X1 = 0;
    public static final short DIV_2X2 = 1;
    public static final short DIV_3X3 = 2;
    public static final short DIV_4X4 = 3;
    public static final short MAX_DIV = 4;

    public static final short STREAMTYPE_NETWORK = 0;
    public static final short STREAMTYPE_RECORDING = 1;
    public static final short STREAMTYPE_STREAM0 = 2;
    public static final short STREAMTYPE_STREAM1 = 3;
    public static final short STREAMTYPE_STREAM2 = 4;
    public static final short STREAMTYPE_ACS = 5;


    public static final short RECORD_REASON_OFF = 0;
    public static final short RECORD_REASON_NORMAL = 1;
    public static final short RECORD_REASON_EVENT = 2;
    public static final short RECORD_REASON_PANIC = 3;
    /**
     * RECORD_REASON_COUNT is the number of reasons 0 to 3, so it fits as an array size or loop
     * bound.
     */
    public static final short RECORD_REASON_COUNT = 4;

    //碟机信息
    public static final short MAX_CAMERA_COUNT = 16;
    public static final short MAX_ALARM_COUNT = 16;
    public static final short MAX_SENSOR_COUNT = 16;

    //屏幕信息
    public static final int SCREEN_1X1 = 1;
    public static final int SCREEN_2X2 = 2;
    public static final int SCREEN_3X3 = 3;
    public static final int SCREEN_4X4 = 4;
    //对话框

    public final static int RESULT_DEVICE_ADD_EDIT_OK = 0;
    public final static int RESULT_DEVICE_ADD_EDIT_CLOSE = 1;
    public final static int RESULT_DEVICE_ADD_EDIT_DEL = 2;

    public final static int RESULT_CARD_HOLDER_ADD = 3;
    public final static int RESULT_CARD_HOLDER_EDIT = 4;
    public final static int RESULT_CARD_HOLDER_DEL = 5;

    public final static int RESULT_CARD_ADD = 6;
    public final static int RESULT_CARD_EDIT = 7;
    public final static int RESULT_CARD_DEL = 8;

    public static final int DF_OK	= 1;
    public static final int DF_CANCEL	= 0;
    public static final int DF_CLOSE	= 2;

    //图片处理
    public static BitmapFactory.Options m_BitmapOption = new BitmapFactory.Options();
    /**
     * Two slots, both null until code stores bitmaps in them.
     */
    public static Bitmap[] m_abitmapMain = new Bitmap[2];

    //显示

    public static int m_iDisplayWidth = 0;
    public static int m_iDisplayHeight = 0;

    public static int m_iRealDisplayWidth = 0;
    public static int m_iRealDisplayHeight = 0;

    public static int m_nAntennaHeight = 0;               //手机通知栏高度

    /**
     * The TOTAL heights are fixed literals, not sums of the other values, so editing one part
     * height leaves the totals unchanged.
     */
    public static final int DF_TOP_MENUBAR_HEIGHT = 120;
    public static final int DF_TOP_NAVIGATEBAR_HEIGHT = 90;
    public static final int DF_TOP_DATETIME_LABEL_HEIGHT = 100;
    public static final int DF_TOP_TOTAL_HEIGHT = 190;
    public static final int DF_BOTTOM_BAR_HEIGHT = 100;
    public static final int DF_BOTTOM_PAGECONTROL_HEIGHT = 20;
    public static final int DF_BOTTOM_TOTAL_HEIGHT = 108;
    public static final int DF_LISTVIEWITEM_HEIGHT = 90;

    public static int CODEC_VIDEO_NONE = 0;
    public static int CODEC_VIDEO_MPEG4 = 1;
    public static int CODEC_VIDEO_H264 = 2;

    public static boolean m_bIsVertical;            //屏幕是否是竖直屏幕

    public static int DXS_IMG_RGB = 1;

    //Socket Type
    public static int DF_SOCKET_TYPE_LIVE = 0;
    public static int DF_SOCKET_TYPE_PLAY = 1;

    //Device Status
    public static int E_RECORD_STATE_OFF = 0;
    public static int E_RECORD_STATE_NORMAL = 1;
    public static int E_RECORD_STATE_RECORD = 2;

    //Packet
    public static final int PACKET_INF = 4607561;
    public static final int PACKET_ACK = 4932417;
    public static final int PACKET_NAK = 4931918;
    public static final int PACKET_BYE = 4544834;
    public static final int PACKET_NOP = 5263182;
    public static final int PACKET_BIN = 5130562;
    public static final int PACKET_EVT = 5527109;

    //Request Mode
    public static final int E_REQ_MODE_VER = 0;
    public static final int E_REQ_MODE_CON = 1;   //说你好兄弟，我要连线了。
    public static final int E_REQ_MODE_LGN = 2;   //说用者号密粹，我要进去了、
    public static final int E_REQ_MODE_SRL = 3;//我还要连另外一台DVR ，帮我打开另外一条连线。
    public static final int E_REQ_MODE_PLY = 4;
    public static final int E_REQ_MODE_STP = 5;  //离开松开。


    public static int VM_PACKET_TYPE_VIDEO = 0;
    public static int VM_PACKET_TYPE_AUDIO = 1;
    public static int VM_PACKET_TYPE_EVENT = 2;
    public static int VM_PACKET_TYPE_META = 3;

    /**
     * These frame-type numbers are the same as VM_PACKET_TYPE_VIDEO, _AUDIO and _EVENT (0, 1, 2),
     * so values from either set compare equal for the same kind.
     */
    public static final short VM_FRAME_TYPE_VIDEO = 0x00;
    public static final short VM_FRAME_TYPE_AUDIO = 0x01;
    public static final short VM_FRAME_TYPE_EVENT = 0x02;
    /**
     * 0x54 is 84, so the 4096-byte audio buffer below holds 48 whole slices of this size.
     */
    public static final short SIZE_AUDIO_SLICE = 0x54;

    public static final short CODEC_AUDIO_G726 = 1;

    /**
     * Resolution codes 0 to 8 index the nine columns of RESOL2WIDTH and RESOL2HEIGHT. COUNT equals
     * that length, and any code of 9 or more would overrun those arrays.
     */
    public static int VM_PICTURE_RESOL_QCIF = 0;
    public static int VM_PICTURE_RESOL_CIF = 1;
    public static int VM_PICTURE_RESOL_HD1 = 2;
    public static int VM_PICTURE_RESOL_D1 = 3;
    public static int VM_PICTURE_RESOL_960H = 4;
    public static int VM_PICTURE_RESOL_720P = 5;
    public static int VM_PICTURE_RESOL_SXGA = 6;
    public static int VM_PICTURE_RESOL_1080I = 7;
    public static int VM_PICTURE_RESOL_1080P = 8;
    public static int VM_PICTURE_RESOL_COUNT = 9;

    /**
     * Session ID strings start empty rather than null, so string calls on them work before any
     * session has been stored.
     */
    public static String m_strACSSessionID = "";

    /**
     * Sized with the literal 16 rather than MAX_CAMERA_COUNT, so changing that constant does not
     * resize this array.
     */
    public static int[] m_aiGOPID = new int[16];

    /**
     * 256032 ints take 1,024,128 bytes, allocated once when the class initializes and shared by
     * every user.
     */
    public static int [] m_aiBuffer = new int [256032];

    public static byte[] m_abBuffer = new byte [4096];

    /**
     * Position fields are package-private and zero until set, so only code in this package can
     * fill them.
     */
    public static class VMVODPlayPosition {
        int     iIID;
        int     iSectionID;
        short   sRID;
        short   sFID;
        short   sGOPID;
        short   sReserved1;
    };

    //PTZ Command
    public static class TouchMessage {
        public static final short PAN_LEFT_START = 0;
        int     iAction = 0;
        int     iTouchX = 0;
        int     iTouchY = 0;
        long    lTouchTime = 0;

        TouchMessage() {}
    };

    /**
     * Action codes run from 0 to 31. Codes 28 to 31 come after PTZ_MAX (27), so any check bounded
     * by PTZ_MAX excludes them.
     */
    public static class CGIMessage {

        public static final short PAN_LEFT_START = 0;
        public static final short PAN_RIGHT_START = 1;
        public static final short TILT_UP_START = 2;
        public static final short TILT_DOWN_START = 3;
        public static final short FOCUS_NEAR_START = 4;
        public static final short FOCUS_FAR_START = 5;
        public static final short ZOOM_IN_START = 6;
        public static final short ZOOM_OUT_START = 7;
        public static final short IRIS_OPEN_START = 8;
        public static final short IRIS_CLOSE_START = 9;
        public static final short PAN_STOP = 10;
        public static final short TILT_STOP = 11;
        public static final short FOCUS_STOP = 12;
        public static final short ZOOM_STOP = 13;
        public static final short IRIS_STOP = 14;
        public static final short PRESET_SET = 15;
        public static final short PRESET_RUN = 16;
        public static final short BRIGHTNESS_UP = 17;
        public static final short BRIGHTNESS_DOWN = 18;
        public static final short CONTRAST_UP = 19;
        public static final short CONTRAST_DOWN = 20;
        public static final short SATURATION_UP = 21;
        public static final short SATURATION_DOWN = 22;
        public static final short SHARPNESS_UP = 23;
        public static final short SHARPNESS_DOWN = 24;
        public static final short Alarm_ON = 25;
        public static final short Alarm_OFF = 26;
        public static final short PTZ_MAX = 27;
        public static final short MINUTESOFDAY = 28;
        public static final short MINUTESOFDAY_AND_GOFIRST = 29;

        public static final short HUE_UP = 30;
        public static final short HUE_DOWN = 31;

        int     iAction = 0;
        int     iChannel = 0;
        int     iSpeed = 0;
        int     iPresetID = 0;
        /**
         * strDate stays null until assigned, while the int fields default to 0.
         */
        String  strDate;
        int     iSection;

        CGIMessage() {}
    };

    /**
     * The wait status is set only through the constructor.
     */
    public static class WaitMessage {
        int  iWaitPlayStatus;

        WaitMessage(int iStatus){
            iWaitPlayStatus = iStatus;
        }
    };

    /**
     * Every member is static, so these values describe one shared video rectangle with no instance
     * needed. Width and height are stored separately and are not derived from left, right, top and
     * bottom.
     */
    public static class VideoDisplay {
        public static int m_iVODSelectChannel = 0;

        public static int videoLeft = 0;
        public static int videoTop = 0;
        public static int videoRight = 0;
        public static int videoBottom = 0;
        public static int videoWidth = 0;
        public static int videoHeight = 0;
    };

    /**
     * Each array has 32 slots, and every entry is null until filled.
     */
    public static class GuardControl {
        String      g_Guard;
        String      g_Siren;
        String      g_Status;
        String []   g_Sensor = new String[32];
        String []   g_AuxIn = new String[32];
    };

    /**
     * Strings default to null, the port to 0 and the flag to false, until code in this package
     * sets them.
     */
    public static class DVRITem {
        int         g_iPort;
        boolean     g_p2pEnable;
        String      g_p2pID;
        String      g_p2pMAC;
        String      g_p2pPW;
        String      g_strID;
        String      g_strIP;
        String      g_strName;
        String      g_strPW;
    };

    public static class IPInstallITem {
        String  m_strIP;
        int     m_iPort;

        public IPInstallITem(String IP, int Port) {
            m_strIP = IP;
            m_iPort = Port;
        }
        public String getIP() {
            return m_strIP;
        }
        public int getPort() {
            return m_iPort;
        }
    };

    //----------------------------------------------------
    public static class VMTimeZoneInfo{
        boolean     bIsDST;
        int         iBias;
        int         iDSTBias;
        long        iTimeStart;
        long        iTimeEnd;
        TIMESTRUCT  stDSTStartDateTime = new TIMESTRUCT();
        TIMESTRUCT  stDSTEndDateTime = new TIMESTRUCT();
    };

    public static class TIMESTRUCT {
        int  wYear;
        int  wMonth;
        int  wDay;
        int  wHour;
        int  wMinute;
        int  wSecond;
        int  wDayOfWeek;
        int  wMilliseconds;
    };

    /**
     * The string fields start as empty strings, unlike the null-by-default strings in the other
     * holders.
     */
    public static class VMCameraInfo {
        int	     iCamera = 0;
        String 	 strTitle = "";
        String   strPTZProtocol= "";

        boolean  bPTZEnable= false;
        int 	 iAudioMapping= 0;
        int	     iPTZAddress= 0;
        int	     iPTZBaud= 0;
        int	     iDataBit= 0;
        int	     iStopBit= 0;
        int	     iParity= 0;
        int		 iPTZCapability= 0;
    };

    public static class VMSystemInfo {
        //Camera
        int                 iCameraCount ;
        int                 iAlarmCount ;
        int                 iSensorCount;
        int                 iAudioCount;

        //Video
        int                 iVLossMask;
        int                 iAlarmMask;
        int                 iMotionMask;
        int                 iPanicMask;
        long                iRecordMask;
        int                 iAudioEnableMask;

        //Others
        int                 iSetPTZ;
        int                 iHidden;
        int                 iSensorMask;
        boolean             bIsNTSC;
        boolean             bIsIPCAM = false;
        String              strTimezone = "";
        VMTimeZoneInfo      timezoneInfo = new VMTimeZoneInfo();
        /**
         * The constructor below fills every one of the 16 slots, so aCameraInfo[i] is non-null for
         * i from 0 to 15.
         */
        VMCameraInfo []     aCameraInfo = new VMCameraInfo[MAX_CAMERA_COUNT];
        String              strMAC = "";

        public VMSystemInfo () {
            for(int i = 0; i < Global.MAX_CAMERA_COUNT; i++) {
                aCameraInfo[i] = new VMCameraInfo();
            }
        }
    }

    public static class VMVideoStreamInfo {
        int 	    iChannel;
        int             CodecFormat;
        int		    iWidth;
        int		    iHeight;
        int		    iResol;
        int		    iQuality;
        int		    iFPS;
        int		    iReason; /*Event Reason*/
        int		    iOpset;
        int		    iUSec;/*usec*/
        int		    iDataSize;
        long            iSec;

        int		    bCodecFrameInclude;
        int		    bIsPal;
        int		    iGOPID;
        int             seqID;
        /**
         * Each instance allocates 8,294,432 bytes for frame data, a little under 8 MiB.
         */
        byte []        byteData = new byte[8294432];
    }

    public static class VMAudioStreamInfo{
        int             CodecFormat;
        int             iChannel;
        int             iSliceCount;
        int             iSliceSize;
        int             iDataSize;
        long            iSec;
        int             iUSec;
        int             link_camera;
        byte[]         byteData = new byte[4096];
    }

    /**
     * These three records are built when Global initializes. Together with the two shared buffers,
     * that first initialization allocates about 9,326,752 bytes of arrays: 8,294,432 + 1,024,128 +
     * 4,096 + 4,096.
     */
    public static VMSystemInfo m_SystemInfo = new VMSystemInfo();
    public static VMVideoStreamInfo m_VideoStreamInfo = new VMVideoStreamInfo();
    public static VMAudioStreamInfo m_AudioStreamInfo = new VMAudioStreamInfo();

    //LayoutControl
    public static Context m_MainContext = null;

    //LiveDraw
    public static final int[] RESOL2WIDTH = {176,352,704,704,960,1280,1280,1920,1920};
    public static final int[][] RESOL2HEIGHT = {{120,240,240,480,480,720,1024,1080,1080},{144,288,288,576,576,720,1024,1080,1080}};

    //Packet ID
    public static String m_strLIVSessionID = "";
    public static String m_strVODSessionID = "";
    public static String m_strEVTSessionID = "";
    public static String m_strAUDSessionID = "";


    /**
     * Codes 1 to 8 step around the compass counterclockwise, starting at left-up and ending at up.
     * Zero means no direction.
     */
    public static final short DIRECTION_NONE = 0;
    public static final short DIRECTION_LEFTUP = 0x01;
    public static final short DIRECTION_LEFT = 0x02;
    public static final short DIRECTION_LEFTDOWN = 0x03;
    public static final short DIRECTION_DOWN = 0x04;
    public static final short DIRECTION_RIGHTDOWN = 0x05;
    public static final short DIRECTION_RIGHT = 0x06;
    public static final short DIRECTION_RIGHTUP = 0x07;
    public static final short DIRECTION_UP = 0x08;
    /**
     * Each CTL_ value below equals the Control_ value of the same name plus 9. For example,
     * Control_Release 3 matches CTL_RELEASE 12, and Control_Siren_Off 5 matches CTL_SIREN_OFF 14.
     */
    public static final short Control_Release = 3;
    public static final short Control_Guard_Start = 1;
    public static final short Control_Guard_Stop =2;
    public static final short Control_Siren_On = 4;
    public static final short Control_Siren_Off = 5;

    //Message Receiver>Main
    public static final int CTL_GUARD_START = 10;
    public static final int CTL_GUARD_STOP = 11;
    public static final int CTL_RELEASE = 12;
    public static final int CTL_SIREN_ON = 13;
    public static final int CTL_SIREN_OFF = 14;

    //Play String
    public static final short PC_Default = 11;
    public static final short PC_BackwardPlay = 0;
    public static final short PC_FastBackwardPlay = 1;
    public static final short PC_FastForwardPlay = 2;
    public static final short PC_ForwardPlay = 3;
    public static final short PC_First = 4;
    public static final short PC_Previous = 5;
    public static final short PC_Pause = 6;
    public static final short PC_Next = 7;
    public static final short PC_Last = 8;

    /**
     * Following the names, index n stands for a speed of 2^(n-4). PS_1_16 = 0 gives 1/16, PS_1 = 4
     * gives 1, and PS_16 = 8 gives 16.
     */
    public static final short PS_1_16 = 0;
    public static final short PS_1_8 = 1;
    public static final short PS_1_4 = 2;
    public static final short PS_1_2 = 3;
    public static final short PS_1 = 4;
    public static final short PS_2 = 5;
    public static final short PS_4 = 6;
    public static final short PS_8 = 7;
    public static final short PS_16 = 8;

    public static final short SCREEN_TYPE_LIVE = 1;
    public static final short SCREEN_TYPE_VOD = 2;

    /**
     * Implements Serializable so the whole message can be written with Java object serialization.
     * The no-argument constructor sets empty strings instead of nulls.
     */
    public static class Alarm_Msg implements Serializable {
        public String strTime;
        public int  strCode ;
        public String strData;

        public Alarm_Msg (){
            strTime = "";
            strCode = 0;
            strData = "";
        }

        public Alarm_Msg (String Time, int  Code, String Data) {
            strTime = Time;
            strCode = Code;
            strData = Data;
        }
        public String getTime() {
            return strTime;
        }
        public int getCode() {
            return strCode;
        }
        public String getData() {
            return strData;
        }

    }

    public static class VideoImageInfo {
        public int      iBrightness;
        public int      iContrast;
        public int      iSaturation;
        public int      iSharpness;
        public int      iHue;

        /**
         * Delegates to Clear, so a new object starts with all five values at 0.
         */
        public VideoImageInfo () {
            Clear();
        }

        public VideoImageInfo (int Brightness, int Contrast, int Saturation, int Sharpness, int Hue) {
            iBrightness = Brightness;
            iContrast = Contrast;
            iSaturation = Saturation;
            iSharpness = Sharpness;
            iHue = Hue;
        }

        /**
         * Performs the same five assignments as the five-argument constructor, so a field added
         * later must be set in both places.
         */
        public void SetData(int Brightness, int Contrast, int Saturation, int Sharpness, int Hue) {
            iBrightness = Brightness;
            iContrast = Contrast;
            iSaturation = Saturation;
            iSharpness = Sharpness;
            iHue = Hue;
        }

        public void Clear() {
            iBrightness = 0;
            iContrast = 0;
            iSaturation = 0;
            iSharpness = 0;
            iHue = 0;
        }
        public void SetBrightness(int Brightness) {
            iBrightness = Brightness;
        }
        public void SetContrast(int Contrast) {
            iContrast = Contrast;
        }
        public void SetSaturation(int Saturation) {
            iSaturation = Saturation;
        }
        public void SetSharpness(int Sharpness) {
            iSharpness = Sharpness;
        }
        public void SetHue(int Hue) {
            iHue = Hue;
        }
        public int getBrightness() {
            return iBrightness;
        }
        public int getContrast() {
            return iContrast;
        }
        public int getSaturation() {
            return iSaturation;
        }
        public int getSharpness() {
            return iSharpness;
        }
        public int getHue() {
            return iHue;
        }
    }

    /**
     * The constructor takes Date before Section, while the fields are declared with Section first.
     */
    public static class Handler_Date {
        public int      iSection;
        public String   strDate;
        public int      iCameraMask;

        public Handler_Date () {
            iSection = 0;
            strDate = "";
            iCameraMask = 0;
        }

        public Handler_Date (String Date, int Section, int CameraMask) {
            iSection = Section;
            strDate = Date;
            iCameraMask = CameraMask;
        }

    }

    public static class Handler_Hour {
        public int      iSection;
        public String   strDate;
        public int      iHour;
        public int      iDst;
        public int      iCameraMask;

        public Handler_Hour () {
            iSection = 0;
            strDate = "";
            iHour = 0;
            iDst = 0;
            iCameraMask = 0;
        }

        /**
         * Arguments go in the order Date, Section, Hour, Dst, CameraMask. Unlike Handler_Minute,
         * Date comes first here.
         */
        public Handler_Hour (String Date,int Section, int Hour, int Dst, int CameraMask) {
            iSection = Section;
            strDate = Date;
            iHour = Hour;
            iDst = Dst;
            iCameraMask = CameraMask;
        }
    }

    public static class Handler_Minute {
        public int      iSection;
        public String   strDate;
        public int      iHour;
        public int      iMinute;
        public int      iSecond;
        /**
         * The camera mask is a long here, while the other two handlers use int.
         */
        public long     iCameraMask;

        public int      iDST;
        public int      iRID;
        public int      iFID;
        public int      iIID;

        /**
         * Delegates to Clear, so every number starts at 0 and the date starts as an empty string.
         */
        public Handler_Minute () {
            Clear();
        }

        public void Clear() {
            iSection = 0;
            strDate = "";
            iHour = 0;
            iMinute = 0;
            iSecond = 0;
            iCameraMask = 0;

            iDST = 0;
            iRID = 0;
            iFID = 0;
            iIID = 0;
        }

        /**
         * Section comes before Date here, the reverse of Handler_Date and Handler_Hour, so
         * arguments must not be copied between those call sites unchanged.
         */
        public Handler_Minute (int Section,String Date,int Hour,int Minute,int Second,long CameraMask,int DST,int RID,int FID,int IID) {
            iSection = Section;
            strDate = Date;
            iHour = Hour;
            iMinute = Minute;
            iSecond = Second;
            iCameraMask = CameraMask;
            iDST = DST;
            iRID = RID;
            iFID = FID;
            iIID = IID;
        }

        /**
         * Repeats the constructor's assignments exactly, so the two must be changed together.
         */
        public void SetData(int Section,String Date,int Hour,int Minute,int Second,long CameraMask,int DST,int RID,int FID,int IID) {
            iSection = Section;
            strDate = Date;
            iHour = Hour;
            iMinute = Minute;
            iSecond = Second;
            iCameraMask = CameraMask;
            iDST = DST;
            iRID = RID;
            iFID = FID;
            iIID = IID;
        }
    }

    public static int DF_ORIENTATION_PORTRAIT=0;
    public static int DF_ORIENTATION_LANDSCAPE=1;
    
    /**
     * Zero means success, and each nonzero value from 1 to 7 names one outcome.
     */
    public static final int NETWORK_OK=0;
    public static final int NETWORK_VOD=1;
    public static final int NETWORK_LIVE=2;
    public static final int NETWORK_HOSTNOTFOUND=3;
    public static final int NETWORK_AUTHENTICATION=4;
    public static final int NETWORK_UNKNOWNERROR=5;
    public static final int NETWORK_USEROVER=6;
    public static final int NETWORK_WRONGPARAM=7;

    //XML PARSE
    public static int DF_XMLPARSER_RECORD=1;
    public static int DF_XMLPARSER_SYSTEM=2;
    public static int DF_XMLPARSER_CONFIG=0;
    public static int DF_XMLPARSER_EVT=3;
    public static int DF_XMLPARSE_ALLSECTION=3;
    public static int DF_XMLPARSE_CURRENTSECTION=4;
    public static int DF_XMLPARSE_GET_LAST=1;
    public static int DF_XMLPARSE_GET_DATES=2;
    public static int DF_XMLPARSE_GET_HOURS=5;
    public static int DF_XMLPARSE_GET_MINUTE=6;
    public static int DF_XMLPARSE_GET_FIRST=0;
    public static int DF_XMLPARSE_GET_SECTION=7;

}
