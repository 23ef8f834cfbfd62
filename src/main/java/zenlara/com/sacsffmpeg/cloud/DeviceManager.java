/*
 * Manages the cloud device threads, whose references live mainly in GlobalACS. AddDevice replaces
 * any running ACS worker and cloud heartbeat with a new DeviceWorker thread and a new
 * RunnableCloudHBSend thread, and records the worker in m_listDeviceWorker. Start adds the one
 * device described by ConfigManager's ConnectInfo. Stop first tears down the global threads and
 * flags through VM_DisconnectAll, then stops each listed worker and empties the list.
 */
package zenlara.com.sacsffmpeg.cloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import zenlara.com.sacsffmpeg.Global;
import zenlara.com.sacsffmpeg.GlobalACS;
import zenlara.com.sacsffmpeg.JASocket;

public class DeviceManager implements Runnable
{
	
	public static DeviceWorker.RunnableCloudHBSend m_RunnableCloudHBSend;
	private static DeviceManager m_pInstance;
	
	ArrayList<DeviceWorker> m_listDeviceWorker = new ArrayList<DeviceWorker>();
	
	private int			m_nCloudClientPort;

	ConfigManager CONFIG_MANAGER = ConfigManager.GetInstance();
	
	Context m_context = null;
	JASocket.JASocketListener m_Listener;
	
	private DeviceManager(JASocket.JASocketListener m_Listener, Context m_context)
	{
		this.m_Listener = m_Listener;
		this.m_context = m_context;
	}
	
	/**
	 * Also forwards the listener to GlobalACS.m_deviceWorker when one exists, so a running worker
	 * gets the new listener.
	 */
	public void SetListener(JASocket.JASocketListener m_Listener)
	{
		this.m_Listener = m_Listener;
		if(GlobalACS.m_deviceWorker != null)
		{
			GlobalACS.m_deviceWorker.SetListener(m_Listener);
		}
	}
	/**
	 * Only the first call's listener and context are kept, and later calls ignore their arguments.
	 * VM_DisconnectAll clears m_pInstance, so the first call after a Stop builds a new manager.
	 */
	public static DeviceManager GetInstance(JASocket.JASocketListener m_Listener, Context m_context)
	{
		if (m_pInstance == null)
		{
			m_pInstance = new DeviceManager(m_Listener, m_context);
		}
		return m_pInstance;
	}
	
	boolean Start()
	{
		AddDevice(m_Listener, m_context, CONFIG_MANAGER.GetConnectInfo());
		return true;
	}

	/**
	 * Has an empty body; the work runs in the DeviceWorker and heartbeat threads that AddDevice
	 * starts.
	 */
	@Override
	public void run()
	{
		
	}
	
	public void Stop()
	{
		VM_DisconnectAll();

		Iterator<DeviceWorker> iter = m_listDeviceWorker.iterator();
		while (iter.hasNext()) 
		{
			DeviceWorker iterDeviceWorker = iter.next();
			iterDeviceWorker.Stop();

			// Waits a fixed 2 s for each worker still running after Stop, instead of joining its
			// thread.
			if (iterDeviceWorker.IsRunning()) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			}

			// Removing through the iterator empties the list without a
			// ConcurrentModificationException.
			iter.remove();
		}
	}
	
	/**
	 * The previous ACS worker is disconnected and the previous heartbeat stopped first, so only one
	 * ACS thread and one heartbeat run. The event object is created before the worker thread starts.
	 */
	void AddDevice(JASocket.JASocketListener m_Listener, Context context, CloudDefine.ConnectInfo stConnectInfo)
	{
		VM_DisconnectACS();
		if (GlobalACS.m_ThreadCloudHBSend != null && GlobalACS.m_ThreadCloudHBSend.isAlive())
			GlobalACS.m_RunnableCloudHBSend.Stop();
		System.out.println("Device Added");
		
		//init events
		GlobalACS.m_ACSEvent = new JASocket.MyEvent(this);
				
		// Clears the plain heartbeat references, so only the cloud heartbeat started below is
		// kept.
		GlobalACS.m_RunnableHBSend = null;
		GlobalACS.m_ThreadHBSend = null;
		
		//init acs listener thread
		GlobalACS.m_RunnableCloudACS = 	DeviceWorker.getInstance(m_Listener, context, stConnectInfo);
		GlobalACS.m_ThreadCloudACS = new Thread( GlobalACS.m_RunnableCloudACS);
		GlobalACS.m_ThreadCloudACS.start();
		
		//init cloud hb send thread
		GlobalACS.m_RunnableCloudHBSend = new DeviceWorker.RunnableCloudHBSend();
		GlobalACS.m_ThreadCloudHBSend = new Thread(GlobalACS.m_RunnableCloudHBSend);
		GlobalACS.m_ThreadCloudHBSend.start();
		
		// The worker is listed so Stop can stop it later; the heartbeat runnable is reached only
		// through GlobalACS.
		m_listDeviceWorker.add( GlobalACS.m_RunnableCloudACS);
	}

	/**
	 * Clears the session id and marks the disconnect as user-requested before stopping a live
	 * worker. It drops the thread references whether or not the thread was alive, then resets both
	 * response flags. SetErrorMessage(0) goes to the event object that AddDevice created.
	 */
	public void VM_DisconnectACS(){
		  Global.m_strACSSessionID = "";
		  GlobalACS.m_bDisconnectACSFromUser = true;

		  if (GlobalACS.m_ThreadCloudACS != null && GlobalACS.m_ThreadCloudACS.isAlive()) {
			  GlobalACS.m_ACSEvent.SetErrorMessage(0);
			  GlobalACS.m_RunnableCloudACS.Stop();
			  System.out.println("ACS Thread Stop_VM_DisconnectACS()");
		  }
		  GlobalACS.m_RunnableCloudACS = null;
		  GlobalACS.m_ThreadCloudACS = null;

	  GlobalACS.m_bReadResponse = false;
	  GlobalACS.m_bReadCloudResponse = false;
	}

	public void VM_DisconnectAll()
	{
		if (GlobalACS.m_ThreadCloudHBSend != null)
		{
			if (GlobalACS.m_ThreadCloudHBSend.isAlive()) {
				GlobalACS.m_RunnableCloudHBSend.Stop();
			}

			GlobalACS.m_ThreadCloudHBSend = null;
			GlobalACS.m_RunnableCloudHBSend = null;
		}

		// Sets the shared done flag before the ACS worker is stopped.
		GlobalACS.m_bDone = true;

		VM_DisconnectACS();
		
		// Clearing the singleton makes the next GetInstance build a new manager, while this
		// object's worker list stays available to the Stop loop that follows.
		m_pInstance = null;
	}

	public boolean Init()
	{	
        return true;
	}

	
}
