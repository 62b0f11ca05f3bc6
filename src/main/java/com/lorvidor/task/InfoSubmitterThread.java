/*
 * Posts the IMSI, the app's version name and code, the device brand and model, and the SDK level
 * to INFO_URL. Unless the answer is "false", it stores the submitted flag and the version code in
 * the Melon.PREFS_NAME preferences.
 */
package com.lorvidor.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.lorvidor.http.Melon;
import com.lorvidor.lib.Connection;
import com.lorvidor.util.LogWrapper;

/**
 * Sends the app's and device's usage information once per installed version, then notes it in
 * MelonPrefsFile so that the next start skips it.
 */
public class InfoSubmitterThread extends Thread {

	private static final String TAG = "InfoSubmitterThread";
	public static final String INFO_URL = "http://api.service.example/music/usage_info.php";

	@Override
	public void run() {
		Melon melon = Melon.getInstance();
		try {
			PackageInfo pInfo = melon.getPackageManager().getPackageInfo(melon.getPackageName(), 0);
			String answer = Connection.postForm(INFO_URL, "imsi", Melon.getIMSI(), "appVersion", pInfo.versionName,
					"versionCode", Integer.toString(pInfo.versionCode), "brand", Build.BRAND, "model", Build.MODEL,
					"sdk", Integer.toString(Build.VERSION.SDK_INT));
			// postForm returns "false" when the server can't be reached, so any other body, an
			// error page included, counts as sent.
			if (!"false".equals(answer)) {
				// commit writes synchronously, which is fine here because this runs on its own
				// thread.
				melon.getSharedPreferences(Melon.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(Melon.KEY_INFO_SUBMITTED, true)
						.putInt(Melon.KEY_VERSION_CODE, pInfo.versionCode).commit();
			}
		} catch (Exception e) {
			// A failure such as a missing package record is logged, and nothing is stored.
			LogWrapper.e(TAG, "Usage info not sent : " + e.getMessage(), e);
		}
	}
}
