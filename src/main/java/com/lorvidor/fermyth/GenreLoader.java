/*
 * Loads a category list, or the genre list of one category, preferring rows cached in the local
 * database and otherwise fetching JSON from the server in GetGenreAPI, then writing the result
 * back through saveDB and notifying the TaskListener. The logTask string, compared against
 * "Categories" and "Genre", picks the queries, URLs and column layout at each step, and setGenreId
 * must be called before a "Genre" load. When the server answers with a status object, cekUser
 * re-authenticates: LoginTask logs in by IMSI, and PostLoginTask stores or updates the user row
 * with service flags from cekService. The names list is the one buffer that both the database path
 * and the network path fill.
 */
package com.lorvidor.fermyth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvidor.bean.DataList;
import com.lorvidor.bean.ErrorMapi;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.http.Login;
import com.lorvidor.http.MainSwitch;
import com.lorvidor.http.Melon;
import com.lorvidor.http.PurchaseProductActivity;
import com.lorvidor.http.Splash;
import com.lorvidor.lib.TaskListener;
import com.lorvidor.task.InternetChecking;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenreLoader {
	
	Context context;
	/**
	 * Mode switch for the whole loader; a value other than "Categories" or "Genre" matches none of
	 * the branches below.
	 */
	String logTask;
	Activity activity;
	/**
	 * Progress dialog shared with GetGenreAPI; LoginTask and PostLoginTask each create their own.
	 */
	final ProgressDialog dialog;
	private static final String TAG = "GenreLoader";
	/**
	 * Shared result buffer, filled by getGenreDataDB and by GetGenreAPI.onPostExecute;
	 * getGenreDataDB returns this same instance rather than a copy.
	 */
	ArrayList<DataList> names = new ArrayList<DataList>();
	/**
	 * Category whose genres are loaded in "Genre" mode; it is used in the URL, the detail query
	 * and as the parent id when saving.
	 */
	int genreId;
	Login login;
	/**
	 * Written by PostLoginTask.onPreExecute from the login response and read afterwards in its
	 * doInBackground and onPostExecute.
	 */
	int userId = 0;
	InternetChecking checkInternet;
	TodoDbAdapter dbHelper;
	// Created on the constructing (UI) thread so worker threads can post toasts
	private Handler uiHandler = new Handler();
	
	private TaskListener taskListener;
	/**
	 * Task id passed to the listener so the receiver can tell which task completed.
	 */
	private static final int GENRE_SUB_TASK = 1111;
	
	public GenreLoader(Activity activity, Context context, String logTask) {
		this.activity = activity;
		this.context = context;
		this.logTask = logTask;
		dialog = new ProgressDialog(context);
		checkInternet = new InternetChecking(activity);
		dbHelper = new TodoDbAdapter(context);
	}
	
	/**
	 * Set Genre ID to retrieve data
	 */
	public void setGenreId(int genreId) {
		this.genreId = genreId;
	}
	
	public void setTaskListener(TaskListener taskListener) {
		this.taskListener = taskListener;
	}
	
	/**
	 * Load data from API and DB
	 * @param isShowProgress Show progress dialog or not
	 * @param isLoadPage Load next page or not
	 * @param isCheckCache Check if data already downloaded or not
	 */
	public boolean loadGenre(boolean isShowProgress, boolean isLoadPage, boolean isCheckCache) {
		// Result means "an API request was started": with isCheckCache true and two cached rows it
		// stays true only if the cache was empty, otherwise it becomes false and the page loads
		// right away.
		boolean loadAPI = true;
		
		if(isCheckCache) {
			getGenreDataDB();
			
			// A non-empty cache is used as is; the network is contacted only when no rows were
			// read or when isCheckCache is false.
			if(names.size() > 0) {
				loadAPI = false;
				
				if(isLoadPage) {
					doLoadPage();
				}
				
			}
			else {
				// The request runs asynchronously, so names is still empty when this method
				// returns; callers learn of completion through the TaskListener.
				GenreLoader.GetGenreAPI getGenreAPI;
		    	getGenreAPI = new GenreLoader.GetGenreAPI(isShowProgress, isLoadPage);
		    	getGenreAPI.execute();
			}
		}
		else {
			GenreLoader.GetGenreAPI getGenreAPI;
	    	getGenreAPI = new GenreLoader.GetGenreAPI(isShowProgress, isLoadPage);
	    	getGenreAPI.execute();
		}
		
		return loadAPI;
	}
	
	/**
	 * Load next page
	 */
	private void doLoadPage() {
    	// Page loading applies only to the top-level category list shown inside a MainSwitch
    	// activity; in "Genre" mode this does nothing.
    	if(logTask.equalsIgnoreCase("Categories") && activity instanceof MainSwitch) {
			MainSwitch mainSwitch = ((MainSwitch)activity);
			mainSwitch.loadPage("genre");
		}
    }
	
	/**
	 * Retrieve data from local database
	 */
	public ArrayList<DataList> getGenreDataDB() {
		dbHelper.open();
		Cursor cur = null;
	    
	    // Categories come from the whole category table, genres from the detail rows whose parent
	    // is genreId.
	    if(logTask.equalsIgnoreCase("Categories"))
	    	cur = dbHelper.getCategory();
	    else if(logTask.equalsIgnoreCase("Genre"))
	    	cur = dbHelper.getCategoryDetail(genreId);
	    
		// Below Honeycomb the activity takes over the cursor's lifecycle, so the explicit close
		// further down is done only on Honeycomb and later.
		if(Build.VERSION.SDK_INT< Build.VERSION_CODES.HONEYCOMB){
			activity.startManagingCursor(cur);
		}
	    
	    if (cur.moveToFirst()) {
	    	names.clear();
	     	do{
		     	DataList dl = new DataList();
		     	
		     	// The two queries return different layouts: category rows hold id and name in
		     	// columns 0 and 1, detail rows hold them in columns 1 and 2.
		     	if(logTask.equalsIgnoreCase("Categories")) {
			     	dl.setGenreId(cur.getInt(0));
			     	dl.setGenreName(cur.getString(1));
		     	}
		     	else if(logTask.equalsIgnoreCase("Genre")) {
			     	dl.setGenreId(cur.getInt(1));
			     	dl.setGenreName(cur.getString(2));
		     	}
		     	
				names.add(dl);
			}
	        while (cur.moveToNext());
		}
	    
	    if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
	    	cur.close();
	    	dbHelper.close();
	    }
	    
	    return names;
	}
	
	/**
	 * Reads the stored user row and decides how to log in again: column 6 equal to 1 starts an
	 * IMSI login through LoginTask, while any other value, or no stored row, builds a Login object
	 * instead.
	 */
	public void cekUser() {
		
		dbHelper.open();
		
		Cursor cursor = dbHelper.getUser();
		
		if(Build.VERSION.SDK_INT< Build.VERSION_CODES.HONEYCOMB){
			activity.startManagingCursor(cursor);
		}
		
		int autoLogin;
		
			if(cursor.moveToFirst()){
				cursor.getString(1);
				autoLogin = cursor.getInt(6);
				LogWrapper.d(TAG, "Auto Login : "+cursor.getInt(6));
				if(autoLogin==1){
					
					 LoginTask task = new LoginTask();
		    			
					 task.execute(new String[] { "http://203.0.113.10:8000/mapi/authentication/ixnelin", Melon.getIMSI() });
				
			} else {
				
				login = new Login(context, activity, activity.getClass(), 0, null);
				
			}
		}else{
				
			login = new Login(context, activity, activity.getClass(), 0, null);
			
		}
			
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
			cursor.close();
		}
		dbHelper.close();
	}
	
	/**
	 * Save data to local database
	 */
	public void saveDB(ArrayList<DataList> data) {
		dbHelper.open();
		
		// Each save replaces the stored rows with the contents of data: all categories in
		// "Categories" mode, only the details under genreId in "Genre" mode.
		if(logTask.equalsIgnoreCase("Categories")) {
			dbHelper.deleteCategory();
			
			for (int i = 0 ; i < data.size() ; i++) {
				dbHelper.createCategory(data.get(i).getGenreId(), data.get(i).getGenreName());
			}
			
			LogWrapper.d(TAG, "tb_song_cat added");
		}
		else if(logTask.equalsIgnoreCase("Genre")) {
			dbHelper.deleteCategoryDetail(genreId);
			
			for (int i = 0 ; i < data.size() ; i++) {
				int genreParent = genreId;
				dbHelper.createCategoryDetail(data.get(i).getGenreId(), genreParent, data.get(i).getGenreName());
			}
			
			LogWrapper.d(TAG, "tb_song_cat_detail added; genreId : "+genreId);
		}
		
		dbHelper.close();
	}
	
	/**
	 * Compares the stored user with userId and returns 0 when the id and the auto-login column
	 * both match, 1 when the id differs, 2 when no user row exists, and 3 when only column 6
	 * differs from getAutoLogin().
	 */
	public int isDifferentUser(int userId) {
		int bool = 0;
		
		dbHelper.open();
		
		Cursor cursor = dbHelper.getUser();
		
		if(Build.VERSION.SDK_INT< Build.VERSION_CODES.HONEYCOMB){
			activity.startManagingCursor(cursor);
		}
		
		if (cursor.moveToFirst()) {
    		// Column 0 holds the stored user id; the id check wins, so a different user with a
    		// different auto-login flag gives 1, not 3.
    		if(userId!=(cursor.getInt(0))){
    			bool = 1;
    		}else if(getAutoLogin()!=(cursor.getInt(6))){
    			bool = 3;
    		}
    	} else{
    		bool = 2;
    	}
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
			cursor.close();
		}
		
		dbHelper.close();
		
		return bool;
	}
	
	/**
	 * The auto-login value stored with every user row and compared against column 6 in
	 * isDifferentUser.
	 */
	public int getAutoLogin(){
		int checkAutoLogin = 1;
		
		return checkAutoLogin;	
	}
	
	public void updateUser(String imsi, int userId) {
		// Runs a blocking network request, so this method must be called off the UI thread, as
		// PostLoginTask.doInBackground does.
		int[] stat = cekService(userId);
		
		// The service flags are published through Utils even when no user row exists and nothing
		// is written.
		Utils.setUserProduct(stat);
		dbHelper.open();
		
		boolean wasUpdated = false;
		
		Cursor cur = dbHelper.getUser();
		
		if(Build.VERSION.SDK_INT< Build.VERSION_CODES.HONEYCOMB){
			activity.startManagingCursor(cur);
		}
		
		if(cur.moveToFirst()){
			
			// Updates the existing row, found by its column 0 id, in place, replacing its user id,
			// IMSI and the three service flags in the order DRM, non-DRM, stream.
			if(dbHelper.updateUser(cur.getInt(0), userId, imsi, stat[0], stat[1], stat[2], 1, getAutoLogin())){
				wasUpdated = true;
			}else{
				wasUpdated = false;
				
			}
			
			if(wasUpdated) {
				// The result is reported through uiHandler because this runs on a background
				// thread where a Toast cannot be shown directly.
				uiHandler.post(new Runnable() {
	        		public void run() {
	        			Toast.makeText(Melon.getInstance().getApplicationContext(), "Update Succesful", Toast.LENGTH_SHORT).show();
	        		}
				});
			}
			else
				uiHandler.post(new Runnable() {
	        		public void run() {
	        			Toast.makeText(Melon.getInstance().getApplicationContext(), "Update Failed", Toast.LENGTH_SHORT).show();
	        		}
				});
			
		}
		
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
			cur.close();
		}
		dbHelper.close();
	}
	
	/**
	 * Returns {drm, nonDrm, stream} flags, each 0 or 1, for the user's services; a null stream,
	 * unreadable JSON or any other exception yields {0, 0, 0}.
	 */
	public int[] cekService(int userId){
		int[] stat = new int[]{0, 0, 0};
		
		try{
			
			InputStream ins = Splash.conn.httpMelonGet("http://203.0.113.10:8000/mapi/users/"+userId+"/onservice", Melon.ClientType.CU, "");
			
			if(ins != null){
				
				BufferedReader buffer = new BufferedReader(new InputStreamReader(ins));
				String response = "";
				String s = "";
				try {
					while( (s = buffer.readLine()) != null) {
						// Lines are joined without separators, which is enough for the JSON
						// parser.
						response += s;
					}
				} catch (IOException e) {
					LogWrapper.e(TAG, "IOException Occurred : "+e.getMessage(), e);
				} finally {
					try {
						buffer.close();
					} catch (IOException e) {
						LogWrapper.e(TAG, "IOException Occurred : "+e.getMessage(), e);
					}
				}
				
				LogWrapper.d(TAG, "Response = "+response);
				
				JSONArray jsr = new JSONArray(response);
				
				String[] drm = new String[jsr.length()];
				String[] mp3 = new String[jsr.length()];
				String[] stream = new String[jsr.length()];
				
				for(int i = 0; i < jsr.length(); i++){
					JSONObject detail = jsr.getJSONObject(i);
					drm[i] = detail.getString("supportDrmYN");
					mp3[i] = detail.getString("supportNonDrmYN");
					stream[i] = detail.getString("supportStreamYN");
					
					LogWrapper.d(TAG, "DRM Status - "+i+" = "+drm[i]);
					LogWrapper.d(TAG, "MP3 Status - "+i+" = "+mp3[i]);
					LogWrapper.d(TAG, "Stream Status - "+i+" = "+stream[i]);
					
				}
				
				// Each flag is an OR over all service entries: entries with supportDrmYN "N" and
				// "Y" give stat[0] = 1.
				stat[0] = cekStatus(drm, drm.length);
				stat[1] = cekStatus(mp3, mp3.length);
				stat[2] = cekStatus(stream, stream.length);
				
				LogWrapper.d(TAG, "DRM Status = "+stat[0]);
				LogWrapper.d(TAG, "MP3 Status = "+stat[1]);
				LogWrapper.d(TAG, "Stream Status = "+stat[2]);
			} else {
				stat[0] = 0;
				stat[1] = 0;
				stat[2] = 0;
				
				uiHandler.post(new Runnable() {
	        		public void run() {
	        			Toast.makeText(Melon.getInstance().getApplicationContext(), "Error retrieving user status", Toast.LENGTH_LONG).show();
	        		}
				});
			}
		} catch (Exception e) {
			stat[0] = 0;
			stat[1] = 0;
			stat[2] = 0;
			LogWrapper.e(TAG, "Exception Occurred : "+e.getMessage(), e);
		}
		
		return stat;
		
	}
	
	//0:disable
	//1:enable
	public int cekStatus(String[] status, int length){
		int st = 0;
		
		for(int j=0;j<length;j++){
			
			if(status[j].equalsIgnoreCase("Y")){
				
				st = 1;
				
			}
			
		}
		
		return st;
	}
	
	/**
	 * First-time counterpart of updateUser: inserts a new user row with the same values and
	 * likewise performs a blocking network call.
	 */
	public void saveUser(String imsi, int userId) {
		
		int[] stat = cekService(userId);
		
		Utils.setUserProduct(stat);
		
		dbHelper.open();
		
		dbHelper.insertUser(userId, imsi, stat[0], stat[1], stat[2], 1, getAutoLogin());
		
		dbHelper.close();
	}
	
	/**
	 * GET Category list from API
	 */
	public class GetGenreAPI extends AsyncTask<Object, Void, InputStream>
    {
    	private boolean isShowProgress = true;
    	private boolean isLoadPage = false;
    	
    	public GetGenreAPI(boolean isShowProgress, boolean isLoadPage) {
    		this.isShowProgress = isShowProgress;
    		this.isLoadPage = isLoadPage;
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		if(isShowProgress) {
    			dialog.setMessage("Retrieving data...");
				dialog.show();
    		}
    	}
    	
        @Override
        protected InputStream doInBackground(Object... apiParam)
        {
            InputStream ins = null;
            
            String url = "";
    		// Offline or on an exception this returns null, and onPostExecute then only dismisses
    		// the dialog: nothing is saved, no page is loaded and the listener is not called.
    		if(checkInternet.isInternetOn()) {
		        try 
		        {
		        	new ByteArrayInputStream("test".getBytes());
		        	
		        	if(logTask.equals("Categories"))
		        		url = "http://203.0.113.10:8000/mapi/categories";
		        	else if(logTask.equalsIgnoreCase("Genre"))
		        		url = "http://203.0.113.10:8000/mapi/categories/"+genreId+"/genres";

		        	String queryString = "";
		        	Melon.ClientType clientType = Melon.ClientType.C;
		        	
		    		LogWrapper.d(TAG, "Authenticate done!");
		    		ins = Splash.conn.httpMelonGet(url, clientType, queryString);
		    		
		        } catch (Exception e) {
		        	LogWrapper.e(TAG, "Exception Occurred : "+e.getMessage(), e);
				}
    		}
            
			return ins;
        }
        
      
	    @Override
	    protected void onPostExecute(InputStream entity) {
	    	
	    	// Dismissal is guarded because the dialog may not be shown, or its window may already
	    	// be gone.
	    	try {
				if(dialog.isShowing()) {
					dialog.dismiss();
				}
        	}catch(Exception e){
        		
        	};
	    	
		    if(entity != null){
		    	BufferedReader buffer = new BufferedReader(new InputStreamReader(entity));
		    	String response = "";
		    	String s = "";
		    	try {
					while( (s = buffer.readLine()) != null) {
						response += s;
					}
				} catch (IOException e) {
					LogWrapper.e(TAG, "IOException Occurred : "+e.getMessage(), e);
				} finally {
					try {
						buffer.close();
					} catch (IOException e) {
						LogWrapper.e(TAG, "IOException Occurred : "+e.getMessage(), e);
					}
				}
				
				LogWrapper.d(TAG, "Response = "+response);
		    	
	        	names.clear();
	        	
	        	try{
	        		// An error status in the response means the session must be re-established
	        		if(response.contains("statusCode")){
	        			cekUser();
	        		}else{
	        			JSONArray jsr = new JSONArray(response);
	        			for(int i=0;i<jsr.length();i++){
	        				if(logTask.equalsIgnoreCase("Categories")) {
	        					// In "Categories" mode, entries whose genreId is 30 are left out
	        					// of both the list and the cache.
	        					if(jsr.getJSONObject(i).getInt("genreId") != 30) {
	        						DataList dl = new DataList();
	        						dl.setGenreId(jsr.getJSONObject(i).getInt("genreId"));
				        			dl.setGenreName(jsr.getJSONObject(i).getString("genreName"));
				        			names.add(dl);
	        					}
	        				}
	        				else if(logTask.equalsIgnoreCase("Genre")) {
	        					DataList dl = new DataList();
	        					dl.setGenreId(jsr.getJSONObject(i).getInt("genreId"));
			        			dl.setGenreName(jsr.getJSONObject(i).getString("genreName"));
			        			names.add(dl);
	        				}
	        			}
	        		}
	        	}catch(JSONException ex){
	        		LogWrapper.e(TAG, "JSONException Occurred : "+ex.getMessage(), ex);
	        	}
	        	
	        	// saveDB replaces the stored rows with whatever names now holds, after which the
	        	// page load and the listener callback follow.
	        	saveDB(names);
	        	
	        	if(isLoadPage) {
	        		doLoadPage();
	        	}
	        	
	        	if(taskListener != null) {
					taskListener.onTaskCompleted("", GENRE_SUB_TASK);
				}
		    }
		}
    }
	
	/**
     * Login Task
     */
	private class LoginTask extends AsyncTask<String, Void, Hashtable<String, String>> {
		private final ProgressDialog dialog = new ProgressDialog(context);
		private final String TAG = LoginTask.class.getName();
		AlertDialog alert;
		
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Retrieving data...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Hashtable<String, String> doInBackground(String... urls) {
			LogWrapper.d(TAG, "Login - Authenticate done!");
			LogWrapper.d(TAG, "URLmapi : "+urls[0]);
			
			return Splash.conn.httpMelonImsiLogin(urls[0], urls[1]);
		}

		@Override
		protected void onPostExecute(Hashtable<String, String> ins) {
			if(dialog.isShowing())
				dialog.dismiss();
			
			if (ins != null && ins.size() > 0) {
				
				String codeResp = ins.get("code");
				String message = ins.get("message");
				
				LogWrapper.d(TAG, "Message : "+message);
				LogWrapper.d(TAG, "CodeResp : "+codeResp);
				
				// Code "-1" carries a plain text message shown as is; code "200" carries the user
				// as JSON; any other code carries an error object.
				if(codeResp.equals("-1")) {
					AlertDialog.Builder pesan = new AlertDialog.Builder(context);
					pesan.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
					
					alert = pesan.create();
					alert.show();
					
				} else if(codeResp.equals("200")) {
					Gson gson = new Gson();
					DataList objs = gson.fromJson(message, DataList.class);
					
					PostLoginTask task = new PostLoginTask(objs);
					task.execute();
					
				} else {
					String alertMessage;
					try{
						Gson gson = new Gson();
						ErrorMapi msg = gson.fromJson(message, ErrorMapi.class);
						
						// Error code "EA001" sends the user to the purchase screen instead of
						// showing an alert.
						if(msg.getCode().equals("EA001")) {
							Intent PurchaseProdintent = new Intent(dialog.getContext(),
									PurchaseProductActivity.class);
									activity.startActivity(PurchaseProdintent);
							return;
						}
						alertMessage = msg.getMessage();
					} catch(Exception e) {
						LogWrapper.e(TAG, "JSON Error Occurred : "+e.getMessage(), e);
						alertMessage = "Unknown Error";
					}
					
					AlertDialog.Builder pesan = new AlertDialog.Builder(context);
					pesan.setMessage(alertMessage)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
					
					alert = pesan.create();
					alert.show();
				}
			} else {						
				AlertDialog.Builder pesan = new AlertDialog.Builder(context);
				pesan.setMessage("Sorry, an error occurred while processing your request")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
				
				alert = pesan.create();
				alert.show();
			}
		}
	}

	/**
     * After Login Task
     */
	private class PostLoginTask extends AsyncTask<Void, Void, Void> {
		private final ProgressDialog dialog = new ProgressDialog(context);
		private AlertDialog alert;
		private final String TAG = PostLoginTask.class.getName();
		private DataList objs;
		
		public PostLoginTask(DataList objs) {
			this.objs = objs;
		}
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Updating user data...");
			dialog.setCancelable(false);
			dialog.show();
			
			LogWrapper.d(TAG, "AutoRetention : "+objs.getAutoRetentionYN());
			LogWrapper.d(TAG, "Is product : "+objs.getProductYN());
			
			userId = objs.getUserId();
			
			// A user id below 1 means the login failed; cancelling here keeps doInBackground and
			// onPostExecute from running, as AsyncTask calls onCancelled instead.
			if(userId < 1) {
				if(dialog.isShowing())
					dialog.dismiss();
				
				cancel(true);
				
				AlertDialog.Builder pesan = new AlertDialog.Builder(context);
				pesan.setMessage("Username and Password doesn't match")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						alert.cancel();
					}
				});
				
				alert = pesan.create();
				alert.show();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Codes 1 and 3 update the existing row, 2 inserts a new one, and 0 also updates so
			// that flags and IMSI are refreshed.
			if(isDifferentUser(userId)==1||isDifferentUser(userId)==3){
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
		protected void onPostExecute(Void result) {
			if(dialog.isShowing())
				dialog.dismiss();
			
			Utils.postGCM(objs);
			
			Bundle bundle = new Bundle();
            
    		SharedPreferences preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
    		// Marks the user as logged in for later launches; commit writes synchronously on the
    		// UI thread.
    		preferences.edit().putInt("userId", userId).putInt("logStatus", 1).commit();
    		bundle.putInt("logClose", 1);
    		
    		Melon.setAutoRenewal(objs.getAutoRetentionYN());
    		// Only "y", ignoring case, counts as having a product; any other value sets false.
    		Melon.setProduct(objs.getProductYN().equalsIgnoreCase("y") ? true : false);
    		
    		// When getLastIp() is "y" nothing more happens; otherwise the purchase screen is
    		// opened.
    		if(objs.getLastIp().equalsIgnoreCase("y")) {
    			
    		}else{
    			Intent PurchaseProdintent = new Intent(dialog.getContext(),
    					PurchaseProductActivity.class);
    					activity.startActivity(PurchaseProdintent);
    		}
		}
	}
	
}
