/*
 * The host's SIM for the app under Robolectric: the subscriber id (IMSI) that the catalogue
 * knows, or none when a run sets it to null.
 */
package com.ixnelin.stub;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

@Implements(TelephonyManager.class)
public class ShadowSim extends ShadowTelephonyManager {

	public static final String CATALOGUE_IMSI = "510109876543210";
	public static String imsi = CATALOGUE_IMSI;

	@Implementation
	@Override
	protected String getSubscriberId() {
		return imsi;
	}
}
