/*
 * Runs one client session with an access-control device or cloud endpoint over TCP, or over a P2P
 * link held by GlobalACS.m_P2PManager. A caller gets the single instance through getInstance and
 * runs run() on its own thread. run() picks an endpoint and opens the socket, then sends a hello
 * and loops. Each pass it cuts one newline-terminated response from the byte stream, hands it to
 * ACSClient.parseResponseParam, and then either moves the hello/login handshake forward or clears
 * whichever ACSClient wait flag is set and notifies the listener through the shared
 * GlobalACS.m_ACSEvent. All session state is static and shared with ACSClient and GlobalACS:
 * socket, writer, wait flags, send timestamp and the response-pending flag. ACSCloud_Send sets
 * that timestamp and flag, and the nested RunnableCloudHBSend thread reads them to decide when to
 * send heartbeats. A picture reply carries GlobalACS.m_iSize raw bytes after its header line;
 * these are gathered whole and written to a file by ReceivePictured.
 */
package zenlara.com.sacsffmpeg.cloud;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;

import zenlara.com.sacsffmpeg.ACSClient;
import zenlara.com.sacsffmpeg.GlobalACS;
import zenlara.com.sacsffmpeg.GlobalSingleton;
import zenlara.com.sacsffmpeg.JASocket;

/*
 * PACKET PROCESS
 *
 */
public class DeviceWorker implements Runnable, JASocket.JASocketListener {
    /**
     * Static, so every instance and the nested heartbeat class share the context of the last
     * constructor call; run() passes it to GlobalSingleton and ReceivePictured uses it to find the
     * storage directory.
     */
    static Context m_context;
    /**
     * nType selects between a direct address/port (CONNECTTYPE_ADDR) and a device lookup through
     * ServerManager; nLinkType then selects the private, public or ConnectDevice route.
     */
    CloudDefine.ConnectInfo m_stConnectInfo;
    Socket m_nSocket = null;
    /**
     * Becomes true only when the login reply is handled in run() and goes back to false when run()
     * ends; isLogined exposes it, and the heartbeat thread sends nothing while it is false.
     */
    boolean m_bACSLogined = false;
    /**
     * In this class both flags are only ever written by ACSCloud_Send, which resets them to false
     * on every send.
     */
    public static boolean m_bACSStop = false;
    public static boolean m_bDisconnectACSFromUser = false;
    public static RunnableCloudHBSend m_RunnableCloudHBSend;
    public static Thread m_ThreadCloudHBSend;
    /**
     * ServerManager singleton used by run() for device lookup, the symmetric check and
     * ConnectDevice.
     */
    ServerManager SERVER_MANAGER = ServerManager.GetInstance();

    private BufferedReader m_sockInput;
    private PrintWriter m_sockOutput;
    /**
     * Static and shared with RunnableCloudHBSend, so replacing it through getInstance or
     * SetListener redirects events from both threads; every notifying path checks it for null
     * first.
     */
    public static JASocket.JASocketListener m_Listener = null;
    /**
     * Starts true and is set to false on every way out of run(), including the early returns
     * before any socket exists.
     */
    private boolean m_bRunning = true;

    /**
     * The listener and context go into static fields, so constructing a second instance changes
     * them for the existing one too.
     */
    public DeviceWorker(JASocket.JASocketListener Listener, Context context, CloudDefine.ConnectInfo connectinfo) {
        m_nSocket = null;
        m_stConnectInfo = connectinfo;
        this.m_Listener = Listener;
        this.m_context = context;
        System.out.println("m_stConnectInfo " +m_stConnectInfo.szAddr);
        System.out.println("m_stConnectInfo " +m_stConnectInfo.nPort);
    }

    private static DeviceWorker m_instance = null;

    /**
     * Only the first call builds the instance; later calls replace the listener and ignore the
     * context and connectinfo passed in. The result is also published as GlobalACS.m_deviceWorker,
     * and Stop clears both references so the next call builds a fresh worker.
     */
    public static DeviceWorker getInstance(JASocket.JASocketListener Listener, Context context, CloudDefine.ConnectInfo connectinfo) {
        if(m_instance == null) {
            m_instance = new DeviceWorker(Listener,context,connectinfo);
        }else {
            m_Listener = Listener;
        }
        GlobalACS.m_deviceWorker = m_instance;
        return m_instance;
    }

    public void SetListener(JASocket.JASocketListener Listener){
        m_Listener = Listener;
    }

    /**
     * In P2P mode this always reports true. Otherwise it returns Socket.isConnected, which stays
     * true once a connect has succeeded, even after the stream is shut down or the peer goes away.
     */
    public boolean isConnected() {
        if( !GlobalACS.m_bP2PConnect )
        {
            if (null == GlobalACS.m_ACSSocket) {
                return false;
            }
            return GlobalACS.m_ACSSocket.isConnected();
        }
        else
        {
            return( true );
        }
    }

    public boolean isLogined() {
        return m_bACSLogined;
    }

    /**
     * Ends the session from another thread. It shuts down both halves of the global socket and
     * drops the global reference (in P2P mode it closes the P2P manager instead). After 200 ms it
     * interrupts GlobalACS.m_ThreadACS, whose read loop checks the interrupt flag on every pass.
     */
    public void Stop() {
        try {
            if( !GlobalACS.m_bP2PConnect )
            {
                if (null != GlobalACS.m_ACSSocket) {
                    GlobalACS.m_ACSSocket.shutdownInput();
                    GlobalACS.m_ACSSocket.shutdownOutput();
                    GlobalACS.m_ACSSocket = null;
                }
            }
            else
            {
                GlobalACS.m_P2PManager.Close();
            }
        } catch (IOException ignored) {
        }

        try {
            // If the calling thread is interrupted during this sleep, the catch jumps past the
            // interrupt of m_ThreadACS, and only the references below are cleared.
            Thread.sleep(200);
            if (null != GlobalACS.m_ThreadACS) {
                if (Thread.State.TERMINATED != GlobalACS.m_ThreadACS.getState()) {
                    GlobalACS.m_ThreadACS.interrupt();
                }
            }
        } catch (InterruptedException ignored) {
        }

        GlobalACS.m_deviceWorker = null;
        m_instance = null;
    }

    public boolean IsRunning() {
        return m_bRunning;
    }

    public void run() {
        // 1024*8192 = 8,388,608 bytes. The same array serves as the read chunk, as scratch space
        // for bytes left after a line, and as the copy target for a picture body.
        byte[] Buffer = new byte[1024*8192];
        int iRead = 0;
        // Holds the response text waiting to be parsed, each piece ending in "\n"; it is cleared
        // only after a final result, so a result of 2 leaves the text in place for more lines.
        StringBuilder strBuilder = new StringBuilder();

        boolean bReadSocket = true;

        // Raw bytes received but not yet consumed: the tail of a partial line or, while a picture
        // is pending, the picture body.
        ByteArrayOutputStream bao = new ByteArrayOutputStream();

        BufferedInputStream bis = null;

        // Counts 100 ms waits for a picture body; 32 of them give up after about 3.2 s plus read
        // time.
        int iReadCntr = 0;

        GlobalSingleton globalutil =  GlobalSingleton.getInstance(m_context);

        // A direct address type connects straight to szAddr:nPort; every other type first needs
        // the device record from ServerManager.
        if( CloudDefine.CONNECTTYPE_ADDR == m_stConnectInfo.nType )
        {
            System.out.println("CONNECTTYPE_ADDR" );
            GlobalACS.m_ACSSocket = OpenSocket(m_stConnectInfo.szAddr, m_stConnectInfo.nPort);
        }
        else
        {
            CloudDefine.DeviceInfo deviceInfo = new CloudDefine.DeviceInfo();
            deviceInfo.nDeviceNo = m_stConnectInfo.nDeviceNo;

            // Device number 0 only looks the device up by the stored MAC address and ID. It marks
            // GlobalACS.m_bGetDeviceInfo, fires event 56 and ends without opening any socket; a
            // failed lookup also nulls GlobalACS.m_gConnectInfo.
            if( deviceInfo.nDeviceNo == 0 )
            {
                deviceInfo.szMacAddr = globalutil.getString("CLOUD_MACADDRESS");
                deviceInfo.szDeviceId = globalutil.getString("CLOUD_DEVICEIDO");
                deviceInfo = SERVER_MANAGER.ProcGetDeviceInfo(deviceInfo);
                if (null == deviceInfo) {
                    GlobalACS.m_gConnectInfo = null;
                    System.out.println("GetDeviceInfo fail\n");
                }
                GlobalACS.m_bGetDeviceInfo = true;
                System.out.println("RETURN 1 " );
                GlobalACS.m_ACSEvent.SetEventID(56);
                if (null != m_Listener) {
                    m_Listener.OnNetEventOccurred(GlobalACS.m_ACSEvent);
                }
                m_bRunning = false;
                return;
            }

            // A non-zero device number is looked up directly; a failed lookup ends run() silently,
            // with no listener event.
            deviceInfo = SERVER_MANAGER.ProcGetDeviceInfo(deviceInfo);
            if (null == deviceInfo) {
                System.out.println("GetDeviceInfo fail\n");
                m_bRunning = false;
                return;
            }

            // The private link uses the device's private address and port, the public link its
            // UPnP address and port, and any other type goes through ServerManager.ConnectDevice.
            if( m_stConnectInfo.nLinkType == CloudDefine.LINKTYPE_PRIVATE )
            {
                System.out.println("LINKTYPE_LAN" );
                GlobalACS.m_ACSSocket = OpenSocket(deviceInfo.szPrivateAddr, deviceInfo.nPrivatePort);
            }
            else if( m_stConnectInfo.nLinkType == CloudDefine.LINKTYPE_PUBLIC )
            {
                System.out.println("LINKTYPE_PUBLIC" );
                GlobalACS.m_ACSSocket = OpenSocket(deviceInfo.szUpnpAddr, deviceInfo.nUpnpPort);
            }
            else {
                // Only the local copy changes: a type other than relay is switched to relay when
                // the device reports a STUN port above 0 (for example 5000) or CheckSymmetric
                // returns true. m_stConnectInfo keeps its original type.
                int nLinkType = m_stConnectInfo.nLinkType;
                if ((CloudDefine.LINKTYPE_RELAY != m_stConnectInfo.nLinkType)) {
                    System.out.println("LINKTYPE_RELAY " );
                    if ((0 < deviceInfo.nStunPort) || SERVER_MANAGER.CheckSymmetric() == true) {
                        nLinkType = CloudDefine.LINKTYPE_RELAY;
                    }
                }
                System.out.println("!(LINKTYPE_RELAY | STUN )" );
                GlobalACS.m_ACSSocket = SERVER_MANAGER.ConnectDevice(m_stConnectInfo.nDeviceNo, nLinkType);
            }
        }

        // Covers every route that returned no socket. The event ID is first set to 106 and then
        // overwritten with 42 before notifying, so the listener sees ID 42 together with the
        // failure debug message.
        if (null == GlobalACS.m_ACSSocket) {
            GlobalACS.m_ACSEvent.SetDebugMessage("System Cloud Server Connect Failure");
            GlobalACS.m_ACSEvent.SetEventID(106);
            System.out.println("Connect fail\n");
            m_bRunning = false;
            {
                GlobalACS.m_ACSEvent.SetEventID(42);
                if (null != m_Listener) {
                    m_Listener.OnNetEventOccurred(GlobalACS.m_ACSEvent);
                }
            }
            return;
        }

        // ACSCloud_Send writes through this global writer; the read loop below reads the raw
        // socket stream with its own BufferedInputStream rather than through m_sockInput.
        GlobalACS.m_sockInput = SocketInput(GlobalACS.m_ACSSocket);
        GlobalACS.m_sockOutput = SocketOutput(GlobalACS.m_ACSSocket);

        System.out.println("RUNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN" );
        // In P2P mode the hello must wait until the P2P manager reports a connection. The loop
        // polls once per second. It fails on a session failure or when the counter reaches 21
        // (about 20 s of sleeps). An interrupt leaves the loop without failing, so the hello is
        // still sent.
        if( GlobalACS.m_bP2PConnect )
        {
            int iWaitACSConnect = 0;

            boolean bWaitFail = false;
            while( true )
            {
                if(Thread.currentThread().isInterrupted())
                    break;
                if( GlobalACS.m_P2PManager.IsConnect() )
                    break;

                iWaitACSConnect++;
                if( GlobalACS.m_P2PManager.IsSessionFailure() || (iWaitACSConnect > 20) )
                {
                    bWaitFail = true;
                    break;
                }
                System.out.printf("Wait ACS Connection...\n");
                if( !Thread.currentThread().isInterrupted() ) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ignored) {
                    }
                }
            }

            if( bWaitFail )
            {
                GlobalACS.m_ACSEvent.SetDebugMessage("System Cloud Server Connect Failure");
                GlobalACS.m_ACSEvent.SetEventID(106);
                m_bRunning = false;
                {
                    GlobalACS.m_ACSEvent.SetEventID(42);
                    if (null != m_Listener) {
                        m_Listener.OnNetEventOccurred(GlobalACS.m_ACSEvent);
                    }
                }
                return;
            }
            // The hello wait flag is set after the send call and after ClearWaitFlag, so the first
            // reply is matched with it in the dispatch below.
            ACSClient.SendHelloPacket();
            ACSClient.ClearWaitFlag();
            ACSClient.m_bHELLOAckWaitingACS = true;
        }
        else
        {
            ACSClient.SendHelloPacket();
            ACSClient.m_bHELLOAckWaitingACS = true;
        }

        // The loop below runs until this flag is set true elsewhere, the thread is interrupted, or
        // reading the socket throws.
        GlobalACS.m_bDone = false;

        // Each pass of the outer loop reads at most one chunk and parses at most one buffered
        // response; the inner while(true) always ends with the break at the bottom, and the
        // picture wait restarts the outer loop with continue readLoop.
        readLoop:
        while (!Thread.currentThread().isInterrupted() && (!GlobalACS.m_bDone)) {
            while (true) {
                // The label belongs to the if block, so break readSocket skips the rest of the
                // reading step but still parses whatever strBuilder holds.
                readSocket:
                if (bReadSocket) {
                    try {
                        // The buffered stream is created once, on the first pass, and reused so no
                        // bytes it has already buffered are lost between passes.
                        if (bis == null)
                            bis = new BufferedInputStream(GlobalACS.m_ACSSocket.getInputStream());

                        // read() is called only when available() reports pending bytes, so the
                        // loop polls instead of blocking on the 20 s socket timeout.
                        if (bis.available() > 0) {
                            iRead = bis.read(Buffer);
                            bao.write(Buffer, 0, iRead);
                            if (GlobalACS.m_bDone) {
                                break readSocket;
                            }
                        }
                        // When bao is empty the loop sleeps 10 ms; this is the idle polling
                        // interval.
                        if( 0 < bao.size() ) {
                            // move one complete line into strBuilder, keep the rest in bao
                            if( !ACSClient.m_bGETPICTUREAckWaitingACS ) {
                                byte[] btData = bao.toByteArray();
                                int idx = -1;
                                // Finds the first newline only, so when several lines arrive
                                // together they are moved into strBuilder one per pass.
                                for (int k = 0; k < btData.length && -1 == idx; k++) {
                                    if ('\n' == btData[k])
                                        idx = k;
                                }
                                if( -1 != idx ) {
                                    // iRemain counts the newline plus everything after it.
                                    // Example: bao holds "OK\nAB" (5 bytes), idx = 2, iRemain = 3.
                                    // "AB" is copied to Buffer, "OK\n" is appended to strBuilder,
                                    // and bao is rebuilt from the 2 bytes "AB". For plain "OK\n"
                                    // iRemain is 1 and bao is simply reset.
                                    int iRemain = bao.size() - idx;
                                    if( 1 < iRemain )
                                        System.arraycopy(bao.toByteArray(), idx + 1, Buffer, 0, bao.size() - idx - 1 );
                                    String line = new String( bao.toByteArray(), 0, idx, StandardCharsets.UTF_8 );
                                    // The line excludes its newline. An empty line (idx 0)
                                    // produces no token, so nothing is appended and only the
                                    // newline byte is consumed.
                                    StringTokenizer tokenizer = new StringTokenizer(line, "\n");
                                    if (tokenizer.hasMoreTokens()) {
                                        strBuilder.append(tokenizer.nextToken());
                                        strBuilder.append("\n");
                                    }
                                    if( 1 < iRemain ) {
                                        bao.reset();
                                        bao.write(Buffer, 0, iRemain - 1 );
                                    }
                                    else
                                        bao.reset();
                                }
                            }
                        }else
                            try
                            {
                                Thread.sleep( 10 );
                            }
                            catch( InterruptedException ignored )
                            {
                            }
                    }catch (Exception exception) {
                        break readLoop;
                    }
                }

                // parseResponseParam has three kinds of result here: 0 leads to the error
                // dispatch, 2 leaves strBuilder in place for more lines, and any other value leads
                // to the success dispatch.
                if (0 < strBuilder.length()) {
                    int nResult = ACSClient.parseResponseParam(strBuilder.toString());
                    // Before login, a 2 result sets error message 2113 on the event, notifies, and
                    // ends the session. After login, once m_iReadResponseCount exceeds 1024 (for
                    // example at 1025), the text is treated as a success result.
                    if( 2 == nResult )
                    {
                        if( !m_bACSLogined ) {
                            GlobalACS.m_ACSEvent.SetErrorMessage(2113);
                            if (null != m_Listener) {
                                m_Listener.OnNetEventOccurred(GlobalACS.m_ACSEvent);
                            }
                            break readLoop;
                        }
                        else
                        {
                            if( 1024 < GlobalACS.m_iReadResponseCount )
                                nResult = 1;
                        }
                    }

                    // Error dispatch: the first wait flag found set, in this order, decides the
                    // event ID and error message; with none set, ID 2113 is used. Afterwards all
                    // wait flags, the response-pending flag and the buffered text are cleared.
                    if( 0 == nResult ) {

                        if (true == ACSClient.m_bLGNAckWaitingACS){
                            GlobalACS.m_ACSEvent.SetEventID(52);}
                        else if (true == ACSClient.m_bADDUSERINFOAckWaitingACS ){
                            GlobalACS.m_ACSEvent.SetEventID(2133);
                        GlobalACS.m_ACSEvent.SetErrorMessage(2013);}
                        else if (true == ACSClient.m_bGETPICTUREAckWaitingACS ){
                            GlobalACS.m_ACSEvent.SetEventID(2131);
                            GlobalACS.m_ACSEvent.SetErrorMessage(2011);}
                        else if (true == ACSClient.m_bSETPICTUREAckWaitingACS ){
                            GlobalACS.m_ACSEvent.SetEventID(2132);
                            GlobalACS.m_ACSEvent.SetErrorMessage(2011);}
                        else if (true == ACSClient.m_bADDCARDINFOAckWaitingACS ){
                            GlobalACS.m_ACSEvent.SetEventID(2139);
                            GlobalACS.m_ACSEvent.SetErrorMessage(2015);}
                        else if (true == ACSClient.m_bSETCARDINFOAckWaitingACS ){
                            GlobalACS.m_ACSEvent.SetEventID(2140);
                            GlobalACS.m_ACSEvent.SetErrorMessage(2016);}
                        else
                            GlobalACS.m_ACSEvent.SetEventID(2113);

                        if (null != m_Listener) {
                            m_Listener.OnNetEventOccurred(GlobalACS.m_ACSEvent) ;
                        }
                        ACSClient.ClearWaitFlag();
                        GlobalACS.m_bReadCloudResponse = false;
                        strBuilder.delete(0, strBuilder.length());
                    } else if( 2 == nResult ) {
                        // The text stays in strBuilder, so the next line is appended to it and the
                        // whole text is parsed again after a 10 ms pause.
                        GlobalACS.m_iReadResponseCount = GlobalACS.m_iReadResponseCount + 1;
                        try
                        {
                            Thread.sleep( 10 );
                        }
                        catch( InterruptedException ignored )
                        {
                        }
                    }
                    else
                    {
                        // Success dispatch. bReadSocket is cleared here and set back to true at
                        // the end of this same pass; a pending picture keeps reading so its body
                        // bytes can arrive.
                        if (!ACSClient.m_bGETPICTUREAckWaitingACS)
                        {
                            bReadSocket = false;
                            iReadCntr = 0;
                        }
                        System.out.println("RESPONSE STR    " + strBuilder.toString());

                        // The hello reply triggers the login packet with GlobalACS.m_strKey, and
                        // the login wait flag is set after the send. This branch leaves the event
                        // ID unchanged, so the listener call below repeats whatever ID the event
                        // already held.
                        if (true == ACSClient.m_bHELLOAckWaitingACS ) {
                            ACSClient.m_bHELLOAckWaitingACS = false;
                            ACSClient.SendLGNPacket(GlobalACS.m_strKey);
                            ACSClient.m_bLGNAckWaitingACS = true;
                        }else if (true == ACSClient.m_bLGNAckWaitingACS ){
                            ACSClient.m_bLGNAckWaitingACS = false;
                            m_bACSLogined = true;
                            GlobalACS.m_ACSEvent.SetEventID(41);
                        }
                        else if (true == ACSClient.m_bSETEVENTAckWaitingACS ){
                            ACSClient.m_bSETEVENTAckWaitingACS = false;}
                        else if (true == ACSClient.m_bSETAUXOUTPUTAckWaitingACS ){
                            ACSClient.m_bSETAUXOUTPUTAckWaitingACS = false;}
                        else if (true == ACSClient.m_bSETTHREATLEVELAckWaitingACS ){
                            ACSClient.m_bSETTHREATLEVELAckWaitingACS = false;}
                        else if (true == ACSClient.m_bGETDEVICEINFOAckWaitingACS ){
                            ACSClient.m_bGETDEVICEINFOAckWaitingACS = false;}
                        else if (true == ACSClient.m_bGETEVENTCODEAckWaitingACS ){
                            ACSClient.m_bGETEVENTCODEAckWaitingACS = false;}
                        else if (true == ACSClient.m_bGETEVENTLOGAckWaitingACS ){
                            System.out.println("m_bGETEVENTLOGAckWaitingACS   " + ACSClient.m_bGETEVENTLOGAckWaitingACS);
                            ACSClient.m_bGETEVENTLOGAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2119);
                            System.out.println("EventLog");}
                        else if (true == ACSClient.m_bHEARTBEATAckWaitingACS ){
                            System.out.println("m_bHEARTBEATAckWaitingACS   " + ACSClient.m_bHEARTBEATAckWaitingACS);
                            ACSClient.m_bHEARTBEATAckWaitingACS = false;}
                        else if (true == ACSClient.m_bGETVIDEOINFOAckWaitingACS ){
                            ACSClient.m_bGETVIDEOINFOAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2130);
                            System.out.println("VideoInfo");}
                        else if (true == ACSClient.m_bGETLIVEVIDEOINFOAckWaitingACS ){
                            ACSClient.m_bGETLIVEVIDEOINFOAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2142);
                            System.out.println("LiveVideoInfo");
                        }
                        else if (true == ACSClient.m_bGETPLAYVIDEOINFOAckWaitingACS ){
                            ACSClient.m_bGETPLAYVIDEOINFOAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2143);
                            System.out.println("PLAYVideoInfo");
                        }
                        else if (true == ACSClient.m_bGETDOORLOCKAckWaitingACS ){
                            ACSClient.m_bGETDOORLOCKAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2127);
                        }
                        else if (true == ACSClient.m_bSETDOORLOCKAckWaitingACS ){
                            ACSClient.m_bSETDOORLOCKAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2120);
                        }
                        else if (true == ACSClient.m_bGETDOORINFOAckWaitingACS ){
                            ACSClient.m_bGETDOORINFOAckWaitingACS = false;
                            System.out.println("DoorInfo");
                            GlobalACS.m_ACSEvent.SetEventID(2115);}
                        else if (true == ACSClient.m_bGETCARDINFOAckWaitingACS ){
                            ACSClient.m_bGETCARDINFOAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2116);}
                        else if (true == ACSClient.m_bGETTHREATINFOAckWaitingACS ){
                            ACSClient.m_bGETTHREATINFOAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2118);}
                        else if (true == ACSClient.m_bGETTHREATINFOEXAckWaitingACS ){
                            ACSClient.m_bGETTHREATINFOEXAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2126);}
                        else if (true == ACSClient.m_bGETUSERINFOAckWaitingACS ){
                            ACSClient.m_bGETUSERINFOAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2117);
                        }
                        else if (true == ACSClient.m_bGETUSERINFOEXAckWaitingACS ){
                            ACSClient.m_bGETUSERINFOEXAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2121);}
                        else if (true == ACSClient.m_bGETDOORINFOEXAckWaitingACS ){
                            ACSClient.m_bGETDOORINFOEXAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2122);}
                        else if (true == ACSClient.m_bGETACCESSLEVELEXAckWaitingACS ){
                            ACSClient.m_bGETACCESSLEVELEXAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2138);
                        }
                        else if (true == ACSClient.m_bGETCARDACCESSLEVELAckWaitingACS ){
                            ACSClient.m_bGETCARDACCESSLEVELAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2137);
                        }
                        else if (true == ACSClient.m_bGETCARDFORMATEXAckWaitingACS ){
                            ACSClient.m_bGETCARDFORMATEXAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2136);
                        }
                        else if (true == ACSClient.m_bGETCARDINFOEXAckWaitingACS ){
                            ACSClient.m_bGETCARDINFOEXAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2123);
                        }
                        else if (true == ACSClient.m_bGETEVENTLOGEXAckWaitingACS ){
                            System.out.println("m_bGETEVENTLOGEXAckWaitingACS   ");
                            ACSClient.m_bGETEVENTLOGEXAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2124);
                        }
                        else if (true == ACSClient.m_bGETTHREATLEVELAckWaitingACS ){
                            System.out.println("m_bGETTHREATLEVELAckWaitingACS");
                            ACSClient.m_bGETTHREATLEVELAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2128);
                        }else if (true == ACSClient.m_bADDUSERINFOAckWaitingACS )
                        {
                            ACSClient.m_bADDUSERINFOAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2133);
                        }
                        else if (true == ACSClient.m_bSETUSERINFOAckWaitingACS )
                        {
                            ACSClient.m_bSETUSERINFOAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2134);
                        }
                        else if (true == ACSClient.m_bDELUSERINFOAckWaitingACS ){
                            System.out.println("m_bDELUSERINFOAckWaitingACS");
                            ACSClient.m_bDELUSERINFOAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2135);
                        }
                        else if (true == ACSClient.m_bADDCARDINFOAckWaitingACS )
                        {
                            ACSClient.m_bADDCARDINFOAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2139);
                        }
                        else if (true == ACSClient.m_bSETCARDINFOAckWaitingACS )
                        {
                            ACSClient.m_bSETCARDINFOAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2140);
                        }
                        else if (true == ACSClient.m_bDELCARDINFOAckWaitingACS ){
                            System.out.println("m_bDELCARDINFOAckWaitingACS");
                            ACSClient.m_bDELCARDINFOAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2141);
                        }
                        else if (true == ACSClient.m_bSETPICTUREAckWaitingACS ){
                            System.out.println("m_bSETPICTUREAckWaitingACS");
                            ACSClient.m_bSETPICTUREAckWaitingACS = false;
                            GlobalACS.m_ACSEvent.SetEventID(2132);
                        }
                        else if (true == ACSClient.m_bGETPICTUREAckWaitingACS ){

                            // wait until the whole picture has arrived
                            if(bao.size() < GlobalACS.m_iSize ) {
                                // After the header line is parsed, the body must reach m_iSize
                                // bytes in bao. Each short pass sleeps 100 ms and restarts the
                                // outer loop with strBuilder kept, so the same header is parsed
                                // again on the next pass. After 32 waits, all picture state is
                                // dropped and event 2131 with error 2011 is reported.
                                if(32 > iReadCntr )
                                {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                else
                                {
                                    GlobalACS.m_bReadCloudResponse = false;
                                    GlobalACS.m_iReadResponseCount = 0;
                                    strBuilder.delete(0, strBuilder.length());
                                    bao.reset();
                                    bReadSocket = true;
                                    ACSClient.m_bGETPICTUREAckWaitingACS = false;
                                    GlobalACS.m_ACSEvent.SetEventID(2131);
                                    GlobalACS.m_ACSEvent.SetErrorMessage(2011);
                                    if (null != m_Listener) {
                                        m_Listener.OnNetEventOccurred(GlobalACS.m_ACSEvent);
                                    }
                                }
                                // The counter is incremented on the timeout pass too, and goes
                                // back to 0 only on a picture success or a later success without a
                                // pending picture.
                                iReadCntr++;
                                continue readLoop;
                            }
                            else
                            {
                                System.out.println("Receive Picture    " + GlobalACS.m_iSize + " bao.size = "+bao.size());

                                // Only the first m_iSize bytes are the picture; bytes beyond them
                                // belong to the next response and are kept in bao. Example:
                                // m_iSize 1000 and bao 1030 bytes leaves 30 bytes for the line
                                // splitter.
                                System.arraycopy(bao.toByteArray(), 0, Buffer, 0, GlobalACS.m_iSize);

                                ReceivePictured(GlobalACS.m_iPictureUserNum, Buffer );
                                if( (bao.size() - GlobalACS.m_iSize) > 0 ) {
                                    byte[] btData = bao.toByteArray();
                                    bao.reset();
                                    bao.write(btData, GlobalACS.m_iSize, btData.length - GlobalACS.m_iSize);
                                    String s = new String(bao.toByteArray(), StandardCharsets.UTF_8);
                                    System.out.println(s);
                                }
                                else
                                    bao.reset();
                            }
                            // A successful picture clears its flag, reports event 2131 and
                            // restarts the wait counter.
                            ACSClient.m_bGETPICTUREAckWaitingACS = false;
                            System.out.println("Picture Received from Server");
                            GlobalACS.m_ACSEvent.SetEventID(2131);
                            iReadCntr = 0;
                        }
                        System.out.println(" m_Listener  " + m_Listener );
                        if (null != m_Listener) {
                            m_Listener.OnNetEventOccurred(GlobalACS.m_ACSEvent) ;
                        }
                        // After any success dispatch, the response-pending flag cleared here is
                        // the one the heartbeat thread waits on, so the next heartbeat may follow
                        // once 5 s have passed since the last send.
                        GlobalACS.m_bReadCloudResponse = false;
                        GlobalACS.m_iReadResponseCount = 0;
                        strBuilder.delete(0, strBuilder.length());
                    }
                    bReadSocket = true;
                }
                break;
            }
        }
        // Cleanup shared by every loop exit: wait flags cleared, running and logged-in flags
        // dropped. The socket itself is not closed here.
        ACSClient.ClearWaitFlag();
        m_bRunning = false;
        m_bACSLogined = false;
        return;
    }

    /**
     * Every user in GlobalACS.m_userInfoEx whose aUserNo matches gets the file name first, before
     * the write, so the name is set even when the write fails. Then the first m_iSize bytes of
     * Buffer go to that name in the private album directory. Returns false when the path resolves
     * outside that directory or any exception occurs.
     */
    boolean ReceivePictured( int iPictureUserNum, byte[] Buffer )
    {
        for (int i = 0; i < GlobalACS.m_userInfoEx.m_UserInfoList.size(); i++)
        {
            GlobalACS.UserInfo info = GlobalACS.m_userInfoEx.m_UserInfoList.get(i);

            if (info.aUserNo == iPictureUserNum)
                info.aUserImageName = GlobalACS.m_strFileName;
        }
        try {
            String baseDir = GlobalACS.getPrivateAlbumStorageDir(m_context) + "/";
            String path = baseDir + GlobalACS.m_strFileName;
            System.out.println(path);
            File file = new File(path);
            // Stops a file name containing ".." or a symlink from writing outside the album
            // directory.
            if (!isInsideDir(new File(baseDir), file)) {
                return false;
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);

            fileOutputStream.write(Buffer, 0, GlobalACS.m_iSize);
            fileOutputStream.close();
            System.out.println("File Created Size =  " + file.length());
            }catch(Exception ignored) {
            return false;
        }
        return true;
    }

    /**
     * Compares canonical paths, which resolve ".." and symlinks. The separator is appended so that
     * "/a/album" does not accept "/a/albumX/f"; the directory itself also fails, because
     * "/a/album" does not start with "/a/album/".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    boolean ProcTest(Socket socket, int iType, String strKeyNumber) {
        char[] Buffer;

        // Types 1 to 3 replace the passed string with a fixed request; any other type sends
        // strKeyNumber unchanged.
        switch(iType) {
            case 1:
                strKeyNumber = "Hello?\n";
                break;

            case 2:
                strKeyNumber = "Login?Username=admin&Password=admin\n";
                break;

            case 3:
                strKeyNumber = "Heartbeat?\n";
                break;
        }
        System.out.println("SEND MESSAGE " + strKeyNumber);
        ACSCloud_Send(strKeyNumber);
        GlobalACS.m_strSendRequest = null;

        // Recv Message
        String strResponse = RecvMessage(GlobalACS.m_sockInput);
        if ( null == strResponse) {
            System.out.println("RecvMessage fail\n");
            return false;
        }
        System.out.println("RECEIVE MESSAGE " + strResponse);
        // A reply has the form command?name=value&name=value; the part before "?" goes to token
        // and the part after it to strParam.
        StringTokenizer tokenizer = new StringTokenizer(strResponse, "?" );
        String token = "";

        if( tokenizer.hasMoreTokens() )
            token = tokenizer.nextToken();

        String strParam = "";

        if( tokenizer.hasMoreTokens() )
            strParam = tokenizer.nextToken();

        tokenizer = new StringTokenizer( strParam, "&");

        int iSize = 0;
        int iCount = 0;

        String strName = "";
        String strValue = "";

        while (tokenizer.hasMoreTokens()) {
            if( tokenizer.hasMoreTokens() )
                token = tokenizer.nextToken();

            StringTokenizer tokenFine = new StringTokenizer( token, "=" );

            if( tokenFine.hasMoreTokens() )
                strName = tokenFine.nextToken();

            if( tokenFine.hasMoreTokens() )
                strValue = tokenFine.nextToken();

            if( (null != strName) || (null != strValue) ) {
                break;
            }
            if (strName.equalsIgnoreCase("Size") == false) {
                iSize = Integer.parseInt(strValue);
                continue;
            }
            if (strName.equalsIgnoreCase("Count") == false)
                iCount = Integer.parseInt(strValue);
        }

        // A positive size means that many chars follow the reply line; after them come iCount
        // further lines.
        if( 0 < iSize ) {
            Buffer = new char[iSize];
            if (false == RecvBuffer(GlobalACS.m_sockInput, Buffer, iSize)) {
                System.out.println("RecvBuffer fail\n");
                return false;
            }
        }

        while( 0 < iCount-- ) {
            strParam = RecvMessage(GlobalACS.m_sockInput);
            if (null != strParam) {
                System.out.println("RecvMessage fail\n");
                return false;
            }
        }
        return true;
    }

    /*********************************************
     *  function : SendBuffer
     *		: Send
     *  param  :
     *    [in] strCommand : Send Packet
     *    [in] iSize : Send Packet Length
     *********************************************/
    public boolean SendBuffer(PrintWriter out, char[]strCommand, int iSize) {

        // Retries only within a 10 ms window, sleeping 5 ms after each exception. PrintWriter
        // reports I/O errors through checkError rather than by throwing, so only runtime
        // exceptions reach the catch, and the first write that does not throw returns true after
        // the flush.
        int iSizeToWrite = 0;

        long start = System.currentTimeMillis();
        long end = start + 10;

        while (System.currentTimeMillis() < end) {
            try {
                out.write(strCommand, iSizeToWrite, iSize );
            } catch (Exception e) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                continue;
            }
            out.flush();
            return true;
        }
        return false;
    }

    boolean RecvBuffer(BufferedReader in, char[] strCommand, int iSize) {
        // Chars are read into this local array until iSize have arrived, the stream ends (-1), or
        // the 10 ms window passes. A zero-length read sleeps 500 ms, which is longer than the
        // whole window.
        char aTestChar[] = new char[iSize];

        int iRead = 0, iBytesRead = 0;

        long start = System.currentTimeMillis();
        long end = start + 10;

        while (System.currentTimeMillis() < end) {
            iRead = 0;
            try {
                iRead = in.read(aTestChar, iBytesRead, iSize - iBytesRead);
            } catch (IOException ignored) {
                iRead = 0;
            }

            // If something has been received
            if (iRead > 0) {
                iBytesRead += iRead;
                if (iBytesRead >= iSize) {
                    break;
                }
            } else if (iRead == 0) {
                try {
                    // Sleep and wait for the next message
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
            } else {
                break;
            }
        }
        return true;
    }

    /**
     * Reads one char at a time until a line feed, for up to 20 s. The newline is replaced with a
     * NUL char, so "OK\n" comes back as "OK\0". At end of stream read() returns -1, and the loop
     * spins until the deadline before returning null.
     */
    public String RecvMessage(BufferedReader in, int iSize, boolean bWaitConnect) {
        System.out.println("REceive MEssage");

        StringBuilder strLeft = new StringBuilder();

        try {
            int iRead = 0;
            long start = System.currentTimeMillis();
            long end = start + 20000;

            while (System.currentTimeMillis() < end) {
                try {
                    iRead = in.read();
                } catch (Exception ignored) {
                    Thread.sleep(5);
                }

                // If something has been received
                if (iRead > 0) {
                    // Add the new message to the left part
                    strLeft = strLeft.append( ((char)iRead));

                    // A line feed completes the message
                    if (iRead == 0x0A )
                    {
                        strLeft.replace( 0, strLeft.length(), strLeft.toString().replace("\n", "\0") );
                        return strLeft.toString();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e.getCause());
        }

        return null;
    }

    /*********************************************
     *  function : IsIpAddr
     *		: ip
     *  param  :
     *    [in] strAddr : ip
     *********************************************/
    public boolean IsIpAddr(String strAddr) {
        // Checks only the first four dot-separated tokens for 1 to 3 digits with a value of 0 to
        // 255. StringTokenizer skips empty tokens, so "1..2.3.4" passes, and any tokens after the
        // fourth are ignored, so "1.2.3.4.5" passes too.
        int iAddr = 0, i;
        StringTokenizer tokenizer = new StringTokenizer(strAddr, ".");
        String strToken = "";
        // Read 4 bytes from left to right

        for (i = 0; i < 4; i++) {
            strToken = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
            if( null == strToken || !strToken.matches("[0-9]{1,3}") )
                return (false);
            iAddr = Integer.parseInt(strToken);
            if( (iAddr<0) || (iAddr>255) )
                return (false);
        }

        return true;
    }

    /**
     * Only logs strMac when it has the dotted IPv4 form; nothing is resolved or returned.
     */
    public void GetAddrByName(String strIP, String strMac) {
        if (IsIpAddr(strMac) == true) {
            System.out.println("IsIpAddr:" + strMac);
        }

    }

    /**
     * Creates an unconnected socket, sets the 10 KB buffer size hints, address reuse and no-delay,
     * then connects with a 3 s timeout. Any failure closes the socket and returns null, which
     * run() reports as a connect failure.
     */
    public Socket OpenSocket( String strIP, int iPort ) {
        Socket s = null;

        try {
            s = new Socket();
        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e.getCause());
        }

        try {
            // Change the socket parameters in some way

            int iRecvBuf = 1024 * 10; //Setting the buffer size to 10k
            int iSendBuf = 1024 * 10;
            s.setReceiveBufferSize(iRecvBuf);
            s.setSendBufferSize(iSendBuf);
            s.setReuseAddress(true);
            s.setTcpNoDelay(true);
            // A blocking read waits at most 20 s, so RecvMessage's deadline is reached even when no
            // reply comes; the read loop in run() reads only what is available.
            s.setSoTimeout(20000);
            System.out.println(strIP + "    " + iPort);
            s.connect(new InetSocketAddress(strIP, iPort), 3000);
        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e.getCause());
            try {
                s.close();
            } catch (Exception ignored) {
            }
            s = null;
        }

        return s;

    }

    /**
     * Wraps the stream with the platform default charset, because no charset is given; returns
     * null if the stream cannot be opened.
     */
    public BufferedReader SocketInput(Socket sock1) {
        BufferedReader m_sockInput = null     ;

        try {
            m_sockInput = new BufferedReader(new InputStreamReader(sock1.getInputStream()));
        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e.getCause());
        }

        return m_sockInput;
    }
    public PrintWriter SocketOutput(Socket sock1) {
        PrintWriter m_sockOutput = null     ;

        try {
            // Autoflush applies only to println, printf and format, so the senders that use
            // write() must call flush themselves, as they do.
            m_sockOutput = new PrintWriter( sock1.getOutputStream() , true);
        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e.getCause());
        }
        return m_sockOutput;
    }

    /**
     * The reader, the writer and the socket are closed only when the socket is non-null; an
     * exception from an earlier close skips the later ones.
     */
    public void CloseSocket(Socket sock1, BufferedReader m_sockInput1 , PrintWriter m_sockOutput1 ) {

        try {
            if ( null != sock1 ) {
                m_sockInput1.close();
                m_sockOutput1.close();
                sock1.close();
            }
        } catch (Exception e1) {
            Log.e(e1.getClass().getName(), e1.getMessage(), e1.getCause());
        }
    }
    /**
     * Same retry scheme as SendBuffer: a 10 ms window with 5 ms sleeps after an exception,
     * returning true after the first write that does not throw.
     */
    public boolean SendMessage(PrintWriter out, String strMessage) {

        int iSize;
        iSize = strMessage.length();

        long start = System.currentTimeMillis();
        long end = start + 10;

        while (System.currentTimeMillis() < end) {
            try {
                System.out.println(strMessage);
                out.write(strMessage);
            } catch (Exception e) {
                try {
                    Thread.sleep(5);
                    continue;
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                continue;
            }
            out.flush();
            return true;
        }

        return false;
    }
    /**
     * Same line read as the three-argument overload: up to 20 s, with the final newline returned
     * as a NUL char.
     */
    public String RecvMessage(BufferedReader in) {
        System.out.println("REceive MEssage");

        StringBuilder strLeft = new StringBuilder();

        try {
            int iRead = 0;
            long start = System.currentTimeMillis();
            long end = start + 20000;

            while (System.currentTimeMillis() < end) {
                try {
                    iRead = in.read();

                } catch (Exception ignored) {
                    Thread.sleep(5);
                }

                // If something has been received
                if (iRead > 0) {
                    // Add the new message to the left part
                    strLeft = strLeft.append( ((char)iRead));

                    // A line feed completes the message
                    if (iRead == 0x0A ) {
                        strLeft.replace( 0, strLeft.length(), strLeft.toString().replace("\n", "\0") );
                        return strLeft.toString();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e.getCause());
        }
        return null;
    }

    /**
     * Calls ACSClient.ClearWaitFlag before writing, so a caller must set its own wait flag after
     * this returns. Write errors are swallowed, yet the send time and m_bReadCloudResponse are
     * still set, so the heartbeat thread treats the request as pending until the read loop clears
     * that flag.
     */
    public static void ACSCloud_Send( byte[] btData, int iLen ) {

        m_bDisconnectACSFromUser = false;
        m_bACSStop = false;

        ACSClient.ClearWaitFlag();

        try {
            OutputStream output = GlobalACS.m_ACSSocket.getOutputStream();

            output.write(btData);
            output.flush();
        }catch(Exception ignored) {
        }
        GlobalACS.m_iSendTimeACS = System.currentTimeMillis();

        GlobalACS.m_bReadCloudResponse = true;
    }

    /**
     * String form of the send. It writes through GlobalACS.m_sockOutput with an explicit flush and
     * has the same flag clearing and bookkeeping as the byte form.
     */
    public static void ACSCloud_Send( String strData ) {

        m_bDisconnectACSFromUser = false;
        m_bACSStop = false;

        ACSClient.ClearWaitFlag();
        System.out.println(strData.toString());

        if( false == strData.trim().equals("HearBeat?\n") )
            System.out.println("Send ACS CLOUD : " + strData);
        try {
            GlobalACS.m_sockOutput.write(strData);
            GlobalACS.m_sockOutput.flush();

            System.out.println("Message sent to the server : "+ strData);
        } catch (Exception e) {

        }

        // Every send moves the heartbeat deadline: the heartbeat thread waits until 5 s have
        // passed since this timestamp.
        GlobalACS.m_iSendTimeACS = System.currentTimeMillis();

        GlobalACS.m_bReadCloudResponse = true;
    }

    @Override
    public void OnNetEventOccurred(JASocket.MyEvent myEvent) {
        System.out.println("OnNetEvenToccurred");
    }

    boolean ReceivePicture( int iPictureUserNum ) {
        return true;
    }

    /**
     * Heartbeat thread. Every 100 ms it checks that GlobalACS.m_RunnableCloudACS is connected and
     * logged in and that more than 5 s have passed since the last send. If
     * ACSClient.IsSendPacketWait or m_bReadCloudResponse shows a request still open, it counts a
     * wait; otherwise it sends a heartbeat and resets the count.
     */
    public static class RunnableCloudHBSend implements Runnable {
        private boolean m_bHBStop = false;
        /**
         * Sets the stop flag that run checks every 100 ms, waits 200 ms, then interrupts
         * GlobalACS.m_ThreadCloudHBSend if it is still alive; an interrupt of the caller during
         * the sleep skips that interrupt.
         */
        public void Stop()	{
            m_bHBStop = true;
            try {
                Thread.sleep(200);
                if( null != GlobalACS.m_ThreadCloudHBSend ) {
                    if (Thread.State.TERMINATED != GlobalACS.m_ThreadCloudHBSend.getState()) {
                        GlobalACS.m_ThreadCloudHBSend.interrupt();
                    }
                }
            } catch (InterruptedException ignored) {}
        }

        public void SetSignal() {
            synchronized (this) {
                notify();
            }
        }
        public boolean IsClose() {
            return(true);
        }


        public void run() {
            int miWait = 0;

            try {
                while (true) {

                    if (m_bHBStop)
                        break;
                    if (Thread.currentThread().isInterrupted()) break;

                    long iTime = System.currentTimeMillis();
                    if (null != GlobalACS.m_RunnableCloudACS) {
                        if (GlobalACS.m_RunnableCloudACS.isConnected()) {
                            if (GlobalACS.m_RunnableCloudACS.isLogined()) {
                                if (5000 < (iTime - GlobalACS.m_iSendTimeACS)) {
                                    // miWait grows only during 100 ms checks made more than 5 s
                                    // after a send, while a response is still outstanding.
                                    if (ACSClient.IsSendPacketWait() || GlobalACS.m_bReadCloudResponse) {
                                        miWait++;
                                    } else {
                                        if (null != GlobalACS.m_ThreadCloudACS) {
                                            if (Thread.State.TERMINATED != GlobalACS.m_ThreadCloudACS.getState()) {
                                                System.out.println("!1115");
                                            }
                                        }

                                        System.out.println("Heartbeat?\n");
                                        ACSCloud_Send("Heartbeat?\n");
                                        // ACSCloud_Send has already set m_bReadCloudResponse, so
                                        // no further heartbeat is sent until the read loop handles
                                        // a response and clears that flag.
                                        ACSClient.m_bHEARTBEATAckWaitingACS = false;
                                        miWait = 0;
                                    }
                                    // The 65th outstanding check, about 6.5 s of waiting past the
                                    // 5 s mark, ends the thread; the finally block then reports
                                    // the drop, because 65 exceeds 15.
                                    if (64 < miWait)
                                        break;
                                }
                            }
                        }
                    }

                    Thread.sleep(100);
                }
            } catch (InterruptedException ignored) {
                m_bHBStop = true;
            } catch (Exception ignored) {
                m_bHBStop = true;
            } finally {
                m_bHBStop = true;
                System.out.println("NOPSend Thread Exited");
                // Event 42 is fired whenever more than 15 waits were counted, also when the thread
                // ended through Stop, an interrupt or an exception; the listener is the static one
                // shared with the worker.
                if (15 < miWait) {
                    GlobalACS.m_ACSEvent.SetEventID(42);
                    if (null != m_Listener) {
                        m_Listener.OnNetEventOccurred(GlobalACS.m_ACSEvent);
                    }
                    System.out.println("NOPSend Thread Exited");
                }
            }
        }
    }
}
