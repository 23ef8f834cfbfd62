/*
 * Looks up the device whose MAC matches stMACAddr through a P2PManager run on its own thread. If
 * that device reports a non-zero UPnP port, it tries a TCP connect to its public IP and port. It
 * returns "ip:port" only when that connect succeeds, and an empty string otherwise.
 */
package zenlara.com.sacsffmpeg;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class UPNPChecker {
	private P2PManager	m_P2PManager = null;
	private Thread		m_thP2PManager = null;
	private String		m_P2PPublicIP = "";
	private int			m_P2PUpnpPort = 0;
	private Socket		m_UpnpSocket = null;

	public String CheckUPNP(String stP2PServerAddr, String stP2PServerPort, String stMACAddr)
	{
		m_P2PManager = new P2PManager();
		m_P2PManager.Initialize(stP2PServerAddr, stP2PServerPort);
		m_thP2PManager = new Thread(m_P2PManager);
		m_thP2PManager.start();

		String stResult = "";
		String stUpnpAddress = "";

		if(m_P2PManager.GetDeviceList() == true)
		{
			for(int i = 0;i < m_P2PManager.GetDeviceCount();i++)
			{
				if(m_P2PManager.GetDeviceMAC(i).equals(stMACAddr))
				{
					m_P2PPublicIP = m_P2PManager.GetDevicePublicIP(i);
					m_P2PUpnpPort = m_P2PManager.GetDeviceUpnpPort(i);
					// With port 0, stUpnpAddress stays empty, so the else branch below also
					// returns "".
					if(m_P2PUpnpPort != 0)
					{
						stUpnpAddress = m_P2PPublicIP + ":" + Integer.toString(m_P2PUpnpPort);
					}
					break;
				}
			}
		}

		//============================================================================
		// Upnp Port Listener Check
		if(m_P2PUpnpPort != 0)
		{
			try {
				m_UpnpSocket = new Socket();
				// A 3000 ms timeout. Any IOException is swallowed and leaves the result empty.
				m_UpnpSocket.connect(new InetSocketAddress(m_P2PPublicIP, m_P2PUpnpPort), 3000);
				if (m_UpnpSocket.isConnected() == true)
					stResult = stUpnpAddress;
			} catch (IOException e) {}
		}
		else
		{
			stResult = stUpnpAddress;
		}

		if(m_UpnpSocket != null)
		{
			try {
				m_UpnpSocket.close();
			} catch (IOException e) {}
		}
		m_UpnpSocket = null;
		// The manager is closed before returning, whether or not the device was found.
		m_P2PManager.Close();
		return stResult;
	}
}
