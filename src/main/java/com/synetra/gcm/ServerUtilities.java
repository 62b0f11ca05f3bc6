/*
 * Posts a GCM registration id to the push server and records the outcome in two places:
 * GCMRegistrar and the KEY_GCM_SYNETRA_USER_ID_REGISTERED flag that Utils.postGCM checks. A failed
 * or undone registration therefore makes the next postGCM send it again.
 */
package com.synetra.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMRegistrar;
import com.lorvidor.http.Melon;
import com.lorvidor.lib.Connection;
import com.lorvidor.util.LogWrapper;

/**
 * Tells the push server which user a device's registration id belongs to.
 */
public final class ServerUtilities {

	private static final String TAG = "ServerUtilities";
	public static final String SERVER_URL = "http://api.service.example/gcm";

	private ServerUtilities() {
	}

	/** Sends the id with the user stored by Utils.postGCM; true when the server took it. */
	public static boolean register(Context context, String regId) {
		SharedPreferences prefs = context.getSharedPreferences(Melon.PREFS_NAME, Context.MODE_PRIVATE);
		// The user id is the one Utils.postGCM stored, or "" if none was stored.
		String answer = Connection.postForm(SERVER_URL + "/register.php", "regId", regId, "userId",
				prefs.getString(Melon.KEY_GCM_SYNETRA_USER_ID, ""));
		// Only an answer of "OK", in any letter case and with surrounding whitespace allowed,
		// counts as registered.
		boolean registered = "OK".equalsIgnoreCase(answer.trim());
		LogWrapper.i(TAG, "Register " + regId + " : " + answer);
		GCMRegistrar.setRegisteredOnServer(context, registered);
		prefs.edit().putBoolean(Melon.KEY_GCM_SYNETRA_USER_ID_REGISTERED, registered).commit();
		return registered;
	}

	public static void unregister(Context context, String regId) {
		// The answer is only logged, and the device is marked unregistered whatever it says.
		String answer = Connection.postForm(SERVER_URL + "/unregister.php", "regId", regId);
		LogWrapper.i(TAG, "Unregister " + regId + " : " + answer);
		GCMRegistrar.setRegisteredOnServer(context, false);
		context.getSharedPreferences(Melon.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(Melon.KEY_GCM_SYNETRA_USER_ID_REGISTERED, false).commit();
	}
}
