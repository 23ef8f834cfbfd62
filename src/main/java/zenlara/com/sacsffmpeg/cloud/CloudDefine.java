/*
 * Holds shared constants for the cloud connection (server and database settings, buffer sizes,
 * type codes, timeouts) and plain data holders passed between the cloud classes. The nested
 * classes carry only fields with defaults. ConnectInfo is filled by ConfigManager from GlobalACS
 * settings. The package-private g_bMainStop flag is written by CloudClient.Start and Stop and
 * polled by CloudClient.Main.
 */
package zenlara.com.sacsffmpeg.cloud;

public class CloudDefine 
{
	public static final String CLOUD_SERVER_ADDR = "cloud-server.example";
	public static final int CLOUD_SERVER_PORT = 9500;
	
	public static final String UPNP_COMMAND_FILE = "./upnpc-static";
	
	public static final String DATABASE_HOST = "127.0.0.1";
	public static final int DATABASE_PORT = 3306;
	public static final String DATABASE_NAME = "CloudDB";
	public static final String DATABASE_USER = "cloud";
	public static final String DATABASE_PASS = "<DATABASE_PASSWORD>";
	
	public static final int VERSION_MAJOR = 1;
	public static final int VERSION_MINOR = 0;
	
	/**
	 * BUFFER_SIZE sets the socket send and receive buffer sizes in CloudUtil.ConnectServer, and
	 * MESSAGE_SIZE is the length of the char array RecvMessage_Multi fills.
	 */
	public static final int NAME_SIZE = 32;
	public static final int TEMP_SIZE = 1024;
	public static final int BUFFER_SIZE = 10240;
	public static final int DEVICEID_SIZE = 64;
	public static final int DESC_SIZE =			64;
	public static final int MESSAGE_SIZE = 		4096;
	
	/**
	 * ConfigManager always sets ConnectInfo.nType to CONNECTTYPE_CLOUD.
	 */
	public static final int CONNECTTYPE_ADDR =	0;
	public static final int CONNECTTYPE_CLOUD =	1;
	
	public static final int LINKTYPE_NONE = 	0;
	public static final int LINKTYPE_STUN = 	1;
	public static final int LINKTYPE_RELAY=		2;
	public static final int LINKTYPE_PUBLIC=	3;
	public static final int LINKTYPE_PRIVATE= 	4;
	
	
	public static final int RELAYTYPE_DEVICE =	0;
	public static final int RELAYTYPE_CLIENT = 	1;
	
	public static final int TIMEOUT_CONNECT =	10;
	public static final int TIMEOUT_LINK =		10;
	public static final int TIMEOUT_RELAY =		10;
	public static final int TIMEOUT_SEND =		10;
	public static final int TIMEOUT_RECV =		10;
	
	public static final int RELAY_SERVER_PORT =	9600;
	
	/**
	 * Shared stop flag: CloudClient.Start sets it false, CloudClient.Stop sets it true, and
	 * CloudClient.Main loops until it reads true.
	 */
	static boolean g_bMainStop = false;
	/**
	 * Settings for one device connection. ConfigManager fills every field from GlobalACS except
	 * szAddr and nPort, which it copies only when GlobalACS.m_gConnectInfo is set; otherwise they
	 * keep "" and 0.
	 */
	public static class ConnectInfo 
	{
		String		szName = "";
		int			nType = 0;
		String		szAddr = "";
		int			nPort = 0;
		int			nDeviceNo = 0;
		int			nLinkType = 0;
		String		szUsername = "";
		String		szPassword = "";
		
	};
	
	public static class SpiderInfo 
	{
		boolean	bCloudEnable = false;
		String	szServerAddr = "";
		int		nServerPort = 0;		
		String 	szDeviceId = "";
		String 	szModelName = "";
		String	szMacAddr = "";
		String 	szPrivateAddr = "";
		int 		nPrivatePort = 0;

		
	};

	/**
	 * Both fields are static, so every MultiResponse shares one countStr and one responseStr.
	 */
	public static class MultiResponse
	{
		static String countStr = new String();
		static String responseStr = new String();
		
	};
	
	public static class LinkDevice
	{
		int		nDeviceNo = 0; 
		int		nLinkType = 0;
		String	szLinkAddr = ""; 
		int		nLinkPort = 0;
		int		nRelayKey = 0;
		int		nTimeout = 0;
	};
	
	/**
	 * Unlike the other holders, these fields are public, so code outside this package can read and
	 * set them.
	 */
	public static class DeviceInfo
	{
		public int		nDeviceNo = 0;
		public String	szDeviceId = "";
		public String 	szModelName = "";
		public String	szMacAddr = "";
		public String	szPrivateAddr = "";
		public int		nPrivatePort = 0;
		public String	szUpnpAddr = "";
		public int		nUpnpPort = 0;
		public String	szStunAddr = "";
		public int		nStunPort = 0;

	};
	
	public static class DeviceFilter
	{
		int		nDeviceNo = 0;
		String	szDeviceId = "";
		String 	szMacAddr = "";
		int		nOffset = 0;
		int		nLimit = 0;
		int		nTotal = 0;
		int		nCount = 0;

	};
	
	public static class RelayInfo
	{
		String	szRelayAddr = "";
		int		nRelayPort = 0;
		int		nRelayKey = 0;

	};
}
