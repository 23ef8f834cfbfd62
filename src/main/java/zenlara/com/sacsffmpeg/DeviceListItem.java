/*
 * Holds one device's name, IP, port, type and description as a mutable, serializable record, and
 * renders its address and description as text.
 */
package zenlara.com.sacsffmpeg;

import java.io.Serializable;

public class DeviceListItem implements Serializable {
    private String m_strDeviceName;
    private String m_strDesc;
    private String m_strIP;
    private int m_iPort;
    private String m_strType;

    /**
     * Arguments come as name, IP, port, type, description, so the last two run opposite to how the
     * fields are listed; swapping those two strings compiles and silently stores the type as the
     * description.
     */
    public DeviceListItem(String strDeviceName, String strIP, int iPort, String strType, String strDesc) {
        this.m_strDeviceName = strDeviceName;
        this.m_strIP = strIP;
        this.m_iPort = iPort;
        this.m_strDesc = strDesc;
        this.m_strType = strType;
    }

    public String getDeviceName() {
        return m_strDeviceName;
    }

    public void setDeviceName(String strDevice) {
        m_strDeviceName = strDevice;
    }

    public String getDesc() {
        return m_strDesc;
    }

    public void setDesc(String strDesc) {
        m_strDesc = strDesc;
    }

    public String getIP() {
        return m_strIP;
    }

    public void setIP(String strIP) {
        m_strIP = strIP;
    }

    public int getPort() {
        return m_iPort;
    }

    public void setPort(int iPort) {
        m_iPort = iPort;
    }

    @Override
    public String toString() {
        // Gives two lines: IP "a" and port 80 produce "IP: a:80", then a newline, then the
        // description.
        return "IP: " + m_strIP + ":" + m_iPort + '\n' + m_strDesc;
    }

    public String getType() {
        return m_strType;
    }

    public void setType(String strType) {
        this.m_strType = strType;
    }

}
