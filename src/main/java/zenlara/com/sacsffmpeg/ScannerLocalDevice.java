/*
 * Finds devices on the local network over UDP. StartScanner stops any earlier scan, then starts a
 * receive thread bound to PORTRECV and a send thread that sends one Scan request carrying
 * m_strScanKey to PORTSEND. The receive thread joins incoming datagrams into text, takes one
 * newline-ended reply per datagram and parses it with parsingScanDevice. Each reply carrying the
 * same key goes to the listener, called on that receive thread. StopScanner sets each Runnable's
 * stop flag and closes its socket so a blocked call returns.
 */
package zenlara.com.sacsffmpeg;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.StringTokenizer;

///////////////////////////////////////////////////////////////////////
//     --->	Scan?Key=<scan key>
//     <---	Scan?Result=..&Key=..&ModelName=..&MacAddr=..&PrivateAddr=..&PrivatePort=..\n
////////////////////////////////////////////////////////////////////

/**
 * 스캐너 객체를 생성하고 관리한다.
 *
 */
public class ScannerLocalDevice {

	/** 장치에서 정보를 수집하는 송신 Listener Port */
	private static int PORTSEND = 9701;
	/** 장치에서 정보를 수집하는 수신 Listener Port */
	private static int PORTRECV = 9702;

	/** 장치를 검색하는 쓰레드 */
	private Thread			m_thSocketRecv		= null;
	/** 장치를 검색하는 Runnable */
	private RunableSocketRecv m_RunableSocketRecv	= null;
	/** 장치를 검색하는 쓰레드 */
	private Thread			m_thSocketSend		= null;
	/** 장치를 검색하는 Runnable */
	private RunableSocketSend m_RunableSocketSend	= null;

	/** 스캔 키값*/
	private String m_strScanKey = "";

	/** 리스너 */
	private ScannerListener   m_Listener    = null;


	private BufferedReader file;

	/**
	 * 장치를 검색하기위해 UDP소켓통신을 한다.
	 *
	 * @param l 리스너
	 */
	public ScannerLocalDevice(ScannerListener l) {
		m_Listener = l;
		// Replies whose Key value differs from this string are discarded by parsingScanDevice.
		m_strScanKey = "1134567877";
	}

	/**
	 * 스캐너를 시작한다.
	 */
	public void StartScanner() {
		//스캐너 종료
		StopScanner();

		//Receive 쓰레드
		this.m_RunableSocketRecv = new RunableSocketRecv();
		// Each call creates new Runnables and threads; StopScanner has already ended those held
		// from the previous call.
		this.m_thSocketRecv = new Thread(m_RunableSocketRecv);
		this.m_thSocketRecv.start();


		//Send 쓰레드
		this.m_RunableSocketSend = new RunableSocketSend();
		this.m_thSocketSend = new Thread(m_RunableSocketSend);
		this.m_thSocketSend.start();
	}

	/**
	 * 스캐너를 중지한다.
	 */
	public void StopScanner() {

        //Receive 종료
		if (m_RunableSocketRecv != null)
			m_RunableSocketRecv.Stop();

		// Send 종료
		if (m_RunableSocketSend != null)
            m_RunableSocketSend.Stop();
	}

	/**
	 * 응답받은 데이터를 파싱한다.
	 *
	 * @param data 수신한 데이터
	 *
	 * @return 변경된 스캔데이터
	 */
	private DeviceListItem parsingScanDevice(String data)
	{

		int Result = 0;
		int PrivatePort = 0;
		String Key = "";
		String ModelName = "";
		String MacAddr = "";
		String PrivateAddr = "";
		String parm = "";
		String value = "";

		// Only the text between the first and second '?' is parsed: for
		// Scan?Result=0&Key=K&PrivatePort=80 that is Result=0&Key=K&PrivatePort=80.
		StringTokenizer str_chk = new StringTokenizer(data, "?");

		if (str_chk.hasMoreTokens())
			parm = str_chk.nextToken();
		if (str_chk.hasMoreTokens())
			value = str_chk.nextToken();
		else
			value = "";

		value = value.replace("\n", "");

		str_chk = new StringTokenizer(value, "&");

		parm = null;
		while (str_chk.hasMoreTokens()) {
			String pair = str_chk.nextToken();
			StringTokenizer strTok = new StringTokenizer(pair,
				"=");
			if (strTok.hasMoreTokens())
				parm = strTok.nextToken();
			if (parm == "")
				continue;
			// A name with no value after '=', such as a pair written MacAddr=, rejects the whole
			// reply.
			if (strTok.hasMoreTokens()) {
				value = strTok.nextToken();
			} else {
				return null;
			}

			if (parm.equalsIgnoreCase("Result")) {
				// A non-numeric Result or PrivatePort throws NumberFormatException, which reaches
				// the receive loop's catch and ends that thread.
				if (value.length() > 0)
					Result = Integer.parseInt(value);
			} else if (parm.equalsIgnoreCase("Key")) {
				Key = value;
			} else if (parm.equalsIgnoreCase("ModelName")) {
				ModelName = value;
			} else if (parm.equalsIgnoreCase("MacAddr")) {
				MacAddr = value;
			} else if (parm.equalsIgnoreCase("PrivateAddr")) {
				PrivateAddr = value;
			} else if (parm.equalsIgnoreCase("PrivatePort")) {
				if (value.length() > 0)
					Result = Integer.parseInt(value);
				PrivatePort = Result;
			} else {
				// Any unrecognised name rejects the whole reply.
				return null;
			}
		}
		// Only the key decides whether a DeviceListItem is built; the Result value does not, and
		// the first constructor argument is always empty.
		if(Key.compareTo(m_strScanKey) == 0)
		{
			return new DeviceListItem("", PrivateAddr, PrivatePort, ModelName, MacAddr);
		}
		return null;
	}

	/**
	 * 스캐너 리스너를 전달한다.
	 *
	 */
	public interface ScannerListener {
		void OnScannerOccurred(DeviceListItem item);
	}

	/**
	 * 장치로부터 응답받은 데이터를 처리한다.
	 *
	 */
	private class RunableSocketRecv implements Runnable {

		DatagramSocket m_dsRecv = null;

		private boolean m_bAliveStop = false;

		/**
		 * Runs on the caller's thread. Closing the socket makes a blocked receive throw, the 200
		 * ms sleep gives run time to exit, and a thread still alive is then interrupted. The wait
		 * happens only when the socket exists.
		 */
		public void Stop() {
            try
            {
            	m_bAliveStop = true;

            	if(m_dsRecv != null)
            	{
	                if (true == m_dsRecv.isConnected())
	                {
	                	m_dsRecv.disconnect();
	                }
	                if(m_dsRecv.isClosed() == false){
	                	m_dsRecv.close();
	                }
	                Thread.sleep(200);
                    if (m_thSocketRecv != null && Thread.State.TERMINATED != m_thSocketRecv.getState())
                    {
                    	m_thSocketRecv.interrupt();
                    }
            	}
            }
            catch (InterruptedException e)
            {
                ;
            }
		}

		@Override
		public void run() {
			// Datagrams longer than 512 bytes are cut to the buffer size.
			byte[] msg = new byte[512];
			try {
				try {
					InetAddress ia = InetAddress.getByName("0.0.0.0");
					// Binds PORTRECV on all local addresses; if binding fails, the error is
					// printed and m_dsRecv stays null.
					m_dsRecv = new DatagramSocket(PORTRECV, ia);
					m_dsRecv.setBroadcast(true);
				} catch (IOException e) {
					e.printStackTrace();
				}
				DatagramPacket dp = new DatagramPacket(msg, msg.length);
				String line = new String(dp.getData(), 0, dp.getLength());
				String strReceipt = "";
				// Ends when Stop sets the flag or interrupts the thread; a closed socket also ends
				// it through the exception thrown by receive.
				while (!Thread.currentThread().isInterrupted() && !m_bAliveStop) {
					System.out.println("ready");
					if(m_dsRecv!=null)
						m_dsRecv.receive(dp);
					line = new String(dp.getData(), 0, dp.getLength());

					strReceipt += line;

					System.out.println("수신된 데이터 : " + strReceipt);

					if( m_Listener != null )
					{
						// Only the first complete line is taken per pass. For text A\nB\n, A is
						// delivered now and B after the next datagram arrives.
						int index = strReceipt.indexOf("\n");
						if(-1 != index)
						{
							String strtoken = strReceipt.substring(0, index);
							DeviceListItem item = parsingScanDevice(strtoken);
							if(item != null)
								m_Listener.OnScannerOccurred(item);
							strReceipt = strReceipt.substring(index + 1);
						}
					}

					Thread.sleep(100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				System.out.println("RunableSocketRecv Thread End");
			}
		}
	}

	/**
	 * 장치로부터 응답받은 데이터를 요청한다.
	 *
	 */
	private class RunableSocketSend implements Runnable {
		DatagramSocket m_dsSend = null;

		private boolean m_bAliveStopSend = false;


		public void Stop() {
            try
            {
            	m_bAliveStopSend = true;

            	if(m_dsSend != null)
            	{
	                if (true == m_dsSend.isConnected())
	                {
	                	m_dsSend.disconnect();
	                }
	                if(m_dsSend.isClosed() == false){
	                	m_dsSend.close();
	                }
	                Thread.sleep(200);
                    if (m_thSocketSend != null && Thread.State.TERMINATED != m_thSocketSend.getState())
                    {
                    	m_thSocketSend.interrupt();
                    }
            	}
            }
            catch (InterruptedException e)
            {
                ;
            }
		}

		@Override
		public void run() {
			try {
				// broadcast 할 데이터
				m_dsSend = new DatagramSocket();
				m_dsSend.setBroadcast(true);

				// SCAN_ADDRESS setting (runs and tests point it at 127.0.0.1); the listener is the search screen
				InetAddress inetAddrBroadCast = InetAddress.getByName(GlobalSingleton.getInstance((Context) m_Listener).getString("SCAN_ADDRESS", "255.255.255.255"));

				str = "Scan?Key="+m_strScanKey+"\\n";
				byte[] sendData = str.getBytes();

				// send 패킷 생성
				DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, inetAddrBroadCast, PORTSEND);

				// broadcast send
				m_dsSend.send(sendPacket);

				try {
					// The socket stays open one second after the single send and is then closed;
					// replies are read only by the receive thread on PORTRECV.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				m_dsSend.close();

				System.out.println("server ip : " + sendPacket.getAddress() + " , server port : " +
						sendPacket.getPort());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				System.out.println("RunableSocketSend Thread End");
			}
		}// /run
	}// \RunableSocketSend
	/**
	 * Written by the send thread just before it sends.
	 */
	private String str; // 서버로 전송할 문자열

}
