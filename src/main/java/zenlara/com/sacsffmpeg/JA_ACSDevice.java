/*
 * Keeps one process-wide session and publishes its parts in GlobalACS statics. getInstance creates
 * the session and connects once. VM_Connect starts either the address worker plus a heartbeat
 * thread or the cloud client, and SetListener retargets whichever of them is running.
 * VM_DisconnectAll stops both paths and clears the instance, so the cycle can start again.
 */
package zenlara.com.sacsffmpeg;

import android.content.Context;

import java.net.Socket;

import zenlara.com.sacsffmpeg.cloud.CloudClient;
import zenlara.com.sacsffmpeg.cloud.CloudDefine;
import zenlara.com.sacsffmpeg.cloud.DeviceWorker;

/**
 * The session with the site the dashboard put in GlobalACS. Connection type 0 reaches it by
 * address and port through RunnableACS, type 1 through the cloud server (CloudClient). Either way
 * DeviceWorker's read loop logs in and hands each reply to the listener as its event.
 */
public class JA_ACSDevice
{
	/**
	 * Null until the first getInstance call, and null again after VM_DisconnectAll.
	 */
	private static JA_ACSDevice m_instance = null;

	private JASocket.JASocketListener m_Listener;
	private Context m_context;

	private JA_ACSDevice(JASocket.JASocketListener listener, Context context)
	{
		m_Listener = listener;
		m_context = context;
	}

	/**
	 * The first call connects; later ones, until VM_DisconnectAll, only point the events at the
	 * new listener.
	 */
	public static JA_ACSDevice getInstance(JASocket.JASocketListener listener, Context context)
	{
		if (null == m_instance)
		{
			m_instance = new JA_ACSDevice(listener, context);
			// Connects only when the instance is created; the listener and context passed on later
			// calls never cause a reconnect.
			m_instance.VM_Connect();
		}
		else
		{
			m_instance.SetListener(listener);
		}
		return m_instance;
	}

	private void VM_Connect()
	{
		// Resets the flag that VM_DisconnectAll sets, before any worker starts.
		GlobalACS.m_bDisconnectACSFromUser = false;
		if (0 == GlobalACS.m_iacsConnectType)
		{
			// A fresh event object for this session; RunnableACS reuses it for its
			// unreachable-host event 2125.
			GlobalACS.m_ACSEvent = new JASocket.MyEvent(this);

			GlobalACS.m_RunnableACS = new RunnableACS(m_Listener, m_context);
			GlobalACS.m_ThreadACS = new Thread(GlobalACS.m_RunnableACS);
			GlobalACS.m_ThreadACS.start();

			// The heartbeat thread starts right after the worker thread, without waiting for the
			// connection or the login.
			GlobalACS.m_RunnableHBSend = new ACSClient.RunnableHBSend();
			GlobalACS.m_ThreadHBSend = new Thread(GlobalACS.m_RunnableHBSend);
			GlobalACS.m_ThreadHBSend.start();
		}
		else
		{
			// Any connection type other than 0 takes the cloud path, and Init runs before Start.
			GlobalACS.CLOUD_CLIENT = CloudClient.GetInstance(m_Listener, m_context);
			GlobalACS.CLOUD_CLIENT.Init();
			GlobalACS.CLOUD_CLIENT.Start();
		}
	}

	/**
	 * null detaches: events then go nowhere.
	 */
	public void SetListener(JASocket.JASocketListener listener)
	{
		m_Listener = listener;
		if (null != GlobalACS.m_RunnableACS)
			GlobalACS.m_RunnableACS.SetListener(listener);
		if (null != GlobalACS.CLOUD_CLIENT)
			GlobalACS.CLOUD_CLIENT.SetListener(listener);
	}

	public boolean VM_Isconnect()
	{
		// Prefers the address worker and falls back to GlobalACS.m_deviceWorker, so the check
		// works on either path.
		DeviceWorker worker = null != GlobalACS.m_RunnableACS ? GlobalACS.m_RunnableACS : GlobalACS.m_deviceWorker;
		return null != worker && worker.isConnected();
	}

	/**
	 * Stops the heartbeat and the worker of either path without raising event 42, and drops the
	 * instance so the next dashboard connects anew.
	 */
	public void VM_DisconnectAll()
	{
		// Both flags are set before anything is stopped.
		GlobalACS.m_bDone = true;
		GlobalACS.m_bDisconnectACSFromUser = true;

		if (null != GlobalACS.m_RunnableHBSend)
			GlobalACS.m_RunnableHBSend.Stop();
		GlobalACS.m_RunnableHBSend = null;
		GlobalACS.m_ThreadHBSend = null;

		if (null != GlobalACS.m_RunnableACS)
			GlobalACS.m_RunnableACS.Stop();
		GlobalACS.m_RunnableACS = null;
		GlobalACS.m_ThreadACS = null;

		if (null != GlobalACS.CLOUD_CLIENT)
			CloudClient.Stop();
		GlobalACS.CLOUD_CLIENT = null;

		ACSClient.ClearWaitFlag();
		// Dropping the instance makes the next getInstance build a new one and connect again.
		m_instance = null;
	}

	/**
	 * DeviceWorker for connection type 0: it first connects to the site's address and port, and
	 * reports event 2125 when the host cannot be reached. DeviceWorker's read loop then takes that
	 * socket as the address connection it opens.
	 */
	public static class RunnableACS extends DeviceWorker
	{
		private Socket m_Socket = null;

		public RunnableACS(JASocket.JASocketListener listener, Context context)
		{
			// Passes an empty ConnectInfo, because this worker reaches the site by the address and
			// port in GlobalACS.
			super(listener, context, new CloudDefine.ConnectInfo());
		}

		@Override
		public Socket OpenSocket(String strIP, int iPort)
		{
			// Hands back the socket that run opened, so DeviceWorker's own open step reuses that
			// connection instead of opening a second one. Before run has opened it, the result is
			// null.
			return m_Socket;
		}

		@Override
		public void run()
		{
			// Calls the parent's OpenSocket directly, because this class's override only returns
			// the stored field.
			m_Socket = super.OpenSocket(GlobalACS.m_stracsIPAddress, GlobalACS.m_iacsPort);
			if (null == m_Socket)
			{
				// Reports 2125 once and returns without entering DeviceWorker's loop, so no login
				// is tried.
				GlobalACS.m_ACSEvent.SetEventID(2125);
				if (null != m_Listener)
					m_Listener.OnNetEventOccurred(GlobalACS.m_ACSEvent);
				return;
			}
			super.run();
		}
	}
}
