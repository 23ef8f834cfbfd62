/*
 * Runs the cloud client as a singleton whose working state is the DeviceManager kept in
 * GlobalACS.m_deviceMgr. Callers get the instance, call Init to load the configuration and then
 * the device manager, and call Start to add the device. Main then polls the shared stop flag about
 * once a second. Stop sets that flag, stops the device manager and clears both singletons, so the
 * next GetInstance builds everything again.
 */
package zenlara.com.sacsffmpeg.cloud;

import android.content.Context;

import zenlara.com.sacsffmpeg.GlobalACS;
import zenlara.com.sacsffmpeg.JASocket;

public class CloudClient {

	private static CloudClient m_pInstance;

	ConfigManager configMgr = ConfigManager.GetInstance();

	private CloudClient(JASocket.JASocketListener m_Listener, Context m_context) {
		GlobalACS.m_deviceMgr = DeviceManager.GetInstance(m_Listener, m_context);
	}

	public static CloudClient GetInstance(JASocket.JASocketListener m_Listener, Context m_context) {
		// The instance is reused only while the device manager still exists; after Stop has
		// cleared it, a new client and manager are built with the given listener and context.
		if (m_pInstance != null && GlobalACS.m_deviceMgr != null) {
			m_pInstance.SetListener(m_Listener);
		} else {
			m_pInstance = new CloudClient(m_Listener, m_context);
		}
		return m_pInstance;
	}

	public void SetListener(JASocket.JASocketListener m_Listener) {
		if (GlobalACS.m_deviceMgr != null) {
			GlobalACS.m_deviceMgr.SetListener(m_Listener);
		}
	}

	public boolean Init() {

		if (configMgr.Init() == false) {
			return false;
		}

		if (GlobalACS.m_deviceMgr.Init() == false) {
			return false;
		}
		return true;
	}

	public boolean Start() {
		// Clears the flag an earlier Stop may have set, so Main keeps looping after a restart.
		CloudDefine.g_bMainStop = false;
		if (GlobalACS.m_deviceMgr.Start() == false) {
			return false;
		}
		return true;
	}

	public static boolean Main() {
		// Returns only after g_bMainStop becomes true; since it is checked once per second, Main
		// can take up to a second to notice Stop.
		for (;;) {
			if (CloudDefine.g_bMainStop) {
				break;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		return true;
	}

	public static void Stop() {
		CloudDefine.g_bMainStop = true;
		if (GlobalACS.m_deviceMgr != null)
			GlobalACS.m_deviceMgr.Stop();
		// Nulling both references makes the next GetInstance build a fresh client instead of
		// reusing this one.
		GlobalACS.m_deviceMgr = null;
		m_pInstance = null;
	}
}
