/*
 * Stand-in for the MarkAny XSync DRM client (a device library, not served by any registry). It
 * tells a DCF file from a plain one through the project's com.lorvidor.omav1 reader, keeps no
 * licences, decrypts nothing and plays plain files as they are. Written from this app's callers.
 */
package com.markany.drm.xsync;

/** What a session knows of its file's licence: the licence server's address and the state. */
public class LicenseData {

	String laUrl = "";
	LicenseType type = LicenseType.LICENSE_NO;
	String startDate = "";
	String endDate = "";

	public String getLAURL() {
		return laUrl;
	}

	public LicenseType getLicenseType() {
		return type;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void delete() {
		laUrl = "";
		type = LicenseType.LICENSE_NO;
	}
}
