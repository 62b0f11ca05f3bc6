/*
 * Stand-in for the MarkAny XSync DRM client (a device library, not served by any registry). It
 * tells a DCF file from a plain one through the project's com.lorvidor.omav1 reader, keeps no
 * licences, decrypts nothing and plays plain files as they are. Written from this app's callers.
 */
package com.markany.drm.xsync;

/** Events of a session; the app subclasses it. */
public class DRMSessionCallBack {

	public boolean OnNewConnection(DRMSession session) {
		return true;
	}

	public boolean OnError(int errCode, String errStr) {
		return false;
	}
}
