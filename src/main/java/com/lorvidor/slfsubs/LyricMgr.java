package com.lorvidor.slfsubs;

import com.lorvidor.util.LogWrapper;

import java.util.Map;

public class LyricMgr {
	private static final String TAG = "LyricMgr";
	
	private SLFDecoder slfDecoder = null;
	
	public LyricMgr() {
		slfDecoder = new SLFDecoder();
	}
	
	/**
	 * @return the decoder result code, or -10 when there is no data or decoder
	 */
	public int SetSLFData(byte[] dataBuffer, int nBuffSize) {
		// slfDecoder is only set in the constructor, so in practice -10 means a null buffer.
		if (dataBuffer == null || slfDecoder == null) {
			return -10;
		}
		
		// The decoder's code is passed through as is; the loaders below treat only 0 as success.
		int nCmdCode = slfDecoder.GetSLFSampling(dataBuffer, nBuffSize);
		return nCmdCode;
	}
	
	/**
	 * @return the decoded lyrics
	 */
	public Lyric[] DumpData() {
		return slfDecoder.DumpLyrics();
	}

	/**
	 * @return the decoded lyrics as a map
	 */
	public Map<Integer, String> DumpDataMap() {
		return slfDecoder.DumpLyricsMap();
	}
	
	/**
	 * @param strFilePath
	 * @return true if the lyrics were loaded
	 */
	public boolean setLyricsFromFile(String strFilePath) {
		boolean result = false;
		
		// Null means a missing file, an oversized tag or a read error, and each of these yields
		// false.
		byte[] byteLyrics = MP3FileTag.GetID3V2TagBuffer(strFilePath);
		if (byteLyrics == null) {
			LogWrapper.e(TAG, "Error get ID3 tag");
		} else {
			int nResult = SetSLFData(byteLyrics, byteLyrics.length);
			byteLyrics = null;
			if (nResult != 0) {
				LogWrapper.e(TAG, "Error Set tag buffer");
			} else {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * @param buffer
	 * @return true if the lyrics were loaded
	 */
	public boolean setLyricsFromBuffer(byte[] buffer) {
		boolean result = false;
		// Null or empty input returns before any tag parsing.
		if (buffer == null || buffer.length == 0) {
			return false;
		}
		
		byte[] byteLyrics = MP3FileTag.GetID3V2TagBufferFromByteArray(buffer);
		if (byteLyrics == null) {
			LogWrapper.e(TAG, "Error get ID3 tag");
		} else {
			int nResult = SetSLFData(byteLyrics, byteLyrics.length);
			byteLyrics = null;
			if (nResult != 0) {
				LogWrapper.e(TAG, "Error Set tag buffer");
			} else {
				result = true;
			}
		}
		
		return result;
	}
}
