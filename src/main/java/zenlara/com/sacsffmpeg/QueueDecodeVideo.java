/*
 * Buffers incoming video frames, each stored as a QUEUE_HEADER_SIZE-byte header followed by its
 * payload, in ring buffers run by the inner BufQueMng slot queue, and hands them one at a time to
 * the native decoder m_ManagerJNI. Live data goes through one shared queue (m_QueueVideo over
 * m_abtBufVideo), filled by setVideoBuf and drained by PopOne, which picks a pop routine by model
 * type. Playback data goes into one queue per channel, filled by setVideoBufFocusPB; popFocusPB
 * paces it against the wall clock and the play speed. Per-channel state shared by producer and
 * consumer includes the queued-frame count (m_aiVideoGravity), the decode sequence flag, and the
 * last resolution. Pops report -1 when nothing was taken or on an error, -2 when a frame was
 * consumed without a picture, and the channel number after a successful decode.
 */
package zenlara.com.sacsffmpeg;

import android.os.Message;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The public methods that touch the queues are synchronized on the instance, so the network side's
 * set calls and the decoder side's pops never run interleaved; RequestBufClear and the getters are
 * not.
 */
public class QueueDecodeVideo {

	private final String TAG = "DecVideoQue";

	/**
	 * Number of slots in every BufQueMng; the pop routines scan all of them to count the entries
	 * in use.
	 */
	private final int DEC_QUE_COUNT = 128;
	private final int VIDEO_MAX_CH = 16;
	private final byte FRM_SEQ_NONE = 0;
	private final byte FRM_SEQ = 1;
	/**
	 * Payload bytes start this many bytes after an entry's position, and a frame's image size is
	 * its entry size minus this value.
	 */
	public final byte QUEUE_HEADER_SIZE = 16;

	private final int VOP_TYPE_P = 0;
	private final int VOP_TYPE_I = 1;
	private StreamDec m_ManagerJNI = null;


	public int GetCodecType() {
		return m_codecType;
	}

	/**
	 * Re-initializes the native decoder at once with the new codec, together with the network
	 * manager's current deinterlace and stream-mode values.
	 */
	public synchronized void SetCodecType(int codecType) {
        m_codecType = codecType;
		ReSetCodecVideo();
	}

	private void ReSetCodecVideo(){

		if(m_ManagerJNI != null){
			m_ManagerJNI.nativeInitDec(m_codecType, m_ManagerNetwork.m_useDeintl, m_ModelType, m_ManagerNetwork.m_iStrmMode, m_is960);
		}
	}

	/**
	 * Gives -1 when channel ch has no playback buffer yet, so a live-only channel reads as -1 even
	 * when its live count is non-zero; a ch outside 0..15 throws.
	 */
	public int GetGravityCount(int ch)
	{
		if(null == m_abtBufVideoVod[ch]) return -1;

		return m_aiVideoGravity[ch];

	}

	// play time calculator variables

	private int m_iPlayDirection = 0;
	private int m_iPlaySpeed     = 0;

	/**
	 * Wall-clock and stream-time anchors for playback pacing: m_lTimeStart pairs with
	 * m_lVideoTimeStart or a channel's m_alVideoTimeStart entry, and a zero in either means not
	 * anchored yet.
	 */
	private long m_lTimeStart = 0, m_lTimeNow = 0;
	/**
	 * m_lVideoTimeNoVideo holds the wall time when popFocusPB first found a frame not due yet, and
	 * 0 while frames keep being decoded.
	 */
	private long m_lVideoTimeStart = 0, m_lVideoTimeCurrent = 0, m_lVideoTimeNoVideo = 0;
	private long m_iFPSTimeOld = 0;
	private long m_iFPSOld;
	/**
	 * 1 after a live pop and 2 after a playback pop; the two clear methods branch on it.
	 */
	private int m_iConnectMode = 1;

	private ManagerNetwork m_ManagerNetwork = null;
	/**
	 * Shared live queue, created on the first setVideoBuf and dropped by VideoQueueQuit.
	 */
	private BufQueMng m_QueueVideo = null;
	/**
	 * Per-channel playback queues and their byte buffers, indexed by channel and created on that
	 * channel's first setVideoBufFocusPB.
	 */
	private BufQueMng m_aQueueVideo[] = null;
	private byte m_abtBufVideo[] = null;
	private byte m_abtBufVideoVod[][] = null;
	private int m_iVideoBufSize;

	private int m_ModelType;
	private boolean testRun;
	private int m_iFPS;

	/**
	 * Set by RequestBufClear and consumed at the start of the next PopOne.
	 */
	private boolean m_ReqBufClear = false;

	private int m_is960 = 0;

	/**
	 * Per channel, 1 after a type-1 frame decodes; while it is 0, every frame of another type for
	 * that channel is dropped with -2.
	 */
	private byte m_abSeqFlag[] = null;
	private int m_aiImageWidth[] = null;
	private int m_aiImageHeight[] = null;
	int m_codecType = 0;
	/**
	 * Per-channel count of frames stored but not yet popped. Set methods add one, pops remove one,
	 * and clears zero it. The drop and refuse thresholds compare against it.
	 */
	private int m_aiVideoGravity[] = null;
	private int m_aiVideoSkip[] = null;
	private int m_aiVideoTime[] = null;

	private long m_alVideoTimeStart[] = null;
	private long m_alVideoTimeCurrent[] = null;

	/**
	 * Live buffers are not allocated here; the first setVideoBuf creates them. The native decoder
	 * is initialized at once if the live manager's JNI object exists.
	 */
	public QueueDecodeVideo(ManagerNetwork _ManagerNetwork, int iVideoBufSize, int ModelType, int is960, int codecType)
	{
		m_ManagerNetwork = _ManagerNetwork;

		m_iVideoBufSize = iVideoBufSize;
		m_abSeqFlag =  new byte[VIDEO_MAX_CH];
		m_aiImageWidth = new int[VIDEO_MAX_CH];
		m_aiImageHeight = new int[VIDEO_MAX_CH];
		m_aiVideoTime = new int[VIDEO_MAX_CH];
		m_alVideoTimeStart = new long[VIDEO_MAX_CH];
		m_alVideoTimeCurrent = new long[VIDEO_MAX_CH];

		// Address buffer initialize
		m_QueueVideo = null;
		m_abtBufVideo = null;

		// VOD buffer initialize
		m_aQueueVideo = new BufQueMng[VIDEO_MAX_CH];
		m_abtBufVideoVod = new byte[VIDEO_MAX_CH][];

		// JNI initialize
		m_ManagerJNI = m_ManagerNetwork.m_dvrLive.m_ManagerJNI;
		m_ModelType = ModelType;

		testRun = true;

		m_iFPS = 0;

		m_ReqBufClear = false;

		m_is960 = is960;

        m_codecType = codecType;
		if(m_ManagerJNI != null){
			m_ManagerJNI.nativeInitDec(m_codecType, m_ManagerNetwork.m_useDeintl, m_ModelType, m_ManagerNetwork.m_iStrmMode, is960);
		}

		m_aiVideoGravity = new int[VIDEO_MAX_CH];
		m_aiVideoSkip = new int[VIDEO_MAX_CH];
		for (int i = 0; i < VIDEO_MAX_CH; i++) {
			m_aiVideoSkip[i] = 0;
			m_aiVideoGravity[i] = 0;
			m_abSeqFlag[i] = 0;
			m_aiVideoTime[i] = 0;
			m_aiImageWidth[i] = 0;
			m_aiImageHeight[i] = 0;
		}
	}

	/**
	 * m_QueueVideo is checked first, so with only playback queues allocated this always returns
	 * -1. The arguments pass through to the chosen routine; iWidth, iHeight and iMessenger are not
	 * used.
	 */
	public synchronized int PopOne(int iOrientation, int iQuardMode, int iPage, int iChannel, int iMessenger, int iWidth, int iHeight)
    	{
		if(m_QueueVideo == null) return -1;

		// A pending clear wins over decoding: this call clears the buffers, reports -2 and decodes
		// nothing, and the next call starts on the empty queue.
		if(m_ReqBufClear){

			VideoBufClear();
			m_ReqBufClear = false;

			return -2;
		}


		int iCh = -1;

		// Only model types 0 and 4 have a routine here; any other value leaves iCh at -1.
		switch (m_ModelType){

			case 0:
				iCh = popZenlara(iOrientation, iQuardMode, iPage, iChannel);
				break;
			case 4:
				iCh = popHitron(iOrientation, iQuardMode, iPage, iChannel);
				break;
		}

        return iCh;
	}
	//============================================================================
	private int getChannelVodChannel(int iDirection, int iMaxChannel, boolean bDebug)
	{
		// Looks at the head frame of each allocated playback queue and returns the channel whose
		// frame comes first in play order: the earliest time when iDirection is 0, the latest
		// otherwise. Empty queues are skipped, and -1 means no queue has a frame or a head entry
		// failed a check.
		int iSelectedChannel = -1;

		long iSelectedTimeForward = Long.MAX_VALUE;
		long iSelectedTimeReverse = Long.MIN_VALUE;

		for(int ichannel = 0; ichannel < VIDEO_MAX_CH; ichannel++)
		{
			if (null == m_aQueueVideo[ichannel]) continue;

			if (m_aQueueVideo[ichannel].getOutQue() < 0) continue;

			int m_iReadPos = m_aQueueVideo[ichannel].getOutQuePos();
			int m_iReadSize = m_aQueueVideo[ichannel].getOutQueSize();

			if (m_iReadPos < 0) continue;

			// An entry that would end past the buffer end, or one with a negative size, counts as
			// corruption: an error message (what 0, arg1 120, arg2 1 or 0) goes to the network
			// error handler, and a deferred clear is requested.
			if (m_iReadPos + m_iReadSize > m_iVideoBufSize) {

				Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 1);
				m_ManagerNetwork.m_handler_err.sendMessage(msg);

				testRun = false;
				RequestBufClear();

				iSelectedChannel = -1; break;
			}

			if (m_iReadSize < 0) {
				Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 0);
				m_ManagerNetwork.m_handler_err.sendMessage(msg);

				testRun = false;
				RequestBufClear();

				iSelectedChannel = -1; break;
			}

			// Byte 0 of the header holds the channel, and it must equal the index of the queue
			// that holds the entry; a mismatch or a channel above iMaxChannel requests a clear and
			// stops the scan.
			byte ichannelFromStrm = m_abtBufVideoVod[ichannel][m_iReadPos];

			if (ichannel < 0 || iMaxChannel < ichannel || ichannel != ichannelFromStrm)
			{
				RequestBufClear(); iSelectedChannel = -1; break;
			}

			// Bytes 5..8 are big-endian whole seconds and bytes 9..10 big-endian milliseconds; for
			// example seconds 0x00000064 and millis 0x01F4 give 100 * 1000 + 500 = 100500 ms.
			long iTime = (m_abtBufVideoVod[ichannelFromStrm][m_iReadPos+5] & 0xFF) << 24
					| (m_abtBufVideoVod[ichannelFromStrm][m_iReadPos+6] & 0xFF) << 16
					| (m_abtBufVideoVod[ichannelFromStrm][m_iReadPos+7] & 0xFF) << 8
					| ((m_abtBufVideoVod[ichannelFromStrm][m_iReadPos+8] & 0xFF));
			iTime = (iTime * 1000) + ((m_abtBufVideoVod[ichannelFromStrm][m_iReadPos+9] & 0xFF) << 8
					| ((m_abtBufVideoVod[ichannelFromStrm][m_iReadPos+10] & 0xFF)));

			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis(iTime);

			int iYear = cal.get(Calendar.YEAR);
			int iMonth = cal.get(Calendar.MONTH) + 1;
			int iDate = cal.get(Calendar.DATE);
			int iHour = cal.get(Calendar.HOUR_OF_DAY);
			int iMin = cal.get(Calendar.MINUTE);
			int iSecond = cal.get(Calendar.SECOND);
			if (true == bDebug) Log.d("DecVideoQue","Play Time Ch = " + ichannelFromStrm + " " + iYear + " " + iMonth + " " + iDate + " " + iHour + " " + iMin + " " + iSecond);


			// Strict comparisons keep the lower channel when two heads share a time, because
			// channels are scanned upward.
			if (0 == iDirection) {
				if (iSelectedTimeForward > iTime) {
					iSelectedTimeForward = iTime; iSelectedChannel = ichannelFromStrm;
				}
			}
			else {
				if (iSelectedTimeReverse < iTime) {
					iSelectedTimeReverse = iTime; iSelectedChannel = ichannelFromStrm;
				}
			}
		}

		return iSelectedChannel;
	}

	/**
	 * Re-anchors every channel's stream start to iTime.
	 */
	public void setPlayStartImageTime(long iTime)
	{
		m_lVideoTimeStart = iTime;
		for (int ichannel = 0; ichannel < VIDEO_MAX_CH; ichannel++)
		{
			m_alVideoTimeStart[ichannel] = m_lVideoTimeStart;
		}

		// Wall start is set 500 ms ahead, so at 1x forward the next frame stamped iTime waits
		// about half a second: start + 1 * (now - start) stays below iTime until now passes the
		// anchor.
		m_lTimeStart = 500 + System.currentTimeMillis();
	}


	/**
	 * Takes the channel from getChannelVodChannel and decodes its head frame only when the scaled
	 * play clock has reached the frame's time. Otherwise it returns -2 and leaves the frame queued
	 * for a later call.
	 */
	private int popFocusPB(int iOrientation, int iQuardMode, int iPage, int iMaxChannel, int iDirection, int iSpeed)
	{
		m_lTimeNow = System.currentTimeMillis();
		m_iConnectMode = 2;

		int iChannel = getChannelVodChannel(iDirection, iMaxChannel, false);
		if (-1 == iChannel) return -1;

		if (m_aQueueVideo[iChannel] == null){
			Log.d(TAG,"0 == iQueueCountGr");
		}

		int iQueueCount = m_aQueueVideo[iChannel].getOutQue();

		if (iQueueCount >= 0)
		{
			int iQueueCountGr = 0;
			for (int i = 0; i < VIDEO_MAX_CH; i++) iQueueCountGr += m_aiVideoGravity[i];
			if (0 == iQueueCountGr) Log.d(TAG, "0 == iQueueCountGr");

			int iQueueCountUs = 0;
			for (int i = 0; i < DEC_QUE_COUNT; i++)
			{
				if (true == m_aQueueVideo[iChannel].m_isUse[i]) iQueueCountUs++;
			}

			int m_iReadPos = m_aQueueVideo[iChannel].getOutQuePos();
			int m_iReadSize = m_aQueueVideo[iChannel].getOutQueSize();

			// The header checks below repeat the ones in getChannelVodChannel, on the queue that
			// was chosen.
			if (m_iReadPos < 0) return -1;

			if (m_iReadPos + m_iReadSize > m_iVideoBufSize)
			{
				Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 1);
				m_ManagerNetwork.m_handler_err.sendMessage(msg);

				testRun = false;
				RequestBufClear();

				return -1;
			}

			if (m_iReadSize < 0)
			{
				Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 0);
				m_ManagerNetwork.m_handler_err.sendMessage(msg);

				testRun = false;
				RequestBufClear();

				return -1;
			}

			// Offset 2, 5, 12 is frame data

			int iImageSize = m_iReadSize - QUEUE_HEADER_SIZE;

			int iType = m_abtBufVideoVod[iChannel][m_iReadPos];
			int iFrame = m_abtBufVideoVod[iChannel][m_iReadPos+2];

			if (iType < 0 || iMaxChannel < iType)
			{
				RequestBufClear(); return -1;
			}

			if (iChannel != iType)
			{
				RequestBufClear(); return -1;
			}

			long iTime = (m_abtBufVideoVod[iType][m_iReadPos+5] & 0xFF) << 24
					| (m_abtBufVideoVod[iType][m_iReadPos+6] & 0xFF) << 16
					| (m_abtBufVideoVod[iType][m_iReadPos+7] & 0xFF) << 8
					| ((m_abtBufVideoVod[iType][m_iReadPos+8] & 0xFF));
			iTime = (iTime * 1000) + (((m_abtBufVideoVod[iType][m_iReadPos+9] & 0xFF) << 8) | (m_abtBufVideoVod[iType][m_iReadPos+10] & 0xFF));


			int iDecision = 0;

			int iPlayMul = 1; // 1 : 1x, 2 : 2x, 3 : 4x, 4 : 8x, 5 : 16x, 6 : 32x, 7 : 64x

			// Speed levels 1..7 map to multipliers 2^(level-1), from 1x to 64x; any other level
			// returns -1 before anything is consumed.
			switch (iSpeed)
			{
				case 1 : iPlayMul = 1; break;  // 1x
				case 2 : iPlayMul = 2; break;  // 2x
				case 3 : iPlayMul = 4; break;  // 4x
				case 4 : iPlayMul = 8; break;  // 8x
				case 5 : iPlayMul = 16; break; // 16
				case 6 : iPlayMul = 32; break; // 32
				case 7 : iPlayMul = 64; break; // 64
				default : return -1;
			}

			// The first frame after a clear becomes the anchor, and so does the first frame of a
			// channel whose start is 0; both also move m_lTimeStart to now, which re-bases the
			// pacing of every channel.
			if (0 == m_lTimeStart || 0 == m_lVideoTimeStart)
			{
				m_lTimeStart = m_lTimeNow;
				m_lVideoTimeStart = iTime;
			}

			if (0 == m_alVideoTimeStart[iType])
			{
				m_lTimeStart = m_lTimeNow;
				m_alVideoTimeStart[iType] = iTime;
			}
			// Decode once the scaled play clock has passed the frame time
			if (0 == iDirection) {
				// Forward example: channel start 100000, 4x, 1000 ms since m_lTimeStart gives
				// 104000, so a frame at 103500 decodes now and one at 105000 returns -2 until more
				// time passes.
				if ((m_alVideoTimeStart[iType] + (iPlayMul * (m_lTimeNow - m_lTimeStart))) > iTime)
					iDecision = 1;
			}
			else {
				// Reverse play counts the scaled elapsed time backwards from the channel start, so
				// frames later than that point are due.
				if ((m_alVideoTimeStart[iType] + (iPlayMul * (m_lTimeStart - m_lTimeNow))) < iTime)
					iDecision = 1;
			}


			// The channel's current time is only replaced when the whole-second part changes.
			if( m_alVideoTimeCurrent[iType] / 1000 != iTime  / 1000){
				m_alVideoTimeCurrent[iType] = iTime;
			}

			if(1 == iDecision)
			{
				int iDecRet = -1;
				if(m_ManagerJNI != null)
				{
					// A type-1 frame sets the sequence flag before decoding, and a decode result
					// of 0 or less clears it again and becomes -2.
					if(1 == iFrame)
					{
						m_abSeqFlag[iType] = 1;
						iDecRet = m_ManagerJNI.nativeStrmDec(iType, m_abtBufVideoVod[iType], m_iReadPos+QUEUE_HEADER_SIZE, iImageSize, iFrame, iOrientation, iQuardMode, iPage, 0);
						if(iDecRet <= 0)
						{
							Log.d(TAG, "decVideo = Decode fail Ch = "+iType+" "+ iFrame +" "+m_iReadPos+ " "+iImageSize+" "+ iQuardMode+ "  VideoGravity " +( m_aiVideoGravity[iType]+1) +" m_outQueID = "+iQueueCount);
							iDecRet = -2;
							m_abSeqFlag[iType] = 0;
						}
						else
						{
							m_iFPS++;
							iDecRet = iType;
						}
					}
					else
					{
						// A frame of any other type without a preceding good type-1 frame is
						// consumed undecoded, so the decoder only receives a sequence that starts
						// at a type-1 frame.
						if(m_abSeqFlag[iType] != 1)
						{
							iDecRet = -2;
							m_abSeqFlag[iType] = 0;
						}
						else
						{
							iDecRet = m_ManagerJNI.nativeStrmDec(iType, m_abtBufVideoVod[iType], m_iReadPos+QUEUE_HEADER_SIZE, iImageSize, iFrame, iOrientation, iQuardMode, iPage, 0);
							if(iDecRet <= 0)
							{
								Log.d(TAG, "decVideo = Decode fail Ch = "+iType+" "+ iFrame +" "+m_iReadPos+ " "+iImageSize+" "+ iQuardMode+ "  VideoGravity " +( m_aiVideoGravity[iType]+1) +" m_outQueID = "+iQueueCount);
								iDecRet = -2;
								m_abSeqFlag[iType] = 0;
							}
							else
							{
								m_iFPS++;
								iDecRet = iType;
							}
						}
					}

					m_aiVideoGravity[iType]--;
					m_aQueueVideo[iChannel].outQue();
				}


				m_lVideoTimeNoVideo = 0;
				return iDecRet;
			}
			else
			{
				// When no frame has been due for more than 10000 ms, the heads are logged and the
				// clock is re-anchored at this frame's time, which ends long waits after a jump in
				// stream time.
				if (0 == m_lVideoTimeNoVideo) m_lVideoTimeNoVideo = m_lTimeNow;

				if (10000 < m_lTimeNow - m_lVideoTimeNoVideo)
				{
					getChannelVodChannel(iDirection, iMaxChannel, true);

					Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					cal.setTimeInMillis(iTime);

					int iYear = cal.get(Calendar.YEAR);
					int iMonth = cal.get(Calendar.MONTH) + 1;
					int iDate = cal.get(Calendar.DATE);
					int iHour = cal.get(Calendar.HOUR_OF_DAY);
					int iMin = cal.get(Calendar.MINUTE);
					int iSecond = cal.get(Calendar.SECOND);
					Log.d(TAG, "Play Time" + iYear + " " + iMonth + " " + iDate + " " + iHour + " " + iMin + " " + iSecond);

					setPlayStartImageTime(iTime);
					m_lVideoTimeNoVideo = 0;
				}

				return -2;
			}
		}

		return -1;
	}
	//============================================================================

	private int popZenlara(int iOrientation, int iQuardMode, int iPage, int iChannel){

		// Live pop for model type 0. It decodes the head frame of the shared queue unless the
		// frame is stale under the per-channel backlog limits, and it always consumes the frame
		// once its header is accepted. iChannel is the highest channel number it accepts.
		if(m_QueueVideo == null) return -1;

		m_lTimeNow = System.currentTimeMillis();
		m_iConnectMode = 1;

		int iQueueCount = m_QueueVideo.getOutQue();

		if(iQueueCount >= 0){

			int iQueueCountGr = 0;
			for(int i = 0; i < VIDEO_MAX_CH; i++) iQueueCountGr += m_aiVideoGravity[i];
			if(0 == iQueueCountGr) Log.d(TAG,"0 == iQueueCountGr");

			int iQueueCountUs = 0;
			for(int i = 0; i < DEC_QUE_COUNT; i++){

				if(true == m_QueueVideo.m_isUse[i]) iQueueCountUs++;
			}

			if(0 == iQueueCountUs) Log.d(TAG,"0 == iQueueCountUs");

			int m_iReadPos = m_QueueVideo.getOutQuePos();
			int m_iReadSize = m_QueueVideo.getOutQueSize();

			// A negative position means the slot data was reset; nothing is consumed.
			if(m_iReadPos < 0) {Log.d(TAG,"offset Miss \n"); return -1;}

			if(m_iReadPos + m_iReadSize > m_iVideoBufSize){

				Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 1);
				m_ManagerNetwork.m_handler_err.sendMessage(msg);

				testRun = false;
				RequestBufClear();

				return -1;
			}

			if(m_iReadSize < 0)
			{
				Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 0);
				m_ManagerNetwork.m_handler_err.sendMessage(msg);

				testRun = false;
				RequestBufClear();

				return -1;
			}

			// Offset 2, 5, 12 is frame data
			int iImageSize = m_iReadSize - QUEUE_HEADER_SIZE;

			// Live header layout: byte 0 channel, byte 1 stream type, byte 2 frame type, bytes 3
			// and 4 width and height in units of 8, bytes 5..8 seconds, byte 10 sequence, byte 12
			// an id.
			int iType = m_abtBufVideo[m_iReadPos];
			int iStrmType = m_abtBufVideo[m_iReadPos+1];

			if(iType < 0 || iChannel < iType){
				RequestBufClear(); return -1;
			}

			int iFrame = m_abtBufVideo[m_iReadPos+2];

			// Sizes are stored divided by 8 and unsigned, so a stored 0xB4 (180) gives 1440.
			int iWidth = (m_abtBufVideo[m_iReadPos+3]&0xFF) * 8;
			int iHeight = (m_abtBufVideo[m_iReadPos+4]&0xFF) * 8;

			// Only whole seconds are kept here; the millisecond bytes are not added, unlike the
			// playback and popFocusLive decoders.
			long iTime = (m_abtBufVideo[m_iReadPos+5] & 0xFF) << 24
					| (m_abtBufVideo[m_iReadPos+6] & 0xFF) << 16
					| (m_abtBufVideo[m_iReadPos+7] & 0xFF) << 8
					| ((m_abtBufVideo[m_iReadPos+8] & 0xFF));

			int iSeq = m_abtBufVideo[m_iReadPos+10];
			int iSID = m_abtBufVideo[m_iReadPos+12]&0xFF;

			m_lVideoTimeCurrent = iTime;

			// Counts every popped frame, decoded or dropped, for the per-second figure.
			m_iFPS++;

			// Any width or height change needs a type-1 frame: other frames are dropped with -2,
			// and a type-1 frame records the new size. Since sizes start at 0, a channel's first
			// frame must be type 1 unless its header gives size 0.
			if( m_aiImageWidth[iType] != iWidth ||  m_aiImageHeight[iType] != iHeight) {

				if(1 != iFrame){
					m_aiVideoGravity[iType]--;
					m_QueueVideo.outQue();
					Log.d(TAG,"popZenlara Miss Resolution ch = " + iType + " ifrm = " + iFrame + " type = " + iStrmType + " ofs = " + m_iReadPos + " size = " + iImageSize +  " iOrientation = " + iOrientation + " iQuardMode = " + iQuardMode + " iPage = " + iPage + " iWidth = " + iWidth +" iHeight"+iHeight);
					return -2;
				}

				m_aiImageWidth[iType] = iWidth;
				m_aiImageHeight[iType] = iHeight;
			}


			int iDecRet = -1;
			Log.d(TAG,"popZenlara ch = " + iType + " ifrm = " + iFrame + " type = " + iStrmType + " ofs = " + m_iReadPos + " size = " + iImageSize +  " iOrientation = " + iOrientation + " iQuardMode = " + iQuardMode + " iPage = " + iPage + " iWidth = " + iWidth + " iSeq = " + iSeq +" iHeight = "+iHeight);
			if(1 == iFrame){

				m_abSeqFlag[iType] = 1;

				// A type-1 frame is dropped when more than 15 frames of its channel are still
				// queued; the flag is cleared, so the following frames are dropped too until a
				// later type-1 frame decodes.
				if(15 < m_aiVideoGravity[iType]) {

					m_abSeqFlag[iType] = 0;
					iDecRet = -2;

				}
				else if(m_ManagerJNI == null){
					iDecRet = -1;
				}
				else{
					iDecRet = m_ManagerJNI.nativeStrmDec(iType, m_abtBufVideo, m_iReadPos+QUEUE_HEADER_SIZE, iImageSize, iFrame, iOrientation, iQuardMode, iPage, 0);
					if(iDecRet <= 0)
					{
						m_abSeqFlag[iType] = 0;
						Log.d(TAG,"decVideo error = "+iType+" "+iStrmType+" "+m_iReadPos+" "+ iImageSize +" "+iOrientation+" " + iQuardMode + " " + iPage);
						iDecRet = -2;
					}
					else
					{
						iDecRet = iType;
					}

				}
			}
			else{
				long iFPS = m_iFPSOld;
				// Other frames are dropped when the backlog exceeds half of last second's pop
				// count plus one; for example with 20 pops last second the limit is 11, so a
				// channel with 12 queued frames drops this one.
				if(iFPS/2 + 1 < m_aiVideoGravity[iType]){

					m_abSeqFlag[iType] = 0;
					iDecRet = -2;

				}
				else{

					if(m_abSeqFlag[iType] != 1)
					{
						iDecRet = -2;
						m_abSeqFlag[iType] = 0;
					}
					else
					{
						if(m_ManagerJNI == null){
							iDecRet = -1;
						}
						else{

							iDecRet = m_ManagerJNI.nativeStrmDec(iType, m_abtBufVideo, m_iReadPos+QUEUE_HEADER_SIZE, iImageSize, iFrame, iOrientation, iQuardMode, iPage, 0);
							if(iDecRet <= 0)
							{
								m_abSeqFlag[iType] = 0;
								Log.d(TAG,"decVideo error = "+iType+" "+iStrmType+" "+m_iReadPos+" "+ iImageSize +" "+iOrientation+" " + iQuardMode + " " + iPage);
								iDecRet = -2;
							}
							else{

								iDecRet = iType;
							}

						}
					}
				}
			}

			// Consumed on every path that reaches here, so a dropped or failed frame never blocks
			// the queue.
			m_aiVideoGravity[iType]--;
			m_QueueVideo.outQue();

			// Debug for FPS
			if(  m_lTimeNow / 1000 != m_iFPSTimeOld / 1000 ){
				// The pop count for each wall-clock second is saved into m_iFPSOld, which the next
				// second's backlog limit uses.
				Log.d(TAG,"Decode FPS = " + m_iFPS);
				m_iFPSOld = m_iFPS;
				m_iFPSTimeOld = m_lTimeNow;
				m_iFPS = 0;

			}

			return iDecRet;
		}
		return -1;

	}


	/**
	 * Same steps and limits as popZenlara, only the log text differs.
	 */
	private int popDayou(int iOrientation, int iQuardMode, int iPage, int iChannel){

		if(m_QueueVideo == null) return -1;

		m_lTimeNow = System.currentTimeMillis();
		m_iConnectMode = 1;

		int iQueueCount = m_QueueVideo.getOutQue();

		if(iQueueCount >= 0){

			int iQueueCountGr = 0;
			for(int i = 0; i < VIDEO_MAX_CH; i++) iQueueCountGr += m_aiVideoGravity[i];
			if(0 == iQueueCountGr) Log.d(TAG,"0 == iQueueCountGr");

			int iQueueCountUs = 0;
			for(int i = 0; i < DEC_QUE_COUNT; i++){

				if(true == m_QueueVideo.m_isUse[i]) iQueueCountUs++;
			}

			if(0 == iQueueCountUs) Log.d(TAG,"0 == iQueueCountUs");

			int m_iReadPos = m_QueueVideo.getOutQuePos();
			int m_iReadSize = m_QueueVideo.getOutQueSize();

			if(m_iReadPos < 0) {Log.d(TAG,"offset Miss \n"); return -1;}

			if(m_iReadPos + m_iReadSize > m_iVideoBufSize){

				Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 1);
				m_ManagerNetwork.m_handler_err.sendMessage(msg);

				testRun = false;
				RequestBufClear();

				return -1;
			}

			if(m_iReadSize < 0)
			{
				Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 0);
				m_ManagerNetwork.m_handler_err.sendMessage(msg);

				testRun = false;
				RequestBufClear();

				return -1;
			}

			// Offset 2, 5, 12 is frame data
			int iImageSize = m_iReadSize - QUEUE_HEADER_SIZE;

			int iType = m_abtBufVideo[m_iReadPos];
			int iStrmType = m_abtBufVideo[m_iReadPos+1];

			if(iType < 0 || iChannel < iType){
				RequestBufClear(); return -1;
			}

			int iFrame = m_abtBufVideo[m_iReadPos+2];

			int iWidth = (m_abtBufVideo[m_iReadPos+3]&0xFF) * 8;
			int iHeight = (m_abtBufVideo[m_iReadPos+4]&0xFF) * 8;

			long iTime = (m_abtBufVideo[m_iReadPos+5] & 0xFF) << 24
					| (m_abtBufVideo[m_iReadPos+6] & 0xFF) << 16
					| (m_abtBufVideo[m_iReadPos+7] & 0xFF) << 8
					| ((m_abtBufVideo[m_iReadPos+8] & 0xFF));

			int iSeq = m_abtBufVideo[m_iReadPos+10];
			int iSID = m_abtBufVideo[m_iReadPos+12]&0xFF;

			m_lVideoTimeCurrent = iTime;

			m_iFPS++;

			if( m_aiImageWidth[iType] != iWidth ||  m_aiImageHeight[iType] != iHeight) {

				if(1 != iFrame){
					m_aiVideoGravity[iType]--;
					m_QueueVideo.outQue();
					Log.d(TAG,"popDayou Miss Resolution ch = " + iType + " ifrm = " + iFrame + " type = " + iStrmType + " ofs = " + m_iReadPos + " size = " + iImageSize +  " iOrientation = " + iOrientation + " iQuardMode = " + iQuardMode + " iPage = " + iPage + " iWidth = " + iWidth +" iHeight"+iHeight);
					return -2;
				}

				m_aiImageWidth[iType] = iWidth;
				m_aiImageHeight[iType] = iHeight;
			}


			int iDecRet = -1;
			Log.d(TAG,"popDayou ch = " + iType + " ifrm = " + iFrame + " type = " + iStrmType + " ofs = " + m_iReadPos + " size = " + iImageSize +  " iOrientation = " + iOrientation + " iQuardMode = " + iQuardMode + " iPage = " + iPage + " iWidth = " + iWidth + " iSeq = " + iSeq +" iHeight = "+iHeight);
			if(1 == iFrame){

				m_abSeqFlag[iType] = 1;

				if(15 < m_aiVideoGravity[iType]) {

					m_abSeqFlag[iType] = 0;
					iDecRet = -2;

				}
				else if(m_ManagerJNI == null){
					iDecRet = -1;
				}
				else{
					iDecRet = m_ManagerJNI.nativeStrmDec(iType, m_abtBufVideo, m_iReadPos+QUEUE_HEADER_SIZE, iImageSize, iFrame, iOrientation, iQuardMode, iPage, 0);
					if(iDecRet <= 0)
					{
						m_abSeqFlag[iType] = 0;
						Log.d(TAG,"decVideo error = "+iType+" "+iStrmType+" "+m_iReadPos+" "+ iImageSize +" "+iOrientation+" " + iQuardMode + " " + iPage);
						iDecRet = -2;
					}
					else
					{
						iDecRet = iType;
					}

				}
			}
			else{
				long iFPS = m_iFPSOld;
				if(iFPS/2 + 1 < m_aiVideoGravity[iType]){

					m_abSeqFlag[iType] = 0;
					iDecRet = -2;

				}
				else{

					if(m_abSeqFlag[iType] != 1)
					{
						iDecRet = -2;
						m_abSeqFlag[iType] = 0;
					}
					else
					{
						if(m_ManagerJNI == null){
							iDecRet = -1;
						}
						else{

							iDecRet = m_ManagerJNI.nativeStrmDec(iType, m_abtBufVideo, m_iReadPos+QUEUE_HEADER_SIZE, iImageSize, iFrame, iOrientation, iQuardMode, iPage, 0);
							if(iDecRet <= 0)
							{
								m_abSeqFlag[iType] = 0;
								Log.d(TAG,"decVideo error = "+iType+" "+iStrmType+" "+m_iReadPos+" "+ iImageSize +" "+iOrientation+" " + iQuardMode + " " + iPage);
								iDecRet = -2;
							}
							else{
								iDecRet = iType;
							}
						}
					}
				}
			}

			m_aiVideoGravity[iType]--;
			m_QueueVideo.outQue();

			// Debug for FPS
			if(  m_lTimeNow / 1000 != m_iFPSTimeOld / 1000 ){
				Log.d(TAG,"Decode FPS = " + m_iFPS);
				m_iFPSOld = m_iFPS;
				m_iFPSTimeOld = m_lTimeNow;
				m_iFPS = 0;

			}

			return iDecRet;
		}
		return -1;

	}

	/**
	 * Same as popZenlara except that frames other than type 1 use a fixed backlog limit of 10
	 * instead of the limit taken from the pop count.
	 */
	private int popHitron(int iOrientation, int iQuardMode, int iPage, int iChannel){

		if(m_QueueVideo == null) return -1;

		m_lTimeNow = System.currentTimeMillis();
		m_iConnectMode = 1;

		int iQueueCount = m_QueueVideo.getOutQue();

		if(iQueueCount >= 0){

			int iQueueCountGr = 0;
			for(int i = 0; i < VIDEO_MAX_CH; i++) iQueueCountGr += m_aiVideoGravity[i];
			if(0 == iQueueCountGr) Log.d(TAG,"0 == iQueueCountGr");

			int iQueueCountUs = 0;
			for(int i = 0; i < DEC_QUE_COUNT; i++){

				if(true == m_QueueVideo.m_isUse[i]) iQueueCountUs++;
			}

			if(0 == iQueueCountUs) Log.d(TAG,"0 == iQueueCountUs");

			int m_iReadPos = m_QueueVideo.getOutQuePos();
			int m_iReadSize = m_QueueVideo.getOutQueSize();

			if(m_iReadPos < 0) {Log.d(TAG,"offset Miss \n"); return -1;}

			if(m_iReadPos + m_iReadSize > m_iVideoBufSize){

				Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 1);
				m_ManagerNetwork.m_handler_err.sendMessage(msg);

				testRun = false;
				RequestBufClear();

				return -1;
			}

			if(m_iReadSize < 0)
			{
				Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 0);
				m_ManagerNetwork.m_handler_err.sendMessage(msg);

				testRun = false;
				RequestBufClear();

				return -1;
			}

			// Offset 2, 5, 12 is frame data
			int iImageSize = m_iReadSize - QUEUE_HEADER_SIZE;

			int iType = m_abtBufVideo[m_iReadPos];
			int iStrmType = m_abtBufVideo[m_iReadPos+1];

			if(iType < 0 || iChannel < iType){
				RequestBufClear(); return -1;
			}

			int iFrame = m_abtBufVideo[m_iReadPos+2];

			int iWidth = (m_abtBufVideo[m_iReadPos+3]&0xFF) * 8;
			int iHeight = (m_abtBufVideo[m_iReadPos+4]&0xFF) * 8;

			long iTime = (m_abtBufVideo[m_iReadPos+5] & 0xFF) << 24
					| (m_abtBufVideo[m_iReadPos+6] & 0xFF) << 16
					| (m_abtBufVideo[m_iReadPos+7] & 0xFF) << 8
					| ((m_abtBufVideo[m_iReadPos+8] & 0xFF));

			int iSeq = m_abtBufVideo[m_iReadPos+10];
			int iSID = m_abtBufVideo[m_iReadPos+12]&0xFF;

			m_lVideoTimeCurrent = iTime;

			m_iFPS++;

			if( m_aiImageWidth[iType] != iWidth ||  m_aiImageHeight[iType] != iHeight) {

				if(1 != iFrame){
					m_aiVideoGravity[iType]--;
					m_QueueVideo.outQue();
					Log.d(TAG,"popHitron Miss Resolution ch = " + iType + " ifrm = " + iFrame + " type = " + iStrmType + " ofs = " + m_iReadPos + " size = " + iImageSize +  " iOrientation = " + iOrientation + " iQuardMode = " + iQuardMode + " iPage = " + iPage + " iWidth = " + iWidth +" iHeight"+iHeight);
					return -2;
				}

				m_aiImageWidth[iType] = iWidth;
				m_aiImageHeight[iType] = iHeight;
			}


			int iDecRet = -1;
			Log.d(TAG,"popHitron ch = " + iType + " ifrm = " + iFrame + " type = " + iStrmType + " ofs = " + m_iReadPos + " size = " + iImageSize +  " iOrientation = " + iOrientation + " iQuardMode = " + iQuardMode + " iPage = " + iPage + " iWidth = " + iWidth + " iSeq = " + iSeq +" iHeight = "+iHeight);
			if(1 == iFrame){

				m_abSeqFlag[iType] = 1;

				if(15 < m_aiVideoGravity[iType]) {

					m_abSeqFlag[iType] = 0;
					iDecRet = -2;

				}
				else if(m_ManagerJNI == null){
					iDecRet = -1;
				}
				else{
					iDecRet = m_ManagerJNI.nativeStrmDec(iType, m_abtBufVideo, m_iReadPos+QUEUE_HEADER_SIZE, iImageSize, iFrame, iOrientation, iQuardMode, iPage, 0);
					if(iDecRet <= 0)
					{
						m_abSeqFlag[iType] = 0;
						Log.d(TAG,"decVideo error = "+iType+" "+iStrmType+" "+m_iReadPos+" "+ iImageSize +" "+iOrientation+" " + iQuardMode + " " + iPage);
						iDecRet = -2;
					}
					else
					{
						iDecRet = iType;
					}

				}
			}
			else{
				// A fixed limit of 10: with 11 or more frames of this channel queued, the frame is
				// dropped and the sequence flag is cleared.
				long iFPS = 10;
				if(iFPS < m_aiVideoGravity[iType]){

					m_abSeqFlag[iType] = 0;
					iDecRet = -2;

				}
				else{

					if(m_abSeqFlag[iType] != 1)
					{
						iDecRet = -2;
						m_abSeqFlag[iType] = 0;
					}
					else
					{
						if(m_ManagerJNI == null){
							iDecRet = -1;
						}
						else{

							iDecRet = m_ManagerJNI.nativeStrmDec(iType, m_abtBufVideo, m_iReadPos+QUEUE_HEADER_SIZE, iImageSize, iFrame, iOrientation, iQuardMode, iPage, 0);
							if(iDecRet <= 0)
							{
								m_abSeqFlag[iType] = 0;
								Log.d(TAG,"decVideo error = "+iType+" "+iStrmType+" "+m_iReadPos+" "+ iImageSize +" "+iOrientation+" " + iQuardMode + " " + iPage);
								iDecRet = -2;
							}
							else{
								iDecRet = iType;
							}
						}
					}
				}
			}

			m_aiVideoGravity[iType]--;
			m_QueueVideo.outQue();

			// Debug for FPS
			if(  m_lTimeNow / 1000 != m_iFPSTimeOld / 1000 ){
				Log.d(TAG,"Decode FPS = " + m_iFPS);
				m_iFPSOld = m_iFPS;
				m_iFPSTimeOld = m_lTimeNow;
				m_iFPS = 0;

			}

			return iDecRet;
		}
		return -1;
	}

	/**
	 * Live pop that also decodes the millisecond bytes and stores the time per channel. It allows
	 * a backlog of up to 30 before dropping a type-1 frame and logs less. iTimeShiftTime and iDiff
	 * are not read.
	 */
	private int popFocusLive(int iOrientation, int iQuardMode, int iPage, int iMaxChannel, int iTimeShiftTime, int iDiff)
    	{
		if(m_QueueVideo == null) return -1;

		m_lTimeNow = System.currentTimeMillis();
		m_iConnectMode = 1;

		int iQueueCount = m_QueueVideo.getOutQue();

		if(iQueueCount >= 0){

			int iQueueCountGr = 0;
			for(int i = 0; i < VIDEO_MAX_CH; i++) iQueueCountGr += m_aiVideoGravity[i];
			if(0 == iQueueCountGr) Log.d(TAG,"0 == iQueueCountGr");

			int iQueueCountUs = 0;
			for(int i = 0; i < DEC_QUE_COUNT; i++){

				if(true == m_QueueVideo.m_isUse[i]) iQueueCountUs++;
			}

			if(0 == iQueueCountUs) Log.d(TAG,"0 == iQueueCountUs");

			int m_iReadPos = m_QueueVideo.getOutQuePos();
			int m_iReadSize = m_QueueVideo.getOutQueSize();

			if(m_iReadPos < 0) {Log.d(TAG,"offset Miss \n"); return -1;}

			if(m_iReadPos + m_iReadSize > m_iVideoBufSize){

				Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 1);
				m_ManagerNetwork.m_handler_err.sendMessage(msg);

				testRun = false;
				RequestBufClear();

				return -1;
			}

			if(m_iReadSize < 0)
			{
				Message msg = Message.obtain(m_ManagerNetwork.m_handler_err, 0, 120, 0);
				m_ManagerNetwork.m_handler_err.sendMessage(msg);

				testRun = false;
				RequestBufClear();

				return -1;
			}

			// Offset 2, 5, 12 is frame data
			int iImageSize = m_iReadSize - QUEUE_HEADER_SIZE;

			int iType = m_abtBufVideo[m_iReadPos];
			int iStrmType = m_abtBufVideo[m_iReadPos+1];

			if(iType < 0 || iMaxChannel < iType){
				RequestBufClear(); return -1;
			}

			int iFrame = m_abtBufVideo[m_iReadPos+2];

			int iWidth = (m_abtBufVideo[m_iReadPos+3]&0xFF) * 8;
			int iHeight = (m_abtBufVideo[m_iReadPos+4]&0xFF) * 8;

			long iTime =((m_abtBufVideo[m_iReadPos+5] & 0xFF) << 24 | (m_abtBufVideo[m_iReadPos+6] & 0xFF) << 16 | (m_abtBufVideo[m_iReadPos+7] & 0xFF) << 8 | ((m_abtBufVideo[m_iReadPos+8] & 0xFF)));
			// Seconds times 1000 plus the 16-bit millisecond field from bytes 9..10, the same as
			// the playback decoding.
			iTime = iTime*1000 + (((m_abtBufVideo[m_iReadPos+9] & 0xFF) << 8) | ((m_abtBufVideo[m_iReadPos+10]&0xFF)));

			m_alVideoTimeCurrent[iType] = iTime;

			m_iFPS++;


			if( m_aiImageWidth[iType] != iWidth ||  m_aiImageHeight[iType] != iHeight) {

				if(1 != iFrame){
					m_aiVideoGravity[iType]--;
					m_QueueVideo.outQue();
					return -2;
				}
				m_aiImageWidth[iType] = iWidth;
				m_aiImageHeight[iType] = iHeight;
			}


			int iDecRet = -1;
			if(1 == iFrame){

				m_abSeqFlag[iType] = 1;
				if(30 < m_aiVideoGravity[iType]) {
					m_abSeqFlag[iType] = 0;
					iDecRet = -2;
				}
				else if(m_ManagerJNI == null){
					iDecRet = -1;
				}
				else{
					iDecRet = m_ManagerJNI.nativeStrmDec(iType, m_abtBufVideo, m_iReadPos+QUEUE_HEADER_SIZE, iImageSize, iFrame, iOrientation, iQuardMode, iPage, 0);
					if(iDecRet <= 0)
					{
						m_abSeqFlag[iType] = 0;
						Log.d(TAG,"decVideo error = "+iType+" "+iStrmType+" "+m_iReadPos+" "+ iImageSize +" "+iOrientation+" " + iQuardMode + " " + iPage);
						iDecRet = -2;
					}
					else
					{
						iDecRet = iType;
					}

				}
			}
			else{
				long iFPS = m_iFPSOld;
				if(iFPS/2 + 1 < m_aiVideoGravity[iType]){

					m_abSeqFlag[iType] = 0;
					iDecRet = -2;

				}
				else{

					if(m_abSeqFlag[iType] != 1)
					{
						iDecRet = -2;
						m_abSeqFlag[iType] = 0;
					}
					else
					{
						if(m_ManagerJNI == null){
							iDecRet = -1;
						}
						else{

							iDecRet = m_ManagerJNI.nativeStrmDec(iType, m_abtBufVideo, m_iReadPos+QUEUE_HEADER_SIZE, iImageSize, iFrame, iOrientation, iQuardMode, iPage, 0);
							if(iDecRet <= 0)
							{
								m_abSeqFlag[iType] = 0;
								Log.d(TAG,"decVideo error = "+iType+" "+iStrmType+" "+m_iReadPos+" "+ iImageSize +" "+iOrientation+" " + iQuardMode + " " + iPage);
								iDecRet = -2;
							}
							else{

								iDecRet = iType;
							}
						}
					}
				}
			}

			m_aiVideoGravity[iType]--;
			m_QueueVideo.outQue();

			// FPS statistics
			if(  m_lTimeNow / 1000 != m_iFPSTimeOld / 1000 ){

				m_iFPSOld = m_iFPS;
				m_iFPSTimeOld = m_lTimeNow;
				m_iFPS = 0;

			}

			return iDecRet;
		}
		return -1;
    }

	/**
	 * Creates the shared queue and buffer on first use and returns the write position for an entry
	 * of size bytes, or -1 when the ring has no room or this channel already has 60 frames queued.
	 */
	private int reqVideoBuf(int iCh, int size)
	{
		int iRet;
		if(m_QueueVideo == null) {
			m_QueueVideo = new BufQueMng(m_iVideoBufSize);
			m_abtBufVideo = new byte[m_iVideoBufSize];
		}

		iRet = m_QueueVideo.getInQue(size);

		// Refuse new data while too many frames of this channel are queued
		if(iRet >= 0 && 60 <= m_aiVideoGravity[iCh]){
			iRet = -1;
		}

		return iRet;
	}

	/**
	 * Playback version: one queue and buffer per channel, with a backlog cap of 50 frames.
	 */
	private int reqVideoBufFocusPB(int iCh, int size)
	{
		int iRet = 0;
		if(m_aQueueVideo[iCh] == null) {
			m_aQueueVideo[iCh] = new BufQueMng(m_iVideoBufSize);
			m_abtBufVideoVod[iCh] = new byte[m_iVideoBufSize];
		}

		iRet = m_aQueueVideo[iCh].getInQue(size);

		if(iRet >= 0 && 50 <= m_aiVideoGravity[iCh]){
			iRet = -1;
		}

		return iRet;
	}

	/**
	 * Stores one playback frame in the queue of the channel named by header byte 0 and returns
	 * false for a channel outside 0..15, a full ring, or a backlog at the cap.
	 */
	public synchronized boolean setVideoBufFocusPB(byte abKeyBuffer[], int offset, byte abPktBuffer[], int start, int size)
	{
		int idx = abKeyBuffer[0];
		if(idx < 0 || idx >= VIDEO_MAX_CH) return false;
		// The entry length is header bytes plus payload bytes, while the payload is always written
		// at position + QUEUE_HEADER_SIZE and the pops read size minus QUEUE_HEADER_SIZE; the two
		// agree when offset equals QUEUE_HEADER_SIZE.
		int queueIdx = offset + size;
		int result = reqVideoBufFocusPB(idx, queueIdx);

		if(m_aQueueVideo[idx] == null) return false;
		if(result > -1)
		{
			// Asks for the position a second time and writes only if it is unchanged. After a wrap
			// the first call already moved the write position to 0, so the second call returns 0
			// again.
			int queidx = m_aQueueVideo[idx].getInQue(queueIdx);
			if(queidx == result)
			{

				// Payload and header are copied before inQue marks the slot used, so a pop never
				// sees a slot whose bytes are not written yet.
				System.arraycopy(abPktBuffer, start, m_abtBufVideoVod[idx], result + QUEUE_HEADER_SIZE, size);
				System.arraycopy(abKeyBuffer, 0, m_abtBufVideoVod[idx], result, offset);

				// The count goes up before the slot is committed; pops decrement it when they
				// consume the entry.
				m_aiVideoGravity[idx] ++;
				m_aQueueVideo[idx].inQue(queueIdx);

				return true;
			}

		}

		return false;
	}



	/**
	 * Live version of setVideoBufFocusPB writing into the shared queue; it also logs when the
	 * second position query does not match.
	 */
	public synchronized boolean setVideoBuf(byte abKeyBuffer[], int offset, byte abPktBuffer[], int start, int size){

		int idx = abKeyBuffer[0];
		if(idx < 0 || idx >= VIDEO_MAX_CH) return false;
		int queueIdx = offset + size;
		int result = reqVideoBuf(idx, queueIdx);

		if(m_QueueVideo == null) return false;
		if(result > -1)
		{
			int queidx = m_QueueVideo.getInQue(queueIdx);
			if(queidx == result)
			{

				System.arraycopy(abPktBuffer, start, m_abtBufVideo, result + QUEUE_HEADER_SIZE, size);
				System.arraycopy(abKeyBuffer, 0, m_abtBufVideo, result, offset);

				m_aiVideoGravity[idx] ++;
				m_QueueVideo.inQue(queueIdx);

				return true;
			}
			else
			{
				Log.d(TAG, "setVideoBuf : que offset is not matching");
			}

		}

		return false;
	}

	/**
	 * Only sets a flag, so it can be called from inside a pop; the clear runs at the start of the
	 * next PopOne.
	 */
	public void RequestBufClear() {

		m_ReqBufClear = true;
	}
	/**
	 * Acts only after a playback pop. It also empties the whole shared live queue while resetting
	 * just this channel's playback queue and state, and it un-anchors the global play clock.
	 */
	public synchronized void VideoBufClearCh(int ch){

		if(2 == m_iConnectMode)
		{
			if(m_QueueVideo != null) m_QueueVideo.setClear();

			if(m_aQueueVideo[ch] != null) m_aQueueVideo[ch].setClear();

			m_aiVideoGravity[ch] = 0;

			m_abSeqFlag[ch] = 0;
			m_aiVideoTime[ch] = 0;
			m_alVideoTimeStart[ch] = 0;
			m_alVideoTimeCurrent[ch] = 0;

			m_lTimeStart = 0;
			m_lVideoTimeStart = 0;
		}
	}
	/**
	 * Clears according to the last pop mode. Both branches empty the live queue and every playback
	 * queue and zero all per-channel counts, flags and times; the live branch also refreshes
	 * m_lTimeNow.
	 */
	public synchronized void VideoBufClear(){

		if(1 == m_iConnectMode){

			if(m_QueueVideo != null) m_QueueVideo.setClear();
			m_lTimeStart = 0;
			m_lVideoTimeStart = 0;

			for(int i = 0; i<VIDEO_MAX_CH; i++){

				if(m_aQueueVideo[i] != null) m_aQueueVideo[i].setClear();
				m_aiVideoGravity[i] = 0;

				m_abSeqFlag[i] = 0;
				m_aiVideoTime[i] = 0;
				m_alVideoTimeStart[i] = 0;
				m_alVideoTimeCurrent[i] = 0;

			}

			m_lTimeNow = System.currentTimeMillis();

		}
		else if(2 == m_iConnectMode)
		{
			if(m_QueueVideo != null) m_QueueVideo.setClear();

			for(int i = 0; i<VIDEO_MAX_CH; i++){

				if(m_aQueueVideo[i] != null) m_aQueueVideo[i].setClear();
				m_aiVideoGravity[i] = 0;

				m_abSeqFlag[i] = 0;
				m_aiVideoTime[i] = 0;
				m_alVideoTimeStart[i] = 0;
				m_alVideoTimeCurrent[i] = 0;

			}

			m_lTimeStart = 0;
			m_lVideoTimeStart = 0;
		}


	}


	/**
	 * Frees the slot arrays and drops the queue. The byte buffer stays, and the next setVideoBuf
	 * creates a new queue.
	 */
	public synchronized void VideoQueueQuit(){

		if(m_QueueVideo != null) m_QueueVideo.quit();
		m_QueueVideo = null;
	}


	/**
	 * ch is ignored; the value is the seconds field of the last frame popped by popZenlara,
	 * popDayou or popHitron.
	 */
	public long GetCurrentQueueTime(int ch){

		return m_lVideoTimeCurrent;
	}


	/**
	 * Fixed ring of QUE_MAX_COUNT slots that records where each entry lies in an external byte
	 * buffer of m_bufSize bytes. Entries are contiguous, never split at the end: an entry that
	 * does not fit restarts at 0. Slots are written at m_inQueID and read at m_outQueID in order.
	 */
	private class BufQueMng
	{
		final int QUE_MAX_COUNT = DEC_QUE_COUNT;
		/**
		 * Slot indexes for the next read and the next write, both wrapping at QUE_MAX_COUNT.
		 */
		private int m_outQueID;
		public int m_inQueID;
		private int m_iDataSize[] = null;
		private int m_iDataPos[] = null;
		public boolean m_isUse[] = null;
		private int m_bufSize;
		/**
		 * Byte offsets of the next write and of the end of the last released entry; the buffer
		 * counts as wrapped while the write offset is below the read offset.
		 */
		private int m_bufInPos;
		private int m_bufOutPos;

		public BufQueMng(int size) {
			m_iDataSize = new int[QUE_MAX_COUNT];
			m_iDataPos = new int[QUE_MAX_COUNT];
			m_isUse = new boolean[QUE_MAX_COUNT];

			for (int i = 0; i < QUE_MAX_COUNT; i++) {
				m_iDataSize[i] = 0;
				m_iDataPos[i] = 0;
				m_isUse[i] = false;
			}

			m_inQueID = 0;
			m_outQueID = 0;
			m_bufSize = size;
			m_bufInPos = 0;
			m_bufOutPos = 0;
		}
		/**
		 * Further calls on this object would hit the nulled arrays.
		 */
		private void quit() {

			m_iDataSize = null;
			m_iDataPos = null;
			m_isUse = null;
		}

		/**
		 * Returns where an entry of count bytes would go, or -1. The write slot must be free, and
		 * an entry must end strictly before the limit. For example, with size 1000, write offset
		 * 900 and read offset 300, an entry of 150 does not fit at the end, so it wraps and 0 is
		 * returned; an entry of 400 gets -1.
		 */
		private int getInQue(int count) {
			if (!m_isUse[m_inQueID]) {
				if (m_bufInPos >= m_bufOutPos) {
					if (m_bufInPos + count >= m_bufSize) {
						if (count < m_bufOutPos) {
							// Side effect: the write offset moves to 0 here, so a repeated query,
							// and inQue, both see the wrapped state.
							m_bufInPos = 0;
							return m_bufInPos;
						} else {
							count = -1;
							return count;
						}
					} else {
						return m_bufInPos;
					}
				} else {
					// Once wrapped, the entry must end before the unread data at the read offset.
					if (m_bufInPos + count >= m_bufOutPos) {
						count = -1;
						return count;
					} else {
						return m_bufInPos;
					}
				}
			}
			return -1;
		}

		/**
		 * Commits the next slot at the current write offset, with the same fit rules as getInQue;
		 * a size that fits nowhere is still placed at 0. It gives -1 on every path.
		 */
		private int inQue(int count) {
			if (!m_isUse[m_inQueID]) {
				m_iDataPos[m_inQueID] = m_bufInPos;
				m_iDataSize[m_inQueID] = count;

				if (m_bufInPos >= m_bufOutPos) {
					if (m_bufInPos + count >= m_bufSize) {
						m_iDataPos[m_inQueID] = 0;
						m_bufInPos = count;
					} else {
						m_bufInPos += count;
					}
				} else {
					if (m_bufInPos + count >= m_bufOutPos) {
						m_iDataPos[m_inQueID] = 0;
						m_bufInPos = count;
					} else {
						m_bufInPos += count;
					}
				}

				m_isUse[m_inQueID] = true;
				++m_inQueID;

				if (m_inQueID >= QUE_MAX_COUNT) {
					m_inQueID = 0;
				}
			}

			return -1;
		}

		/**
		 * Slot index of the oldest unread entry, or -1 when that slot is empty.
		 */
		private int getOutQue() {
			if (m_isUse[m_outQueID]) {
				return m_outQueID;
			}

			return -1;
		}

		/**
		 * Position and size of the head slot; an empty head slot reads as 0.
		 */
		private int getOutQuePos() {

			return m_iDataPos[m_outQueID];
		}

		private int getOutQueSize() {

			return m_iDataSize[m_outQueID];
		}

		// Releases the oldest entry and returns its index
		private int outQue() {
			int iOutQueID = m_outQueID;
			if (m_isUse[iOutQueID]) {
				// The read offset becomes the end of the released entry, which frees that space
				// for getInQue.
				m_bufOutPos = m_iDataPos[iOutQueID] + m_iDataSize[iOutQueID];
				m_isUse[iOutQueID] = false;

				m_iDataPos[iOutQueID] = 0;
				m_iDataSize[iOutQueID] = 0;

				++m_outQueID;

				if (m_outQueID >= QUE_MAX_COUNT)
				{
					m_outQueID = 0;
				}
			} else {
				return -1;
			}

			return iOutQueID;
		}

		/**
		 * Resets all slots and offsets without touching the bytes.
		 */
		private void setClear() {

			for (int i = 0; i < QUE_MAX_COUNT; i++) {
				m_iDataSize[i] = 0;
				m_iDataPos[i] = 0;
				m_isUse[i] = false;
			}
			m_outQueID = 0;
			m_inQueID = 0;
			m_bufInPos = 0;
			m_bufOutPos = 0;

		}
	}


}
