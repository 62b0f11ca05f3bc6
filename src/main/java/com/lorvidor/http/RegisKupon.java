/*
 * Registers a coupon for a new user account. The register button checks email, password, coupon
 * code and, for the "flexi" voucher type, a serial number, then starts KuponTask. KuponTask posts
 * to one of two endpoints through Splash.conn and shows the server's message as a toast. On the
 * message "Complete Successfully." it reports device details, saves them locally unless the reply
 * is "OK" or "NOK", and leaves the screen through onBackPressed. The static activity and context
 * fields are set in onCreate, read by the task and onBackPressed, and cleared in onDestroy.
 */
package com.lorvidor.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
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
import com.lorvidor.lib.Base64;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.task.InternetChecking;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.util.Hashtable;

public class RegisKupon extends BaseActivity {

	Button btnRegis, btnCancel;
	EditText txtEmail, txtPassword, txtKodeKupon, txtSn;
	int userId, logStatus;
	SharedPreferences pref ;
	static Activity activity;
	/**
	 * Menu item ids: populateMenu passes them to menu.add and applyMenuChoice matches on them, so
	 * the two places must use the same values.
	 */
	public static final int MenuMelOn = 2;
	public static final int MenuNowPlaying = 3;
	public static final int MenuAbout = 4;
	public static final int MenuClose = 5;
	static Context context;

	MenuFunction menuFunction;
	/**
	 * Read from the launching intent; when true, onBackPressed logs the user out and returns to
	 * MainSwitch instead of only finishing.
	 */
	private boolean fromSplash;
	InternetChecking checkInternet ;
	
	TextView lblSn;

	String voucherType;
	Spinner spinner;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.regis_kupon);
		activity = this;
		context = this;
		// getExtras() returns null when the intent carries no extras, so this screen must be
		// started with a "fromSplash" extra or it throws here.
		fromSplash = getIntent().getExtras().getBoolean("fromSplash");
		
		btnRegis = (Button) findViewById(R.id.regis);
		btnCancel = (Button) findViewById(R.id.cancel);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtPassword = (EditText) findViewById(R.id.txtPasswd);
		txtKodeKupon = (EditText) findViewById(R.id.txtKodeKupon);
		txtSn = (EditText) findViewById(R.id.txtSn);
		lblSn = (TextView) findViewById(R.id.lblSn);
		spinner = (Spinner) findViewById(R.id.spinner1);
		txtEmail.requestFocus();
		
		// The serial-number row starts hidden and is shown only while "flexi" is the selected
		// voucher type.
		txtSn.setVisibility(View.GONE);
		lblSn.setVisibility(View.GONE);

		// Mode 0 is private; userId and logStatus default to 0 when the "login" preferences hold
		// no value.
		pref = getSharedPreferences("login", 0);
		userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus", 0);
		menuFunction = new MenuFunction(this, this, userId, logStatus);
		
		// adding array to spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.voucher_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		// Bottom Panel
		clickListener cl = new clickListener(getApplicationContext(),RegisKupon.this);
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
	    
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		        

		        // The comparison ignores case, so "Flexi" or "FLEXI" in voucher_array also reveals
		        // the serial field.
		        if(parentView.getItemAtPosition(position).toString().equalsIgnoreCase("flexi")){
		            txtSn.setVisibility(View.VISIBLE);
		            lblSn.setVisibility(View.VISIBLE);
		        }else{
		        	txtSn.setVisibility(View.GONE);
		        	lblSn.setVisibility(View.GONE);
		        }
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) {
		    }

		});

		// Kept so the click listener can hand this activity to KuponTask; inside the anonymous
		// class, this refers to the listener.
		final RegisKupon kupon = this;
		btnRegis.setOnClickListener(new OnClickListener() {
			// Checks run in order and stop at the first failure, which gets the error text and
			// focus. Example: "abc" as the password (3 after trimming) fails the 6 to 20 rule. The
			// coupon length check counts the untrimmed text, but the value sent is trimmed.
			public void onClick(View v) {
				
				// getting spinner value
				voucherType = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
				// validation
				if (!Utils.isValidEmail(txtEmail.getText().toString()
						.trim())){
					txtEmail.setError("Wrong email format!");
					txtEmail.requestFocus();
				} else if (!(txtPassword.getText().toString().trim().length() >= 6 && txtPassword
						.getText().toString().trim().length() <= 20)) {
					txtPassword.setError("Password length is between 6 and 20");
					txtPassword.requestFocus();
				} else if (!(txtKodeKupon.getText().toString().length() >= 14 && (txtKodeKupon
						.getText().toString().length() <= 20))) {
					txtKodeKupon.setError("Invalid Coupon Code");
					txtKodeKupon.requestFocus(); 
				} else if((voucherType.equalsIgnoreCase("flexi")) && ((txtSn.getText().toString().trim().length()!=12))){ // Serial Number, 12 characters
					txtSn.setError("Invalid Serial Number");
					txtSn.requestFocus();
				}else {
					String url = "";
					
					// The voucher type picks the endpoint; every other arrangement of the request
					// is the same.
					if(voucherType.equalsIgnoreCase("flexi")){
						url = "http://203.0.113.10:8000/mapi/scoupon/voucher/flexi/accept/new/users";
					}else{
						url = "http://203.0.113.10:8000/mapi/scoupon/accept/new/users";
					}
					
					KuponTask kt = new KuponTask(kupon);
					// Argument order is fixed: url, coupon code, email, Base64 password bytes,
					// serial, voucher type. doInBackground treats the first as the URL and moves
					// the other five into the post array.
					kt.execute(
							url,
							txtKodeKupon.getText().toString().trim(),
							txtEmail.getText().toString().trim(),
							Base64.encodeBytes(txtPassword.getText().toString().trim().getBytes()),
							txtSn.getText().toString().trim(),
							voucherType)
							.toString();
				}

			}
		});
	}

	/**
	 * Adds four items with alphabetic shortcuts m, n, a and c. The order values Menu.NONE, FIRST,
	 * FIRST+1 and FIRST+2 decide where each item appears.
	 */
	public void populateMenu(Menu menu) {
	    menu.setQwertyMode(true);
	    
	    MenuItem melOn = menu.add(Menu.NONE, MenuMelOn, Menu.NONE, "MelOn");
	    {
	      melOn.setAlphabeticShortcut('m');
	      melOn.setIcon(R.drawable.menu_melon);
	    }
	    
	    // This item uses the MenuNowPlaying id but is labelled "Setting", and applyMenuChoice
	    // routes it to doMenuSetting.
	    MenuItem nowPlaying = menu.add(Menu.NONE, MenuNowPlaying, Menu.FIRST, "Setting");
	    {
	    	nowPlaying.setAlphabeticShortcut('n');
	    	nowPlaying.setIcon(R.drawable.setting_icon);
	    }
	    
	    MenuItem about = menu.add(Menu.NONE, MenuAbout, Menu.FIRST + 1, "About");
	    {
	    	about.setAlphabeticShortcut('a');
	    	about.setIcon(R.drawable.iconmelon);
	    }
	    
	    MenuItem close = menu.add(Menu.NONE, MenuClose, Menu.FIRST + 2, "Close");
	    {
	        close.setAlphabeticShortcut('c');
	        close.setIcon(R.drawable.menu_close);
	    }
	  }
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt each time it is prepared; without the clear, the four
		// items would be added again every time.
		menu.clear();
	    populateMenu(menu);
	    return (super.onCreateOptionsMenu(menu));
	}

	/**
	 * Returns true only for the four ids above, after running the matching MenuFunction action.
	 * Any other id returns false.
	 */
	public boolean applyMenuChoice(MenuItem item) {
		boolean ret = false;	
	    switch (item.getItemId()) {
	      case MenuMelOn:
	    	  ret = true;
	    	  menuFunction.doMenuMelon();
	        break;
	        
	      case MenuNowPlaying:
	    	  ret = true;
	    	  menuFunction.doMenuSetting();
	    	  break;
	      
	      case MenuAbout:
	    	  ret = true;
	    	  menuFunction.doMenuAbout();
	    	  break;
	    	  
	      case MenuClose:
	    	  ret = true;
	    	  menuFunction.doMenuClose();
	    	  break;
	    }
	    
	    return ret;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Items applyMenuChoice does not handle go to the default handling.
	    if (applyMenuChoice(item)) {
	      return true;
	    }

	    return (super.onOptionsItemSelected(item));
	}
	
	@Override
	protected void onDestroy() {
		// The static fields are cleared only if they still point at this instance, so destroying
		// an older instance does not wipe a newer one's references.
		if (activity == this) {
			activity = null;
		}
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}
	
	@Override
	 public void onBackPressed() {
		 // Resets userId and logStatus to 0 with a synchronous commit before starting MainSwitch
		 // with logClose=1, so the next screen sees the logged-out state. In every case the
		 // activity then finishes.
		 if(fromSplash){
			 SharedPreferences pref = context.getSharedPreferences("login", 0);
				 Bundle bundle = new Bundle();
				 pref.edit().putInt("userId", 0)
				  			.putInt("logStatus", 0)
				  			.commit();
				 bundle.putInt("logClose", 1);
			 Intent myIntent = new Intent(context, MainSwitch.class);
			 myIntent.putExtras(bundle);
			 context.startActivity(myIntent);
		 }
		 activity.finish();
	 }
	
	/**
	 * Runs the coupon post off the UI thread and returns a message string for onPostExecute to
	 * show: the server's parsed message, "false", "Unknown Error" or an empty string.
	 */
	private class KuponTask extends AsyncTask<String, Void, String> {
		ProgressDialog dialog;
		RegisKupon resgiKupon;

		public KuponTask(RegisKupon k) {
			this.resgiKupon = k;
		}

		@Override
		protected void onPreExecute() {
			// The dialog cannot be dismissed by the user; only onPostExecute closes it.
			this.dialog = new ProgressDialog(context);
			this.dialog.setCancelable(false);
			this.dialog.setMessage("Retrieving data...");
			this.dialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			String ins = "";
			// Holds urls[1] to urls[5]. With the six arguments from onClick, strs[0] is the coupon
			// code and strs[4] is the voucher type. More than six arguments would overrun the
			// array.
			String[] strs = new String[5];
			for (int i = 1; i < urls.length; i++) {
				strs[i - 1] = urls[i];
			}
			checkInternet = new InternetChecking(activity);
			// Returns "false" when there is no connection or authentication returns "false",
			// ignoring case. It returns "" when the post gives a null or empty table.
			if (checkInternet.isInternetOn()) {
				if (!Splash.conn.httpMelonAuthenticate()
						.equalsIgnoreCase("false")) {
					Log.i("Melon", "Login - Authenticate done!");
					Log.i("urlmapi", urls[0]);
					Hashtable<String, String> result = Splash.conn
							.httpMelonKuponPost(urls[0], strs);
					
					if (result != null && result.size() > 0) {
						String codeResp = result.get("code");
						String message = result.get("message");
						Log.i("test", message);
						Log.i("codeResp", codeResp);
						System.out.println(result);
						// The fallback value. Any exception while parsing the "message" entry as
						// ErrorMapi JSON, or while reading its message, leaves "Unknown Error" as
						// the result.
						ins = "Unknown Error";
						try {
							Gson gson = new Gson();
							ErrorMapi msg = gson.fromJson(message,
									ErrorMapi.class);
							Log.i("return", msg.getMessage());
							ins = (codeResp.equalsIgnoreCase("200")) ? msg
									.getMessage() : msg.getMessage();
						} catch (Exception e) {
						}
					} else {
						System.out.println("Unknown Error");
					}
				} else {
					Log.i("Melon", "Login - Authenticate failed!");
					ins = "false";
				}
			} else {
				ins = "false";
			}

			return ins;
		}

		@Override
		protected void onPostExecute(String entity) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			// Every outcome is shown, including "false" and the empty string.
			Toast.makeText(context, entity, Toast.LENGTH_LONG).show();
			
			
			// Success is detected only by this exact text, ignoring case. Any other server message
			// shows the toast and leaves the screen open.
			if (entity.equalsIgnoreCase("Complete Successfully.")) {
				Melon melon = Melon.getInstance();
				TelephonyManager m_telephonyManager = (TelephonyManager) melon.getSystemService(Context.TELEPHONY_SERVICE);
				
				// getDeviceId may return null or blank. Here and for each Build field below, such
				// values become "n/a", so the report and the saved record never hold an empty
				// part.
				String imei = m_telephonyManager.getDeviceId();
				if (imei==null || imei.trim().length()==0) imei = "n/a";
				
				String brand = Build.BRAND;
				if (brand==null || brand.trim().length()==0) brand = "n/a";
				
				String device = Build.DEVICE;
				if (device==null || device.trim().length()==0) device = "n/a";
				
				String manufacturer = Build.MANUFACTURER;
				if (manufacturer==null || manufacturer.trim().length()==0) manufacturer = "n/a";
				
				String model = Build.MODEL;
				if (model==null || model.trim().length()==0) model = "n/a";
				
				String product = Build.PRODUCT;
				if (product==null || product.trim().length()==0) product = "n/a";
				
				// A new WebView is built on the static context just to read the default user-agent
				// string.
				String user_agent = new WebView(RegisKupon.context).getSettings().getUserAgentString();
				if (user_agent==null || user_agent.trim().length()==0) user_agent = "n/a";
				
				String ret = Splash.conn.httpApiMelonVoucher(imei, txtKodeKupon.getText().toString(), txtSn.getText().toString().trim(), voucherType, brand, device, manufacturer, model, product, user_agent);
				
				// Saved only when the voucher API answers something other than "OK" or "NOK". The
				// key is the untrimmed coupon code followed by the trimmed serial, for example
				// "ABCDEFGHIJKLMN" plus "" for a non-flexi voucher. The value holds ten fields
				// separated by "|", in the same order as the API call.
				if (!ret.equalsIgnoreCase("OK") && !ret.equalsIgnoreCase("NOK")) {
					SharedPreferences.Editor optEdit = melon.getSharedPreferences("MelonPrefsVoucher", 0).edit();
					optEdit.putString(txtKodeKupon.getText().toString()+txtSn.getText().toString().trim(), imei + "|" + txtKodeKupon.getText().toString() + "|" + txtSn.getText().toString().trim() + "|" + voucherType + "|" + brand + "|" + device + "|" + manufacturer + "|" + model + "|" + product + "|" + user_agent);
					boolean success = optEdit.commit();
					Log.i("TopUpKupon", "Success save preferenced : " + success);
				}
				// Leaves the screen the same way as the back key, so a session opened from splash
				// is logged out and sent to MainSwitch.
				resgiKupon.onBackPressed();
			}
			 
		}
	}
}
