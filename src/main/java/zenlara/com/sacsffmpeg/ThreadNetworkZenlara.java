/*
 * Client for a networked video recorder that keeps up to three TCP sockets (event, live and
 * playback), each served by its own thread running the same receive state machine. ConnectStart
 * first fetches system and device details over HTTP, then starts the event socket, whose login
 * supplies the session ID that the live and playback sockets later send with OCN. Every socket
 * does the same handshake: VER, then CON, then LGN or OCN, with each step advanced by the ACK that
 * answers the one before. BIN packets carry video frames, which procStream passes to a shared
 * QueueDecodeVideo. Playback requests are queued in m_listVodCommand by UI-facing methods and sent
 * one at a time by the playback thread.
 */
package zenlara.com.sacsffmpeg;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;

import zenlara.com.sacsffmpeg.enums.CodecType;
import zenlara.com.sacsffmpeg.enums.VOPType;

public class ThreadNetworkZenlara extends ThreadNetworkBase {
    private final String TAG = "ThreadNetworkZenlara";
    /**
     * Receive buffer size per socket (1 MiB); check_header rejects BIN bodies larger than this
     * minus the 14-byte header, so a whole packet always fits in m_abtRecvBuf.
     */
    private final int RECVBUFSIZE = 1024*1024;

    private final int ZENLARA_MAX_PTZ_SPEED = 4;
    private final int MAX_CAM_CNT = 32;
    private final int MAX_CH_CNT = 16;
    /**
     * Keep-alive period in milliseconds; RunProcess sends or queues a NOP once more than this has
     * passed since the last one, and only after login.
     */
    private final int ZENLARA_ALIVE_TIME = 5000;

    // three ASCII characters, little endian ("ACK", "NAK", "BIN", ...)
    private final int PACKET_ACK = 4932417;
    private final int PACKET_NAK = 4931918;
    private final int PACKET_BIN = 5130562;
    private final int PACKET_NOP = 5263182;
    private final int PACKET_BYE = 4544834;
    private final int PACKET_EVT = 5527109;
    private final int PACKET_INF = 4607561;

    private final int ZENLARA_TYPE_SOCKET_EVENT = 0;
    private final int ZENLARA_TYPE_SOCKET_LIVE = 1;
    private final int ZENLARA_TYPE_SOCKET_VOD = 2;

    private final int ZENLARA_STREAMTYPE_VIDEO = 0;
    private final int ZENLARA_STREAMTYPE_AUDIO = 1;
    private final int ZENLARA_STREAMTYPE_EVENT = 2;

    /**
     * Playback speed codes as stored in m_pbSpeed and sent in the SRP speed tag; getPlaySpeed maps
     * 0, 1 and 2 to 1x, 2x and 4x, and SPEED_MAX (2) is the cap that reqSrcCmd uses when stepping
     * speed up.
     */
    private final int ZENLARA_PLAYCOMM_SPEED_1_4 = -2;
    private final int ZENLARA_PLAYCOMM_SPEED_1_2 = -1;
    private final int ZENLARA_PLAYCOMM_SPEED_1 = 0;
    private final int ZENLARA_PLAYCOMM_SPEED_2 = 1;
    private final int ZENLARA_PLAYCOMM_SPEED_4 = 2;
    private final int ZENLARA_PLAYCOMM_SPEED_MAX = ZENLARA_PLAYCOMM_SPEED_4;

    private final int SIZE_COMM_SIZE = 4;

    /**
     * Receive stages for SocketInfo.m_netStage: HEAD reads the text or 14-byte BIN header, PACKET
     * reads the rest of a BIN body, PROC hands the complete packet to recvProc, and NONE makes
     * RunProcess end the thread.
     */
    private final int NETSTAGE_NONE = 0x00;
    private final int NETSTAGE_HEAD = 0x01;
    private final int NETSTAGE_PACKET = 0x02;
    private final int NETSTAGE_PROC = 0x03;

    private String m_strAddressMac;
    String m_strDeviceInfo;
    String m_strSystemInfo;

    private int m_iDeviceType;
    private int m_iPermitMsk;
    private int m_iPermitChMsk;
    private int m_dwAlarm = 0;
    private int m_iVideoStreamType = 0;
    protected String m_strSessionID;

    ThreadAudioOut m_ThreadDecAudio = null;
    byte[] m_abtQueueHeader = null;
    QueueDecodeVideo m_QueueDecodeVideo = null;

    long m_iRecvImageTime = 0;
    long m_iRecvCurrTime = 0;
    long m_iRecvOldTime = 0;
    int m_iRecvFPS = 0;

    ManagerNetwork m_NetworkManager;

    ThreadNetworkZenlaraEvent m_threadNetEvent;
    ThreadNetworkZenlaraLive m_threadNetLive;
    ThreadNetworkZenlaraVod m_threadNetVod;
    List<CommMessage> m_listVodCommand; //재생명령 뭉치
    long m_lTimeStampGoto;
    byte m_btAudioCh = (byte)-1; //0xff
    /**
     * Last playback command code sent by sendSRP; 5 is the paused state, which getPlaySpeed and
     * getPlaySpeedString report as speed 0 or an empty string, and 6 or 10 mean backward
     * direction.
     */
    int m_pbCmd = 5;
    int m_iPTZCommand;

    ManagerCalendarData m_srcCalMng;

    /**
     * 1 while live, 2 once ConnectStart or setPlaybackTime has run; it picks which thread
     * stopVideo stops, is sent with the connect message, and goes into byte 1 of every queued
     * video frame header.
     */
    int m_iConnectMode = 1;

    /**
     * Per-channel flags set when QueueDecodeVideo refuses a frame; setPlaybackTime clears them all
     * before a new playback session.
     */
    boolean[] m_aisSkip = new boolean[MAX_CH_CNT];

    /**
     * Per-socket connection and receive state, so the three threads never share buffers or
     * counters. m_recvSize is the number of bytes the current stage waits for, m_recvedSize how
     * many are already in m_abtRecvBuf, and the m_btStatusWaiting flags record which handshake
     * reply the next ACK answers.
     */
    public class SocketInfo
    {
        protected int m_ConnStatus = ERR_NOTCONN;
        protected byte m_btIsSendPly = 0;
        protected byte m_btStatusWaitingCON = 0;
        protected byte m_btStatusWaitingLGN = 0;
        protected byte m_btStatusWaitingOCN = 0;
        protected byte m_btLogined = 0;
        protected int m_iSendSessionID = 0;

        protected int m_iSocketType = 0;
        protected Socket m_Sock = null;
        protected InputStream m_inputStream = null;
        protected OutputStream m_outputStream = null;
        protected DataInputStream m_recvStrm = null;
        protected DataOutputStream m_sendStrm = null;
        protected int  m_recvedSize = 0;
        /**
         * Starts at 4 because every packet begins with a three-letter code plus at least one more
         * byte; recvHead grows it one byte at a time for text replies.
         */
        protected int  m_recvSize = 4;
        protected int  m_netStage = NETSTAGE_NONE;
        protected byte[] m_abtRecvBuf = new byte[RECVBUFSIZE];
        protected boolean m_isQuit;
        protected int m_pktSize;

    }

    /**
     * One queued playback request; the meaning of the iArg fields depends on iComm: for CMD_SPS
     * they hold year, month, day, hour, minute, second, and for CMD_SRP they hold video mask,
     * audio mask, speed, command code and main-stream flag.
     */
    public class CommMessage
    {
        static final int CMD_CON = 2;
        static final int CMD_LGN = 3;
        static final int CMD_NOP = 21;
        static final int CMD_OCN = 4;
        static final int CMD_PL1 = 9;
        static final int CMD_PLY = 8;
        static final int CMD_SET = 18;
        static final int CMD_SPF = 20;
        static final int CMD_SPS = 19;
        static final int CMD_SRF = 7;
        static final int CMD_SRL = 5;
        static final int CMD_SRP = 6;
        static final int CMD_STP = 16;
        static final int CMD_VER = 1;
        static final int CMD_VOD = 17;

        int iComm = 0;
        int iArg1 = 0;
        int iArg2 = 0;
        int iArg3 = 0;
        int iArg4 = 0;
        int iArg5;
        int iArg6;
        /**
         * 0 while waiting, 1 once sendPlayCommand has written it; a sent entry stays at the head
         * of the list until recvProc sees a plain ACK and removes it, so only one command is in
         * flight at a time.
         */
        int iSended = 0;
    }

    /**
     * The three thread classes differ only in the socket type they set; each runs RunProcess to
     * completion and then closeNetThrd, whose change of m_ConnStatus from ERR_NONE to ERR_QUITCONN
     * is what setQuit and the stop methods wait for.
     */
    public class ThreadNetworkZenlaraEvent  extends Thread {

        SocketInfo m_SockInfoEvent;
        public ThreadNetworkZenlaraEvent()
        {
            m_SockInfoEvent = new SocketInfo();
            m_SockInfoEvent.m_iSocketType = ZENLARA_TYPE_SOCKET_EVENT;
            m_SockInfoEvent.m_isQuit = false;
        }

        public void run() {
            RunProcess(m_SockInfoEvent);
            Log.d(TAG, "thread Zenlara Event quit");
            closeNetThrd(m_SockInfoEvent);
        }
    }

    public class ThreadNetworkZenlaraLive extends Thread {

        SocketInfo m_SockInfoLive;
        public ThreadNetworkZenlaraLive()
        {
            m_SockInfoLive = new SocketInfo();
            m_SockInfoLive.m_iSocketType = ZENLARA_TYPE_SOCKET_LIVE;
            m_SockInfoLive.m_isQuit = false;
        }

        public void run() {
            RunProcess(m_SockInfoLive);
            Log.d(TAG , "thread Zenlara Live quit");
            closeNetThrd(m_SockInfoLive);
        }
    }

    public class ThreadNetworkZenlaraVod extends Thread {

        SocketInfo m_SockInfoVod;
        public ThreadNetworkZenlaraVod()
        {
            m_SockInfoVod = new SocketInfo();
            m_SockInfoVod.m_iSocketType = ZENLARA_TYPE_SOCKET_VOD;
            m_SockInfoVod.m_isQuit = false;
        }

        public void run() {
            RunProcess(m_SockInfoVod);
            Log.d(TAG , "thread Zenlara Vod quit");
            closeNetThrd(m_SockInfoVod);
        }
    }

    /**
     * Copies the address, port and credentials from the ManagerNetwork at construction time, so
     * later changes in the manager are not seen by this object; no socket is opened until
     * ConnectStart or setPlaybackTime.
     */
    public ThreadNetworkZenlara(Handler handler, Handler handler_err, ManagerNetwork NetworkManager, boolean a_isAudioOn, int a_iDeviceCtrlMode) {
        super();
        m_handler = handler;
        m_handler_err = handler_err;
        m_NetworkManager = NetworkManager;
        m_isQuit = false;
        m_strUserId = m_NetworkManager.m_strUser;
        m_strUserPw = m_NetworkManager.m_strPassword;
        m_strAddr = m_NetworkManager.m_strAddr;
        m_strPort = m_NetworkManager.m_strPort;

        m_threadNetEvent = null;
        m_threadNetLive = null;
        m_threadNetVod = null;
        m_btAudioCh = (byte)-1; //0xff
        m_pbCmd = 5;
        m_srcCalMng = null;
        m_iConnectMode = 1;
        for(int i = 0; i< MAX_CH_CNT; i++)
        {
            m_aisSkip[i]  = false;
        }

        m_pbSpeed = 0;
        m_ConnectStatus = ERR_NOTCONN;

    }

    /**
     * Opens the TCP connection with a 10-second timeout, wraps its streams and sends VER to start
     * the handshake. On failure it sets m_isQuit and a failure status and posts error 106 for an
     * unknown host or 107 for other I/O errors to m_handler_err.
     */
    long tryConnectEvent(SocketInfo sockInfo)
    {
        long lTimeStampGoto = 0;
        try
        {
            sockInfo.m_Sock = new Socket();
            InetSocketAddress sockAddr = new InetSocketAddress(m_strAddr, Integer.valueOf(m_strPort));
            lTimeStampGoto = System.currentTimeMillis();
            // lTimeStampGoto is taken just before connect, so the returned value is the moment the
            // attempt began, or 0 if the address could not be built.
            sockInfo.m_Sock.connect(sockAddr, 10000);

            sockInfo.m_inputStream = sockInfo.m_Sock.getInputStream();
            sockInfo.m_outputStream = sockInfo.m_Sock.getOutputStream();
            sockInfo.m_recvStrm = new DataInputStream(sockInfo.m_inputStream);
            sockInfo.m_sendStrm = new DataOutputStream(sockInfo.m_outputStream);
            // The VER request must be written here because the receive loop only reacts to
            // incoming packets; the ACK to it is what triggers CON in recvProc.
            reqConnect(sockInfo);

        }catch (UnknownHostException e) {
            sockInfo.m_ConnStatus = ERR_FAILCONN;
            sockInfo.m_isQuit = true;
            Log.d(TAG, "tryConnectEvent() - exception 1");
            Message msg = Message.obtain(m_handler_err, 0, 106, 0);
            m_handler_err.sendMessage(msg);
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "tryConnectEvent() - exception 2");
            Message msg = Message.obtain(m_handler_err, 0, 107, 0);
            m_handler_err.sendMessage(msg);
            sockInfo.m_ConnStatus = ERR_BROKENSOCKET;
            sockInfo.m_isQuit = true;
            e.printStackTrace();
        }

        return lTimeStampGoto;
    }

    /**
     * Body of every socket thread: connect, then drive the receive stages until m_isQuit is set or
     * the socket is gone. The keep-alive and playback-queue checks run after each stage step, so
     * they only happen between reads.
     */
    public void RunProcess(SocketInfo sockInfo) {
        long lasttick = System.currentTimeMillis();

        if(sockInfo.m_iSocketType == ZENLARA_TYPE_SOCKET_EVENT) {
            Log.d(TAG, "Zenlara Event thread Start");
        }else if(ZENLARA_TYPE_SOCKET_LIVE == sockInfo.m_iSocketType ) {
            Log.d(TAG, "Zenlara Live thread Start");
        }else if(ZENLARA_TYPE_SOCKET_VOD == sockInfo.m_iSocketType ) {
            Log.d(TAG, "Zenlara VOD thread Start");
        }

        // After a failed connect m_isQuit is already true, so even when m_Sock was created the
        // while loop below never runs.
        tryConnectEvent(sockInfo);
        if(sockInfo.m_Sock == null && sockInfo.m_recvStrm == null) {
            return;
        }

        // Every socket starts by expecting a 4-byte header.
        sockInfo.m_netStage = NETSTAGE_HEAD;
        sockInfo.m_recvSize = 4;
        sockInfo.m_recvedSize = 0;

        while (!sockInfo.m_isQuit && sockInfo.m_Sock != null && sockInfo.m_recvStrm != null) {
            switch (sockInfo.m_netStage) {
                case NETSTAGE_NONE:
                    Log.d(TAG, "run() : isQuit");
                    sockInfo.m_isQuit = true;
                    break;
                case NETSTAGE_HEAD:
                    recvHead(sockInfo);
                    break;
                case NETSTAGE_PACKET:
                    recvPacket(sockInfo);
                    break;
                case NETSTAGE_PROC:
                    recvProc(sockInfo);
                    break;
            }

            // Keep-alives and playback commands wait until the LGN or OCN reply has set
            // m_btLogined; commands queued earlier stay in m_listVodCommand until then.
            if(1 == sockInfo.m_btLogined)
            {
                long nowTick = System.currentTimeMillis();
                long diff = nowTick - lasttick;
                if(ZENLARA_ALIVE_TIME < diff)
                {
                    // On the playback socket the NOP is queued instead of written directly, so it
                    // cannot interleave with a playback command that sendPlayCommand is sending
                    // from the same list.
                    if(ZENLARA_TYPE_SOCKET_VOD == sockInfo.m_iSocketType) {        //VOD
                        CommMessage tempCommand = new CommMessage();
                        tempCommand.iComm = CommMessage.CMD_NOP;
                        tempCommand.iSended = 0;

                        m_listVodCommand.add(tempCommand);
                    }else {
                        // sendAliveSignal returns true whenever it finishes, including when the
                        // write failed, so in the shown code this break is not reached.
                        if (sendAliveSignal(sockInfo) == false) {
                            break;
                        }
                    }

                    lasttick = nowTick;
                }

                // Sends at most one queued playback command per loop pass; sendPlayCommand itself
                // skips an entry already marked sent.
                if ((ZENLARA_TYPE_SOCKET_VOD == sockInfo.m_iSocketType) && (m_listVodCommand.size() > 0)) {
                    sendPlayCommand(sockInfo);
                }
            }

            try {
                // The receive methods already sleep 1 ms whenever no bytes are waiting, which
                // keeps this loop from spinning; sleep(0) adds only a brief yield.
                Thread.sleep(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets mode 2, then checks the device over HTTP with two requests: a system query and a device
     * configuration query authenticated by a random nonce and a two-level MD5 hash. Only when both
     * return text does it parse them, stop any earlier socket threads and start the event socket;
     * an empty reply from either posts error 103 and nothing is started.
     */
    @Override
    public void ConnectStart(boolean isRetry) {
        m_iConnectMode = 2;
        String temp = "http://" + m_strAddr + ":" + m_strPort + "/cgi-bin/system.cgi?action=get";
        String retCmd = sendCgiCmd(temp);
        if (retCmd.length() > 0) {
            UUID uuid = UUID.randomUUID();
            FileSecurityMd	fileSecurityMd = new FileSecurityMd();
            String nonce = uuid.toString();
            // The hash is MD5 of "user:nonce:<fixed text>:" followed by MD5("user:password");
            // sendLGN and sendOCN build the same form with the server's session value in place of
            // the nonce.
            String passmd5 = fileSecurityMd.MD5(m_strUserId + ":" + m_strUserPw);
            String passnonce = fileSecurityMd.MD5(m_strUserId + ":" + nonce + ":*qlwjsakfn!!)!*:" + passmd5);
            temp = "http://" + m_strAddr + ":" + m_strPort +"/cgi-bin/config.cgi?action=get&klass=device&sid=0x&key="+nonce+"&hash="+passnonce;
            String retCmd2 = sendCgiCmd(temp);

            // parsingSystemInfo must run before parsingDeviceInfo, because the device parser only
            // derives m_iMaxCnt from camera channels when videoCount did not set it.
            if (retCmd2.length() > 0) {
                parsingSystemInfo(retCmd);
                parsingDeviceInfo(retCmd2);
                // parsingDeviceInfo assigns m_dwPermissionUser outright, so this OR has to come
                // after it or the search permission would be lost.
                m_dwPermissionUser |= USER_PERMISSION_REMOTE_SEARCH;
                // Stops event, live and playback threads left from an earlier connection before
                // the new event thread reuses m_threadNetEvent.
                setQuit();
                m_threadNetEvent = new ThreadNetworkZenlaraEvent();
                m_threadNetEvent.start();


            } else {                        //retCmd2
                Message msgErr = Message.obtain(m_handler_err, 0, 103, 0);
                m_handler_err.sendMessage(msgErr);
            }

        }else  {  //retCmd
            Message msgErr = Message.obtain(m_handler_err, 0, 103, 0);
            m_handler_err.sendMessage(msgErr);
        }

    }

    /**
     * Reads one simple XML element per line: splitting a line such as <videoCount>4</videoCount>
     * on '<', '>' and '/' gives the tag name "videoCount" and the value "4". Only videoCount,
     * sensorCount, alarmCount and mac are kept; a numeric tag whose value does not parse as an
     * integer throws NumberFormatException out of this method.
     */
    private void parsingSystemInfo(String strInfo) {
        Log.d(TAG, strInfo);
        StringTokenizer line;
        line = new StringTokenizer(strInfo);
        while (line.hasMoreTokens()) {
            String lineValue = line.nextToken("\n\r");
            lineValue = lineValue.trim();
            StringTokenizer token = new StringTokenizer(lineValue);
            String tagName = "";
            String tagData = "";
            if (token.hasMoreTokens()) {
                tagName = token.nextToken("<>/");
                if (token.hasMoreTokens()) {
                    tagData = token.nextToken("<>/");
                }

                if (tagName.compareTo("videoCount") == 0) {
                    m_iMaxCnt = Integer.parseInt(tagData);
                }
                if (tagName.compareTo("sensorCount") == 0) {
                    m_iSensorCnt = Integer.parseInt(tagData);
                }
                if (tagName.compareTo("alarmCount") == 0) {
                    m_iAlarmCnt = Integer.parseInt(tagData);
                }
                if (tagName.compareTo("mac") == 0) {
                    m_strAddressMac = tagData;
                }
            }
        }
        Log.d(TAG, "videoCount = " + m_iMaxCnt);
    }

    /**
     * Walks the device XML line by line, tracking whether it is inside a camera block and inside a
     * ptz block within it. Channel tags set the current channel index, which then receives the
     * camera title and, when ptz enable is "true", a bit in m_dwEnablePTZ. It finishes by building
     * the video signal mask and setting connection status and live and PTZ permissions.
     */
    private  void parsingDeviceInfo(String strInfo) {
        Log.d(TAG, strInfo);
        StringTokenizer line;
        line = new StringTokenizer(strInfo);
        boolean isCamera = false;
        boolean isPTZ = false;
        int iCameraChannel = 0;
        while (line.hasMoreTokens()) {
            String lineValue = line.nextToken("\n\r");
            lineValue = lineValue.trim();
            StringTokenizer token = new StringTokenizer(lineValue);
            String tagName = "";
            String tagData = "";
            if (token.hasMoreTokens()) {
                // Unlike the system parser, '/' is not a delimiter here, so closing tags arrive as
                // "/camera" and "/ptz", which is how the block flags are cleared.
                tagName = token.nextToken("<>");
                if (token.hasMoreTokens()) {
                    tagData = token.nextToken("<>");
                }

                if (tagName.compareTo("camera") == 0) {
                    isCamera = true;
                    continue;
                }
                if (tagName.compareTo("/camera") == 0) {
                    isCamera = false;
                    continue;
                }

                if (isCamera == true) {
                    // The tag text is split on '=', space and quote, and the third token is taken
                    // as the channel: a tag such as x channel="3" gives x, channel and 3.
                    if (-1 != tagName.indexOf("channel")) {  //"channel" in tagName
                        StringTokenizer tagToken = new StringTokenizer(tagName);
                        if (tagToken.hasMoreTokens())
                            tagToken.nextToken("= \"");
                        if (tagToken.hasMoreTokens())
                            tagToken.nextToken("= \"");
                        if (tagToken.hasMoreTokens())
                            iCameraChannel = Integer.parseInt(tagToken.nextToken("= \""));
                    } else if (tagName.compareTo("title") == 0) {
                        // Uses whichever channel index was last parsed, so a title line must
                        // follow its channel tag; before any channel tag it goes to index 0.
                        m_astrCameraName[iCameraChannel] = tagData;
                    } else if (tagName.compareTo("ptz") == 0) {
                        isPTZ = true;
                        continue;
                    } else if (tagName.compareTo("/ptz") == 0) {
                        isPTZ = false;
                        continue;
                    } else if (tagName.compareTo("enable") == 0 && isPTZ == true) {
                        if (tagData.compareTo("true") == 0) {
                            // One bit per channel: enabled PTZ on channel 3 sets bit 3 (value 8).
                            m_dwEnablePTZ |= (1 << iCameraChannel);
                        }


                    }
                }
            }
        }
        // Fallback when the system info had no videoCount: the highest channel seen plus one, e.g.
        // last channel 7 gives 8 channels.
        if (0 == m_iMaxCnt)
        {
            m_iMaxCnt = iCameraChannel + 1;
        }

        // Sets one bit per channel below m_iMaxCnt; with 4 channels the mask is 0xF. reqVideo ANDs
        // requested channels with this mask.
        int dwVideoSigMsk = 0x0;
        for (int iIndex = 0; iIndex < m_iMaxCnt; iIndex++) {
            dwVideoSigMsk |= (1 << iIndex);
        }
        m_dwVideoSigMsk = dwVideoSigMsk;

        m_dwProtectSigMsk = 0x0000;
        m_ConnectStatus = ERR_NONE;
        // Assignment rather than OR: any permission set before this call is replaced by live and
        // PTZ.
        m_dwPermissionUser = USER_PERMISSION_REMOTE_LIVE;
        m_dwPermissionUser |= USER_PERMISSION_REMOTE_PTZ;
        m_NetworkManager.setDispTime(0,0,0,0,0,0);

    }

    /**
     * Lets the display take the next decoded frame; returns 0 until the OCN reply on a live or
     * playback socket has created m_QueueDecodeVideo.
     */
    @Override
    public int PopOne(int iConnectMode, int iOrientation, int iQuadMode, int iQuadPage) {
        int ret=0;
        if(m_QueueDecodeVideo != null)
        {
            ret = m_QueueDecodeVideo.PopOne(iConnectMode, iOrientation, iQuadMode, iQuadPage, m_iMaxCnt, 0, m_pbSpeed);
        }

        return ret;
    }

    /**
     * Runs the HTTP request on a SendCgi thread and polls its done flag every 20 ms, giving up
     * after 1000 polls (about 20 seconds). The buffer is read even after a timeout, and an empty
     * string is returned when the URL is malformed, which callers treat as failure.
     */
    protected String sendCgiCmd(String strURL) {
        Log.d(TAG, "sendCgiCmd()" + strURL);

        String strRet = "";
        try {
            SendCgi mySend = new SendCgi(strURL);
            mySend.start();
            int nCount = 0;
            while (true != mySend.getIsSend()) {
                if (1000 < ++nCount)
                {
                    break;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            strRet = bytesToString(mySend.getBuffer(), 0, mySend.getBufferSize());

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        Log.d(TAG, "sendCgiCmd()////////////////////////////////////////");
        return strRet;
    }

    /**
     * One char per byte with no charset decoding; iStart plus iSize must stay within the array.
     */
    public static String bytesToString(byte[] arr, int iStart, int iSize) {
        char[] charArray = new char[iSize];
        for(int iIndex1=0; iIndex1 < iSize; iIndex1++)
        {
            charArray[iIndex1] = (char)arr[iStart+iIndex1];
        }
        return new String(charArray);
    }
    /**
     * Keeps only the low 8 bits of each char, so the command strings built here must be plain
     * ASCII to arrive unchanged.
     */
    public static byte[] StringTobytes(String arrStr, int iStart, int iSize) {
        byte[] arr = new byte[iSize];
        char[] charArray = arrStr.toCharArray();

        for(int iIndex1=0; iIndex1 < iSize; iIndex1++)
        {
            arr[iIndex1] = (byte)charArray[iStart+iIndex1];
        }

        return arr;
    }


    public class FileSecurityMd{


        /**
         * Returns the MD5 digest of the string's bytes in the platform default charset as 32
         * lowercase hex digits, or null if MD5 is unavailable.
         */
        public String MD5(String str){
            MessageDigest MD = null;
            String result = null;

            try{
                MD = MessageDigest.getInstance("MD5"); //select md5
                MD.update( str.getBytes());

                byte byteData[] = MD.digest();

                StringBuffer sb = new StringBuffer();
                for(int i = 0; i < byteData.length; i++) {
                    // Adding 0x100 before hex formatting and dropping the first digit keeps
                    // leading zeros: byte 0x0a becomes "10a", then "0a".
                    sb.append(Integer.toString((byteData[i]&0xff) + 0x100, 16).substring(1));
                }
                result = sb.toString();

            }catch (NoSuchAlgorithmException e){
                e.printStackTrace();
            }
            return result;
        }


    }

    /**
     * Closes the wrapper streams, the raw streams and the socket, clearing each field so a second
     * call does nothing. Turning ERR_NONE into ERR_QUITCONN is the signal that ends the wait loops
     * in setQuit and the stop methods; a socket that never logged in keeps its earlier status.
     */
    public void closeNetThrd(SocketInfo sockInfo) {
        try {
            if(sockInfo.m_sendStrm != null) {
                sockInfo.m_sendStrm.close();
                sockInfo.m_sendStrm = null;
            }
            if(sockInfo.m_recvStrm != null) {
                sockInfo.m_recvStrm.close();
                sockInfo.m_recvStrm = null;
            }
            if(sockInfo.m_inputStream != null) {
                sockInfo.m_inputStream.close();
                sockInfo.m_inputStream = null;
            }
            if(sockInfo.m_outputStream != null) {
                sockInfo.m_outputStream.close();
                sockInfo.m_outputStream = null;
            }

            if(sockInfo.m_Sock != null) {
                sockInfo.m_Sock.close();
                sockInfo.m_Sock = null;
            }
            if(sockInfo.m_ConnStatus == ERR_NONE) {
                sockInfo.m_ConnStatus = ERR_QUITCONN;
            }
        } catch (IOException e) {
            Log.d(TAG, "closeNetThrdEvent() - exception");
            e.printStackTrace();
        }
    }

    /**
     * Shuts down the audio thread, the video decode queue and the calendar manager; the socket
     * threads are stopped separately through setQuit.
     */
    public void closeNetThrd() {
        if(m_ThreadDecAudio != null)
        {
            m_ThreadDecAudio.setQuit();
            m_ThreadDecAudio = null;
        }

        if(m_QueueDecodeVideo != null) {
            m_QueueDecodeVideo.VideoQueueQuit();
            m_QueueDecodeVideo = null;
        }

        if(m_srcCalMng != null) {
            m_srcCalMng.quit();
            m_srcCalMng = null;
        }

    }

    /**
     * Flags each running socket thread to quit and blocks the caller, 100 ms at a time, until that
     * thread's closeNetThrd has moved its status off ERR_NONE. The wait is skipped for a socket
     * that never completed login.
     */
    @Override
    public void setQuit() {
        Log.d(TAG, "setQuit()");
        m_isQuit = true;

        if(m_threadNetEvent != null) {

            m_threadNetEvent.m_SockInfoEvent.m_isQuit = true;
            while(m_threadNetEvent.m_SockInfoEvent.m_ConnStatus == ERR_NONE )
            {
                try {
                    Log.d(TAG, "m_threadNetEvent - sleep ");
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.d(TAG, "setQuit() - sleep exception");
                    e.printStackTrace();
                }
            }
            m_threadNetEvent = null;
        }

        if(m_threadNetLive != null) {

            m_threadNetLive.m_SockInfoLive.m_isQuit = true;
            while(m_threadNetLive.m_SockInfoLive.m_ConnStatus == ERR_NONE )
            {
                try {
                    Log.d(TAG, "m_threadNetLive - sleep ");
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.d(TAG, "setQuit() - sleep exception");
                    e.printStackTrace();
                }
            }
            m_threadNetLive = null;
        }

        if(m_threadNetVod != null) {

            m_threadNetVod.m_SockInfoVod.m_isQuit = true;
            while(m_threadNetVod.m_SockInfoVod.m_ConnStatus == ERR_NONE )
            {
                try {
                    Thread.sleep(100);
                    Log.d(TAG, "m_SockInfoVod - sleep ");
                } catch (InterruptedException e) {
                    Log.d(TAG, "setQuit() - sleep exception");
                    e.printStackTrace();
                }
            }
            m_threadNetVod = null;
        }

    }

    protected void recvHead(SocketInfo sockInfo)    //헤더만 받는다. 4바이트 입력되면, BIN인 경우 14바이트까지, BIN 이외는 마지막이 enter인 경우까지 입력받음
    {
        if(sockInfo.m_recvStrm == null) {
            return;
        }

        while(sockInfo.m_netStage == NETSTAGE_HEAD) {
            try {
                // Reads only what is already available so the call never blocks on the socket;
                // with nothing available it sleeps 1 ms and returns to RunProcess, which lets the
                // keep-alive check run while the line is idle.
                if(sockInfo.m_recvStrm.available() > 0)
                {
                    int size = sockInfo.m_recvStrm.read(sockInfo.m_abtRecvBuf, sockInfo.m_recvedSize, sockInfo.m_recvSize - sockInfo.m_recvedSize);
                    if(size >= 0) {
                        sockInfo.m_recvedSize += size;
                         // Nothing is decided until the first four bytes are in, since the
                         // three-letter packet code is in bytes 0 to 2.
                         if(3 < sockInfo.m_recvedSize) {
                            int cmd = (sockInfo.m_abtRecvBuf[0]) | ((sockInfo.m_abtRecvBuf[1]) << 8) | ((sockInfo.m_abtRecvBuf[2]) << 16);
                            // BIN headers have a fixed 14-byte length; the loop keeps reading
                            // until all 14 are in before the size field is parsed.
                            if (PACKET_BIN == cmd) {
                                sockInfo.m_recvSize = 14;
                                if (sockInfo.m_recvSize == sockInfo.m_recvedSize) {        //packet 종료
                                    sockInfo.m_netStage = NETSTAGE_PACKET;
                                }
                            } else       if (10 == sockInfo.m_abtRecvBuf[sockInfo.m_recvedSize - 1]) { //0xa 엔터를 말함
                                sockInfo.m_netStage = NETSTAGE_PACKET;
                            } else if (sockInfo.m_recvSize < RECVBUFSIZE) {
                                sockInfo.m_recvSize++;
                            } else {
                                Log.d(TAG, "recvHead() - header too long");
                                sockInfo.m_netStage = NETSTAGE_NONE;
                            }
                        }
                    } else {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            Log.d(TAG, "recvHead() - sleep exception");
                            e.printStackTrace();
                        }
                        // A negative count means end of stream; the stage stays HEAD, so
                        // RunProcess will call this again on its next pass.
                        break;
                    }
                }
                else
                {
                    Thread.sleep(1);
                    break;
                }
            } catch (IOException e) {
                // A broken connection ends the session instead of reading it again.
                Log.d(TAG, "recvHead() - exception");
                sockInfo.m_netStage = NETSTAGE_NONE;
                Message msgErr = Message.obtain(m_handler_err, 0, 103, 0);
                m_handler_err.sendMessage(msgErr);
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // A full header is in the buffer; check_header picks the next stage and, for BIN, the
        // total packet size.
        if(NETSTAGE_PACKET == sockInfo.m_netStage) {
            check_header(sockInfo);
        }
        return;

    }

    protected void recvPacket(SocketInfo sockInfo) { //packet을 받는다. size만큼 모두 받아야 다음 단계로 넘어감
        if(sockInfo.m_recvStrm == null) {
            return;
        }

        while(sockInfo.m_netStage == NETSTAGE_PACKET) {
            try {
                if(sockInfo.m_recvStrm.available() > 0)
                {
                    int size = sockInfo.m_recvStrm.read(sockInfo.m_abtRecvBuf, sockInfo.m_recvedSize, sockInfo.m_recvSize - sockInfo.m_recvedSize);
                    if(size >= 0) {
                        sockInfo.m_recvedSize += size;
                        // For a BIN packet m_recvSize is body length plus 14, set by check_header,
                        // so this stage ends only when the whole body is buffered.
                        if(sockInfo.m_recvedSize == sockInfo.m_recvSize) {        //packet 종료
                            sockInfo.m_netStage = NETSTAGE_PROC;
                        }
                    } else {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            Log.d(TAG, "recvHead() - sleep exception");
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                else
                {
                    Thread.sleep(1);
                    break;
                }
            } catch (IOException e) {
                // A broken connection ends the session instead of reading it again.
                Log.d(TAG, "recvHead() - exception");
                sockInfo.m_netStage = NETSTAGE_NONE;
                Message msgErr = Message.obtain(m_handler_err, 0, 103, 0);
                m_handler_err.sendMessage(msgErr);
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return;

    }


    protected void check_header(SocketInfo sockInfo) {  //헤더를 파싱해서 CMD를 얻어낸다.
        String tokenArr;

        // Byte values are combined without masking, which matches the packet constants only while
        // the code bytes are ASCII.
        int PacketCode = (sockInfo.m_abtRecvBuf[0]) | ((sockInfo.m_abtRecvBuf[1]) << 8) | ((sockInfo.m_abtRecvBuf[2]) << 16) ;
        if (PACKET_ACK == PacketCode) {
            sockInfo.m_netStage = NETSTAGE_PROC;
        }else if (PACKET_NAK == PacketCode){
            sockInfo.m_netStage = NETSTAGE_PROC;
        }else if(PACKET_BIN == PacketCode) {               //BIN 파일 형식.
            // For BIN the 14-byte header holds the hexadecimal body length after the three-letter
            // code; bytes 3 to 12 are turned into text and the first token is parsed in base 16.
            tokenArr = bytesToString(sockInfo.m_abtRecvBuf, 3, sockInfo.m_recvedSize - 4);
            StringTokenizer token = new StringTokenizer(tokenArr);
            if(token.hasMoreTokens())
            {
                tokenArr = token.nextToken(" \n\r");
                int iBodyLen;
                try {
                    // A length field that is not hex becomes -1 so the range check below ends the
                    // session instead of throwing.
                    iBodyLen = Integer.parseInt(tokenArr, 16);
                } catch (NumberFormatException e) {
                    iBodyLen = -1;
                }
                // The body must fit after the 14 header bytes in the 1 MiB buffer; anything larger
                // stops the receive loop through NETSTAGE_NONE.
                if (iBodyLen < 0 || iBodyLen > RECVBUFSIZE - 14) {
                    Log.d(TAG, "check_header() - invalid packet size");
                    sockInfo.m_netStage = NETSTAGE_NONE;
                } else {
                    // Worked case: a length field of "1A" is 26 bytes, so the packet ends at 40
                    // bytes; a length of 0 equals the 14 already read and goes straight to
                    // processing.
                    sockInfo.m_recvSize = iBodyLen + 14;
                    if (sockInfo.m_recvSize == sockInfo.m_recvedSize) {
                        sockInfo.m_netStage = NETSTAGE_PROC;
                    } else {
                        sockInfo.m_netStage = NETSTAGE_PACKET;
                    }
                }
            }
            else
            {
                // An empty length field drops the header and starts reading a new one.
                sockInfo.m_netStage = NETSTAGE_HEAD;
                sockInfo.m_recvSize = 4;
                sockInfo.m_recvedSize = 0;
                sockInfo.m_pktSize = 0;

            }
        }else   if (PACKET_NOP == PacketCode) {                //NOP
            sockInfo.m_netStage = NETSTAGE_PROC;

        }else        if (PACKET_EVT == PacketCode) {
            // event packets keep the current stage
        } else {
            sockInfo.m_netStage = NETSTAGE_PROC;
        }

    }

    /**
     * First message on every socket; the reply ACK carrying the same version token is what
     * recvProc recognises to send CON.
     */
    protected void reqConnect(SocketInfo sockInfo) {
        if(sockInfo.m_sendStrm == null) {
            return;
        }
        try {
            String strCmd = "VER MARUP1\r\n";
            byte[] cmdArray = StringTobytes(strCmd, 0, strCmd.length());
            sockInfo.m_sendStrm.write(cmdArray);
        } catch (IOException e) {
            Log.d(TAG, "reqConnect() - exception");
            Message msgErr = Message.obtain(m_handler_err, 0, 103, 0);
            m_handler_err.sendMessage(msgErr);
            e.printStackTrace();
        }

    }

    protected void sendOCN(SocketInfo sockInfo, String sessionID) {
        if(sockInfo.m_sendStrm == null) {
            return;
        }
        try {
            FileSecurityMd	fileSecurityMd = new FileSecurityMd();
            String passmd5 = fileSecurityMd.MD5(m_strUserId + ":" + m_strUserPw);
            String passnonce = fileSecurityMd.MD5(m_strUserId + ":" + sessionID + ":*qlwjsakfn!!)!*:" + passmd5);
            // The command line carries the stored m_strSessionID from the event socket's login,
            // while the hash is built from the session value in this socket's CON reply, so OCN
            // can only work after the event socket has logged in.
            String strCmd = "OCN " + m_strSessionID + " " + passnonce + "\r\n";
            byte[] cmdArray = StringTobytes(strCmd, 0, strCmd.length());
            sockInfo.m_sendStrm.write(cmdArray);
            Log.d(TAG, "sendOCN() - " + strCmd);
        } catch (IOException e) {
            Log.d(TAG, "sendOCN() - exception");
            Message msgErr = Message.obtain(m_handler_err, 0, 103, 0);
            m_handler_err.sendMessage(msgErr);
            e.printStackTrace();
        }

    }


    /**
     * Login for the event socket; the hash mixes the session value from the CON reply, the user
     * name and the MD5 of "user:password" in the same way as ConnectStart.
     */
    protected void sendLGN(SocketInfo sockInfo, String sessionID) {
        if(sockInfo.m_sendStrm == null) {
            return;
        }
        try {
            FileSecurityMd	fileSecurityMd = new FileSecurityMd();
            String passmd5 = fileSecurityMd.MD5(m_strUserId + ":" + m_strUserPw);
            String passnonce = fileSecurityMd.MD5(m_strUserId + ":" + sessionID + ":*qlwjsakfn!!)!*:" + passmd5);
            String strCmd = "LGN " + m_strUserId + " " + passnonce + "\r\n";
            byte[] cmdArray = StringTobytes(strCmd, 0, strCmd.length());
            sockInfo.m_sendStrm.write(cmdArray);
            Log.d(TAG, "sendLGN() - " + strCmd);
        } catch (IOException e) {
            Log.d(TAG, "sendLGN() - exception");
            Message msgErr = Message.obtain(m_handler_err, 0, 103, 0);
            m_handler_err.sendMessage(msgErr);
            e.printStackTrace();
        }

    }

    /**
     * Writes a NOP line on any socket that still has an output stream. The result is always true;
     * a failed write only posts error 103.
     */
    protected boolean sendAliveSignal(SocketInfo sockInfo) {
        if(sockInfo.m_sendStrm != null) {
            try {
                if(sockInfo.m_iSocketType == ZENLARA_TYPE_SOCKET_EVENT) {
                    Log.d(TAG, "sendAliveSignal() - Event");
                }else if(ZENLARA_TYPE_SOCKET_LIVE == sockInfo.m_iSocketType ) {
                    Log.d(TAG, "sendAliveSignal() - Live");
                }else if(ZENLARA_TYPE_SOCKET_VOD == sockInfo.m_iSocketType ) {
                    Log.d(TAG, "sendAliveSignal() - VOD");
                }
                String strData = "NOP\r\n";

                byte[] byteData = StringTobytes(strData, 0, strData.length());

                sockInfo.m_sendStrm.write(byteData);

            } catch (IOException e) {
                Log.d(TAG, "sendAliveSignal() - exception");
                Message msgErr = Message.obtain(m_handler_err, 0, 103, 0);
                m_handler_err.sendMessage(msgErr);
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Turns a playback control code into queued VOD commands. Codes 1 and 3 are ignored, 5 pauses
     * with speed 0 and an empty channel mask, 4 and 6 set speed 0 and 1, 7 and 8 queue an SPS 15
     * seconds later or earlier, and 9 and 10 step the speed. Every handled code ends with an SRP
     * carrying the code and a PLY; the playback thread sends them in order.
     */
    @Override
    public void reqSrcCmd(int iCmdFlag) {

        int iSpeedTemp = m_pbSpeed;
        int iChMskTemp = m_VideoChMsk;
        boolean isMain = false;
        String strDate = "";
        String strTemp = "";
        String strDateMin = "";
        String strDateHour = "";
        String strDateDay = "";
        String strDateMonth = "";
        String strDateYear = "";

        switch(iCmdFlag) {
            case 1:
            case 3:
                return;
            case 5:
                iSpeedTemp = 0;
                iChMskTemp = 0;
                break;
            case 4:
                iSpeedTemp = 0;
                break;
            case 6:
                iSpeedTemp = 1;
                break;
            case 7:
                // jump 15 seconds forward
                strDate = m_NetworkManager.getDispTime();
                StringTokenizer token = new StringTokenizer(strDate);
                if (token.hasMoreTokens()) {
                    strDateYear = token.nextToken(" /:");
                    strDateMonth = token.nextToken(" /:");
                    strDateDay = token.nextToken(" /:");
                    strDateHour = token.nextToken(" /:");
                    strDateMin = token.nextToken(" /:");
                    strTemp = token.nextToken(" /:");
                }
                CommMessage pCommand = new CommMessage();
                pCommand.iComm = CommMessage.CMD_SPS;
                // Forward jump with carry: second 50 becomes 65, then 5 with the minute plus one;
                // minute 59 plus one becomes 0 with the hour plus one, and the hour is held at 23.
                // The day is never advanced, so a jump past midnight stops at hour 23.
                pCommand.iArg6 = Integer.parseInt(strTemp) + 15;
                if (59 < pCommand.iArg6) {
                    pCommand.iArg6 = pCommand.iArg6 - 60;
                    pCommand.iArg5 = Integer.parseInt(strDateMin) + 1;
                }else{
                    pCommand.iArg5 = Integer.parseInt(strDateMin);
                }
                if (59 < pCommand.iArg5) {
                    pCommand.iArg5 = pCommand.iArg5 - 60;
                    pCommand.iArg4 = Integer.parseInt(strDateHour) + 1;
                }else{
                    pCommand.iArg4 = Integer.parseInt(strDateHour);
                }
                if (23 < pCommand.iArg4) {
                    pCommand.iArg4 = 23;
                }

                pCommand.iArg3 = Integer.parseInt(strDateDay);
                pCommand.iArg2 = Integer.parseInt(strDateMonth);
                pCommand.iArg1 = Integer.parseInt(strDateYear);

                pCommand.iSended = 0;
                m_listVodCommand.add(pCommand);
                break;

            case 8:
                // jump 15 seconds backward
                strDate = m_NetworkManager.getDispTime();
                StringTokenizer token2 = new StringTokenizer(strDate);
                if (token2.hasMoreTokens()) {
                    strDateYear = token2.nextToken(" /:");
                    strDateMonth = token2.nextToken(" /:");
                    strDateDay = token2.nextToken(" /:");
                    strDateHour = token2.nextToken(" /:");
                    strDateMin = token2.nextToken(" /:");
                    strTemp = token2.nextToken(" /:");
                }
                CommMessage pCommand2 = new CommMessage();
                pCommand2.iComm = CommMessage.CMD_SPS;
                // Backward jump with borrow: second 10 becomes -5, then 55 with the minute minus
                // one; minute -1 becomes 59 with the hour minus one, and the hour is held at 0
                // rather than going to the day before.
                pCommand2.iArg6 = Integer.parseInt(strTemp) - 15;
                if (pCommand2.iArg6 < 0) {
                    pCommand2.iArg6 = pCommand2.iArg6 + 60;
                    pCommand2.iArg5 = Integer.parseInt(strDateMin) - 1;
                }else{
                    pCommand2.iArg5 = Integer.parseInt(strDateMin);
                }
                if (pCommand2.iArg5 < 0) {
                    pCommand2.iArg5 = pCommand2.iArg5 + 60;
                    pCommand2.iArg4 = Integer.parseInt(strDateHour) - 1;
                }else{
                    pCommand2.iArg4 = Integer.parseInt(strDateHour);
                }
                if (pCommand2.iArg4 < 0) {
                    pCommand2.iArg4 = 0;
                }

                pCommand2.iArg3 = Integer.parseInt(strDateDay);
                pCommand2.iArg2 = Integer.parseInt(strDateMonth);
                pCommand2.iArg1 = Integer.parseInt(strDateYear);

                pCommand2.iSended = 0;
                m_listVodCommand.add(pCommand2);
                break;

            case 9:
                // Speeding up only applies while the last sent command was 4 or 9, and stops at
                // SPEED_MAX; e.g. speed 1 with command 4 becomes 2.
                if((m_pbCmd == 4 || m_pbCmd == 9) && iSpeedTemp < ZENLARA_PLAYCOMM_SPEED_MAX) {
                    iSpeedTemp++;
                }
                break;
            case 10:
                // With command 10 or 6 the current speed is raised by one step with no cap here;
                // getPlaySpeed and getPlaySpeedString clamp values above SPEED_4 when reporting.
                if(m_pbCmd == 10 || m_pbCmd == 6) {
                    iSpeedTemp++;
                }
                break;

            default:
                break;
        }

        // Stream mode 1 selects the sub stream and 2 the main stream; any other value leaves
        // isMain false.
        int iStrmMode = m_NetworkManager.m_iStrmMode;
        if(iStrmMode == 1)      // 1: sub stream, 2: main stream
            isMain = false;
        else if(iStrmMode == 2)
            isMain = true;

        strDate = m_NetworkManager.getDispTime();
        StringTokenizer token = new StringTokenizer(strDate);
        if (token.hasMoreTokens()) {
            strDateYear = token.nextToken(" /:");
            strDateMonth = token.nextToken(" /:");
            strDateDay = token.nextToken(" /:");
            strDateHour = token.nextToken(" /:");
            strDateMin = token.nextToken(" /:");
            strTemp = token.nextToken(" /:");
        }

        // iArg4 carries the control code, which sendSRP stores as m_pbCmd and uses to pick the
        // direction text.
        CommMessage pCommand = new CommMessage();
        pCommand.iComm = CommMessage.CMD_SRP;
        pCommand.iArg1 = iChMskTemp;
        pCommand.iArg2 = m_AudioChMsk;
        pCommand.iArg3 = iSpeedTemp;
        pCommand.iArg4 = iCmdFlag;
        pCommand.iArg5 = isMain == true ? 1:0;
        pCommand.iArg6 = 0;

        pCommand.iSended = 0;
        m_listVodCommand.add(pCommand);

        CommMessage pCommand2 = new CommMessage();
        pCommand2.iComm = CommMessage.CMD_PLY;
        m_listVodCommand.add(pCommand2);
    }

    /**
     * Queues SPS at the current display time, then SRP with code 4 at speed 0, then PLY, so
     * playback restarts from the shown time with the given channel mask; setPlaybackTime seeds
     * that time before starting the thread. The sockInfo argument is not used; the commands go out
     * on whichever socket runs sendPlayCommand.
     */
    public void reqSrcVideo(SocketInfo sockInfo, int iChMsk) {

        boolean isMain = false;
        String strDate = "";
        String strTemp = "";
        String strDateMin = "";
        String strDateHour = "";
        String strDateDay = "";
        String strDateMonth = "";
        String strDateYear = "";


        int iStrmMode = m_NetworkManager.m_iStrmMode;
        if(iStrmMode == 1)      // 1: sub stream, 2: main stream
            isMain = false;
        else if(iStrmMode == 2)
            isMain = true;

        strDate = m_NetworkManager.getDispTime();
        StringTokenizer token = new StringTokenizer(strDate);
        if (token.hasMoreTokens()) {
            strDateYear = token.nextToken(" /:");
            strDateMonth = token.nextToken(" /:");
            strDateDay = token.nextToken(" /:");
            strDateHour = token.nextToken(" /:");
            strDateMin = token.nextToken(" /:");
            strTemp = token.nextToken(" /:");
        }

        CommMessage pCommand = new CommMessage();
        pCommand.iComm = CommMessage.CMD_SPS;
        pCommand.iArg1=Integer.parseInt(strDateYear);
        pCommand.iArg2=Integer.parseInt(strDateMonth);
        pCommand.iArg3=Integer.parseInt(strDateDay);
        pCommand.iArg4=Integer.parseInt(strDateHour);
        pCommand.iArg5=Integer.parseInt(strDateMin);
        pCommand.iArg6=Integer.parseInt(strTemp);

        pCommand.iSended = 0;
        m_listVodCommand.add(pCommand);

        CommMessage pCommand2 = new CommMessage();
        pCommand2.iComm = CommMessage.CMD_SRP;
        pCommand2.iArg1 = iChMsk;
        pCommand2.iArg2 = m_AudioChMsk;
        pCommand2.iArg3 = 0;
        pCommand2.iArg4 = 4;
        pCommand2.iArg5 = isMain == true ? 1:0;
        pCommand2.iArg6 = 0;

        pCommand2.iSended = 0;
        m_listVodCommand.add(pCommand2);

        CommMessage pCommand3 = new CommMessage();
        pCommand3.iComm = CommMessage.CMD_PLY;
        m_listVodCommand.add(pCommand3);
    }

    /**
     * Records mask, speed and command as the current playback state before writing, so
     * getPlaySpeed reflects the request even if the write fails. Returns false only on an I/O
     * error; with no open stream it returns true without sending anything.
     */
    protected boolean sendSRP(SocketInfo sockInfo, int iChMsk, int iAudioMsk, int iSpeed, int iPlayBack, int iIsMain) {

        m_VideoChMsk = iChMsk;
        m_AudioChMsk = iAudioMsk;
        m_pbSpeed = iSpeed;
        m_pbCmd = iPlayBack;
        // sub stream channels are shifted above the main stream channels
        int iChannelCntTempPre =( iIsMain == 0 ? (iChMsk << m_iMaxCnt):iChMsk);
        // Commands 6 and 10 play backward; every other code is sent as forward.
        String cmdStr = (6 == m_pbCmd )|| (10 == m_pbCmd) ? "BACKWARD":"FORWARD";

        if(sockInfo.m_sendStrm != null) {
            try {
                String strVideo ="<video>0x"+Integer.toString(iChannelCntTempPre, 16)+"</video>";
                String strAudio ="<audio>0x"+Integer.toString(0, 16)+"</audio>";
                String strDirection ="<direction>"+cmdStr+"</direction>";
                String strSpeed ="<speed>"+m_pbSpeed+"</speed>";
                String strSRP = "<VMStreamRule>"+strVideo+strAudio+strDirection+strSpeed+"</VMStreamRule>";
                // Sent with the SRL keyword, whose header line gives the XML body length in
                // characters followed by the body itself; the receiver needs that count to read
                // the body.
                String strCmd = "SRL "+strSRP.length()+" "+"\r\n" + strSRP;
                Log.d(TAG, "sendSRP() - " + strCmd);
                byte[] cmdArray = StringTobytes(strCmd, 0, strCmd.length());
                sockInfo.m_sendStrm.write(cmdArray);
            } catch (IOException e) {
                Log.d(TAG, "sendSRP() - exception");
                Message msgErr = Message.obtain(m_handler_err, 0, 103, 0);
                m_handler_err.sendMessage(msgErr);
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * The time goes out as year-MMDD-HHMMSS with zero padding, e.g. month 3, day 7, hour 9, minute
     * 5, second 0 give "0307" and "090500".
     */
    protected boolean sendSPS(SocketInfo sockInfo, int iYear, int iMonth, int iDayOfMonth, int iHour, int iMin, int iSec) {    //SPS
        if(sockInfo.m_sendStrm != null) {
            try {
                String strCmd = String.format("SPS %04d-%02d%02d-%02d%02d%02d\r\n", iYear, iMonth, iDayOfMonth, iHour, iMin, iSec);
                byte[] cmdArray = StringTobytes(strCmd, 0, strCmd.length());
                sockInfo.m_sendStrm.write(cmdArray);
                Log.d(TAG, "sendSPS() - " + strCmd);
            } catch (IOException e) {
                Log.d(TAG, "sendSPS() - exception");
                Message msgErr = Message.obtain(m_handler_err, 0, 103, 0);
                m_handler_err.sendMessage(msgErr);
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }


    /**
     * Sets m_btIsSendPly after a successful write; reqVideo uses that flag to send PLY only once
     * per live socket.
     */
    protected boolean sendPlay(SocketInfo sockInfo) {
        if(sockInfo.m_sendStrm != null) {
            try {
                String strCmd = "PLY\r\n";
                byte[] cmdArray = StringTobytes(strCmd, 0, strCmd.length());
                sockInfo.m_sendStrm.write(cmdArray);
                if(sockInfo.m_iSocketType == ZENLARA_TYPE_SOCKET_EVENT) {
                    Log.d(TAG, "sendPlay() - " + "Event " + strCmd);
                }else if(ZENLARA_TYPE_SOCKET_LIVE == sockInfo.m_iSocketType ) {
                    Log.d(TAG, "sendPlay() - " + "Live " + strCmd);
                }else if(ZENLARA_TYPE_SOCKET_VOD == sockInfo.m_iSocketType ) {
                    Log.d(TAG, "sendPlay() - " + "VOD " + strCmd);
                }
                sockInfo.m_btIsSendPly = 1;
            } catch (IOException e) {
                Log.d(TAG, "sendPlay() - exception");
                Message msgErr = Message.obtain(m_handler_err, 0, 103, 0);
                m_handler_err.sendMessage(msgErr);
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }


    /**
     * Sends a live stream rule. Sub-stream channels are addressed above the main ones: with
     * m_iMaxCnt 4, mask 0x3 becomes 0x30, and procStream maps such channel numbers back by
     * subtracting m_iMaxCnt.
     */
    protected void reqLiveStream(SocketInfo sockInfo, boolean isMain, int iVideoCh, int iAudioCh)  {
        if(sockInfo.m_sendStrm != null) {
            try {
                int iChannelCntTempPre = isMain == true ? iVideoCh : iVideoCh << m_iMaxCnt;
                String strVideo ="<video>0x"+Integer.toString(iChannelCntTempPre, 16)+"</video>";
                String strAudio ="<audio>0x"+Integer.toString(iAudioCh, 16)+"</audio>";
                String strSRP = "<VMStreamRule>"+strVideo+strAudio+"</VMStreamRule>";
                String strCmd = "SRL "+strSRP.length()+" "+"\r\n" + strSRP;
                byte[] cmdArray = StringTobytes(strCmd, 0, strCmd.length());
                sockInfo.m_sendStrm.write(cmdArray);
                Log.d(TAG, "sendSrl() - " + strCmd);
            } catch (IOException e) {
                Log.d(TAG, "reqLiveStream() - exception");
                Message msgErr = Message.obtain(m_handler_err, 0, 103, 0);
                m_handler_err.sendMessage(msgErr);
                e.printStackTrace();
            }

        }
        return;
    }

    /**
     * Sends CON with the socket kind and marks the socket as waiting, so the next ACK is treated
     * as the CON reply.
     */
    protected void sendCon(SocketInfo sockInfo)   //Media= LIV, VOD, EVT
        {
            if(sockInfo.m_sendStrm != null) {
                String strCmd = "";

                if(sockInfo.m_iSocketType == ZENLARA_TYPE_SOCKET_EVENT) {
                    sockInfo.m_btStatusWaitingCON = 1;
                    strCmd ="CON EVT\r\n";
                }else if(ZENLARA_TYPE_SOCKET_LIVE == sockInfo.m_iSocketType ) {
                    sockInfo.m_btStatusWaitingCON = 1;
                    strCmd = "CON LIV\r\n";
                }else if(ZENLARA_TYPE_SOCKET_VOD == sockInfo.m_iSocketType ) {
                    sockInfo.m_btStatusWaitingCON = 1;
                    strCmd = "CON VOD\r\n";
                }

                try {
                    byte[] cmdArray = StringTobytes(strCmd, 0, strCmd.length());
                    sockInfo.m_sendStrm.write(cmdArray);
                } catch (IOException e) {
                    Log.d(TAG, "reqConnect() - exception");
                    Message msgErr = Message.obtain(m_handler_err, 0, 103, 0);
                    m_handler_err.sendMessage(msgErr);
                    e.printStackTrace();
                }
            }
            return;
        }

    /**
     * Acts on a complete packet and always resets the socket to read a new 4-byte header at the
     * end. ACKs drive the handshake in order VER, CON, LGN or OCN, and after login clear the sent
     * head of the playback queue; NAK during login reports error 100, and BIN goes to procStream.
     */
    protected void recvProc(SocketInfo sockInfo) {
        String tokenArr;
        String sessionID = "";
        int PacketCode = (sockInfo.m_abtRecvBuf[0]) | ((sockInfo.m_abtRecvBuf[1]) << 8) | ((sockInfo.m_abtRecvBuf[2]) << 16) ;

        if (PACKET_ACK == PacketCode) {
            // The text after the code, minus the final byte, is taken; its first token is the
            // server's answer, such as the version token or a session value.
            tokenArr = bytesToString(sockInfo.m_abtRecvBuf, 3, sockInfo.m_recvedSize - 4);
            StringTokenizer token = new StringTokenizer(tokenArr);
            if(token.hasMoreTokens())
            {
                sessionID = token.nextToken(" \n\r");
                sockInfo.m_netStage = NETSTAGE_PROC;
            }

            // The version reply is recognised by its token alone rather than by a waiting flag,
            // because VER sets none.
            if(sessionID.compareTo("MARUP1") == 0) {                //VER 응답
                sendCon(sockInfo);        //CON 소켓종류를 보낸다.
            }else if( 1 == sockInfo.m_btStatusWaitingCON ) {
                sockInfo.m_btStatusWaitingCON = 0;
                Log.d(TAG, "Received Ack CON() ");
                if(sockInfo.m_iSocketType == ZENLARA_TYPE_SOCKET_EVENT) {
                    // The event socket logs in with user and password; live and playback sockets
                    // use OCN with the session saved from the event login.
                    sendLGN(sockInfo,sessionID);
                    sockInfo.m_btStatusWaitingLGN = 1;
                }else {
                    sendOCN(sockInfo,sessionID);
                    sockInfo.m_btStatusWaitingOCN = 1;
                }
            }else if( 1 == sockInfo.m_btStatusWaitingLGN ) {    //로긴 결과 처리
                Log.d(TAG, "Received Ack LGN() ");
                sockInfo.m_btStatusWaitingLGN = 0;
                if(sockInfo.m_iSocketType == ZENLARA_TYPE_SOCKET_EVENT) {
                    m_strSessionID = sessionID;
                }
                // The connected message goes to the main handler with the connect mode as its
                // second argument.
                Message msgErr = Message.obtain(m_handler, ManagerNetwork.NETMSG_DVRCONNECTED, 1, m_iConnectMode);
                m_handler.sendMessage(msgErr);

                sockInfo.m_ConnStatus = ERR_NONE;
                sockInfo.m_btLogined = 1;

            }else if( 1 == sockInfo.m_btStatusWaitingOCN ) {    //OCN 결과 처리
                Log.d(TAG, "Received Ack OCN() ");
                sockInfo.m_btStatusWaitingOCN = 0;
                sockInfo.m_btLogined = 1;
                sockInfo.m_ConnStatus = ERR_NONE;
                int iCodecType = CodecType.STRM_H264.ordinal();

                // The decode queue is created on the first OCN reply and reused later, with its
                // buffer cleared, so switching between live and playback keeps one queue.
                if (m_QueueDecodeVideo == null) {
                    m_QueueDecodeVideo = new QueueDecodeVideo(m_NetworkManager, 2048 * 1024, 0,0, iCodecType);
                } else {
                    m_QueueDecodeVideo.RequestBufClear();
                }

            }else {
                // Any other ACK confirms the playback command at the head of the list; an entry
                // not yet marked sent is left alone so it still gets sent.
                if(null != m_listVodCommand) {                    //명령 보낸후
                    synchronized (m_listVodCommand) {
                        if(m_listVodCommand.size() > 0){
                            if(1 == m_listVodCommand.get(0).iSended) {
                                m_listVodCommand.remove(0);
                            }
                        }
                    }
                }
            }
        }else if(PACKET_NAK == PacketCode){    //인증실패
            Log.d(TAG, "PACKET_NAK ");
            // NAK only reports a login failure while LGN or OCN is outstanding; other NAKs are
            // ignored and reading continues.
            if(1 == sockInfo.m_btStatusWaitingLGN || 1 == sockInfo.m_btStatusWaitingOCN) {
                Message msgErr = Message.obtain(m_handler_err, 0, 100, 0);
                m_handler_err.sendMessage(msgErr);
            }
        }else if(PACKET_BIN == PacketCode){               //BIN 파일 형식.
            procStream(sockInfo);

        }else if(PACKET_EVT == PacketCode){
        }else {
            sockInfo.m_netStage = NETSTAGE_PROC;
        }

        // Runs for every packet type, overriding the stage values set in the branches above.
        sockInfo.m_netStage = NETSTAGE_HEAD;
        sockInfo.m_recvSize = 4;
        sockInfo.m_recvedSize = 0;
        sockInfo.m_pktSize = 0;
    }

    protected boolean ReceivedAudio(int ch, int size, int offset) {
        return false;
    }

    // parses a BIN packet and queues video frames for decoding
    public void procStream(SocketInfo sockInfo) {
        // The 14-byte BIN header is followed by a 24-byte frame header (bytes 14 to 37), so
        // shorter packets are skipped. Frames are only queued when m_QueueDecodeVideo exists,
        // which the OCN reply guarantees for live and playback sockets.
        if (sockInfo.m_recvedSize < 38) {
            return;
        }
        // All frame header fields are little-endian 32-bit integers: lFPI at 14, a millisecond
        // value at 18 reduced to whole units by /1000, the body size at 22 and the stream type at
        // 26, where 0 means video.
        long lFPI = (sockInfo.m_abtRecvBuf[14] & 0xff) | ((sockInfo.m_abtRecvBuf[15] & 0xff) << 8) | ((sockInfo.m_abtRecvBuf[16] & 0xff) << 16) | ((sockInfo.m_abtRecvBuf[17] & 0xff) << 24);
        int iSec = (sockInfo.m_abtRecvBuf[18] & 0xff) | ((sockInfo.m_abtRecvBuf[19] & 0xff) << 8) | ((sockInfo.m_abtRecvBuf[20] & 0xff) << 16) | ((sockInfo.m_abtRecvBuf[21] & 0xff) << 24);
        iSec /= 1000;
        int iBodySize = (sockInfo.m_abtRecvBuf[22] & 0xff) | ((sockInfo.m_abtRecvBuf[23] & 0xff) << 8) | ((sockInfo.m_abtRecvBuf[24] & 0xff) << 16) | ((sockInfo.m_abtRecvBuf[25] & 0xff) << 24);
        int iStreamType = (sockInfo.m_abtRecvBuf[26] & 0xff) | ((sockInfo.m_abtRecvBuf[27] & 0xff) << 8) | ((sockInfo.m_abtRecvBuf[28] & 0xff) << 16) | ((sockInfo.m_abtRecvBuf[29] & 0xff) << 24);
        int iChNo;
        int iFrame;
        int iWidth,iHeight;
        boolean bRetTemp = true;
        //VIDEO received
        if (0 == iStreamType && iBodySize >= 0 && iBodySize <= sockInfo.m_recvedSize - 38)
        {
            int temp = (sockInfo.m_abtRecvBuf[30] & 0xff) | ((sockInfo.m_abtRecvBuf[31] & 0xff) << 8) | ((sockInfo.m_abtRecvBuf[32] & 0xff) << 16) | ((sockInfo.m_abtRecvBuf[33] & 0xff) << 24);
            iChNo = temp & 0x0000001f;
            iFrame = (temp >> 5) & 0x001f;
            iWidth = ((sockInfo.m_abtRecvBuf[34] & 0xff) | ((sockInfo.m_abtRecvBuf[35] & 0xff) << 8));
            iHeight = ((sockInfo.m_abtRecvBuf[36] & 0xff) | ((sockInfo.m_abtRecvBuf[37] & 0xff) << 8));
            if(iChNo >=  m_iMaxCnt) {        // sub stream channels are offset by m_iMaxCnt
                   iChNo= iChNo- m_iMaxCnt;
            }
            iFrame = 0 == iFrame ? VOPType.VOP_TYPE_I.ordinal(): VOPType.VOP_TYPE_P.ordinal();

            if(null == m_abtQueueHeader){
                m_abtQueueHeader = new byte[32];
            }

            m_abtQueueHeader[0] = (byte)iChNo;
            m_abtQueueHeader[1] = (byte)m_iConnectMode;    //broadcast : 1, VOD: 2
            m_abtQueueHeader[2] = (byte)iFrame;
            // Width and height are stored divided by 8 to fit in one byte each: 1280x720 is stored
            // as 160 and 90.
            m_abtQueueHeader[3] = (byte)(iWidth/8);
            m_abtQueueHeader[4] = (byte)(iHeight/8);
            // lFPI is written big-endian into bytes 5 to 8, the opposite byte order from the wire.
            m_abtQueueHeader[5] = (byte)(lFPI >> 24 & 0xff);
            m_abtQueueHeader[6] = (byte)(lFPI >> 16 & 0xff);
            m_abtQueueHeader[7] = (byte)(lFPI >> 8 & 0xff);
            m_abtQueueHeader[8] = (byte)(lFPI  & 0xff);
            m_abtQueueHeader[9] = (byte)iSec;
            m_abtQueueHeader[10] = (byte)(0 );
            m_abtQueueHeader[11] = (byte)(m_pbSpeed);

            m_iRecvFPS++;

            // The queue receives the first 16 bytes of the header and the body that starts at byte
            // 38; a refused frame marks its channel in m_aisSkip instead of moving the displayed
            // time.
            bRetTemp = m_QueueDecodeVideo.setVideoBuf(m_abtQueueHeader, 16, sockInfo.m_abtRecvBuf, 38, iBodySize);
            if(true == bRetTemp) {
                SetDisplayTime(iChNo, lFPI, iSec);
            }else if (iChNo < m_aisSkip.length) {
                m_aisSkip[iChNo] = true;
            }
        }

        // m_iRecvFPS counts frames and is reset whenever the wall-clock second changes.
        m_iRecvCurrTime = System.currentTimeMillis();
        if (m_iRecvCurrTime / 1000 != m_iRecvOldTime / 1000){
            m_iRecvOldTime = m_iRecvCurrTime;
            m_iRecvFPS = 0;
        }



    }

    /**
     * Turns the frame time into calendar fields in the device's default time zone and pushes them
     * to ManagerNetwork, where reqSrcCmd and reqSrcVideo read them back as the current playback
     * position. The timestamp is lFPI times 1000 plus iSec, taken as milliseconds.
     */
    public void SetDisplayTime(int iChNO, long lFPI, int iSec) {
        long timeVal = lFPI*1000+ iSec;



        boolean isChanged = false;
        int iYear =0;
        int iMonth=0;
        int iDay=0;
        int iHour=0;
        int iMin=0;
        int iSec2=0;

        // The calendar is only consulted when lFPI differs from m_iRecvImageTime.
        if(m_iRecvImageTime != lFPI)
        {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timeVal);

            Log.d(TAG, cal.toString());
            iYear = cal.get(Calendar.YEAR);             //year
            iMonth = cal.get(Calendar.MONTH) + 1;     //month. +1
            iDay = cal.get(Calendar.DAY_OF_MONTH);
            iHour = cal.get(Calendar.HOUR_OF_DAY);
            iMin = cal.get(Calendar.MINUTE);
            iSec2 = cal.get(Calendar.SECOND);

            isChanged = true;

        }

        if( isChanged) {
            m_NetworkManager.setDispTime(iYear,iMonth,iDay,iHour,iMin,iSec2);

        }
    }

    protected void procMultiStream(){
    }

    protected void procAliveSignal(){

    }
    public void procStreamVideo(SocketInfo sockInfo){
    }
    protected void procReplyVideo(){

    }

    /**
     * Holds the list lock while looking at and sending the head entry, so UI threads adding
     * commands cannot change it mid-send. NOP entries are removed as soon as they are written
     * because no ACK is tied to them; other entries are marked sent and wait for recvProc to
     * remove them.
     */
    protected void sendPlayCommand(SocketInfo sockInfo) {
        synchronized (m_listVodCommand) {
            if(m_listVodCommand.size() > 0) {
                CommMessage pCommand = m_listVodCommand.get(0);
                if(0== pCommand.iSended) {
                    switch (pCommand.iComm) {
                        // NOP is removed right after sending so it never waits for an ACK.
                        case CommMessage.CMD_NOP:
                            sendAliveSignal(sockInfo);
                            m_listVodCommand.remove(0);
                            break;
                        case CommMessage.CMD_PLY:

                            sendPlay(sockInfo);
                            pCommand.iSended = 1;
                            break;
                        case CommMessage.CMD_SPS:

                            sendSPS(sockInfo,pCommand.iArg1,pCommand.iArg2,pCommand.iArg3,pCommand.iArg4,pCommand.iArg5,pCommand.iArg6);
                            pCommand.iSended = 1;
                            break;
                        case CommMessage.CMD_SRP:
                            sendSRP(sockInfo,pCommand.iArg1,pCommand.iArg2,pCommand.iArg3,pCommand.iArg4,pCommand.iArg5);
                            pCommand.iSended = 1;
                            break;
                        default:
                            break;

                    }
                }
            }
        }
    }

    public String getAddressMac() {
        return  m_strAddressMac;
    }
    /**
     * Returns 0 unless in playback and not paused. Codes 0, 1 and 2 map to 1, 2 and 4; the slow
     * codes -2 and -1 are returned as they are, and backward commands negate the result, e.g. code
     * 1 with command 6 gives -2.
     */
    @Override
    public int getPlaySpeed()
    {
        int iRet=0;            //정지 상태인 경우 속도=0
        if(m_isPlayBack && m_pbCmd != 5)
        {
            int iSpeedTemp = m_pbSpeed <= ZENLARA_PLAYCOMM_SPEED_4 ? m_pbSpeed : ZENLARA_PLAYCOMM_SPEED_MAX;
            switch(iSpeedTemp)
            {
                case ZENLARA_PLAYCOMM_SPEED_1:
                    iRet = 1;
                    break;
                case ZENLARA_PLAYCOMM_SPEED_2:
                    iRet = 2;
                    break;
                case ZENLARA_PLAYCOMM_SPEED_4:
                    iRet = 4;
                    break;
                default:
                    iRet = iSpeedTemp;
                    break;

            }
            if(6 == m_pbCmd || 10 == m_pbCmd)
                iRet = -iRet;
        }

        return iRet;

    }

    public String getPlaySpeedString()
    {
        String strRet="";            //정지 상태인 경우 빈 문자열
        if(m_isPlayBack && m_pbCmd != 5)
        {
            int iSpeedTemp = 0;
            int iSpeedTemp2 = m_pbSpeed <= ZENLARA_PLAYCOMM_SPEED_4 ? m_pbSpeed : ZENLARA_PLAYCOMM_SPEED_MAX;
            switch(iSpeedTemp2)
            {
                case ZENLARA_PLAYCOMM_SPEED_1:
                    iSpeedTemp = 1;
                    break;
                case ZENLARA_PLAYCOMM_SPEED_2:
                    iSpeedTemp = 2;
                    break;
                case ZENLARA_PLAYCOMM_SPEED_4:
                    iSpeedTemp = 4;
                    break;
                default:
                    iSpeedTemp = iSpeedTemp2;
                    break;

            }
            if(6 == m_pbCmd || 10 == m_pbCmd)
                iSpeedTemp = -iSpeedTemp;

            // At SPEED_MAX the text is "Max" or "-Max" instead of "4" or "-4"; paused or live
            // returns an empty string.
            if(m_pbSpeed == ZENLARA_PLAYCOMM_SPEED_MAX) {
                strRet= 6 == m_pbCmd || 10 == m_pbCmd ?"-Max":"Max";
            }else {
                strRet = Integer.toString(iSpeedTemp);
            }
        }
        return strRet;
    }

    /**
     * Drops any queued playback commands, then for live sends an empty channel rule and stops the
     * live thread, or for playback queues an empty request and stops the playback thread. The stop
     * waits until the thread has closed its socket.
     */
    @Override
    public void stopVideo() {

        if(m_listVodCommand != null) {
            m_listVodCommand.clear();
        }

            if(m_iConnectMode == 1) {
                if(m_threadNetLive != null) {
                    // A mask of 0 asks the device to stop all channels before the socket is
                    // closed.
                    reqLiveStream(m_threadNetLive.m_SockInfoLive ,m_bIsMainStream,0, 0);
                    m_VideoChMsk = 0;
                    stopVideoLive();
                }
            }else {
                if(m_threadNetVod != null) {
                    reqSrcVideo(m_threadNetVod.m_SockInfoVod, 0);
                    stopVideoVod();
                }
            }

    }
    /**
     * Both stop methods block the caller until the thread's closeNetThrd has changed its status
     * away from ERR_NONE, then drop the thread reference.
     */
    public void stopVideoLive() {
        if(m_threadNetLive != null) {

            m_threadNetLive.m_SockInfoLive.m_isQuit = true;

            while(m_threadNetLive.m_SockInfoLive.m_ConnStatus == ERR_NONE )
            {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.d(TAG, "setQuit() - sleep exception");
                    e.printStackTrace();
                }
            }
            m_threadNetLive = null;
        }
    }
    public void stopVideoVod() {
        if(m_threadNetVod != null) {

            m_threadNetVod.m_SockInfoVod.m_isQuit = true;
            while(m_threadNetVod.m_SockInfoVod.m_ConnStatus == ERR_NONE )
            {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.d(TAG, "setQuit() - sleep exception");
                    e.printStackTrace();
                }
            }
            m_threadNetVod = null;
        }
    }

    /**
     * Requests the given channels, live or playback. Switching between live and playback clears
     * m_VideoChMsk so the next live request is always sent. Live requests keep only channels with
     * video signal and no protection, and are sent only when the mask or stream choice changed;
     * playback requests always queue a fresh SPS, SRP and PLY.
     */
    @Override
    public void reqVideo(int chMask, boolean isPlayback) {
        boolean isChanged = false;
        if (m_isPlayBack != isPlayback) {
            m_isPlayBack = isPlayback;
            m_VideoChMsk = 0;
        }
        if (m_QueueDecodeVideo != null) {
            m_QueueDecodeVideo.RequestBufClear();
        }

        if (m_isPlayBack == false) {
            // E.g. chMask 0x3F with video signal mask 0xF gives 0xF; bits in m_dwProtectSigMsk are
            // then removed.
            int videoMsk = chMask;
            videoMsk &= m_dwVideoSigMsk;
            videoMsk &= ~m_dwProtectSigMsk;
            int iStrmMode = m_NetworkManager.m_iStrmMode;
            boolean bTemp = false;

            // 1: sub stream, 2: main stream
            if (iStrmMode == 1)
            {
                bTemp = false;
            } else if (iStrmMode == 2) {
                bTemp = true;

            }

            if ((m_VideoChMsk != videoMsk) || (m_bIsMainStream != bTemp)) {
                isChanged = true;
            }

            if (isChanged == true) {
                if (m_threadNetLive != null) {
                    reqLiveStream(m_threadNetLive.m_SockInfoLive, bTemp, videoMsk, m_AudioChMsk);
                    // PLY is needed once per live socket; later changes only send a new stream
                    // rule.
                    if (0 == m_threadNetLive.m_SockInfoLive.m_btIsSendPly) {
                        sendPlay(m_threadNetLive.m_SockInfoLive);
                    }
                }
            }

            m_VideoChMsk = videoMsk;
            m_bIsMainStream = bTemp;
        } else {
            if(m_threadNetVod != null) {
                reqSrcVideo(m_threadNetVod.m_SockInfoVod, chMask);
            }
        }
    }


    /**
     * Starts a playback session at the given minute: clears video and audio buffers and skip
     * flags, stops any live and playback threads and waits for them, stores the start time as the
     * display time, then starts a new playback socket thread. The command list is created once and
     * cleared here, so commands from an earlier session are never sent on the new socket.
     */
    @Override
    public void setPlaybackTime(int iYear, int iMonth, int iDay, int iHour, int iMin) {    //VOD 시작
        Log.d(TAG,"setPlaybackTime() : year/month/day/hour/min = " + iYear + "/" + iMonth + "/" + iDay + " " + iHour + ":" + iMin);
        m_iConnectMode = 2;

        ThreadNetworkZenlaraLive LocalThrdLive;
        ThreadNetworkZenlaraVod LocalThrdVod;

        if(m_QueueDecodeVideo != null) {
            m_QueueDecodeVideo.VideoBufClear();
        }

        if(m_ThreadDecAudio != null)
        {
            m_ThreadDecAudio.RequestBufClear();
        }

        for(int i = 0; i< MAX_CH_CNT; i++)
        {
            m_aisSkip[i] = false;
        }

        // The thread reference is copied to a local so the wait loop keeps polling the same thread
        // object even if the field changes meanwhile.
        LocalThrdLive = m_threadNetLive;
        if(LocalThrdLive != null) {
            LocalThrdLive.m_SockInfoLive.m_isQuit = true;         //Live
            while(LocalThrdLive.m_SockInfoLive.m_ConnStatus == ERR_NONE )
            {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.d(TAG, "setQuit() - sleep exception");
                    e.printStackTrace();
                }
            }
            m_threadNetLive = null;
        }

        LocalThrdVod = m_threadNetVod;
        if(LocalThrdVod != null) {
            LocalThrdVod.m_SockInfoVod.m_isQuit = true;
            while(LocalThrdVod.m_SockInfoVod.m_ConnStatus == ERR_NONE )
            {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.d(TAG, "setQuit() - sleep exception");
                    e.printStackTrace();
                }
            }
            m_threadNetVod = null;
        }


        // reqSrcVideo reads this display time back when building the first SPS, so it must be set
        // before video is requested.
        m_NetworkManager.setDispTime(iYear,iMonth,iDay,iHour,iMin,0);
        // The list is created synchronized because UI threads add commands while the playback
        // thread removes them.
        if(m_listVodCommand == null) {
            m_listVodCommand = Collections.synchronizedList(new ArrayList<CommMessage>());
        }
        m_listVodCommand.clear();
        m_threadNetVod = new ThreadNetworkZenlaraVod();
        m_threadNetVod.start();

    }

    @Override
    public void stopAudio() {
        m_isAudioOn = false;
        if(m_ThreadDecAudio != null)
        {
            m_ThreadDecAudio.RequestBufClear();
        }
    }

    public void setPtzCmd(int iCh, int iCmd, int iSpeed) {
    }

    public void setPtzPrstCmd(int iCh, int iCmd, boolean isGoto) {
    }

    @Override
    public void setAudioOn(boolean isOn) {
    }


    public void reqNormalPlay(int iSec, long lFPI) {
        //nothing
    }

    public void reqFastPlay(int iSec, long lFPI) {
        //nothing
    }

    public void reqAudio(int iCh, boolean isEnable) {
        //nothing
    }

    public void reqStopPlay(boolean isSmartPlay) {
        //nothing
    }

    public void reqFastPlayCh(int iCh, int iSpeed, long lFPI) {
        //nothing
    }

    public void reqStopPlayCh(int iCh, boolean isSmartPlay) {
        //nothing
    }

    public boolean reqSetAlarm(SocketInfo sockInfo,boolean isEnable) {
        return true;
    }

    public boolean reqMicOn(boolean isEnable) {
        return true;
    }

    public boolean reqMicData(byte[] pbtMicData, int iSize) {
        return true;
    }

    /**
     * Returns 0 until reqPlaybackInfo has created the calendar manager.
     */
    @Override
    public long getSrcMonthMask(int iYear, int iMonth) {
        long lRet= 0;
        if(m_srcCalMng != null) {
            lRet= m_srcCalMng.getMonthMsk(iYear,iMonth);
        }
        return lRet;
    }

    /**
     * Fetches the recording dates for the month over HTTP, with the stored session ID and a fresh
     * nonce hash built as in ConnectStart, and loads them into the calendar manager. It runs
     * synchronously; m_iVODDateStat is 0 while the fetch runs and 1 after parsing. The year and
     * month arguments are not part of the request.
     */
    public void reqPlaybackInfo(int iYear, int iMonth) {    //VOD 월달력 요청
        if(m_srcCalMng == null) {
            m_srcCalMng = new ManagerCalendarData();
        }else   {
            m_srcCalMng.clearDate();
        }
        m_iVODDateStat = 0;
        String temp;
        temp =         "http://" + m_strAddr + ":" + m_strPort +"/cgi-bin/search.cgi?action=getDates&sid=0x" + m_strSessionID + "&key=";
        UUID uuid = UUID.randomUUID();
        FileSecurityMd	fileSecurityMd = new FileSecurityMd();
        String nonce = uuid.toString();
        String passmd5 = fileSecurityMd.MD5(m_strUserId + ":" + m_strUserPw);
        String passnonce = fileSecurityMd.MD5(m_strUserId + ":" + nonce + ":*qlwjsakfn!!)!*:" + passmd5);

        temp += nonce + "&hash=" + passnonce;

        String retCmd2 = sendCgiCmd(temp);

        procPlaybackInfo(retCmd2);

    }

    protected void procPlaybackInfo(String strInfo) {
        StringTokenizer line;
        line = new StringTokenizer(strInfo);
        while (line.hasMoreTokens()) {
            String lineValue = line.nextToken("\n\r");
            lineValue = lineValue.trim();
            StringTokenizer token = new StringTokenizer(lineValue);
            String tagName = "";
            String tagData1 = "";
            String tagData2 = "";
            String tagData3 = "";
            if (token.hasMoreTokens()) {
                // Splitting on '<', '>', '=' and quote leaves "date value" as the first token of a
                // date line; the next three tokens, also split on '-', are year, month and day.
                tagName = token.nextToken("<>=\"");
                if (tagName.compareTo("date value") == 0) {
                    if (token.hasMoreTokens()) {
                        tagData1 = token.nextToken("-<>=\"");
                    }
                    if (token.hasMoreTokens()) {
                        tagData2 = token.nextToken("-<>=\"");
                    }
                    if (token.hasMoreTokens()) {
                        tagData3 = token.nextToken("-<>=\"");
                    }
                    Log.d(TAG, "playbackinfo - " + "Date = " + tagData1 + tagData2 + tagData3);
                    // A date line with fewer than three numeric parts throws NumberFormatException
                    // out of this method before m_iVODDateStat is set to 1.
                    m_srcCalMng.addDate(Integer.parseInt(tagData1), Integer.parseInt(tagData2), Integer.parseInt(tagData3));
                }
            }
        }
        m_iVODDateStat = 1;
    }

}
