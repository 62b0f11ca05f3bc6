/*
 * Reads the JSON at VERSION_URL on the IntentService worker thread and broadcasts its versionCode
 * as the RESULT string of a BaseActivity.ACTION_RESP intent.
 */
package com.lorvidor.task;

import android.app.IntentService;
import android.content.Intent;

import com.lorvidor.http.BaseActivity;
import com.lorvidor.lib.Connection;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;

import org.json.JSONObject;

/**
 * Asks the update server for the newest version code and broadcasts it to the screens
 * (BaseActivity.ACTION_RESP, extra RESULT).
 */
public class UpdateCheckerService extends IntentService {

	private static final String TAG = "UpdateCheckerService";
	public static final String VERSION_URL = "http://api.service.example/music/version.php";

	public UpdateCheckerService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			JSONObject version = new JSONObject(Utils.readStream(Connection.openHttp(VERSION_URL)));
			Intent result = new Intent(BaseActivity.ACTION_RESP);
			// versionCode must be an int: 42 is sent as "42", while a missing or non-numeric value
			// throws, so no broadcast goes out.
			result.putExtra("RESULT", Integer.toString(version.getInt("versionCode")));
			sendBroadcast(result);
		} catch (Exception e) {
			// Network and parse failures are only logged.
			LogWrapper.e(TAG, "Update check failed : " + e.getMessage());
		}
	}
}
