/*
 * Shows whether auto renewal is on and lets the user flip it with one server request. onResume
 * calls updateState, which reads Melon.getAutoRenewal(), fills the status text and button label,
 * and stores the opposite flag in reqMode. A button click starts SetAutoRetentionActivity with the
 * endpoint, Melon.getIMSI() and reqMode. On a confirmed success its result dialog writes the new
 * flag through Melon.setAutoRenewal and calls updateState again, so the next click requests the
 * reverse.
 */
package com.lorvidor.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvidor.bean.ErrorMapi;
import com.lorvidor.fermyth.utilities.clickListener;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.task.InternetChecking;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.util.Hashtable;

public class AutoRenewalActivity extends Activity implements View.OnClickListener {

	private static final String TAG = AutoRenewalActivity.class
			.getSimpleName();
	private Button btnSetAutoRenewal;
	private TextView txtStatusRenewal;
	private SharedPreferences pref;
	private int userId, logStatus;
	/**
	 * Flag sent on the next click: "N" while renewal is on, "Y" while off. Only updateState sets
	 * it, and the success handler reads it back to choose the value to store.
	 */
	private String reqMode;
	/**
	 * Option menu ids; Menu.FIRST is 1, so these are 2 to 5, and applyMenuChoice switches on them.
	 */
	public static final int MenuMelOn = Menu.FIRST + 1;
	public static final int MenuNowPlaying = Menu.FIRST + 2;
	public static final int MenuAbout = Menu.FIRST + 3;
	public static final int MenuClose = Menu.FIRST + 4;
	private MenuFunction menuFunction;
	private InternetChecking checkInternet;
	/**
	 * Last result dialog built by the task; the success handler's non-success path dismisses it
	 * through this field, so every result branch assigns it before show().
	 */
	private AlertDialog alert;
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		LogWrapper.d(TAG, "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.auto_renewal);

		// Missing keys in the private "login" preferences fall back to 0 for both values, which
		// then go to MenuFunction and the bottom bar listener.
		pref = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus", 0);
		
		menuFunction = new MenuFunction(this, this, userId, logStatus);
		checkInternet = new InternetChecking(this);

		txtStatusRenewal = (TextView) findViewById(R.id.txtDetailAutoRenewal);
		btnSetAutoRenewal = (Button) findViewById(R.id.auto_renewal_btn);
		btnSetAutoRenewal.setOnClickListener(this);
		
		clickListener cl = new clickListener(getApplicationContext(), this);
		cl.setUserLog(userId, logStatus);

		Button buttonHome = (Button) findViewById(R.id.home);
		buttonHome.setOnClickListener(cl);
		Button buttonLibrary = (Button) findViewById(R.id.library);
		buttonLibrary.setOnClickListener(cl);
		Button buttonPlayList = (Button) findViewById(R.id.playlist);
		buttonPlayList.setOnClickListener(cl);
		Button buttonSetting = (Button) findViewById(R.id.setting);
		buttonSetting.setOnClickListener(cl);
		Button buttonSearch = (Button) findViewById(R.id.search);
		buttonSearch.setOnClickListener(cl);
	}
	
	protected void onResume() {
		super.onResume();
		LogWrapper.d(TAG, "onResume");
		// Runs on every resume, not only after onCreate, so the label and reqMode are recomputed
		// from the current Melon value whenever the screen returns to the front.
		updateState();
	}
	
	protected void onPause() {
		super.onPause();
		LogWrapper.d(TAG, "onPause");
	}
	
	/**
	 * Case is ignored: "y" shows the active text and sets reqMode to "N"; "n" shows the inactive
	 * text and sets "Y". Any other value ends the activity and leaves reqMode unchanged.
	 */
	private void updateState() {
		if (Melon.getAutoRenewal().equalsIgnoreCase("y")) {
			txtStatusRenewal.setText("Saat ini status auto renewal anda aktif.");
			btnSetAutoRenewal.setText("Non Aktifkan");

			reqMode = "N";
		} else if (Melon.getAutoRenewal().equalsIgnoreCase("n")) {
			txtStatusRenewal.setText("Saat ini status auto renewal anda tidak aktif.");
			btnSetAutoRenewal.setText("Aktifkan");

			reqMode = "Y";
		} else {
			finish();
		}
			
	}
	
	@Override
	public void onClick(View view) {
		// Only the renewal button is routed here. The three strings are in the order
		// doInBackground reads them: endpoint, IMSI, requested flag.
		if (view == btnSetAutoRenewal) {
			SetAutoRetentionActivity task = new SetAutoRetentionActivity(this);
			Utils.executeTask(task, new String[] { "http://203.0.113.10:8000/mapi/operator/setAutoRetentionYN", Melon.getIMSI(), reqMode });
		}
	}
	
	public void populateMenu(Menu menu) {
		menu.setQwertyMode(true);
		MenuItem mTurnNow = menu.add(0, MenuMelOn, 0, "MelOn");
		{
			mTurnNow.setAlphabeticShortcut('m');
			mTurnNow.setIcon(R.drawable.menu_melon);
		}
		MenuItem mTurnOnBoot = menu.add(0, MenuNowPlaying, 1, "Setting");
		{
			mTurnOnBoot.setAlphabeticShortcut('n');
			mTurnOnBoot.setIcon(R.drawable.setting_icon);
		}
		MenuItem mAbout = menu.add(0, MenuAbout, 2, "About");
		{
			mAbout.setAlphabeticShortcut('a');
			mAbout.setIcon(R.drawable.iconmelon);
		}

		MenuItem mClose = menu.add(0, MenuClose, 3, "Close");
		{
			mClose.setAlphabeticShortcut('c');
			mClose.setIcon(R.drawable.menu_close);
		}

		return;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing before populating on each menu opening keeps the four items from piling up.
		menu.clear();
		populateMenu(menu);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean applyMenuChoice(MenuItem item) {
		switch (item.getItemId()) {
		// MelOn triggers no action here but still counts as handled, so true is returned.
		case MenuMelOn:
			break;
		case MenuNowPlaying:
			menuFunction.doMenuSetting();
			break;
		case MenuAbout:
			menuFunction.doMenuAbout();
			break;
		case MenuClose:
			menuFunction.doMenuClose();
			break;

		default:
			return false;
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (applyMenuChoice(item) || super.onOptionsItemSelected(item)) {
			return true;
		}

		return false;
	}
	
	/**
	 * Runs the set request off the UI thread. As a non-static inner class it reads checkInternet
	 * and reqMode and writes alert on the enclosing activity; parent is that same activity, used
	 * as the Context for dialogs and toasts.
	 */
	private class SetAutoRetentionActivity extends AsyncTask<String, Void, Hashtable<String, String>> {

		private final String TAG = SetAutoRetentionActivity.class.getName();
		private AutoRenewalActivity parent;
		private ProgressDialog dialog;

		public SetAutoRetentionActivity(AutoRenewalActivity parent) {
			this.parent = parent;
		}

		@Override
		protected void onPreExecute() {
			// Cancelling here makes AsyncTask call onCancelled instead of onPostExecute, so every
			// path that reaches onPostExecute has created the progress dialog.
			if(!checkInternet.isInternetOn()){
				LogWrapper.w(TAG, "Internet Connection not Available!");
				cancel(true);
				Toast.makeText(parent, "Internet not available", Toast.LENGTH_SHORT).show();
			}
			else{
				dialog = new ProgressDialog(parent);
				dialog.setCancelable(false);
				dialog.setMessage("Retrieving data...");
				dialog.show();
			}
		}

		@Override
		protected Hashtable<String, String> doInBackground(String... urls) {
			LogWrapper.d(TAG, "URLmapi : " + urls[0]);
			// The returned table is expected to carry "code" and "message" keys, which
			// onPostExecute reads.
			return Splash.conn.httpSetAutoRetention(urls[0], urls[1], urls[2]);
		}

		@Override
		protected void onPostExecute(Hashtable<String, String> result) {
			if (dialog.isShowing())
				dialog.dismiss();

			// A null or empty result gets the generic error dialog. Otherwise code "-1" shows
			// message as plain text, while "200" and any other code parse message as JSON into
			// ErrorMapi and show its text, or "Unknown Error" if parsing throws.
			if (result != null && result.size() > 0) {
				final String codeResp = result.get("code");
				final String message = result.get("message");
				
				LogWrapper.d(TAG, "Message : " + message);
				LogWrapper.d(TAG, "CodeResp : " + codeResp);
				
				if (codeResp.equals("-1")) {
					AlertDialog.Builder pesan = new AlertDialog.Builder(parent);
					pesan.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

					    public void onClick(DialogInterface dialog, int id) {
					    	
					    }
					});
					alert = pesan.create();
					alert.show();
					
				} else if (codeResp.equals("200")) {
					Gson gson = new Gson();
					String alertMessage;
					try{ 
						ErrorMapi msg = gson.fromJson(message, ErrorMapi.class);
						alertMessage = msg.getMessage();}
					catch (Exception e){
						LogWrapper.e(TAG, "JSON Error Occurred : " + e.getMessage(), e);
						alertMessage = "Unknown Error";
					}
					final String messageResp = alertMessage;
					AlertDialog.Builder pesan = new AlertDialog.Builder(parent);
					pesan.setMessage(messageResp).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

					    public void onClick(DialogInterface dialog, int id) {
					    	// Only "Complete Successfully." (any case) counts as success. Example:
					    	// with renewal on, reqMode is "N"; pressing OK runs
					    	// Melon.setAutoRenewal("N"), and updateState then shows the inactive
					    	// text and sets reqMode to "Y".
					    	if(messageResp.equalsIgnoreCase("Complete Successfully.")) {
					    		LogWrapper.d(TAG, "Complete Succesfully");
					    		if (reqMode.equalsIgnoreCase("y")) {
					    			Melon.setAutoRenewal("Y");
					    		} else if (reqMode.equalsIgnoreCase("n")) {
					    			Melon.setAutoRenewal("N");
					    		}
					    		updateState();
					    	} else {
					    		// Any other 200 message only closes the dialog; the stored flag
					    		// and reqMode stay as they were.
					    		alert.dismiss();
					    	}
						}
					});
					alert = pesan.create();
					alert.show();
				} else {
					Gson gson = new Gson();
					String alertMessage;
					try{ 
						ErrorMapi msg = gson.fromJson(message, ErrorMapi.class);
						alertMessage = msg.getMessage();}
					catch (Exception e){
						LogWrapper.e(TAG, "JSON Error Occurred : " + e.getMessage(), e);
						alertMessage = "Unknown Error";
					}
					AlertDialog.Builder pesan = new AlertDialog.Builder(parent);
					pesan.setMessage(alertMessage).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

					    public void onClick(DialogInterface dialog, int id) {
					    	
						}
					});
					alert = pesan.create();
					alert.show();
				}
			} else {
				AlertDialog.Builder pesan = new AlertDialog.Builder(parent);
				pesan.setMessage("Sorry, an error occurred while processing your request").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

				    public void onClick(DialogInterface dialog, int id) {
				    	
					}
				});
				alert = pesan.create();
				alert.show();
			}
			
		}
	};
}
