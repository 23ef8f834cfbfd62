/*
 * Keeps app settings in one private SharedPreferences file, through a single instance that
 * getInstance builds on first use from the application context. Every put, remove and clear goes
 * through doEdit and doCommit. These open an editor and commit it at once, unless edit() has
 * started a batch; in that case writes pile up on the same editor until commit(). Reads go
 * straight to the preferences, so they don't see batched writes until commit() runs. Doubles are
 * stored as strings and LinkedHashMaps as Gson JSON, so they must be read back with getDouble and
 * getLinkedHashMap.
 */
package zenlara.com.sacsffmpeg;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

/**
 * Wrapper over the single "default_settings" preferences file. Each put, remove or clear commits
 * at once, unless it runs between edit() and commit(). They take the instance's lock, so a
 * write on one thread never has its editor committed and cleared by another thread's write.
 */
public class GlobalSingleton {
	static final int DEVICE_CLOUD = 1;
	static final int DEVICE_ADDRESS = 0;
	static final int DEVICE_OBJ_DEVICENAME = 1;
	static final int DEVICE_OBJ_DEVICETYPE = 2;
	static final int DEVICE_OBJ_CONNECTIONTYPE = 3;
	static final int DEVICE_OBJ_ADDRESS = 4;
	static final int DEVICE_OBJ_PORT = 5;
	static final int DEVICE_OBJ_USERNAME = 6;
	static final int DEVICE_OBJ_PASSWORD = 7;
	static final int DEVICE_OBJ_DEVICEID = 8;
	static final int EVENT_OBJ_ENABLE = 9;
	static final int EVENT_OBJ_EVENTNO = 10;
	static final int EVENT_OBJ_EVENTTIME = 11;
	static final int EVENT_OBJ_DEVICETYPE = 12;
	static final int EVENT_OBJ_DEVICEPORT = 13;
	static final int EVENT_OBJ_DEVICENAME = 14;
	static final int EVENT_OBJ_EVENTCODE = 15;
	static final int EVENT_OBJ_EVENTDESC = 16;
	static final int EVENT_OBJ_CARDNO = 17;
	static final int EVENT_OBJ_USERNO = 19;
	static final int EVENT_OBJ_USERNAME = 20;
	static final int EVENT_OBJ_VIDEOTAG = 21;
	static final int SET_SUCCESS = 22;
	static final int SET_FAILURE = 23;
	static final int GET_SUCCESS = 24;
	static final int GET_FAILURE = 25;
	static final int DEVICE_CONTROLLER = 28;
	static final int DEVICE_DOOR = 29;
	static final int DEVICE_AUXINPUT = 30;
	static final int DEVICE_AUXOUTPUT = 31;
	private SharedPreferences m_Pref;
	private SharedPreferences.Editor m_Editor;
	private boolean m_BulkUpdate = false;
	/**
	 * This is the instance getInstance hands out; it is created once and then reused.
	 */
	private static GlobalSingleton m_sSharedPrefs;
	private static final String SETTINGS_NAME = "default_settings";
	private static GlobalSingleton INSTANCE = null;
	
	private GlobalSingleton(Context context)
	{
		m_Pref = context.getSharedPreferences(SETTINGS_NAME,Context.MODE_PRIVATE);
	}
	
	public static synchronized GlobalSingleton getInstance(Context context)
	{
		if (m_sSharedPrefs == null)
		{
			// Keeps the application context rather than the caller's, so the shared instance
			// doesn't hold on to an Activity.
			m_sSharedPrefs = new GlobalSingleton(context.getApplicationContext());
		}
		
		return m_sSharedPrefs;
	}
	
	public synchronized void put(String key, String val)
	{
		doEdit();
		m_Editor.putString(key, val);
		doCommit();
	}
	
	public synchronized void put(String key, int val)
	{
		doEdit();
		m_Editor.putInt(key, val);
		doCommit();
	}
	
	public synchronized void put(String key, boolean val)
	{
		doEdit();
		m_Editor.putBoolean(key, val);
		doCommit();
	}
	
	public synchronized void put(String key, float val)
	{
		doEdit();
		m_Editor.putFloat(key, val);
		doCommit();
	}
	
	public synchronized void put(String key, double val)
	{
		doEdit();
		// SharedPreferences has no double type, so the value is written as its decimal string; for
		// example, 2.5 becomes "2.5". Only getDouble reads it back as a number.
		m_Editor.putString(key, String.valueOf(val));
		doCommit();
	}
	
	public synchronized void put(String key, long val)
	{
		doEdit();
		m_Editor.putLong(key, val);
		doCommit();
	}
	
	/**
	 * Stored as a JSON string. getLinkedHashMap() reads it back as LinkedHashMap<String, Device>,
	 * so values must be Device objects for a correct round trip.
	 */
	public synchronized void put(String key, LinkedHashMap val)
	{
		doEdit();
		Gson gson = new Gson();
		// Gson turns the map into a JSON object string, keeping the map's key order.
		m_Editor.putString(key, gson.toJson(val));
		doCommit();
	}
	
	public String getString(String key, String defValue)
	{
		return m_Pref.getString(key, defValue);
	}
	
	public String getString(String key)
	{
		return m_Pref.getString(key, "");
	}
	
	public int getInt(String key)
	{
		return m_Pref.getInt(key, 0);
	}
	
	public int getInt(String key, int defValue)
	{
		return m_Pref.getInt(key,defValue);
	}
	
	public long getLong(String key)
	{
		return m_Pref.getLong(key, 0);
	}
	
	public long getLong(String key, long defValue)
	{
		return m_Pref.getLong(key, defValue);
	}
	
	public float getFloat(String key)
	{
		return m_Pref.getFloat(key, 0f);
	}
	
	public float getFloat(String key, float defValue)
	{
		return m_Pref.getFloat(key, defValue);
	}
	
	public double getDouble(String key)
	{
		return getDouble(key, 0);
	}
	
	public double getDouble(String key, double defValue)
	{
		double ret = 0;
		try
		{
			// The default is passed in as a string, so a missing key parses back to defValue.
			// Stored text that isn't a number, such as "abc", lands in the catch and also gives
			// defValue.
			ret = Double.valueOf(m_Pref.getString(key, String.valueOf(defValue)));
		}
		catch(NumberFormatException exception)
		{
			ret = defValue;
		}
		return ret;
	}
	
	public boolean getBoolean(String key,boolean defValue)
	{
		return m_Pref.getBoolean(key, defValue);
	}
	
	public boolean getBoolean(String key)
	{
		return m_Pref.getBoolean(key, false);
	}
	
	public LinkedHashMap<String, Device>getLinkedHashMap(String key)
	{
		// Returns null when the key is absent, but an empty map when the stored JSON parses to
		// null, so callers can tell "never saved" apart from a saved null.
		if(m_Pref.contains(key))
		{
			String temp = m_Pref.getString(key,"devicelist");
			Gson gson = new Gson();
			LinkedHashMap<String, Device> ret = gson.fromJson(temp, new TypeToken<LinkedHashMap<String, Device>>(){}.getType());
			if(ret==null)
			{
				ret = new LinkedHashMap<String, Device>();
			}
			return ret;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Removes all the given keys in a single commit. With no keys, the editor still commits and
	 * nothing changes.
	 */
	public synchronized void remove(String...key)
	{
		doEdit();
		for(String k : key)
		{
			m_Editor.remove(k);
		}
		
		doCommit();
	}
	
	public synchronized void clear(){
		doEdit();
		m_Editor.clear();
		doCommit();
	}
	
	/**
	 * Starts a batch: later puts, removes and clears stay on this editor until commit(). commit()
	 * must follow, because it commits the editor created here.
	 */
	public synchronized void edit()
	{
		m_BulkUpdate = true;
		m_Editor = m_Pref.edit();
	}
	
	public synchronized void commit()
	{
		m_BulkUpdate = false;
		// commit() writes to storage on the calling thread before it returns; afterwards the
		// editor is dropped so the next write opens a new one.
		m_Editor.commit();
		m_Editor = null;
	}
	
	/**
	 * Creates an editor only outside a batch and only when none is open. Inside a batch, the
	 * editor from edit() is reused.
	 */
	private void doEdit()
	{
		if (!m_BulkUpdate && m_Editor == null) {
			m_Editor = m_Pref.edit();
		}
	}
	
	/**
	 * Does nothing inside a batch, leaving the commit to commit(). Outside a batch it commits and
	 * drops the editor.
	 */
	private void doCommit() 
	{
		if (!m_BulkUpdate && m_Editor != null) {
			m_Editor.commit();
			m_Editor = null;
		}
	}
}
