/*
 * Runs the launch screen. onCreate resets local settings and download state, then a timer-driven
 * progress bar fills for about a second before login starts. When the bar completes, loadMainMenu
 * checks connectivity and runs LoginTask, which authenticates with the device IMSI over the shared
 * static conn. A successful reply is parsed into a DataList and handed to PostLoginTask, which
 * inserts or updates the stored user row in the background using cekService and cekStatus, then
 * records the login state and opens MainSwitch. The rejection and error paths open MainSwitch with
 * userId 0 and logStatus 0 and finish this activity.
 */
package com.lorvidor.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvidor.bean.DataList;
import com.lorvidor.bean.ErrorMapi;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.lib.Connection;
import com.lorvidor.task.InternetChecking;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splash extends BaseActivity {
	private static final String TAG = "Splash";
	private Activity activity;
	private AlertDialog alert;
	private TodoDbAdapter dbHelper;
	private Timer		progressTimer;
	private ProgressBar myProgressBar;
	private Handler 	_handle;
	/**
	 * Written only by _handle on the main thread and read by ProgressUpdater on the timer thread;
	 * volatile lets the timer thread see the latest count.
	 */
	private volatile int myProgress = 0;
	int	userId = 0;
	int x = 0;
	private InternetChecking checkInternet;
	private Login login;
	private LoginTask task;
	static EditText		user;
	static EditText		password;
	static CheckBox 	checkRemember;
	/**
	 * Static, so every Splash instance and both tasks share one Connection for the login and
	 * service requests.
	 */
	public static Connection conn = new Connection();
	/**
	 * Sent as msg.what on the final timer tick only; every other tick carries the default what of
	 * 0.
	 */
	private static final int PROGRESS_COMPLETED = 1;
	/**
	 * Created when the activity is constructed on the main thread, so Runnables that
	 * doInBackground posts here run on that thread and can show toasts.
	 */
	private Handler uiHandler = new Handler();
	
	static {
    	
    	// Loaded once when the class is initialised, before any instance exists; if the library
    	// cannot be loaded, class initialisation fails and the activity cannot start.
    	System.loadLibrary("maoma_server");
    	LogWrapper.d(TAG, "Loaded Xsync Native Lib - Splash");
    }
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.splash);
		
		try {
			getSupportActionBar().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.out.println("GETINTENT "+getIntent());
		
		Intent intent = this.getIntent();
		String action = intent.getAction();
		// A VIEW intent's data URI is only logged; the launch flow below is the same with or
		// without it.
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				System.out.println("URI : " + uri.toString());
			}
		}
		
		checkInternet = new InternetChecking(this);
		dbHelper = new TodoDbAdapter(this);
		dbHelper.open();
		// The settings table must hold a row: if the cursor is empty, a default row is created
		// with the values 1, 20 and 128; otherwise the existing row is left as it is.
		Cursor c = dbHelper.getSetting();
		 
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			startManagingCursor(c);
		}
		
		if(c.moveToFirst()){
			LogWrapper.d(TAG, "Splash - Setting exist");
		}else{
			dbHelper.createSetting(1, 20, 128);
			LogWrapper.d(TAG, "Splash - Setting created");
		}
		c.close();
		
		dbHelper.close();
		
		// Delete queued song downloads
		dbHelper.open();
		dbHelper.deleteAllSongDownload();
		dbHelper.close();

		// Resets the download status to 0 and the playing flag to "false" on every launch, so
		// state left by an earlier run is not carried over.
		getSharedPreferences("download", Application.MODE_PRIVATE).edit()
				.putInt("status", 0).commit();
		getSharedPreferences("playing", Activity.MODE_PRIVATE).edit()
		.putString("status", "false").commit();

		activity = this;

		myProgressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
		myProgressBar.invalidate();

		// Runs on the main thread: each message advances the bar by one, and the
		// PROGRESS_COMPLETED message starts the IMSI check. A missing or empty IMSI shows an
		// alert, but its OK button still calls loadMainMenu, so login is attempted either way.
		_handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				LogWrapper.d(TAG, "Progress : " + myProgress);
				LogWrapper.d(TAG, "MSG What : " + msg.what);
				myProgress = myProgress + 1;
				myProgressBar.setProgress(myProgress);
				if (msg.what == PROGRESS_COMPLETED) {
					LogWrapper.d(TAG, "Progress Completed");
					activity.runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                    	
	                    	if (Melon.getIMSI() != null && Melon.getIMSI().length() > 0) {
	                    		loadMainMenu();
	                    	} else {
	                    		LogWrapper.e(TAG, "IMSI Not Available!!!");
								
								AlertDialog.Builder pesan=new AlertDialog.Builder(Splash.this);
								pesan.setMessage("No Sim Card Detected!")
								.setCancelable(false);
								pesan.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								
									@Override
									public void onClick(DialogInterface dialog, int which) {
										loadMainMenu();
									}
								});
								alert = pesan.create();
								alert.show();
						        
	                    	}
	                    }
	                });
				}
			}
		};
		
		progressTimer = new Timer();
		ProgressUpdater prgUpdtr = new ProgressUpdater();
		// Ticks every 10 ms from time zero; about 100 ticks, roughly one second, fill the bar
		// before ProgressUpdater stops the timer.
		progressTimer.schedule(prgUpdtr, 0, 10);
	}
	
	/**
	 * Reached from the progress completion path. When online, LoginTask receives the endpoint as
	 * urls[0] and the IMSI as urls[1]. When offline, it shows a toast and opens MainSwitch with
	 * logged-out extras, finishing this activity so Back does not return to the splash.
	 */
	private void loadMainMenu() {
		LogWrapper.d(TAG, "IMSI Available!!!");
        if (checkInternet.isInternetOn()) {
		    	
			task = new LoginTask();
			Utils.executeTask(task, "http://203.0.113.10:8000/mapi/authentication/ixnelin", Melon.getIMSI());
			                     
		} else {
			Toast.makeText(this, "Internet not available", Toast.LENGTH_SHORT).show();
			Bundle bundle = new Bundle();
			bundle.putInt("userId", 0);
			bundle.putInt("logStatus", 0);
			bundle.putInt("logClose", 1);
			Intent myIntent = new Intent(this, MainSwitch.class);
			myIntent.putExtras(bundle);
			startActivityForResult(myIntent, 0);
			finish();
		}
	}
	
	@Override 
    protected void onRestoreInstanceState(Bundle savedInstanceState) { 
        LogWrapper.d(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }
	
	@Override 
    protected void onRestart() { 
        LogWrapper.d(TAG, "onRestart");
        super.onRestart();
    }
    
    @Override 
    protected void onStart() { 
        LogWrapper.d(TAG, "onStart");
        super.onStart();
    }

    @Override 
    protected void onResume() { 
        LogWrapper.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogWrapper.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override 
    public void onPause() { 
        LogWrapper.d(TAG, "onPause");
        super.onPause();
    }

    @Override 
    protected void onStop() { 
        LogWrapper.d(TAG, "onStop");
        super.onStop();
    }

    @Override 
    protected void onDestroy() { 
        LogWrapper.d(TAG, "onDestroy");
        super.onDestroy();
        // Stopping the timer and cancelling the login task keeps their callbacks from touching
        // views or starting activities after this activity is gone.
        if (progressTimer != null) {
        	
        	progressTimer.cancel();
        	
        }
		if (task != null) {
			
			task.cancel(true);
			
		}
    }
 
    @Override
    public void onBackPressed() {
    	// The same teardown as onDestroy, done before super, so no completion tick or login result
    	// can open MainSwitch after the user has left.
    	if (progressTimer != null) {
        	
        	progressTimer.cancel();
        	
        }
		if (task != null) {
			
			task.cancel(true);
			
		}
		super.onBackPressed();
    }
	
	/**
	 * Runs on the timer thread and only posts messages; all view changes happen in _handle. The
	 * check reads myProgress before queued messages are handled, so once it sees 99 the bar ends
	 * at 100 or slightly above. Cancelling from inside run stops later runs, so exactly one
	 * PROGRESS_COMPLETED is sent.
	 */
	private class ProgressUpdater extends TimerTask {
		@Override
		public void run() {
			Message msg = _handle.obtainMessage();
			if (myProgress >= 99) {
				progressTimer.cancel();
				msg.what = PROGRESS_COMPLETED;
			}
			_handle.sendMessage(msg);
		}
	}
	
	/**
	 * Opens MainSwitch in the logged-out state (userId 0, logStatus 0, logClose 1) and finishes.
	 * Unlike the other exits, it uses startActivity rather than startActivityForResult.
	 */
	public void out(){
		
		Bundle bundle = new Bundle();
		bundle.putInt("userId", 0);
		bundle.putInt("logStatus", 0);
		bundle.putInt("logClose", 1);
		Intent myIntent = new Intent(Splash.this, MainSwitch.class);
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	    finish();
		
	}
	
	@Override
	public int isDifferentUser(int userId) {
		int bool = 0;
		
		dbHelper.open();
		Cursor c = dbHelper.getUser();
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			activity.startManagingCursor(c);
		}
		if(c.moveToFirst()){
			if(userId != c.getInt(0)){
				bool = 1; //beda user
			}else{
				
				if(getAutoLogin() == c.getInt(6)){
					bool = 0; //user dan status autoresponse sama
				}else{
					bool = 3; //user sama, autoresponse beda
				}
			}
		}else{
			bool = 2; //belum ada user di database
		}
		c.close();
		dbHelper.close();
		return bool;
	}
	
	@Override
	public int getAutoLogin() {
		// Always 1, so rows are written with 1 in that column, and isDifferentUser returns 0 for a
		// matching id only when column 6 is 1.
		return 1;
	}
	
	@Override
	public void updateUser(String imsi, int userId){
		int[] stat = cekService(userId);
		Utils.setUserProduct(stat);
		dbHelper.open();
		Cursor cur = dbHelper.getUser();
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			activity.startManagingCursor(cur);
		}
		if(cur.moveToFirst()){
			if(dbHelper.updateUser(cur.getInt(0), userId, imsi, stat[0], stat[1], stat[2], 1, getAutoLogin()))
				uiHandler.post(new Runnable() {
	                @Override
	                public void run() {
	                    Toast.makeText( Melon.getInstance().getApplicationContext(), 
	                    				"Update Succesful", Toast.LENGTH_SHORT).show() ;
	                }
	            });
			else
				uiHandler.post(new Runnable() {
	                @Override
	                public void run() {
	                    Toast.makeText( Melon.getInstance().getApplicationContext(), 
	                    				"Update Failed", Toast.LENGTH_SHORT).show() ;
	                }
	            });
		}
		cur.close();
		dbHelper.close();
	}
	
	@Override
	public int[] cekService(int userId){
		// Fetch the user's service flags (DRM, MP3, stream)
		int[] stat = new int[3];
		try {
			InputStream ins = conn.httpMelonGet("http://203.0.113.10:8000/mapi/users/"+userId+"/onservice", Melon.ClientType.CU, "");
			if (ins != null) {
				BufferedReader buffer = new BufferedReader(new InputStreamReader(ins));
				String s = "";
				String response = "";
				try {
					while ((s = buffer.readLine()) != null) {
						response += s;
					}

				} catch (IOException e) {
					LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e);
				} finally {
					try { buffer.close(); } catch (IOException e) { LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e); }
				}
				LogWrapper.i(TAG, "Response = " + response);
	
				// An empty array gives zero-length arrays, and cekStatus then returns 0 for all
				// three flags.
				JSONArray jsr = new JSONArray(response);		        
			        String[] drm = new String[jsr.length()];
			        String[] mp3 = new String[jsr.length()];
			        String[] str = new String[jsr.length()];
			        
			        for (int i = 0; i < jsr.length(); i++) {
			    		JSONObject detail = jsr.getJSONObject(i);
			    		drm[i] = detail.getString("supportDrmYN");
			    		mp3[i] = detail.getString("supportNonDrmYN");
			    		str[i] = detail.getString("supportStreamYN");
			    		LogWrapper.d(TAG, "DRM Status - " + i + " = " + drm[i]);
			    		LogWrapper.d(TAG, "MP3 Status - " + i + " = " + mp3[i]);
			    		LogWrapper.d(TAG, "Stream Status - " + i + " = " + str[i]);
			        }
			        
			        stat[0] = cekStatus(drm,drm.length);
					stat[1] = cekStatus(mp3,mp3.length);
					stat[2] = cekStatus(str,str.length);
					LogWrapper.d(TAG, "DRM Status = " + stat[0]);
					LogWrapper.d(TAG, "MP3 Status = " + stat[1]);
					LogWrapper.d(TAG, "Stream Status = " + stat[2]);
			        return stat; 
			} else {
				stat[0] = 0;
				stat[1] = 0;
				stat[2] = 0;
				uiHandler.post(new Runnable() {
	                @Override
	                public void run() {
	                    Toast.makeText( Melon.getInstance().getApplicationContext(), 
	                    				"Error retrieving user status", 
	                    				Toast.LENGTH_LONG).show() ;
	                }
	            });
				return stat;
			}
		}catch(Exception e) {
			stat[0] = 0;
			stat[1] = 0;
			stat[2] = 0;
			LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
			return stat;
		}

	}
	
	@Override
	public int cekStatus(String[] status, int length){
		int st = 0;
		for(int j=0;j<length;j++){
			if(status[j].equalsIgnoreCase("Y")){
				st = 1;
			}
		}
		
		return st;
	}
	
	@Override
	public void saveUser(String imsi,int userId){
		int[] stat = cekService(userId);
		Utils.setUserProduct(stat);
		dbHelper.open();
		dbHelper.insertUser(userId,imsi, stat[0], stat[1], stat[2], 1, getAutoLogin());
		dbHelper.close();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the menu key so the splash shows no options menu; every other key gets default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Receives the parsed login reply. onPreExecute takes the user id from it and treats any id
	 * below 1 as a rejected login.
	 */
	private class PostLoginTask extends AsyncTask<Void, Void, Void> {
	   
		private final ProgressDialog dialog = new ProgressDialog(Splash.this);
		private final String TAG = PostLoginTask.class.getName();
	   
		private DataList objs;
		
		public PostLoginTask(DataList objs) {
			
			super();
			this.objs = objs;
			
		}

		@Override
		protected void onPreExecute() {
			
			this.dialog.setMessage("Updating user data...");
			this.dialog.setCancelable(false);
			this.dialog.show();
			
			LogWrapper.d(TAG, "AutoRetention : " + objs.getAutoRetentionYN());
			LogWrapper.d(TAG, "Is product : " + objs.getProductYN());
			userId = objs.getUserId();
			// Cancelling here makes AsyncTask call onCancelled rather than onPostExecute, so the
			// user is not stored and the alert's OK button leads to MainSwitch logged out.
			if (userId < 1) {
				
				if (this.dialog.isShowing()) {
				
					this.dialog.dismiss();
				
				}
				this.cancel(true);
				
				AlertDialog.Builder pesan=new AlertDialog.Builder(Splash.this);
				pesan.setMessage("Username and Password doesn't match")
				.setCancelable(false);
				pesan.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						Bundle bundle = new Bundle();
				        bundle.putInt("userId", 0);
				        bundle.putInt("logStatus", 0); // 0 is not login 1 is login
				        bundle.putInt("logClose", 1); // 0 means logout is pressed 1 back to mainswitch
				        Intent myIntent = new Intent(((AlertDialog)dialog).getContext(), MainSwitch.class);
						myIntent.putExtras(bundle);
						startActivityForResult(myIntent, 0);
						finish();
						
					}
				});
				alert = pesan.create();
				alert.show();
				
			}
	           
		}

		@Override
		protected Void doInBackground(Void... params) {
	           
			// Codes 1 and 3 update the stored row, 2 inserts a new one, and 0 falls to the else
			// branch, which also updates.
			if(isDifferentUser(userId)==1 || isDifferentUser(userId)==3){
				updateUser(Melon.getIMSI(), userId);
				LogWrapper.d(TAG, "User Updated");
			} else if(isDifferentUser(userId)==2){
				saveUser(Melon.getIMSI(), userId);
				LogWrapper.d(TAG, "User Saved");
			} else {
				updateUser(Melon.getIMSI(), userId);
				LogWrapper.d(TAG, "User Updated");
			}
	           
	       	return null;
	       	
		}

		@Override
		protected void onPostExecute(final Void unused) {
			
			if (this.dialog.isShowing()) {
            
				this.dialog.dismiss();
            
			}
			Utils.postGCM(objs);
			Bundle bundle = new Bundle();
			// The logged-in state is persisted as userId plus logStatus 1 in the login
			// preferences; the bundle passed on carries only logClose.
			getSharedPreferences("login", Activity.MODE_PRIVATE).edit().putInt("userId", userId).putInt("logStatus", 1).commit();
            bundle.putInt("logClose", 1); // 0 means logout is pressed 1 back to mainswitch
            Melon.setAutoRenewal(objs.getAutoRetentionYN());
            // A getProductYN() value of y in any case sets the product flag true; any other value
            // sets it false.
            Melon.setProduct(objs.getProductYN().equalsIgnoreCase("y")? true: false);
            // When getLastIp() is anything other than y in any case, MainSwitch is started and
            // PurchaseProductActivity is opened after it; only y goes straight to MainSwitch.
            if(!objs.getLastIp().equalsIgnoreCase("y")){
            	//Filter kalau purchase product
    	        Intent mainSwitchIntent = new Intent(this.dialog.getContext(), MainSwitch.class);
    	        mainSwitchIntent.putExtras(bundle);
    	        startActivity(mainSwitchIntent);
    	        
            	Intent purchaseProdIntent = new Intent(this.dialog.getContext(), PurchaseProductActivity.class);
            	startActivity(purchaseProdIntent);
            	finish();
	            
            }else{

            	Intent myIntent = new Intent(this.dialog.getContext(), MainSwitch.class);
            	myIntent.putExtras(bundle);
    			startActivityForResult(myIntent, 0);
    			finish();
    			
            }
            
		}
		
	}
	
	/**
	 * Its parameters are the endpoint and the IMSI, in that order. The result table is read
	 * through its code and message keys: -1 shows message as text, 200 treats message as DataList
	 * JSON, and any other code treats it as ErrorMapi JSON.
	 */
	private class LoginTask extends AsyncTask<String, Void, Hashtable<String, String>> {
	   
		private final ProgressDialog dialog = new ProgressDialog(Splash.this);
		private final String TAG = LoginTask.class.getName();
		
		@Override
		protected void onPreExecute() {
			
			if(!isCancelled()){
			
				this.dialog.setMessage("Retrieving data...");
				this.dialog.setCancelable(false);
				this.dialog.show();
				
	    	}
	    	 
		}
	   
		@Override
		protected Hashtable<String, String> doInBackground(String... urls) {
	    	
			LogWrapper.d(TAG, "Login - Authenticate done!");
	    	LogWrapper.d(TAG, "URLmapi : " + urls[0]);
	    	return conn.httpMelonImsiLogin(urls[0], urls[1]);
	                
		}
	   
		@Override
		protected void onPostExecute(final Hashtable<String, String> ins) {
	    	
			// All UI work is skipped when the task was cancelled from onBackPressed or onDestroy.
			if(!isCancelled()){
			
				if(this.dialog.isShowing()){
				
					this.dialog.dismiss();
				
				}
				// A null or empty table falls through to the generic error alert at the end.
				if (ins != null && ins.size() > 0) {
	
					String codeResp = ins.get("code");
					String message = ins.get("message");
					
					LogWrapper.d(TAG, "Message : " + message);
					LogWrapper.d(TAG, "CodeResp : " + codeResp);
					 
					if (codeResp.equals("-1")) {
						
						AlertDialog.Builder pesan=new AlertDialog.Builder(Splash.this);
						pesan.setMessage(message)
						.setCancelable(false);
						pesan.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Bundle bundle = new Bundle();
						        bundle.putInt("userId", 0);
						        bundle.putInt("logStatus", 0); // 0 is not login 1 is login
						        bundle.putInt("logClose", 1); // 0 means logout is pressed 1 back to mainswitch
						        
						        Intent myIntent = new Intent(((AlertDialog)dialog).getContext(), MainSwitch.class);
								myIntent.putExtras(bundle);
								startActivityForResult(myIntent, 0);
								finish();
								
							}
						});
						alert = pesan.create();
						alert.show();
						
					} else if (codeResp.equals("200")) {
	
						Gson gson=new Gson();
						// In a 200 reply the message is itself JSON and is mapped onto DataList;
						// PostLoginTask then stores the user and navigates.
						DataList objs = gson.fromJson(message, DataList.class);
			
						PostLoginTask task = new PostLoginTask(objs);
						Utils.executeTask(task);
						
					} else {
						
						String alertMessage;
						Gson gson=new Gson();
						try {
						
							ErrorMapi msg = gson.fromJson(message, ErrorMapi.class);
							// Error code EA001 skips the alert and sends the user to MainSwitch
							// with PurchaseProductActivity opened after it; any other code shows
							// the server's message.
							if(msg.getCode().equals("EA001")){
								Bundle bundle = new Bundle();
								bundle.putInt("userId", 0);
								bundle.putInt("logStatus", 0); // 0 is not login 1 is login
								bundle.putInt("logClose", 1); // 0 means logout is pressed 1 back to mainswitch
								Intent mainSwitchIntent = new Intent(this.dialog.getContext(), MainSwitch.class);
								mainSwitchIntent.putExtras(bundle);
								startActivity(mainSwitchIntent);
								
								Intent purchaseProdIntent = new Intent(this.dialog.getContext(), PurchaseProductActivity.class);
								startActivity(purchaseProdIntent);
								finish();
								return;
								}
							alertMessage = msg.getMessage();
							
						} catch (Exception e) {
							// If message does not parse as ErrorMapi JSON, the alert falls back to
							// the text Unknown Error.
							LogWrapper.e(TAG, "JSON Error Occurred : " + e.getMessage(), e);
							alertMessage = "Unknown Error";
							
						}
						
						AlertDialog.Builder pesan=new AlertDialog.Builder(Splash.this);
						pesan.setMessage(alertMessage)
						.setCancelable(false);
						pesan.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								Bundle bundle = new Bundle();
						        bundle.putInt("userId", 0);
						        bundle.putInt("logStatus", 0); // 0 is not login 1 is login
						        bundle.putInt("logClose", 1); // 0 means logout is pressed 1 back to mainswitch
						        
						        Intent myIntent = new Intent(((AlertDialog)dialog).getContext(), MainSwitch.class);
								myIntent.putExtras(bundle);
								startActivityForResult(myIntent, 0);
								finish();
								
							}
						});
						alert = pesan.create();
						alert.show();
						
					}
	
				} else {
					
					// Shown when the login call returned nothing usable; OK opens MainSwitch
					// logged out and finishes this activity.
					AlertDialog.Builder pesan=new AlertDialog.Builder(Splash.this);
					pesan.setMessage("Sorry, an error occurred while processing your request")
					.setCancelable(false);
					pesan.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							Bundle bundle = new Bundle();
					        bundle.putInt("userId", 0);
					        bundle.putInt("logStatus", 0); // 0 is not login 1 is login
					        bundle.putInt("logClose", 1); // 0 means logout is pressed 1 back to mainswitch
					        
					        Intent myIntent = new Intent(((AlertDialog)dialog).getContext(), MainSwitch.class);
							myIntent.putExtras(bundle);
							startActivityForResult(myIntent, 0);
							finish();
							
						}
					});
					alert = pesan.create();
					alert.show();
					
				}
				
			}
	                 
		}
	}

}
