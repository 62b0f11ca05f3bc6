/*
 * Stand-in for the GCM client library (not served by any registry). The push service itself is
 * not rebuilt; this keeps the registration id and the registered-on-server flag, and hands the
 * c2dm RECEIVE and REGISTRATION intents to the app's intent service. Written from the app's callers.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(intent);
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
