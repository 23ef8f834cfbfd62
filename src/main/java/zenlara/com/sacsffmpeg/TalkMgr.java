/*
 * Streams microphone audio out over a JASocket. One thread reads 16-bit mono PCM at 8000 Hz in
 * fixed chunks and queues copies of them. A second thread drains the queue, encodes each chunk
 * with CodecUtil.EncodeAudio and sends the result with VM_SendAudioData. The two threads share
 * only the concurrent queue and their volatile stop flags. Initialize opens the recorder, starts
 * both threads and then reopens the socket's audio connection; close stops the threads, releases
 * the recorder, disconnects the audio and relies on the objects Initialize created.
 */
package zenlara.com.sacsffmpeg;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TalkMgr {
    private Thread                   m_ThreadAudioRec;
    private Thread                   m_ThreadSend;
    private RunnableAudioRec         m_RunnableAudioRec;
    private RunnableSend             m_RunnableSend;
    private AudioRecord              m_audioRec;
    private int                      m_RecvLen = 0;
    private byte[]                   m_RecvBuffer;
    private Queue<byte[]>            m_SendQueue;
    private byte[]                   m_QueueData;
    private int                      m_QueueDataLen = 0;
    private byte[]                   m_EncodeData;
    private int                      m_EncodeDataLen = 0;
    private volatile boolean         m_bThreadAudioStop;
    private volatile boolean         m_bThreadSendStop;
    private JASocket                 m_JASocket;
    private int                      m_CurChannel;
    private int                      m_minbufferSize;

    public TalkMgr() {
        m_bThreadAudioStop = true;
        m_bThreadSendStop = true;
        m_minbufferSize = 0;
        m_SendQueue = new ConcurrentLinkedQueue<byte[]>();
    }

    public boolean Initialize(JASocket s, int ch){
        m_JASocket = s;
        m_CurChannel = ch;

        // 640 bytes is 320 16-bit samples, which is 40 ms of audio at 8000 Hz. 320 bytes is the
        // size of the encode output buffer.
        m_QueueDataLen = 640;
        m_EncodeDataLen = 320;

        try {
            m_minbufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // Reads are capped at 640 bytes, and a smaller minimum buffer size becomes the chunk
            // size instead. getMinBufferSize returns a negative error code for an unsupported
            // format; the array allocation below then throws, which sends Initialize to the catch.
            if(m_minbufferSize > 640)
                m_RecvLen = 640;
            else
                m_RecvLen = m_minbufferSize;
            m_RecvBuffer = new byte[m_RecvLen];
            // The recorder's internal buffer is the minimum size, which is at least one read
            // chunk.
            m_audioRec = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, m_minbufferSize);
            m_audioRec.startRecording();

            // Each runnable's constructor clears its stop flag and allocates its buffers, so both
            // runnables must be built before their threads start. The record thread starts before
            // the send thread.
            m_RunnableAudioRec = new RunnableAudioRec();
            m_ThreadAudioRec = new Thread(m_RunnableAudioRec);
            m_RunnableSend = new RunnableSend();
            m_ThreadSend = new Thread(m_RunnableSend);
            m_ThreadAudioRec.start();
            System.out.println( "AudioRecord Thread Start" );
            m_ThreadSend.start();
            System.out.println( "AudioRecord Send Queue Thread Start" );

            // Any existing audio connection on the socket is dropped before a new one is opened.
            m_JASocket.VM_DisconnectAudio();
            m_JASocket.VM_ConnectAudio( );
        }
        catch(Exception e){
            // Stops whatever had started before the failure.
            close();
            return false;
        }

        return true;
    }

    public void close(){
        try {
            // Each Stop sleeps 200 ms before interrupting a thread that is still running, so close
            // blocks for about 400 ms. Any exception ends close at the failing step with no
            // report.
            m_RunnableAudioRec.Stop();
            m_RunnableSend.Stop();
            m_audioRec.stop();
            m_audioRec.release();
            m_audioRec = null;
            m_JASocket.VM_DisconnectAudio();
        } catch (Exception e) {
        }
    }

    class RunnableAudioRec implements Runnable{
        RunnableAudioRec(){
            m_bThreadAudioStop = false;
        }
        /**
         * Sets the flag that the run loop checks between reads, then gives the loop 200 ms to see
         * it.
         */
        public void Stop(){
            m_bThreadAudioStop = true;
            try {
                Thread.sleep( 200 );
                if( m_ThreadAudioRec != null && Thread.State.TERMINATED != m_ThreadAudioRec.getState() ) {
                    m_ThreadAudioRec.interrupt();
                }
            } catch (InterruptedException ie) { }
        }

        @Override
        public void run() {
            int bufferReadResult=0;

            while(!m_bThreadAudioStop){
                // Blocks until m_RecvLen bytes arrive, then returns the byte count, or a negative
                // error code.
                bufferReadResult = m_audioRec.read(m_RecvBuffer, 0, m_RecvLen);	//read
                if(m_audioRec != null)
                {
                    // Short reads and error codes are dropped, so only full chunks are queued.
                    if(bufferReadResult == m_RecvLen){
                        // Queue a copy so the next read does not overwrite data still waiting to be sent
                        m_SendQueue.offer(m_RecvBuffer.clone());	//Add the recorded data to the transmission queue
                    }
                }
                else
                    break;
            }
            System.out.println( "AudioRecord Thread Exited" );
        }
    }
    class RunnableSend implements Runnable{
        RunnableSend(){
            m_bThreadSendStop = false;
            m_QueueData = new byte[m_QueueDataLen];
            m_EncodeData = new byte[m_EncodeDataLen];
        }
        public void Stop(){
            m_bThreadSendStop = true;
            try {
                Thread.sleep( 200 );
                if( m_ThreadSend != null && Thread.State.TERMINATED != m_ThreadSend.getState() ) {
                    m_ThreadSend.interrupt();
                }
            } catch (InterruptedException ie) { }
        }

        @Override
        public void run() {
            int iResult=0;
            while(!m_bThreadSendStop)
            {
                // Drains every queued chunk in order. Checking the stop flag after each send lets
                // Stop end the drain early.
                while( m_SendQueue.peek() != null)
                {
                    m_QueueData = m_SendQueue.poll();
                    // A positive result is taken as the number of encoded bytes in m_EncodeData to
                    // send. A result of zero or less sends nothing.
                    iResult = CodecUtil.EncodeAudio(m_QueueData.length, m_QueueData, m_EncodeData);	//encoding
                    if(iResult > 0)
                    {
                        m_JASocket.VM_SendAudioData(m_EncodeData, iResult);	//transmitting
                    }
                    if( m_bThreadSendStop )
                        break;
                }
            }
            System.out.println( "AudioRecord Send Queue Thread Exited" );
        }
    }
}
