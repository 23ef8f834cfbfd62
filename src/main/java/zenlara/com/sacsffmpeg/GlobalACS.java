/*
 * Process-wide static state for the access-control client: the current device, user, card, door,
 * event and camera records, plus the socket, thread and cloud handles that connection code reads
 * and writes directly. Each "...Ex" class pairs a list with offset, limit, total and count fields,
 * which is the shape of one page of results. Some holders are created when the class loads
 * (events, users, cards, doors) and others start null (card formats, access levels, card access
 * levels, device info), so code that reads the latter must create them or check for null first.
 * IsConnected reports the live state of m_acsServer, and getPrivateAlbumStorageDir builds a
 * per-package folder on external storage.
 */
package zenlara.com.sacsffmpeg;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;

import zenlara.com.sacsffmpeg.cloud.CloudClient;
import zenlara.com.sacsffmpeg.cloud.CloudDefine;
import zenlara.com.sacsffmpeg.cloud.DeviceManager;
import zenlara.com.sacsffmpeg.cloud.DeviceWorker;

public class GlobalACS
{
	/**
	 * Has no initializer, so it stays null until something assigns it.
	 */
	public static CloudClient CLOUD_CLIENT;
	/**
	 * These are the values kept in DoorInfo.aStatus: 0 means locked and 1 means unlocked, as the
	 * note on that field says.
	 */
	public static final int DOOR_STATUS_LOCKED = 0;
	public static final int DOOR_STATUS_UNLOCKED = 1;
	
	/**
	 * Starts null. DeviceInfoEx lists CloudDefine.DeviceInfo records, not the local DeviceInfo
	 * class declared below.
	 */
	public static DeviceInfoEx m_DeviceInfoEx;
	
	//================================== Event ====================================
	public static class EventLogEx
	{
		/**
		 * One page of event log entries. aFromTime and aToTime bound the period as long values,
		 * while each entry keeps its own time as text in strEventTime.
		 */
		ArrayList<EventLog> m_EventLogList = null;
		
		long aFromTime = 0;
		long aToTime = 0;
		int aOffset = 0;
		int aLimit = 0;
		int aTotal = 0;
		int aCount = 0;
		
		public EventLogEx()
	    {
			m_EventLogList = new  ArrayList<EventLog>();
	    }
	}
	
	/**
	 * An event log row keeps its time as a string, unlike EventInfo, which keeps the time as a
	 * long.
	 */
	public static class EventLog
	{
		int aEventNo = 0;
		String strEventTime="";
		int aDeviceType = 0;
		int aDevicePort = 0;
		String aDeviceName="";
		int aEventCode = 0;
		String aEventDescription="";
		int aCardNo = 0;
		int aUserNo = 0;
		String aUserName="";
		int aVideoTag = 0;
	}
	
	/**
	 * Created when the class loads, so it is non-null from the start. Because the same object is
	 * reused, its entries stay until a caller clears the list.
	 */
	public static EventLogEx m_eventLogEx = new EventLogEx();
	public static String m_strKey = "";
	
	//================================== Configuration ====================================
	public static class DeviceInfo
	{
		public int aDeviceType = 0;
		public int aDevicePort = 0;
		public String aDeviceName="";
	}
	
	public static class DeviceInfoEx
	{
		/**
		 * Created in the constructor, so a fresh instance holds an empty list rather than null.
		 */
		ArrayList<CloudDefine.DeviceInfo> m_DeviceInfoList = null;
		int aOffset = 0;
		int aLimit = 0;
		int aTotal = 0;
		int aCount = 0;
		
		public DeviceInfoEx()
		{
			m_DeviceInfoList = new ArrayList<CloudDefine.DeviceInfo>();
		}
	}
	
	//================================== Threat Level ====================================
	public static class ThreatInfoEx
	{
		ArrayList<ThreatInfo> m_ThreatInfoList = null;
		
		int aCount = 0;
		
		public ThreatInfoEx()
		{
			m_ThreatInfoList = new ArrayList<ThreatInfo>();
		}
	}
	
	/**
	 * Starts null and is a bare list, kept apart from ThreatInfoEx and its count.
	 */
	public static ArrayList<ThreatInfo> m_ThreatList;
	
	public static class ThreatInfo
	{
		int aLevel = 0;
		String aDescription = "";
	}
	
	//================================== User Information ====================================
	public static class UserInfoEx
	{
		public ArrayList<UserInfo> m_UserInfoList = null;
		
		int aOffset = 0;
		int aLimit = 0;
		int aTotal = 0;
		int aCount = 0;
		
		public UserInfoEx()
	    {
			m_UserInfoList = new  ArrayList<UserInfo>();
	    }
	}
	
	public static class UserInfo
	{
		public int aUserNo = 0;
		String aFirstName="";
		String aMiddleName="";
		String aLastName="";
		String aPhoneNumber="";
		String aCellNumber="";
		String aEmailAddr = "";
		public String aUserImageName="";
		String aCards="";
		public int iAda = 0; /* 0, 1 */
		public int iExempt = 0; /* 0 */
		public int iThreatLevel = 0;
		public int iFacilityCode=0;
	}
	
	/**
	 * m_UserInfo is a single user record and starts null, while m_userInfoEx is the page of users
	 * created when the class loads.
	 */
	public static UserInfo m_UserInfo;
	public static UserInfoEx m_userInfoEx = new UserInfoEx();
	
	//================================== Card Information ====================================
	public static class CardInfoEx
	{
		ArrayList<CardInfo> m_CardInfoList = null;
		
		int aOffset = 0;
		int aLimit = 0;
		int aTotal = 0;
		int aCount = 0;
		
		public CardInfoEx()
		{
			m_CardInfoList = new ArrayList<CardInfo>();
		}
	}
	
	public static class CardInfo
	{	
		int aCardNo = 0;
		int aUserNo = 0;
		int aFormatNo = 0;
		String strFormatName="";
		int iFacilityCode=0;
		int aCardNumber = 0;
		int aKeyNumber = 0;
		int aCardStatus = 0;
		int aCardType = 0;
		int aNeverExpire = 0;
		String strActDate="";
		String strExpDate="";
	}
	
	public static CardInfo m_CardInfo;
	
	public static CardInfoEx m_cardInfoEx = new CardInfoEx();
	
	public static class CardFormatEx
	{
		ArrayList<CardFormat> m_CardFormatList = null;
		
		int aOffset = 0;
		int aLimit = 0;
		int aTotal = 0;
		int aCount = 0;
		
		public CardFormatEx()
		{
			m_CardFormatList = new ArrayList<CardFormat>();
		}
	}
	
	public static class CardFormat
	{	
		int aFormatNo = 0;
		String strFormatName="";
		int aDefaultFormat = 0;
	}
	
	/**
	 * Starts null, unlike m_cardInfoEx, so it must be created before its list is filled.
	 */
	public static CardFormatEx m_cardFormatEx = null;
	
	public static class AccessLevelEx
	{
		/**
		 * The constructor creates both the group list and the individual list, so neither is null
		 * on a new instance.
		 */
		ArrayList<AccessLevel> m_AccessLevelListGroup = null;
		ArrayList<AccessLevel> m_AccessLevelListIndividual = null;
		
		int aOffset = 0;
		int aLimit = 0;
		int aTotal = 0;
		int aCount = 0;
		
		public AccessLevelEx()
		{
			m_AccessLevelListIndividual = new ArrayList<AccessLevel>();
			m_AccessLevelListGroup = new ArrayList<AccessLevel>();
		}
	}
	
	public static class AccessLevel
	{	
		int aLevelNo = 0;
		int aSelectType = 0;
		String strLevelName="";
	}
	
	/**
	 * Starts null like m_cardFormatEx, so it must be created before use.
	 */
	public static AccessLevelEx m_accessLevelEx = null;
	
	public static class CardAccessLevel
	{
		int iCardNo;
		int[] m_aCardAccessLevelList = null;
		int aCount = 0;
		int iSelectType = 0;
		
		public CardAccessLevel()
		{
			// Holds at most 300 level numbers. The array is allocated at full size here, with
			// aCount kept beside it, and it cannot grow past 300 entries.
			m_aCardAccessLevelList = new int[300];
		}
	}
	
	public static CardAccessLevel m_cardAccessLevel = null;
	
	//================================== Camera Information ====================================
	public static class VideoInfo implements Serializable
	{
		/**
		 * VideoInfo is Serializable and holds only strings and ints, so the whole record can pass
		 * through Java serialization, for example as an Intent extra.
		 */
		public String strP2PID="";
	    public String strP2PPassword="";
	    int iResult = 0;
	    String strAddress="";
	    String strUrlRTSP="";
	    int iPort = 0;
	    int iType = 0;
	    String strName="";
	    String strUserName="";
	    String strPassword="";
		int iChannel = 0;
		int iMaxChannel = 0;
		String strDate="";
		String strTime="";
	}
	
	/**
	 * Three separate references that all start null; assigning one does not change the others.
	 */
	public static VideoInfo m_LiveVideoInfo;
	public static VideoInfo m_PlayVideoInfo;
	public static VideoInfo m_VideoInfo;
	/**
	 * Created when the class loads, like the event, user and card pages.
	 */
	public static DoorInfoEx m_doorInfoEx = new DoorInfoEx();
	
	//================================== ACS and Camera Information ====================================
	public static class EventInfo 
	{
		int aEventNo = 0;
		long aEventTime = 0;
		int aDeviceType = 0;
		int aDevicePort = 0;
		String aDeviceName="";
		int aEventCode = 0;
		String aEventDescription="";
		int aCardNo = 0;
		int aUserNo = 0;
		String aUserName="";
		int aVideoTag = 0;
	}
	
	public static class ConfigInfo
	{
		int aDeviceType = 0;
		int aPortNumber = 0;
		String aDeviceName="";
	}
	
	public static class ConfigInfoEx
	{
		ArrayList<ConfigInfo> m_ConfigInfoList = null;
		
		int aOffset = 0;
		int aLimit = 0;
		int aTotal = 0;
		int aCount = 0;
		
		public ConfigInfoEx()
	    {
			m_ConfigInfoList = new ArrayList<ConfigInfo>();
	    }
	}
	
	public static class DoorInfoEx
	{
		ArrayList<DoorInfo> m_DoorInfoList = null;
		
		int aOffset = 0;
		int aLimit = 0;
		int aTotal = 0;
		int aCount = 0;
		
		public DoorInfoEx()
		{
			m_DoorInfoList = new ArrayList<DoorInfo>();
		}
	}
	
	public static class DoorInfo
	{
		int aDoorNo = 0;
		String aName="";
		int aStatus = 0; /* 0:locked, 1:unlocked */
	}
	
	public static class EventCodeEx
	{
		ArrayList<EventCode> m_EventCodeList = null;
		
		int aOffset = 0;
		int aLimit = 0;
		int aTotal = 0;
		int aCount = 0;
		
		public EventCodeEx()
	    {
			m_EventCodeList = new ArrayList<EventCode>();
	    }
	}
	
	public static class EventCode
	{
		int aCode = 0;
		String aDesc="";
	}
	
	public static int MALFORMED_RESPONSE_MESSAGE = 20001;
	public static int m_iPictureUserNum;
	
	
	//for ACS socket
	public static JA_ACSDevice m_acsServer = null;
	/**
	 * This flag is separate from IsConnected(), which asks m_acsServer directly instead of reading
	 * a stored value.
	 */
	public static boolean m_isConnected = false;
	public static String m_stracsDeviceName = "";
	public static int m_iacsConnectType = 0;
	public static int m_iacsDeviceID = 0;
	public static String m_stracsIPAddress = "";
	public static int m_iacsPort = 0;
	public static String m_stracsUserName = "";
	public static String m_stracsPassword = "";
	public static Socket m_ACSSocket = null;
	public static JASocket.MyEvent m_ACSEvent = null;
	public static JA_ACSDevice.RunnableACS m_RunnableACS = null;
	public static Thread m_ThreadACS = null;
	public static long m_iSendTimeACS = 0;
	public static ACSClient.RunnableHBSend m_RunnableHBSend = null;
	public static Thread m_ThreadHBSend = null;
	
	public static String m_strSendRequest;
	public static boolean m_bReadCloudResponse = false;
	public static boolean m_bReadResponse = false;
	
	public static int m_iReadResponseCount = 0;
	
	public static boolean m_bDisconnectACSFromUser = false;
	
	public static boolean m_bP2PConnect = false;
	public static P2PManager m_P2PManager = null;
	
	public static String m_P2PDeviceID;
	public static String m_P2PDeviceMAC;
	public static String m_P2PDevicePW;
	public static BufferedWriter m_BufferedWriter = null;
	public static BufferedReader m_sockInput = null;
	public static PrintWriter m_sockOutput = null;
	
	public static boolean m_bDone = false;
	
	public static String m_strFileName;
	public static String m_strEventTime;
	
	public static int m_iSize;
	public static int m_iConnectType;
	
	public static DeviceManager m_deviceMgr = null;
	public static DeviceWorker m_deviceWorker = null;				/* Connect Cloud */
	public static DeviceWorker m_RunnableCloudACS = null;
	public static Thread m_ThreadCloudACS = null;
	public static DeviceWorker.RunnableCloudHBSend m_RunnableCloudHBSend = null;
	public static Thread m_ThreadCloudHBSend = null;
	/**
	 * Starts null. m_gConnectInfo below holds one CloudDefine.DeviceInfo on its own.
	 */
	public static ArrayList<CloudDefine.DeviceInfo> m_gConnectInfoEx;
	public static int m_iThreatlevel = 0;

	public static CloudDefine.DeviceInfo m_gConnectInfo = null;
	
	public static String m_strCloudServerAddress = "";
	public static int m_iCloudServerPort = 0;
	public static int m_iCloudLinkType = 0;
	
	public static boolean m_bGetDeviceInfo = false;
	
	/* Door Status */
	public static int m_iLockingStatus;
	
	/**
	 * Returns true only when an ACS device object exists and its VM_Isconnect reports a
	 * connection. A null m_acsServer gives false instead of throwing.
	 */
	public static boolean IsConnected()
	{
		boolean bConnect = false;
		
		if (null != m_acsServer)
		{
			if (true == m_acsServer.VM_Isconnect())
			{
				bConnect = true;
			}
		}
		
		return bConnect;
	}
	
	public static String getPrivateAlbumStorageDir(Context context) 
	{
		 
		PackageManager manager = context.getPackageManager();
	    
	    try 
	    {
	        // Looks up the app's own package as a check. If NameNotFoundException is thrown, the
	        // method returns null and builds no path.
	        manager.getPackageInfo(context.getPackageName(), 0);
	    } 
	    catch (PackageManager.NameNotFoundException e2) {
	        e2.printStackTrace();
	        return null;
	    }
	    
	    String pkgname=context.getPackageName();
	    
	    File root=Environment.getExternalStorageDirectory();
	    // The path is the external storage root, then /Android/data/, then the package name; for
	    // example, a root of /sdcard gives /sdcard/Android/data/ followed by the package name.
	    String pathdata = root.getAbsolutePath().toString()+ "/Android/data/"+pkgname;
	    File file = new File(pathdata);
	    if (!file.exists()) 
	    {
	        // If mkdirs fails, only a message is printed and the path is still returned, so
	        // callers can't assume the folder exists.
	        if (!file.mkdirs()) 
	        {
	            System.out.println("Directory not created");
	        }
	    }
	    
	    return pathdata;
	}
}
