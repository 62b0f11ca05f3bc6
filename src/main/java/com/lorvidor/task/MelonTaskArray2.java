/*
 * Fetches one page of a JSON list over HTTP in the background and, on the UI thread, turns it into
 * playlist, album or artist rows in the shared names list. It then sets a matching adapter on the
 * ListView and shows or hides the prev and next buttons. When the server answers with statusCode
 * 403 or 420, cekUser reads the stored user row and either starts LoginTask or builds a Login. A
 * successful LoginTask chains into PostLoginTask, which saves or updates the local user with
 * service flags from cekService and then moves to another screen. The userId field carries the
 * logged-in id from PostLoginTask.onPreExecute to its doInBackground.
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
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvidor.bean.DataList;
import com.lorvidor.bean.ErrorMapi;
import com.lorvidor.bean.GenreAdapterAll;
import com.lorvidor.bean.PlayListAdapter;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.http.Login;
import com.lorvidor.http.Melon;
import com.lorvidor.http.PurchaseProductActivity;
import com.lorvidor.http.SearchByAlbum;
import com.lorvidor.http.SearchByArtist;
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
import org.json.JSONObject;

/**
 * Expects three execute arguments: obj[0] the URL string, obj[1] the query parameter string and
 * obj[2] a Melon.ClientType.
 */
public class MelonTaskArray2 extends AsyncTask<Object, Void, InputStream> {
	
	/** TAG used for logging */
	private static final String TAG = "MelonTaskArray2";
	
	Activity activity;
	Context context;
	ArrayList<DataList> names;
	ListView lv;
	String logTask;
	Button prev, next;
	/**
	 * offset and limit come from the caller's offlim array. totalSize stays 0 until a paged
	 * response (any logTask except Top20) is parsed.
	 */
	int offset, limit, totalSize = 0;
	/**
	 * Written by PostLoginTask.onPreExecute on the UI thread from the login response, then read by
	 * its doInBackground and stored in preferences.
	 */
	int userId = 0;
	
	final ProgressDialog dialog;
	InternetChecking checkInternet;
	Login login;
	TodoDbAdapter dbHelper;
	/**
	 * Handler() binds to the Looper of the thread that builds this task, so the task must be
	 * constructed on a looper thread such as the main thread. Background methods post their toasts
	 * through it.
	 */
	private Handler uiHandler = new Handler();

	/**
	 * prevnext must hold at least two buttons and offlim at least two ints: index 0 gives prev and
	 * offset, index 1 gives next and limit.
	 */
	public MelonTaskArray2(Context context, Activity activity, ListView lv,
			ArrayList<DataList> names, String logTask, Button[] prevnext,
			int[] offlim) {
		this.activity = activity;
		this.context = context;
		this.lv = lv;
		this.names = names;
		this.logTask = logTask;
		this.offset = offlim[0];
		this.limit = offlim[1];
		prev = prevnext[0];
		next = prevnext[1];
		dialog = new ProgressDialog(context);
		checkInternet = new InternetChecking(activity);
		dbHelper = new TodoDbAdapter(context);
	}

	/**
	 * Pre-Execution Method
	 */
	protected void onPreExecute() {
		this.dialog.setMessage("Retrieving data...");
		this.dialog.show();
	}

	/**
	 * doInBackground method : requests the url with an http GET, or returns
	 * null when there is no connection or the request fails.
	 */
	protected InputStream doInBackground(Object... obj) {
		InputStream ins = null;
		// With no connection the method returns null, and onPostExecute then shows the error
		// dialog.
		if (checkInternet.isInternetOn()) {
			try {
				ins = new ByteArrayInputStream("test".getBytes());
				// A wrong argument type or count throws here; the catch turns that into a null
				// result.
				String URLmapi = (String) obj[0];
				String queryParms = (String) obj[1];
				Melon.ClientType clientType = (Melon.ClientType) obj[2];

				LogWrapper.d(TAG, "Authenticate done!");
				ins = Splash.conn.httpMelonGet(URLmapi, clientType, queryParms);
			} catch (Exception e) {
				ins = null;
				LogWrapper.e(TAG, "Exception Occurred :  " + e.getMessage(), e);
			}
		}
		return ins; // return the result
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPostExecute(InputStream ins) {
		// Guarded because the dialog may already have been dismissed, for example when the
		// activity was left.
		if (this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
		if (ins != null) {
			BufferedReader buffer = new BufferedReader(
					new InputStreamReader(ins));
			// Lines are joined without separators, which is harmless for JSON.
			String returns = "";
			try {
				String line;
				while ((line = buffer.readLine()) != null) {
					returns += line;
				}
			} catch (IOException e) {
				LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e);
			}
			LogWrapper.d(TAG, "Response = " + returns);
			// Cleared before parsing so that each response replaces the previous page rather than
			// appending to it.
			names.clear();
			try {
				JSONObject json = new JSONObject(returns);

				// A statusCode key marks an error payload. Only 403 and 420 trigger
				// re-authentication; any other code leaves the list empty without updating the
				// adapter.
				if (json.has("statusCode")) {
					if (json.getInt("statusCode") == 403
							|| json.getInt("statusCode") == 420) {
						cekUser();
					}
				} else {
					if (json.getInt("size") > 0) {
						JSONArray jsr = json.getJSONArray("dataList");
						
						// Top20 is not paged, so its totalSize is not read and the buttons keep
						// their current visibility.
						if(!logTask.equalsIgnoreCase("Top20")) {
							totalSize = json.getInt("totalSize");
							// For example, offset 20, limit 10 and totalSize 30 gives 30 >= 30, so
							// next is hidden. Then 20 - 10 = 10 is not below 0, so prev is shown.
							// With offset 0, prev is hidden.
							if (offset + limit >= totalSize) {
								next.setVisibility(View.GONE);
							} else {					
								next.setVisibility(View.VISIBLE);
							}			
							if (offset - limit < 0) {
								prev.setVisibility(View.GONE);
							} else {
								prev.setVisibility(View.VISIBLE);
							}
						}

						// Each element is mapped according to logTask. A logTask matching none of
						// the branches adds nothing. A missing key throws JSONException, which the
						// outer catch turns into a toast.
						for (int i = 0; i < jsr.length(); i++) {
							if(logTask.equalsIgnoreCase("NewPlaylist") || logTask.equalsIgnoreCase("Top20") || logTask.equalsIgnoreCase("MyPlaylist")) {
								DataList dl = new DataList();
								dl.setPlaylistName(jsr.getJSONObject(i).getString(
										"playlistName"));
								dl.setPlaylistId(jsr.getJSONObject(i).getInt("playlistId"));
								dl.setScrapPlaylistYN(jsr.getJSONObject(i).getString(
										"scrapPlaylistYN"));
								dl.setSharedPlaylistYN(jsr.getJSONObject(i).getString(
										"sharedPlaylistYN"));
								dl.setImagelist(R.drawable.my);
	
								names.add(dl);
							} else if (logTask.equalsIgnoreCase("SearchAlbum")) {
								DataList dl = new DataList();
								dl.setGenreName(jsr.getJSONObject(i).getString(
										"albumName"));
								dl.setGenreId(jsr.getJSONObject(i).getInt("albumId"));
								dl.setImagelist(R.drawable.albums);
	
								names.add(dl);
							} else if (logTask.equalsIgnoreCase("SearchArtist")) {
								DataList dl = new DataList();
								dl.setGenreName(jsr.getJSONObject(i).getString(
										"artistName"));
								dl.setGenreId(jsr.getJSONObject(i).getInt("artistId"));
								dl.setImagelist(R.drawable.artists);
	
								names.add(dl);
							}
						}
	
						// The adapter choice mirrors the row mapping above; for any other logTask
						// the ListView keeps its old adapter.
						if(logTask.equalsIgnoreCase("NewPlaylist") || logTask.equalsIgnoreCase("Top20") || logTask.equalsIgnoreCase("MyPlaylist")) {
							PlayListAdapter adapter = new PlayListAdapter(context, names);
	
							lv.setAdapter(adapter);
						} else if (logTask.equalsIgnoreCase("SearchAlbum") || logTask.equalsIgnoreCase("SearchArtist")) {
							GenreAdapterAll adapter = new GenreAdapterAll(context,
									names);
							adapter.notifyDataSetChanged();
	
							lv.setAdapter(adapter);
						}
					} else {
						GenreAdapterAll adapter = new GenreAdapterAll(context,
								names);
						adapter.notifyDataSetChanged();

						lv.setAdapter(adapter);

						AlertDialog.Builder pesan = new AlertDialog.Builder(context);
						pesan.setMessage("Data not found")
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int id) {
											}
										});
						AlertDialog alert = pesan.create();
						alert.show();
					}
				}
			} catch (Exception e) {
				LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
				Toast.makeText(context, "Error retrieving data", Toast.LENGTH_SHORT).show();
			}
		} else {
			// A null stream means no connection or a failed request. Pressing OK finishes the
			// activity unless it is SearchByAlbum or SearchByArtist.
			AlertDialog.Builder pesan = new AlertDialog.Builder(context);
			pesan.setMessage("Error retrieving data").setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if(activity.getClass().equals(SearchByAlbum.class) || activity.getClass().equals(SearchByArtist.class)) {
								
							} else {
								activity.finish();
							}
						}
					});
			AlertDialog alert = pesan.create();
			alert.show();
		}
	}

	/**
	 * Returns 0 until onPostExecute has parsed a paged response.
	 */
	public int getTotalSize() {
		return totalSize;
	}

	/**
	 * Reads the first stored user row: column 6 is the auto-login flag. A value of 1 starts
	 * LoginTask with the device IMSI; any other value, or no row at all, constructs a Login
	 * instead.
	 */
	public void cekUser() {
		dbHelper.open();
		Cursor cursor = dbHelper.getUser();
		// Below Honeycomb the activity manages the cursor's lifecycle; from Honeycomb on the
		// cursor is closed explicitly at the end of the method.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) 
				activity.startManagingCursor(cursor);

		if (cursor.moveToFirst()) {
			String imsi = cursor.getString(1);
			
			int autoLogin = cursor.getInt(6);
			
			LogWrapper.d(TAG, "Auto Login : "+cursor.getInt(6));
			
			if (autoLogin == 1) {
				LoginTask task = new LoginTask();
				// The two strings become urls[0] and urls[1] in LoginTask.doInBackground.
				Utils.executeTask(task, new String[] { "http://203.0.113.10:8000/mapi/authentication/ixnelin" , Melon.getIMSI()});
			} else {
				login = new Login(context, activity, activity.getClass(), 0, null);
			}
		} else {
			login = new Login(context, activity, activity.getClass(), 0, null);
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			cursor.close();
		dbHelper.close();
	}

	/**
	 * Returns 1 when column 0 of the stored row differs from userId, and 3 when the id matches but
	 * column 6 differs from getAutoLogin(). It returns 2 when no row exists and 0 when both values
	 * match. For example, a stored id of 5 with flag 0, checked against userId 5, gives 3.
	 */
	public int isDifferentUser(int userId) {

		int bool = 0;
		dbHelper.open();
		Cursor cursor = dbHelper.getUser();
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) 
				activity.startManagingCursor(cursor);

		if (cursor.moveToFirst()) {
			if (userId != cursor.getInt(0))
				bool = 1;
			else if (getAutoLogin() != cursor.getInt(6))
				bool = 3;
		} else {
			bool = 2;
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			cursor.close();
		dbHelper.close();
		return bool;
	}
	
	/**
	 * Constant 1. It is both compared by isDifferentUser and written into stored rows, so those
	 * two uses agree.
	 */
	public int getAutoLogin() {
		return 1;
	}
	
	/**
	 * Calls cekService over the network first, so it must run off the main thread. It updates the
	 * first row, keyed by that row's column 0, and reports success or failure by a toast posted to
	 * uiHandler. With no stored row, nothing is written.
	 */
	public void updateUser(String imsi , int userId) {
		int[] stat = cekService(userId);
		Utils.setUserProduct(stat);
		dbHelper.open();
		Cursor cur = dbHelper.getUser();
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) 
			activity.startManagingCursor(cur);

		if (cur.moveToFirst()) {
			if (dbHelper.updateUser(cur.getInt(0),userId, imsi, 
					stat[0], stat[1], stat[2], 1, getAutoLogin())) {
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(Melon.getInstance().getApplicationContext(), "Update Succesful", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(Melon.getInstance().getApplicationContext(), "Update Failed", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			cur.close();
		dbHelper.close();
	}
	
	/**
	 * GETs the user's onservice list, which is expected to be a JSON array. It returns {drm,
	 * nonDrm, stream}, where each value is 1 if any element has "Y" for that field. A null stream
	 * or any exception yields all zeros; a null stream also posts a toast.
	 */
	public int[] cekService(int userId) {
		int[] stat = {0,0,0};
		try {
			InputStream ins = Splash.conn.httpMelonGet("http://203.0.113.10:8000/mapi/users/"+userId+"/onservice", Melon.ClientType.CU, "");
			if (ins != null) {
				BufferedReader buffer = new BufferedReader(
						new InputStreamReader(ins));
				String returns = "";
				try {
					String line;
					while ((line = buffer.readLine()) != null) {
						returns += line;
					}
				} catch (IOException e) {
					LogWrapper.e(TAG, "IOException Occurred : "
							+ e.getMessage(), e);
				}
				LogWrapper.d(TAG, "Response = " + returns);

				// Input that is not an array throws here, and the catch resets stat to zeros.
				JSONArray jsr = new JSONArray(returns);
				
				String[] drm = new String[jsr.length()];
				String[] mp3 = new String[jsr.length()];
				String[] stream = new String[jsr.length()];
				
				for (int i = 0; i < jsr.length(); i++) {
					JSONObject detail = jsr.getJSONObject(i);
					drm[i] = detail.getString("supportDrmYN");
					mp3[i] = detail.getString("supportNonDrmYN");
					stream[i] = detail.getString("supportStreamYN");
					LogWrapper.d(TAG, "DRM Status - "+i+" = "+drm[i]);
					LogWrapper.d(TAG, "MP3 Status - "+i+" = "+mp3[i]);
					LogWrapper.d(TAG, "Stream Status - "+i+" = "+stream[i]);
				}
				stat[0] = cekStatus(drm, drm.length);
				stat[1] = cekStatus(mp3, mp3.length);
				stat[2] = cekStatus(stream, stream.length);
				
				LogWrapper.d(TAG, "DRM Status = "+stat[0]);
				LogWrapper.d(TAG, "MP3 Status = "+stat[1]);
				LogWrapper.d(TAG, "Stream Status = "+stat[2]);
				
				return stat;
			} else {
				stat[0] = 0;
				stat[1] = 0;
				stat[2] = 0;
				uiHandler.post(new Runnable() {

					@Override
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
	 * Returns 1 if any of the first length entries equals "Y" in either case, and 0 when length is
	 * 0. For example, {"N","y"} gives 1.
	 */
	public int cekStatus(String[] status, int length) {
		int st = 0;
		for (int j = 0; j < length; j++) {
			if (status[j].equalsIgnoreCase("Y")) {
				st = 1;
			}
		}
		
		return st;
	}
	
	/**
	 * Inserts a new row rather than updating one; this is used when isDifferentUser reports no
	 * stored row. cekService runs first, so this method must be called off the main thread.
	 */
	public void saveUser(String imsi, int userId) {
		int[] stat = cekService(userId);
		Utils.setUserProduct(stat);
		dbHelper.open();
		dbHelper.insertUser(userId, imsi, stat[0], stat[1], stat[2], 1, getAutoLogin());
		dbHelper.close();
	}
	
	/**
	 * Performs an IMSI login that returns a map with "code" and "message". Code -1 shows the
	 * message and finishes the activity. Code 200 parses the message as a DataList and runs
	 * PostLoginTask. Any other code parses an ErrorMapi from the message.
	 */
	private class LoginTask extends AsyncTask<String, Void, Hashtable<String, String>> {

		private final String TAG = LoginTask.class.getName();
		private final ProgressDialog dialog = new ProgressDialog(context);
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
			LogWrapper.d(TAG, "URLmapi : " + urls[0]);
			return Splash.conn.httpMelonImsiLogin(urls[0], urls[1]);
		}

		@Override
		protected void onPostExecute(Hashtable<String, String> ins) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// A null or empty map shows a generic error, and OK finishes the activity.
			if (ins != null && ins.size() > 0) {
				String codeResp = ins.get("code");
				String message = ins.get("message");
				LogWrapper.d(TAG, "Message : " + message);
				LogWrapper.d(TAG, "CodeResp : " + codeResp);

				if (codeResp.equals("-1")) {
					AlertDialog.Builder pesan = new AlertDialog.Builder(context);
					pesan.setMessage(message)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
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
					String alertMessage = null;
					Gson gson = new Gson();
					try {
						ErrorMapi msg = gson.fromJson(message, ErrorMapi.class);
						// EA001 opens the purchase screen and returns early, so no alert is shown.
						if (msg.getCode().equals("EA001")) {
							Intent purchaseProdintent = new Intent(dialog.getContext(),
									PurchaseProductActivity.class);
							activity.startActivity(purchaseProdintent);
							return;
						} else {
							alertMessage = msg.getMessage();
						}
					} catch (Exception e) {
						LogWrapper.e(TAG, "JSON Error Occurred: " + e.getMessage(), e);
						// An unparsable error body falls back to a fixed message but still
						// finishes the activity on OK.
						alertMessage = "Unknown Error";
					}

					AlertDialog.Builder pesan = new AlertDialog.Builder(context);
					pesan.setMessage(alertMessage)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											activity.finish();
										}
									});
					alert = pesan.create();
					alert.show();
				}
			} else {
				AlertDialog.Builder pesan = new AlertDialog.Builder(context);
				pesan.setMessage("Sorry, an error occurred while processing your request")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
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
	 * Stores the logged-in user locally, then navigates. It runs only after LoginTask receives
	 * code 200.
	 */
	private class PostLoginTask extends AsyncTask<Void, Void, Void> {

		private final String TAG = PostLoginTask.class.getName();
		private final ProgressDialog dialog = new ProgressDialog(context);
		private DataList objs;
		private AlertDialog alert;

		public PostLoginTask(DataList objs) {
			this.objs = objs;
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Updating user data...");
			dialog.setCancelable(false);
			dialog.show();
			
			LogWrapper.d(TAG, "AutoRetention : " + objs.getAutoRetentionYN());
			LogWrapper.d(TAG, "Is product : " + objs.getProductYN());

			userId = objs.getUserId();

			// An id below 1 cancels the task. Cancelling makes AsyncTask skip onPostExecute, so no
			// preferences are written and no navigation happens.
			if (userId < 1) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				cancel(true);
				AlertDialog.Builder pesan = new AlertDialog.Builder(context);
				pesan.setMessage("Username and Password doesn't match")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// alert is assigned just below, before the dialog is
										// shown, so it is set by the time OK can be pressed.
										alert.cancel();
									}
								});
				alert = pesan.create();
				alert.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each isDifferentUser call opens the database again. Results 0, 1 and 3 all update
			// the existing row; only 2, meaning no row, inserts a new one.
			if(isDifferentUser(userId) == 1 || isDifferentUser(userId) == 3) {
				updateUser(Melon.getIMSI(),userId);
				LogWrapper.d(TAG, "User Updated");
			} else if (isDifferentUser(userId) == 2) {
				saveUser(Melon.getIMSI(),userId);
				LogWrapper.d(TAG, "User Saved");
			} else {
				updateUser(Melon.getIMSI(),userId);
				LogWrapper.d(TAG, "User Updated");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			Utils.postGCM(objs);
			Bundle bundle = new Bundle();
			// commit() writes the "login" preferences synchronously on the UI thread, recording
			// userId and logStatus 1.
			context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putInt("userId", userId).putInt("logStatus", 1).commit();
			bundle.putInt("logClose", 1);
			
			Melon.setAutoRenewal(objs.getAutoRetentionYN());
			// The product flag is true for "y" in either case and false otherwise.
			Melon.setProduct(objs.getProductYN().equalsIgnoreCase("y") ? true : false);

			// Unless getLastIp() is "y", the user is sent to the purchase screen. Otherwise the
			// current activity class is relaunched with logClose 1 and the current instance is
			// finished.
			if (!(objs.getLastIp().equalsIgnoreCase("y"))) {
				Intent purchaseProdintent = new Intent(dialog.getContext(),
						PurchaseProductActivity.class);
				activity.startActivity(purchaseProdintent);
			} else {
				Intent myIntent = new Intent(dialog.getContext(),
						activity.getClass());
				myIntent.putExtras(bundle);
				activity.startActivityForResult(myIntent, 0);
				activity.finish();
			}
		}
	}

}
