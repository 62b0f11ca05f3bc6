/*
 * Opens a partner web page in the device browser and finishes right away, so it never shows its
 * own content. Before that, onCreate reads userId and logStatus from the "login" preferences.
 */
package com.lorvidor.http;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

public class Product extends BaseActivity {
	
	private static final String TAG = "Product";
	SharedPreferences pref;
	int userId;
	int logStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Products");
		
		// Get Shared Preferences
		pref = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus", 0);
		
		// Call Open Browser Function
		openBrowser();
	}
	
	private void openBrowser(){
		Uri uri = Uri.parse("http://www.musicstore.example/partner.do");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
		// The activity finishes right after the browser starts, so pressing back skips it.
		finish();
	}
}
