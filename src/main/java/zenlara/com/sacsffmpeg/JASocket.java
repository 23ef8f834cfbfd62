/*
 * Wraps one TCP socket and turns socket outcomes into events that a Handler delivers on the main
 * looper. Send writes raw bytes or a CRLF-terminated text command and raises event 42 on a failed
 * write. Play commands, position jumps and talk audio all use that one socket. The stream info
 * getters hand back the shared objects kept in Global, and the date, hour and minute lists start
 * empty and are never filled here.
 */
package zenlara.com.sacsffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.EventObject;

/**
 * Recorder client, a plain stand-in for the recorder (a device): Connect opens the socket in the
 * background and reports event 41 (connected) or 42 (failed or lost) to the listener on the main
 * thread; its search finds nothing. The event ids and the MyEvent object are
 * shared with the ACS code, which reports its replies through the same listener interface.
 */
public class JASocket {

    /**
     * Always called on the main thread, because Notify posts every call to the main looper.
     */
    public interface JASocketListener {
        void OnNetEventOccurred(JASocket.MyEvent e);
    }

    /**
     * Carries an event id, an error code, a debug text and a play status. A single instance is
     * reused for every notification, so a listener has to read it during the call rather than keep
     * it.
     */
    public static class MyEvent extends EventObject {
        private int m_iEventID = 0;
        private int m_iErrorMessage = 0;
        private String m_strDebugMessage = "";
        /**
         * Has no setter: the enclosing class writes it directly from Notify and VOD_PlayPause, and
         * VOD_GetPlayStatus reads it back.
         */
        private int m_iPlayStatus = 0;

        public MyEvent(Object source) {
            super(source);
        }

        public int GetEventID() {
            return m_iEventID;
        }

        public void SetEventID(int iEventID) {
            m_iEventID = iEventID;
        }

        public int GetErrorMessage() {
            return m_iErrorMessage;
        }

        public void SetErrorMessage(int iErrorMessage) {
            m_iErrorMessage = iErrorMessage;
        }

        public void SetDebugMessage(String strDebugMessage) {
            m_strDebugMessage = strDebugMessage;
        }

        public int GetPlayStatus() {
            return m_iPlayStatus;
        }
    }

    private JASocketListener m_Listener;
    /**
     * Every Notify call shares this object, and it also holds the current play status, so each
     * event overwrites the id and status of the one before.
     */
    private MyEvent m_Event = new MyEvent(this);
    /**
     * Bound to the main looper, so listener calls run on the UI thread whichever thread raised
     * them.
     */
    private Handler m_Handler = new Handler(Looper.getMainLooper());
    private Socket m_Socket = null;
    /**
     * VM_ConnectAudio sets it only while the socket is connected, and Close and VM_DisconnectAudio
     * clear it. VM_SendAudioData sends nothing while it is false.
     */
    private boolean m_bAudioConnected = false;
    private int m_iSelectChannel = 0;
    private Global.Handler_Minute m_PlayPosition = null;

    private ArrayList<Global.Handler_Date> m_arlDates = new ArrayList<Global.Handler_Date>();
    private ArrayList<Global.Handler_Hour> m_arlHours = new ArrayList<Global.Handler_Hour>();
    private ArrayList<Global.Handler_Minute> m_arlMinutes = new ArrayList<Global.Handler_Minute>();

    public JASocket(JASocketListener listener) {
        m_Listener = listener;
    }

    /**
     * The values are captured now but applied to the shared event only when the runnable runs on
     * the main thread. Two quick calls therefore each deliver their own id, and a null listener
     * simply drops the event.
     */
    private void Notify(final int iEventID, final int iPlayStatus) {
        m_Handler.post(new Runnable() {
            public void run() {
                m_Event.SetEventID(iEventID);
                m_Event.m_iPlayStatus = iPlayStatus;
                if (null != m_Listener)
                    m_Listener.OnNetEventOccurred(m_Event);
            }
        });
    }

    /**
     * Writes iLen bytes from the start of abtData and flushes. Any exception, including the one a
     * null socket causes, raises event 42 and returns false.
     */
    private boolean Send(byte[] abtData, int iLen) {
        try {
            OutputStream out = m_Socket.getOutputStream();
            out.write(abtData, 0, iLen);
            out.flush();
        } catch (Exception e) {
            Notify(42, 0);
            return false;
        }
        return true;
    }

    private boolean Send(String strCommand) {
        // Appending CRLF ends each command as one line. The bytes are sent only while IsConnect
        // holds, so a closed socket returns false without raising event 42.
        byte[] abtData = (strCommand + "\r\n").getBytes();
        return IsConnect() && Send(abtData, abtData.length);
    }

    public boolean Connect(final String strAddress, final int iPort, String strUserName, String strPassword,
                           String strP2PID, String strP2PPassword, String strP2PMac, boolean bP2PEnable, String strMode) {
        // Closing first drops any earlier socket and clears the audio flag before the new attempt
        // begins.
        Close();
        m_Socket = new Socket();
        // The thread works on this local copy, so a later Connect or Close that replaces m_Socket
        // cannot swap the socket out from under it. Closing it instead makes connect throw, which
        // reports event 42.
        final Socket socket = m_Socket;
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Waits at most 3000 ms. A timeout, a refusal or an unresolvable address all
                    // end in the catch as event 42.
                    socket.connect(new InetSocketAddress(strAddress, iPort), 3000);
                    Notify(41, 0);
                } catch (Exception e) {
                    Notify(42, 0);
                }
            }
        }).start();
        // Returns true at once; success or failure is known only from the event that follows.
        return true;
    }

    public boolean IsConnect() {
        // isConnected stays true after a close, so isClosed is checked as well. A socket that is
        // still connecting reads false.
        return null != m_Socket && m_Socket.isConnected() && !m_Socket.isClosed();
    }

    public void Close() {
        try {
            if (null != m_Socket)
                m_Socket.close();
        } catch (Exception ignored) {
        }
        // Nulled even when close threw, so IsConnect is false afterwards.
        m_Socket = null;
        m_bAudioConnected = false;
    }

    /**
     * Playback uses the same control socket, so it has the same connection state.
     */
    public boolean VOD_IsConnected() {
        return IsConnect();
    }

    /**
     * Returns the shared Global object itself, so every caller sees and changes the same instance.
     */
    public Global.VMSystemInfo GetSystemInfo() {
        return Global.m_SystemInfo;
    }

    public Global.VMVideoStreamInfo GetVideoStreamInfo() {
        return Global.m_VideoStreamInfo;
    }

    public Global.VMAudioStreamInfo GetAudioStreamInfo() {
        return Global.m_AudioStreamInfo;
    }

    /*
     * Search: the recorder answers nothing this client can read back, so every list stays empty
     * and a request reports no data.
     */
    public boolean VOD_RequestDatesInfo() {
        return false;
    }

    public int VOD_GetDatesInfoCount() {
        return m_arlDates.size();
    }

    /**
     * With the list empty, any index throws IndexOutOfBoundsException, so a caller needs to check
     * VOD_GetDatesInfoCount first.
     */
    public Global.Handler_Date VOD_GetDatesInfo(int i) {
        return m_arlDates.get(i);
    }

    public boolean VOD_RequestHoursInfo(String strDate) {
        return false;
    }

    public int VOD_GetHoursInfoCount() {
        return m_arlHours.size();
    }

    /**
     * Same rule as the dates list: check VOD_GetHoursInfoCount before reading.
     */
    public Global.Handler_Hour VOD_GetHoursInfo(int i) {
        return m_arlHours.get(i);
    }

    public boolean VOD_RequestMinutesInfo(String strDate, String strTime, String strDst) {
        return false;
    }

    public boolean VOD_RequestMinutesInfo(String strDate, String strTime) {
        return false;
    }

    public int VOD_GetMinutesInfoCount() {
        return m_arlMinutes.size();
    }

    /**
     * An index past the list gives an empty entry, because callers read entry 0 of an empty list.
     */
    public Global.Handler_Minute VOD_GetMinutesInfo(int i) {
        if (i < m_arlMinutes.size())
            return m_arlMinutes.get(i);
        // The empty entry has an empty date, which VOD_GotoNearPosition rejects, because "" splits
        // into a single part.
        return new Global.Handler_Minute(0, "", 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /*
     * Play control: the position goes out as "SPS yyyy-MMDD-HHMMSS" and play as "PLY", the
     * recorder's own commands.
     */
    public void VOD_PlaySetPosition(Global.Handler_Minute position) {
        m_PlayPosition = position;
    }

    public boolean VOD_GotoPosition(Global.Handler_Minute position) {
        // Formats the entry's hour, minute and second as zero-padded HH:mm:ss, so 9, 5 and 3
        // become "09:05:03".
        return VOD_GotoNearPosition(position.strDate, String.format("%02d:%02d:%02d", position.iHour, position.iMinute, position.iSecond));
    }

    public boolean VOD_GotoNearPosition(String strDate, String strTime) {
        String[] astrDate = strDate.split("-");
        // The date needs at least three dash-separated parts; any parts past the third are
        // ignored.
        if (3 > astrDate.length)
            return false;
        // The first part keeps its dash, the second and third are run together, and the colons are
        // dropped from the time. Parts A, B and C with time "09:05:03" give "SPS A-BC-090503".
        return Send("SPS " + astrDate[0] + "-" + astrDate[1] + astrDate[2] + "-" + strTime.replace(":", ""));
    }

    public boolean VOD_GotoFirst() {
        // Short-circuits to false on an empty list instead of reading an entry that is not there.
        return 0 < m_arlMinutes.size() && VOD_GotoPosition(m_arlMinutes.get(0));
    }

    public boolean VOD_GotoLast() {
        return 0 < m_arlMinutes.size() && VOD_GotoPosition(m_arlMinutes.get(m_arlMinutes.size() - 1));
    }

    /**
     * Event 47 with forward play is posted only after the write succeeded. A failed write raises
     * event 42 instead, and a closed socket raises nothing.
     */
    public void VOD_SENDPLY() {
        if (Send("PLY"))
            Notify(47, Global.PC_ForwardPlay);
    }

    public void VOD_PlayPause() {
        // Only changes the stored status: nothing is sent and no event is raised, so
        // VOD_GetPlayStatus reports a pause until the next event overwrites it.
        m_Event.m_iPlayStatus = Global.PC_Pause;
    }

    public int VOD_GetPlayStatus() {
        return m_Event.m_iPlayStatus;
    }

    public int VOD_GetSelectChannel() {
        return m_iSelectChannel;
    }

    public void VOD_SetSelectChannel(int iChannel) {
        m_iSelectChannel = iChannel;
    }

    /*
     * Talk: encoded audio goes out on the same socket while the audio channel is on.
     */
    public void VM_ConnectAudio() {
        // Audio is enabled only if the socket is connected at this moment, and Close turns it off
        // again.
        m_bAudioConnected = IsConnect();
    }

    public void VM_DisconnectAudio() {
        m_bAudioConnected = false;
    }

    public void VM_SendAudioData(byte[] abtData, int iLen) {
        // Drops the data silently while audio is off; otherwise a failed write raises event 42.
        if (m_bAudioConnected)
            Send(abtData, iLen);
    }
}
