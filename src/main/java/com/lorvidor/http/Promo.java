/*
 * Opens an ongoing-events web page in the device browser and finishes at once. onCreate first
 * loads userId and logStatus from the "login" preferences, which openBrowser places in a bundle.
 */
package com.lorvidor.http;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

public class Promo extends BaseActivity {
	private static final String TAG = "Promo";
	SharedPreferences pref;
	int userId;
	int logStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get Shared Preferences
		pref = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus", 0);
		
		// Call Open Browser Function
		openBrowser();
	}

	private void openBrowser() {
		Uri uri = Uri.parse("http://musicstore.example/event/ongoing/list.do");
		Bundle bundle = new Bundle();
		bundle.putInt("userId", userId);
		bundle.putInt("logStatus", logStatus);
		
		// The intent carries only the URI, so the bundle built above does not reach the browser.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
		// The activity finishes after the browser starts, so it leaves nothing on the back stack.
		finish();
	}
}
