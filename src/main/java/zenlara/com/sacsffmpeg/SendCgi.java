/*
 * Fetches a URL on its own thread and keeps up to 1 MB of the response body in memory. A caller
 * starts the thread, polls getIsSend until it is true, then reads getBufferSize bytes from the
 * start of getBuffer. If opening or reading throws, isSend is never set, so polling alone cannot
 * tell a failure from a slow response.
 */
package zenlara.com.sacsffmpeg;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SendCgi extends Thread 
{
	private final String TAG = "SendCgi";
	
    // 수신 버퍼 크기 (1M)
    private final int STRM_BUF_SIZE = 1024 * 1024;
   
	private URL url;
    boolean isSend;
    private byte[] strmBuf;
    int iRecvSizeTotal = 0;

    public SendCgi(String sAddr) throws MalformedURLException
	{
		url = new URL(sAddr);
		strmBuf = new byte[STRM_BUF_SIZE];
		isSend = false;
	}

	/**
	 * URL에 연결하여 응답을 끝까지 버퍼에 수신한다.
	 */
	@Override
	public void run()
	{
        iRecvSizeTotal = 0;
		Log.d(TAG, "SendCgi thread Start" + this.getId());
		HttpURLConnection conn;
		try 
		{
			conn = (HttpURLConnection) url.openConnection();
			BufferedInputStream in = new BufferedInputStream(conn.getInputStream());

			while(!isSend){
				// 버퍼가 가득 차면 더 읽을 수 없으므로 종료
				if(iRecvSizeTotal >= STRM_BUF_SIZE)
					break;
				// Each read appends at the current total and asks only for the space left, so the
				// total never exceeds STRM_BUF_SIZE; -1 at end of stream stops the loop.
				int iLen = in.read(strmBuf, iRecvSizeTotal, STRM_BUF_SIZE - iRecvSizeTotal);
				if(iLen < 0)
					break;
		
				iRecvSizeTotal += iLen;	
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			conn.disconnect();
			in.close();
			// Set only after the stream is finished, so a caller that sees true also sees the
			// final size.
			isSend = true;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		Log.d(TAG, "SendCgi Thread Exit");
	}
	
	public boolean getIsSend(){
		return isSend;
	}
	
	public byte[] getBuffer() {
		return strmBuf;
	}
	
	public int getBufferSize(){
		return iRecvSizeTotal;
	}
	

}
