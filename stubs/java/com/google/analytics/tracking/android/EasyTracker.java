/*
 * Stand-in for Google Analytics (an analytics service, not rebuilt and not served by any
 * registry): it only logs what the app reports.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class EasyTracker {

	private static EasyTracker instance;
	private final Context context;

	private EasyTracker(Context context) {
		this.context = context;
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker(context.getApplicationContext());
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		GoogleAnalytics.getInstance(context).getLogger().log(Logger.LogLevel.VERBOSE, "start " + activity.getLocalClassName());
	}

	public void activityStop(Activity activity) {
		GoogleAnalytics.getInstance(context).getLogger().log(Logger.LogLevel.VERBOSE, "stop " + activity.getLocalClassName());
	}

	public void send(Map<String, String> params) {
		GoogleAnalytics.getInstance(context).getLogger().log(Logger.LogLevel.INFO, "event " + params);
	}
}
