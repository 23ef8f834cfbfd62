/*
 * Serializable row for an event log list, holding time, device, owner and event details set
 * through one constructor. The integer device type indexes DEVICETYPE to get its display label,
 * and toString shows the event text above the owner.
 */
package zenlara.com.sacsffmpeg;

import java.io.Serializable;

public class EventLogListItem implements Serializable {
	private String strTime;
	private String strDevice;
	private int iType;
	private int iOwnerID;
	private String strOwner;
	private String strEvent;
	private int iEventNo;
	private int iVideoTag;
	private int iCardNum;
	private int iDevicePort;

	/**
	 * Each TYPE_ constant equals the index of its label in DEVICETYPE, so a new type needs both a
	 * constant and a label at that same position.
	 */
	public static final int TYPE_WEB = 0;
	public static final int TYPE_READER = 1;
	public static final int TYPE_DOOR_CONTACT = 2;
	public static final int TYPE_REX = 3;
	public static final int TYPE_AUX_OUT = 4;
	public static final int TYPE_AUX_IN = 5;
	public static final int TYPE_DOOR_LOCK = 6;
	public static final int TYPE_SYSTEM = 7;
	public static final int TYPE_NETWORK = 8;
	public static final int TYPE_ELEVATOR = 9;
	public static final int TYPE_ELEVATOROUT = 10;
	public static final String[] DEVICETYPE = { "WEB", "READER", "DOOR CONTACT",
			"REX", "AUX OUT", "AUX IN", "DOOR LOCK", "SYSTEM", "NETWORK",
			"ELEVATOR", "ELEVATOROUT" };

	/**
	 * Parameters run in a different order from the fields: type before device name, port before
	 * event text, and video tag before event number. A positional mix-up between arguments of the
	 * same type compiles without error.
	 */
	public EventLogListItem(String strTime, int iType, String strDevice,
			int iDevicePort, String strEvent, int iOwnerID, String strOwner,
			int iVideoTag, int iEventNo, int iCardNum) {
		this.strTime = strTime;
		this.strDevice = strDevice;
		this.iType = iType;
		this.iOwnerID = iOwnerID;
		this.strOwner = strOwner;
		this.strEvent = strEvent;
		this.iEventNo = iEventNo;
		this.iVideoTag = iVideoTag;
		this.iCardNum = iCardNum;
		this.iDevicePort = iDevicePort;
	}

	public int getCardNum() {
		return iCardNum;
	}

	public void setCardNum(int iCardNum) {
		this.iCardNum = iCardNum;
	}

	public int getEventNo() {
		return iEventNo;
	}

	public void setEventNo(int iEventNo) {
		this.iEventNo = iEventNo;
	}

	public int getVideoTag() {
		return iVideoTag;
	}

	public void setVideoTag(int iVideoTag) {
		this.iVideoTag = iVideoTag;
	}

	public String getTime() {
		return strTime;
	}

	public void setTime(String strTime) {
		this.strTime = strTime;
	}

	public int getType() {
		return iType;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException for a type below 0 or above TYPE_ELEVATOROUT, because
	 * iType is never range-checked.
	 */
	public String getTypeString() {
		return DEVICETYPE[iType];
	}

	public void setType(int iType) {
		this.iType = iType;
	}

	public String getDeviceName() {
		return strDevice;
	}

	public void setDeviceName(String strDevice) {
		this.strDevice = strDevice;
	}

	public int getDevicePort() {
		return iDevicePort;
	}

	public void setDevicePort(int iDevicePort) {
		this.iDevicePort = iDevicePort;
	}

	public String getEvent() {
		return strEvent;
	}

	public void setEvent(String strEvent) {
		this.strEvent = strEvent;
	}

	/**
	 * Owner ID has no setter, so it keeps the value given to the constructor.
	 */
	public int getOwnerID() {
		return iOwnerID;
	}

	public String getOwner() {
		return strOwner;
	}

	public void setOwner(String strOwner) {
		this.strOwner = strOwner;
	}

	@Override
	public String toString() {
		// Two lines, event text then owner; a null field prints as "null".
		return strEvent + '\n' + strOwner;
	}
}
