/*
 * Reports whether a connected network exists and of which kind. isInternetOn asks through the
 * Context given to the constructor, while the static checkConnectionType asks through
 * Melon.getInstance() and needs no instance. Both share activeNetwork, which yields null when the
 * connectivity service is unavailable.
 */
package com.lorvidor.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvidor.http.Melon;

/**
 * Tells whether the device has a network connection, and of which kind.
 */
public class InternetChecking {

	private Context context;

	public InternetChecking(Context context) {
		this.context = context;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public boolean isInternetOn() {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** "WIFI", "MOBILE" (with its subtype) or "NONE". */
	public static String checkConnectionType() {
		NetworkInfo info = activeNetwork(Melon.getInstance());
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		// A mobile network gets its subtype name after a space, and any other connected network
		// returns getTypeName unchanged.
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "MOBILE " + info.getSubtypeName();
		}
		return info.getTypeName();
	}

	public static String checkNetConnectionType() {
		return checkConnectionType();
	}
}
