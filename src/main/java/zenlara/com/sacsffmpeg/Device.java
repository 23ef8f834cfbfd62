/*
 * Holds the settings of one saved site, and which fields matter depends on the connection type.
 * Each constructor fills one of the two shapes, and the no-argument one leaves every field at its
 * default. Afterwards only the connection type and the link type can change.
 */
package zenlara.com.sacsffmpeg;

import java.io.Serializable;

/**
 * One saved site, kept in DEVICELIST as Gson JSON and passed between screens as an extra.
 * Connection type 0 is reached by address and port, 1 ("Linked") by device number and link type
 * through the cloud server.
 */
public class Device implements Serializable {
    private String m_strDeviceName;
    private int m_iConnectionType;
    /**
     * Starts empty rather than null, so a device built with the device-number constructor still
     * has an address string to read.
     */
    private String m_strAddress = "";
    private int m_iPort;
    private int m_iDeviceID;
    private int m_iLinkType;
    private String m_strUserName;
    private String m_strPassword;

    public Device() {
    }

    /**
     * Address form: the device id and link type stay 0.
     */
    public Device(String strDeviceName, int iConnectionType, String strAddress, int iPort, String strUserName, String strPassword) {
        this.m_strDeviceName = strDeviceName;
        this.m_iConnectionType = iConnectionType;
        this.m_strAddress = strAddress;
        this.m_iPort = iPort;
        this.m_strUserName = strUserName;
        this.m_strPassword = strPassword;
    }

    /**
     * Device-number form: the address keeps its empty default and the port stays 0.
     */
    public Device(String strDeviceName, int iConnectionType, int iDeviceID, String strUserName, String strPassword, int iLinkType) {
        this.m_strDeviceName = strDeviceName;
        this.m_iConnectionType = iConnectionType;
        this.m_iDeviceID = iDeviceID;
        this.m_strUserName = strUserName;
        this.m_strPassword = strPassword;
        this.m_iLinkType = iLinkType;
    }

    public String getDeviceName() {
        return m_strDeviceName;
    }

    public int getConnectionType() {
        return m_iConnectionType;
    }

    public void setConnectionType(int iConnectionType) {
        m_iConnectionType = iConnectionType;
    }

    public String getAddress() {
        return m_strAddress;
    }

    public int getPort() {
        return m_iPort;
    }

    public int getDeviceID() {
        return m_iDeviceID;
    }

    public int getLinkType() {
        return m_iLinkType;
    }

    public void setLinkType(int iLinkType) {
        m_iLinkType = iLinkType;
    }

    public String getUserName() {
        return m_strUserName;
    }

    public String getPassword() {
        return m_strPassword;
    }
}
