/*
 * Dialog offering two ways to register, chosen with a radio group. The first option sends a fixed
 * SMS and shows toasts for its send and delivery results through one-shot receivers. It then
 * zeroes the stored login values and starts MainSwitch with a logClose flag. The second option
 * opens RegisKupon and marks the request when the caller is Splash. Cancel or back dismisses the
 * dialog and then acts on the caller's class: it either resets the login and starts a screen, or
 * just finishes the caller.
 */
package com.lorvidor.http;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lorvidor.task.InternetChecking;
import com.ixnelin.melon.R;

public class RegisChoice extends Dialog implements View.OnClickListener {
	
	Activity activity;
	String selectedRadio;
	RadioGroup radioGroup;
	Button btnRegis, cancel;
	/**
	 * Static, so every instance shares it; each constructor call overwrites it, and later toasts
	 * and receivers use the context set last.
	 */
	static Context ctx;
	InternetChecking checkInternet;
	
	public RegisChoice(final Activity activity, Context context) {
		super(context);	
		this.activity = activity;
		ctx = context;
		// The window feature must be requested before setContentView, which throws if it is
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regis_choice);
		setCancelable(true);
		
		// The window is stretched to full width while its height follows the content.
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width  = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		btnRegis = (Button) findViewById(R.id.btnRegis);
		cancel = (Button) findViewById(R.id.cancel);
		radioGroup = (RadioGroup) findViewById(R.id.regChoice);	
		
		btnRegis.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		if(v == btnRegis) {
				
				// When no button is checked the id is -1, which matches no case, so pressing
				// register does nothing.
				switch(radioGroup.getCheckedRadioButtonId()){
				case R.id.radio0:
			        sendSMS("9012", "REG GRATISMELON");
			        
			        Toast.makeText(ctx, "Permintaan Anda sedang diproses. Anda akan menerima SMS balasan berupa username dan password.", Toast.LENGTH_LONG).show();
					
					final Bundle bundle = new Bundle();				
					// commit writes userId and logStatus as 0 synchronously, before MainSwitch
					// starts; 0 is the same default that readers use when no value is stored.
					ctx.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putInt("userId", 0).putInt("logStatus", 0).commit();
					bundle.putInt("logClose", 1);		
				          
					Intent myIntent = new Intent(ctx, MainSwitch.class);
					myIntent.putExtras(bundle);		
					activity.startActivityForResult(myIntent, 0);
					// The dialog is dismissed before its activity is finished, so its window is
					// not left attached to a finished activity.
					this.dismiss();
					activity.finish();
					
					break;
					
				case R.id.radio1:
					// A Splash caller is finished, and the fromSplash extra added below tells
					// RegisKupon where the request came from.
					if (activity.getClass().equals(Splash.class)) {
						activity.finish();						
					}
					
					this.dismiss();
					Bundle bundle1 = new Bundle();
					if (activity.getClass() == Splash.class) {
						bundle1.putBoolean("fromSplash", true);						
					}
					
					Intent intent = new Intent(ctx, RegisKupon.class);
					intent.putExtras(bundle1);
					activity.startActivity(intent);
					break;
					
				}
			
		} else if (v == cancel) {
			
			onBackPressed();
			
		}
		
	}

	private void sendSMS(String phoneNumber, String message) {
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		// Each PendingIntent broadcasts its action string, and the receiver registered with the
		// matching filter below picks it up.
		PendingIntent sentPI = PendingIntent.getBroadcast(ctx, 0,
				new Intent(SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(ctx, 0,
				new Intent(DELIVERED), 0);

		// ---when the SMS has been sent---
		ctx.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each receiver unregisters on its first broadcast, so it handles one result;
				// every call to sendSMS registers a new pair on the application context, which
				// outlives the dialog.
				ctx.getApplicationContext().unregisterReceiver(this);
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(ctx, "SMS sent", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(ctx, "Generic Failure", Toast.LENGTH_SHORT)
							.show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(ctx, "No Service", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(ctx, "Null PDU", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(ctx, "Radio Off", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}, new IntentFilter(SENT));

		// ---when the SMS has been delivered---
		ctx.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ctx.getApplicationContext().unregisterReceiver(this);
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(ctx, "SMS delivered", Toast.LENGTH_SHORT).show();
					break;
				case Activity.RESULT_CANCELED:
					Toast.makeText(ctx, "SMS not delivered", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		}, new IntentFilter(DELIVERED));

		// Passing null as the service center makes SmsManager use the default one; the results
		// arrive through sentPI and deliveredPI.
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
	}
	
	@Override
	public void onBackPressed(){
		// The dialog closes first whatever the caller is. Splash and MyPage callers reset the
		// login and start a screen with logClose, DownloadHistory and MyPlayList callers are only
		// finished, and any other caller stays open.
		this.dismiss();
		
		if (activity.getClass().equals(Splash.class)) {			
			final Bundle bundle = new Bundle();				
			ctx.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putInt("userId", 0).putInt("logStatus", 0).commit();
			bundle.putInt("logClose", 1);		
		          
			Intent myIntent = new Intent(ctx, MainSwitch.class);
			myIntent.putExtras(bundle);		
			ctx.startActivity(myIntent);			
			
			activity.finish();
			
		} else if (activity.getClass().equals(DownloadHistory.class)) {
			
			activity.finish();
			
		} else if (activity.getClass().equals(MyPlayList.class)) {
			
			activity.finish();
			
		} else if (activity.getClass().equals(MyPage.class)) {			
			final Bundle bundle = new Bundle();				
			ctx.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putInt("userId", 0).putInt("logStatus", 0).commit();
			bundle.putInt("logClose", 1);		
		          
			// A MyPage caller starts a new MyPage carrying logClose, then finishes the current
			// instance.
			Intent myIntent = new Intent(ctx, MyPage.class);
			myIntent.putExtras(bundle);		
			ctx.startActivity(myIntent);
			
			activity.finish();
			
		} 
		
		
	}
}
