package com.synetra.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class SyneTraGCMBroadcastReceiver extends GCMBroadcastReceiver {

	private static final String SYNETRA_INTENT_SERVICE_CLASS_NAME = ".SyneTraGCMIntentService";
	
	/**
	 * The service name is this class's package plus the suffix, for example
	 * com.synetra.gcm.SyneTraGCMIntentService, so both classes must stay in one package.
	 */
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return new StringBuilder(getClass().getPackage().getName())
				.append(SYNETRA_INTENT_SERVICE_CLASS_NAME).toString();
	}
}
