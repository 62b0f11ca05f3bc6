/*
 * Stand-in for the MarkAny XSync DRM client (a device library, not served by any registry). It
 * tells a DCF file from a plain one through the project's com.lorvidor.omav1 reader, keeps no
 * licences, decrypts nothing and plays plain files as they are. Written from this app's callers.
 */
package com.markany.drm.xsync;

/** The outcome of the last licence install. */
public class LicenseResult {

	public int getResult() {
		return com.markany.omav1.License.lastResult;
	}

	public String getDescription() {
		return com.markany.omav1.License.lastDescription;
	}

	public void delete() {
	}
}
