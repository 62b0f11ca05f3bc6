/*
 * Reads the header at the start of a DCF file into a DcfHeader: one version byte, two length
 * bytes, then a content type and a content URI of those lengths. It returns null when the file is
 * missing or any read throws, because the header object is built only after every read has
 * finished.
 */
package com.lorvidor.omav1;

import com.lorvidor.util.LogWrapper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class DCFParser {
	private static final String TAG = "DCFParser";
	
	public static DcfHeader getHeader(String filePath) {
		DcfHeader dcfHeader = null;
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		FileInputStream fis = null;
		DataInputStream dis = null;
		try {
			fis = new FileInputStream(file);
			dis = new DataInputStream(fis);
			
			// All three bytes are masked with 0xff, so each length reads as 0 to 255 and is never
			// negative.
			byte[] data = new byte[3];
			dis.read(data);
			
			int nVersion = (int) data[0] & 0xff;
			int contentTypeLen = (int) data[1] & 0xff;
			int contentURILen = (int) data[2] & 0xff;
			
			data = new byte[contentTypeLen];
			dis.read(data);
			// The bytes are decoded with the platform default charset.
			String strContentType = new String(data);
			
			data = new byte[contentURILen];
			dis.read(data);
			String strContentURI = new String(data);
			
			dcfHeader = new DcfHeader();
			dcfHeader.setVersion(nVersion);
			dcfHeader.setContentType(strContentType);
			dcfHeader.setContentURI(strContentURI);
		} catch (FileNotFoundException e) {
			LogWrapper.e(TAG, "FileNotFoundException occurred : " + e.getMessage(), e);
		} catch (IOException e) {
			LogWrapper.e(TAG, "IOException occurred : " + e.getMessage(), e);
		} finally {
			// Closing the DataInputStream also closes the FileInputStream it wraps.
			close(dis);
		}
		
		return dcfHeader;
	}
	
	private static void close(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				LogWrapper.e(TAG, "IOException occurred when closing InputStream : " + e.getMessage(), e);
			}
		}
	}
}
