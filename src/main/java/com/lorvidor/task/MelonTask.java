package com.lorvidor.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvidor.bean.DataList;
import com.lorvidor.bean.DataLists;
import com.lorvidor.bean.ErrorMapi;
import com.lorvidor.bean.SongAdapter;
import com.lorvidor.bean.SongAdapterHistory;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.http.DownloadHistory;
import com.lorvidor.http.Login;
import com.lorvidor.http.Melon;
import com.lorvidor.http.PurchaseProductActivity;
import com.lorvidor.http.RealTime;
import com.lorvidor.http.Search;
import com.lorvidor.http.SongByGenre;
import com.lorvidor.http.SongByGenreNew;
import com.lorvidor.http.Splash;
import com.lorvidor.http.Top100;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class MelonTask extends AsyncTask<Object, Void, InputStream> {
	private static final String TAG = "MelonTask";
	
	Context context;
	Activity activity;
	/**
	 * Checked before any request; when it reports no connection, doInBackground returns null and
	 * onPostExecute reads the cache instead.
	 */
	InternetChecking checkInternet;
	ListView lv;
	Button prev, next;
	/**
	 * offset and limit come from offlim[0] and offlim[1]; totalSize stays 0 until a response with
	 * a data list is parsed.
	 */
	int offset, limit, totalSize=0;
	/**
	 * List owned by the caller and refilled in place, so the caller's reference always sees the
	 * latest page.
	 */
	ArrayList<DataList> names;
	/**
	 * Songs already chosen by the user; any fetched song with a matching id is flagged with
	 * setCheckBefore(true).
	 */
	ArrayList<DataList> dataSelected;
	final ProgressDialog dialog;
	/**
	 * Bound to the looper of the thread that constructs the task, which lets updateUser and
	 * cekService show toasts while running inside PostLoginTask.doInBackground.
	 */
	private Handler uiHandler = new Handler();
	Login login;
	TodoDbAdapter db;
	/**
	 * Written by PostLoginTask.onPreExecute from the login result, then read by its doInBackground
	 * and onPostExecute.
	 */
	int userId=0;
	/**
	 * Set only when a fourth execute argument is given, otherwise it stays 0; it selects genre
	 * rows in both the cache read and saveDB.
	 */
	int genreId;
	
	/**
	 * prevnext must hold at least [prev, next] and offlim at least [offset, limit]; shorter arrays
	 * throw ArrayIndexOutOfBoundsException here.
	 */
	public MelonTask(Context context, Activity activity, ListView lv, ArrayList<DataList> names, 
			ArrayList<DataList> dataSelected, Button[] prevnext, int[] offlim) {
		super();
		this.context = context;
		this.activity = activity;
		this.lv = lv;
		this.offset = offlim[0];
		this.limit = offlim[1];
		this.names = names;
		this.dataSelected = dataSelected;
		this.prev = prevnext[0];
		this.next = prevnext[1];
		this.dialog = new ProgressDialog(context);
		this.checkInternet = new InternetChecking(activity);
		this.db = new TodoDbAdapter(context);
	}
	
    @Override
    protected void onPreExecute()
    {
        dialog.setMessage("Retrieving data...");
        dialog.show();
    }

	@Override
	protected InputStream doInBackground(Object... args) {
		InputStream ins = null;

		if (args.length > 3) {
			// This parse sits outside the try, so a non-numeric fourth argument throws
			// NumberFormatException from the background thread.
			genreId = Integer.parseInt((String) args[3]);
		}

		if (checkInternet.isInternetOn()) {
			try {
				String url = (String) args[0];
				String type = (String) args[1];
				Melon.ClientType ct = (Melon.ClientType) args[2];

				ins = new ByteArrayInputStream("test".getBytes());
				LogWrapper.d(TAG, "MelonTask ins = " + ins.toString());
				
				LogWrapper.d(TAG, "MelonTask - Authenticate done!");
				ins = Splash.conn.httpMelonGet(url, ct, type);				

			} catch (Exception e) {
				// Any failure yields null, which onPostExecute treats the same as being offline.
				ins = null;
				LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
			}

		} 
		return ins;
	}
	
	protected void onPostExecute(InputStream entity){
        // Dismissed first so that the result or error dialogs shown below are not covered by the
        // progress dialog.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        
		if (entity != null) {
			Gson gson = new Gson();
			Reader reader = new InputStreamReader(entity);

			try {
				// A malformed body throws here, is caught below, and is shown to the user as a
				// toast of the exception text.
				DataLists objs = gson.fromJson(reader,
						 DataLists.class);
				// Cleared before the data-list check, so a response without a list also empties
				// names, although the adapter is not rebound in that case.
				names.clear();
				if (objs.getDataList() != null) {
					totalSize = objs.getTotalSize();

					// Example: offset 20, limit 20, totalSize 35 gives 40 >= 35, so Next is
					// hidden; 20 - 20 = 0 is not below 0, so Prev is shown. With offset 0, 0 - 20
					// < 0 hides Prev.
					if ((offset + limit) >= totalSize) {
						next.setVisibility(View.GONE);
					} else {
						next.setVisibility(View.VISIBLE);
					}

					if ((offset - limit) < 0) {
						prev.setVisibility(View.GONE);
					} else {
						prev.setVisibility(View.VISIBLE);
					}

					if (totalSize==0) {
						Builder pesan = new AlertDialog.Builder(context);
						pesan.setMessage("Data Not Found")
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Only the two genre screens close after an empty
												// result; other screens stay open with an empty
												// list.
												if (activity.getClass().equals(SongByGenre.class) || 
														activity.getClass().equals(SongByGenreNew.class)) {
													activity.finish();
												}
											}
										});
						AlertDialog alert = pesan.create();
						alert.show();
					} else {
						for (DataList tr : objs.getDataList()) {
							// Each fetched song is compared against every selected entry, so the
							// cost grows as page size times selection size.
							for (int i=0; i < dataSelected.size(); i++) {
								if (dataSelected.get(i).getSongId()==tr.getSongId()) {
									tr.setCheckBefore(true);
								}
							}
							names.add(tr);
						}
					}				

					// Download history uses its own adapter and is never cached; every other
					// screen goes through saveDB, which writes only when offset is 0.
					if (activity.getClass().equals(DownloadHistory.class)) {
						SongAdapterHistory adapter = new SongAdapterHistory(context, names, false, offset);
						lv.setAdapter(adapter);
					} else {
						SongAdapter adapter = new SongAdapter(context,
								names, false, false, offset);
						lv.setAdapter(adapter);
						
						saveDB(names);
					}
				} else {
					// A response that parses but carries no data list leads to cekUser, which
					// starts a login flow.
					cekUser();
				}
			} catch (Exception e) {
				LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
				Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
			}
		} else {
			// Only these four screens have a cache table to read from; every other screen gets the
			// generic error dialog below.
			if (activity.getClass().equals(RealTime.class) || 
					activity.getClass().equals(Top100.class) || 
					activity.getClass().equals(SongByGenre.class) || 
					activity.getClass().equals(SongByGenreNew.class)) {
				
				Cursor cur = null;
				db.open();
				
				if (activity.getClass().equals(RealTime.class)) {
					cur = db.getFavorite();
				} else if (activity.getClass().equals(Top100.class)) {
					cur = db.getTop100();
				} else if (activity.getClass().equals(SongByGenre.class)) {
					cur = db.getGenre(genreId);
				} else if (activity.getClass().equals(SongByGenreNew.class)) {
					cur = db.getGenreNew(genreId);
				}
				
				// Cursor management through the activity is used only below Honeycomb, and the
				// matching stopManagingCursor call follows after reading.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					activity.startManagingCursor(cur);
				}
				
				if(cur.moveToFirst()) {
					names.clear();
					
					do {
						DataList dl = new DataList();
						dl.setSongId(cur.getInt(0));
						dl.setSongName(cur.getString(1));
						dl.setArtistName(cur.getString(2));
						dl.setAlbumName(cur.getString(3));
						// Genre cursors are read with playtime at index 5 and all others at index
						// 4; the genre create calls in saveDB take genreId just before playtime.
						if (activity.getClass().equals(SongByGenre.class) || activity.getClass().equals(SongByGenreNew.class)) {
							dl.setPlaytime(cur.getInt(5));
						} else {
							dl.setPlaytime(cur.getInt(4));
						}
						
						names.add(dl);
					} while (cur.moveToNext());
					
					// Built without an offset, and Prev is hidden, because the cache holds only
					// what saveDB stored for offset 0.
					SongAdapter adapter = new SongAdapter(context,
							names, false, false);
					lv.setAdapter(adapter);
					prev.setVisibility(View.GONE);
				} else {
					// No connection and nothing cached: acknowledging the dialog closes the
					// activity.
					Builder pesan = new AlertDialog.Builder(context);
					pesan.setMessage("Please check your internet connection")
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											activity.finish();
										}
									});
					AlertDialog alert = pesan.create();
					alert.show();
				}
				
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					activity.stopManagingCursor(cur);
				}
				// Reached from both the filled and empty branches, so the cursor and database are
				// always released.
				cur.close();
				db.close();
				
			} else {
				Builder pesan = new AlertDialog.Builder(context);
				pesan.setMessage("Error retrieving data")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// The Search screen stays open after the error so the user
										// can retry; other screens close.
										if (!activity.getClass().equals(Search.class)) {
											activity.finish();
										}
									}
								});
				AlertDialog alert = pesan.create();
				alert.show();
			}
		}
	}

	/**
	 * Meaningful only after onPostExecute has parsed a response; before that, and after an offline
	 * load, it returns 0.
	 */
	public int getTotalSize() {
		return totalSize;
	}
	
	/**
	 * Reads the single stored user row; column 6 equal to 1 starts the automatic IMSI login, while
	 * any other value, or no row at all, constructs a Login instead.
	 */
	public void cekUser() {
		db.open();
		Cursor cursor = db.getUser();
		boolean autoLogin;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			activity.startManagingCursor(cursor);
		}
		
		if(cursor.moveToFirst()){
			@SuppressWarnings("unused")
			String password = cursor.getString(1);
			autoLogin = (cursor.getInt(6)==1?true:false);
			LogWrapper.d(TAG, "Auto Login : "+cursor.getInt(6));
			if (autoLogin) {
				
				LoginTask task = new LoginTask();
				String url = "http://203.0.113.10:8000/mapi/authentication/ixnelin";
				// LoginTask posts the URL and IMSI; a code-200 reply chains into PostLoginTask,
				// which saves the user and navigates.
				Utils.executeTask(task, url, Melon.getIMSI());
			} else {
				login = new Login(context, activity, activity.getClass(), 0, null);
			}
        } else { 
        	login = new Login(context, activity, activity.getClass(), 0, null);
        }
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			activity.stopManagingCursor(cursor);
		}
		cursor.close();
        
		db.close();
	}
	
	/**
	 * Runs only for the first page, and for each cached screen it deletes the old rows before
	 * inserting the new ones, so the cache mirrors the latest first page; genre tables are
	 * replaced only for the current genreId. Other screens just open and close the database.
	 */
	public void saveDB(ArrayList<DataList> data) {
		if (offset==0) {
			db.open();
			if (activity.getClass().equals(Top100.class)) {
				db.deleteTop100();
				
				for (int i=0; i < data.size(); i++) {
					db.createTop100(data.get(i).getSongId(), data.get(i).getSongName(), data.get(i).getArtistName(), data.get(i).getAlbumName(), data.get(i).getPlaytime());
				}
				
				LogWrapper.d(TAG, "tb_song_top100 added");
			} else if (activity.getClass().equals(RealTime.class)) {
				db.deleteFavorite();
				
				for (int i=0; i < data.size(); i++) {
					db.createFavorite(data.get(i).getSongId(), data.get(i).getSongName(), data.get(i).getArtistName(), data.get(i).getAlbumName(), data.get(i).getPlaytime());
				}
				
				LogWrapper.d(TAG, "tb_song_favorite added");
			} else if (activity.getClass().equals(SongByGenre.class)) {
				db.deleteGenre(genreId);
				
				for (int i=0; i < data.size(); i++) {
					db.createGenre(data.get(i).getSongId(), data.get(i).getSongName(), data.get(i).getArtistName(), data.get(i).getAlbumName(), genreId, data.get(i).getPlaytime());
				}
				
				LogWrapper.d(TAG, "tb_song_genre added; genre : "+genreId);
			} else if (activity.getClass().equals(SongByGenreNew.class)) {
				db.deleteGenreNew(genreId);
				
				for (int i=0; i < data.size(); i++) {
					db.createGenreNew(data.get(i).getSongId(), data.get(i).getSongName(), data.get(i).getArtistName(), data.get(i).getAlbumName(), genreId, data.get(i).getPlaytime());
				}
				
				LogWrapper.d(TAG, "tb_song_genre_new added; genre : "+genreId);
			}
			
			db.close();
		}
	}
	
	// 0 = same user, 1 = different user, 2 = no stored user, 3 = auto-login setting differs
	public int isDifferentUser(int userId){
		// The id in column 0 is compared first, so a different id returns 1 even when the
		// auto-login flag also differs. Because getAutoLogin returns 1, a result of 3 means the
		// stored column 6 is not 1.
		int status = 0;
		
		db.open();
		Cursor cursor = db.getUser();
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			activity.startManagingCursor(cursor);
		}
		
		if(cursor.moveToFirst()){
			if (userId != cursor.getInt(0)){
				status = 1;
			}else if(getAutoLogin() != cursor.getInt(6)) {
				status = 3;
			}
        } else {
        	status = 2;
        }
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			activity.stopManagingCursor(cursor);
		}
		cursor.close();
        
		db.close();
		
		return status;
	}

	/**
	 * Constant 1, so every row written by updateUser and saveUser has auto-login enabled, and a
	 * later cekUser takes the automatic login path.
	 */
	public int getAutoLogin(){
		return 1;
	}
	
	/**
	 * Makes a blocking network call through cekService before touching the database, so it runs
	 * from PostLoginTask.doInBackground. It updates the stored row by its column-0 id and writes
	 * nothing when no row exists.
	 */
	public void updateUser(String imsi, int userId){
		int[] stat = cekService(userId);
		Utils.setUserProduct(stat);
		
		db.open();
		Cursor cur = db.getUser();
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			activity.startManagingCursor(cur);
		}
		
		if(cur.moveToFirst()){
			if(db.updateUser(cur.getInt(0), userId, imsi, stat[0], stat[1], stat[2], 1, getAutoLogin())){
				// Posted to the Handler because this method runs off the UI thread, where a toast
				// cannot be shown directly.
				uiHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(Melon.getInstance().getApplicationContext(), "Update Succesful", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				uiHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(Melon.getInstance().getApplicationContext(), "Update Failed", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			activity.stopManagingCursor(cur);
		}
		cur.close();
		
		db.close();
	}
	
	/**
	 * Returns {drm, mp3, stream}, where each value is 1 if any element of the JSON array has "Y"
	 * for that field and 0 otherwise. Example: supportDrmYN values "N" and "y" give stat[0] = 1. A
	 * null stream or any exception leaves all three at 0.
	 */
	public int[] cekService(int userId){
		int[] stat = new int[3];
	
		try {			
			InputStream ins = Splash.conn.httpMelonGet("http://203.0.113.10:8000/mapi/users/"+userId+"/onservice", Melon.ClientType.CU, "");
			if (ins != null) {
				String response = "";
				String line;
				int i;
				BufferedReader buffer = new BufferedReader(
						new InputStreamReader(ins));
				
				try {
					while ((line = buffer.readLine()) != null) {
						// Lines are joined without separators; this is harmless for JSON parsing
						// but removes the newlines from the logged response.
						response += line;
					}
				} catch (IOException e) {
					LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e);
				}
				
				LogWrapper.d(TAG, "Response = " + response);
				
				JSONArray jsr = new JSONArray(response);
				String[] drm = new String[jsr.length()];
				String[] mp3 = new String[jsr.length()];
				String[] stream = new String[jsr.length()];

				for (i=0; i < jsr.length(); i++) {
					JSONObject detail = jsr.getJSONObject(i);
					// getString throws if any element lacks one of the three keys; the outer catch
					// then returns all zeros.
					drm[i] = detail.getString("supportDrmYN");
					mp3[i] = detail.getString("supportNonDrmYN");
					stream[i] = detail.getString("supportStreamYN");

					LogWrapper.d(TAG, "DRM Status - " + i + " = " + drm[i]);
					LogWrapper.d(TAG, "MP3 Status - " + i + " = " + mp3[i]);
					LogWrapper.d(TAG, "Stream Status - " + i + " = " + stream[i]);
				}
				
				stat[0] = cekStatus(drm, drm.length);
				stat[1] = cekStatus(mp3, mp3.length);
				stat[2] = cekStatus(stream, stream.length);
				
				LogWrapper.d(TAG, "DRM Status = " + stat[0]);
				LogWrapper.d(TAG, "MP3 Status = " + stat[1]);
				LogWrapper.d(TAG, "Stream Status = " + stat[2]);
				
				return stat;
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
			LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
		}
		
		return stat;
		
	}
	
	/**
	 * Matching ignores case, and an empty array returns 0. length must not exceed the array size,
	 * and a null element throws NullPointerException.
	 */
	public int cekStatus(String[] status, int length){
		int st = 0;
		for(int j = 0; j< length; j++){
			if(status[j].equalsIgnoreCase("Y")){
				st = 1;
			}
		}
		
		return st;
	}
	
	/**
	 * Inserts a new row rather than updating one; PostLoginTask calls it only when isDifferentUser
	 * reports no stored user (status 2).
	 */
	public void saveUser(String imsi, int userId){

		int[] stat = cekService(userId);
		Utils.setUserProduct(stat);
		
		db.open();
		db.insertUser(userId, imsi, stat[0], stat[1], stat[2], 1, getAutoLogin());
		db.close();
	}
	
	
    /**
     * Takes the DataList parsed from a successful login, records the user locally off the UI
     * thread, then saves the login state and navigates.
     */
    private class PostLoginTask extends AsyncTask<Void, Void, Void>
    {
    	private final String TAG = PostLoginTask.class.getName();
        private final ProgressDialog dialog = new ProgressDialog(context);
        private AlertDialog alert;
        private DataList objs;
 
        public PostLoginTask(DataList objs) {
        	super();
            this.objs = objs;
        }
 
        @Override
        protected void onPreExecute()
        {
            dialog.setMessage("Updating user data...");
            dialog.setCancelable(false);
            dialog.show();
        	LogWrapper.d(TAG, "AutoRetention : "+objs.getAutoRetentionYN());
        	LogWrapper.d(TAG, "Is product : "+objs.getProductYN());
        	userId = objs.getUserId();
        	// A user id below 1 means the login was rejected. Cancelling here keeps onPostExecute
        	// from running, so no preferences or navigation follow a failed match.
        	if (userId < 1) {
        		if (dialog.isShowing()) {
                    dialog.dismiss();
                }
        		this.cancel(true);
        		Builder pesan = new AlertDialog.Builder(context);
    			pesan.setMessage("Username and Password doesn't match")
    					.setCancelable(false)
    					.setPositiveButton("OK",
    							new DialogInterface.OnClickListener() {
    								public void onClick(DialogInterface dialog,
    										int which) {
    									alert.cancel();
    								}
    							});
    			alert = pesan.create();
    			alert.show();
        	}
        }
 
        @Override
        protected Void doInBackground(Void...arg0)
        {
        	// Statuses 1, 3 and 0 all end in updateUser; only status 2 (no stored row) inserts.
        	// Each isDifferentUser call opens the database and queries it again.
        	if (isDifferentUser(userId)==1 || isDifferentUser(userId)==3) {
        		updateUser(Melon.getIMSI(), userId);
        		LogWrapper.d(TAG, "User Updated");
        	} else if (isDifferentUser(userId)==2) {
        		saveUser(Melon.getIMSI(), userId);
        		LogWrapper.d(TAG, "User Saved");
        	} else {
        		updateUser(Melon.getIMSI(), userId);
        		LogWrapper.d(TAG, "User Updated");
        	}
        	
            return null;
        }
 
        @Override
        protected void onPostExecute(Void result)
        {
        	if (dialog.isShowing()) {
                dialog.dismiss();
            }
        	Utils.postGCM(objs);
        	
        	Intent myIntent;
			Bundle bundle = new Bundle();
			
			// commit writes synchronously, so userId and logStatus are stored before the next
			// activity starts.
			context.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
					.putInt("userId", userId).putInt("logStatus", 1).commit();
			
        	bundle.putInt("logClose", 1);
        	Melon.setAutoRenewal(objs.getAutoRetentionYN());
        	// The product flag is true only for "y" or "Y"; any other value is false.
        	Melon.setProduct((objs.getProductYN().equalsIgnoreCase("y")?true:false));
        	// "y" relaunches the current activity class with logClose = 1 and finishes this one;
        	// any other value opens the purchase screen and leaves the current activity open.
        	if (objs.getLastIp().equalsIgnoreCase("y")) { 				
				myIntent = new Intent(dialog.getContext(),
						activity.getClass());
				myIntent.putExtras(bundle);
				
				activity.startActivityForResult(myIntent, 0);
				activity.finish();
        	} else {
        		myIntent = new Intent(dialog.getContext(),
        				PurchaseProductActivity.class);
        		activity.startActivity(myIntent);
        	}
        }
    }
    
	/**
	 * Runs the IMSI login with args[0] as the URL and args[1] as the IMSI, and returns a table
	 * whose "code" and "message" entries decide the outcome.
	 */
	private class LoginTask extends AsyncTask<String, Void, Hashtable<String, String>> {
		private final String TAG = LoginTask.class.getName();
		private AlertDialog alert; 
		private final ProgressDialog dialog = new ProgressDialog(context);
		
	    @Override
	    protected void onPreExecute()
	    {
	        dialog.setMessage("Retrieving data...");
	        dialog.setCancelable(false);
	        dialog.show();
	    }	    

	    @Override
		protected Hashtable<String, String> doInBackground(String... args) {
	    	LogWrapper.d(TAG, "Login - Authenticate done!");
			String urlmapi = args[0];
			LogWrapper.d(TAG, "URLmapi : "+urlmapi);
			return Splash.conn.httpMelonImsiLogin(urlmapi, args[1]);
		}

		protected void onPostExecute(Hashtable<String, String> ins) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// A null or empty result shows the generic error dialog, which closes the activity.
			if (ins != null && ins.size() > 0) {
				String codeResp = ins.get("code");
				String message = ins.get("message");
				LogWrapper.d(TAG, "Message : "+message);
				LogWrapper.d(TAG, "CodeResp : "+codeResp);
				// For "-1" the raw message is shown; for "200" the message is JSON for a DataList
				// handed to PostLoginTask; for any other code it is parsed as ErrorMapi.
				if (codeResp.equals("-1")) {
					Builder pesan = new AlertDialog.Builder(context);
					pesan.setMessage(message)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											activity.finish();
										}
									});
					alert = pesan.create();
					alert.show();
				} else if (codeResp.equals("200")) {
					Gson gson = new Gson();
					DataList objs = gson.fromJson(message, DataList.class);
					PostLoginTask task = new PostLoginTask(objs);
					Utils.executeTask(task);
				} else {
					String alertMessage;

					Gson gson = new Gson();
					ErrorMapi msg;
					
					try {
						msg = gson.fromJson(message, ErrorMapi.class);
						// EA001 sends the user to the purchase screen and returns without a
						// dialog; any other ErrorMapi shows its message.
						if (msg.getCode().equals("EA001")) {
							Intent purchaseProdintent = new Intent(
									dialog.getContext(),
									PurchaseProductActivity.class);

							activity.startActivity(purchaseProdintent);
							return;
						} else {
							alertMessage = msg.getMessage();
						}
					} catch (Exception e) {
						LogWrapper.e(TAG, "JSON Error Occurred : " + e.getMessage(), e);
						// Used when the error body cannot be parsed, so the dialog still has text
						// to show.
						alertMessage = "Unknown Error";
					}

					Builder pesan = new AlertDialog.Builder(context);
					pesan.setMessage(alertMessage)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											activity.finish();
										}
									});
					alert = pesan.create();
					alert.show();
				}
			} else {
				Builder pesan = new AlertDialog.Builder(context);
				pesan.setMessage("Sorry, an error occurred while processing your request")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										activity.finish();
									}
								});
				alert = pesan.create();
				alert.show();
			}
		}
	}
}
