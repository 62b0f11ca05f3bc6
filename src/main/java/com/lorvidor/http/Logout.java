/*
 * Logs out on creation by setting the saved userId and logStatus to 0, then opens MainSwitch with
 * logClose=1 and finishes itself.
 */
package com.lorvidor.http;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Logout extends BaseActivity {

	private final static String TAG = "Logout";
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		Bundle bundle = new Bundle();
		getSharedPreferences("login",Context.MODE_PRIVATE)
		.edit().putInt("userId", 0)
		.putInt("logStatus", 0)
		.commit();
		bundle.putInt("logClose", 1);
		Intent myIntent = new Intent(this, MainSwitch.class);
		myIntent.putExtras(bundle);
		startActivityForResult(myIntent, 0);
		this.finish();
	}

}
