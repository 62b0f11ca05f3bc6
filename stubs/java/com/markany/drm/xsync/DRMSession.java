/*
 * Stand-in for the MarkAny XSync DRM client (a device library, not served by any registry). It
 * tells a DCF file from a plain one through the project's com.lorvidor.omav1 reader, keeps no
 * licences, decrypts nothing and plays plain files as they are. Written from this app's callers.
 */
package com.markany.drm.xsync;

import com.lorvidor.omav1.DCFParser;

import java.io.FileInputStream;
import java.io.IOException;

/** One opened content file. */
public class DRMSession {

	private final String path;
	private DRMSessionCallBack callBack;

	DRMSession(String path) {
		this.path = path;
	}

	public DRMSessionCallBack GetCallBack() {
		return callBack;
	}

	public void SetCallBack(DRMSessionCallBack callBack) {
		this.callBack = callBack;
	}

	/** A DCF names its content type (e.g. audio/mpeg) right after the version byte. */
	public boolean IsDRMFile() {
		try {
			FileInputStream in = new FileInputStream(path);
			int version = in.read();
			int typeLength = in.read();
			in.close();
			return version == 1 && typeLength > 0 && DCFParser.getHeader(path).getContentType().contains("/");
		} catch (Exception e) {
			return false;
		}
	}

	/** This stand-in reads no vendor data from the file. */
	public int GetCustomDataLength() {
		return 0;
	}

	public void GetCustomData(byte[] buffer) {
	}

	/**
	 * Fills the licence address from the file's Rights-Issuer header. No licence is ever stored
	 * here, so a DCF always has none.
	 */
	public int GetLicense(LicenseData data) {
		if (!IsDRMFile()) {
			data.type = LicenseType.LICENSE_IS_NOT_DRM_FILE;
			return 0;
		}
		data.type = LicenseType.LICENSE_NO;
		try {
			byte[] head = new byte[4096];
			FileInputStream in = new FileInputStream(path);
			int n = in.read(head);
			in.close();
			for (String line : new String(head, 0, Math.max(n, 0), "ISO-8859-1").split("\r\n|\n")) {
				if (line.startsWith("Rights-Issuer:")) {
					data.laUrl = line.substring("Rights-Issuer:".length()).trim();
				}
			}
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	/** Where the player reads the content: the file itself. */
	public String GetUrl() {
		return path;
	}

	public void delete() {
		callBack = null;
	}
}
