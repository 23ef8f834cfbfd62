/*
 * Builds the protocol's request lines, sends them through DeviceWorker, tracks which request still
 * waits for its reply, and decodes reply text into the shared GlobalACS fields. A screen calls a
 * Send method, which writes one line and raises that request's flag. The reader later hands all
 * lines of the reply to parseResponseParam, whose return value says whether the reply is complete
 * and whether it succeeded. The waiting flags are static and shared by the Send methods, the
 * reader and the heartbeat thread, which sends Heartbeat only while no flag is up. Hello must come
 * first, because its reply holds the key that Login sends back.
 */
package zenlara.com.sacsffmpeg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TimeZone;

import zenlara.com.sacsffmpeg.cloud.DeviceWorker;

/**
 * Client side of the access-control server's line protocol (written down in full in the server
 * stand-in, stubs/java/stubs/AcsServer.java). Each request is one line "Command?Name=Value&..."
 * sent on the open connection; it raises its waiting flag, and the reader (DeviceWorker) turns the
 * reply into that flag's event after parseResponseParam has filled GlobalACS.
 */
public class ACSClient
{
	/**
	 * There is one flag per request kind; each is set true once its request has been written, and
	 * ClearWaitFlag lowers all of them together.
	 */
	public static boolean m_bHELLOAckWaitingACS = false;
	public static boolean m_bLGNAckWaitingACS = false;
	public static boolean m_bSETEVENTAckWaitingACS = false;
	public static boolean m_bSETAUXOUTPUTAckWaitingACS = false;
	public static boolean m_bSETTHREATLEVELAckWaitingACS = false;
	public static boolean m_bGETDEVICEINFOAckWaitingACS = false;
	public static boolean m_bGETEVENTCODEAckWaitingACS = false;
	public static boolean m_bGETEVENTLOGAckWaitingACS = false;
	public static boolean m_bHEARTBEATAckWaitingACS = false;
	public static boolean m_bGETVIDEOINFOAckWaitingACS = false;
	public static boolean m_bGETLIVEVIDEOINFOAckWaitingACS = false;
	public static boolean m_bGETPLAYVIDEOINFOAckWaitingACS = false;
	public static boolean m_bGETDOORLOCKAckWaitingACS = false;
	public static boolean m_bSETDOORLOCKAckWaitingACS = false;
	public static boolean m_bGETDOORINFOAckWaitingACS = false;
	public static boolean m_bGETCARDINFOAckWaitingACS = false;
	public static boolean m_bGETTHREATINFOAckWaitingACS = false;
	public static boolean m_bGETTHREATINFOEXAckWaitingACS = false;
	public static boolean m_bGETUSERINFOAckWaitingACS = false;
	public static boolean m_bGETUSERINFOEXAckWaitingACS = false;
	public static boolean m_bGETDOORINFOEXAckWaitingACS = false;
	public static boolean m_bGETACCESSLEVELEXAckWaitingACS = false;
	public static boolean m_bGETCARDACCESSLEVELAckWaitingACS = false;
	public static boolean m_bGETCARDFORMATEXAckWaitingACS = false;
	public static boolean m_bGETCARDINFOEXAckWaitingACS = false;
	public static boolean m_bGETEVENTLOGEXAckWaitingACS = false;
	public static boolean m_bGETTHREATLEVELAckWaitingACS = false;
	public static boolean m_bADDUSERINFOAckWaitingACS = false;
	public static boolean m_bSETUSERINFOAckWaitingACS = false;
	public static boolean m_bDELUSERINFOAckWaitingACS = false;
	public static boolean m_bADDCARDINFOAckWaitingACS = false;
	public static boolean m_bSETCARDINFOAckWaitingACS = false;
	public static boolean m_bDELCARDINFOAckWaitingACS = false;
	public static boolean m_bSETPICTUREAckWaitingACS = false;
	public static boolean m_bGETPICTUREAckWaitingACS = false;

	/**
	 * Lowers every waiting flag together, so IsSendPacketWait reports false afterwards and
	 * RunnableHBSend may send a heartbeat again.
	 */
	public static void ClearWaitFlag()
	{
		m_bHELLOAckWaitingACS = m_bLGNAckWaitingACS = m_bSETEVENTAckWaitingACS = m_bSETAUXOUTPUTAckWaitingACS = false;
		m_bSETTHREATLEVELAckWaitingACS = m_bGETDEVICEINFOAckWaitingACS = m_bGETEVENTCODEAckWaitingACS = false;
		m_bGETEVENTLOGAckWaitingACS = m_bHEARTBEATAckWaitingACS = m_bGETVIDEOINFOAckWaitingACS = false;
		m_bGETLIVEVIDEOINFOAckWaitingACS = m_bGETPLAYVIDEOINFOAckWaitingACS = m_bGETDOORLOCKAckWaitingACS = false;
		m_bSETDOORLOCKAckWaitingACS = m_bGETDOORINFOAckWaitingACS = m_bGETCARDINFOAckWaitingACS = false;
		m_bGETTHREATINFOAckWaitingACS = m_bGETTHREATINFOEXAckWaitingACS = m_bGETUSERINFOAckWaitingACS = false;
		m_bGETUSERINFOEXAckWaitingACS = m_bGETDOORINFOEXAckWaitingACS = m_bGETACCESSLEVELEXAckWaitingACS = false;
		m_bGETCARDACCESSLEVELAckWaitingACS = m_bGETCARDFORMATEXAckWaitingACS = m_bGETCARDINFOEXAckWaitingACS = false;
		m_bGETEVENTLOGEXAckWaitingACS = m_bGETTHREATLEVELAckWaitingACS = m_bADDUSERINFOAckWaitingACS = false;
		m_bSETUSERINFOAckWaitingACS = m_bDELUSERINFOAckWaitingACS = m_bADDCARDINFOAckWaitingACS = false;
		m_bSETCARDINFOAckWaitingACS = m_bDELCARDINFOAckWaitingACS = m_bSETPICTUREAckWaitingACS = false;
		m_bGETPICTUREAckWaitingACS = false;
	}

	/**
	 * True while any request is outstanding; RunnableHBSend uses it to hold back Heartbeat and to
	 * count how long a reply is late.
	 */
	public static boolean IsSendPacketWait()
	{
		return m_bHELLOAckWaitingACS || m_bLGNAckWaitingACS || m_bSETEVENTAckWaitingACS || m_bSETAUXOUTPUTAckWaitingACS
				|| m_bSETTHREATLEVELAckWaitingACS || m_bGETDEVICEINFOAckWaitingACS || m_bGETEVENTCODEAckWaitingACS
				|| m_bGETEVENTLOGAckWaitingACS || m_bHEARTBEATAckWaitingACS || m_bGETVIDEOINFOAckWaitingACS
				|| m_bGETLIVEVIDEOINFOAckWaitingACS || m_bGETPLAYVIDEOINFOAckWaitingACS || m_bGETDOORLOCKAckWaitingACS
				|| m_bSETDOORLOCKAckWaitingACS || m_bGETDOORINFOAckWaitingACS || m_bGETCARDINFOAckWaitingACS
				|| m_bGETTHREATINFOAckWaitingACS || m_bGETTHREATINFOEXAckWaitingACS || m_bGETUSERINFOAckWaitingACS
				|| m_bGETUSERINFOEXAckWaitingACS || m_bGETDOORINFOEXAckWaitingACS || m_bGETACCESSLEVELEXAckWaitingACS
				|| m_bGETCARDACCESSLEVELAckWaitingACS || m_bGETCARDFORMATEXAckWaitingACS || m_bGETCARDINFOEXAckWaitingACS
				|| m_bGETEVENTLOGEXAckWaitingACS || m_bGETTHREATLEVELAckWaitingACS || m_bADDUSERINFOAckWaitingACS
				|| m_bSETUSERINFOAckWaitingACS || m_bDELUSERINFOAckWaitingACS || m_bADDCARDINFOAckWaitingACS
				|| m_bSETCARDINFOAckWaitingACS || m_bDELCARDINFOAckWaitingACS || m_bSETPICTUREAckWaitingACS
				|| m_bGETPICTUREAckWaitingACS;
	}

	/*
	 * The send clears every waiting flag first, so each request raises its own flag after it. The
	 * Send methods and parseResponseParam share the class lock, so a reply that comes back at once
	 * is parsed only after its request has raised its flag.
	 */
	private static void SendPacket(String strRequest)
	{
		// The trailing newline ends the request, so no value may itself hold a line break; values
		// are joined as they are, with no escaping of '&' or '='.
		DeviceWorker.ACSCloud_Send(strRequest + "\n");
	}

	//================================== Session ====================================
	public static synchronized void SendHelloPacket()
	{
		// The reply's Key is stored in GlobalACS.m_strKey by parseResponseParam, ready for
		// SendLGNPacket.
		SendPacket("Hello?");
	}

	/**
	 * strKey is the session key the Hello reply gave; the server checks it with the user's name and
	 * password.
	 */
	public static synchronized void SendLGNPacket(String strKey)
	{
		// The name and password are read from GlobalACS at call time, so they must be set before
		// login.
		SendPacket("Login?Username=" + GlobalACS.m_stracsUserName + "&Password=" + GlobalACS.m_stracsPassword + "&Key=" + strKey);
	}

	//================================== Event ====================================
	/**
	 * Times are epoch seconds, 0 for no bound. -1 device type or event code, 0 numbers and empty
	 * texts mean any.
	 */
	public static synchronized void SendGetEventLogExPacket(long lFromTime, long lToTime, int iDeviceType, int iDevicePort, String strDeviceName,
	                                           int iEventCode, int iCardNo, int iUserNo, String strUserName, int iVideoTag, int iOffset, int iLimit)
	{
		// Example: times 0 and 0, device type and event code -1, the other numbers 0, empty texts,
		// iOffset 0 and iLimit 25 ask for the first 25 events of any kind over all time; the
		// reply's Count and Total end up in GlobalACS.m_eventLogEx.
		SendPacket("GetEventLogEx?FromTime=" + lFromTime + "&ToTime=" + lToTime + "&DeviceType=" + iDeviceType + "&DevicePort=" + iDevicePort
				+ "&DeviceName=" + strDeviceName + "&EventCode=" + iEventCode + "&CardNo=" + iCardNo + "&UserNo=" + iUserNo
				+ "&UserName=" + strUserName + "&VideoTag=" + iVideoTag + "&Offset=" + iOffset + "&Limit=" + iLimit);
		m_bGETEVENTLOGEXAckWaitingACS = true;
	}

	//================================== Door ====================================
	public static synchronized void SendGetDoorInfoExPacket(String strName, int iDoorNo, int iStatus, int iOffset, int iLimit)
	{
		// The reply is a list: its Count record lines follow the header, and parseResponseParam
		// stores them in GlobalACS.m_doorInfoEx.
		SendPacket("GetDoorInfoEx?Name=" + strName + "&DoorNo=" + iDoorNo + "&Status=" + iStatus + "&Offset=" + iOffset + "&Limit=" + iLimit);
		m_bGETDOORINFOEXAckWaitingACS = true;
	}

	/**
	 * iLock: 0 lock, 1 unlock, 2 momentary unlock.
	 */
	public static synchronized void SendSetDoorLockPacket(int iDoorNo, int iLock)
	{
		// The reply carries only Result; parseResponseParam stores nothing for it and returns 1 on
		// success or 0 on failure.
		SendPacket("SetDoorLock?DoorNo=" + iDoorNo + "&Lock=" + iLock);
		m_bSETDOORLOCKAckWaitingACS = true;
	}

	public static synchronized void SendGetDoorLockPacket(int iDoorNo)
	{
		// The reply's Status is stored in GlobalACS.m_iLockingStatus.
		SendPacket("GetDoorLock?DoorNo=" + iDoorNo);
		m_bGETDOORLOCKAckWaitingACS = true;
	}

	//================================== Video ====================================
	public static synchronized void SendGetLiveVideoInfoPacket(int iDoorNo)
	{
		// The reply is stored even when Result is not 0, so GlobalACS.m_LiveVideoInfo always holds
		// the last answer and readers must check its iResult.
		SendPacket("GetLiveVideoInfo?DoorNo=" + iDoorNo);
		m_bGETLIVEVIDEOINFOAckWaitingACS = true;
	}

	public static synchronized void SendGetPlayVideoInfoPacket(int iVideoTag, String strEventTime)
	{
		// strEventTime goes out exactly as given; the reply lands in GlobalACS.m_PlayVideoInfo
		// whether it failed or not.
		SendPacket("GetPlayVideoInfo?VideoTag=" + iVideoTag + "&EventTime=" + strEventTime);
		m_bGETPLAYVIDEOINFOAckWaitingACS = true;
	}

	public static synchronized void SendGetVideoInfoPacket(int iVideoTag)
	{
		// Unlike the live and play requests, a failed reply leaves GlobalACS.m_VideoInfo as it
		// was.
		SendPacket("GetVideoInfo?VideoTag=" + iVideoTag);
		m_bGETVIDEOINFOAckWaitingACS = true;
	}

	//================================== User Information ====================================
	public static synchronized void SendGetUserInfoExPacket(String strFirstName, String strLastName, String strUserNo, String strCardNumber, int iOffset, int iLimit)
	{
		// The reply's records replace the list in GlobalACS.m_userInfoEx; Total counts all matches
		// on the server, and Count counts only this page.
		SendPacket("GetUserInfoEx?FirstName=" + strFirstName + "&LastName=" + strLastName + "&UserNo=" + strUserNo
				+ "&CardNumber=" + strCardNumber + "&Offset=" + iOffset + "&Limit=" + iLimit);
		m_bGETUSERINFOEXAckWaitingACS = true;
	}

	public static synchronized void SendGetUserInfoPacket(int iUserNo)
	{
		SendPacket("GetUserInfo?UserNo=" + iUserNo);
		m_bGETUSERINFOAckWaitingACS = true;
	}

	private static String UserParam(String strFirstName, String strMiddleName, String strLastName, String strPhoneNumber,
	                                String strCellNumber, String strEmailAddr, int iAda, int iExempt, int iThreatLevel)
	{
		// This is the shared tail of AddUserInfo and SetUserInfo, so both send the same nine
		// fields in the same order; SetUserInfo only puts UserNo in front.
		return "FirstName=" + strFirstName + "&MiddleName=" + strMiddleName + "&LastName=" + strLastName + "&PhoneNumber=" + strPhoneNumber
				+ "&CellNumber=" + strCellNumber + "&EmailAddr=" + strEmailAddr + "&Ada=" + iAda + "&Exempt=" + iExempt + "&ThreatLevel=" + iThreatLevel;
	}

	public static synchronized void SendAddUserInfoPacket(String strFirstName, String strMiddleName, String strLastName, String strPhoneNumber,
	                                         String strCellNumber, String strEmailAddr, int iAda, int iExempt, int iThreatLevel)
	{
		SendPacket("AddUserInfo?" + UserParam(strFirstName, strMiddleName, strLastName, strPhoneNumber, strCellNumber, strEmailAddr, iAda, iExempt, iThreatLevel));
		m_bADDUSERINFOAckWaitingACS = true;
	}

	public static synchronized void SendSetUserInfoPacket(int iUserNo, String strFirstName, String strMiddleName, String strLastName, String strPhoneNumber,
	                                         String strCellNumber, String strEmailAddr, int iAda, int iExempt, int iThreatLevel)
	{
		SendPacket("SetUserInfo?UserNo=" + iUserNo + "&" + UserParam(strFirstName, strMiddleName, strLastName, strPhoneNumber, strCellNumber, strEmailAddr, iAda, iExempt, iThreatLevel));
		m_bSETUSERINFOAckWaitingACS = true;
	}

	public static synchronized void SendDelUserInfo(int iUserNo)
	{
		SendPacket("DelUserInfo?UserNo=" + iUserNo);
		m_bDELUSERINFOAckWaitingACS = true;
	}

	/**
	 * Raises no flag: the reader cuts no more lines while m_bGETPICTUREAckWaitingACS is up, so the
	 * parser raises it when the reply line has arrived and the picture bytes follow.
	 */
	public static synchronized void SendGetUserImagePacket(int iUserNo)
	{
		SendPacket("GetPicture?UserNo=" + iUserNo);
	}

	/**
	 * The picture bytes follow the request line.
	 */
	public static synchronized void SendSetUserImagePacket(int iUserNo, byte[] abtPicture)
	{
		// Size tells the reader how many raw bytes follow the line, and they are written straight
		// after it with no separator. Because the Send methods hold the class lock, no other Send
		// method writes between the line and its bytes.
		SendPacket("SetPicture?UserNo=" + iUserNo + "&Size=" + abtPicture.length);
		DeviceWorker.ACSCloud_Send(abtPicture, abtPicture.length);
		m_bSETPICTUREAckWaitingACS = true;
	}

	//================================== Card Information ====================================
	/**
	 * Empty texts and -1 status or type mean any.
	 */
	public static synchronized void SendGetCardInfoExPacket(String strCardNumber, String strUserNo, int iStatus, int iType, int iOffset, int iLimit)
	{
		// Example: empty strCardNumber, strUserNo "12", iStatus -1 and iType -1 ask for every card
		// of user 12, one page of iLimit rows starting at iOffset.
		SendPacket("GetCardInfoEx?CardNumber=" + strCardNumber + "&UserNo=" + strUserNo + "&Status=" + iStatus + "&Type=" + iType
				+ "&Offset=" + iOffset + "&Limit=" + iLimit);
		m_bGETCARDINFOEXAckWaitingACS = true;
	}

	public static synchronized void SendGetCardInfoPacket(int iCardNo)
	{
		SendPacket("GetCardInfo?CardNo=" + iCardNo);
		m_bGETCARDINFOAckWaitingACS = true;
	}

	private static String CardParam(CardListItem item)
	{
		// The fields come from the item's getters in this fixed order; ActDate and ExpDate go out
		// as the item's text.
		return "UserNo=" + item.getUserNum() + "&FormatNo=" + item.getFormatNo() + "&CardNumber=" + item.getCardNumber()
				+ "&KeyNumber=" + item.getKeyNumber() + "&CardStatus=" + item.getStatus() + "&CardType=" + item.getType()
				+ "&NeverExpire=" + item.getNeverExpire() + "&ActDate=" + item.getActDate() + "&ExpDate=" + item.getExpDate();
	}

	public static synchronized void SendAddCardInfoPacket(CardListItem item)
	{
		SendPacket("AddCardInfo?" + CardParam(item));
		m_bADDCARDINFOAckWaitingACS = true;
	}

	public static synchronized void SendSetCardInfoPacket(CardListItem item)
	{
		// CardNo names the stored card record being changed, which is separate from CardNumber,
		// one of the card's own fields carried in CardParam.
		SendPacket("SetCardInfo?CardNo=" + item.getCard() + "&" + CardParam(item));
		m_bSETCARDINFOAckWaitingACS = true;
	}

	public static synchronized void SendDelCardInfo(int iCardNo)
	{
		SendPacket("DelCardInfo?CardNo=" + iCardNo);
		m_bDELCARDINFOAckWaitingACS = true;
	}

	public static synchronized void SendGetCardFormatEx()
	{
		SendPacket("GetCardFormatEx?");
		m_bGETCARDFORMATEXAckWaitingACS = true;
	}

	/**
	 * iSelectType: 0 both kinds, 1 individual, 2 group.
	 */
	public static synchronized void SendGetAccessLevelEx(int iSelectType)
	{
		SendPacket("GetAccessLevelEx?SelectType=" + iSelectType);
		m_bGETACCESSLEVELEXAckWaitingACS = true;
	}

	public static synchronized void SendGetCardAccessLevel(int iCardNo)
	{
		// The reply is decoded into GlobalACS.m_cardAccessLevel, as a flag per level number.
		SendPacket("GetCardAccessLevel?CardNo=" + iCardNo);
		m_bGETCARDACCESSLEVELAckWaitingACS = true;
	}

	/**
	 * aiLevel holds a flag per level number; the levels whose flag is set go out as a list.
	 */
	public static synchronized void SendSetCardAccessLevel(int iCardNo, int iSelectType, int[] aiLevel)
	{
		// Example: aiLevel {0,1,0,1,1} gives Levels=1,3,4, and all zeros gives an empty Levels; a
		// comma goes in front of every level after the first.
		StringBuilder strLevels = new StringBuilder();
		for (int i = 0; i < aiLevel.length; i++)
		{
			if (0 != aiLevel[i])
				strLevels.append(0 < strLevels.length() ? "," : "").append(i);
		}
		SendPacket("SetCardAccessLevel?CardNo=" + iCardNo + "&SelectType=" + iSelectType + "&Levels=" + strLevels);
	}

	//================================== Threat Level ====================================
	public static synchronized void SendGetThreatInfoExPacket()
	{
		// The reply's records replace GlobalACS.m_ThreatList as a whole.
		SendPacket("GetThreatInfoEx?");
		m_bGETTHREATINFOEXAckWaitingACS = true;
	}

	public static synchronized void SendGetThreatLevelPacket()
	{
		SendPacket("GetThreatLevel?");
		m_bGETTHREATLEVELAckWaitingACS = true;
	}

	/**
	 * iLevel: 0 disables the threat level, n sets the n-th threat.
	 */
	public static synchronized void SendSetThreatLevelPacket(int iLevel)
	{
		SendPacket("SetThreatLevel?Level=" + iLevel);
		m_bSETTHREATLEVELAckWaitingACS = true;
	}

	//================================== Response ====================================
	private static HashMap<String, String> ParseParam(String strParam)
	{
		// Example: "A=1&B=x=y" gives A→1 and B→x=y, because only the first '=' separates a name
		// from its value. A token with no '=' or starting with '=' is dropped, a repeated name
		// keeps its last value, and empty text gives an empty map.
		HashMap<String, String> param = new HashMap<String, String>();
		StringTokenizer tokenizer = new StringTokenizer(strParam.trim(), "&");
		while (tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken();
			int iEqual = token.indexOf('=');
			if (0 < iEqual)
				param.put(token.substring(0, iEqual), token.substring(iEqual + 1));
		}
		return param;
	}

	private static String GetString(HashMap<String, String> param, String strName)
	{
		String strValue = param.get(strName);
		// A missing name reads as empty text, so callers never receive null.
		return null == strValue ? "" : strValue;
	}

	/**
	 * A missing or unreadable number is 0.
	 */
	private static int GetInt(HashMap<String, String> param, String strName)
	{
		try
		{
			// A missing field reads as "" and fails to parse, giving 0. So a reply without Result
			// counts as a success, and a reply without Count counts as having no records.
			return Integer.parseInt(GetString(param, strName).trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private static GlobalACS.VideoInfo GetVideoInfo(HashMap<String, String> param)
	{
		// Every field comes from the same map; absent fields become "" or 0, so a reply always
		// yields a complete object.
		GlobalACS.VideoInfo info = new GlobalACS.VideoInfo();
		info.iResult = GetInt(param, "Result");
		info.strName = GetString(param, "Name");
		info.iChannel = GetInt(param, "Channel");
		info.strUrlRTSP = GetString(param, "UrlRTSP");
		info.strAddress = GetString(param, "Address");
		info.iPort = GetInt(param, "Port");
		info.strUserName = GetString(param, "UserName");
		info.strPassword = GetString(param, "Password");
		info.strP2PID = GetString(param, "P2PID");
		info.strP2PPassword = GetString(param, "P2PPassword");
		return info;
	}

	private static GlobalACS.UserInfo GetUserInfo(HashMap<String, String> param)
	{
		GlobalACS.UserInfo info = new GlobalACS.UserInfo();
		info.aUserNo = GetInt(param, "UserNo");
		info.aFirstName = GetString(param, "FirstName");
		info.aMiddleName = GetString(param, "MiddleName");
		info.aLastName = GetString(param, "LastName");
		info.aUserImageName = GetString(param, "UserImageName");
		info.aPhoneNumber = GetString(param, "PhoneNumber");
		info.aCellNumber = GetString(param, "CellNumber");
		info.aEmailAddr = GetString(param, "EmailAddr");
		info.aCards = GetString(param, "Cards");
		info.iAda = GetInt(param, "Ada");
		info.iExempt = GetInt(param, "Exempt");
		info.iThreatLevel = GetInt(param, "ThreatLevel");
		info.iFacilityCode = GetInt(param, "FacilityCode");
		return info;
	}

	private static GlobalACS.CardInfo GetCardInfo(HashMap<String, String> param)
	{
		GlobalACS.CardInfo info = new GlobalACS.CardInfo();
		// CardNumber and KeyNumber are read as ints, so a value with letters or beyond int range
		// becomes 0.
		info.aCardNo = GetInt(param, "CardNo");
		info.aUserNo = GetInt(param, "UserNo");
		info.aFormatNo = GetInt(param, "FormatNo");
		info.strFormatName = GetString(param, "FormatName");
		info.iFacilityCode = GetInt(param, "FacilityCode");
		info.aCardNumber = GetInt(param, "CardNumber");
		info.aKeyNumber = GetInt(param, "KeyNumber");
		info.aCardStatus = GetInt(param, "CardStatus");
		info.aCardType = GetInt(param, "CardType");
		info.aNeverExpire = GetInt(param, "NeverExpire");
		info.strActDate = GetString(param, "ActDate");
		info.strExpDate = GetString(param, "ExpDate");
		return info;
	}

	/**
	 * strResponse holds every line received for the pending reply. Returns 1 for a complete reply
	 * that succeeded, 0 for one that failed or cannot be read, and 2 while a list reply still waits
	 * for record lines. A list replaces the held one, so parsing the same text again gives the same
	 * result.
	 */
	public static synchronized int parseResponseParam(String strResponse)
	{
		String[] astrLine = strResponse.trim().split("\n");
		// Without '?' the header cannot be read, and 0 is returned even if more lines are still
		// coming.
		int iMark = astrLine[0].indexOf('?');
		if (0 > iMark)
			return 0;

		String strCommand = astrLine[0].substring(0, iMark).trim();
		HashMap<String, String> param = ParseParam(astrLine[0].substring(iMark + 1));
		int iResult = GetInt(param, "Result");
		int iCount = GetInt(param, "Count");
		int iTotal = GetInt(param, "Total");

		// Example: header "GetDoorInfoExResponse?Result=0&Count=2&Total=10" with one record line
		// gives 1 < 2, so 2 is returned and the reader waits; once both lines are held, parsing
		// goes on. A failed reply is never waited on, whatever its Count.
		if (0 == iResult && astrLine.length - 1 < iCount)
			return 2;

		ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
		// Only the first Count lines become records, so extra lines are ignored; nothing is read
		// when Result is not 0.
		for (int i = 1; i <= iCount && 0 == iResult; i++)
			records.add(ParseParam(astrLine[i]));

		// The picture, live and play branches come before the Result check, so they act on failed
		// replies too. For the picture, the flag goes up either way; a failed reply sets m_iSize
		// to 0 with a null file name and returns 0 at the end.
		if (strCommand.equals("GetPictureResponse"))
		{
			// The picture bytes follow this line; the reader keeps them until m_iSize have come.
			m_bGETPICTUREAckWaitingACS = true;
			GlobalACS.m_iPictureUserNum = GetInt(param, "UserNo");
			GlobalACS.m_strFileName = 0 == iResult ? GetString(param, "FileName") : null;
			GlobalACS.m_iSize = 0 == iResult ? GetInt(param, "Size") : 0;
		}
		else if (strCommand.equals("GetLiveVideoInfoResponse"))
		{
			// A door with no camera is an answer too: the screens read iResult.
			GlobalACS.m_LiveVideoInfo = GetVideoInfo(param);
			return 1;
		}
		else if (strCommand.equals("GetPlayVideoInfoResponse"))
		{
			GlobalACS.m_PlayVideoInfo = GetVideoInfo(param);
			return 1;
		}
		else if (0 != iResult)
		{
			// Every branch below needs success, so a failed reply of any other command returns 0
			// and leaves the stored data unchanged.
			return 0;
		}
		else if (strCommand.equals("HelloResponse"))
		{
			// The key is kept for the Login request that follows.
			GlobalACS.m_strKey = GetString(param, "Key");
		}
		else if (strCommand.equals("GetEventLogExResponse"))
		{
			// EventTime arrives as epoch seconds, and formatting in GMT gives the same text on
			// every device; for example, 86400 becomes "1970-01-02 00:00:00".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			ArrayList<GlobalACS.EventLog> list = new ArrayList<GlobalACS.EventLog>();
			for (HashMap<String, String> record : records)
			{
				GlobalACS.EventLog log = new GlobalACS.EventLog();
				log.aEventNo = GetInt(record, "EventNo");
				log.strEventTime = sdf.format(new Date(GetInt(record, "EventTime") * 1000L));
				log.aDeviceType = GetInt(record, "DeviceType");
				log.aDevicePort = GetInt(record, "DevicePort");
				log.aDeviceName = GetString(record, "DeviceName");
				log.aEventCode = GetInt(record, "EventCode");
				log.aEventDescription = GetString(record, "EventDescription");
				log.aCardNo = GetInt(record, "CardNo");
				log.aUserNo = GetInt(record, "UserNo");
				log.aUserName = GetString(record, "UserName");
				log.aVideoTag = GetInt(record, "VideoTag");
				list.add(log);
			}
			// Total is the number of matches on the server and Count the records in this reply;
			// list screens page with the two.
			GlobalACS.m_eventLogEx.aTotal = iTotal;
			GlobalACS.m_eventLogEx.aCount = iCount;
			GlobalACS.m_eventLogEx.m_EventLogList = list;
		}
		else if (strCommand.equals("GetDoorInfoExResponse"))
		{
			ArrayList<GlobalACS.DoorInfo> list = new ArrayList<GlobalACS.DoorInfo>();
			for (HashMap<String, String> record : records)
			{
				GlobalACS.DoorInfo info = new GlobalACS.DoorInfo();
				info.aDoorNo = GetInt(record, "DoorNo");
				info.aName = GetString(record, "Name");
				info.aStatus = GetInt(record, "Status");
				list.add(info);
			}
			GlobalACS.m_doorInfoEx.aTotal = iTotal;
			GlobalACS.m_doorInfoEx.aCount = iCount;
			GlobalACS.m_doorInfoEx.m_DoorInfoList = list;
		}
		else if (strCommand.equals("GetDoorLockResponse"))
		{
			GlobalACS.m_iLockingStatus = GetInt(param, "Status");
		}
		else if (strCommand.equals("GetVideoInfoResponse"))
		{
			GlobalACS.m_VideoInfo = GetVideoInfo(param);
		}
		else if (strCommand.equals("GetUserInfoExResponse"))
		{
			ArrayList<GlobalACS.UserInfo> list = new ArrayList<GlobalACS.UserInfo>();
			for (HashMap<String, String> record : records)
				list.add(GetUserInfo(record));
			GlobalACS.m_userInfoEx.aTotal = iTotal;
			GlobalACS.m_userInfoEx.aCount = iCount;
			GlobalACS.m_userInfoEx.m_UserInfoList = list;
		}
		else if (strCommand.equals("GetUserInfoResponse"))
		{
			GlobalACS.m_UserInfo = GetUserInfo(param);
		}
		else if (strCommand.equals("GetCardInfoExResponse"))
		{
			ArrayList<GlobalACS.CardInfo> list = new ArrayList<GlobalACS.CardInfo>();
			for (HashMap<String, String> record : records)
				list.add(GetCardInfo(record));
			GlobalACS.m_cardInfoEx.aTotal = iTotal;
			GlobalACS.m_cardInfoEx.aCount = iCount;
			GlobalACS.m_cardInfoEx.m_CardInfoList = list;
		}
		else if (strCommand.equals("GetCardInfoResponse"))
		{
			GlobalACS.m_CardInfo = GetCardInfo(param);
		}
		else if (strCommand.equals("GetCardFormatExResponse"))
		{
			// A fresh object is filled and assigned last, so GlobalACS.m_cardFormatEx changes in
			// one step and never keeps formats from an earlier reply.
			GlobalACS.CardFormatEx formatEx = new GlobalACS.CardFormatEx();
			for (HashMap<String, String> record : records)
			{
				GlobalACS.CardFormat format = new GlobalACS.CardFormat();
				format.aFormatNo = GetInt(record, "FormatNo");
				format.strFormatName = GetString(record, "FormatName");
				format.aDefaultFormat = GetInt(record, "DefaultFormat");
				formatEx.m_CardFormatList.add(format);
			}
			formatEx.aTotal = iTotal;
			formatEx.aCount = iCount;
			GlobalACS.m_cardFormatEx = formatEx;
		}
		else if (strCommand.equals("GetAccessLevelExResponse"))
		{
			GlobalACS.AccessLevelEx levelEx = new GlobalACS.AccessLevelEx();
			for (HashMap<String, String> record : records)
			{
				GlobalACS.AccessLevel level = new GlobalACS.AccessLevel();
				level.aLevelNo = GetInt(record, "LevelNo");
				level.aSelectType = GetInt(record, "SelectType");
				// SelectType 2 puts a level in the group list; any other value, including a
				// missing one read as 0, puts it in the individual list.
				level.strLevelName = GetString(record, "LevelName");
				(2 == level.aSelectType ? levelEx.m_AccessLevelListGroup : levelEx.m_AccessLevelListIndividual).add(level);
			}
			levelEx.aTotal = iTotal;
			levelEx.aCount = iCount;
			GlobalACS.m_accessLevelEx = levelEx;
		}
		else if (strCommand.equals("GetCardAccessLevelResponse"))
		{
			// The screens use the list as a flag per level number.
			GlobalACS.CardAccessLevel cardLevel = new GlobalACS.CardAccessLevel();
			cardLevel.iCardNo = GetInt(param, "CardNo");
			cardLevel.iSelectType = GetInt(param, "SelectType");
			// Example: Levels "1,3" sets entries 1 and 3 of m_aCardAccessLevelList to 1 and aCount
			// to 2, the reverse of SendSetCardAccessLevel. Each number must be a valid index of
			// that list, and an empty Levels leaves aCount at 0.
			StringTokenizer tokenizer = new StringTokenizer(GetString(param, "Levels"), ",");
			while (tokenizer.hasMoreTokens())
			{
				cardLevel.m_aCardAccessLevelList[Integer.parseInt(tokenizer.nextToken().trim())] = 1;
				cardLevel.aCount++;
			}
			GlobalACS.m_cardAccessLevel = cardLevel;
		}
		else if (strCommand.equals("GetThreatInfoExResponse"))
		{
			ArrayList<GlobalACS.ThreatInfo> list = new ArrayList<GlobalACS.ThreatInfo>();
			for (HashMap<String, String> record : records)
			{
				GlobalACS.ThreatInfo info = new GlobalACS.ThreatInfo();
				info.aLevel = GetInt(record, "Level");
				info.aDescription = GetString(record, "Description");
				list.add(info);
			}
			// The whole threat list is replaced; no Total or Count is kept for it.
			GlobalACS.m_ThreatList = list;
		}
		else if (strCommand.equals("GetThreatLevelResponse"))
		{
			GlobalACS.m_iThreatlevel = GetInt(param, "Level");
		}
		// Reached by successful replies and by GetPictureResponse of either outcome; a command not
		// named above also ends here and returns 1 without storing anything.
		return 0 == iResult ? 1 : 0;
	}

	/**
	 * Heartbeat of the address connection: after 5 s without a request it sends Heartbeat. When
	 * a request stays unanswered for about 6.5 s more the connection counts as lost (event 42).
	 */
	public static class RunnableHBSend implements Runnable
	{
		/**
		 * Stop sets this before it interrupts the thread, so the finally block sees it and raises
		 * no lost-connection event for a deliberate stop.
		 */
		private boolean m_bHBStop = false;

		public void Stop()
		{
			m_bHBStop = true;
			// The interrupt wakes the loop from its 100 ms sleep at once.
			if (null != GlobalACS.m_ThreadHBSend)
				GlobalACS.m_ThreadHBSend.interrupt();
		}

		public void run()
		{
			// Counts the 100 ms ticks spent waiting for a reply after the 5 s idle mark; each
			// heartbeat sent resets it to 0.
			int miWait = 0;

			try
			{
				while (!m_bHBStop && !Thread.currentThread().isInterrupted())
				{
					JA_ACSDevice.RunnableACS acs = GlobalACS.m_RunnableACS;
					// Only a connected, logged-in link that has been idle for more than 5000 ms
					// since GlobalACS.m_iSendTimeACS is watched; otherwise the loop just sleeps
					// and miWait keeps its value.
					if (null != acs && acs.isConnected() && acs.isLogined() && 5000 < (System.currentTimeMillis() - GlobalACS.m_iSendTimeACS))
					{
						// A reply being read, shown by GlobalACS.m_bReadCloudResponse, also counts
						// as waiting, so no heartbeat is written in its middle.
						if (IsSendPacketWait() || GlobalACS.m_bReadCloudResponse)
						{
							miWait++;
						}
						else
						{
							// The heartbeat is written through SendPacket directly and raises no
							// waiting flag.
							SendPacket("Heartbeat?");
							miWait = 0;
						}
						// Example: after 65 ticks of 100 ms, about 6.5 s of waiting, miWait 65 >
						// 64 ends the loop, and the finally block raises event 42.
						if (64 < miWait)
							break;
					}
					Thread.sleep(100);
				}
			}
			catch (InterruptedException ignored)
			{
			}
			finally
			{
				// An interrupt without Stop after more than 15 ticks, about 1.6 s, also counts as
				// a lost connection; a deliberate stop or a shorter wait raises nothing.
				if (15 < miWait && !m_bHBStop)
				{
					// The event goes to the registered listener; ActivityCard turns 42 into
					// message 3003 and tears the connection down.
					GlobalACS.m_ACSEvent.SetEventID(42);
					if (null != DeviceWorker.m_Listener)
						DeviceWorker.m_Listener.OnNetEventOccurred(GlobalACS.m_ACSEvent);
				}
			}
		}
	}
}
