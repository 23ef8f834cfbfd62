package zenlara.com.sacsffmpeg;

import java.util.Calendar;

/**
 * The field IDs are shared by the getters and setters. Int fields use 9, 10, 12, 13, 15, 17, 19
 * and 21; string fields use 14, 16 and 20; the time uses 11.
 */
class Event {
	public Calendar EventTime;
	public int Enable;
	public int EventNo;
	public String DeviceName;
	public int DeviceType;
	public int DevicePort;
	public String EventDesc;
	public int EventCode;
	public String UserName;
	public int UserNo;
	public int CardNo;
	public int VideoTag;

	// Returns -1 for field IDs that do not hold an int value
	int getEventField(int nFieldID) {
		int nValue;
		switch (nFieldID) {
		case 9:
			nValue = Enable;
			break;
		case 10:
			nValue = EventNo;
			break;
		case 12:
			nValue = DeviceType;
			break;
		case 13:
			nValue = DevicePort;
			break;
		case 15:
			nValue = EventCode;
			break;
		case 17:
			nValue = CardNo;
			break;
		case 19:
			nValue = UserNo;
			break;
		case 21:
			nValue = VideoTag;
			break;
		default:
			nValue = -1;
		}
		return nValue;
	}

	/**
	 * For IDs without a string field, strValue comes back unchanged, so the caller's default
	 * passes through.
	 */
	String getEventField(int nFieldID, String strValue) {
		switch (nFieldID) {
		case 14:
			strValue = DeviceName;
			break;
		case 16:
			strValue = EventDesc;
			break;
		case 20:
			strValue = UserName;
			break;
		}
		return strValue;
	}

	/**
	 * cal is never read. Every ID except 11 gives null.
	 */
	Calendar getEventField(int nFieldID, Calendar cal) {
		switch (nFieldID) {
		case 11:
			return EventTime;
		}
		return null;
	}

	/**
	 * Unknown IDs are ignored. The result is 22 whatever the ID.
	 */
	int setEventField(int nFieldID, int nValue) {
		switch (nFieldID) {
		case 9:
			Enable = nValue;
			break;
		case 10:
			EventNo = nValue;
			break;
		case 12:
			DeviceType = nValue;
			break;
		case 13:
			DevicePort = nValue;
			break;
		case 15:
			EventCode = nValue;
			break;
		case 17:
			CardNo = nValue;
			break;
		case 19:
			UserNo = nValue;
			break;
		case 21:
			VideoTag = nValue;
			break;
		}
		return 22;
	}

	/**
	 * Capitalised, unlike the other setters. A call to setEventField never reaches the string
	 * fields.
	 */
	int SetEventField(int nFieldID, String strValue) {
		switch (nFieldID) {
		case 14:
			DeviceName = strValue;
			break;
		case 16:
			EventDesc = strValue;
			break;
		case 20:
			UserName = strValue;
			break;
		}
		return 22;
	}

	int setEventField(int nFieldID, Calendar cal) {
		switch (nFieldID) {
		case 11:
			EventTime = cal;
			break;
		}
		return 22;
	
	}

}
