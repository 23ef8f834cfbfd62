/*
 * Writes AVI (RIFF) recordings for up to 16 independent slots, indexed by gopID, with each slot's
 * state kept in parallel arrays. StartAviFile builds a path under external storage, and
 * CreateAviFile opens the .avi plus a side .idx file, writes placeholder RIFF and hdrl headers,
 * and seeks past a fixed 2072-byte header area. AddVideoStream and AddAudioStream then append
 * '00dc', '01wb' and once-per-second '02tx' chunks to a movi list, and, while the side file is
 * open, a 16-byte idx1 entry for each. Missing frames are padded with empty video chunks.
 * CloseAviFile appends the side index, rewrites the movi header and, through UpdateAVIHeader,
 * every header with the final counts. When a chunk would push the file past MAX_SIZE_AVI_TOTAL,
 * CheckError closes the file and opens a numbered continuation.
 */
package zenlara.com.sacsffmpeg;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * No method is synchronized and each slot shares one file pointer, so calls for the same gopID
 * must be made one at a time; slots with different gopIDs touch disjoint array entries apart from
 * m_FileFullName.
 */
public class AviMgr {
	// Basic File Definition
	public final static int ERROR_OK = 0x00; // 정상
	public final static int ERROR_NOT_OPEN = 0x01; // 열지 못했다.
	public final static int ERROR_LIMIT_TIME = 0x02; // 시간 제한에 걸렸다.
	public final static int ERROR_FULL_FILESIZE = 0x03; // FILE이 최대 사이즈에 도달하였다.
	public final static int ERROR_FULL_DISKSIZE = 0x04; // Disk의 여유 용량이 부족하다.
	public final static int ERROR_WRITE_FAIL = 0x05; // 쓰기 작업이 실패했다.
	public final static int ERROR_CHANGE_IMAGE_SIZE = 0x06; // 이미지 사이즈가 바뀌었다.
	public final static int ERROR_MAX_FILE_COUNT = 0x07; // 최대 File Count에 도달하였다.

	public final static int NETWORK_DISCONNECTED = 0;
	public final static int NETWORK_CONNECTED = 1;
	public final static int NETWORK_LOGINED = 2;

	// avifmt.h
	public final static int TEXTSTREAM_SIZE = 32;
	/**
	 * UpdateAVIHeader always sets AVIF_ISINTERLEAVED | AVIF_TRUSTCKTYPE in the main header and
	 * adds AVIF_HASINDEX only when the idx1 header has been given its fourcc.
	 */
	public final static int AVIF_HASINDEX = 0x00000010; // Index at end of file?
	public final static int AVIF_MUSTUSEINDEX = 0x00000020;
	public final static int AVIF_ISINTERLEAVED = 0x00000100;
	public final static int AVIF_TRUSTCKTYPE = 0x00000800; // Use CKType to find key frames?
	public final static int AVIF_WASCAPTUREFILE = 0x00010000;
	public final static int AVIF_COPYRIGHTED = 0x00020000;
	/**
	 * AVIIF_KEYFRAME is put on index entries for video chunks passed iKeyFrame 0 and on every
	 * audio and text entry; padding video chunks never get it.
	 */
	public final static int AVIIF_LIST = 0x00000001; // This chunk is a 'LIST'
	public final static int AVIIF_KEYFRAME = 0x00000010; // Key frame
	public final static int AVIIF_COMPRESSOR = 0x0fff0000; // unused?
	public final static int AVIIF_NO_TIME = 0x00000100; // This chunk has no time
													// series information
	public final static int MAX_SIZE_AVI_HEADER = 512;
	/**
	 * Serialized byte sizes of the structures as UpdateAVIHeader writes them; they set the JUNK
	 * lengths that pad each header block to exactly 512 bytes.
	 */
	public final static int SIZE_OF_RIFFCHUNK = 8;
	public final static int SIZE_OF_RIFFLIST = 12;
	/**
	 * 8-byte chunk header plus the 56 bytes announced in cb; likewise the stream header is 8 + 56,
	 * the video format 8 + 40, the audio format 8 + 18 and the text format header alone.
	 */
	public final static int SIZE_OF_AVIMAINHEADER = 64;
	public final static int SIZE_OF_AVISTREAMHEADER = 64;
	public final static int SIZE_OF_AVISTREAM_FORMAT_VIDEO = 48;
	public final static int SIZE_OF_AVISTREAM_FORMAT_AUDIO = 26;
	public final static int SIZE_OF_AVISTREAMHEADER_LIST_VIDEO = (SIZE_OF_RIFFLIST + SIZE_OF_AVISTREAMHEADER + SIZE_OF_AVISTREAM_FORMAT_VIDEO);							// 124
	public final static int SIZE_OF_AVISTREAM_FORMAT_TEXT = 8;
	public final static int SIZE_OF_AVISTREAMHEADER_LIST_TEXT = (SIZE_OF_RIFFLIST + SIZE_OF_AVISTREAMHEADER + SIZE_OF_AVISTREAM_FORMAT_TEXT);							// 84
	public final static int SIZE_OF_AVISTREAMHEADER_LIST_AUDIO = (SIZE_OF_RIFFLIST + SIZE_OF_AVISTREAMHEADER + SIZE_OF_AVISTREAM_FORMAT_AUDIO);							// 102
	/**
	 * Four ints: chunk id, flags, offset and size.
	 */
	public final static int SIZE_OF_AVIOLDINDEX_ENTRY = 16;
	/**
	 * Largest int; every Add*Frame method checks its projected file size against it, and
	 * CreateAviFile also requires this many free bytes when the time limit is -1.
	 */
	public final static int MAX_SIZE_AVI_TOTAL = 0x7fffffff;
	public final static int WAVE_FORMAT_PCM = 1;

	/**
	 * Per slot, the iKeyFrame of the last saved frame, or -1.
	 */
	int m_aiGOPID[] = new int[16];
	/**
	 * Null means the slot is closed; IsOpenAviFile and CloseAviFile rely on that.
	 */
	RandomAccessFile m_apfileAVI[] = new RandomAccessFile[16];
	/**
	 * Scratch file that collects idx1 entries during recording; null when it could not be opened,
	 * in which case the .avi is finished without an idx1 chunk.
	 */
	RandomAccessFile m_apfileAVIIndex[] = new RandomAccessFile[16];
	String m_astrFilePath[] = new String[16];
	/**
	 * Base path without extension; CheckError appends _N to it to name continuation files.
	 */
	String m_astrFileName[] = new String[16];
	/**
	 * Path of the side index file, kept so CloseAviFile can delete it after copying its entries.
	 */
	String m_astrFullFilePath[] = new String[16];
	/**
	 * File offset of the 'movi' fourcc; every index dwOffset is measured from it.
	 */
	long m_allPositionMoviStart[] = new long[16];
	/**
	 * Chunk counts per stream; CloseAviFile multiplies their sum by 16 to know how many index
	 * bytes to copy, and UpdateAVIHeader writes them as stream lengths.
	 */
	int m_aiTotalVideoFrame[] = new int[16];
	int m_aiTotalAudioFrame[] = new int[16];
	int m_aiTotalTextFrame[] = new int[16];
	/**
	 * Assigned, not summed, by each Add*Frame call, so it holds the payload size of the most
	 * recent chunk.
	 */
	int m_aiBytePerSec[] = new int[16];
	/**
	 * Largest m_aiBytePerSec seen at a second boundary; becomes dwMaxBytesPerSec in the main
	 * header.
	 */
	int m_aiMaxBytePerSec[] = new int[16];
	/**
	 * First nSec seen after a reset; AddVideoStream discards every frame stamped with that second.
	 * 0 means unset.
	 */
	int m_aiFirstSec[] = new int[16];
	/**
	 * Second of the last written video frame; a different nSec marks a new second and triggers
	 * padding to the frame rate.
	 */
	int m_aiImageSec[] = new int[16];
	/**
	 * Recorded on the first audio and video chunk, with the millisecond argument divided by 1000;
	 * no method shown reads them back.
	 */
	int m_aiAudioFirstSec[] = new int[16];
	int m_aiAudioFirstMSec[] = new int[16];
	int m_aiVideoFirstSec[] = new int[16];
	int m_aiVideoFirstMSec[] = new int[16];
	/**
	 * Video chunks written in the current second, real or empty; reset at each second boundary.
	 */
	int m_aiCurrentFramePerSec[] = new int[16];

	/**
	 * Set to 30 by CreateAviFile and to 0 by CloseAviFile; UpdateAVIHeader divides by it, which is
	 * safe because CloseAviFile calls UpdateAVIHeader before zeroing it.
	 */
	int m_aiVideoFPS[] = new int[16];
	int m_aiVideoWidth[] = new int[16];
	int m_aiVideoHeight[] = new int[16];
	/**
	 * Recomputed from scratch in UpdateAVIHeader by counting the stream lists present.
	 */
	int m_aiStreamCount[] = new int[16];
	/**
	 * Time limit in minutes; -1 means unlimited and is the only setting under which CheckError
	 * rolls over to a new file.
	 */
	int m_aiSaveTimeLimit[] = new int[16];
	/**
	 * Number of continuation files opened for the current recording; 0 for the first file.
	 */
	int m_aiSaveAviFileCount[] = new int[16];
	int m_aiLastError[] = new int[16];
	/**
	 * Header objects recreated by CreateAviFile for every new file; an fcc of 0 in a list or chunk
	 * means that element has not been started.
	 */
	RIFFLIST m_astRIFFHeader[] = new RIFFLIST[16];
	RIFFLIST m_astAviHeaderList[] = new RIFFLIST[16];
	AVIMAINHEADER m_astAVIHeaderListHeader[] = new AVIMAINHEADER[16];
	/**
	 * JUNK chunks sized in UpdateAVIHeader so the main header and each stream list fill a 512-byte
	 * block.
	 */
	RIFFCHUNK m_astHeaderJunkHeaders[] = new RIFFCHUNK[16];
	AVISTREAMHEADER_LIST_VIDEO m_astStreamHeaderListVideo[] = new AVISTREAMHEADER_LIST_VIDEO[16];
	RIFFCHUNK m_astHeaderJunkVideo[] = new RIFFCHUNK[16];
	AVISTREAMHEADER_LIST_TEXT m_astStreamHeaderListText[] = new AVISTREAMHEADER_LIST_TEXT[16];
	RIFFCHUNK m_astHeaderJunkText[] = new RIFFCHUNK[16];
	AVISTREAMHEADER_LIST_AUDIO m_astStreamHeaderListAudio[] = new AVISTREAMHEADER_LIST_AUDIO[16];
	RIFFCHUNK m_astHeaderJunkAudio[] = new RIFFCHUNK[16];
	/**
	 * idx1 header; its cb grows by 16 for each index entry and it only gets its fourcc when the
	 * side file opened.
	 */
	RIFFCHUNK m_astIndexListHeader[] = new RIFFCHUNK[16];
	/**
	 * movi LIST; fcc stays 0 until AddVideoStream accepts the first frame, and cb starts at 4 to
	 * cover the 'movi' type.
	 */
	RIFFLIST m_astMovieListHeader[] = new RIFFLIST[16];
	/**
	 * Single field shared by all slots, so it holds the name from the latest StartAviFile call
	 * only.
	 */
	String m_FileFullName;

	/**
	 * True while the slot owns an open .avi file.
	 */
	public boolean IsOpenAviFile(int gopID) {
		if (m_apfileAVI[gopID] == null)
			return false;
		else
			return true;
	}

	/**
	 * Restarts the slot: closes any open file, resets the error and continuation count, and
	 * creates <external storage>/data/SmartVision/<yyyy-MM-dd>/<HHmmss> plus .avi and .idx.
	 * Returns CreateAviFile's result.
	 */
	public boolean StartAviFile(int gopID) {
		if (true == IsOpenAviFile(gopID))
			StopAviFile(gopID);

		// Cleared before CreateAviFile so an error left from a previous recording does not leak
		// into this one.
		m_aiLastError[gopID] = ERROR_OK;
		m_aiSaveAviFileCount[gopID] = 0;

		// Two separate clock reads supply the folder and file names.
		String file_full_name = Environment.getExternalStorageDirectory().toString() + "/data/SmartVision/";
		String folder_name = createFolderName(System.currentTimeMillis());
		String file_name = createFileName(System.currentTimeMillis());

		folder_name = file_full_name + folder_name;
		File create_folder = new File(folder_name);

		// A failed mkdirs is only logged; the later RandomAccessFile open then fails and the slot
		// ends with ERROR_NOT_OPEN.
		if (!create_folder.exists()) {
			boolean result = create_folder.mkdirs();
			Log.i("SUN07", "folder created : " + folder_name + " - " + (result ? "Success" : "Failure"));
		}
		// Stored without extension; CreateAviFile appends ".avi" and ".idx", and CheckError
		// appends "_N" for continuations.
		m_FileFullName = folder_name + "/" + file_name;
		m_astrFileName[gopID] = m_FileFullName;
		Log.i("SUN07", "AVI Save File Name : " + m_FileFullName);
		return CreateAviFile(gopID, m_FileFullName, m_FileFullName);
	}

	/**
	 * Finalizes the file through CloseAviFile, then clears rollover state; returns true whether or
	 * not the slot was open.
	 */
	public boolean StopAviFile(int gopID) {
		CloseAviFile(gopID);
		m_aiSaveAviFileCount[gopID] = 0; // 언제 해제해야 할지 모른다. 예외 직제가 있다.
		m_aiSaveTimeLimit[gopID] = 0; // 언제 해제해야 할지 모른다. 예외 직제가 있다.
		m_aiLastError[gopID] = ERROR_OK;
		return true;
	}

	/**
	 * Appends one audio chunk. Audio is dropped until the movi list exists, which happens with the
	 * first accepted video frame, and the stream may only start while at most 30 video frames have
	 * been written (about one second at 30 fps); after that, a first audio chunk is refused with
	 * false.
	 */
	public boolean AddAudioStream(int gopID, byte[] buffer, int nBufferSize, int nSec, int nMSec) {
		if (IsOpenAviFile(gopID) == false)
			return false;

		// fcc 0 means no video frame has started the movi list yet; the chunk is discarded but the
		// call still counts as success.
		if (m_astMovieListHeader[gopID].fcc == 0)
			return true;

		if (0 == m_aiTotalAudioFrame[gopID]) {
			if (30 < m_aiTotalVideoFrame[gopID])
				return false;
		}

		// A failure in AddAudioFrame still returns true here; its code stays in m_aiLastError and
		// the file may have been closed.
		if (false == AddAudioFrame(gopID, buffer, nBufferSize, nSec, nMSec))
			return true;

		return true;
	}

	/**
	 * Appends one video frame and keeps a fixed 30-frame-per-second timeline by inserting empty
	 * '00dc' chunks. Returns true on success; on failure the result comes from CheckError, which
	 * is true only when a continuation file was opened in place of a full one. nSec stamps the
	 * frame's second, and iKeyFrame is 0 for a key frame and otherwise its position in the GOP.
	 */
	public boolean AddVideoStream(int gopID, byte[] buffer, int nBufferSize, int FrameSizeWidth, int FrameSizeHeight, int cID, int iKeyFrame,
			int nSec, int nMSec, String textFrame) {
		// CheckError closes nothing here, since the slot is already closed, and returns false.
		if (false == IsOpenAviFile(gopID)) {
			m_aiLastError[gopID] = ERROR_NOT_OPEN;
			return CheckError(gopID);
		}

		// 0 doubles as "unset", so a recording whose first nSec is 0 never skips a first second.
		// With a first nSec of 10, every frame stamped 10 is dropped and recording begins at 11.
		if (m_aiFirstSec[gopID] == 0)
			m_aiFirstSec[gopID] = nSec;

		if (m_aiFirstSec[gopID] == nSec) // 첫 번째 초의 Frame은 건너 띄기
			return true;

		// Only the first accepted frame sets these; the divide by 1000 matches the scaling used
		// for in-second padding below.
		if (0 == m_aiVideoFirstSec[gopID]) {
			m_aiVideoFirstSec[gopID] = nSec;
			m_aiVideoFirstMSec[gopID] = nMSec / 1000;
		}

		// The first accepted frame fixes the size for the whole file; any later mismatch is fatal,
		// because CheckError closes the file for ERROR_CHANGE_IMAGE_SIZE.
		if (0 == m_aiVideoWidth[gopID] && 0 == m_aiVideoHeight[gopID]) {
			m_aiVideoWidth[gopID] = FrameSizeWidth;
			m_aiVideoHeight[gopID] = FrameSizeHeight;
		} else if (m_aiVideoWidth[gopID] != FrameSizeWidth || m_aiVideoHeight[gopID] != FrameSizeHeight) { // 전체 이미지 사이즈가 변경되었다.
			m_aiLastError[gopID] = ERROR_CHANGE_IMAGE_SIZE;
			return CheckError(gopID);
		}

		// Forcing -1 on every call means the time-limit test below does not run, and CheckError
		// may roll over when the file fills.
		m_aiSaveTimeLimit[gopID] = -1; // Multi-Savefile Support
		if (-1 != m_aiSaveTimeLimit[gopID]) {
			int nTotalTime = nSec - m_aiVideoFirstSec[gopID];
			if ((m_aiSaveTimeLimit[gopID] * 60) < nTotalTime) {
				m_aiLastError[gopID] = ERROR_LIMIT_TIME;

				return CheckError(gopID);
			}
		}

		// The first accepted frame opens the movi LIST at the current pointer, which CreateAviFile
		// left at 2072. Its cb is a placeholder that CloseAviFile rewrites at that same offset.
		if (m_astMovieListHeader[gopID].fcc == 0) {
			try {
				m_astMovieListHeader[gopID].fcc = FCC('L', 'I', 'S', 'T');
				m_astMovieListHeader[gopID].cb = 4;
				m_astMovieListHeader[gopID].fccListType = FCC('m', 'o', 'v', 'i');

				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astMovieListHeader[gopID].fcc));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astMovieListHeader[gopID].cb));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astMovieListHeader[gopID].fccListType));

				// After the 12-byte LIST header the pointer is 2084; minus 4 gives 2080, the
				// offset of the 'movi' fourcc that index entries are relative to.
				m_allPositionMoviStart[gopID] = m_apfileAVI[gopID].getFilePointer();
				m_allPositionMoviStart[gopID] -= 4; // Movi ListType 크기(4 Byte)를 제한다

			} catch (IOException Ex) {
				m_aiLastError[gopID] = ERROR_WRITE_FAIL;
				return CheckError(gopID);
			}

		}

		byte[] header_buffer = { 0, 0, 0, 0 };
		// Runs once per new second, only after at least one frame has set m_aiImageSec.
		if (0 != m_aiImageSec[gopID] && m_aiImageSec[gopID] != nSec) { // 이미지를 넣기 위한 부분
			if (m_aiBytePerSec[gopID] >= m_aiMaxBytePerSec[gopID])
				m_aiMaxBytePerSec[gopID] = m_aiBytePerSec[gopID];

			// Fills the finished second up to the frame rate with empty chunks: if 22 frames were
			// written in it, 8 empty chunks with iKeyFrame 1 are added, all stamped with the new
			// second. A second that already reached or passed 30 gets none.
			if (m_aiCurrentFramePerSec[gopID] != m_aiVideoFPS[gopID]) { // 30
																		// Frame
																		// Add
																		// Video
																		// Frame

				if ((m_aiVideoFPS[gopID] - m_aiCurrentFramePerSec[gopID]) > 0) {
					int iWriteFrameCount = m_aiVideoFPS[gopID] - m_aiCurrentFramePerSec[gopID];

					for (int i = 0; i < iWriteFrameCount; i++) {
						if (AddVideoFrame(gopID, header_buffer, 0, 1, nSec, nMSec, textFrame) == false) {
							return CheckError(gopID); // Add Video Frame이 실패
						}
					}
				}
			}

			// Disk limit size
			if (GetDiskFreeSpace() / 1024 / 1024 < 50) {
				// Checked once per second: fewer than 50 MiB free (bytes / 1024 / 1024) ends the
				// recording, since CheckError closes the file for this code.
				m_aiLastError[gopID] = ERROR_FULL_DISKSIZE; // Disk 사용량 초과
				return CheckError(gopID);
			}

			// Start counting frames for the new second.
			m_aiCurrentFramePerSec[gopID] = 0;
			m_aiBytePerSec[gopID] = 0;
		}

		// A frame is stored only if it continues the GOP chain: its iKeyFrame is the last stored
		// index plus one, or 0 for a new key frame. With last stored 3, frame 4 is stored; if 5
		// was lost, frame 6 gets a placeholder and the chain drops to -1, so only the next key
		// frame (iKeyFrame 0 = -1 + 1) resumes storage.
		int nGOPID = m_aiGOPID[gopID];
		nGOPID++;
		boolean IsSaveImageFrame = false;
		if (true == (nGOPID == iKeyFrame || 0 == iKeyFrame))
			IsSaveImageFrame = true;

		// CreateAviFile starts the chain at -1, so the first stored frame of each file must be a
		// key frame.
		if (true == IsSaveImageFrame) {
			if (AddVideoFrame(gopID, buffer, nBufferSize, iKeyFrame, nSec, nMSec, textFrame) == false) {
				return CheckError(gopID); // Add Video Frame이 실패
			}
			m_aiGOPID[gopID] = iKeyFrame;
			// A text chunk is written only for the first stored frame of each new second, because
			// m_aiImageSec is updated only after this check.
			if (m_aiImageSec[gopID] != nSec) {
				// Text Frame Add
				if (AddTextFrame(gopID, textFrame) == false) {
					m_aiLastError[gopID] = ERROR_WRITE_FAIL; // Write Fail
					return CheckError(gopID);
				}
			}

		} else {
			// An empty chunk keeps the frame count and timing intact while the GOP chain is
			// broken; its iKeyFrame of 1 keeps it unflagged in the index.
			if (AddVideoFrame(gopID, header_buffer, 0, 1, nSec, nMSec, textFrame) == false) {
				return CheckError(gopID); // Add Video Frame이 실패
			}
			m_aiGOPID[gopID] = -1;
		}

		// Pads inside the current second by time: nMSec / 1000 / 35 gives the frame slot the
		// timestamp should reach. With nMSec 700000, nmVSec is 700 and 700 / 35 = 20; if 12 frames
		// are already written this second, 8 empty chunks are added. A count of zero or less
		// writes none.
		int nmVSec = nMSec / 1000;
		int iWriteFrameCount = nmVSec / 35 - m_aiCurrentFramePerSec[gopID];

		for (int i = 0; i < iWriteFrameCount; i++) {
			if (AddVideoFrame(gopID, header_buffer, 0, 1, nSec, nMSec, textFrame) == false) {
				return CheckError(gopID); // Add Video Frame이 실패
			}
		}

		// Stays 0 while AddVideoFrame has skipped every empty chunk, so the per-second logic does
		// not begin before the first real frame.
		if (m_aiTotalVideoFrame[gopID] != 0)
			m_aiImageSec[gopID] = nSec;
		return true;
	}

	/**
	 * Opens the .avi and side index files for the slot, resets every header object, writes
	 * provisional headers and leaves the pointer at 2072, where the movi list will start. Returns
	 * true on success; on failure the result comes from CheckError, which closes the slot.
	 */
	private boolean CreateAviFile(int gopID, String strFilePath, String strFileName) {

		// Disk Check. 2G 이상의 여유 공간이 있는지를 판단.
		if (-1 == m_aiSaveTimeLimit[gopID] && (long) MAX_SIZE_AVI_TOTAL > GetDiskFreeSpace()) {
			// With no time limit, a new file is refused unless free space is at least
			// MAX_SIZE_AVI_TOTAL bytes, enough for one full-size file.
			m_aiLastError[gopID] = ERROR_FULL_DISKSIZE;
			return false;
		}
		try {
			// Mode "rw" creates the file when absent.
			m_apfileAVI[gopID] = new RandomAccessFile(strFilePath + ".avi", "rw");
		} catch (FileNotFoundException e1) {
			m_aiLastError[gopID] = ERROR_NOT_OPEN; // 열지 못했다.
			return CheckError(gopID);
		}

		try {
			// A failed index open is not fatal: the slot records without an index and the idx1
			// header never gets its fourcc.
			m_apfileAVIIndex[gopID] = new RandomAccessFile(strFileName + ".idx", "rw");
			m_astrFullFilePath[gopID] = strFileName + ".idx";
		} catch (FileNotFoundException e) {
			try {
				if (m_apfileAVIIndex[gopID] != null)
					m_apfileAVIIndex[gopID].close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			m_apfileAVIIndex[gopID] = null;
		}

		// Fixed frame rate used for padding and headers; the GOP chain starts at -1 so the first
		// stored frame must be a key frame.
		m_aiVideoFPS[gopID] = 30;
		m_aiGOPID[gopID] = -1;
		// Variable Initialize
		m_astRIFFHeader[gopID] = new RIFFLIST();
		m_astAviHeaderList[gopID] = new RIFFLIST();
		m_astAVIHeaderListHeader[gopID] = new AVIMAINHEADER();
		m_astHeaderJunkHeaders[gopID] = new RIFFCHUNK();

		m_astStreamHeaderListVideo[gopID] = new AVISTREAMHEADER_LIST_VIDEO();
		m_astHeaderJunkVideo[gopID] = new RIFFCHUNK();

		m_astStreamHeaderListText[gopID] = new AVISTREAMHEADER_LIST_TEXT();
		m_astHeaderJunkText[gopID] = new RIFFCHUNK();

		m_astStreamHeaderListAudio[gopID] = new AVISTREAMHEADER_LIST_AUDIO();
		m_astHeaderJunkAudio[gopID] = new RIFFCHUNK();

		m_astIndexListHeader[gopID] = new RIFFCHUNK(); // Index List
		m_astMovieListHeader[gopID] = new RIFFLIST(); // Movie List

		if (m_apfileAVIIndex[gopID] != null) {
			// The side file starts with its own 8-byte idx1 header; CloseAviFile skips those bytes
			// and writes the header from m_astIndexListHeader with the final cb instead.
			m_astIndexListHeader[gopID].fcc = FCC('i', 'd', 'x', '1');
			m_astIndexListHeader[gopID].cb = 0;

			try {
				m_apfileAVIIndex[gopID].writeInt(Integer.reverseBytes(m_astIndexListHeader[gopID].fcc));
				m_apfileAVIIndex[gopID].writeInt(Integer.reverseBytes(m_astIndexListHeader[gopID].cb));
			} catch (IOException e) {
				m_aiLastError[gopID] = ERROR_WRITE_FAIL;
				return CheckError(gopID);
			}

		}

		// cb is a placeholder; UpdateAVIHeader rewrites it from GetAVITotalSize when the file is
		// closed.
		m_astRIFFHeader[gopID].fcc = FCC('R', 'I', 'F', 'F');
		m_astRIFFHeader[gopID].cb = 0; // Default 0
		m_astRIFFHeader[gopID].fccListType = FCC('A', 'V', 'I', ' ');

		try {
			m_apfileAVI[gopID].seek(0);

			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astRIFFHeader[gopID].fcc));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astRIFFHeader[gopID].cb));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astRIFFHeader[gopID].fccListType));
		} catch (IOException e) {
			m_aiLastError[gopID] = ERROR_WRITE_FAIL;
			return CheckError(gopID);
		}

		m_astAviHeaderList[gopID].fcc = FCC('L', 'I', 'S', 'T'); // LIST : Chunk fcc
		m_astAviHeaderList[gopID].cb = 4; // LIST Chunk Instant Data Size : Data 전체 Block에서 다음 4Byte 부터의
											// 전체 BlockSize
		m_astAviHeaderList[gopID].fccListType = FCC('h', 'd', 'r', 'l');

		try {
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astAviHeaderList[gopID].fcc));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astAviHeaderList[gopID].cb));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astAviHeaderList[gopID].fccListType));
		} catch (IOException e) {
			m_aiLastError[gopID] = ERROR_WRITE_FAIL;
			return CheckError(gopID);
		}

		// Skip the reserved header area (RIFF + hdrl LIST + 4 * 512 Byte)
		try {
			// 2072 = 12 (RIFF header) + 12 (hdrl LIST header) + 4 × 512 for the avih, video, audio
			// and text blocks that UpdateAVIHeader fills later. A failed seek is ignored.
			m_apfileAVI[gopID].seek(2072);
		} catch (IOException Ex) {
		}

		// Setting all three here means any file that gets this far has video, audio and text
		// stream lists written by UpdateAVIHeader, even for a stream that received no chunks.
		m_astStreamHeaderListVideo[gopID].shlheader.fcc = FCC('L', 'I', 'S', 'T');
		m_astStreamHeaderListAudio[gopID].shlheader.fcc = FCC('L', 'I', 'S', 'T');
		m_astStreamHeaderListText[gopID].shlheader.fcc = FCC('L', 'I', 'S', 'T');

		return true;
	}

	/**
	* Method Name : GetDiskFreeSpace Description : 외부 저장소의 여유 용량(Byte) 출력
	*/
	private long GetDiskFreeSpace(){

		// Free bytes = block size × available blocks, multiplied as long: 4096 × 1,000,000 =
		// 4,096,000,000 would not fit in an int.
		StatFs stat=new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blocksize=stat.getBlockSize();
		long nblock=stat.getAvailableBlocks();
		return blocksize*nblock;
	}

	/**
	 * Acts on m_aiLastError and returns false when it is ERROR_OK. For a full file with no time
	 * limit, it closes the file and opens base_1, base_2 and so on, returning CreateAviFile's
	 * result. Any other error closes the file and returns false.
	 */
	private boolean CheckError(int gopID) {
		if (ERROR_OK != m_aiLastError[gopID]) {
			// File이 찾을 수 없는 경우, 최대 파일 갯수가 넘어 간 경우
			if (ERROR_FULL_FILESIZE == m_aiLastError[gopID] && -1 == m_aiSaveTimeLimit[gopID]) { // 파일이
																				// 최대
																				// 사이즈에
																				// 도달한 경우
				if (999 > m_aiSaveAviFileCount[gopID] + 1) {
					// The chunk that hit the size limit is not written into the new file. Because
					// CloseAviFile zeroes m_aiFirstSec and the frame size, the continuation again
					// drops the frames of the first second it sees and relocks the size.
					CloseAviFile(gopID);
					// The next file of this recording takes its number: HHmmss_1, HHmmss_2, ...
					m_aiSaveAviFileCount[gopID]++;
					// The count is at most 997 before the increment, so names run from _1 to _998.
					String strFileName = m_astrFileName[gopID] + "_" + m_aiSaveAviFileCount[gopID];
					return CreateAviFile(gopID, strFileName, strFileName);
				} else {
					// Past 998 continuations the slot stays open on its full file and returns
					// false.
					m_aiLastError[gopID] = ERROR_MAX_FILE_COUNT; // Internal Error
					return false;
				}
			} else {
				// Every non-recoverable error ends here; closing still finalizes the headers so
				// the file written so far remains readable.
				CloseAviFile(gopID);
				return false;
			}
		}

		return false;
	}

	/**
	 * Finalizes and releases the slot: appends the idx1 chunk from the side file, rewrites the
	 * movi LIST header with its final size, rewrites all headers via UpdateAVIHeader, closes and
	 * deletes the side file, and zeroes the slot's counters. Safe to call on a closed slot; always
	 * returns true.
	 */
	private boolean CloseAviFile(int gopID) {
		if (m_apfileAVI[gopID] != null) {
			// Copy buffer; size shrinks for the last partial block.
			int size = 1024;
			byte[] readbuffer = new byte[size];

			long index_size;
			// The idx1 chunk is appended only when the side file exists, matching GetAVITotalSize,
			// which counts idx1 only when its fourcc was set.
			if (m_apfileAVIIndex[gopID] != null) {
				index_size = 0;

				try {
					long eof_position = m_apfileAVI[gopID].getFilePointer(); // 현재 위치 파일
																			// Offset
																			// 확인
					m_apfileAVI[gopID].seek(eof_position);

					// idx1 follows the last movi chunk directly, at the current end of the data.
					m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astIndexListHeader[gopID].fcc));
					index_size += 4;
					m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astIndexListHeader[gopID].cb));
					index_size += 4;

					// Skip the side file's own 8-byte header; only the 16-byte entries are copied.
					m_apfileAVIIndex[gopID].seek(8);

					// Every chunk added exactly one entry, so the entry count equals the chunk
					// count: 300 video + 0 audio + 10 text gives 310 × 16 = 4960 bytes, copied as
					// four 1024-byte blocks and one of 864.
					long total_index_size = (m_aiTotalVideoFrame[gopID] + m_aiTotalAudioFrame[gopID] + m_aiTotalTextFrame[gopID])
							* (long) SIZE_OF_AVIOLDINDEX_ENTRY;
					while (0 < total_index_size) {
						if (total_index_size < size) {
							size = (int) total_index_size;
						}

						m_apfileAVIIndex[gopID].read(readbuffer, 0, size);
						m_apfileAVI[gopID].write(readbuffer, 0, size);
						index_size += size;
						total_index_size -= size;
					}

				} catch (IOException e) {
					m_aiLastError[gopID] = ERROR_WRITE_FAIL;
				}
			} else {
				index_size = 0;
			}

			try {
				// The movi LIST header sits at 2072, where AddVideoStream wrote it, and now gets
				// the cb accumulated by every Add*Frame call.
				m_apfileAVI[gopID].seek(2072);
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astMovieListHeader[gopID].fcc));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astMovieListHeader[gopID].cb));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astMovieListHeader[gopID].fccListType));

				if (0 > index_size)
					m_aiLastError[gopID] = ERROR_WRITE_FAIL;
				else
					UpdateAVIHeader(gopID);

				// UpdateAVIHeader runs before the close because it writes through the same handle;
				// IOExceptions in this block are swallowed and the slot is marked closed
				// regardless.
				m_apfileAVI[gopID].close();
			} catch (IOException Ex) {
			}
			m_apfileAVI[gopID] = null;
		}

		// The side file's entries are now inside the .avi, so it is deleted.
		if (m_apfileAVIIndex[gopID] != null) {
			try {
				m_apfileAVIIndex[gopID].close();
				m_apfileAVIIndex[gopID] = null;
				File f = new File(m_astrFullFilePath[gopID]);
				f.delete();
			} catch (IOException e) {
			}
		}

		// Zeroing the counters lets a following CreateAviFile, for a continuation or a new
		// recording, start from a clean timeline.
		m_aiTotalVideoFrame[gopID] = 0;
		m_aiTotalAudioFrame[gopID] = 0;
		m_aiTotalTextFrame[gopID] = 0;

		m_aiBytePerSec[gopID] = 0;
		m_aiMaxBytePerSec[gopID] = 0;
		m_aiImageSec[gopID] = 0;
		m_aiFirstSec[gopID] = 0;
		// Left at 0 here; CreateAviFile sets it back to -1 for the next file.
		m_aiGOPID[gopID] = 0;
		m_aiAudioFirstSec[gopID] = 0;
		m_aiAudioFirstMSec[gopID] = 0;
		m_aiVideoFirstSec[gopID] = 0;
		m_aiVideoFirstMSec[gopID] = 0;
		m_aiVideoFPS[gopID] = 0;
		m_aiCurrentFramePerSec[gopID] = 0;
		m_aiVideoWidth[gopID] = 0;
		m_aiVideoHeight[gopID] = 0;

		m_aiStreamCount[gopID] = 0;
		m_allPositionMoviStart[gopID] = 0;

		return true;
	}

	/**
	 * Writes the final header area from offset 0 in struct-field order: the RIFF header, the hdrl
	 * LIST, avih, then the video, audio and text strl lists, each followed by JUNK so every block
	 * occupies 512 bytes and the area ends at 2072. Called only from CloseAviFile, after the movi
	 * and idx1 sizes are final.
	 */
	private boolean UpdateAVIHeader(int gopID) {
		if (m_apfileAVI[gopID] == null) {
			m_aiLastError[gopID] = ERROR_NOT_OPEN;
			return CheckError(gopID);
		}

		try {
			m_apfileAVI[gopID].seek(0);
		} catch (IOException ex) {
			m_aiLastError[gopID] = ERROR_NOT_OPEN; // 열지 못했다.
			return CheckError(gopID);
		}

		// Size of each header block: avih + JUNK and each strl + JUNK take exactly 512 bytes.
		int HEADER_COUNT = 512;
		m_astAviHeaderList[gopID].fcc = FCC('L', 'I', 'S', 'T');
		m_astAviHeaderList[gopID].cb = 4;
		m_astAviHeaderList[gopID].fccListType = FCC('h', 'd', 'r', 'l');

		// Recounted here so dwStreams matches the stream lists actually written.
		m_aiStreamCount[gopID] = 0;

		// Stream Header Video
		if (0 != m_astStreamHeaderListVideo[gopID].shlheader.fcc) {
			// 504 = 512 - 8: the list covers 'strl', strh, strf and the following JUNK chunk, so
			// the whole 512-byte block sits inside the LIST.
			m_astStreamHeaderListVideo[gopID].shlheader.cb = 504;
			m_astStreamHeaderListVideo[gopID].shlheader.fccListType = FCC('s', 't', 'r', 'l');

			// Stream Header
			m_astStreamHeaderListVideo[gopID].stVideoHeader.fcc = FCC('s', 't', 'r', 'h');
			// 56 = 64-byte AVISTREAMHEADER minus its own 8-byte fcc and cb.
			m_astStreamHeaderListVideo[gopID].stVideoHeader.cb = 56;
			m_astStreamHeaderListVideo[gopID].stVideoHeader.fccType = FCC('v', 'i', 'd', 's');
			m_astStreamHeaderListVideo[gopID].stVideoHeader.fccHandler = FCC('x', '2', '6', '4');
			m_astStreamHeaderListVideo[gopID].stVideoHeader.dwFlags = 0;
			m_astStreamHeaderListVideo[gopID].stVideoHeader.wPriority = 0;
			m_astStreamHeaderListVideo[gopID].stVideoHeader.wLanguage = 0;
			m_astStreamHeaderListVideo[gopID].stVideoHeader.dwInitialFrames = 0;
			// dwRate / dwScale = 30 / 1, so dwLength counts video frames at 30 per second.
			m_astStreamHeaderListVideo[gopID].stVideoHeader.dwScale = 1;
			m_astStreamHeaderListVideo[gopID].stVideoHeader.dwRate = m_aiVideoFPS[gopID];
			m_astStreamHeaderListVideo[gopID].stVideoHeader.dwStart = 0;
			m_astStreamHeaderListVideo[gopID].stVideoHeader.dwLength = m_aiTotalVideoFrame[gopID];
			m_astStreamHeaderListVideo[gopID].stVideoHeader.dwSuggestedBufferSize = 0;
			m_astStreamHeaderListVideo[gopID].stVideoHeader.dwQuality = (-1);
			m_astStreamHeaderListVideo[gopID].stVideoHeader.dwSampleSize = 0;
			m_astStreamHeaderListVideo[gopID].stVideoHeader.wleft = 0;
			m_astStreamHeaderListVideo[gopID].stVideoHeader.wtop = 0;
			m_astStreamHeaderListVideo[gopID].stVideoHeader.wright = 0;
			m_astStreamHeaderListVideo[gopID].stVideoHeader.wbottom = 0;

			// Stream Format
			m_astStreamHeaderListVideo[gopID].stVideoFormat.fcc = FCC('s', 't', 'r', 'f');
			// 40 = 48-byte format minus fcc and cb, the same value as biSize.
			m_astStreamHeaderListVideo[gopID].stVideoFormat.cb = 40;
			m_astStreamHeaderListVideo[gopID].stVideoFormat.biSize = 40;
			m_astStreamHeaderListVideo[gopID].stVideoFormat.biWidth = m_aiVideoWidth[gopID];

			m_astStreamHeaderListVideo[gopID].stVideoFormat.biHeight = m_aiVideoHeight[gopID];
			m_astStreamHeaderListVideo[gopID].stVideoFormat.wPlanes = 1;
			m_astStreamHeaderListVideo[gopID].stVideoFormat.wBitCount = 24;
			m_astStreamHeaderListVideo[gopID].stVideoFormat.biCompression = FCC('x', '2', '6', '4');
			// Size of an uncompressed 24-bit frame: 640 × 480 × 3 = 921600.
			m_astStreamHeaderListVideo[gopID].stVideoFormat.biSizeImage = m_aiVideoWidth[gopID] * m_aiVideoHeight[gopID] * 3;
			m_astStreamHeaderListVideo[gopID].stVideoFormat.biXPelsPerMeter = 0;
			m_astStreamHeaderListVideo[gopID].stVideoFormat.biYPelsPerMeter = 0;
			m_astStreamHeaderListVideo[gopID].stVideoFormat.biClrUsed = 0;
			m_astStreamHeaderListVideo[gopID].stVideoFormat.biClrImportant = 0;

			m_aiStreamCount[gopID]++;

			m_astHeaderJunkVideo[gopID].fcc = FCC('J', 'U', 'N', 'K');
			// 512 - (124 + 8) = 380, so LIST (124) + JUNK header (8) + 380 skipped bytes = 512.
			m_astHeaderJunkVideo[gopID].cb = HEADER_COUNT - (SIZE_OF_AVISTREAMHEADER_LIST_VIDEO + SIZE_OF_RIFFCHUNK);

		} else {
			m_astHeaderJunkVideo[gopID].fcc = FCC('J', 'U', 'N', 'K'); // 비디오 스트림이 없다.
			// Without the stream the whole block is JUNK: 8 + 504 = 512.
			m_astHeaderJunkVideo[gopID].cb = HEADER_COUNT - SIZE_OF_RIFFCHUNK;
		}
		// hdrl cb grows 4 → 516 → 1028 → 1540 → 2052 over the four blocks, and 2052 + 8 + 12 =
		// 2072 matches the movi start.
		m_astAviHeaderList[gopID].cb += HEADER_COUNT;

		// Stream Header Audio
		if (0 != m_astStreamHeaderListAudio[gopID].shlheader.fcc) {
			m_astStreamHeaderListAudio[gopID].shlheader.cb = 504;
			m_astStreamHeaderListAudio[gopID].shlheader.fccListType = FCC('s', 't', 'r', 'l');
			m_astStreamHeaderListAudio[gopID].stAudioFormat.fcc = FCC('s', 't', 'r', 'f');
			m_astStreamHeaderListAudio[gopID].stAudioFormat.cb = 18;
			// Fixed format: mono, 8000 Hz, 16-bit PCM, whatever bytes the caller supplied.
			m_astStreamHeaderListAudio[gopID].stAudioFormat.wFormatTag = WAVE_FORMAT_PCM;

			m_astStreamHeaderListAudio[gopID].stAudioFormat.wChannels = 1;
			m_astStreamHeaderListAudio[gopID].stAudioFormat.nSamplesPerSec = 8000;
			m_astStreamHeaderListAudio[gopID].stAudioFormat.wBitsPerSample = 16;

			// 1 channel × 16 bits / 8 = 2 bytes per sample frame.
			m_astStreamHeaderListAudio[gopID].stAudioFormat.wBlockAlign = (short) (m_astStreamHeaderListAudio[gopID].stAudioFormat.wChannels
					* m_astStreamHeaderListAudio[gopID].stAudioFormat.wBitsPerSample / 8);

			// 8000 × 2 = 16000 bytes per second.
			m_astStreamHeaderListAudio[gopID].stAudioFormat.nAvgBytesPerSec = m_astStreamHeaderListAudio[gopID].stAudioFormat.nSamplesPerSec
					* m_astStreamHeaderListAudio[gopID].stAudioFormat.wBlockAlign;
			m_astStreamHeaderListAudio[gopID].stAudioFormat.wSize = 0;

			// Stream Header
			m_astStreamHeaderListAudio[gopID].stAudioHeader.fcc = FCC('s', 't', 'r', 'h');
			m_astStreamHeaderListAudio[gopID].stAudioHeader.cb = 56;
			m_astStreamHeaderListAudio[gopID].stAudioHeader.fccType = FCC('a', 'u', 'd', 's');
			m_astStreamHeaderListAudio[gopID].stAudioHeader.fccHandler = 0;
			m_astStreamHeaderListAudio[gopID].stAudioHeader.dwFlags = 0;
			m_astStreamHeaderListAudio[gopID].stAudioHeader.wPriority = 0;
			m_astStreamHeaderListAudio[gopID].stAudioHeader.wLanguage = 0;
			m_astStreamHeaderListAudio[gopID].stAudioHeader.dwInitialFrames = 0;
			m_astStreamHeaderListAudio[gopID].stAudioHeader.dwScale = 1;
			// dwRate / dwScale = 8000 samples per second with dwSampleSize 2, so a player times
			// audio by byte count; dwLength, however, is the number of audio chunks.
			m_astStreamHeaderListAudio[gopID].stAudioHeader.dwRate = m_astStreamHeaderListAudio[gopID].stAudioFormat.nSamplesPerSec;
			m_astStreamHeaderListAudio[gopID].stAudioHeader.dwStart = 0;
			m_astStreamHeaderListAudio[gopID].stAudioHeader.dwLength = m_aiTotalAudioFrame[gopID];
			m_astStreamHeaderListAudio[gopID].stAudioHeader.dwSuggestedBufferSize = 0;
			m_astStreamHeaderListAudio[gopID].stAudioHeader.dwQuality = -1;
			m_astStreamHeaderListAudio[gopID].stAudioHeader.dwSampleSize = m_astStreamHeaderListAudio[gopID].stAudioFormat.wBlockAlign;
			m_astStreamHeaderListAudio[gopID].stAudioHeader.wleft = 0;
			m_astStreamHeaderListAudio[gopID].stAudioHeader.wtop = 0;
			m_astStreamHeaderListAudio[gopID].stAudioHeader.wright = 0;
			m_astStreamHeaderListAudio[gopID].stAudioHeader.wbottom = 0;

			m_aiStreamCount[gopID]++;

			m_astHeaderJunkAudio[gopID].fcc = FCC('J', 'U', 'N', 'K');
			// 512 - (102 + 8) = 402 bytes of JUNK.
			m_astHeaderJunkAudio[gopID].cb = HEADER_COUNT - (SIZE_OF_AVISTREAMHEADER_LIST_AUDIO + SIZE_OF_RIFFCHUNK);
		} else {
			m_astHeaderJunkAudio[gopID].fcc = FCC('J', 'U', 'N', 'K'); // 오디오 스트림이 없다.
			// No audio list, so the block is all JUNK: 8 + 504 = 512.
			m_astHeaderJunkAudio[gopID].cb = HEADER_COUNT - SIZE_OF_RIFFCHUNK;
		}
		m_astAviHeaderList[gopID].cb += HEADER_COUNT;

		// Stream Header Text
		if (0 != m_astStreamHeaderListText[gopID].shlheader.fcc) {
			m_astStreamHeaderListText[gopID].shlheader.cb = 504;
			m_astStreamHeaderListText[gopID].shlheader.fccListType = FCC('s', 't', 'r', 'l');
			m_astStreamHeaderListText[gopID].stTextHeader.fcc = FCC('s', 't', 'r', 'h');
			m_astStreamHeaderListText[gopID].stTextHeader.cb = 56;
			m_astStreamHeaderListText[gopID].stTextHeader.fccType = FCC('t', 'x', 't', 's');
			m_astStreamHeaderListText[gopID].stTextHeader.fccHandler = 0;
			m_astStreamHeaderListText[gopID].stTextHeader.dwFlags = 0;
			m_astStreamHeaderListText[gopID].stTextHeader.wPriority = 0;
			m_astStreamHeaderListText[gopID].stTextHeader.wLanguage = 0;
			m_astStreamHeaderListText[gopID].stTextHeader.dwInitialFrames = 0;
			m_astStreamHeaderListText[gopID].stTextHeader.dwScale = 1;
			// One unit per second, matching AddVideoStream's one text chunk per new second.
			m_astStreamHeaderListText[gopID].stTextHeader.dwRate = 1;
			m_astStreamHeaderListText[gopID].stTextHeader.dwStart = 0;
			m_astStreamHeaderListText[gopID].stTextHeader.dwLength = m_aiTotalTextFrame[gopID]; // 전체 Text
																												// Frame
																												// 수
			m_astStreamHeaderListText[gopID].stTextHeader.dwSuggestedBufferSize = TEXTSTREAM_SIZE; // BufferSize의 최소
																														// 크기로 만든다.
			// Text String 길이.
			m_astStreamHeaderListText[gopID].stTextHeader.dwQuality = -1;
			m_astStreamHeaderListText[gopID].stTextHeader.dwSampleSize = 0;
			m_astStreamHeaderListText[gopID].stTextHeader.wleft = 0;
			m_astStreamHeaderListText[gopID].stTextHeader.wtop = 0;
			m_astStreamHeaderListText[gopID].stTextHeader.wright = 0;
			m_astStreamHeaderListText[gopID].stTextHeader.wbottom = 0;

			// Text Format
			m_astStreamHeaderListText[gopID].stTextFormat.fcc = FCC('s', 't', 'r', 'f');
			m_astStreamHeaderListText[gopID].stTextFormat.cb = 0;

			m_aiStreamCount[gopID]++;

			m_astHeaderJunkText[gopID].fcc = FCC('J', 'U', 'N', 'K');
			// 512 - (84 + 8) = 420 bytes of JUNK.
			m_astHeaderJunkText[gopID].cb = HEADER_COUNT - (SIZE_OF_AVISTREAMHEADER_LIST_TEXT + SIZE_OF_RIFFCHUNK);
		} else {
			m_astHeaderJunkText[gopID].fcc = FCC('J', 'U', 'N', 'K'); // 텍스트 스트림이 없다.
			m_astHeaderJunkText[gopID].cb = HEADER_COUNT - SIZE_OF_RIFFCHUNK;
		}
		m_astAviHeaderList[gopID].cb += HEADER_COUNT;

		m_astAVIHeaderListHeader[gopID].fcc = FCC('a', 'v', 'i', 'h');
		m_astAVIHeaderListHeader[gopID].cb = 56;
		// At 30 fps this is 1000000 / 30 = 33333 microseconds.
		m_astAVIHeaderListHeader[gopID].dwMicroSecPerFrame = (1000000 / m_aiVideoFPS[gopID]);
		m_astAVIHeaderListHeader[gopID].dwMaxBytesPerSec = m_aiMaxBytePerSec[gopID];
		m_astAVIHeaderListHeader[gopID].dwPaddingGranularity = 0;
		m_astAVIHeaderListHeader[gopID].dwFlags = AVIF_ISINTERLEAVED | AVIF_TRUSTCKTYPE;
		m_astAVIHeaderListHeader[gopID].dwTotalFrames = m_aiTotalVideoFrame[gopID];
		m_astAVIHeaderListHeader[gopID].dwInitialFrames = 0;
		m_astAVIHeaderListHeader[gopID].dwStreams = m_aiStreamCount[gopID];
		// Same w × h × 3 as biSizeImage.
		m_astAVIHeaderListHeader[gopID].dwSuggestedBufferSize = m_aiVideoWidth[gopID] * m_aiVideoHeight[gopID] * 3;
		m_astAVIHeaderListHeader[gopID].dwWidth = m_aiVideoWidth[gopID];
		m_astAVIHeaderListHeader[gopID].dwHeight = m_aiVideoHeight[gopID];
		m_astAVIHeaderListHeader[gopID].dwReserved1 = 0;
		m_astAVIHeaderListHeader[gopID].dwReserved2 = 0;
		m_astAVIHeaderListHeader[gopID].dwReserved3 = 0;
		m_astAVIHeaderListHeader[gopID].dwReserved4 = 0;

		// Set only when the side index opened, which is also the only case in which CloseAviFile
		// wrote an idx1 chunk.
		if (m_astIndexListHeader[gopID].fcc != 0) {
			m_astAVIHeaderListHeader[gopID].dwFlags |= AVIF_HASINDEX;
		}

		m_astHeaderJunkHeaders[gopID].fcc = FCC('J', 'U', 'N', 'K');
		// 512 - (64 + 8) = 440 bytes of JUNK after avih.
		m_astHeaderJunkHeaders[gopID].cb = HEADER_COUNT - (SIZE_OF_AVIMAINHEADER + SIZE_OF_RIFFCHUNK);

		m_astAviHeaderList[gopID].cb += HEADER_COUNT;

		m_astRIFFHeader[gopID].fcc = FCC('R', 'I', 'F', 'F');
		// RIFF cb excludes the 8-byte fcc and cb of the RIFF header itself.
		m_astRIFFHeader[gopID].cb = GetAVITotalSize(gopID) - 8;
		m_astRIFFHeader[gopID].fccListType = FCC('A', 'V', 'I', ' ');

		try {
			// The pointer is at 0 from the earlier seek; the writes below must stay in this order
			// so every block lands at its 512-byte slot.
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astRIFFHeader[gopID].fcc));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astRIFFHeader[gopID].cb));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astRIFFHeader[gopID].fccListType));
		} catch (IOException e) {
			m_aiLastError[gopID] = ERROR_WRITE_FAIL;
			return CheckError(gopID);
		}

		try {
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astAviHeaderList[gopID].fcc));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astAviHeaderList[gopID].cb));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astAviHeaderList[gopID].fccListType));
		} catch (IOException e) {
			m_aiLastError[gopID] = ERROR_WRITE_FAIL;
			return CheckError(gopID);
		}

		try {
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astAVIHeaderListHeader[gopID].fcc));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astAVIHeaderListHeader[gopID].cb));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astAVIHeaderListHeader[gopID].dwMicroSecPerFrame));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astAVIHeaderListHeader[gopID].dwMaxBytesPerSec));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astAVIHeaderListHeader[gopID].dwPaddingGranularity));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astAVIHeaderListHeader[gopID].dwFlags));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astAVIHeaderListHeader[gopID].dwTotalFrames));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astAVIHeaderListHeader[gopID].dwInitialFrames));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astAVIHeaderListHeader[gopID].dwStreams));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astAVIHeaderListHeader[gopID].dwSuggestedBufferSize));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astAVIHeaderListHeader[gopID].dwWidth));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astAVIHeaderListHeader[gopID].dwHeight));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astAVIHeaderListHeader[gopID].dwReserved1));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astAVIHeaderListHeader[gopID].dwReserved2));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astAVIHeaderListHeader[gopID].dwReserved3));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astAVIHeaderListHeader[gopID].dwReserved4));
		} catch (IOException e) {
			m_aiLastError[gopID] = ERROR_WRITE_FAIL;
			return CheckError(gopID);
		}

		// The JUNK body is skipped by seeking, not written, which places the pointer at the start
		// of the next 512-byte block.
		if (m_astHeaderJunkHeaders[gopID].fcc != 0) {
			try {
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astHeaderJunkHeaders[gopID].fcc));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astHeaderJunkHeaders[gopID].cb));

				// After avih the pointer is 24 + 64 + 8 = 96; skipping 440 bytes lands on 536, the
				// video block.
				long unused_space = m_apfileAVI[gopID].getFilePointer();
				m_apfileAVI[gopID].seek(unused_space + m_astHeaderJunkHeaders[gopID].cb);

			} catch (IOException e) {
				m_aiLastError[gopID] = ERROR_WRITE_FAIL;
				return CheckError(gopID);
			}
		}

		// Field order below must match the 64-byte strh and 48-byte strf layouts; shorts take 2
		// bytes and ints 4, all byte-swapped to little-endian.
		if (m_astStreamHeaderListVideo[gopID].shlheader.fcc != 0) {
			try {
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].shlheader.fcc));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].shlheader.cb));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].shlheader.fccListType));

				// Stream Header
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoHeader.fcc));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoHeader.cb));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoHeader.fccType));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoHeader.fccHandler));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoHeader.dwFlags));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoHeader.wPriority));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoHeader.wLanguage));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoHeader.dwInitialFrames));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoHeader.dwScale));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoHeader.dwRate));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoHeader.dwStart));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoHeader.dwLength));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoHeader.dwSuggestedBufferSize));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoHeader.dwQuality));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoHeader.dwSampleSize));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoHeader.wleft));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoHeader.wtop));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoHeader.wright));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoHeader.wbottom));

				// Stream Format
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoFormat.fcc));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoFormat.cb));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoFormat.biSize));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoFormat.biWidth));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoFormat.biHeight));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoFormat.wPlanes));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoFormat.wBitCount));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoFormat.biCompression));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoFormat.biSizeImage));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoFormat.biXPelsPerMeter));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoFormat.biYPelsPerMeter));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoFormat.biClrUsed));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListVideo[gopID].stVideoFormat.biClrImportant));
			} catch (IOException e) {
				m_aiLastError[gopID] = ERROR_WRITE_FAIL;
				return CheckError(gopID);
			}
		}

		// Skips to 1048, the start of the audio block.
		if (m_astHeaderJunkVideo[gopID].fcc != 0) {
			try {
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astHeaderJunkVideo[gopID].fcc));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astHeaderJunkVideo[gopID].cb));

				long unused_space = m_apfileAVI[gopID].getFilePointer();
				m_apfileAVI[gopID].seek(unused_space + m_astHeaderJunkVideo[gopID].cb);

			} catch (IOException e) {
				m_aiLastError[gopID] = ERROR_WRITE_FAIL;
				return CheckError(gopID);
			}

		}

		// The audio block writes strh before strf, the same order as video, although the format
		// values were computed first.
		if (m_astStreamHeaderListAudio[gopID].shlheader.fcc != 0) {
			try {
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListAudio[gopID].shlheader.fcc));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListAudio[gopID].shlheader.cb));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListAudio[gopID].shlheader.fccListType));

				// Stream Header
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioHeader.fcc));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioHeader.cb));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioHeader.fccType));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioHeader.fccHandler));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioHeader.dwFlags));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioHeader.wPriority));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioHeader.wLanguage));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioHeader.dwInitialFrames));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioHeader.dwScale));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioHeader.dwRate));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioHeader.dwStart));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioHeader.dwLength));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioHeader.dwSuggestedBufferSize));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioHeader.dwQuality));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioHeader.dwSampleSize));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioHeader.wleft));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioHeader.wtop));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioHeader.wright));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioHeader.wbottom));

				// Stream Format
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioFormat.fcc));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioFormat.cb));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioFormat.wFormatTag));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioFormat.wChannels));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioFormat.nSamplesPerSec));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioFormat.nAvgBytesPerSec));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioFormat.wBlockAlign));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioFormat.wBitsPerSample));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListAudio[gopID].stAudioFormat.wSize));

			} catch (IOException e) {
				m_aiLastError[gopID] = ERROR_WRITE_FAIL;
				return CheckError(gopID);
			}

		}

		if (m_astHeaderJunkAudio[gopID].fcc != 0) {
			try {
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astHeaderJunkAudio[gopID].fcc));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astHeaderJunkAudio[gopID].cb));

				long unused_space = m_apfileAVI[gopID].getFilePointer();
				m_apfileAVI[gopID].seek(unused_space + m_astHeaderJunkAudio[gopID].cb);

			} catch (IOException e) {
				m_aiLastError[gopID] = ERROR_WRITE_FAIL;
				return CheckError(gopID);
			}

		}

		// The text strf carries only its 8-byte header, cb 0.
		if (m_astStreamHeaderListText[gopID].shlheader.fcc != 0) {
			try {
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListText[gopID].shlheader.fcc));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListText[gopID].shlheader.cb));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListText[gopID].shlheader.fccListType));


				// Stream Header
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListText[gopID].stTextHeader.fcc));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListText[gopID].stTextHeader.cb));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListText[gopID].stTextHeader.fccType));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListText[gopID].stTextHeader.fccHandler));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListText[gopID].stTextHeader.dwFlags));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListText[gopID].stTextHeader.wPriority));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListText[gopID].stTextHeader.wLanguage));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListText[gopID].stTextHeader.dwInitialFrames));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListText[gopID].stTextHeader.dwScale));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListText[gopID].stTextHeader.dwRate));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListText[gopID].stTextHeader.dwStart));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListText[gopID].stTextHeader.dwLength));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListText[gopID].stTextHeader.dwSuggestedBufferSize));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListText[gopID].stTextHeader.dwQuality));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListText[gopID].stTextHeader.dwSampleSize));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListText[gopID].stTextHeader.wleft));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListText[gopID].stTextHeader.wtop));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListText[gopID].stTextHeader.wright));
				m_apfileAVI[gopID].writeShort(Short.reverseBytes(m_astStreamHeaderListText[gopID].stTextHeader.wbottom));

				// Stream Format
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListText[gopID].stTextFormat.fcc));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astStreamHeaderListText[gopID].stTextFormat.cb));

			} catch (IOException e) {
				m_aiLastError[gopID] = ERROR_WRITE_FAIL;
				return CheckError(gopID);
			}

		}

		if (m_astHeaderJunkText[gopID].fcc != 0) {
			try {
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astHeaderJunkText[gopID].fcc));
				m_apfileAVI[gopID].writeInt(Integer.reverseBytes(m_astHeaderJunkText[gopID].cb));

				long unused_space = m_apfileAVI[gopID].getFilePointer();
				m_apfileAVI[gopID].seek(unused_space + m_astHeaderJunkText[gopID].cb);

			} catch (IOException e) {
				m_aiLastError[gopID] = ERROR_WRITE_FAIL;
				return CheckError(gopID);
			}

		}

		// The pointer is now 2072, where the movi LIST header was already rewritten.
		return true;
	}

	/**
	 * Total file size from the tracked chunk sizes: 12 (RIFF header) + 8 + hdrl cb + 8 + movi cb,
	 * plus 8 + idx1 cb when the index exists.
	 */
	private int GetAVITotalSize(int gopID) {
		int size;
		if (m_astIndexListHeader[gopID].fcc == 0) {
			size = (m_astAviHeaderList[gopID].cb + SIZE_OF_RIFFLIST + SIZE_OF_RIFFCHUNK + SIZE_OF_RIFFCHUNK) + (m_astMovieListHeader[gopID].cb);
		} else {
			// Example: hdrl 2052, movi 100004, idx1 1600 gives 12 + 8 + 2052 + 8 + 100004 + 8 +
			// 1600 = 103692, and the RIFF cb becomes 103684.
			size = (m_astAviHeaderList[gopID].cb + SIZE_OF_RIFFLIST + SIZE_OF_RIFFCHUNK + SIZE_OF_RIFFCHUNK) + (m_astMovieListHeader[gopID].cb) + SIZE_OF_RIFFCHUNK
					+ m_astIndexListHeader[gopID].cb;

		}
		return size;
	}

	/**
	 * Appends one '00dc' chunk (8-byte header, payload, pad byte if odd), updates the movi size
	 * and counters, and writes an index entry when the side file is open. Returns false with
	 * ERROR_FULL_FILESIZE before writing anything if the chunk would not fit; any I/O failure
	 * closes the file at once.
	 */
	private boolean AddVideoFrame(int gopID, byte[] buffer, int nBufferSize, int iKeyFrame, int nSec, int nMSec, String textFrame) {
		// Empty padding chunks are silently skipped until the first real frame, so a file never
		// starts with placeholders.
		if (0 == m_aiTotalVideoFrame[gopID] && 0 == nBufferSize)
			return true;

		// 전체 파일 사이즈가 넘는지 여부를 판단
		// AddVideo & Audio & Text Frame 의 BufferSize 준비한다.
		if ((long) MAX_SIZE_AVI_TOTAL <= ((long) SIZE_OF_RIFFLIST + m_astAviHeaderList[gopID].cb + SIZE_OF_RIFFCHUNK
				+ m_astMovieListHeader[gopID].cb + SIZE_OF_RIFFCHUNK + m_astIndexListHeader[gopID].cb + SIZE_OF_RIFFCHUNK + nBufferSize + SIZE_OF_RIFFCHUNK + SIZE_OF_AVIOLDINDEX_ENTRY)) {
			// The projected size, computed in long so the int fields cannot overflow, covers the
			// current headers, movi and idx1 plus this chunk header, payload and index entry;
			// reaching the int limit refuses the chunk.
			m_aiLastError[gopID] = ERROR_FULL_FILESIZE; // File Size 초과
			return false;
		}

		long move_position_size = 0;
		try {
			RIFFCHUNK GOP_header = new RIFFCHUNK();
			GOP_header.fcc = FCC('0', '0', 'd', 'c');
			// cb is the unpadded payload size; an empty placeholder has cb 0 and no body.
			GOP_header.cb = nBufferSize;

			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(GOP_header.fcc));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(GOP_header.cb));
			move_position_size += SIZE_OF_RIFFCHUNK;
		} catch (IOException Ex) {
			m_aiLastError[gopID] = ERROR_WRITE_FAIL;
			CloseAviFile(gopID);
			return false;
		}

		if (nBufferSize > 0) {
			try {
				m_apfileAVI[gopID].write(buffer, 0, nBufferSize);
				move_position_size += nBufferSize;
			} catch (IOException Ex) {
				m_aiLastError[gopID] = ERROR_WRITE_FAIL;
				CloseAviFile(gopID);

				return false;
			}

		}

		// RIFF chunks must start on even offsets: a 1001-byte payload gets one zero byte, so movi
		// cb grows by 8 + 1001 + 1 = 1010 while cb and the index size stay 1001.
		if ((nBufferSize % 2) != 0) {
			try {
				m_apfileAVI[gopID].writeByte(0);
				move_position_size += 1;
			} catch (IOException Ex) {
				m_aiLastError[gopID] = ERROR_WRITE_FAIL;
				CloseAviFile(gopID);
				return false;
			}

		}

		// move_position_size includes the chunk header and pad byte, keeping movi cb equal to the
		// bytes actually written after the LIST header.
		m_astMovieListHeader[gopID].cb += move_position_size;
		m_aiTotalVideoFrame[gopID]++;
		m_aiCurrentFramePerSec[gopID]++;

		if (m_apfileAVIIndex[gopID] != null) {
			try {
				long index_position = m_apfileAVI[gopID].getFilePointer();
				AVIOLDINDEX_ENTRY GOP_index = new AVIOLDINDEX_ENTRY();
				GOP_index.dwChunkId = FCC('0', '0', 'd', 'c');
				// The caller passes 0 for a key frame; placeholders pass 1.
				if (iKeyFrame == 0) {
					GOP_index.dwFlags = AVIIF_KEYFRAME;
				} else {
					GOP_index.dwFlags = 0;
				} // File Ptr에서 현재까지 Write한 Movie Dataoff set
				// Pointer after the write minus the bytes just written is the chunk start,
				// measured from the 'movi' fourcc. The first chunk starts at 2084, so its offset
				// is 2084 - 2080 = 4.
				GOP_index.dwOffset = (int) (index_position - move_position_size - m_allPositionMoviStart[gopID]);

				// The unpadded payload size, the same value as the chunk's cb.
				GOP_index.dwSize = nBufferSize;

				m_apfileAVIIndex[gopID].writeInt(Integer.reverseBytes(GOP_index.dwChunkId));
				m_apfileAVIIndex[gopID].writeInt(Integer.reverseBytes(GOP_index.dwFlags));
				m_apfileAVIIndex[gopID].writeInt(Integer.reverseBytes(GOP_index.dwOffset));
				m_apfileAVIIndex[gopID].writeInt(Integer.reverseBytes(GOP_index.dwSize));
			} catch (IOException Ex) {
				m_aiLastError[gopID] = ERROR_WRITE_FAIL;
				CloseAviFile(gopID);
				return false;
			}

			m_astIndexListHeader[gopID].cb += SIZE_OF_AVIOLDINDEX_ENTRY;
		}

		// Already set by CreateAviFile in normal use; this covers a stream list that starts at 0.
		if (0 == m_astStreamHeaderListVideo[gopID].shlheader.fcc)
			m_astStreamHeaderListVideo[gopID].shlheader.fcc = FCC('L', 'I', 'S', 'T');

		// Overwritten on each chunk, so only the latest payload size is kept.
		m_aiBytePerSec[gopID] = nBufferSize;

		return true;
	}

	/**
	 * Appends one '01wb' chunk with the same size check, movi accounting and index entry as
	 * AddVideoFrame, but without padding odd payloads. Every audio entry is flagged as a key
	 * frame.
	 */
	private boolean AddAudioFrame(int gopID, byte[] buffer, int nBufferSize, int nSec, int nMSec) {
		// Audio arriving before the first video chunk is discarded and reported as success.
		if (0 == m_aiTotalVideoFrame[gopID])
			return true;

		if ((long) MAX_SIZE_AVI_TOTAL <= ((long) SIZE_OF_RIFFLIST + m_astAviHeaderList[gopID].cb + SIZE_OF_RIFFCHUNK
				+ m_astMovieListHeader[gopID].cb + SIZE_OF_RIFFCHUNK + m_astIndexListHeader[gopID].cb + SIZE_OF_RIFFCHUNK + nBufferSize + SIZE_OF_RIFFCHUNK + SIZE_OF_AVIOLDINDEX_ENTRY)) {
			// The chunk is not written and the caller must route the error through CheckError for
			// a rollover; AddAudioStream does not.
			m_aiLastError[gopID] = ERROR_FULL_FILESIZE; // File Size 초과
			return false;
		}

		// Recorded once per file, with the millisecond argument divided by 1000.
		if (0 == m_aiAudioFirstSec[gopID]) {
			m_aiAudioFirstSec[gopID] = nSec;
			m_aiAudioFirstMSec[gopID] = nMSec / 1000;
		}

		// Position Size Update
		long move_position_size = 0;
		try {
			RIFFCHUNK audio_header;
			audio_header = new RIFFCHUNK();
			audio_header.fcc = FCC('0', '1', 'w', 'b'); // 0x01은 음성을 의미
			audio_header.cb = nBufferSize;

			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(audio_header.fcc));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(audio_header.cb));
			move_position_size += SIZE_OF_RIFFCHUNK;
		} catch (IOException Ex) {
			m_aiLastError[gopID] = ERROR_WRITE_FAIL;
			CloseAviFile(gopID);
			return false;
		}

		if (nBufferSize > 0) {
			try {
				m_apfileAVI[gopID].write(buffer, 0, nBufferSize);
				move_position_size += nBufferSize;
			} catch (IOException Ex) {
				m_aiLastError[gopID] = ERROR_WRITE_FAIL;
				CloseAviFile(gopID);
				return false;
			}

		}

		// Adds 8 + nBufferSize, the exact bytes written, since there is no pad byte here.
		m_astMovieListHeader[gopID].cb += move_position_size;
		m_aiTotalAudioFrame[gopID]++;

		if (m_apfileAVIIndex[gopID] != null) {
			try {
				long index_position = m_apfileAVI[gopID].getFilePointer();
				AVIOLDINDEX_ENTRY audio_index = new AVIOLDINDEX_ENTRY();
				audio_index.dwChunkId = FCC('0', '1', 'w', 'b');
				audio_index.dwFlags = AVIIF_KEYFRAME;
				// Chunk start relative to the 'movi' fourcc, derived the same way as for video.
				audio_index.dwOffset = (int) (index_position - move_position_size - m_allPositionMoviStart[gopID]);
				audio_index.dwSize = nBufferSize;

				m_apfileAVIIndex[gopID].writeInt(Integer.reverseBytes(audio_index.dwChunkId));
				m_apfileAVIIndex[gopID].writeInt(Integer.reverseBytes(audio_index.dwFlags));
				m_apfileAVIIndex[gopID].writeInt(Integer.reverseBytes(audio_index.dwOffset));
				m_apfileAVIIndex[gopID].writeInt(Integer.reverseBytes(audio_index.dwSize));
			} catch (IOException Ex) {
				m_aiLastError[gopID] = ERROR_WRITE_FAIL;
				CloseAviFile(gopID);
				return false;
			}
			m_astIndexListHeader[gopID].cb += SIZE_OF_AVIOLDINDEX_ENTRY;
		}

		if (0 == m_astStreamHeaderListAudio[gopID].shlheader.fcc)
			m_astStreamHeaderListAudio[gopID].shlheader.fcc = FCC('L', 'I', 'S', 'T');

		m_aiBytePerSec[gopID] = nBufferSize;
		return true;
	}

	/**
	 * Appends one '02tx' chunk with a fixed 32-byte body: the text's bytes in the platform default
	 * charset, then zeros. textFrame must be non-null and encode to at most 32 bytes; a longer one
	 * gives a negative filler length and NegativeArraySizeException, which the IOException handler
	 * does not catch.
	 */
	private boolean AddTextFrame(int gopID, String TextFrame) {
		if (IsOpenAviFile(gopID) == false)
			return false;

		// BufferSize에 Text Stream의 크기를 추가한다.
		if ((long) MAX_SIZE_AVI_TOTAL <= ((long) SIZE_OF_RIFFLIST + m_astAviHeaderList[gopID].cb + SIZE_OF_RIFFCHUNK
				+ m_astMovieListHeader[gopID].cb + SIZE_OF_RIFFCHUNK + m_astIndexListHeader[gopID].cb + SIZE_OF_RIFFCHUNK + TEXTSTREAM_SIZE + SIZE_OF_RIFFCHUNK + SIZE_OF_AVIOLDINDEX_ENTRY)) {
			// Same projection as for video, with the fixed 32-byte body as the payload.
			m_aiLastError[gopID] = ERROR_FULL_FILESIZE; // File Size 초과
			return false;
		}

		RIFFCHUNK text_header = new RIFFCHUNK();
		text_header.fcc = FCC('0', '2', 't', 'x');
		// cb is always 32 whatever the text length, so the chunk is even-sized and needs no pad
		// byte.
		text_header.cb = TEXTSTREAM_SIZE;

		try // Stream Name Write
		{
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(text_header.fcc));
			m_apfileAVI[gopID].writeInt(Integer.reverseBytes(text_header.cb));
		} catch (IOException Ex) {
			m_aiLastError[gopID] = ERROR_WRITE_FAIL;
			CloseAviFile(gopID);

			return false;
		}
		// Position Size Update
		long move_position_size = 0;

		try {
			// For an 8-byte string, the filler is 24 zero bytes.
			byte[] filler = new byte[(TEXTSTREAM_SIZE - TextFrame.getBytes().length)];
			m_apfileAVI[gopID].write(TextFrame.getBytes(), 0, TextFrame.getBytes().length);
			// Counts the 8-byte header written above together with the text bytes, so the total
			// becomes 8 + 32 = 40 once the filler is added.
			move_position_size += (SIZE_OF_RIFFCHUNK + TextFrame.getBytes().length);
			// 실제 데이터의 크기를 이용하여 Size를 다시 계산한다.
			// RIFFCHUNK 구조체 그자체의 크기는 불변이므로,
			// 그 안의 데이터의 크기만 처리한다.
			m_apfileAVI[gopID].write(filler, 0, filler.length);
			move_position_size += filler.length;

		} catch (IOException Ex) {
			m_aiLastError[gopID] = ERROR_WRITE_FAIL;
			CloseAviFile(gopID);
			return false;
		}

		// movi grows by 40 for every text chunk.
		m_astMovieListHeader[gopID].cb += move_position_size;
		m_aiTotalTextFrame[gopID]++;

		if (m_apfileAVIIndex[gopID] != null) {
			try {
				long index_position = m_apfileAVI[gopID].getFilePointer();
				AVIOLDINDEX_ENTRY text_index = new AVIOLDINDEX_ENTRY();
				text_index.dwChunkId = FCC('0', '2', 't', 'x');
				text_index.dwFlags = AVIIF_KEYFRAME;
				// Chunk start: pointer minus the 40 bytes written, relative to the 'movi' fourcc.
				text_index.dwOffset = (int) (index_position - move_position_size - m_allPositionMoviStart[gopID]);
				// The full 32-byte body, filler included.
				text_index.dwSize = TEXTSTREAM_SIZE;

				m_apfileAVIIndex[gopID].writeInt(Integer.reverseBytes(text_index.dwChunkId));
				m_apfileAVIIndex[gopID].writeInt(Integer.reverseBytes(text_index.dwFlags));
				m_apfileAVIIndex[gopID].writeInt(Integer.reverseBytes(text_index.dwOffset));
				m_apfileAVIIndex[gopID].writeInt(Integer.reverseBytes(text_index.dwSize));
			} catch (IOException Ex) {
				m_aiLastError[gopID] = ERROR_WRITE_FAIL;
				CloseAviFile(gopID);
				return false;
			}

			m_astIndexListHeader[gopID].cb += SIZE_OF_AVIOLDINDEX_ENTRY;

		}

		if (0 == m_astStreamHeaderListText[gopID].shlheader.fcc) {
			m_astStreamHeaderListText[gopID].shlheader.fcc = FCC('L', 'I', 'S', 'T');
		}

		return true;
	}

	/**
	* Method Name : createFolderName Description : Builds the folder name (yyyy-MM-dd) from the given time
	* 
	* @param date
	* @return folder name
	*/
	private static String createFolderName(long date){
		Date data = new Date(date);
		// A new formatter per call, using the default locale and time zone.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd"); 
		return sf.format(data);
	}

	/**
	* Method Name : createFileName Description : Builds the file name (HHmmss) from the given time
	* 
	* @param date
	* @return file name
	*/
	private static String createFileName(long date){
		Date data = new Date(date);
		// 24-hour HHmmss, for example 140509; two recordings started within the same second of the
		// same day get the same base name.
		SimpleDateFormat sf =  new SimpleDateFormat("HHmmss");
		return sf.format(data); 
	}

	/**
	 * Serialized as LIST (12) + strh (64) + strf (48) = 124 bytes. Non-static inner class, so each
	 * instance is tied to an AviMgr.
	 */
	public class AVISTREAMHEADER_LIST_VIDEO {
		RIFFLIST shlheader = new RIFFLIST(); // Header for list, 'strl'
		AVISTREAMHEADER stVideoHeader = new AVISTREAMHEADER(); // video
																// stream
																// header
		AVISTREAM_FORMAT_VIDEO stVideoFormat = new AVISTREAM_FORMAT_VIDEO(); // video
																				// stream
																				// format

		AVISTREAMHEADER_LIST_VIDEO() {
		}
	}

	/**
	 * Serialized as LIST (12) + strh (64) + strf header (8) = 84 bytes.
	 */
	public class AVISTREAMHEADER_LIST_TEXT {
		RIFFLIST shlheader = new RIFFLIST(); // Text Stream Header
		AVISTREAMHEADER stTextHeader = new AVISTREAMHEADER(); // text
																// stream
																// header
		AVISTREAM_FORMAT_TEXT stTextFormat = new AVISTREAM_FORMAT_TEXT(); // text
																			// stream
																			// format

		AVISTREAMHEADER_LIST_TEXT() {
		}
	}

	/**
	 * Serialized as LIST (12) + strh (64) + strf (26) = 102 bytes.
	 */
	public class AVISTREAMHEADER_LIST_AUDIO {
		RIFFLIST shlheader = new RIFFLIST(); // header for list, 'strl'
		AVISTREAMHEADER stAudioHeader = new AVISTREAMHEADER(); // audio
																// stream
																// header
		AVISTREAM_FORMAT_AUDIO stAudioFormat = new AVISTREAM_FORMAT_AUDIO(); // audio
																				// stream
																				// format

		AVISTREAMHEADER_LIST_AUDIO() {
		}
	}

	/**
	 * Written as 16 little-endian ints, 64 bytes, in declaration order.
	 */
	public class AVIMAINHEADER {
		int fcc; // FOURCC, 'avih'
		int cb; // size of this structure
		int dwMicroSecPerFrame; // frame display rate (or 0L)
		int dwMaxBytesPerSec; // max transfer rate
		int dwPaddingGranularity; // pad to multiples of this
									// size;
		int dwFlags; // the ever-present flags
		int dwTotalFrames; // # frames in file
		int dwInitialFrames;
		int dwStreams;
		int dwSuggestedBufferSize;
		int dwWidth;
		int dwHeight;
		int dwReserved1;
		int dwReserved2;
		int dwReserved3;
		int dwReserved4;
	}

	/**
	 * 64 bytes when written: 12 ints and 4 shorts, in declaration order.
	 */
	public class AVISTREAMHEADER {
		int fcc; // FOURCC, 'strh'
		int cb; // size of this structure
		int fccType; // stream type codes
		int fccHandler;
		int dwFlags;
		short wPriority;
		short wLanguage;
		int dwInitialFrames; // how far behind the video stream
								// the audio
		int dwScale; // time unit of Rate
		int dwRate; // (dwRate / dwScale) == samples /
					// second
		int dwStart;
		int dwLength; // # units in this stream.
		int dwSuggestedBufferSize; // memory required to use
									// this stream
		int dwQuality;
		int dwSampleSize; // size of a single sample of data
		short wleft; // If you are feeling energetic,
						// define this struct
		short wtop;
		short wright;
		short wbottom;
	}

	/**
	 * 48 bytes: 10 ints and 2 shorts; biSize counts the 40 bytes after fcc and cb.
	 */
	public class AVISTREAM_FORMAT_VIDEO {
		int fcc;
		int cb;
		int biSize;
		int biWidth;
		int biHeight;
		short wPlanes;
		short wBitCount;
		int biCompression;
		int biSizeImage;
		int biXPelsPerMeter;
		int biYPelsPerMeter;
		int biClrUsed;
		int biClrImportant;
	}

	/**
	 * Only the chunk header; its cb of 0 leaves the text strf empty.
	 */
	public class AVISTREAM_FORMAT_TEXT {
		int fcc;
		int cb;
	}

	/**
	 * 26 bytes: 2 header ints, then a body of 18 bytes (2 + 2 + 4 + 4 + 2 + 2 + 2), the value
	 * written as cb.
	 */
	public class AVISTREAM_FORMAT_AUDIO {
		int fcc;
		int cb;
		short wFormatTag;
		short wChannels;
		int nSamplesPerSec;
		int nAvgBytesPerSec;
		short wBlockAlign;
		short wBitsPerSample;
		short wSize;
	}

	/**
	 * 12 bytes; cb counts everything after the cb field, including fccListType, which is why new
	 * lists start at 4.
	 */
	public class RIFFLIST {
		int fcc; // RIFF, LIST
		int cb;
		int fccListType; // AVI , hdrl, strl, movi
	}

	/**
	 * 8-byte chunk header; cb counts only the body that follows.
	 */
	public class RIFFCHUNK {
		int fcc; // JUNK, idx1, 00dc, 01wb, 02tx
		int cb;
	}

	/**
	 * Packs the first character into the lowest byte. Combined with Integer.reverseBytes and the
	 * big-endian writeInt, the characters reach the file in reading order: FCC('R','I','F','F') is
	 * 0x46464952, reversed to 0x52494646, written as the bytes 'R','I','F','F'. Each char must fit
	 * in 8 bits.
	 */
	public int FCC(char c1, char c2, char c3, char c4) {
		return (c1 | (c2 << 8) | (c3 << 16) | (c4 << 24));
	}

	/**
	 * Returns 0 for every slot without reading m_aiLastError.
	 */
	public int GetAVILastError(int gopID) {
		return 0;
	}

	/**
	 * One 16-byte idx1 entry: chunk fourcc, AVIIF flags, offset of the chunk header from the
	 * 'movi' fourcc, and the unpadded payload size.
	 */
	public class AVIOLDINDEX_ENTRY {
		int dwChunkId;
		int dwFlags;
		int dwOffset;
		int dwSize;
	}

}
