/*
 * Fetches a JSON array on a background thread and fills the caller's ListView with DataList rows,
 * with the mode chosen by the log string. "Categories" and "Genre" rows go to a GenreListAdapter
 * and are cached in the local database, while "Playlist" and "NewPlaylist" rows go to a
 * PlayListAdapter. With no stream, the genre modes fall back to cached rows and the other modes
 * show an error dialog that finishes the activity. A reply containing "statusCode" instead runs
 * cekUser, whose LoginTask can chain into PostLoginTask to refresh the stored user row, save the
 * login and move to the next screen.
 */
package com.lorvidor.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvidor.bean.DataList;
import com.lorvidor.bean.ErrorMapi;
import com.lorvidor.bean.GenreListAdapter;
import com.lorvidor.bean.PlayListAdapter;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.http.Login;
import com.lorvidor.http.Melon;
import com.lorvidor.http.PurchaseProductActivity;
import com.lorvidor.http.Splash;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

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

public class MelonTaskArray extends AsyncTask<Object, Void, InputStream>{
	/**
	 * Filled from the optional fourth execute parameter; it scopes the Genre cache read and write,
	 * and stays 0 when only three parameters are passed.
	 */
	int genreId;
	Activity activity;
	Context context;
	ListView lv;
	ArrayList<DataList> names;
	String logTask;
	Login login;
	/**
	 * Shown in onPreExecute and dismissed at the start of onPostExecute, whichever branch follows.
	 */
	final ProgressDialog dialog;
	InternetChecking checkInternet;
	TodoDbAdapter dbHelper;
	private static final String TAG = "MelonTaskArray";
	/**
	 * Bound to the looper of the thread that constructs the task, so toasts posted from the
	 * background steps of PostLoginTask appear there; the task must therefore be built on a thread
	 * with a Looper, normally the UI thread.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Written by PostLoginTask.onPreExecute from the parsed login reply, then read by that task's
	 * doInBackground and onPostExecute.
	 */
	int userId = 0;
	
    /**
     * The list objs is shared with the caller and is cleared and refilled in place, not replaced.
     * The log string selects the mode and is compared case-insensitively throughout.
     */
    public MelonTaskArray(Context c, Activity a, ListView l, ArrayList<DataList> objs, String log){
        this.activity=a;
        this.context=c;
        this.lv=l;
        this.names=objs;
        this.logTask=log;
        
        this.dialog= new ProgressDialog(context);
        this.checkInternet=new InternetChecking(activity);
        this.dbHelper = new TodoDbAdapter(context);
    }

    @Override
    protected void onPreExecute() {        
        this.dialog.setMessage("Retrieving data...");     
        this.dialog.show();    
    }
 
    @Override
    protected InputStream doInBackground(Object... param) {
		InputStream in = null;
		
		if(param.length>3){
        	// Parsed before the connectivity check so that genreId is also set when offline, where
        	// the Genre cache fallback needs it.
        	genreId=Integer.parseInt((String) param[3]);
        	LogWrapper.d(TAG, "Genre ID created");
        }
		
        if(checkInternet.isInternetOn()){
			try{    	    		
	    		InputStream iStream = new ByteArrayInputStream("test".getBytes());
	    		
	    		/* Retrieve Data */
	    		String url = (String) param[0];
	    		String json = (String) param[1];
	    		Melon.ClientType client = (Melon.ClientType)param[2];
	    		LogWrapper.d(TAG, "Authenticate done!");
	    		in = Splash.conn.httpMelonGet(url, client, json);
			}
	        catch (Exception e) {
	        	LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
	        }
		}
		
    	return in;
    }

    //the MAIN UI Thread
    @Override
    protected void onPostExecute(InputStream ent) {
    	/* change data existing in list */
    	if(dialog.isShowing()){
    		dialog.dismiss();
		}
		
    	// A non-null stream is read in full here on the UI thread, then parsed according to the
    	// mode.
    	if(ent!=null){			
    		//response
    		BufferedReader buffer = new BufferedReader(new InputStreamReader(ent));
    		String response="";
    		String s="";
    		try{
	    	    // Lines are concatenated without separators, which keeps JSON valid because line
	    	    // breaks are insignificant there.
	    	    while ((s = buffer.readLine()) != null) {
	    	    	response += s;
	    	    }
    		}catch (IOException e) {
    			LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e);
    		}
	    	
    		try{
    			buffer.close();
    		}catch (IOException e) {
    			LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e);
    		}
    		LogWrapper.d(TAG, "Response = " + response);
    		
    		/* JSON Parser */
    		boolean parsed = false;
    		// parsed becomes true only after a full loop over the array. An error reply or a
    		// JSONException leaves it false, so saveDB is skipped and the existing cache is never
    		// overwritten by a failed parse.
    		try {
    			// Any reply containing "statusCode" is handled as an authentication problem: the
    			// list is not cleared, and the login flow in cekUser starts instead.
    			if(response.contains("statusCode")){
    				cekUser();
    			}
    			else{
    				JSONArray jsr = new JSONArray(response);
    				// Cleared only once the reply has parsed as an array. If an element fails
    				// midway, the rows added so far remain in the list and are still displayed
    				// below.
    				names.clear();
        	    	for (int i=0;i<jsr.length();i++){
        	    		if(logTask.equalsIgnoreCase("Categories")){
        	    			// In Categories mode, entries whose genreId is 30 are skipped; Genre
        	    			// mode keeps every entry.
        	    			if(jsr.getJSONObject(i).getInt("genreId")!=30){
        	    				DataList dl = new DataList();
        	    				dl.setGenreId(jsr.getJSONObject(i).getInt("genreId"));
        		    			dl.setGenreName(jsr.getJSONObject(i).getString("genreName"));
        		    			names.add(dl);
        	    			}
        	    		}
        	    		else if(logTask.equalsIgnoreCase("Genre")){
        	    			DataList dl = new DataList();
        	    			dl.setGenreId(jsr.getJSONObject(i).getInt("genreId"));
        	    			dl.setGenreName(jsr.getJSONObject(i).getString("genreName"));
        	    			names.add(dl);
        	    		}
        	    		else if(logTask.equalsIgnoreCase("Playlist")){
        	    			DataList dl = new DataList();
        	    			dl.setPlaylistName(jsr.getJSONObject(i).getString("playlistName"));
        	    			dl.setPlaylistId(jsr.getJSONObject(i).getInt("playlistId"));
        	    			// The two playlist modes differ only in the icon set on each row and
        	    			// in whether the two YN flags are copied.
        	    			dl.setImagelist(R.drawable.shared);
        	    			names.add(dl);
        	    		}
        	    		else if(logTask.equalsIgnoreCase("NewPlaylist")){
        	    			DataList dl = new DataList();
        	    			dl.setPlaylistName(jsr.getJSONObject(i).getString("playlistName"));
        	    			dl.setPlaylistId(jsr.getJSONObject(i).getInt("playlistId"));
        	    			dl.setScrapPlaylistYN(jsr.getJSONObject(i).getString("scrapPlaylistYN"));
        	    			dl.setSharedPlaylistYN(jsr.getJSONObject(i).getString("sharedPlaylistYN"));
        	    			dl.setImagelist(R.drawable.my);
        	    			names.add(dl);
        	    		}
        	    	}
        	    	parsed = true;
    			}
    	    } catch (JSONException e) {
    	    	LogWrapper.e(TAG, "JSONException Occurred : " + e.getMessage(), e);
    	    }
    		
    		// The adapter is set even after a "statusCode" reply, in which case the list shows
    		// whatever the caller's list already held.
    		if(logTask.equalsIgnoreCase("Categories") || logTask.equalsIgnoreCase("Genre")){
        		/* Set data to GenreListAdapter, show it in the list and cache it */
        		GenreListAdapter adapter = new GenreListAdapter(context, names);
        		lv.setAdapter(adapter);
        		
        		if(parsed){
        			saveDB(names);
        		}
        	}
        	else if(logTask.equalsIgnoreCase("Playlist") || logTask.equalsIgnoreCase("NewPlaylist")){			
        		PlayListAdapter adapter = new PlayListAdapter(context, names);
        		lv.setAdapter(adapter);			
        	}
    	}
    	else{
    		// There is no stream here, from being offline or from an exception. Only the genre
    		// modes have a cache to fall back on.
    		if(logTask.equalsIgnoreCase("Categories") || logTask.equalsIgnoreCase("Genre")){
        		dbHelper.open();
        		
        		Cursor cur=null;
        		if(logTask.equalsIgnoreCase("Categories")){
        			cur = dbHelper.getCategory();
        		}
        		else if(logTask.equalsIgnoreCase("Genre")){
        			cur = dbHelper.getCategoryDetail(genreId);
        		}
        		
        		// Below API 11, the activity manages the cursor's lifecycle; from API 11 on, it is
        		// closed explicitly further down.
        		if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB){
        			//API Level < 11
        			activity.startManagingCursor(cur);
      			}

        		// An empty cache means nothing can be shown at all, so the else branch explains
        		// the missing connection and finishes the activity.
        		if(cur.moveToFirst()){
        			names.clear();
        			do{
        				DataList dl = new DataList();
        				if(logTask.equalsIgnoreCase("Categories")){
        					dl.setGenreId(cur.getInt(0));
        					dl.setGenreName(cur.getString(1));
        				}
        				else if(logTask.equalsIgnoreCase("Genre")){
        					// Genre rows are read from columns 1 and 2, while Categories rows come
        					// from columns 0 and 1 of their table.
        					dl.setGenreId(cur.getInt(1));
	    					dl.setGenreName(cur.getString(2));
        				}
    					names.add(dl);
        			}while(cur.moveToNext());
        			GenreListAdapter adapter = new GenreListAdapter(context, names);
            		lv.setAdapter(adapter);
        		}
        		else{
    				AlertDialog.Builder pesan = new AlertDialog.Builder(context);
			    	pesan.setMessage("Please check your internet connection")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									activity.finish();
								}
							});
					AlertDialog alert = pesan.create();
					alert.show();
        		}
        		
        		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB){
        			cur.close();
        		}
        		dbHelper.close();
        	}
    		else{
    			// The playlist modes keep no local copy, so a failed fetch can only end in this
    			// dialog.
    			AlertDialog.Builder pesan = new AlertDialog.Builder(context);
		    	pesan.setMessage("Error retrieving data")
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								activity.finish();
							}
						});
				AlertDialog alert = pesan.create();
				alert.show();
    		}
    	}
    }
    
    /**
     * Runs on the UI thread from onPostExecute and reads the first stored user row, taking column
     * 6 as the auto-login flag. A value of 1 starts LoginTask with the authentication endpoint and
     * Melon.getIMSI(). Any other value, or no stored row, constructs a Login for the current
     * activity class instead.
     */
    public void cekUser(){
    	dbHelper.open();
    	Cursor cursor = dbHelper.getUser();
    	
    	if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB){
			//API Level < 11
			activity.startManagingCursor(cursor);
  		}
    	
    	if (cursor.moveToFirst())
		{
    		cursor.getString(1);
    		
    		int autoLogin = cursor.getInt(6);
			LogWrapper.d(TAG, "Auto Login : " + cursor.getInt(6));
    		if(autoLogin==1){
    			LoginTask task = new LoginTask();
    			Utils.executeTask(task, new String[]{"http://203.0.113.10:8000/mapi/authentication/ixnelin", Melon.getIMSI()});
    		}
    		else{
    			login = new Login(context, activity, activity.getClass(), 0, null);
    		}
		}
    	else{
    		login = new Login(context, activity, activity.getClass(), 0, null);
    	}
    	
    	if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB){
    		cursor.close();
    	}
    	dbHelper.close();
    }
    
    /**
     * Replaces the cache for the current mode by deleting first and then inserting every row. For
     * example, in Genre mode with genreId 5 and three parsed rows, it calls
     * deleteCategoryDetail(5) and then makes three createCategoryDetail(childId, 5, name) calls.
     * Other modes only open and close the database.
     */
    public void saveDB(ArrayList<DataList> data){
    	dbHelper.open();
		if(logTask.equalsIgnoreCase("Categories")){
			dbHelper.deleteCategory();
			
			for(int i=0; i<data.size(); i++){
				dbHelper.createCategory(data.get(i).getGenreId(), data.get(i).getGenreName());
			}
			LogWrapper.d(TAG, "tb_song_cat added");
		}
		else if(logTask.equalsIgnoreCase("Genre")){
			dbHelper.deleteCategoryDetail(genreId);
			
			for(int i=0; i<data.size(); i++){
				dbHelper.createCategoryDetail(data.get(i).getGenreId(), genreId, data.get(i).getGenreName());
			}
			LogWrapper.d(TAG, "tb_song_cat_detail added; genreId : " + genreId);
		}
		dbHelper.close();
    }
    
    /**
     * Inner, non-static task, so it uses the outer context and activity and ends every failure by
     * finishing that activity.
     */
    private class LoginTask extends AsyncTask<String, Void, Hashtable<String, String>> {

		private final String TAG = LoginTask.class.getName();
		private final ProgressDialog dialog = new ProgressDialog(context);
		AlertDialog alert;
		
		@Override
	    protected void onPreExecute() {        
	        this.dialog.setMessage("Retrieving data...");             
	        this.dialog.setCancelable(false);
	        this.dialog.show();
	    }
	 
		@Override
	    protected Hashtable<String, String> doInBackground(String... param) {
			LogWrapper.d(TAG, "Login - Authenticate done!");
			
			LogWrapper.d(TAG, "URLmapi : " + param[0]);
			
			// Returns a table expected to hold a "code" and a "message" entry; an empty or null
			// result gets the generic error dialog.
			return Splash.conn.httpMelonImsiLogin(param[0], param[1]);
	    }
	
	    //the MAIN UI Thread
	    @Override
	    protected void onPostExecute(Hashtable<String, String> ins) {
			if(dialog.isShowing()){
				dialog.dismiss();
			}
	    	String message, codeResp;
	    	
		    	if(ins!=null && ins.size()>0){
		    		codeResp = ins.get("code");
		    		message = ins.get("message");
		    		LogWrapper.d(TAG, "Message : " + message);
		    		LogWrapper.d(TAG, "CodeResp : " + codeResp);
					
		    		// Code "-1" shows the server message as it is; pressing OK finishes the
		    		// activity.
		    		if(codeResp.equals("-1")){
						AlertDialog.Builder pesan = new AlertDialog.Builder(context);
				    	pesan.setMessage(message)
								.setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										activity.finish();
									}
								});
						alert = pesan.create();
						alert.show();
					}
		    		else{
		    			// On "200", the message body is the JSON of a DataList describing the
		    			// logged-in user, which PostLoginTask then stores.
		    			if(codeResp.equals("200")){
		    				DataList objs;
		    				Gson gson = new Gson();
		    				objs = gson.fromJson(message, DataList.class);
		    				
		    				PostLoginTask task = new PostLoginTask(objs);
		    				Utils.executeTask(task);
						}
		    			else{
		    				String alertMessage;
		    				// For any other code, the message is parsed as an ErrorMapi. Code
		    				// "EA001" opens PurchaseProductActivity with no dialog and without
		    				// finishing. A parse failure falls back to "Unknown Error".
		    				try{
		    					Gson gson = new Gson();
				    			ErrorMapi msg = gson.fromJson(message, ErrorMapi.class);
				    			if(msg.getCode().equals("EA001")){
				    				Intent purchaseProdintent = new Intent(dialog.getContext(), PurchaseProductActivity.class);
									activity.startActivity(purchaseProdintent);
				    				return;
				    			}
				    			alertMessage = msg.getMessage();
		    				}
		    				catch (Exception e) {
		    					LogWrapper.e(TAG, "JSON Error Occurred : " + e.getMessage(), e);
		    					alertMessage = "Unknown Error";
							}
							
		    				AlertDialog.Builder pesan = new AlertDialog.Builder(context);
					    	pesan.setMessage(alertMessage)
									.setCancelable(false)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											activity.finish();
										}
									});
							alert = pesan.create();
							alert.show();
						}
		    		}
				} 
		    	else{
		    		AlertDialog.Builder pesan = new AlertDialog.Builder(context);
			    	pesan.setMessage("Sorry, an error occurred while processing your request")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									activity.finish();
								}
							});
					alert = pesan.create();
					alert.show();
		    	}
			
		}
	}
	
	/**
	 * Stores a successful login: it validates the user id, writes the local user row in the
	 * background, then saves preferences and navigates.
	 */
	private class PostLoginTask extends AsyncTask<Void, Void, Void> {

		private final ProgressDialog dialog = new ProgressDialog(context);
		private DataList objs;
		private AlertDialog alert;
		private final String TAG = PostLoginTask.class.getName();

		public PostLoginTask(DataList objs) {
			this.objs = objs;
		}

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Updating user data...");
			this.dialog.setCancelable(false);
			this.dialog.show();
			
			LogWrapper.d(TAG, "AutoRetention : " + objs.getAutoRetentionYN());
			LogWrapper.d(TAG, "Is product : " + objs.getProductYN());
			
			// Sets the outer userId, which doInBackground and onPostExecute also use.
			userId = objs.getUserId();
			
			// Cancelling in onPreExecute, before the work is queued, means AsyncTask calls neither
			// doInBackground nor onPostExecute. Only this mismatch dialog appears, and it does not
			// finish the activity.
			if (userId < 1) {
				if(dialog.isShowing()){ 
					dialog.dismiss();
				}
				this.cancel(true);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("Username and Password doesn't match")
					   .setCancelable(false)
					   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
					        dialog.cancel();
					   }
				});
				
				alert = builder.create();
				alert.show();
			}
		}

		@Override
		protected Void doInBackground(Void... v) {
			// isDifferentUser codes 1 (different id), 3 (same id, auto-login flag differs) and 0
			// (same) all update the existing row. A new row is inserted only for code 2, when no
			// user is stored.
			if(isDifferentUser(userId)==1 || isDifferentUser(userId)==3)
			{
				/* Change Current User DB status */
				updateUser(Melon.getIMSI(), userId);
				LogWrapper.d(TAG, "User Updated");
			}
			else if (isDifferentUser(userId)==2)
			{
				/* Save User */
				saveUser(Melon.getIMSI(), userId);
				LogWrapper.d(TAG, "User Saved");
			}
			else{
				updateUser(Melon.getIMSI(), userId);
				LogWrapper.d(TAG, "User Updated");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			
			Utils.postGCM(objs);
			
			/* user sukses login; asign the variable : */
			Bundle bundle = new Bundle();
			// commit writes synchronously, so the saved userId and logStatus are in place before
			// either activity below starts.
			context.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
					.putInt("userId", userId)
					.putInt("logStatus", 1)
					.commit();
			bundle.putInt("logClose", 1);
			
			/* set Global Variable */
			Melon.setAutoRenewal(objs.getAutoRetentionYN());
			// Any case of "y" counts as having a product.
			Melon.setProduct(objs.getProductYN().equalsIgnoreCase("y")?true:false);
			// When the last-IP flag is "y", the same activity class is relaunched with logClose
			// set to 1 and the current instance is finished. Otherwise the purchase screen opens
			// on top and the current activity stays.
			if(objs.getLastIp().equalsIgnoreCase("y")){
				Intent myIntent = new Intent(dialog.getContext(), activity.getClass());
				myIntent.putExtras(bundle);
				activity.startActivityForResult(myIntent, 0);
				
				activity.finish();
			}
			else{
				Intent purchaseProdintent = new Intent(dialog.getContext(), PurchaseProductActivity.class);
				activity.startActivity(purchaseProdintent);
			}
		}
	}
	
	/**
	 * Compares the first stored user row with the given id. It returns 2 when no row exists, 1
	 * when column 0 holds another id, and 3 when the id matches but column 6 differs from
	 * getAutoLogin(). For example, a stored id 7 with flag 0 and a login id of 7 gives 3;
	 * otherwise it returns 0.
	 */
	public int isDifferentUser(int id){
		int isDifferent=0;
		dbHelper.open();
    	Cursor cursor = dbHelper.getUser();
    	
    	if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB){
			//API Level < 11
			activity.startManagingCursor(cursor);
  		}
    	if (cursor.moveToFirst()){
	    	int tId = cursor.getInt(0);
	    	
	    	if(id!=tId){
	    		isDifferent=1;
	    	}
	    	else{
	    		if(getAutoLogin()!=cursor.getInt(6))
	    		{
	    			isDifferent=3;
	    		}
	    	}
    	}else isDifferent=2;
    	if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB){
    		cursor.close();
    	}
    	
    	dbHelper.close();
    	
    	return isDifferent;
	}

	/**
	 * Constant 1, so every row written by updateUser or saveUser records auto-login as on, and
	 * code 3 arises only when the stored flag is not 1.
	 */
	public int getAutoLogin(){
		return 1;
	}
	
	/**
	 * Called from PostLoginTask.doInBackground, so it first queries the service flags over the
	 * network and pushes them to Utils. It then rewrites the first stored row, keyed by its old
	 * column 0 id, with the new id, imsi and the three flags. Toasts go through uiHandler because
	 * this runs off the UI thread; with no stored row, nothing is written and nothing is shown.
	 */
	public void updateUser(String imsi, int userId){	
		int stat[] = cekService(userId);
		Utils.setUserProduct(stat);
		
		dbHelper.open();
		
		Cursor cur = dbHelper.getUser();
		if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB){
			//API Level < 11
			activity.startManagingCursor(cur);
  		}
		if (cur.moveToFirst()){
			if(dbHelper.updateUser(cur.getInt(0), userId, imsi, stat[0], stat[1], stat[2], 1, getAutoLogin()))
	    	{
				uiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(Melon.getInstance().getApplicationContext(), "Update Succesful", Toast.LENGTH_SHORT).show();
					}
				});
		    }
			else
			{
				uiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(Melon.getInstance().getApplicationContext(), "Update Failed", Toast.LENGTH_SHORT).show();
					}
				});
		    }
		}
		
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB){
			cur.close();
		}
		dbHelper.close();
	}
	
	/**
	 * Returns {drm, nonDrm, stream}, where each value is 1 if any entry of the server array has
	 * "Y" for that field. For example, supportDrmYN values "N" and "y" give status[0] = 1. A null
	 * stream or any exception yields all zeros.
	 */
	public int[] cekService(int uId){
    	InputStream in;
    	int status[] = {0,0,0};
    	
		try {
			in = Splash.conn.httpMelonGet("http://203.0.113.10:8000/mapi/users/" + uId + "/onservice",
					Melon.ClientType.CU, "");
			
			// A null stream keeps the zero flags and posts a toast to the handler's thread, since
			// this method runs in the background.
			if(in==null){
				status[0]=0;
				status[1]=0;
				status[2]=0;
				
				uiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(Melon.getInstance().getApplicationContext(), "Error retrieving user status" , Toast.LENGTH_LONG).show();
					}
				});
			}
			else{
				//response
	    		BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
	    		String response="";
	    		String s="";
	    		try{
		    	    while ((s = buffer.readLine()) != null) {
		    	    	response += s;
		    	    }
	    		}catch (IOException e) {
	    			LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e);
	    		}
	    		try{
	    			buffer.close();
	    		}catch (IOException e) {
	    			LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e);
	    		}
		    	JSONObject detail;
		    	LogWrapper.d(TAG, "Response = " + response);
		    	
		    	JSONArray jsr = new JSONArray(response);
				String drm[]= new String[jsr.length()];
				String mp3[]= new String[jsr.length()];
				String stream[]= new String[jsr.length()];
		    	for (int i=0;i<jsr.length();i++){
		    		detail = jsr.getJSONObject(i);
		    		
		    		drm[i]=detail.getString("supportDrmYN");
		    		mp3[i]=detail.getString("supportNonDrmYN");
		    		stream[i]=detail.getString("supportStreamYN");
		    		LogWrapper.d(TAG, "DRM Status - "+i+" = "+drm[i]);
		    		LogWrapper.d(TAG, "MP3 Status - "+i+" = "+mp3[i]);
		    		LogWrapper.d(TAG, "Stream Status - "+i+" = "+stream[i]);
		    	}
		    	status[0]=cekStatus(drm, drm.length);
		    	status[1]=cekStatus(mp3, mp3.length);
		    	status[2]=cekStatus(stream, stream.length);
		    	
		    	LogWrapper.d(TAG, "DRM Status = " + status[0]);
		    	LogWrapper.d(TAG, "MP3 Status = " + status[1]);
		    	LogWrapper.d(TAG, "Stream Status = " + status[2]);
			}
		} catch (Exception e) {
			status[0]=0;
			status[1]=0;
			status[2]=0;
			
			LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
		}
		
		return status;
    }
    
    /**
     * Logical OR over the first n entries, ignoring case. With n = 0, or with no "Y" values, the
     * result is 0.
     */
    public int cekStatus(String s[], int n){
		int st=0;
		for(int j=0; j<n; j++){
			if(s[j].equalsIgnoreCase("Y")){
				st=1;
			}
		}
		return st;
	}
    
    /**
     * Used only when no user row exists. It fetches the service flags the same way as updateUser
     * and inserts a row with auto-login from getAutoLogin().
     */
    public void saveUser(String imsi, int userId){
    	int stat[] = cekService(userId);
    	Utils.setUserProduct(stat);
    	
    	dbHelper.open();
		dbHelper.insertUser(userId, imsi, stat[0], stat[1], stat[2], 1, getAutoLogin());
		dbHelper.close();
    }
}
