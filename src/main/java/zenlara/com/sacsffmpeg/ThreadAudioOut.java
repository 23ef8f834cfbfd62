/*
 * Plays a received ADPCM audio stream on its own thread. A network-side caller pushes packets
 * through setAudioBuf, which copies them into a 128 KiB ring buffer; BufQueMng tracks each
 * packet's position and size in 64 slots. The run loop takes the oldest packet, decodes it in
 * 168-byte units and writes the PCM to an AudioTrack created on first use. The packet queue and
 * the count of buffered bytes are shared by the two threads and changed only under this object's
 * lock. An optional delay size holds playback until that many bytes are buffered, and setQuit ends
 * the loop, after which run releases the codec, track and buffers.
 */
package zenlara.com.sacsffmpeg;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class ThreadAudioOut extends Thread{
    final private String TAG = "ThreadAudioOut";
    private boolean m_isQuit;
    private int m_iSeries;

    static final int DEC_QUE_COUNT = 64;
    /**
     * Tracks variable-size packets in a circular byte area of m_iQueueSize bytes, keeping each
     * packet's start and length in one of 64 circular slots. It holds no audio data itself and has
     * no locking, so callers must serialize access to it.
     */
    private class BufQueMng{
        final int QUE_MAX_COUNT;
        private int[] m_aiSize;           // que size.
        private int[] m_aiPos;            // que position.
        private boolean[] m_isUse;           // que useCheck.
        private int m_iInQue;               // In que pointer.
        private int m_iOutQue;              // Out que pointer.
        private int m_iQueueSize;           // Queue buffer size.
        private int m_iQueueInPos;          // In Que Position.
        private int m_iQueueOutPos;         // Out Que Position.

        public BufQueMng(int iSize) {
            QUE_MAX_COUNT = DEC_QUE_COUNT;
            m_aiSize = new int[ QUE_MAX_COUNT ];
            m_aiPos = new int[ QUE_MAX_COUNT ];
            m_isUse = new boolean[ QUE_MAX_COUNT ];

            for (int idx = 0; idx < QUE_MAX_COUNT; ++idx) {
                m_aiSize[ idx ] = 0;
                m_aiPos[ idx ] = 0;
                m_isUse[idx] = false;
            }

            m_iInQue = 0;
            m_iOutQue = 0;
            m_iQueueSize = iSize;
            m_iQueueInPos = 0;
            m_iQueueOutPos = 0;
        }

        /**
         * Drops the slot arrays, so this must be the last call made on the queue.
         */
        public void quit() {
            m_aiSize = null;
            m_aiPos = null;
            m_isUse = null;
        }

        /**
         * Finds where a packet of size bytes would start, without reserving the space. When the
         * write position is at or past the read position, the packet goes at the tail if it ends
         * before the buffer end; otherwise it wraps to 0 if it fits before the read position. When
         * the write position is behind the read position, the packet must end before the read
         * position. Example: with a 131072-byte buffer, write at 130000, read at 2000 and size
         * 1344, the tail test fails (131344) and 0 is returned. With read at 500 instead, the
         * result is -1.
         */
        public int getInQue(int size) {
            if (m_iQueueInPos >= m_iQueueOutPos) {
                if (m_iQueueInPos + size < m_iQueueSize) {
                    return m_iQueueInPos;
                }

                if (size <= m_iQueueOutPos) {
                    return 0;
                }
            } else {
                if (m_iQueueInPos + size < m_iQueueOutPos) {
                    return m_iQueueInPos;
                }
            }
            return -1;
        }

        /**
         * Records the packet in the next slot, repeating getInQue's wrap decision to set its
         * start, so it must follow a getInQue call with the same size. It logs and fails when all
         * 64 slots are still in use.
         */
        public boolean inQue(int size) {
            boolean bRet = false;

            if (!m_isUse[ m_iInQue ] ) {
                m_aiPos[ m_iInQue ] = m_iQueueInPos;
                m_aiSize[ m_iInQue ] = size;
                m_isUse[ m_iInQue ] = true;

                if (m_aiPos[ m_iInQue ] >= m_iQueueOutPos) {
                    if (m_aiPos[ m_iInQue ] + size < m_iQueueSize) {
                        m_iQueueInPos = m_iQueueInPos + size;
                    } else {
                        m_aiPos[ m_iInQue ] = 0;
                        m_iQueueInPos = size;
                    }
                } else {
                    m_iQueueInPos = m_iQueueInPos + size;
                }

                m_iInQue++;
                if ( m_iInQue >= QUE_MAX_COUNT ) {
                    m_iInQue = 0;
                }
                bRet = true;
            }
            else {
                Log.d( TAG, "DecAudioThrd : m_iInQue full error" + " m_iInQue = " + m_iInQue + " m_iOutQue = " + m_iOutQue );
            }

            return bRet;
        }

        /**
         * Returns the index of the oldest slot, or -1 when that slot is empty. getOutQuePos and
         * getOutQueSize read the same slot.
         */
        public int getOutQue() {
            int iQue = 0;

            if (!m_isUse[ m_iOutQue ] ) {
                iQue = -1;
            } else {
                iQue = m_iOutQue;
            }

            return iQue;
        }

        public int getOutQuePos() {
            return m_aiPos[ m_iOutQue ];
        }

        public int getOutQueSize() {
            return m_aiSize[ m_iOutQue ];
        }

        /**
         * Frees the oldest slot and moves the read position to the end of that packet, which makes
         * its bytes writable again.
         */
        public void outQue() {
            if ( m_isUse[ m_iOutQue ] ) {
                m_iQueueOutPos = m_aiPos[ m_iOutQue ] + m_aiSize[ m_iOutQue ];
                m_isUse[ m_iOutQue ] = false;
                m_aiPos[ m_iOutQue ] = 0;
                m_aiSize[ m_iOutQue ] = 0;
                m_iOutQue++;
                if ( m_iOutQue >= QUE_MAX_COUNT ) {
                    m_iOutQue = 0;
                }
            } else {
                Log.d( TAG, "DecAudioThrd : m_iOutQue error" );
            }

        }

        /**
         * Empties every slot and sets both positions to 0, which drops all queued packets.
         */
        public void setClear() {
            Log.d( TAG, "DecAudioQue : bufClear " );
            for (int idx = 0; idx < QUE_MAX_COUNT; ++idx) {
                m_aiSize[ idx ] = 0;
                m_aiPos[ idx ] = 0;
                m_isUse[ idx ] = false;
            }

            m_iOutQue = 0;
            m_iInQue = 0;
            m_iQueueInPos = 0;
            m_iQueueOutPos = 0;
        }
    }

    /**
     * 4096 * 32 = 131072 bytes, the size of both the ring buffer and the decode output buffer.
     */
    final static int AUDIOBUFSIZE      = (4096*32);    // max buf size.(128k)

    /**
     * RequestBufClear sets this from any thread; the playback loop performs the clear and then
     * resets it.
     */
    private boolean m_ReqBufClear;                     // Clear request. 재생절단.
    // use Audio.
    private byte[]  m_abtDecAudio;        // Decording Audio Queue.
    private Adpcm   m_ADPCMCodec;            // Adpcm codec.
    private BufQueMng m_QueueAudio;
    private AudioTrack m_AudioTrack = null;  // Audio Play.
    /**
     * Counts bytes queued but not yet released. setAudioBuf adds to it and the playback side
     * subtracts from it, both under the lock.
     */
    private int     m_ibufSize;         // Audio packet size.
    /**
     * Number of buffered bytes that must be exceeded before playback starts; 0 means no wait.
     */
    private int     m_iDelaySize;       // Audio Delay size.
    /**
     * While this is true, the playback loop neither plays nor clears. It starts true, so nothing
     * plays before the first packet is queued.
     */
    private boolean m_isDelay;          // Delay check on.
    private byte[]  m_abtBufAudio;        // Audio buffer.
    private int     m_rate, m_fmt;

    /**
     * Used only to log how many packets arrive in each wall-clock second.
     */
    long m_iRecvCurrTime = 0, m_iRecvOldTime = 0;
    private int  m_AudioRecvCount = 0;
    long m_iWriteCurrTime = 0, m_iWriteOldTime = 0;
    private int  m_AudioWriteCount = 0;

    public ThreadAudioOut(int series, int rate, int fmt)
    {
        m_ReqBufClear = false;
        m_iSeries = 0;
        m_isQuit = false;
        m_abtBufAudio = new byte[AUDIOBUFSIZE];
        m_iDelaySize = 0;
        m_ibufSize = 0;
        m_isDelay = true;
        m_iSeries = series;

        for (int idx = 0; idx < AUDIOBUFSIZE; ++idx) {
            m_abtBufAudio[ idx ] = 0;
        }

        m_QueueAudio = new BufQueMng(AUDIOBUFSIZE);
        m_ADPCMCodec = new Adpcm();
        m_ADPCMCodec.Init();
        m_abtDecAudio = new byte[AUDIOBUFSIZE];
        m_rate = rate; m_fmt = fmt;
        m_AudioTrack = null;
    }

    public void setQuit() {
        m_isQuit = true;
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Function : setAudioBuf
    /// @param[in] byteSrc, offset, ssize
    /// @return true : 성공  false : 실패(Audio Queue Full)
    /// @brief Audio Data를 Queue에 Que
    ///////////////////////////////////////////////////////////////////////////
    public synchronized boolean setAudioBuf(byte[] byteSrc, int offset, int ssize) {
        boolean bRet = false;
        int iQueIn = 0;

        // Finding the offset, copying and registering all happen under the lock, so the playback
        // thread cannot release or clear slots in between.
        iQueIn = m_QueueAudio.getInQue(ssize);

        if (iQueIn >= 0) {
            System.arraycopy(byteSrc, offset, m_abtBufAudio, iQueIn, ssize);
            // When all 64 slots are busy, the bytes already copied are ignored, because the write
            // position does not advance.
            bRet = (m_QueueAudio.inQue(ssize) == true) ? true : false;

            if (bRet == true) {
                m_iRecvCurrTime = System.currentTimeMillis(); if((m_iRecvCurrTime/1000L) != (m_iRecvOldTime/1000L)){ Log.d(TAG, "Audio Receive FPS = " + m_AudioRecvCount); m_iRecvOldTime = m_iRecvCurrTime; m_AudioRecvCount = 0;}m_AudioRecvCount++;
                m_ibufSize += ssize;

                // Example: with a threshold of 3360 and 1344-byte packets, the third packet brings
                // the count to 4032 and releases playback. The threshold is then zeroed, so later
                // empties and clears do not re-arm the delay until setDelaySize is called again.
                if (m_iDelaySize != 0)      // Delay size check on.
                {
                    if (m_ibufSize > m_iDelaySize) {
                        m_iDelaySize = 0;
                        m_isDelay = false;
                    }
                } else// Delay size check off.
                {
                    m_isDelay = false;
                }
            }
        }

        return bRet;
    }

    /**
     * Only sets a flag. The clear itself runs on the playback thread, on its next pass while not
     * delaying.
     */
    public void RequestBufClear() {
        m_ReqBufClear = true;
    }
    ///////////////////////////////////////////////////////////////////////////
    /// Function : AudioBufClear
    /// @brief Audio Queue Buf Clear
    ///////////////////////////////////////////////////////////////////////////
    public synchronized void AudioBufClear()
    {
        // If a delay size is still set, playback waits again until that many bytes are buffered.
        m_ibufSize = 0;

        if (m_iDelaySize != 0)
        {
            m_isDelay = true;
        }

        m_QueueAudio.setClear();
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Function : setDelaySize
    /// @param[in] size Delay Size
    /// @brief Audio Delay Buf Size Set
    ///////////////////////////////////////////////////////////////////////////
    public void setDelaySize(int size)
    {
        // Sizes of 131072 or more are ignored, and the previous threshold stays in place.
        if( AUDIOBUFSIZE > size ) m_iDelaySize = size;
    }

    public void run()
    {
        // Thread.run does nothing here, because no Runnable was passed to the constructor.
        super.run();

        Log.d( TAG, "Audio Out Thread Start" + this.getId() );

        // The flag is reset here, so a setQuit made before the thread starts has no effect.
        m_isQuit = false;
        funcThreadAudioOther();

        // Cleanup runs on this thread only after the loop has exited, so the track is not released
        // in the middle of a write.
        if (null != m_ADPCMCodec)
        {
            m_ADPCMCodec.Finish();
            m_ADPCMCodec = null;
        }

        if (null != m_AudioTrack)
        {
            m_AudioTrack.stop();
            m_AudioTrack.release();
        }
        m_AudioTrack = null;
        m_abtBufAudio = null;
        m_abtDecAudio = null;

        // Runs under the lock, so it cannot interleave with setAudioBuf or AudioBufClear. The
        // queue cannot be used afterward.
        AudioQueueQuit();

        Log.d( TAG, "Audio Out Thread Exit" );
    }

    private synchronized void AudioQueueQuit() {
        m_QueueAudio.quit();
        m_QueueAudio = null;
    }

    private boolean ProcAudioFocus()
    {
        boolean bFocusGet = false;
        int iDatasize = 0, iQue = 0;
        int iOfs = 0;
        // Each packet is split into 168-byte units, and a remainder shorter than 168 bytes is not
        // decoded.
        int iClassSize = 168;
        int iDecAudioSize = 0;

        iQue = m_QueueAudio.getOutQue();

        if( iQue >= 0 )
        {
            iOfs = m_QueueAudio.getOutQuePos();
            iDatasize = m_QueueAudio.getOutQueSize();

            if(iDatasize > 0)
            {
                if( m_AudioTrack == null )
                {
                    // Created on the first non-empty packet with the rate and format given to the
                    // constructor, a 3360-byte track buffer and streaming mode, then started.
                    m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, m_rate, AudioFormat.CHANNEL_OUT_MONO, m_fmt, 3360, AudioTrack.MODE_STREAM);
                    m_AudioTrack.play();
                }

                // ADPCM decording. Each 168-byte packet holds a 4-byte header followed by 164 bytes of data.
                int iSample = 0;
                int iDecROfs = 0;
                int iDecWOfs = 0;

                // Example: for a 1344-byte packet at ring offset 2000, this runs 8 times and
                // decodes 164 bytes from offsets 2004, 2172 and so on. Each unit is decoded into
                // the start of m_abtDecAudio, and each write sends that output to the track.
                for (int idx = 0; idx < (iDatasize / iClassSize); ++idx) {
                    iDecROfs = idx * iClassSize + iOfs + 4;
                    iDecWOfs = 0;
                    iDecAudioSize = Adpcm.DecAudio(m_abtBufAudio, iDecROfs, (164), m_abtDecAudio, iDecWOfs,4);

                    // A short count is only logged; the decoded bytes that were not written are
                    // not retried.
                    iSample = m_AudioTrack.write(m_abtDecAudio, iDecWOfs, iDecAudioSize);

                    if (iSample != iDecAudioSize )
                    {
                        Log.d( TAG, "m_AudioTrack AudioOfs = " + iOfs + " result = " + iSample + " AudioSize = " + iDatasize);
                    }
                }
                // Locked like setAudioBuf, which updates the same count and queue on the network
                // thread.
                synchronized (this) {
                    // buffer total size setting.
                    m_ibufSize -= iDatasize;

                    // Delay on check.
                    if (m_ibufSize == 0) {
                        if (m_iDelaySize != 0) {
                            m_isDelay = true;
                        }
                    }
                    // The slot is released only after decoding, which ran outside the lock, so its
                    // bytes stay reserved and setAudioBuf cannot overwrite them meanwhile.
                    m_QueueAudio.outQue();
                }
                bFocusGet = true;
            }
            else
            {
                // A zero-size slot is not released, so the next pass finds the same slot again.
                Log.d(TAG, "m_AudioTrack No write AudioOfs = " + iOfs + " AudioSize = " + iDatasize);
            }
        } // end of if;

        return bFocusGet;
    }

    /**
     * Releases the oldest packet without playing it, under the lock.
     */
    private synchronized boolean ProcAudioDayou()
    {
        boolean bFocusGet = false;
        int iDatasize = 0, iQue = 0;
        int iOfs = 0;

        iQue = m_QueueAudio.getOutQue();

        if( iQue >= 0 )
        {
            iOfs = m_QueueAudio.getOutQuePos();
            iDatasize = m_QueueAudio.getOutQueSize();

            if(iDatasize > 0)
            {
                m_ibufSize -= iDatasize;

                // Delay on check.
                if (m_ibufSize == 0) {
                    if (m_iDelaySize != 0) {
                        m_isDelay = true;
                    }
                }
                m_QueueAudio.outQue();
                // 많이 밀려있다면 Buffer Clear
                if(3 < (m_ibufSize / iDatasize))
                {
                    // After the release, if more than three packets of this size are still
                    // buffered, everything is dropped. Example: with 1344-byte packets and 5376
                    // bytes left, 5376 / 1344 = 4, which triggers the clear.
                    m_QueueAudio.setClear();
                    m_ibufSize = 0;
                }
                bFocusGet = true;
            }
            else
            {
                Log.d(TAG, "m_AudioTrack No write AudioOfs = " + iOfs + " AudioSize = " + iDatasize);
            }
        } // end of if;

        return bFocusGet;
    }

    private void funcThreadAudioOther()
    {
        boolean isIdle = false;

        // Polls rather than waits, sleeping 5 ms after a pass that played a packet and 10 ms when
        // idle. An interrupt is only printed and does not end the loop; only m_isQuit does.
        while( !m_isQuit ) {
            isIdle = true;

            if (!m_isDelay)        // is Delay check.
            {
                // Clear request.
                if (m_ReqBufClear) {
                    // buffer clear procedure.
                    AudioBufClear();
                    m_ReqBufClear = false;
                }

                // Plays at most one packet per pass.
                if( ProcAudioFocus() == true ) {
                    isIdle = false;
                }
            }

            try {
                if(isIdle)
                    Thread.sleep( 10 );
                else
                    Thread.sleep( 5 );
            } catch( InterruptedException e) {
                e.printStackTrace();
            }
        } // end of while()
    }
}
