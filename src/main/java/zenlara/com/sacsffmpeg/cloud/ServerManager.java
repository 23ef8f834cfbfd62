/*
 * Queries a cloud server over short-lived TCP connections with one-line text requests of the form
 * Command?Name=Value&Name=Value, and opens sessions to devices. ProcGetDeviceInfo,
 * ProcGetDeviceInfoEx and ProcLinkDevice each follow the same path: OpenSocket connects,
 * processMessage builds the request, SendMessage writes it, RecvMessage (or
 * CloudUtil.RecvMessage_Multi) reads the reply, parseResponse checks the reply's command name, a
 * parse method fills a CloudDefine object, and the socket is closed. ConnectDevice chains
 * ProcLinkDevice with MakeSession, which connects to the address the server returned and, for
 * relay links, completes a RelayDevice handshake before handing the open socket to the caller.
 * Device-info results are also written into shared GlobalACS fields. RecvMessage turns the closing
 * newline into '\0', which is why numeric values are stripped of non-digit characters before
 * parsing.
 */
package zenlara.com.sacsffmpeg.cloud;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import zenlara.com.sacsffmpeg.GlobalACS;

public class ServerManager{

    private static ServerManager m_pInstance = null;
    /**
     * Creates the instance on the first call and returns that same instance on later calls; the
     * constructor is public, so code that calls new gets a separate instance.
     */
    public static ServerManager GetInstance() {
        if(m_pInstance == null) {
            m_pInstance = new ServerManager();
        }
        return m_pInstance;
    }

    public ServerManager() {
        SetCloudClientPort();
    }

    String m_szCloudServerAddr;
    int m_nCloudServerPort;
    /**
     * Set to 9100 by SetCloudClientPort, which runs in the constructor, after every MakeSession
     * that returns a socket, and when ConnectDevice gets no socket.
     */
    int m_nCloudClientPort = 0;

    /**
     * OpenSocket passes these field values to CloseSocket when a connect fails; MakeSession and
     * the Proc methods close their own local reader, writer and socket of the same names instead.
     */
    Socket nSocket = null;
    BufferedReader sockInput = null;
    PrintWriter sockOutput = null;
    boolean isMulti = true;
    private int nCloudClientPort;
    /**
     * ProcLinkDevice takes the server address and port from this ConfigManager, while
     * ProcGetDeviceInfo and ProcGetDeviceInfoEx take them from GlobalACS, so the two kinds of
     * request can reach different servers.
     */
    ConfigManager CONFIG_MANAGER = ConfigManager.GetInstance();


    /**
     * Sends two LinkDevice requests: the first with a default LinkDevice, the second with the
     * reply to the first. It returns true only when the two replies give different link ports, and
     * false when they match or when either request fails.
     */
    boolean CheckSymmetric() {
        CloudDefine.LinkDevice pLinkDevice = new CloudDefine.LinkDevice();
        CloudDefine.LinkDevice pLinkDevice1 = null, pLinkDevice2 = null;
        String pCommand = new String("LinkDevice");

        pLinkDevice1 = ProcLinkDevice(pLinkDevice);
        if(pLinkDevice1 == null) {
            System.out.println("ProcLinkDevice fail - 1\n");
            return false;
        } else System.out.println("Link Device 1");

        int nLinkPort1 = pLinkDevice1.nLinkPort;
        // The first reply is sent back as the second request, so its device number and link type
        // become the second query's parameters.
        pLinkDevice2 = ProcLinkDevice(pLinkDevice1);
        if(pLinkDevice2 == null) {
            System.out.println("ProcLinkDevice fail - 2\n");
            return false;
        }else System.out.println("Link Device 2");

        int nLinkPort2 = pLinkDevice2.nLinkPort;
        // For example, replies with LinkPort 40001 and then 40002 give true; two replies with
        // 40001 give false.
        if(nLinkPort1 != nLinkPort2) return true;

        return false;
    }

    /**
     * Asks the server how to reach device DeviceNo with link type nLinkType through
     * ProcLinkDevice, then opens the session with MakeSession. It returns the connected socket, or
     * null when either step fails.
     */
    Socket ConnectDevice(int DeviceNo, int nLinkType) {
        System.out.println("SERVER MANAGER CONNECT DEVICE ");
        CloudDefine.LinkDevice pLinkDevice = new CloudDefine.LinkDevice();
        pLinkDevice.nDeviceNo = DeviceNo;
        pLinkDevice.nLinkType = nLinkType;

        System.out.println("SERVER MANAGER PROC LINK DEVICE");
        CloudDefine.LinkDevice pLinkDevice1 = null;
        pLinkDevice1 = ProcLinkDevice(pLinkDevice);
        if(pLinkDevice1 == null) {
            System.out.println("SERVER MANAGER PROC LINK DEVICE 1");
            System.out.println("ProcLinkDevice fail - 3\n");
            return null;
        }

        System.out.println("SERVER MANAGER MAKE SESSION");

        Socket nSock = null;
        nSock = MakeSession(pLinkDevice1);
        // A failed session resets the client port to 9100, the same value a successful MakeSession
        // sets.
        if(nSock == null) SetCloudClientPort();

        return nSock;
    }

    /**
     * Connects to the address and port the server returned. Direct links return the socket as soon
     * as it is connected. Relay links first send the relay key and must get back
     * RelayDeviceResponse with a Result that is not positive. Every failure closes the socket and
     * returns null; on success the caller owns the socket and must close it.
     */
    Socket MakeSession(CloudDefine.LinkDevice pLinkDevice) {
        System.out.println("Make Session " + pLinkDevice.szLinkAddr);
        System.out.println("Make Session " + pLinkDevice.nLinkPort);

        Socket nSock = null;
        nSock = OpenSocket(pLinkDevice.szLinkAddr, pLinkDevice.nLinkPort);
        if(nSock == null) {
            System.out.println(" Make Session OpenSocket fail\n");
            return null;
        }

        PrintWriter sockOutput = SocketOutput(nSock);
        BufferedReader sockInput = SocketInput(nSock);

        if(pLinkDevice.nLinkType == CloudDefine.LINKTYPE_RELAY) {
            // With nRelayKey 5123 the line sent is "RelayDevice?RelayType=1&RelayKey=5123"
            // followed by its newline.
            String szMsg = "RelayDevice?RelayType=1&RelayKey=" + pLinkDevice.nRelayKey	+ "\n";
            System.out.println("szMessage   " + szMsg);
            if(!SendMessage(sockOutput, szMsg)) {
                CloseSocket(nSock, sockInput, sockOutput);
                System.out.println("SendMessage fail\n");
                return null;
            }

            String szRecvMsg = RecvMessage(sockInput);
            if(szRecvMsg == null) {
                CloseSocket(nSock, sockInput, sockOutput);
                System.out.println("RecvMessage fail\n");
                return null;
            }

            System.out.println("szMessage   " + szRecvMsg);
            // The reply is split at '?' into command and parameters; a missing part becomes "", so
            // a reply without '?' fails the command check below.
            StringTokenizer st = new StringTokenizer(szRecvMsg, "?");
            String pCommand, pParam;
            if(st.hasMoreTokens()) {
                pCommand = st.nextToken();
            }else{
                pCommand = "";
            }

            if(st.hasMoreTokens()) {
                pParam = st.nextToken();
            }else{
                pParam = "";
            }

            System.out.println("pCommand   " + pCommand + "    " + pCommand.equalsIgnoreCase("RelayDeviceResponse"));
            if(pCommand.equalsIgnoreCase("RelayDeviceResponse") == false) {
                CloseSocket(nSock, sockInput, sockOutput);
                System.out.println("Invalid Command\n");
                return null;
            }

            int nResult = -1;
            st = new StringTokenizer(pParam, "=");
            String pName, pValue, pValue2;
            if(st.hasMoreTokens()) {
                pName = st.nextToken();

            }else{
                pName = "";
            }
            if(st.hasMoreTokens()) {
                pValue = st.nextToken();
                // RecvMessage ends every reply with '\0' in place of the newline, so stripping
                // non-digits turns "0\0" into "0" before parseInt.
                pValue2 = pValue.replaceAll("[^0-9]", "");

            }else{
                pValue = "";
                pValue2 = "";
            }

            System.out.println("pName   " + pName);
            System.out.println("pName   " + pValue);
            if(pName != "" || pValue != "") {
                if(pName.equalsIgnoreCase("Result")) {
                    nResult = Integer.parseInt(pValue2);

                } else {
                    System.out.println("Invalid Token\n");
                }
            }
            System.out.println("Result ====" + nResult);

            // The socket is kept when Result is 0, and also when no Result token was read, because
            // nResult then stays at -1. For example, "Result=2" closes the socket and returns
            // null.
            if(nResult > 0) {
                CloseSocket(nSock, sockInput, sockOutput);
                System.out.println("Result Error: " + nResult);
                return null;
            }
        }

        // Runs only on the success path; every failure above has already returned null.
        SetCloudClientPort();

        return nSock;
    }
    void SetCloudClientPort() {
        m_nCloudClientPort = 9100;
    }

    /**
     * Splits on '.' and requires each of the first four parts to parse as an integer from 0 to
     * 255. Parts after the fourth are not examined.
     */
    public boolean IsIpAddr(String pAddr) {



        int n = 4;
        int nValue;
        String pValue = "";
        boolean bIp= true;

        System.out.println("pAddr   "	+ pAddr + "  ");
        StringTokenizer st = new StringTokenizer(pAddr, ".");
        while(n > 0) {
            if(st.hasMoreTokens()) {
                pValue = st.nextToken();

            }
            System.out.println(pValue);
            if(pValue == null) {
                bIp = false;
                break;
            }


            try {
                nValue = Integer.parseInt(pValue);
                if(nValue < 0 || nValue > 255) {
                    bIp = false;
                    break;
                }
            } catch(Exception e) {
                bIp = false;
                break;
            }
            n--;
        }
        return bIp;
    }
    /**
     * A dotted IPv4 string is returned unchanged. Any other input must be a full URL: its host is
     * resolved through DNS, and the numeric address is returned. nDomainName is not read.
     */
    public String GetAddrByName(String nDomainName,String nAddr) {
        if(IsIpAddr(nAddr) == true) {
            System.out.println("IsIpAddr:"+nAddr);
            return nAddr;
        }
        InetAddress inetAddr = null;

        URL
                urlAddr = null;
        try {
            // The URL constructor needs a scheme, so a bare host name such as "example.com" raises
            // MalformedURLException and gives null.
            urlAddr = new URL(nAddr);

            try {
                inetAddr = InetAddress.getByName(urlAddr.getHost());
            } catch (UnknownHostException exc) {
            }

            String szAddr = inetAddr.getHostAddress();
            System.out.println("Public IP Address of: " + szAddr);

            return szAddr;
        } catch (MalformedURLException exc) {
            System.out.println("Invalid URL");
            return null;
        }

    }


    /**
     * Returns a connected socket, or null after closing it when setup or connect fails. szAddr may
     * be an IP string or a host name, because InetSocketAddress resolves names itself.
     */
    public Socket OpenSocket(String szAddr, int nPort) {
        Socket	newSocket = null;
        boolean ret;
        try {
            newSocket = new Socket();
            System.out.println("Socket Created");

            // Both buffers are 10240 bytes, far larger than the one-line requests and replies sent
            // here.
            newSocket.setReceiveBufferSize(10240);
            newSocket.setSendBufferSize(10240);

            ret = true;
            // SO_REUSEADDR allows rebinding to a local address still in TIME_WAIT; TCP_NODELAY
            // sends each short request at once instead of holding it for Nagle coalescing.
            newSocket.setReuseAddress(true);
            newSocket.setTcpNoDelay(true);
            // A read waits at most 20 s, so RecvMessage's deadline is reached even when no
            // reply comes.
            newSocket.setSoTimeout(20000);


            // The resolved address returned here is not used; the InetSocketAddress below resolves
            // szAddr again.
            GetAddrByName("", szAddr);

            InetSocketAddress nSocAddr = new InetSocketAddress(szAddr, nPort);

            try {
                // The connect waits at most 3 s; any exception, including the timeout, is caught
                // and takes the close-and-null path below.
                newSocket.connect(nSocAddr, 3000);
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }

            if(ret == false) {
                CloseSocket(newSocket, sockInput, sockOutput);
                System.out.println("connect fail\n");
                return null;
            }

        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e.getCause());
            CloseSocket(newSocket, sockInput, sockOutput);
            return null;
        }

        return newSocket;
    }

    /**
     * Wraps the socket's input stream in the platform default charset; the result is null when the
     * stream cannot be obtained, for example on a closed socket.
     */
    public BufferedReader SocketInput(Socket nSock) {
        BufferedReader sockInput = null;
        try {

            sockInput = new BufferedReader(new InputStreamReader(nSock.getInputStream()));

        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e.getCause());
        }

        return sockInput;
    }

    /**
     * Auto-flush is on, so each println is pushed to the socket right away; the result is null
     * when the stream cannot be obtained.
     */
    public PrintWriter SocketOutput(Socket nSock) {
        PrintWriter sockOutput = null;
        try {
            sockOutput = new PrintWriter(nSock.getOutputStream(), true);

        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e.getCause());
        }

        return sockOutput;
    }

    /**
     * Closes the reader, the writer and then the socket; it does nothing when nSock is null, and
     * errors during closing are only logged.
     */
    public void CloseSocket(Socket nSock, BufferedReader sockInput, PrintWriter sockOutput) {

        if (nSock != null) {
            try {
                if (sockInput != null) sockInput.close();
                if (sockOutput != null) sockOutput.close();
                nSock.close();
            } catch (Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e.getCause());
            }
        }
    }

    public BufferedReader GetSocketInput(){
        return null;
    }

    public PrintWriter GetSocketOutput(){
        return null;
    }

    /**
     * Writes the message and returns true as soon as a println completes without an exception. A
     * write that throws is retried every 5 ms until the 10 ms deadline, after which false is
     * returned.
     */
    public boolean SendMessage(PrintWriter sockOutput, String szMessage) {
        long nTime	= 0;
        int szLength = szMessage.length();
        nTime = System.currentTimeMillis() + 10l;    // give up after 10 ms
        while (System.currentTimeMillis() < nTime) {
            try {
                // println adds the platform line separator after the text, so a request that
                // already ends in "\n" is sent with a second line break.
                sockOutput.println(szMessage);
            } catch (Exception e1) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            // The writer already flushes on println; this explicit flush also covers a writer made
            // without auto-flush.
            sockOutput.flush();
            return true;
        }

        return false;
    }

    /**
     * Parses parameters such as "DeviceNo=12&DeviceId=cam01&PrivatePort=9000\0" into a DeviceInfo:
     * nDeviceNo 12, szDeviceId "cam01", nPrivatePort 9000. It returns null when Result is 1 or
     * when a name is unknown; a token with no name or value stops parsing and returns the fields
     * read so far.
     */
    CloudDefine.DeviceInfo parseGetDeviceInfoResponseParam(String strMessage) {
        System.out.println(" parseGetDeviceInfoResponseParam ****");
        CloudDefine.DeviceInfo pDeviceInfo = new CloudDefine.DeviceInfo();
        StringTokenizer st = new StringTokenizer(strMessage, "&");
        String pName = null;
        String pValue = null;
        int nResult = 0;

        while(st.hasMoreTokens()) {
            String pToken = st.nextToken();
            StringTokenizer p = new StringTokenizer(pToken, "=");
            if(p.hasMoreTokens()) {
                pName = p.nextToken();

            }
            if(p.hasMoreTokens()) {
                pValue = p.nextToken();

            }
            System.out.println(pName + "    " + pValue);
            if(pName == null || pValue == null) {
                break;
            }

            // Only Result 1 rejects the reply; any other number, such as 0 or 2, lets parsing
            // continue.
            if(pName.equalsIgnoreCase("Result")) {
                pValue = pValue.replaceAll("[^0-9]", "");
                nResult = Integer.parseInt(pValue);
                if(nResult == 1){
                    return null;
                }
            } else if(pName.equalsIgnoreCase("DeviceNo")) {
                // Numeric fields drop every non-digit, which removes the trailing '\0' when the
                // field comes last, so "12\0" becomes 12.
                pValue = pValue.replaceAll("[^0-9]", "");
                pDeviceInfo.nDeviceNo = Integer.parseInt(pValue);
            } else if(pName.equalsIgnoreCase("DeviceId")) {
                // Text fields are stored unchanged, so a text field that comes last keeps the
                // trailing '\0'.
                pDeviceInfo.szDeviceId = pValue;
            } else if(pName.equalsIgnoreCase("ModelName")) {
                pDeviceInfo.szModelName = pValue;
            } else if(pName.equalsIgnoreCase("MacAddr")) {
                pDeviceInfo.szMacAddr = pValue;
            } else if(pName.equalsIgnoreCase("PrivateAddr")) {
                System.out.println("PRIVATE ADDRESS === "+pValue);
                pDeviceInfo.szPrivateAddr = pValue;
            } else if(pName.equalsIgnoreCase("PrivatePort")) {
                pValue = pValue.replaceAll("[^0-9]", "");
                pDeviceInfo.nPrivatePort = Integer.parseInt(pValue);
                System.out.println("PRIVATE PORT === "+pDeviceInfo.nPrivatePort);
            } else if(pName.equalsIgnoreCase("UpnpAddr")) {
                pDeviceInfo.szUpnpAddr = pValue;
            } else if(pName.equalsIgnoreCase("UpnpPort")) {
                pValue = pValue.replaceAll("[^0-9]", "");
                pDeviceInfo.nUpnpPort = Integer.parseInt(pValue);
            } else if(pName.equalsIgnoreCase("StunAddr")) {
                pDeviceInfo.szStunAddr = pValue;
            } else if(pName.equalsIgnoreCase("StunPort")) {
                pValue = pValue.replaceAll("[^0-9]", "");
                pDeviceInfo.nStunPort = Integer.parseInt(pValue);
            } else    {
                System.out.println("Invalid Token\n");
                return null;
            }

        }

        return pDeviceInfo;
    }

    CloudDefine.LinkDevice  parseLinkDeviceResponseParam(String strMessage) {
        System.out.println("RESPONSE "+strMessage);
        CloudDefine.LinkDevice  pLinkDevice = new CloudDefine.LinkDevice ();
        String pCommand, pParam;
        StringTokenizer st = new StringTokenizer(strMessage, "?");
        if(st.hasMoreTokens()) {
            pCommand = st.nextToken();
        }

        if(st.hasMoreTokens()) {
            pParam = st.nextToken();
        }else{
            pParam ="";
        }

        String pName = null;
        String pValue = null;
        // With no '?' in the message, pParam is "" and an empty LinkDevice is returned.
        st = new StringTokenizer(pParam, "&");
        while(st.hasMoreTokens()) {
            String pToken = st.nextToken();
            StringTokenizer p = new StringTokenizer(pToken, "=");
            if(p.hasMoreTokens()) {
                pName = p.nextToken();

            }
            if(p.hasMoreTokens()) {
                pValue = p.nextToken();

            }
            if(pName == null || pValue == null) {
                break;
            }
            System.out.println(pName + "   " + pValue);
            if(pName.equalsIgnoreCase("Result")) {
                int nResult = Integer.parseInt(pValue.replaceAll("[^0-9]", ""));
                // A non-zero result means the server refused the link: null, like an unknown field.
                if(nResult != 0){
                    return null;
                }
            } else if(pName.equalsIgnoreCase("DeviceNo"))	{
                // DeviceNo and LinkType are parsed without stripping, so their value must be
                // digits only.
                pLinkDevice.nDeviceNo=Integer.parseInt(pValue);
            } else	if(pName.equalsIgnoreCase("LinkType"))	{
                pLinkDevice.nLinkType=Integer.parseInt(pValue);
            }else	if(pName.equalsIgnoreCase("LinkAddr"))		{
                pLinkDevice.szLinkAddr=pValue;
            }else	if(pName.equalsIgnoreCase("LinkPort"))	{
                // LinkPort and RelayKey keep only digits and dots, so a trailing '\0' is removed
                // before parsing.
                pValue=pValue.replaceAll("[^\\d.]", "");
                pLinkDevice.nLinkPort=Integer.parseInt(pValue);
            }else	if(pName.equalsIgnoreCase("RelayKey"))	{
                pValue=pValue.replaceAll("[^\\d.]", "");
                pLinkDevice.nRelayKey=Integer.parseInt(pValue);
            }else {
                System.out.println("Invalid Token\n");
                return null;
            }

        }
        System.out.println("RETURN LINK DEVICE");
        return pLinkDevice;
    }
    /**
     * Reads a single "Name=Value" pair and returns its value as an int. For example, "Count=5\0"
     * gives 5, and an empty message gives 0. Only a Count value is stripped of non-digits first.
     */
    int  parseInfoCount(String Message) {

        StringTokenizer st = new StringTokenizer(Message, "=");
        String pName = null;
        String pValue = null;
        int nResult =0;
        if(st.hasMoreTokens()) {
            pName = st.nextToken();
            pValue = st.nextToken();
        }

        if(pName == null || pValue == null) {
            return 0;
        }

        if(pName.equalsIgnoreCase("Count")){
            pValue = pValue.replaceAll("[^0-9]", "");
            nResult = Integer.parseInt(pValue);
        }else{
            nResult = Integer.parseInt(pValue);
        }
        return nResult;
    }


    void parseErrorResponse(String strMessage) {
    }


    /**
     * Returns the text between the first and second '?' when the command before the first '?'
     * matches strCommand, ignoring case. Otherwise it returns null, and it also returns null when
     * nothing follows the command. For example, "LinkDeviceResponse?Result=0\0" with
     * "LinkDeviceResponse" gives "Result=0\0".
     */
    String	parseResponse(String strMessage, String strCommand) {
        StringTokenizer st = new StringTokenizer(strMessage, "?");
        String pCommand;
        if(st.hasMoreTokens()) {
            pCommand = st.nextToken();

            System.out.println("Command " + pCommand);
            if(pCommand.equalsIgnoreCase(strCommand)) 	{
                if(st.hasMoreTokens()) {
                    String pParam = st.nextToken();

                    System.out.println("Response Param " + pParam);
                    return pParam;
                }
            }
        }
        return null;
    }

    /**
     * Builds a user/device lookup line from a number; an unknown command gives null.
     */
    String processMessage(String pCommand, int nDeviceNo) {
        String szMessage = null;

        if(pCommand.equalsIgnoreCase("GetDeviceUserEx")){
            // The number is sent under the DeviceId key for this command and under UserId for the
            // next one.
            szMessage="GetDeviceUserEx?DeviceId=" + nDeviceNo + "\n";
        }else if(pCommand.equalsIgnoreCase("GetUserDeviceEx")){
            szMessage="GetUserDeviceEx?UserId=" + nDeviceNo + "\n";
        }else{
            szMessage = null;
        }

        return szMessage;
    }

    /**
     * Builds a GetDeviceInfo request line from the identifiers in pDeviceInfo; an unknown command
     * gives null.
     */
    String processMessage(String pCommand,CloudDefine.DeviceInfo pDeviceInfo)
    {
        String szMessage = null;


        if(pCommand.equalsIgnoreCase("GetDeviceInfo")) {
            // The key is chosen in order: a positive nDeviceNo first, then a non-empty szDeviceId,
            // then a non-empty szMacAddr; when none is set the result is null. For example,
            // nDeviceNo 12 gives "GetDeviceInfo?DeviceNo=12\n" whatever the other fields hold.
            if(pDeviceInfo.nDeviceNo > 0) {

                szMessage = "GetDeviceInfo?DeviceNo=" + pDeviceInfo.nDeviceNo + "\n";

            } else if(pDeviceInfo.szDeviceId.length() > 0) {

                szMessage = "GetDeviceInfo?DeviceId=" + pDeviceInfo.szDeviceId + "\n";
            } else if(pDeviceInfo.szMacAddr.length() > 0) {

                szMessage = "GetDeviceInfo?MacAddr=" + pDeviceInfo.szMacAddr + "\n";
            } else {
                szMessage = null;
            }
        }
        else
            szMessage = null;
        System.out.println("szMessage "	+ szMessage);

        return szMessage;
    }

    String		processMessage(String pCommand) {


        String szMessage = null;


        if(pCommand.equalsIgnoreCase("GetDeviceInfoEx")) {

            // Offset and Limit are always 0 in this request line.
            szMessage = "GetDeviceInfoEx?Offset=0&Limit=0\n";
        }else
            szMessage = null;


        return szMessage;
    }

    /**
     * For nDeviceNo 7 and nLinkType 1 the line is "LinkDevice?DeviceNo=7&LinkType=1\n".
     */
    String processMessage(String pCommand,CloudDefine.LinkDevice pLinkDevice) {
        String szMessage = null;
        if(pCommand.equalsIgnoreCase("LinkDevice")) {
            szMessage = "LinkDevice?DeviceNo="
                    + pLinkDevice.nDeviceNo + "&LinkType="
                    + pLinkDevice.nLinkType + "\n";
        } else {
            szMessage = null;
        }
        return szMessage;
    }

    /**
     * Looks up one device on the GlobalACS server by number, id or MAC address and returns the
     * parsed DeviceInfo, or null. The socket is closed on every path after it opens.
     */
    CloudDefine.DeviceInfo ProcGetDeviceInfo(CloudDefine.DeviceInfo pDeviceInfo) {

        Socket socket = OpenSocket(GlobalACS.m_strCloudServerAddress, GlobalACS.m_iCloudServerPort);
        if(socket == null) {
            System.out.println("Proc Get Device Info OpenSocket fail\n");
            return null;
        }
        PrintWriter sockOutput = SocketOutput(socket);
        BufferedReader sockInput = SocketInput(socket);

        String szRequest;
        szRequest = processMessage("GetDeviceInfo",pDeviceInfo);
        System.out.println("Request " + szRequest);

        if(!SendMessage(sockOutput, szRequest)) {
            System.out.println("Send Request Failed");
            CloseSocket(socket, sockInput, sockOutput);
            return null;
        }

        String szRecvMsg = RecvMessage(sockInput);	// API to get message from the server

        if(szRecvMsg == null) {
            CloseSocket(socket, sockInput, sockOutput);
            return null;
        }

        String szResponse;
        // Any reply containing "Error" anywhere, even inside a field value, is treated as a
        // failure and leaves GlobalACS.m_gConnectInfo unchanged.
        if(szRecvMsg.contains("Error")) {
            parseErrorResponse(szRecvMsg);
            CloseSocket(socket, sockInput, sockOutput);
            return null;
        }else{
            szResponse = parseResponse(szRecvMsg, "GetDeviceInfoResponse");
            // Also stores the result in the shared GlobalACS.m_gConnectInfo, which is overwritten,
            // with null if the server reports Result=1 or answers another command.
            GlobalACS.m_gConnectInfo = szResponse == null ? null : parseGetDeviceInfoResponseParam(szResponse);
            System.out.println("Proc GetDevice Info" + pDeviceInfo.toString());

        }

        CloseSocket(socket, sockInput, sockOutput);
        return GlobalACS.m_gConnectInfo;
    }

    /**
     * Requests the device list from the GlobalACS server and returns it, also storing it in
     * GlobalACS.m_gConnectInfoEx.
     */
    public ArrayList<CloudDefine.DeviceInfo> ProcGetDeviceInfoEx(CloudDefine.DeviceInfo pDeviceInfo) {
        System.out.println("1");

        Socket socket = OpenSocket(GlobalACS.m_strCloudServerAddress, GlobalACS.m_iCloudServerPort);
        if(socket == null) {
            System.out.println("Proc Get Device Info OpenSocket fail\n");
            return null;
        }
        System.out.println("2");
        PrintWriter sockOutput = SocketOutput(socket);
        BufferedReader sockInput = SocketInput(socket) ;

        String szRequest;
        szRequest = processMessage("GetDeviceInfoEx");
        System.out.println("Request " + szRequest);

        if(!SendMessage(sockOutput, szRequest)) {
            System.out.println("Send Request Failed");
            CloseSocket(socket, sockInput, sockOutput);
            return null;
        }

        // The reply is read with CloudUtil.RecvMessage_Multi and a 4096 argument, not the
        // single-line RecvMessage, because the list spans several lines.
        String  szRecvMsg = CloudUtil.RecvMessage_Multi(sockInput,4096);	// API to get message from the server

        if(szRecvMsg == null) {
            CloseSocket(socket, sockInput, sockOutput);
            // When no reply arrives, the list stored by an earlier call is returned unchanged
            // instead of null.
            return GlobalACS.m_gConnectInfoEx;
        }

        String szResponse;
        if(szRecvMsg.contains("Error")) {
            parseErrorResponse(szRecvMsg);
            CloseSocket(socket, sockInput, sockOutput);
            return null;
        }else{
            szResponse = parseResponse(szRecvMsg, "GetDeviceInfoExResponse");
            // Replaces the shared GlobalACS.m_gConnectInfoEx list on every call that gets a reply,
            // with null when the reply is another command.
            GlobalACS.m_gConnectInfoEx = szResponse == null ? null : parseGetDeviceInfoExResponseParam(szResponse);
            System.out.println("Proc GetDevice Ex Info" + pDeviceInfo.toString());
        }

        CloseSocket(socket, sockInput, sockOutput);
        return GlobalACS.m_gConnectInfoEx;
    }

    /**
     * Splits the reply on newlines, skips the first line and parses each remaining line as one
     * device record.
     */
    private ArrayList<CloudDefine.DeviceInfo> parseGetDeviceInfoExResponseParam(String szResponse) {
        ArrayList<CloudDefine.DeviceInfo> m_DeviceInfoExList = new ArrayList<CloudDefine.DeviceInfo>();

        StringTokenizer p = new StringTokenizer(szResponse, "\n");
        String szMsg = "";
        if(p.hasMoreTokens()) {
            szMsg = p.nextToken();
        }

        while(p.hasMoreTokens()) {
            szMsg = p.nextToken();
            szMsg =  szMsg.replace("\n","");
            System.out.println("Response  == "+szMsg);
            if(szMsg != null) {
                CloudDefine.DeviceInfo pDeviceInfo = parseGetDeviceInfoResponseParam(szMsg);
                // Records that parse to null (Result 1 or an unknown field) are left out, so the
                // list can be shorter than the number of lines and may be empty.
                if(pDeviceInfo != null)	m_DeviceInfoExList.add(pDeviceInfo);
            }
        }

        return m_DeviceInfoExList;
    }

    /**
     * Reads one character at a time until a newline or until 20 s have passed. On a newline it
     * returns the text with that newline replaced by '\0', so "Result=0\n" comes back as
     * "Result=0\0". On the deadline, an interrupt or another error it returns null.
     */
    public String RecvMessage(BufferedReader sockInput) {
        System.out.println("REceive MEssage");
        StringBuilder sb = new StringBuilder();
        try {

            int nChar = 0;
            long nTime = System.currentTimeMillis() + 20000l;	// give up after 20 seconds

            while(System.currentTimeMillis() < nTime) {
                try {
                    // A read that throws, such as the 20 s socket timeout, is followed by a 5 ms
                    // pause; nChar then keeps its previous value.
                    nChar = sockInput.read();
                } catch (Exception e) {
                    Thread.sleep(5);
                }

                // A value of 0 is skipped, and so is -1, which marks end of stream, so after the
                // peer closes the loop keeps polling until the deadline.
                if(nChar > 0) {
                    sb = sb.append((char)nChar);
                    if(nChar == '\n') {

                        return sb.toString().replace("\n","\0");

                    }

                }
            }

            return null;
        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e.getCause());
        }

        return null;
    }

    /**
     * Sends a LinkDevice request to the ConfigManager server and returns the parsed LinkDevice, or
     * null when the connection, the send or the receive fails, the reply names another command, or
     * the reply is rejected.
     */
    CloudDefine.LinkDevice ProcLinkDevice(CloudDefine.LinkDevice pLinkDevice)
    {
        System.out.println("SERVER MANAGER PROC LINK DEVICE");
        Socket socket = OpenSocket(CONFIG_MANAGER.GetCloudServerAddr(), CONFIG_MANAGER.GetCloudServerPort());
        if(socket == null) {
            System.out.println("Proc Link Device OpenSocket fail\n");
            return null;
        }
        PrintWriter sockOutput = SocketOutput(socket);
        BufferedReader sockInput = SocketInput(socket);

        String szRequest;
        szRequest = processMessage("LinkDevice",pLinkDevice);
        System.out.println("PROC LINK DEVICE Request " + szRequest);

        System.out.println("SERVER MANAGER SEND DEVICE");
        if(!SendMessage(sockOutput, szRequest)) {
            System.out.println("Send Request Failed");
            CloseSocket(socket, sockInput, sockOutput);
            return null;
        }

        System.out.println("SERVER MANAGER RECEIVE DEVICE");
        String szRecvMsg = RecvMessage(sockInput);	// API to get message from the server
        System.out.println("Response " + szRecvMsg);
        if(szRecvMsg == null) {
            System.out.println("RESPONSE == null");
            CloseSocket(socket, sockInput, sockOutput);
            return null;
        }
        System.out.println("RESPONSE 2"+ szRecvMsg);
        System.out.println("RESPONSE 3"+ "LinkDevice");
        // parseResponse only checks that the reply is a LinkDeviceResponse; the full message, not
        // the extracted parameters, is what goes to parseLinkDeviceResponseParam, which splits off
        // the command again.
        String szResponse = parseResponse(szRecvMsg, "LinkDeviceResponse");
        if(szResponse != null) {
            System.out.println("RESPONSE 1"+ szRecvMsg);
            pLinkDevice = parseLinkDeviceResponseParam(szRecvMsg);
            CloseSocket(socket, sockInput, sockOutput);
            return pLinkDevice;
        }else{
            CloseSocket(socket, sockInput, sockOutput);
            return null;
        }

    }
}
