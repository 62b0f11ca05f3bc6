/*
 * Stand-in for the MarkAny XSync DRM client (a device library, not served by any registry). It
 * tells a DCF file from a plain one through the project's com.lorvidor.omav1 reader, keeps no
 * licences, decrypts nothing and plays plain files as they are. Written from this app's callers.
 */
package com.markany.drm.xsync;

public enum LicenseType {
	LICENSE_NO, LICENSE_EXPIRED, LICENSE_UNLIMITED, LICENSE_TERM, LICENSE_INVALID_VERSION, LICENSE_INVALID_DOMAIN,
	LICENSE_INVALID_UID, LICENSE_INVALID_DEVICE_KEY, LICENSE_INVALID_TERM, LICENSE_IS_NOT_DRM_FILE, LICENSE_ROLLBACK
}
