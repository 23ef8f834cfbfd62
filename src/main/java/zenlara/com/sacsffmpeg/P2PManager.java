/*
 * Runs a UDP client that asks a relay server for a device list and a session link, then opens a
 * direct path to the chosen device and receives data and HTTP replies from it over the same
 * socket. Initialize binds the socket and Start runs run() on its own thread; run reads 32-byte
 * response headers and dispatches on their command. A session-link reply starts a P2PConnect
 * thread that keeps sending connect messages until a connect arrives, and that arrival starts a
 * P2PAlive keepalive thread. Delivered slices are joined in temporary buffers. Whole frames go
 * into a ring buffer that callers drain with ReadData, ReadInt or ReadShort, and whole HTTP
 * replies go into m_HTTPResponse. The expected order is Initialize, Start, GetDeviceList with
 * GetDeviceCount, DeviceSessionLink, polling IsSessionCompleted and IsConnect, then sending and
 * reading, and Close at the end.
 */
package zenlara.com.sacsffmpeg;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class P2PManager implements Runnable {

    /**
     * Resolved in Initialize into m_P2PAddress, which is both the target of every relay message
     * and one of the sources run accepts datagrams from.
     */
    private static final String P2P_DEFAULT_ADDRESS = "relay.p2p-service.example";

    /**
     * Relay port that SendP2PMessage sends every relay request to.
     */
    private static final int P2P_DEFAULT_VIEWER_PORT = 35001;
    private static final int P2P_VIEWER_LISTEN_PORT = 35003;

    /**
     * Static, so every instance shares it and the latest Initialize of any instance overwrites it.
     */
    private static int m_UdpPort = 0;

    /**
     * Command codes written into the Command field of outgoing headers; run switches on the same
     * codes when they come back in a response header.
     */
    public static final int P2P_COMMAND_GET_DEVICE_LIST = 2001;
    public static final int P2P_COMMAND_DEVICE_CONNECT = 3001;
    public static final int P2P_COMMAND_DEVICE_DISCONNECT = 3002;
    public static final int P2P_COMMAND_ALIVE = 1100 ;

    public static final int P2P_COMMAND_DELIVERY_START = 4000;
    public static final int P2P_COMMAND_DELIVERY_DATA = 4001;
    public static final int P2P_COMMAND_DELIVERY_HTTP = 4002;


    /**
     * Values of the Result field; run treats P2P_RESPONSE_OK as success for a session link, and
     * ResponseGetDeviceList compares the result with 0 directly.
     */
    public static final int P2P_RESPONSE_OK = 0;
    public static final int P2P_RESPONSE_FAIL = 1;

    /**
     * Copied into the first 12 header bytes of every outgoing message; the name is 10 bytes, so
     * the last two tag bytes stay zero.
     */
    public static final String P2P_TAG_NAME = "SICUNETP2P";

    /**
     * Also reused by P2PConnect as the number of 10 ms waits after each connect attempt, which
     * gives about 100 ms per attempt.
     */
    private static final int P2P_BIND_RETRY_COUNT = 10;
    /**
     * At up to about 100 ms per attempt, P2PConnect gives up after roughly 10 seconds and then
     * sets m_ReceiveFail.
     */
    private static final int P2P_LINK_RETRY_COUNT = 100;

    /**
     * Holds one delivery frame during reassembly; a frame whose slices add up to more than 131072
     * bytes is discarded.
     */
    public static final int P2P_TEMP_BUFFER_SIZE = 1024*128;
    /**
     * Filled by ResponseSessionLink. Its IP strings start out null, so run's source filter stays
     * off until both are set.
     */
    private P2P_DEVICE  m_P2PDevice = new P2P_DEVICE();
    /**
     * Set by ResponseGetDeviceList on every reply, including a failed one, so that GetDeviceCount
     * stops waiting.
     */
    private boolean     m_P2PGetList = false;
    /**
     * Filled on the receive thread by ResponseGetDeviceList and cleared by GetDeviceList and
     * Close.
     */
    private ArrayList<P2P_DEVICE> m_lstDevice = new  ArrayList<>();
    /**
     * Becomes true once a connect or connect response arrives after a session link. It ends the
     * P2PConnect loop and gates the handling of HTTP replies.
     */
    private boolean     m_HolePunching = false;
    private String      m_ViewerIP;
    private String      m_ViewerMAC;
    private String      m_ID;
    private String      m_Password;
    /**
     * Kept so that run can send the session-link request again when a device connect arrives
     * before the link has completed.
     */
    private String      m_DeviceMAC;
    private int         m_P2PPort;
    private InetAddress m_P2PAddress;
    private boolean     m_Running;

    //** udp variable
    private String      m_HoleAddress = null;
    /**
     * m_HoleAddress and this port are overwritten by every call to the ip/port overloads of
     * SendMessageToDevice; the shorter overloads and SendHTTPToDevice send to whatever was stored
     * last.
     */
    private int         m_HolePort = 0;
    /**
     * Replaced on each session-link reply; the previous connector is stopped first.
     */
    private P2PConnect  m_Connector = null;

    private Thread      m_thP2PManager;
    private Thread      m_thConnector;
    private Thread      m_thAlive = null;
    private P2PAlive    m_Alive;
    /**
     * Minimal body sent with connect, connect-response and alive messages; its character count
     * becomes the header Length.
     */
    public static final String P2P_BASE_MESSAGE_XML = "<P2P> <DATA> </DATA> </P2P>";

    /**
     * Only clears a flag. Initialize must run before any send, because it sets the socket and the
     * relay address.
     */
    public P2PManager()
    {
        m_HolePunching = false;
    }

    /**
     * Picks a random port from 16384 to 32766, resolves the relay and binds. If either step
     * throws, it picks a new port and retries after a one-second pause. It returns false once the
     * retry count passes 10, so a call makes at most 11 attempts in total. On success it sets
     * m_Running, which the receive loop, the connect loop and ReadData all check.
     */
    public boolean Initialize(String ID, String Password)
    {
        m_ReceiveLink = false;
        m_ReceiveFail = false;
        m_HolePunching = false;
        m_bThreadStop = false;
        m_ID = ID;
        m_Password = Password;
        // The viewer IP and MAC are collected once here and then sent unchanged in every relay
        // request.
        m_ViewerIP = GetViewerIP(false);
        m_ViewerMAC = GetViewerMAC();
        // m_BindPort is the value sent to the relay in the Port element, so it must always match
        // the port that is actually bound.
        m_BindPort = m_UdpPort = GetPort();
        int _retry = 0;
        try
        {
            while(true)
            {
                try
                {
                    m_P2PAddress = InetAddress.getByName(P2P_DEFAULT_ADDRESS);
                    m_P2PPort = P2P_DEFAULT_VIEWER_PORT;
                    m_P2PSocket = new DatagramSocket(m_BindPort);
                    m_P2PSocket.setReuseAddress(true);
                    m_P2PSocket.setReceiveBufferSize(P2P_SOCKET_BUFFER_SIZE);
                    break;
                }
                catch(Exception e)
                {
                    // Picks a fresh port, because the failure may have been caused by the old port
                    // being in use.
                    m_UdpPort = GetPort();
                    m_BindPort = m_UdpPort;
                    if(++_retry > P2P_BIND_RETRY_COUNT)
                        return false;
                    Thread.sleep(1000);
                }
            }
        }
        catch(Exception e)
        {
        }
        System.out.println("Cloud Manager Initialized...[" + m_ID + "]");

        m_Running = true;
        return true;
    }

    /**
     * Runs run() on a new thread. If Initialize has not succeeded, m_Running is false and the loop
     * exits at once.
     */
    public void Start()
    {
        m_thP2PManager = new Thread(this);
        m_thP2PManager.start();
    }

    /**
     * Raises the stop flag, gives the loop 200 ms to notice it, then interrupts the thread if it
     * is still alive. Close follows this by closing the socket, which makes a blocked receive
     * throw and end the loop. Once the flag is set, which run's finally block also does, further
     * calls do nothing until Initialize clears it.
     */
    public void Stop()
    {
        if(m_bThreadStop == false)
        {
            m_bThreadStop = true;
            try
            {
                Thread.sleep(200);
                if (m_thP2PManager != null)
                    if(Thread.State.TERMINATED != m_thP2PManager.getState())
                        m_thP2PManager.interrupt();
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /**
     * Stops the receive thread and the keepalive thread, clears the session flags and closes the
     * socket last. A running P2PConnect loop ends on its own because it checks m_Running. After
     * this, sends fail inside their try blocks and return false.
     */
    public void Close()
    {
        System.out.println("P2P Stop Call...");
        Stop();
        m_lstDevice.clear();
        if(m_thAlive != null)
        {
            // m_thAlive is set to null only when the thread was still running.
            if(m_thAlive.isAlive()) {
                m_Alive.Stop();
                m_thAlive = null;
            }
        }

        m_Running = false;
        m_ReceiveLink = false;
        m_ReceiveFail = false;
        m_HolePunching = false;
        if(m_P2PSocket != null)
        {
            m_P2PSocket.close();
            m_P2PSocket = null;
        }
    }


    //******************************************************
    // implements
    //------------------------------------------------------
    public boolean GetDeviceList()
    {
        m_P2PGetList = false;
        m_lstDevice.clear();
        return SendP2PMessage(P2P_COMMAND_GET_DEVICE_LIST, "<P2P> " +
                "<Data>" +
                "   <IP>" + m_ViewerIP + "</IP>" +
                "  <Port>" + m_BindPort + "</Port>" +
                "  <MAC>" + m_ViewerMAC + "</MAC>" +
                "   <ID>" + m_ID + "</ID>" +
                "  <Password>" + m_Password + "</Password></Data> </P2P>");
    }

    /**
     * The relay replies with command 3000. run then calls ResponseSessionLink, which starts the
     * connect thread toward the device.
     */
    public boolean DeviceSessionLink(String mac)
    {
        m_DeviceMAC = mac;
        return SendP2PMessage(P2P_COMMAND_SESSION_LINK, "<P2P> " +
                "<Data>" +
                "   <IP>" + m_ViewerIP + "</IP>" +
                "  <Port>" + m_BindPort + "</Port>" +
                "  <MAC>" + m_ViewerMAC + "</MAC>" +
                "   <Link>" + mac + "</Link>" +
                "  <ID>" + m_ID + "</ID>" +
                "  <Password>" + m_Password + "</Password></Data> </P2P>");
    }

    /**
     * Sends a bare 32-byte header with Length 0 and no body datagram.
     */
    public boolean DeviceDisconnect()
    {
        return SendP2PMessage(P2P_COMMAND_DEVICE_DISCONNECT, null);
    }


    /**
     * Polls m_P2PGetList up to 30 times at 100 ms, so about 3 seconds. It returns the current size
     * either way, so 0 can mean a timeout as well as an empty list.
     */
    public int GetDeviceCount()
    {
        int _count = 0;
        while(m_P2PGetList == false && ++_count <= 30)
        {
            try
            {
                Thread.sleep(100);
            }
            catch(Exception e) {  }
        }
        return m_lstDevice.size();
    }

    public String GetDeviceInfo(int index)
    {
        int _count = GetDeviceCount();
        String _data = "";
        if(index >= 0 && index < _count)
        {
            _data = m_lstDevice.get(index).Product + ",";
            _data += m_lstDevice.get(index).Model + ",";
            _data += m_lstDevice.get(index).Type + ",";
            _data += m_lstDevice.get(index).MAC + ",";
            _data += m_lstDevice.get(index).PublicIP + ",";
            _data += m_lstDevice.get(index).PublicPort + ",";
            _data += m_lstDevice.get(index).PrivateIP + ",";
            _data += m_lstDevice.get(index).PrivatePort + ",";
            _data += m_lstDevice.get(index).UpnpPort;
        }
        return _data;
    }

    /**
     * Has no bounds check; a bad index throws IndexOutOfBoundsException. The same holds for the
     * getters below.
     */
    public String GetDeviceMAC(int index)
    {
        return m_lstDevice.get(index).MAC;
    }

    public String GetDeviceIPs(int index)
    {
        // Gives the form "MAC(PrivateIP)".
        return m_lstDevice.get(index).MAC + "(" + m_lstDevice.get(index).PrivateIP + ")";
    }

    public String GetDevicePublicIP(int index) { return m_lstDevice.get(index).PublicIP; }
    public int GetDeviceUpnpPort(int index) { return m_lstDevice.get(index).UpnpPort;  }

    /**
     * Callers poll these three flags. m_ReceiveLink is set by a successful link reply,
     * m_ReceiveFail by a failed reply or by the connect thread giving up, and m_HolePunching by a
     * device connect.
     */
    public boolean IsSessionCompleted() { return m_ReceiveLink; }
    public boolean IsSessionFailure() { return m_ReceiveFail; }
    public boolean IsConnect() { return m_HolePunching; }

    /**
     * m_HTTPProcessing stays true from SendHTTPToDevice until any HTTP-type packet arrives.
     * m_HTTPReceived becomes true only once a whole reply has been stored.
     */
    public boolean IsHTTPReceived() { return m_HTTPReceived; }
    public String GetHTTPResponse() { return m_HTTPResponse; }
    public boolean IsCGIProcessing() { return m_HTTPProcessing; }
    //******************************************************
    // privates
    //------------------------------------------------------
    private int GetPort()
    {
        int num = 0;
        while(num < 16384)
            num = m_Random.nextInt(32767);
        return num;
    }

    /**
     * Sends the 32-byte header and the body as two separate datagrams to the relay, and the relay
     * has to pair them. ConnectID is 0 until a device connect assigns one.
     */
    private boolean SendP2PMessage(int command, String message)
    {
        P2PMessage _message = new P2PMessage();
        _message.Command = command;
        _message.ConnectID = m_ConnectID;
        _message.Length = message==null?0:message.length();
        try {
            DatagramPacket packet = new DatagramPacket(_message.toByteArray(), _message.size(), m_P2PAddress, m_P2PPort);
            m_P2PSocket.send(packet);
            if(message != null)
            {
                DatagramPacket datagram = new DatagramPacket(message.getBytes(), message.length(), m_P2PAddress, m_P2PPort);
                m_P2PSocket.send(datagram);
            }
            return true;
        }
        catch (Exception e)
        {
            System.out.printf("Send Message Failure : %s\n", e.getMessage());
        }
        return false;
    }



    //******************************************************
    // private definitions
    //------------------------------------------------------
    public static final int P2P_TAG_LENGTH = 12;
    public static final int P2P_RESERVED_LENGTH = 8;
    public static final int P2P_INTEGER_BYTES = 4;
    public static final int P2P_SHORT_BYTES = 2;

    /**
     * Outgoing header laid out as a 12-byte tag, then Command, ConnectID and Length as 4-byte
     * little-endian integers, then 8 reserved bytes.
     */
    public static class P2PMessage
    {
        public int Command = 0;
        public int ConnectID = 0;
        public int Length = 0;
        public byte[] Tag = new byte[P2P_TAG_LENGTH];
        public byte[] Reserved = new byte[P2P_RESERVED_LENGTH];

        /**
         * toByteArray writes the tag constant rather than this Tag field, so changing Tag has no
         * effect on the bytes sent.
         */
        public P2PMessage()
        {
            byte[] b = P2P_TAG_NAME.getBytes();
            System.arraycopy(b,0,Tag,0, b.length);
        }

        /**
         * 12 + 3 * 4 + 8 = 32 bytes.
         */
        public int size() { return P2P_TAG_LENGTH+ (P2P_INTEGER_BYTES*3) + P2P_RESERVED_LENGTH; }

        /**
         * Byte offsets are 0 for the tag, 12 for Command, 16 for ConnectID, 20 for Length and 24
         * to 31 for Reserved, which is all zeros unless changed.
         */
        public byte[] toByteArray()
        {
            int offset = 0;
            byte[] b = new byte[size()];
            byte[] tag = P2P_TAG_NAME.getBytes();
            System.arraycopy(tag,0,b,offset, tag.length);
            offset += P2P_TAG_LENGTH;
            System.arraycopy(Int2Byte(Command),0,b,offset, P2P_INTEGER_BYTES);
            offset += P2P_INTEGER_BYTES;
            System.arraycopy(Int2Byte(ConnectID),0,b,offset, P2P_INTEGER_BYTES);
            offset += P2P_INTEGER_BYTES;
            System.arraycopy(Int2Byte(Length),0,b,offset, P2P_INTEGER_BYTES);
            offset += P2P_INTEGER_BYTES;
            System.arraycopy(Reserved,0,b,offset, Reserved.length);
            return b;
        }

        /**
         * Little-endian encoding; for example 2001 (0x07D1) becomes the bytes D1 07 00 00.
         */
        public static byte[] Int2Byte(int value)
        {
            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(value);
            return byteBuffer.array();
        }
    }

    /**
     * Incoming header: a 12-byte tag, then Command, Result, Length and Sequence as 4-byte
     * integers, then SliceCnt and SliceSeq as 2-byte shorts. run reuses one instance and
     * overwrites it for every datagram.
     */
    public static class P2PResponse
    {
        public byte[] Tag = new byte[P2P_TAG_LENGTH];
        public int Command = 0;
        public int Result = 0;
        public int Length = 0;
        public int Sequence = 0;
        public short SliceCnt = 0;
        public short SliceSeq = 0;

        /**
         * Reads Command at offset 12, Result at 16, Length at 20, Sequence at 24, SliceCnt at 28
         * and SliceSeq at 30. data needs at least 32 bytes; run checks the received length before
         * calling.
         */
        public void setResponse(byte[] data)
        {
            int offset = 0;
            System.arraycopy(data, offset, Tag, 0, P2P_TAG_LENGTH);
            offset += P2P_TAG_LENGTH;
            Command = ByteToInt(data, offset);
            offset += P2P_INTEGER_BYTES;
            Result = ByteToInt(data, offset);
            offset += P2P_INTEGER_BYTES;
            Length = ByteToInt(data, offset);
            offset += P2P_INTEGER_BYTES;
            Sequence = ByteToInt(data, offset);
            offset += P2P_INTEGER_BYTES;
            SliceCnt = ByteToShort(data, offset);
            offset += P2P_SHORT_BYTES;
            SliceSeq = ByteToShort(data, offset);
        }

        public int size()
        {
            // 12 + 4 * 4 + 2 * 2 = 32 bytes, the same length as P2PMessage.
            return P2P_TAG_LENGTH + (P2P_INTEGER_BYTES * 4) + (P2P_SHORT_BYTES*2);
        }

        /**
         * Copies 4 bytes starting at offset and decodes them little-endian, so D1 07 00 00 gives
         * 2001. Fewer than 4 bytes after the offset makes arraycopy throw.
         */
        public static int ByteToInt(byte[] data, int offset)
        {
            byte[] d = new byte[4];
            System.arraycopy(data,offset,d,0,4);
            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(d);
            byteBuffer.flip();
            return  byteBuffer.getInt();
        }

        /**
         * Little-endian 2-byte decode; values above 32767 come back negative.
         */
        public static short ByteToShort(byte[] data, int offset)
        {
            byte[] d = new byte[2];
            System.arraycopy(data,offset,d,0,2);
            ByteBuffer byteBuffer = ByteBuffer.allocate(2);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(d);
            byteBuffer.flip();
            return  byteBuffer.getShort();
        }
    }


    /**
     * The socket receive buffer and the HTTP reassembly buffer are 131072 bytes each. The device
     * ring buffer and run's datagram buffer are 524288 bytes each.
     */
    public static final int    P2P_SOCKET_BUFFER_SIZE = 1024*128;
    public static final int    P2P_TEMP_HTTP_BUFFER_SIZE = 1024*128;
    public static final int    P2P_DEVICE_BUFFER_SIZE = 1024*128*4;

    private Random      m_Random = new Random();
    private boolean     m_ReceiveLink = false;
    private boolean     m_ReceiveFail = false;
    /**
     * Starts at 0. It is taken from the Result of the first accepted connect packet and stamped
     * into every later outgoing header.
     */
    private int         m_ConnectID = 0;
    /**
     * Index of the last accepted slice of the current frame; only slice 0 or the slice after this
     * one is passed on for reassembly.
     */
    private int         m_LastSliceSeq = 0;
    private int         m_LastHTTPSliceSeq = 0;
    private int         m_BindPort;
    private DatagramSocket m_P2PSocket = null;

    //****************************************************************************
    // http variables
    //----------------------------------------------------------------------------
    private boolean     m_HTTPProcessing, m_HTTPReceived;
    private String      m_HTTPResponse;

    /**
     * Holds one device as reported by the relay XML. String fields are null on a new instance
     * until the parser sets them.
     */
    public class P2P_DEVICE{
        public short    Product;
        public int      PublicPort;
        public int      PrivatePort;
        public int      UpnpPort;
        public String   Model;
        public String   Type;
        public String   MAC;
        public String   PublicIP;
        public String   PrivateIP;

        public void clear(){
            Product = 0;
            PublicPort = 0;
            PrivatePort = 0;
            UpnpPort = 0;
            Model = "";
            Type =  "";
            MAC = "";
            PublicIP = "";
            PrivateIP = "";
        }
    }

    /**
     * Sends DEVICE_CONNECT to the device's public endpoint and then waits up to about 100 ms for
     * run to set m_HolePunching. It stops on success, on Stop, on interruption, when m_Running
     * goes false, or after 100 attempts.
     */
    private class P2PConnect implements Runnable
    {
        private P2P_DEVICE m_Device;
        private boolean  m_bConnectStop = false;

        P2PConnect() {}

        public void Initialize(P2P_DEVICE device)
        {
            m_Device = device;
        }

        /**
         * Reads the outer m_thConnector. ResponseSessionLink calls this before it assigns the new
         * thread, so the interrupt reaches the old connector thread.
         */
        public void Stop()
        {
            m_bConnectStop = true;
            try
            {
                Thread.sleep(300);
                if (m_thConnector != null)
                    if(Thread.State.TERMINATED != m_thConnector.getState())
                        m_thConnector.interrupt();
            }
            catch (InterruptedException e)
            {
            }
        }

        @Override
        public void run() {
            int connCount = 0;
            try {
                while((connCount < P2P_LINK_RETRY_COUNT) && m_Running && m_bConnectStop == false && m_HolePunching == false && !Thread.currentThread().isInterrupted()) {
                    if (m_HolePunching == false) {
                        System.out.printf("Connect to device [%s:%d]...\n", m_Device.PublicIP, m_Device.PublicPort);
                        // This overload also stores the public IP and port as the hole endpoint,
                        // which later connect responses, keepalives and data sends are aimed at.
                        SendMessageToDevice(m_Device.PublicIP, m_Device.PublicPort, P2P_COMMAND_DEVICE_CONNECT, P2P_BASE_MESSAGE_XML);
                        int _count = 0;
                        while (_count < P2P_BIND_RETRY_COUNT) {
                            _count++;
                            if (m_HolePunching == true)
                                break;
                            if (m_bConnectStop == true)
                                break;
                            if(Thread.currentThread().isInterrupted())
                                break;
                            // An interrupt during this sleep throws InterruptedException; the
                            // catch below ends the loop.
                            Thread.sleep(10);
                        }
                    }
                    connCount++;
                }
            }
            catch (Exception e)
            {

            }
            finally {
                System.out.println("P2PConnect Thread End");
            }
            // This runs on every exit path, including Stop, so any end without a connect sets the
            // failure flag.
            if(m_HolePunching == false)
                m_ReceiveFail = true;

        }
    }

    /**
     * Sends ALIVE to the hole endpoint about every 3.1 seconds, since the counter passes 30 after
     * 31 steps of 100 ms each.
     */
    private class P2PAlive implements Runnable
    {
        private boolean m_bAliveStop = false;

        P2PAlive() { }

        /**
         * Waits 200 ms for the loop to see the flag, then interrupts m_thAlive if it has not
         * terminated.
         */
        public void Stop()
        {
            m_bAliveStop = true;
            try
            {
                Thread.sleep(200);
                if (m_thAlive != null)
                    if(Thread.State.TERMINATED != m_thAlive.getState())
                        m_thAlive.interrupt();
            }
            catch (InterruptedException e)
            {
            }
        }

        @Override
        public void run() {
            int counter = 0;
            try
            {
                while(!Thread.currentThread().isInterrupted() && m_bAliveStop == false) {
                    counter++;
                    if (counter > 30)
                    {
                        SendMessageToDevice(P2P_COMMAND_ALIVE, P2P_BASE_MESSAGE_XML);
                        counter = 0;
                    }
                    Thread.sleep(100);
                }
            }
            catch (Exception e)
            {
            }
            finally {
                System.out.println("P2PAlive Thread End");
            }
        }
    }

    /**
     * Reassembly state for delivery frames and HTTP replies. The totals count the bytes already
     * copied into each buffer.
     */
    private int         m_TempTotByte = 0;
    private byte        m_TempBuffer[] = new byte[P2P_TEMP_BUFFER_SIZE];
    private int         m_TempHTTPTotByte = 0;
    private byte        m_TempHTTPBuffer[] = new byte[P2P_TEMP_HTTP_BUFFER_SIZE];
    /**
     * Set by Stop or when run exits, and cleared by Initialize.
     */
    private boolean     m_bThreadStop = false;

    public static final int P2P_COMMAND_CONNECT = 1000;
    public static final int P2P_COMMAND_DISCONNECT = 1001;
    public static final int P2P_COMMAND_REGISTRY = 1002;

    /**
     * The session link uses a separate request code, 3000, and run matches replies on that same
     * code.
     */
    public static final int P2P_COMMAND_SESSION_LINK = 3000;
    public static final int P2P_RESPONSE_SESSION_LINK = 3005;
    public static final int P2P_RESPONSE_DEVICE_CONNECT = 3006;
    public static final int P2P_RESPONSE_DEVICE_DISCONNECT = 3007;


    public static final int P2P_RESPONSE_CONNECT = 1005;
    public static final int P2P_RESPONSE_DISCONNECT = 1006;
    public static final int P2P_RESPONSE_REGISTRY = 1007;

    /**
     * Receive loop. It reuses one 512 KiB buffer and one response header, filters datagrams by
     * source, splits each into header and body, and dispatches on Command. Any exception ends the
     * loop, including the one thrown when Close closes the socket.
     */
    public void run()
    {
        try {
            P2PResponse response = new P2PResponse();
            byte recvBuffer[] = new byte[P2P_DEVICE_BUFFER_SIZE];
            DatagramPacket datagram = new DatagramPacket(recvBuffer, recvBuffer.length);
            while(m_bThreadStop == false && m_Running && !Thread.currentThread().isInterrupted())
            {
                if(m_P2PSocket != null)
                    m_P2PSocket.receive(datagram);
                // After a session link sets both device IPs, only datagrams from the relay or from
                // either device IP are handled. Before that, every source is accepted.
                if(m_P2PDevice.PublicIP != null && m_P2PDevice.PrivateIP != null)
                    if(!(datagram.getAddress().equals(m_P2PAddress) || m_P2PDevice.PublicIP.compareTo(datagram.getAddress().getHostAddress()) == 0 || m_P2PDevice.PrivateIP.compareTo(datagram.getAddress().getHostAddress()) == 0))
                        continue;
                // An incoming datagram holds both header and body, unlike outgoing messages, which
                // send them in two datagrams.
                if(datagram.getLength() >= response.size())
                {
                    response.setResponse(datagram.getData());
                    byte[] data;
                    // Takes the body only when Length fits in what actually arrived; otherwise the
                    // body is empty. For example, a 132-byte datagram with Length 100 gives bytes
                    // 32 to 131.
                    if(response.Length >= 0 && response.Length <= datagram.getLength() - response.size()) {
                        data = new byte[response.Length];
                        System.arraycopy(recvBuffer, response.size(), data, 0, response.Length);
                    }
                    else
                        data = new byte[0];
                    switch (response.Command)
                    {
                        case P2P_COMMAND_GET_DEVICE_LIST:
                            ResponseGetDeviceList(response.Result, data);
                            break;

                        // On success it marks the link complete, clears any earlier failure and
                        // parses the device, which also starts the connect thread.
                        case P2P_COMMAND_SESSION_LINK:
                            if (response.Result == P2P_RESPONSE_OK) {
                                m_ReceiveLink = true;
                                m_ReceiveFail = false;
                                ResponseSessionLink(response.Result, data);
                            } else {
                                System.out.println("receive fail");
                                m_ReceiveFail = true;
                            }
                            break;
                        // After a link, the first connect adopts Result as the connect ID, marks
                        // the session connected and starts keepalives. Before a link, the link
                        // request is sent again. Either way a connect response goes to the stored
                        // hole endpoint, not to this datagram's sender.
                        case P2P_COMMAND_DEVICE_CONNECT:
                            if(m_ReceiveLink == true)
                            {
                                if(m_HolePunching == false) {
                                    m_ConnectID = response.Result;
                                    m_HolePunching = true;
                                    System.out.printf("Device Connect Received %d [%s-%d]\n", response.Result, m_HoleAddress, m_HolePort);

                                    m_Alive = new P2PAlive();
                                    m_thAlive = new Thread(m_Alive); m_thAlive.start();
                                }
                            }
                            else
                                DeviceSessionLink(m_DeviceMAC);
                            SendMessageToDevice(P2P_RESPONSE_DEVICE_CONNECT, P2P_BASE_MESSAGE_XML);
                            break;
                        // Same as a connect except that it neither replies nor sends the link
                        // request again.
                        case P2P_RESPONSE_DEVICE_CONNECT:
                            if(m_ReceiveLink == true)
                            {
                                if(m_HolePunching ==false) {
                                    m_ConnectID = response.Result;
                                    m_HolePunching = true;
                                    System.out.printf("Device Connect Response %d [%s-%d]\n", response.Result, m_HoleAddress, m_HolePort);

                                    m_Alive = new P2PAlive();
                                    m_thAlive = new Thread(m_Alive); m_thAlive.start();
                                }
                            }
                            break;

                        case P2P_COMMAND_DELIVERY_START:
                        {
                            System.out.printf("Device Connected, Cloud Delivery Start...\n");
                        } break;
                        // In-order check: slice 0 starts a new frame and any other slice must
                        // follow m_LastSliceSeq. Out-of-order slices are dropped here.
                        case P2P_COMMAND_DELIVERY_DATA:
                            if(m_P2PSocket != null) {
                                if (response.SliceSeq == 0 || response.SliceSeq == m_LastSliceSeq + 1) {
                                    PushDeviceBuffer(response.SliceCnt, response.SliceSeq, data, response.Length);
                                }
                            }
                            break;
                        case P2P_COMMAND_DELIVERY_HTTP:
                        {
                            // Any HTTP-type packet clears the processing flag, but one that
                            // arrives before a connect is ignored. With SliceCnt 0 the body is
                            // taken whole as the reply; otherwise slices are joined by
                            // PushHTTPBuffer.
                            m_HTTPProcessing = false;
                            if(m_HolePunching == true) {
                                if (response.SliceCnt == 0) {
                                    m_HTTPResponse = new String(data);
                                    m_HTTPReceived = true;
                                } else if (response.SliceSeq == 0 || response.SliceSeq == m_LastHTTPSliceSeq + 1) {
                                    PushHTTPBuffer(response.SliceCnt, response.SliceSeq, data, response.Length);
                                }
                            }
                        } break;

                        case P2P_COMMAND_ALIVE:
                            break;

                        default:
                            System.out.printf("Unknown Command...[%s]\n", data);
                            break;
                    }
                }
                else
                    System.out.printf("Not Receive Header...\n");
            }
        }
        catch(Exception e)
        {
            System.out.printf("Running Receive Error [%s]\n", e.getMessage());
            e.printStackTrace();
        }
        finally {
            m_bThreadStop = true;
            System.out.println("P2PManager Thread End");
        }
    }


    //****************************************************
    // xml parsers
    //----------------------------------------------------
    private void ResponseGetDeviceList(int result, byte[] data)
    {
        m_lstDevice.clear();
        if(result == 0) {
            String _data = new String(data).trim();
            try {
                InputStream stream = new ByteArrayInputStream(_data.getBytes());
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // This makes the parser reject any document that contains a DOCTYPE
                    // declaration.
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    // the platform parser may not support this feature
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(stream);
                Element root = document.getDocumentElement();
                NodeList nodes = root.getElementsByTagName("Data");
                Node node = nodes.item(0);
                NodeList children = node.getChildNodes();
                for (int index = 0; index < children.getLength(); index++) {
                    node = children.item(index);
                    NodeList child = node.getChildNodes();
                    if(child.getLength() > 0)
                    {
                        P2P_DEVICE device = new P2P_DEVICE();
                        for(int j = 0; j < child.getLength(); j++) {
                            if (child.item(j).getNodeName().compareTo("Product") == 0) {
                                node = child.item(j);
                                device.Product = Short.parseShort(node.getFirstChild().getNodeValue());
                            } else if (child.item(j).getNodeName().compareTo("Model") == 0) {
                                node = child.item(j);
                                device.Model = node.getFirstChild().getNodeValue();
                            } else if (child.item(j).getNodeName().compareTo("Type") == 0) {
                                node = child.item(j);
                                device.Type = node.getFirstChild().getNodeValue();
                            } else if (child.item(j).getNodeName().compareTo("MAC") == 0) {
                                node = child.item(j);
                                device.MAC = node.getFirstChild().getNodeValue();
                            } else if (child.item(j).getNodeName().compareTo("PublicIP") == 0) {
                                node = child.item(j);
                                device.PublicIP = node.getFirstChild().getNodeValue();
                            } else if (child.item(j).getNodeName().compareTo("PublicPort") == 0) {
                                node = child.item(j);
                                device.PublicPort = Integer.parseInt(node.getFirstChild().getNodeValue());
                            } else if (child.item(j).getNodeName().compareTo("PrivateIP") == 0) {
                                node = child.item(j);
                                device.PrivateIP = node.getFirstChild().getNodeValue();
                            } else if (child.item(j).getNodeName().compareTo("PrivatePort") == 0) {
                                node = child.item(j);
                                device.PrivatePort = Integer.parseInt(node.getFirstChild().getNodeValue());
                            } else if (child.item(j).getNodeName().compareTo("UpnpPort") == 0) {
                                node = child.item(j);
                                device.UpnpPort = Integer.parseInt(node.getFirstChild().getNodeValue());
                            }
                        }
                        m_lstDevice.add(device);
                    }
                }
            } catch (Exception e) {
            }
        }
        m_P2PGetList = true;
    }

    /**
     * Overwrites fields of the shared m_P2PDevice from the first Device element and leaves missing
     * fields as they were. UpnpPort is not read here. The connector is restarted even if parsing
     * failed.
     */
    private void ResponseSessionLink(int result, byte[] data)
    {
        String _data = new String(data).trim();
        try {
            InputStream stream = new ByteArrayInputStream(_data.getBytes());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // the platform parser may not support this feature
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(stream);
            Element root = document.getDocumentElement();
            NodeList nodes = root.getElementsByTagName("Device");
            Node node = nodes.item(0);
            NodeList children = node.getChildNodes();
            for(int index = 0; index < children.getLength(); index++) {
                if (children.item(index).getNodeName().compareTo("Product") == 0) {
                    node = children.item(index);
                    m_P2PDevice.Product = Short.parseShort(node.getFirstChild().getNodeValue());
                } else if (children.item(index).getNodeName().compareTo("Model") == 0) {
                    node = children.item(index);
                    m_P2PDevice.Model = node.getFirstChild().getNodeValue();
                } else if (children.item(index).getNodeName().compareTo("Type") == 0) {
                    node = children.item(index);
                    m_P2PDevice.Type = node.getFirstChild().getNodeValue();
                } else if (children.item(index).getNodeName().compareTo("MAC") == 0) {
                    node = children.item(index);
                    m_P2PDevice.MAC = node.getFirstChild().getNodeValue();
                } else if (children.item(index).getNodeName().compareTo("PublicIP") == 0) {
                    node = children.item(index);
                    m_P2PDevice.PublicIP = node.getFirstChild().getNodeValue();
                } else if (children.item(index).getNodeName().compareTo("PublicPort") == 0) {
                    node = children.item(index);
                    m_P2PDevice.PublicPort = Integer.parseInt(node.getFirstChild().getNodeValue());
                } else if (children.item(index).getNodeName().compareTo("PrivateIP") == 0) {
                    node = children.item(index);
                    m_P2PDevice.PrivateIP = node.getFirstChild().getNodeValue();
                } else if (children.item(index).getNodeName().compareTo("PrivatePort") == 0) {
                    node = children.item(index);
                    m_P2PDevice.PrivatePort = Integer.parseInt(node.getFirstChild().getNodeValue());
                }
            }
        }
        catch(Exception e)
        {
        }

        // The old connector is stopped first, which blocks this receive thread for about 300 ms.
        if(m_Connector != null)
        {
            m_Connector.Stop();
            m_Connector = null;
        }
        m_Connector = new P2PConnect();
        m_Connector.Initialize(m_P2PDevice);
        m_thConnector = new Thread(m_Connector);
        m_thConnector.start();
    }

    /**
     * Stores ip and port as the hole endpoint even when the send fails. It sends a header with
     * Length set to datalen, or 0 when data is null, then a second datagram with the first Length
     * bytes of data. The host name is resolved on every call.
     */
    public boolean SendMessageToDevice(String ip, int port, int command, byte[] data, int datalen)
    {
        m_HoleAddress = ip;
        m_HolePort = port;

        P2PMessage message = new P2PMessage();
        message.Command = command;
        message.ConnectID = m_ConnectID;
        message.Length = data==null?0:datalen;
        try {
            InetAddress address = InetAddress.getByName(ip);
            DatagramPacket packet = new DatagramPacket(message.toByteArray(), message.size(), address, port);
            m_P2PSocket.send(packet);
            if(message.Length > 0) {
                DatagramPacket datagram = new DatagramPacket(data, message.Length, address, port);
                m_P2PSocket.send(datagram);
            }
            return true;
        }
        catch (Exception e)
        {
            System.out.println("Send to Device Error : " + e.getMessage());
        }
        return false;
    }


    /**
     * Same as the byte-array overload, but Length is the string's character count and the body is
     * data.getBytes().
     */
    public boolean SendMessageToDevice(String ip, int port, int command, String data)
    {
        m_HoleAddress = ip;
        m_HolePort = port;

        P2PMessage message = new P2PMessage();
        message.Command = command;
        message.ConnectID = m_ConnectID;
        message.Length = data==null?0:data.length();
        try {
            InetAddress address = InetAddress.getByName(ip);
            DatagramPacket packet = new DatagramPacket(message.toByteArray(), message.size(), address, port);
            m_P2PSocket.send(packet);
            if(message.Length > 0) {
                DatagramPacket datagram = new DatagramPacket(data.getBytes(), message.Length, address, port);
                m_P2PSocket.send(datagram);
            }
            return true;
        }
        catch (Exception e)
        {
            System.out.println("Send to Device Error : " + e.getMessage());
        }
        return false;
    }

    /**
     * Sends to the last stored hole endpoint.
     */
    public boolean SendMessageToDevice(int command, String data)
    {
        return SendMessageToDevice(m_HoleAddress, m_HolePort, command, data);
    }

    /**
     * Sends one delivery-data message to the last stored hole endpoint.
     */
    public boolean SendDataToDevice(byte[] data, int length)
    {
        return SendMessageToDevice(m_HoleAddress, m_HolePort, P2P_COMMAND_DELIVERY_DATA, data, length);
    }

    public boolean SendDataToDevice(String data)
    {
        return SendMessageToDevice(m_HoleAddress, m_HolePort, P2P_COMMAND_DELIVERY_DATA, data);
    }

    /**
     * Clears the previous reply first, so IsHTTPReceived stays false until the new reply arrives.
     * It builds an HTTP/1.1 GET whose Host header is the hole endpoint and returns only whether
     * the send succeeded. Callers poll IsHTTPReceived and then read GetHTTPResponse.
     */
    public boolean SendHTTPToDevice(final String path)
    {
        m_HTTPProcessing = true;
        String data;
        m_HTTPReceived = false;
        m_HTTPResponse = "";
        data = "GET " + path + " HTTP/1.1\r\n";
        data += "Connection: keep-alive\r\n";
        data += "Accept-Encoding: gzip,deflate\r\n";
        data += "Accept-Language: ko-KR,en,*\r\n";
        data += "Host: " + m_HoleAddress + ":" + m_HolePort + "\r\n\r\n";
        return  SendMessageToDevice(m_HoleAddress, m_HolePort, P2P_COMMAND_DELIVERY_HTTP, data);
    }


    //***************************************************
    // system utilities
    //---------------------------------------------------
    private boolean isValidIp4Address(final String value) {
        boolean valid = false;
        try {
            if (Inet4Address.getByName(value) != null)
                valid = true;
        } catch (UnknownHostException e) {
        }
        return valid;
    }

    /**
     * Returns the first non-loopback address that resolves, in interface enumeration order, or ""
     * if there is none or an error occurs. The parameter is not read.
     */
    private String GetViewerIP(boolean getIPv4) {
        try {
            for (final NetworkInterface networkinterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (final InetAddress inetaddress : Collections.list(networkinterface.getInetAddresses())) {
                    if (!inetaddress.isLoopbackAddress()) {
                        final String str = inetaddress.getHostAddress().toUpperCase();
                        if (isValidIp4Address(str)) {
                            return str;
                        }
                    }
                }
            }
        }
        catch (Exception exp) {
        }
        return "";
    }

    /**
     * Reads the Wi-Fi MAC through Global.m_MainContext, which must be set before Initialize. If
     * the MAC is null, it keeps the last up to 10 digits of the line number, prefixes "0" and
     * formats the result: "+15551234567" gives "05551234567" before formatting, and an empty
     * number gives "0".
     */
    private String GetViewerMAC()
    {
        String mac = null;
        WifiManager manager = (WifiManager)Global.m_MainContext.getSystemService(Global.m_MainContext.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        mac = info.getMacAddress();
        if(mac == null)
        {
            TelephonyManager telephonyManager = (TelephonyManager)Global.m_MainContext.getSystemService(Global.m_MainContext.TELEPHONY_SERVICE);
            String num = telephonyManager.getLine1Number();
            if(num == null)
                num = "";
            String tenNum = "0" + num.substring(Math.max(0, num.length()-10), num.length());
            mac = PhoneNumberUtils.formatNumber(tenNum);
        }
        System.out.println("System MAC : " + mac);
        return mac;
    }


    /**
     * Joins delivery slices in m_TempBuffer. Slice 0 restarts the frame, the next slice in order
     * is appended, and a gap or an overflow discards the partial frame. When slice + 1 equals
     * sliceCount, the whole frame is pushed to the ring buffer. For example, slices of 1000, 1000
     * and 500 bytes with count 3 push 2500 bytes after slice 2.
     */
    private void PushDeviceBuffer(int sliceCount, int slice, byte[] buf, int len)
    {
        boolean bSetted = false;
        // The length must fit within the given body array.
        if(len < 0 || len > buf.length)
            return;
            if(slice == 0)
            {
                m_TempTotByte = 0;
                if(len > m_TempBuffer.length)
                    return;
                System.arraycopy(buf, 0, m_TempBuffer, 0, len);
                m_TempTotByte += len;
                m_LastSliceSeq = slice;
                bSetted = true;
            }
            else
            {
                if(slice != m_LastSliceSeq + 1)
                {
                    System.out.printf("Packet Failure [%3/%4]\n", slice, sliceCount);
                    m_TempTotByte = 0;
                }
                else if(len > m_TempBuffer.length - m_TempTotByte)
                {
                    m_TempTotByte = 0;
                }
                else
                {
                    System.arraycopy(buf, 0, m_TempBuffer, m_TempTotByte, len);
                    m_TempTotByte += len;
                    m_LastSliceSeq = slice;
                    bSetted = true;
                }
            }
        // A frame with sliceCount 1 is pushed as soon as its slice 0 arrives. A frame with
        // sliceCount 0 is never pushed.
        if(bSetted == true && sliceCount == slice + 1) {
            PushDeviceQueue(m_TempBuffer, m_TempTotByte);
            m_TempTotByte = 0;
        }
    }

    /**
     * Same reassembly as PushDeviceBuffer, but a finished reply is copied into an exact-size
     * array, stored as m_HTTPResponse and flagged as received.
     */
    private void PushHTTPBuffer(int sliceCount, int slice, byte[] buf, int len)
    {
        boolean bSetted = false;
        if(len < 0 || len > buf.length)
            return;
        if(slice == 0)
        {
            m_TempHTTPTotByte = 0;
            if(len > m_TempHTTPBuffer.length)
                return;
            System.arraycopy(buf, 0, m_TempHTTPBuffer, 0, len);
            m_TempHTTPTotByte += len;
            m_LastHTTPSliceSeq = slice;
            bSetted = true;
        }
        else
        {
            if(slice != m_LastHTTPSliceSeq + 1)
            {
                System.out.printf("Packet Failure [%3/%4]\n", slice, sliceCount);
                m_TempHTTPTotByte = 0;
            }
            else if(len > m_TempHTTPBuffer.length - m_TempHTTPTotByte)
            {
                m_TempHTTPTotByte = 0;
            }
            else
            {
                System.arraycopy(buf, 0, m_TempHTTPBuffer, m_TempHTTPTotByte, len);
                m_TempHTTPTotByte += len;
                m_LastHTTPSliceSeq = slice;
                bSetted = true;
            }
        }
        if(bSetted == true && sliceCount == slice + 1)
        {
            byte[] b = new byte[m_TempHTTPTotByte];
            System.arraycopy(m_TempHTTPBuffer, 0, b, 0, b.length);
            m_HTTPResponse = new String(b);
            m_HTTPReceived = true;
            m_TempHTTPTotByte = 0;
        }
    }

    private void PushDeviceQueue(byte[] data, int len)
    {
        PushDeviceData(data, len);
    }

    /**
     * Blocks in ReadData for 4 bytes and decodes them little-endian.
     */
    public int ReadInt()
    {
        byte[] buf = new byte[P2P_INTEGER_BYTES];
        int result = ReadData(buf, P2P_INTEGER_BYTES);
        if(result != P2P_INTEGER_BYTES)
            return 0;
        return P2PResponse.ByteToInt(buf, 0);
    }

    /**
     * Blocks in ReadData for 2 bytes and decodes them little-endian.
     */
    public short ReadShort()
    {
        byte[] buf = new byte[P2P_SHORT_BYTES];
        int result = ReadData(buf, P2P_SHORT_BYTES);
        if(result != P2P_SHORT_BYTES)
            return 0;
        return P2PResponse.ByteToShort(buf, 0);
    }


    //**************************************************
    // device fifo buffer
    //--------------------------------------------------
    private byte    m_DeviceBuffer[] = new byte[P2P_DEVICE_BUFFER_SIZE];
    private boolean m_DataExist;
    private int     m_PopIndex;
    private int     m_PushIndex;

    public int ReadData(byte[] buf, int len)
    {
        return ReadData(buf, 0, len);
    }

    /**
     * Drops the whole frame when free space is short, so no partial frame is ever written. A write
     * that passes the end is split in two: with push index 524000 and len 1000, 288 bytes go at
     * the end, 712 at the start, and the push index becomes 712.
     */
    public void PushDeviceData(byte[] buf, int len)
    {

        try {
            int usable = GetUsableSize();
            if (usable < len) return;

            synchronized (this) {
                if (m_PushIndex + len > P2P_DEVICE_BUFFER_SIZE) {
                    int remain0 = P2P_DEVICE_BUFFER_SIZE - m_PushIndex;
                    System.arraycopy(buf, 0, m_DeviceBuffer, m_PushIndex, remain0);
                    System.arraycopy(buf, remain0, m_DeviceBuffer, 0, len - remain0);
                    m_PushIndex = len - remain0;
                } else {
                    System.arraycopy(buf, 0, m_DeviceBuffer, m_PushIndex, len);
                    m_PushIndex += len;
                }

                // A write that ends exactly at the end of the buffer wraps the index back to 0.
                if (m_PushIndex >= P2P_DEVICE_BUFFER_SIZE)
                    m_PushIndex = m_PushIndex - P2P_DEVICE_BUFFER_SIZE;

                m_DataExist = true;
            }
        }
        catch(Exception e)
        {
            System.out.printf("Push Devuce Buffer Error : %d, %d\n", buf.length, len);
        }
    }


    /**
     * Sleeps in 10 ms steps until len bytes are queued, Close clears m_Running or the thread is
     * interrupted. It then copies len bytes under the lock and always returns len. With pop index
     * 524000 and len 1000, 288 bytes come from the end and 712 from the start, and the pop index
     * becomes 712.
     */
    public int ReadData(byte[] buf, int ofs, int len)
    {
        int remain = 0;

        while(GetDataSize() < len && m_Running == true && !Thread.currentThread().isInterrupted())
        {
            try
            {
                Thread.sleep(10);
            }
            catch (Exception e)
            {
            }
        }

        synchronized (this) {
            if (m_PushIndex > m_PopIndex) {
                System.arraycopy(m_DeviceBuffer, m_PopIndex, buf, ofs, len);
                m_PopIndex += len;
            } else {
                remain = P2P_DEVICE_BUFFER_SIZE - m_PopIndex;
                if (remain >= len) {
                    System.arraycopy(m_DeviceBuffer, m_PopIndex, buf, ofs, len);
                    m_PopIndex += len;
                } else {
                    System.arraycopy(m_DeviceBuffer, m_PopIndex, buf, ofs, remain);
                    System.arraycopy(m_DeviceBuffer, 0, buf, ofs + remain, len - remain);
                    m_PopIndex = len - remain;
                }
            }

            if (m_PopIndex >= P2P_DEVICE_BUFFER_SIZE)
                m_PopIndex = m_PopIndex - P2P_DEVICE_BUFFER_SIZE;

            // Equal indices after a read mean the buffer is now empty.
            if (m_PushIndex != m_PopIndex)
                m_DataExist = true;
            else m_DataExist = false;

            return len;
        }
    }

    /**
     * Counts queued bytes, wrapping where needed. With pop 524000 and push 712, the result is
     * (524288 - 524000) + 712 = 1000.
     */
    public int GetDataSize()
    {
        synchronized (this) {
            if (!m_DataExist) return 0;
            if (m_PushIndex >= m_PopIndex)
                return (m_PushIndex - m_PopIndex);
            else
                return (P2P_DEVICE_BUFFER_SIZE - m_PopIndex) + m_PushIndex;
        }
    }

    /**
     * Free space is the capacity minus the queued bytes. PushDeviceData checks it before taking
     * the lock.
     */
    private int GetUsableSize()
    {
        return P2P_DEVICE_BUFFER_SIZE - GetDataSize();
    }


    /**
     * Replaces the array and resets both indices without taking the lock.
     */
    public void ClearDeviceBuffer()
    {
        m_DataExist = false;
        m_DeviceBuffer = new byte[P2P_DEVICE_BUFFER_SIZE];
        m_PopIndex = 0;
        m_PushIndex = 0;
    }

    /**
     * Joins the 8-character, most-significant-bit-first form of the first blen bytes with no
     * separator; for example {5, -1} gives "0000010111111111".
     */
    public String byteArrayToBinaryString(byte[] b, int blen) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < blen; ++i) {
            sb.append(byteToBinaryString(b[i]));
        }
        return sb.toString();
    }

    /**
     * Bit i sets character 7 - i, so 5 gives "00000101". Only bits 0 to 7 are tested, so sign
     * extension of a negative byte does not matter and -1 gives "11111111".
     */
    public String byteToBinaryString(byte n) {
        StringBuilder sb = new StringBuilder("00000000");
        for (int bit = 0; bit < 8; bit++) {
            if (((n >> bit) & 1)  > 0) {
                sb.setCharAt(7 - bit, '1');
            }
        }
        return sb.toString();
    }

    /**
     * Parses whole 8-character groups and ignores any trailing characters; "0000010111" gives a
     * single byte, 5.
     */
    public byte[] binaryStringToByteArray(String s) {
        int count = s.length() / 8;
        byte[] b = new byte[count];
        for (int i = 1; i <= count; ++i) {
            String t = s.substring((i - 1) * 8, i * 8);
            b[i-1] = binaryStringToByte(t);
        }
        return b;
    }


    /**
     * Character 7 - i controls bit i, and any character other than '1' counts as 0. "11111111"
     * becomes -1 after the byte cast. The string needs at least 8 characters.
     */
    public byte binaryStringToByte(String s) {
        byte ret = 0, total = 0;
        for (int i = 0; i < 8; ++i) {
            ret = (s.charAt(7 - i) == '1') ? (byte) (1 << i) : 0;
            total = (byte) (ret | total);
        }
        return total;
    }
}
