/*
 * Collects a coupon code, plus a serial number for the "flexi" type, and redeems it in a
 * background task, then reports device details and closes the screen once the coupon is accepted.
 * onCreate wires the views, the voucher spinner and the bottom navigation. The top-up button
 * validates the input and starts TopupTask, which authenticates and posts on a worker thread and
 * shows the reply as a toast in onPostExecute. The static activity and context fields are set in
 * onCreate and read later by the task and by onBackPressed, so onCreate must run first. The
 * options menu is rebuilt each time it is prepared, and its item ids are dispatched through
 * MenuFunction.
 */
package com.lorvidor.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvidor.bean.ErrorMapi;
import com.lorvidor.fermyth.utilities.clickListener;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.task.InternetChecking;
import com.ixnelin.melon.R;

import java.util.Hashtable;

public class TopupKupon extends BaseActivity {

	/**
	 * Static so the inner task and onBackPressed can reach the screen; each onCreate overwrites it
	 * with the newest instance.
	 */
	static Activity activity;
	static Context context;
	SharedPreferences pref;
	/**
	 * voucherType is captured on each top-up click and read again in onPostExecute, so it reflects
	 * the spinner at the moment the request started.
	 */
	String userId, voucherType;
	EditText txtKupon;
	EditText txtSn;
	Button btnTopup, btnCancel;
	Spinner spinner;
	InternetChecking checkInternet;
	TextView lblSn;
	int logStatus;
	MenuFunction menuFunction;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.topup_kupon);
		activity = this;
		context = this;
		
		btnTopup = (Button) findViewById(R.id.btnTopup);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		txtKupon = (EditText) findViewById(R.id.txtKupon);
		txtSn = (EditText) findViewById(R.id.txtSn);
		lblSn = (TextView) findViewById(R.id.lblSn);
		this.pref = getSharedPreferences("login",MODE_PRIVATE);
		
		// getInt falls back to 0 when nothing is stored, so userId then becomes the string "0".
		userId = String.valueOf(pref .getInt("userId", 0));
		logStatus = pref.getInt("logStatus", 0);

		spinner = (Spinner) findViewById(R.id.spinner1);
		// Entries come from voucher_array; only an entry equal to "flexi", ignoring case, changes
		// behaviour anywhere in this class.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.voucher_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		menuFunction = new MenuFunction(this, TopupKupon.this, pref.getInt("userId", 0),logStatus);		
		// One shared listener serves all five navigation buttons below and receives the stored
		// user id and login status.
		clickListener cl = new clickListener(getApplicationContext(),TopupKupon.this);
		cl.setUserLog(pref.getInt("userId", 0), logStatus);
		
		Button buttonHome = (Button)findViewById(R.id.home);
		buttonHome.setOnClickListener(cl);
		
		Button buttonLibrary = (Button)findViewById(R.id.library);
		buttonLibrary.setOnClickListener(cl);
		
		Button buttonPlayList = (Button)findViewById(R.id.playlist);
		buttonPlayList.setOnClickListener(cl);
		
		Button buttonSetting = (Button)findViewById(R.id.setting);
		buttonSetting.setOnClickListener(cl);
		
		Button buttonSearch = (Button)findViewById(R.id.search);
		buttonSearch.setOnClickListener(cl);
		
		// the serial number is only needed for flexi vouchers
		txtSn.setVisibility(View.GONE);
		lblSn.setVisibility(View.GONE);

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// Picking "flexi" reveals the serial label and field and moves focus there; any
				// other entry hides both again.
				if (parentView.getItemAtPosition(position).toString()
						.equalsIgnoreCase("flexi")) {
					txtSn.setVisibility(View.VISIBLE);
					lblSn.setVisibility(View.VISIBLE);
					txtSn.requestFocus();
				} else {
					txtSn.setVisibility(View.GONE);
					lblSn.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel goes through onBackPressed, which finishes the activity held in the
				// static field.
				onBackPressed();
			}

		});

		// Captured so the click listener can hand this activity to TopupTask, which calls its
		// onBackPressed after an accepted top-up.
		final TopupKupon kupon = this;

		btnTopup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read at click time, not cached from the selection callback, so the type sent
				// always matches what the spinner shows.
				voucherType = spinner.getItemAtPosition(
						spinner.getSelectedItemPosition()).toString();
				// The length is checked on the untrimmed text, while the trimmed text is sent; a
				// 14-character code passes, and one with 13 or 21 characters gets the error.
				if (txtKupon.getText().toString().length() >= 14
						&& txtKupon.getText().toString().length() <= 20) {
					if (voucherType.equalsIgnoreCase("flexi")) {
						// Flexi vouchers need a serial of exactly 12 characters after trimming;
						// anything else marks the field and keeps focus on it.
						if (txtSn.getText().toString().trim().length() != 12) {
							txtSn.setError("Invalid Serial Number");
							txtSn.requestFocus();
						} else {
							String smsForm;
							if (voucherType.equalsIgnoreCase("flexi")) {
								smsForm = "http://203.0.113.10:8000/mapi/scoupon/voucher/flexi/accept/sms";
							} else {
								smsForm = "http://203.0.113.10:8000/mapi/scoupon/accept/sms";
							}
							TopupTask kt = new TopupTask(kupon);
							// Arguments are url first, then code, user id, serial and type;
							// doInBackground sends those last four as the parameter array.
							kt.execute(smsForm,
									txtKupon.getText().toString().trim(),
									userId, txtSn.getText().toString().trim(),
									voucherType).toString();
						}
					} else {
						String smsForm;
						if (voucherType.equalsIgnoreCase("flexi")) {
							smsForm = "http://203.0.113.10:8000/mapi/scoupon/voucher/flexi/accept/sms";
						} else {
							smsForm = "http://203.0.113.10:8000/mapi/scoupon/accept/sms";
						}
						TopupTask kt = new TopupTask(kupon);
						// For non-flexi types the serial field is hidden, but its trimmed text,
						// usually empty, is still sent as the third value.
						kt.execute(smsForm, txtKupon.getText().toString().trim(),
								userId, txtSn.getText().toString().trim(),
								voucherType).toString();
					}
				} else {
					txtKupon.setError("Invalid Coupon Code");
				}

			}

		});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids handled by applyMenuChoice consume the event; any other item falls through to the
		// default handling.
		boolean valid = applyMenuChoice(item);

		if (valid)
			return true;
		else
			return super.onOptionsItemSelected(item);
	}

	//menu
	
	public static final int MenuMelOn = 2;
	/**
	 * Although named MenuNowPlaying, this id carries the "Setting" label and runs the settings
	 * action.
	 */
	public static final int MenuNowPlaying = 3;
	public static final int MenuAbout = 4;
	public static final int MenuClose = 5;

	public void populateMenu(Menu menu) {
		// Qwerty mode makes the alphabetic shortcuts set below respond to letter keys.
		menu.setQwertyMode(true);

		MenuItem itemMenumelOn = menu.add(
				Menu.NONE, MenuMelOn, Menu.NONE, "MelOn");
		itemMenumelOn.setAlphabeticShortcut('m');
		itemMenumelOn.setIcon(R.drawable.menu_melon);

		// The first item uses order Menu.NONE (0) and the rest Menu.FIRST upward, so the items
		// appear in the order they are added.
		MenuItem itemMenuNowPlaying = menu.add(Menu.NONE, MenuNowPlaying,
				Menu.FIRST, "Setting");
		itemMenuNowPlaying.setAlphabeticShortcut('n');
		itemMenuNowPlaying.setIcon(R.drawable.setting_icon);

		MenuItem itemMenuAbout = menu.add(
				Menu.NONE, MenuAbout, Menu.FIRST + 1, "About");
		itemMenuAbout.setAlphabeticShortcut('a');
		itemMenuAbout.setIcon(R.drawable.iconmelon);

		MenuItem itemMenuCLose = menu.add(
				Menu.NONE, MenuClose, Menu.FIRST + 2, "Close");
		itemMenuCLose.setAlphabeticShortcut('c');
		itemMenuCLose.setIcon(R.drawable.menu_close);
	}

	public boolean applyMenuChoice(MenuItem item) {

		// Returns true only for the four ids that populateMenu adds.
		switch (item.getItemId()) {
		case MenuMelOn:
			menuFunction.doMenuMelon();
			return true;
		case MenuNowPlaying:
			menuFunction.doMenuSetting();
			return true;
		case MenuAbout:
			menuFunction.doMenuAbout();
			return true;
		case MenuClose:
			menuFunction.doMenuClose();
			return true;
		}

		return false;
	}
	
	

	@Override
	public void onBackPressed() {
		// Finishes through the static field, which is whichever instance ran onCreate last.
		activity.finish();
	}

	/**
	 * Runs one top-up. It shows a blocking dialog, posts the coupon off the UI thread and returns
	 * the text to show, and onPostExecute also uses that text to decide whether the top-up was
	 * accepted.
	 */
	private class TopupTask extends AsyncTask<String, Void, String> {

		ProgressDialog dialog;
		TopupKupon topupKupon;

		public TopupTask(TopupKupon topupKupon) {
			this.topupKupon = topupKupon;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			// Not cancelable, so the user cannot dismiss it while the request runs; onPostExecute
			// dismisses it.
			dialog.setCancelable(false);
			dialog.setMessage("Retrieving data...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {

			String ins = "";
			// Copies urls[1..] into four slots; five arguments give s = {code, userId, serial,
			// type}, and more than five would throw ArrayIndexOutOfBoundsException.
			final String[] s = new String[4];
			for (int i = 1; i < urls.length; i++) {
				s[i - 1] = urls[i];
			}
			
			// Assigns the activity's checkInternet field from the worker thread.
			checkInternet = new InternetChecking(activity);
			if (checkInternet.isInternetOn()) {
				// Authentication has failed only when the reply is the text "false" (case
				// ignored); any other reply proceeds.
				String authenticate = Splash.conn.httpMelonAuthenticate();
				if (!authenticate.equalsIgnoreCase("false")) {
					Log.i("Melon", "Login - Authenticate done!");					
					Hashtable<String, String> result = Splash.conn.httpMelonTopupPost(urls[0], s);
					System.out.println(result);
					if (result != null && result.size() > 0) {
						String codeResp = result.get("code");
						String message = result.get("message");

						Gson gson = new Gson();
						// The "message" entry is itself JSON, parsed into ErrorMapi, and its text
						// becomes the toast.
						ErrorMapi msg = gson.fromJson(message, ErrorMapi.class);

						// Code "200" returns the server text. EA002, or the text "Not allowed use
						// coupon", is replaced by a fixed Indonesian notice that onPostExecute
						// treats as success. An empty code returns "".
						if (codeResp.equalsIgnoreCase("200")) {
							ins = msg.getMessage();
						} else if(codeResp.equalsIgnoreCase("EA002") ||	msg.getMessage().toString().equalsIgnoreCase("Not allowed use coupon")){
							ins = "Untuk saat ini voucher telah masuk ke account anda, akan tetapi belum bisa digunakan karena masih ada produk yang aktif, Untuk detil silahkan login www.songshop.example";
						} else if(codeResp.equalsIgnoreCase("")){
							ins = "";
						} else {
							ins = msg.getMessage();
						}
					} else {
						System.out.println("Unknown Error");
					}
				} else {
					Log.i("Melon", "Login - Authenticate failed!");
					// "false" is shown as the toast and matches no success text, so the screen
					// stays open.
					ins = "false";
				}
			} else {
				ins = "false";
			}
			return ins;
		}

		@Override
		protected void onPostExecute(String entity) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			Toast.makeText(context, entity, Toast.LENGTH_LONG).show();			
			// Success means the text "Complete Successfully.", an empty string or the fixed
			// notice, compared ignoring case; only then is device data reported and the screen
			// closed.
			if(entity.equalsIgnoreCase("Complete Successfully.") || entity.equalsIgnoreCase("")|| entity.equalsIgnoreCase("Untuk saat ini voucher telah masuk ke account anda, akan tetapi belum bisa digunakan karena masih ada produk yang aktif, Untuk detil silahkan login www.songshop.example")){
				Melon melon = Melon.getInstance();
				// This value and each device value below fall back to "n/a" when null or blank, so
				// every device field passed on is non-empty.
				TelephonyManager m_telephonyManager = (TelephonyManager)melon.getSystemService(Context.TELEPHONY_SERVICE);
				String imei = m_telephonyManager.getDeviceId();        			        	
	        	if (imei==null || imei.trim().length()==0) {        		
	        		imei = "n/a";
	        	}
	        	// get device info
	        	String brand = android.os.Build.BRAND;        	
	        	if (brand==null || brand.trim().length()==0) {        		
	        		brand = "n/a";
	        	}
	        	String device = android.os.Build.DEVICE;        	
	        	if (device==null || device.trim().length()==0) {        		
	        		device = "n/a";
	        	}
	        	String manufacturer = android.os.Build.MANUFACTURER;        	
	        	if (manufacturer==null || manufacturer.trim().length()==0) {        		
	        		manufacturer = "n/a";
	        	}
	        	String model = android.os.Build.MODEL;        	
	        	if (model==null || model.trim().length()==0) {        		
	        		model = "n/a";
	        	}
	        	String product = android.os.Build.PRODUCT;        	
	        	if (product==null || product.trim().length()==0) {        		
	        		product = "n/a";
	        	}
	        	String user_agent = "n/a";
	        	// A throwaway WebView is created only to read the default user agent; this runs on
	        	// the UI thread inside onPostExecute.
	        	WebView webView = new WebView(context);
	        	WebSettings webSet = webView.getSettings();	        
	        	user_agent = webSet.getUserAgentString();
	        	if (user_agent==null || user_agent.trim().length()==0) {        		
	        		user_agent = "n/a";
	        	}
	        	
	        	String ret = Splash.conn.httpApiMelonVoucher(imei, txtKupon.getText().toString(), txtSn.getText().toString().trim(), voucherType, brand, device, manufacturer, model, product, user_agent);
	        	
	        	// Any reply other than "OK" or "NOK" (case ignored) stores the coupon code as the
	        	// key and the IMEI as the value in a separate preferences file.
	        	if(!ret.equalsIgnoreCase("OK") && !ret.equalsIgnoreCase("NOK")){
	        		SharedPreferences	sharedPreferenced = melon.getSharedPreferences( "MelonPrefsVoucher", Context.MODE_PRIVATE);
	                Editor editor = sharedPreferenced.edit();
	                editor.putString(txtKupon.getText().toString(),imei);
                    // commit writes synchronously and returns whether it succeeded; the result is
                    // only logged.
                    boolean success = editor.commit();                    
                    Log.i("TopUpKupon", "Success save preferenced : " + success);	
	        	} 
				// Closes the screen whatever the report returned.
				topupKupon.onBackPressed();
			}
			
		}
	}

}
