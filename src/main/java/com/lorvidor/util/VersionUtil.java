package com.lorvidor.util;

import android.os.Build;

/**
 * Platform version checks.
 */
public class VersionUtil {

	/** Android 2.2 (API 8) or newer, the first with push messages. */
	public static boolean isFroyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
}
