/*
 * Holds the parsed DCF header values. The protected setters also record each string's byte length
 * under the platform charset, kept in a single byte.
 */
package com.lorvidor.omav1;

public class DcfHeader {
	private int nVersion;
	private byte contentTypeLen = 0;
	private String strContentType = null;
	private byte contentURILen = 0;
	private String strContentURI = null;
	
	public void setVersion(int version) {
		nVersion = version;
	}
	
	public int getVersion() {
		return nVersion;
	}
	
	public String getContentType() {
		return strContentType;
	}
	
	protected void setContentType(String contentType) {
		contentTypeLen = (byte) (contentType.getBytes().length & 0xff);
		strContentType = contentType;
	}
	
	public String getContentURI() {
		return strContentURI;
	}
	
	protected void setContentURI(String contentURI) {
		contentURILen = (byte) (contentURI.getBytes().length & 0xff);
		strContentURI = contentURI;
	}
	
	/**
	 * Returned as a signed byte, so a length of 200 reads as -56; mask it with 0xff to get the
	 * unsigned value.
	 */
	public byte getContentTypeLen() {
		return contentTypeLen;
	}
	
	public byte getContentURILen() {
		return contentURILen;
	}
}
