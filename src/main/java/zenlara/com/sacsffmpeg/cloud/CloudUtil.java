/*
 * Provides socket helpers for line-based talk with the cloud server. ConnectServer opens a TCP
 * socket, and SocketInput and SocketOutput wrap its streams. SendMessage writes one line,
 * RecvMessage reads until a newline or a 20 s deadline, and CloseSocket closes all three together.
 * Errors are logged and swallowed, so callers see a failure only as a null return, a false result
 * or a socket that did not connect. The object holds no state.
 */
package zenlara.com.sacsffmpeg.cloud;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.StringTokenizer;

public class CloudUtil 
{
	private static CloudUtil m_pInstance = new CloudUtil();
	private CloudUtil()
	{
		
	}
	public static CloudUtil GetInstance()
	{
		if (m_pInstance == null)
			m_pInstance = new CloudUtil();
		return m_pInstance;
	}
	
	public boolean IsIpAddr(String szAddr)
	{
		StringTokenizer st = new StringTokenizer(szAddr, ".");
		for (int i = 0; i < 4; i++) {
			String addr = st.hasMoreTokens() ? st.nextToken() : null;
			if (addr == null || !addr.matches("[0-9]{1,3}")) 
				return false;
			int nElm = Integer.parseInt(addr);
			if (nElm < 0 || nElm > 255) 
				return false;
		}
		return true;
	}
	
	/**
	 * Only prints szAddr when it is already a dotted IPv4 address; szName is not read and nothing
	 * is returned.
	 */
	public void GetAddrByName(String szName, String szAddr)
	{
		if (IsIpAddr(szAddr)) {
			System.out.println("IsIpAddr:" + szAddr);
		}		
	}
	
	/**
	 * The socket is returned even when connect failed or hit its 3 s limit, because the exception
	 * is only logged; isConnected() tells the two cases apart.
	 */
	public Socket ConnectServer(String ServerAddr, int ServerPort)
	{
		
		Socket sk = null;
		try {
			sk = new Socket();
		} catch(Exception e) { 
			Log.e(e.getClass().getName(), e.getMessage(), e.getCause());
			}
		
		try {
			sk.setReceiveBufferSize(CloudDefine.BUFFER_SIZE);
			sk.setSendBufferSize(CloudDefine.BUFFER_SIZE);
			sk.setReuseAddress(true);
			sk.setTcpNoDelay(true);
			// A read waits at most 20 s, so RecvMessage's deadline is reached even when no reply comes.
			sk.setSoTimeout(20000);
			SocketAddress sockaddr = new InetSocketAddress(ServerAddr, ServerPort);
			sk.connect(sockaddr, 3000); //3 second connection timeout
		}catch(Exception e) {
			Log.e(e.getClass().getName(), e.getMessage(), e.getCause());
		}
		
		return sk;
	}
	
	public BufferedReader SocketInput(Socket sk)
	{
		BufferedReader br = null;
		
		try 
		{
			br = new BufferedReader(new InputStreamReader(sk.getInputStream()));
		}catch(Exception e) {
			Log.e(e.getClass().getName(), e.getMessage(), e.getCause());
		}
		
		return br;
		
	}
	
	public PrintWriter SocketOutput(Socket sk)
	{
		PrintWriter  pw = null;
		
		try 
		{
			pw = new PrintWriter(sk.getOutputStream(), true);
		}catch(Exception e) {
			Log.e(e.getClass().getName(), e.getMessage(), e.getCause());
		}
		
		return pw;
	}
	
	/**
	 * A null socket returns at once. Otherwise the reader, writer and socket are closed in that
	 * order inside one try, and any exception is only logged.
	 */
	public void CloseSocket(Socket sk, BufferedReader br, PrintWriter pw)
	{
		if (sk == null) 
			return;

		try 
		{
			br.close();
			pw.close();
			sk.close();
		}catch(Exception e) {
			Log.e(e.getClass().getName(), e.getMessage(), e.getCause());
		}
	}
	
	/**
	 * Allows a 10 ms window for the write. PrintWriter methods do not throw IOException, so the
	 * first pass normally prints, flushes and returns true; pw.checkError() is what reports a
	 * failed write.
	 */
	public boolean SendMessage(PrintWriter pw, String sendMessage)
	{
		boolean bRet = false;
		int msgLen = sendMessage.length();
		long timeout = 10;
		
		long sendTime = System.currentTimeMillis() + timeout;
		while (System.currentTimeMillis() < sendTime)
		{
			try {
				pw.println(sendMessage);
				
			} catch(Exception e) { 
				try {
					Thread.sleep(5);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				continue;
				
			}
			
			pw.flush();
	
			bRet = true;
			break;
		}
		

		return bRet;
	}

	/**
	 * Static copy of SendMessage with the same behavior, usable without the instance.
	 */
	public static boolean SendMessage1(PrintWriter pw, String sendMessage)
	{
		boolean bRet = false;
		int msgLen = sendMessage.length();
		long timeout = 10;
		
		long sendTime = System.currentTimeMillis() + timeout;
		while (System.currentTimeMillis() < sendTime)
		{
			try {
				pw.println(sendMessage);
				
			} catch(Exception e) { 
				try {
					Thread.sleep(5);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				continue;
				
			}
			
			pw.flush();
	
			bRet = true;
			break;
		}
		

		return bRet;
	}	
	
	
	/**
	 * Reads one char at a time and appends positive values until '\n'. That newline is then
	 * replaced by '\0', so "OK\n" comes back as "OK\0". recvMsgSize is not read. At end of stream
	 * read returns -1 each time, so the loop runs on until the deadline and returns null.
	 */
	public String RecvMessage(BufferedReader br, int recvMsgSize)
	{
		String strMsgFromServer = null;

		long 	timeout = 20000;
		System.out.println("REceive MEssage");
		StringBuilder sb= new StringBuilder();
		try
		{
			int c = 0;
			long recvTime = System.currentTimeMillis() + timeout;
			while (System.currentTimeMillis() < recvTime)
			{
				try {
					c = br.read(); //read is blocking!
				}
				catch(Exception e) { 
					Thread.sleep(5);
				}

				if (c > 0) {
					sb.append((char)c);
					if (c == '\n') {
						strMsgFromServer=sb.toString();
						break;
					} 
				}
			}
					
			// null when no full line arrived before the timeout
			if (strMsgFromServer != null)
				strMsgFromServer= strMsgFromServer.replace("\n", "\0");
		}catch(Exception e) {
			Log.e(e.getClass().getName(), e.getMessage(), e.getCause());
		}
		
		return strMsgFromServer;
	}
	
	/**
	 * Always returns a string of MESSAGE_SIZE (4096) chars, with unfilled slots left as '\0'. For
	 * example, totalBytesRcvd = 10 yields 10 read chars followed by 4086 '\0'. A request above
	 * 4096 stops at 4096, when the next read throws and the loop breaks.
	 */
	public static String RecvMessage_Multi(BufferedReader br, int totalBytesRcvd)
	{
		System.out.println("REceive MEssage");
		char[] strMsgFromServer = null;
		strMsgFromServer = new char[CloudDefine.MESSAGE_SIZE];

		int bytesRcvd=0;
		long 	timeout = 20000;
		int strread;
		long recvTime = System.currentTimeMillis() + timeout;
		// read one char at a time; stop at the size, the timeout, end of stream or an error
		while (bytesRcvd < totalBytesRcvd && System.currentTimeMillis() < recvTime)
		{
			try {
				strread=br.read(strMsgFromServer,bytesRcvd,1);
				if(strread>=0) {
					bytesRcvd++;
					continue;
				}
				Thread.sleep(5);
			}
			catch(Exception e) { 
			}
			break;
		}
		
		return String.valueOf(strMsgFromServer);
	}	
	/**
	 * Behaves like the two-argument RecvMessage; neither multi nor recvMsgSize is read.
	 */
	public String RecvMessage(BufferedReader br, int recvMsgSize, boolean multi)
	{
		String strMsgFromServer = null;

		long 	timeout = 20000;
		System.out.println("REceive MEssage");
		StringBuilder sb= new StringBuilder();
		try
			{
				int c = 0;
		
				long recvTime = System.currentTimeMillis() + timeout;
				while (System.currentTimeMillis() < recvTime)
				{
					try {
						c = br.read(); //read is blocking!
					}
					catch(Exception e) { 
						Thread.sleep(5);
					}

					if (c > 0) {
						sb.append((char)c);
						if (c == '\n') {
							strMsgFromServer=sb.toString();
							break;
						} 
					}
				}

				// null when no full line arrived before the timeout
				if (strMsgFromServer != null)
					strMsgFromServer= strMsgFromServer.replace("\n", "\0");
			}catch(Exception e) {
				Log.e(e.getClass().getName(), e.getMessage(), e.getCause());
			}
			
		return strMsgFromServer;
	}
	
}
