/*
 * Carries one event as public fields and lets callers read or write a field by a numeric ID from
 * GlobalSingleton instead of by name. Overloads split the IDs by value type: int fields, string
 * fields and the event time each have their own getter and setter. An ID passed to the wrong
 * overload reads a default and writes nothing.
 */
package zenlara.com.sacsffmpeg;

import java.util.Calendar;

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
		case GlobalSingleton.EVENT_OBJ_ENABLE:
			nValue = Enable;
			break;
		case GlobalSingleton.EVENT_OBJ_EVENTNO:
			nValue = EventNo;
			break;
		case GlobalSingleton.EVENT_OBJ_DEVICETYPE:
			nValue = DeviceType;
			break;
		case GlobalSingleton.EVENT_OBJ_DEVICEPORT:
			nValue = DevicePort;
			break;
		case GlobalSingleton.EVENT_OBJ_EVENTCODE:
			nValue = EventCode;
			break;
		case GlobalSingleton.EVENT_OBJ_CARDNO:
			nValue = CardNo;
			break;
		case GlobalSingleton.EVENT_OBJ_USERNO:
			nValue = UserNo;
			break;
		case GlobalSingleton.EVENT_OBJ_VIDEOTAG:
			nValue = VideoTag;
			break;
		default:
			nValue = -1;
		}
		return nValue;
	}

	/**
	 * The caller's strValue serves as the fallback: it comes back unchanged for any ID that is not
	 * one of the three string fields.
	 */
	String getEventField(int nFieldID, String strValue) {
		switch (nFieldID) {
		case GlobalSingleton.EVENT_OBJ_DEVICENAME:
			strValue = DeviceName;
			break;
		case GlobalSingleton.EVENT_OBJ_EVENTDESC:
			strValue = EventDesc;
			break;
		case GlobalSingleton.EVENT_OBJ_USERNAME:
			strValue = UserName;
			break;
		}
		return strValue;
	}

	/**
	 * Returns the stored time reference itself, or null for any other ID, whatever cal holds.
	 */
	Calendar getEventField(int nFieldID, Calendar cal) {
		switch (nFieldID) {
		case GlobalSingleton.EVENT_OBJ_EVENTTIME:
			return EventTime;
		}
		return null;
	}

	/**
	 * Reports SET_SUCCESS even when the ID matches no int field and nothing is stored, so the
	 * result cannot reveal a bad ID.
	 */
	int setEventField(int nFieldID, int nValue) {
		switch (nFieldID) {
		case GlobalSingleton.EVENT_OBJ_ENABLE:
			Enable = nValue;
			break;
		case GlobalSingleton.EVENT_OBJ_EVENTNO:
			EventNo = nValue;
			break;
		case GlobalSingleton.EVENT_OBJ_DEVICETYPE:
			DeviceType = nValue;
			break;
		case GlobalSingleton.EVENT_OBJ_DEVICEPORT:
			DevicePort = nValue;
			break;
		case GlobalSingleton.EVENT_OBJ_EVENTCODE:
			EventCode = nValue;
			break;
		case GlobalSingleton.EVENT_OBJ_CARDNO:
			CardNo = nValue;
			break;
		case GlobalSingleton.EVENT_OBJ_USERNO:
			UserNo = nValue;
			break;
		case GlobalSingleton.EVENT_OBJ_VIDEOTAG:
			VideoTag = nValue;
			break;
		}
		return GlobalSingleton.SET_SUCCESS;
	}

	/**
	 * Follows the int setter's contract: unmatched IDs are ignored and still report SET_SUCCESS.
	 */
	int SetEventField(int nFieldID, String strValue) {
		switch (nFieldID) {
		case GlobalSingleton.EVENT_OBJ_DEVICENAME:
			DeviceName = strValue;
			break;
		case GlobalSingleton.EVENT_OBJ_EVENTDESC:
			EventDesc = strValue;
			break;
		case GlobalSingleton.EVENT_OBJ_USERNAME:
			UserName = strValue;
			break;
		}
		return GlobalSingleton.SET_SUCCESS;
	}

	/**
	 * Stores the caller's Calendar reference, so later changes to that object show through
	 * EventTime.
	 */
	int setEventField(int nFieldID, Calendar cal) {
		switch (nFieldID) {
		case GlobalSingleton.EVENT_OBJ_EVENTTIME:
			EventTime = cal;
			break;
		}
		return GlobalSingleton.SET_SUCCESS;
	
	}

}
