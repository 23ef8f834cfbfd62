/*
 * Plays 8 kHz mono 16-bit PCM through a streaming AudioTrack fed by a background thread.
 * Initialize creates the track and starts the thread. After that, each SendToAudioData call
 * replaces m_InStream, and the thread's loop reads whatever stream is current and writes it to the
 * track. Playback starts once the bytes written reach the buffer size. close sets the volatile
 * stop flag, waits, interrupts the thread if needed, then stops and releases the track, so it
 * needs a completed Initialize.
 */
package zenlara.com.sacsffmpeg;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class AudioMgr
{
    private AudioTrack m_audiotrack ; 
    private int     m_minbufferSize =  0 ;
    
    private Thread m_ThreadAudioTrack ;
    private volatile boolean m_bThreadStop = true;	// true이면 정지 .
    private ByteArrayInputStream  m_InStream ;
    
    private RunnableAudioTrack  m_RunnableAudioTrack;
    
    public boolean Initialize()
    {
        m_bThreadStop = false;
    	
    	try
  	  	{
        	m_minbufferSize = AudioTrack.getMinBufferSize(8000,  AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
  	  	  	// Four times the platform minimum, so a minimum of 640 bytes gives a 2560-byte track
  	  	  	// buffer and read buffer.
  	  	  	m_minbufferSize *= 4;
  	  	  	m_audiotrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                                      AudioFormat.ENCODING_PCM_16BIT, m_minbufferSize, AudioTrack.MODE_STREAM);
	  	    m_RunnableAudioTrack = new RunnableAudioTrack(); 	  	    
			m_ThreadAudioTrack 	= new Thread(m_RunnableAudioTrack);
			m_ThreadAudioTrack.start();
			System.out.println("AudioTrack Thread Start");
  	  	}
  	  	catch (Exception e)
  	  	{
  	  	}
  	  	
		// Returns true even when creation threw and the exception was dropped.
		return true ;
    }
     
    public void close()
    {
    	m_RunnableAudioTrack.Stop();
    	m_audiotrack.stop();
    	m_audiotrack.release();    	
    }
        
    class RunnableAudioTrack implements Runnable
    {
    	RunnableAudioTrack()
    	{
    		m_bThreadStop = false;
    	}
    	
    	public void Stop()
    	{
    		// After the flag is set, a 200 ms pause gives the loop time to exit, and the thread is
    		// interrupted only if it has not yet terminated.
    		m_bThreadStop = true;
        	try {
				Thread.sleep(200);	
	        	if( (m_ThreadAudioTrack != null) &&
	       	         ( Thread.State.TERMINATED != m_ThreadAudioTrack.getState()))
	    			m_ThreadAudioTrack.interrupt();
						
        	} catch (InterruptedException e) {
			}
    	}
    	
    	public void run()
    	{
    		byte[]	buf = new byte[m_minbufferSize];
            int     nRecv = 0;
            int     nReadSize = 0;
            boolean bStart = false;
            
            while( m_bThreadStop == false )
            {
            	// Until the first chunk arrives the loop spins without waiting.
            	if( m_InStream == null )
            		continue;
            	
            	try {
					// Once a stream is used up, read returns -1, so the loop skips writing until
					// SendToAudioData installs a new stream.
					nReadSize = m_InStream.read(buf);
				} catch (IOException e) {
				} 
            	
            	if( nReadSize > 1 )
            	{
            		// Playback starts once a full buffer has been written in total
            		nRecv += m_audiotrack.write( buf, 0, nReadSize );
            		if( ( false == bStart ) && ( nRecv >= m_minbufferSize ))
            		{
            			m_audiotrack.play();
            			bStart = true;
            		}
            	}
            }            
            System.out.println("AudioTrack Thread Exited" );
    	} // end of run
    }    
    
    public void SendToAudioData( byte[] data, int nlen)
    {      
    	// The stream wraps the caller's array without copying it, and any unread bytes of the
    	// previous chunk are dropped.
    	m_InStream = new ByteArrayInputStream( data, 0 , nlen );    	
    }
}
