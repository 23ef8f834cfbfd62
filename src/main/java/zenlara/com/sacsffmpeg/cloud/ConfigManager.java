/*
 * Builds the cloud connection settings from values held in GlobalACS and keeps them in one
 * instance that CloudClient and DeviceManager both obtain. The constructor and ReadConfig copy the
 * same GlobalACS fields, so each Init refreshes the settings from what GlobalACS holds at that
 * moment and prints them with the password masked. ReadConfig always returns true, so Init never
 * reaches WriteConfig, which would save the settings to cloudclient.conf. DeviceManager.Start
 * passes the object from GetConnectInfo to the worker.
 */
package zenlara.com.sacsffmpeg.cloud;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import zenlara.com.sacsffmpeg.GlobalACS;

public class ConfigManager 
{
	/**
	 * GetConnectInfo hands out this same object, so values refreshed by Init are seen by every
	 * holder of it.
	 */
	CloudDefine.ConnectInfo m_stConnectInfo;
	private static ConfigManager m_pInstance;
	
	private String m_szCloudServerName;
	private String m_szCloudServerAddr ;
	private int m_nCloudServerPort;
	
	private ConfigManager()
	{
		m_stConnectInfo = new CloudDefine.ConnectInfo();
		m_szCloudServerAddr  = GlobalACS.m_strCloudServerAddress;
		m_nCloudServerPort = GlobalACS.m_iCloudServerPort;
		m_stConnectInfo.szName = GlobalACS.m_stracsDeviceName;
		m_stConnectInfo.nType = CloudDefine.CONNECTTYPE_CLOUD;
		m_stConnectInfo.nDeviceNo = GlobalACS.m_iacsDeviceID;
		m_stConnectInfo.nLinkType = GlobalACS.m_iCloudLinkType;
		m_stConnectInfo.szUsername = GlobalACS.m_stracsUserName;
		m_stConnectInfo.szPassword = GlobalACS.m_stracsPassword;
		// The address and port come from the private address and port in GlobalACS.m_gConnectInfo;
		// when that is null they keep the "" and 0 defaults.
		if(GlobalACS.m_gConnectInfo != null){
			m_stConnectInfo.szAddr = GlobalACS.m_gConnectInfo.szPrivateAddr;
			m_stConnectInfo.nPort = GlobalACS.m_gConnectInfo.nPrivatePort;
		}
	}
	
	/**
	 * Created lazily, so the constructor copies the GlobalACS values present at the first call;
	 * building the first CloudClient triggers that call through its field initializer.
	 */
	public static ConfigManager GetInstance()
	{
		if (m_pInstance == null)
			m_pInstance = new ConfigManager();
		return m_pInstance;	
	}
	
	String GetCloudServerAddr() 
	{ 
		return m_szCloudServerAddr; 
	}
	int GetCloudServerPort()
	{ 
		return m_nCloudServerPort; 
	}
	CloudDefine.ConnectInfo GetConnectInfo()
	{ 
		return m_stConnectInfo; 
	}
	
	/**
	 * Always returns true; the printed values are those that ReadConfig has just copied from
	 * GlobalACS.
	 */
	public boolean Init()
	{	
		if (ReadConfig() == false) {
			WriteConfig();
		}

		System.out.println("CloudServerAddr="+ m_szCloudServerAddr +"\n");
		System.out.println("CloudServerPort="+ m_nCloudServerPort +"\n");

		System.out.println("Name=   "+ m_stConnectInfo.szName +"\n");
		System.out.println("Type=   "+ m_stConnectInfo.nType +"\n");
		System.out.println("Addr=   "+ m_stConnectInfo.szAddr +"\n");
		System.out.println("Port=   "+ m_stConnectInfo.nPort +"\n");
		System.out.println("DeviceNo=   "+ m_stConnectInfo.nDeviceNo +"\n");
		System.out.println("LinkType=   "+ m_stConnectInfo.nLinkType +"\n");
		System.out.println("Username=   "+ m_stConnectInfo.szUsername +"\n");
		System.out.println("Password=  "+ "****" +"\n");
		return true;
	}
	
	/**
	 * No file is read: the values are copied again from GlobalACS on each call, and true is
	 * returned in every case.
	 */
	private boolean ReadConfig()
	{
		boolean bRet = false;
		File dir = new File(".");
		File conf = null;
		try 
		{
			conf = new File("cloudclient.conf");
		} catch (Exception e) {}

		m_szCloudServerAddr = GlobalACS.m_strCloudServerAddress;
		m_nCloudServerPort = GlobalACS.m_iCloudServerPort;
		m_stConnectInfo.szName = GlobalACS.m_stracsDeviceName;
		m_stConnectInfo.nType = CloudDefine.CONNECTTYPE_CLOUD;
		m_stConnectInfo.nDeviceNo = GlobalACS.m_iacsDeviceID;
		m_stConnectInfo.nLinkType = GlobalACS.m_iCloudLinkType;
		m_stConnectInfo.szUsername = GlobalACS.m_stracsUserName;
		m_stConnectInfo.szPassword = GlobalACS.m_stracsPassword;
		// When m_gConnectInfo is null, szAddr and nPort keep whatever they held before rather than
		// being reset.
		if(GlobalACS.m_gConnectInfo != null){
			m_stConnectInfo.szAddr = GlobalACS.m_gConnectInfo.szPrivateAddr;
			m_stConnectInfo.nPort = GlobalACS.m_gConnectInfo.nPrivatePort;
		}
		bRet = true;
		return bRet;
	}
	/**
	 * Writes one key=value line per setting to cloudclient.conf in the canonical working
	 * directory; the server address goes under the CloudServerName key. Errors while creating or
	 * writing the file are ignored, and true is returned.
	 */
	private boolean WriteConfig()
	{
		File dir = new File(".");

		File conf = null;

		try {
			conf = new File(dir.getCanonicalPath() + File.separator + "cloudclient.conf");
		} catch (IOException e) {
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream( conf);
		} catch (FileNotFoundException e) {
		}
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos));

		try 
		{
			  writer.write("CloudServerName="+ m_szCloudServerAddr +"\n");
			  writer.write("CloudServerPort="+ m_nCloudServerPort +"\n");
			  writer.write("Name="+ m_stConnectInfo.szName +"\n");
			  writer.write("Type="+ m_stConnectInfo.nType +"\n");
			  writer.write("Addr="+ m_stConnectInfo.szAddr +"\n");
			  writer.write("Port="+ m_stConnectInfo.nPort +"\n");
			  writer.write("DeviceNo="+ m_stConnectInfo.nDeviceNo +"\n");
			  writer.write("LinkType="+ m_stConnectInfo.nLinkType +"\n");
			  writer.write("Username="+ m_stConnectInfo.szUsername +"\n");
			  writer.write("Password="+ m_stConnectInfo.szPassword +"\n");
		} catch (IOException e) {}

		try {
			writer.close();
		} catch (IOException e) {}
		return true;
	}
}
