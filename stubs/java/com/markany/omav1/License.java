/*
 * Stand-in for the MarkAny XSync DRM client (a device library, not served by any registry). It
 * tells a DCF file from a plain one through the project's com.lorvidor.omav1 reader, keeps no
 * licences, decrypts nothing and plays plain files as they are. Written from this app's callers.
 */
package com.markany.omav1;

import com.markany.drm.xsync.DRMServer;
import com.markany.drm.xsync.LicenseData;

/** Licence install from the licence server: this stand-in's licence server always refuses. */
public class License {

	public static final int LICENSE_REFUSED = 0x1003;
	public static int lastResult;
	public static String lastDescription = "";

	public static int InstallLicense(DRMServer server, LicenseData data) {
		lastResult = LICENSE_REFUSED;
		lastDescription = "The licence server refused the licence for " + data.getLAURL();
		return LICENSE_REFUSED;
	}
}
