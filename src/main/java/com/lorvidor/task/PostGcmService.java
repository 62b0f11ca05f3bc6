/*
 * Sets up GCM from a wakeful intent service. On Froyo or later, a device with no stored
 * registration id asks GCM to register it. A device that already has an id sends it to the app
 * server through ServerUtilities.register. Older devices only log.
 */
package com.lorvidor.task;

import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.synetra.gcm.ServerUtilities;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.VersionUtil;

/**
 * Post GCM Service
 */
public class PostGcmService extends WakefulIntentService {
	
	/** TAG used for logging */
	private static final String TAG = "PostGcmService";

	public PostGcmService() {
		super("PostGcmService");
	}

	@Override
	protected void doWakefulWork(Intent intent) {
		LogWrapper.i(TAG, "doWakefulWork");

		if(VersionUtil.isFroyo()) {
			final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
			if (regId.equals("")) {
				GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
			} else {
				// The boolean only says whether the server accepted the id; it is logged, and
				// nothing retries here.
				final boolean registered = ServerUtilities.register(getApplicationContext(), regId);
				LogWrapper.i(TAG, "Registered Status : " + registered);
			}
		} else {
			LogWrapper.i(TAG, "Device Running API Level Below 8, can't use GCM");
		}
		
	}

}
