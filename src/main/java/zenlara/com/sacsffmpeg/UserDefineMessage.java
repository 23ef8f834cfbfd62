/*
 * Holds integer message codes, grouped by number range: 0-31 for socket, layout, VOD and error
 * events, 50-53 for live and VOD connection state, 60-62 for view and bitmap, 70 for the progress
 * bar, 80-81 for device type, and 3001-3030 for ACS events and results. JASocket_Message carries
 * one such code with its source socket and payload.
 */
package zenlara.com.sacsffmpeg;

public class UserDefineMessage {
	/**
	 * Bundles a JASocket, a message code and a byte payload. m_nSize is stored apart from the
	 * array's length, and the public fields are not checked against each other.
	 */
	public static class JASocket_Message
	{
		public JASocket	m_Socket;
		public int		m_nMessage;
		public byte[]	m_byData;
		public int		m_nSize;
	}

	/**
	 * Codes 3013 to 3017, in the same order as the other error groups: host disconnected,
	 * authentication, host not found, max user over, wrong parameter.
	 */
	public static final int	DF_JA_ACSSOCKET_HOST_DISCONNECTED_ERROR  = 3013;
	public static final int	DF_JA_ACSSOCKET_AUTHENTICATION_ERROR     = 3014;
	public static final int	DF_JA_ACSSOCKET_HOST_NOT_FOUND_ERROR     = 3015;
	public static final int	DF_JA_ACSSOCKET_MAX_USER_OVER_ERROR      = 3016;
	public static final int	DF_JA_ACSSOCKET_WRONG_PARAM_ERROR		 = 3017;

	/**
	 * ACS packet results from 3018 to 3030, numbered on from the error codes above.
	 */
	public static final int DF_ACSPACKETRESULT_CARDHOLDERINFOEX		 = 3018;
	public static final int DF_ACSPACKETRESULT_CARDINFOEX			 = 3019;
	public static final int DF_ACSPACKETRESULT_THREATINFOEX			 = 3020;
	public static final int DF_ACSPACKETRESULT_THREATGETLEVEL		 = 3021;
	public static final int DF_ACSPACKETRESULT_THREATSETLEVEL		 = 3022;
	public static final int DF_ACSPACKETRESULT_USERIMAGE			 = 3023;
	public static final int DF_ACSPACKETRESULT_CARDFORMATEX			 = 3024;
	public static final int DF_ACSPACKETRESULT_ACCESSLEVELEX		 = 3025;
	public static final int DF_ACSPACKETRESULT_CARDACCESSLEVEL		 = 3026;
	public static final int DF_ACSPACKETRESULT_CARDINFO_CTL			 = 3027;
	public static final int DF_ACSPACKETRESULT_USERIMAGE_SET		 = 3028;
	public static final int DF_ACSPACKETRESULT_LIVE_VIDEO_INFO		 = 3029;
	public static final int DF_ACSPACKETRESULT_PLAY_VIDEO_INFO		 = 3030;

	/**
	 * These reuse 3013 to 3017 from the DF_JA_ACSSOCKET errors. A switch cannot list two names of
	 * the same number as separate cases.
	 */
	public static final int DF_ACSPACKETRESULT_CARDINFO			     = 3016;
	public static final int DF_ACSPACKETRESULT_DOORCTL			     = 3017;
	public static final int DF_ACSPACKETRESULT_DOORINFOEX		     = 3014;
	public static final int DF_ACSPACKETRESULT_EVENTLOGEX		     = 3013;
	public static final int DF_ACSPACKETRESULT_USERINFO			     = 3015;

	
	/**
	 * The same five errors at 3007-3010 and 3012; 3011 belongs to DF_ACS_RECONNECT.
	 */
	public static final int DF_ACSSOCKET_HOST_DISCONNECTED_ERROR     = 3008;
	public static final int DF_ACSSOCKET_AUTHENTICATION_ERROR        = 3009;
	public static final int DF_ACSSOCKET_HOST_NOT_FOUND_ERROR        = 3007;
	public static final int DF_ACSSOCKET_MAX_USER_OVER_ERROR         = 3010;		
	public static final int DF_ACSSOCKET_WRONG_PARAM_ERROR			 = 3012;		
	
	public static final int DF_ACS_RECONNECT           			     = 3011;
	/**
	 * ACS session and touch events take 3001 to 3006.
	 */
	public static final int DF_ACS_HELLO                             = 3001;
	public static final int DF_ACS_CONNECTED                         = 3002;
	public static final int DF_ACS_DISCONNECTED                      = 3003;
	public static final int DF_ACS_ACTIVE_EVENT_VOD_START            = 3004;
	
	public static final int DF_ACS_SCREEN_TOUCH_SINGLE               = 3005;
	public static final int DF_ACS_SCREEN_TOUCH_DOUBLE               = 3006;

	/**
	 * Live and VOD connection states, 50 to 53.
	 */
	public final static int DF_LIVE_CONNECTED                      = 50;
	public final static int DF_LIVE_RECONNECT                      = 51;
	public final static int DF_VOD_RECONNECT                       = 52;
	public final static int DF_LIVE_DISCONNECTED                   = 53;

	/**
	 * JASocket events take 1 to 9.
	 */
	public final static int DF_JASOCKET_CONNECT                      = 1;
	public final static int DF_JASOCKET_DISCONNECT                   = 2;
	public final static int DF_JASOCKET_RECVACK                      = 3;
	public final static int DF_JASOCKET_RECVBIN_VIDEO                = 4;
	public final static int DF_JASOCKET_RECVBIN_AUDIO                = 5;
	public final static int DF_JASOCKET_RECVNAK                      = 6;
	public final static int DF_JASOCKET_RECVEVT                      = 7;
	public final static int DF_JASOCKET_ERROR	                     = 8;
	public final static int DF_JASOCKET_RECVBYE	                     = 9;
	/**
	 * 0 is also the default of an int field, so a JASocket_Message whose m_nMessage was never set
	 * reads as DF_SETLAYOUT.
	 */
	public final static int DF_SETLAYOUT	                         = 0;
	public final static int DF_HTTP_GET_FIRST	                     = 10;
	public final static int DF_SET_CHANNEL	                         = 11;
	public final static int DF_SET_DATATIME	                         = 12;
	public final static int DF_SET_LAYOUTMODE	                     = 13;
	public final static int DF_MOVE_NEXTVIEW	                     = 14;
	public final static int DF_MOVE_PREVIOUSEVIEW	                 = 15;
	public final static int DF_SCREEN_TOUCH_SINGLE  	             = 16;
	public final static int DF_SCREEN_TOUCH_DOUBLE  	         	 = 17;
	
	public static final int DF_ACTIVE_VOD_START						 = 18;
	public static final int DF_ACTIVE_VOD_EXIT						 = 19;

	/**
	 * VOD navigation and time queries, 20 to 26.
	 */
	public static final int DF_VOD_GOTO_FIRST						 = 20;
	public static final int DF_VOD_GOTO_LAST						 = 21;
	public static final int DF_VOD_GOTO								 = 22;
	public static final int DF_VOD_GETDATES								 = 23;
	public static final int DF_VOD_GETHOURS								 = 24;
	public static final int DF_VOD_GETMINUTES							 = 25;
	public static final int DF_VOD_GETSECTIONS							 = 26;
	
	/**
	 * Socket errors 27 to 31, in the same order as the ACS error groups.
	 */
	public static final int DF_JASOCKET_HOST_DISCONNECTED_ERROR      = 27;
	public static final int DF_JASOCKET_AUTHENTICATION_ERROR         = 28;
	public static final int DF_JASOCKET_HOST_NOT_FOUND_ERROR         = 29;
	public static final int DF_JASOCKET_MAX_USER_OVER_ERROR          = 30;
	public static final int DF_JASOCKET_WRONG_PARAM_ERROR			 = 31;

	/**
	 * View and bitmap size or content changes, 60 to 62.
	 */
	public static final int DF_VIEW_RESIZE							 = 60;
	public static final int DF_BITMAP_RESIZE						 = 61;
	public static final int DF_BITMAP_UPDATE						 = 62;

	public static final int DF_PROGRESSBAR_SHOW						 = 70;
	
	/**
	 * 80 and 81 name the two device kinds, recorder and IP camera.
	 */
	public static final int DF_SET_RECORDER							 = 80;
	public static final int DF_SET_IPCAM							 = 81;
}
