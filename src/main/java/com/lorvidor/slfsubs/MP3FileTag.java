/*
 * Pulls an ID3v2 tag out of an MP3 file or a byte array and returns its bytes. Both extract
 * methods call GetId3V2Size first, which consumes the 10-byte header, so the next read starts
 * right after it. They return null when the size is not below the input length or is above 15 KB.
 * getXSYLPos searches a byte buffer for the XSYL marker.
 */
package com.lorvidor.slfsubs;

import com.lorvidor.util.LogWrapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MP3FileTag {
	private static final String TAG = "MP3FileTag";
	
	public static byte[] GetID3V2TagBuffer(String strFilePath) {
		byte[] pTagBuffer = null;
		InputStream fis = null;
		try {
			File file = new File(strFilePath);
			if (!file.exists()) {
				LogWrapper.e(TAG, "No Exist-SLF file");
	            return null;
	        }
			
			fis = new FileInputStream(file);
			int nCheckSize = 15 * 1024;
			
			int nGetFileSize = (int) file.length();
			int nTagSize = GetId3V2Size(fis);
			
			// A tag of exactly 15360 bytes passes and 15361 fails. Input with no ID3 header gives
			// size 0, which passes whenever the input is not empty.
			if (nTagSize >= nGetFileSize || nTagSize > nCheckSize) {
				LogWrapper.e(TAG, "slf Tag Size Error : " + nTagSize);
				LogWrapper.e(TAG, "slf File Size Error : " + nGetFileSize);
				LogWrapper.e(TAG, "slf File Size limit bytes : " + nCheckSize / 1024);
				return null;
			}
			
			// The buffer holds the reported tag size plus 16 bytes, read from just after the
			// 10-byte header.
			nTagSize += 16;
			pTagBuffer = new byte[nTagSize];
			fis.read(pTagBuffer, 0, nTagSize);
			fis.close();
			fis = null;
			
			LogWrapper.d(TAG, "slf Tag Size ok : " + (nTagSize - 16));
			LogWrapper.d(TAG, "slf File Size ok : " + nGetFileSize);
		} catch (IOException e) {
			LogWrapper.e(TAG, "IOException occurred : " + e.getMessage(), e);
		} finally {
			if (fis != null) {
				// This also closes the stream on the early return for a bad size and after an
				// IOException.
				try { fis.close(); } catch (IOException e) {}
			}
		}
		
		return pTagBuffer;
	}

	
	public static byte[] GetID3V2TagBufferFromByteArray(byte[] buff) {
		byte[] pTagBuffer = null;
		InputStream bis = null;
		if (buff != null) {
			try {
				bis = new ByteArrayInputStream(buff);
				int nCheckSize = 15 * 1024;
				
				int nGetFileSize = buff.length;
				int nTagSize = GetId3V2Size(bis);
				
				if (nTagSize >= nGetFileSize || nTagSize > nCheckSize) {
					LogWrapper.e(TAG, "slf Tag Size Error : " + nTagSize);
					LogWrapper.e(TAG, "slf File Size Error : " + nGetFileSize);
					LogWrapper.e(TAG, "slf File Size limit bytes : " + nCheckSize / 1024);
					bis.close();
					return null;
				}
				
				nTagSize += 16;
				pTagBuffer = new byte[nTagSize];
				bis.read(pTagBuffer, 0, nTagSize);
				bis.close();
				bis = null;
				
				LogWrapper.d(TAG, "slf Tag Size ok : " + (nTagSize - 16));
				LogWrapper.d(TAG, "slf File Size ok : " + nGetFileSize);
			} catch (IOException e) {
				LogWrapper.e(TAG, "IOException occurred : " + e.getMessage(), e);
			} finally {
				if (bis != null) {
					try { bis.close(); } catch (IOException e) {}
				}
			}
		}
		
		return pTagBuffer;
	}

	/**
	 * Reads the ID3 v2 header and returns the tag size.
	 * @param inputStream
	 * @return Id3Size, or 0 if there is no ID3 header
	 */
	public static int GetId3V2Size(InputStream inputStream) throws IOException {
		byte[] header = new byte[10];
		inputStream.read(header, 0, 10);
		
		int nHeaderSize = 0;
		// The ID3 tag starts with 'I','D','3'; bytes 6-9 hold the size,
		// 7 bits per byte, most significant first.
		if (header[0] != 'I' || header[1] != 'D' ||
			header[2] != '3') {
			return nHeaderSize;
		}
		
		// Each size byte contributes 7 bits, and the first is shifted by 21: bytes 00 00 02 01
		// give (2 << 7) + 1 = 257.
		int nPos = (3 * 7);
		for (int i = 6; i < 10; i++) {
			nHeaderSize += ((header[i] & 0x7F) << nPos);
			nPos -= (7);
		}
		header = null;
		
		return nHeaderSize;
	}
	
	/**
	 * Finds the "XSYL" marker.
	 * @param pBuffer
	 * @param nBuffSize
	 * @return the marker's offset, or -1 if not found
	 */
	public static int getXSYLPos(byte[] pBuffer, int nBuffSize) {
		// Returns the offset of the first match; a buffer size of 4 or less skips the loop and
		// gives -1.
		for (int i = 0; i < (nBuffSize - 4); i++) {
			if (pBuffer[i]   == (byte) 'X' &&
				pBuffer[i+1] == (byte) 'S' &&
				pBuffer[i+2] == (byte) 'Y' && 
				pBuffer[i+3] == (byte) 'L')
				return i;
		}

		return -1;
	}
}
