/*
 * Logs the device in by IMSI and syncs the local user record. The constructor reads the stored
 * IMSI from the local database, then starts LoginTask, which sends the login request off the UI
 * thread. On a "200" response, LoginTask parses the message JSON into a DataList and chains
 * PostLoginTask. PostLoginTask checks the user id, compares it with the stored row to insert or
 * update it, with service flags from cekService, then writes the "login" preferences and opens the
 * next screen. The two tasks share userID, the static context and db, and db is opened and closed
 * around each use.
 */
package com.lorvidor.http;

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
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvidor.bean.DataList;
import com.lorvidor.bean.ErrorMapi;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.task.InternetChecking;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login {

	private final static String TAG = "Login";

	/**
	 * Created with the thread that builds this Login, so Toasts posted from background work in
	 * updateUser and cekService run on that thread.
	 */
	private Handler uiHandler = new Handler();

	/**
	 * Static, so both inner tasks and onBackPressed build dialogs, intents and preferences on the
	 * last context passed in.
	 */
	static Context context;

	Activity activity;

	/**
	 * imsi takes column 1 of the stored user row, or "" when no row exists.
	 */
	String userDB, passDB, imsi;

	AlertDialog alert;

	static TodoDbAdapter db;

	SharedPreferences pref;

	/**
	 * Set in PostLoginTask.onPreExecute, then read by its doInBackground and onPostExecute.
	 */
	int userID;

	Class<?> nextClass;

	/**
	 * Passed on to nextClass only when greater than 0.
	 */
	int genreId;
	String loggenre;
	InternetChecking checkInternet;

	public Login(Context context, Activity activity, Class<?> nextClass,
			int genreId, String loggenre) {
		Login.context = context;
		this.activity = activity;
		this.genreId = genreId;
		this.nextClass = nextClass;

		this.loggenre = loggenre;
		db = new TodoDbAdapter(Login.context);
		checkInternet = new InternetChecking(activity);

		// The adapter must be open before getUser and is closed again once the cursor is read.
		db.open();
		Cursor cursor = db.getUser();
		// Below Honeycomb the activity is also asked to manage the cursor's lifecycle.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			activity.startManagingCursor(cursor);
		}
		if (cursor.moveToFirst()) {
			imsi = cursor.getString(1);
		} else {
			imsi = "";
		}
		cursor.close();

		db.close();

		// Login starts as soon as the object is built: urls[0] is the endpoint and urls[1] the
		// IMSI from Melon.getIMSI().
		LoginTask loginTask = new LoginTask();
		Utils.executeTask(loginTask, new String[] {
				"http://203.0.113.10:8000/mapi/authentication/ixnelin", Melon.getIMSI() });
	}

	public void saveUser(String imsi, int userId) {
		// cekService does a blocking network call, so this runs from PostLoginTask.doInBackground.
		int[] stat = cekService(userId);
		Utils.setUserProduct(stat);

		db.open();
		db.insertUser(userId, imsi, stat[0], stat[1], stat[2], 1,
				getAutoLogin());
		db.close();
	}

	public void updateUser(String imsi, int userId) {

		int[] stat = cekService(userId);
		Utils.setUserProduct(stat);
		db.open();

		Cursor cur = db.getUser();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			activity.startManagingCursor(cur);
		}

		// The existing row is updated by its own column-0 id; with no row, nothing is written and
		// no Toast appears.
		if (cur.moveToFirst()) {
			if (db.updateUser(cur.getInt(0), userId, imsi, stat[0], stat[1],
					stat[2], 1, getAutoLogin())) {

				// Posted through uiHandler because this method runs on the task's background
				// thread.
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(Melon.getInstance()
								.getApplicationContext(), "Update Succesful",
								Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(Melon.getInstance()
								.getApplicationContext(), "Update Failed",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		cur.close();
		db.close();
	}

	/**
	 * Returns 2 when no row is stored, 1 when column 0 differs from userId, and 3 when the id
	 * matches but column 6 differs from getAutoLogin(). Otherwise it returns 0.
	 */
	public int isDifferentUser(int userId) {
		int bool = 0;

		db.open();
		Cursor cursor = db.getUser();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			activity.startManagingCursor(cursor);
		}
		if (cursor.moveToFirst()) {
			if (userId != cursor.getInt(0)) {
				bool = 1;
			} else {
				if (getAutoLogin() != cursor.getInt(6)) {
					bool = 3;
				}
			}
		} else {
			bool = 2;
		}
		cursor.close();
		db.close();

		return bool;
	}

	/**
	 * Returns {drm, mp3, stream} flags, each 0 or 1. The full response body is joined into one
	 * string and parsed as a JSON array. Any failure, including a parse error, leaves all three at
	 * 0.
	 */
	public int[] cekService(int userId) {
		int[] stat = { 0, 0, 0 };
		try {
			InputStream ins = Splash.conn.httpMelonGet(
					"http://203.0.113.10:8000/mapi/users/" + userId + "/onservice",
					Melon.ClientType.CU, "");

			if (ins != null) {
				// Read from input stream
				BufferedReader buffer = new BufferedReader(
						new InputStreamReader(ins));
				String s;
				String response = "";
				try {
					while ((s = buffer.readLine()) != null) {
						response += s;
					}
				} catch (IOException e) {
					LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(),
							e);
				} finally {
					try {
						buffer.close();
					} catch (IOException e) {
						LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(),
								e);
					}
				}

				LogWrapper.d(TAG, "Response = " + response);
				JSONArray jsr = new JSONArray(response);

				String[] drm = new String[jsr.length()];
				String[] mp3 = new String[jsr.length()];
				String[] stream = new String[jsr.length()];

				for (int i = 0; i < jsr.length(); i++) {
					JSONObject detail = jsr.getJSONObject(i);
					drm[i] = detail.getString("supportDrmYN");
					mp3[i] = detail.getString("supportNonDrmYN");
					stream[i] = detail.getString("supportStreamYN");
					LogWrapper.d(TAG, "DRM Status - " + i + " = " + drm[i]);
					LogWrapper.d(TAG, "MP3 Status - " + i + " = " + mp3[i]);
					LogWrapper.d(TAG, "Stream Status - " + i + " = "
							+ stream[i]);
				}

				// Each flag is 1 if any entry says "Y", ignoring case. For example, supportDrmYN
				// values ["N","y"] give stat[0] = 1, and an empty array gives 0.
				stat[0] = cekStatus(drm, drm.length);
				stat[1] = cekStatus(mp3, mp3.length);
				stat[2] = cekStatus(stream, stream.length);
				LogWrapper.d(TAG, "DRM Status = " + stat[0]);
				LogWrapper.d(TAG, "MP3 Status = " + stat[1]);
				LogWrapper.d(TAG, "Stream Status = " + stat[2]);

			} else {
				// A null stream means no response, so all flags are 0 and the user is told on the
				// UI thread.
				stat[0] = 0;
				stat[1] = 0;
				stat[2] = 0;
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(Melon.getInstance()
								.getApplicationContext(),
								"Error retrieving user status", Toast.LENGTH_LONG)
								.show();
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

	public int cekStatus(String[] status, int length) {
		int st = 0;
		// Once st is 1 it stays 1, so the result is an OR over the first length entries.
		for (int j = 0; j < length; j++) {
			if (status[j].equalsIgnoreCase("Y")) {
				st = 1;
			}
		}
		return st;
	}

	/**
	 * Constant 1, so isDifferentUser returns 3 only when the stored column 6 is not 1.
	 */
	public int getAutoLogin() {
		return 1;
	}

	/**
	 * From Splash or MyPage it clears the saved login and reopens a screen with logClose=1 before
	 * finishing. History and playlist screens just finish, and any other activity is left as is.
	 */
	public void onBackPressed() {
		if (activity.getClass().equals(Splash.class)) {
			Bundle bundle = new Bundle();
			context.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
					.putInt("userId", 0).putInt("logStatus", 0).commit();
			bundle.putInt("logClose", 1);
			Intent myIntent = new Intent(context, MainSwitch.class);
			myIntent.putExtras(bundle);
			context.startActivity(myIntent);
			activity.finish();
		} else if (activity.getClass().equals(DownloadHistory.class)
				|| activity.getClass().equals(MyPlayList.class)) {
			activity.finish();
		} else if (activity.getClass().equals(MyPage.class)) {
			Bundle bundle = new Bundle();
			context.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
					.putInt("userId", 0).putInt("logStatus", 0).commit();
			bundle.putInt("logClose", 1);
			Intent myIntent = new Intent(context, MyPage.class);
			myIntent.putExtras(bundle);
			context.startActivity(myIntent);
			activity.finish();
		}
	}

	/**
	 * Shows a blocking progress dialog, performs the IMSI login in the background, and handles the
	 * reply on the UI thread.
	 */
	private class LoginTask extends
			AsyncTask<String, Void, Hashtable<String, String>> {
		ProgressDialog dialog;
		private final String TAG = LoginTask.class.getName();

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			dialog.setCancelable(false);
			dialog.setMessage("Retrieving data...");
			dialog.show();
		}

		@Override
		protected Hashtable<String, String> doInBackground(String... urls) {
			Hashtable<String, String> ins;
			// When offline it returns null, which onPostExecute treats as a generic error.
			if (checkInternet.isInternetOn()) {
				LogWrapper.d(TAG, "URLmapi : " + urls[0]);
				ins = Splash.conn.httpMelonImsiLogin(urls[0], urls[1]);
			} else
				ins = null;

			return ins;
		}

		@Override
		protected void onPostExecute(Hashtable<String, String> ins) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// The reply table carries "code" and "message". Code "-1" shows the message, "200"
			// continues to PostLoginTask, and anything else is read as an ErrorMapi JSON.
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
										public void onClick(
												DialogInterface dialog, int id) {

										}

									});
					alert = pesan.create();
					alert.show();
				} else if (codeResp.equals("200")) {
					Gson gson = new Gson();
					DataList objs = gson.fromJson(message, DataList.class);
					PostLoginTask poslog = new PostLoginTask(objs);
					Utils.executeTask(poslog);
				} else {
					String alertMessage = "Unknown Error";
					Gson gson = new Gson();
					try {
						ErrorMapi msg = gson.fromJson(message,
								ErrorMapi.class);
						// Code EA001 opens the purchase screen and returns without an alert.
						if (msg.getCode().equals("EA001")) {
							Intent purchaseProdintent = new Intent(
									dialog.getContext(),
									PurchaseProductActivity.class);

							activity.startActivity(purchaseProdintent);
							return;
						}
						// If parsing throws, the alert falls back to "Unknown Error".
						alertMessage = msg.getMessage();
					} catch (Exception e) {
						LogWrapper.e(TAG, "JSON Error Occurred : " + e.getMessage(), e);
					}
					AlertDialog.Builder pesan = new AlertDialog.Builder(context);
					pesan.setMessage(alertMessage)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

										}

									});
					alert = pesan.create();
					alert.show();
				}
			} else {
				AlertDialog.Builder pesan = new AlertDialog.Builder(context);
				pesan.setMessage(
						"Sorry, an error occurred while processing your request")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Only from Splash does OK reset the saved login and move
										// on to nextClass. Elsewhere it only closes the dialog.
										if (activity.getClass().equals(
												Splash.class)) {
											Bundle bundle = new Bundle();
											context.getSharedPreferences(
													"login", Context.MODE_PRIVATE).edit()
													.putInt("userId", 0)
													.putInt("logStatus", 0)
													.commit();
											bundle.putInt("logClose", 1);

											Intent myIntent = new Intent(
													((AlertDialog) dialog)
															.getContext(),
													nextClass);
											myIntent.putExtras(bundle);
											activity.startActivityForResult(
													myIntent, 0);
											activity.finish();
										}
									}

								});
				alert = pesan.create();
				alert.show();
			}

		}
	}

	/**
	 * Stores the logged-in user locally and then routes to the next screen. It is built on the UI
	 * thread, so its dialog is created there.
	 */
	private class PostLoginTask extends AsyncTask<Void, Void, Void> {
		private final ProgressDialog dialog = new ProgressDialog(context);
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
			LogWrapper.d(TAG, "AutoRetention : " + objs.getAutoRetentionYN());
			LogWrapper.d(TAG, "Is product : " + objs.getProductYN());
			userID = objs.getUserId();
			// An id below 1 means a failed login. cancel(true) stops onPostExecute from running,
			// so no preferences are written and no screen changes.
			if (userID < 1) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				cancel(true);

				AlertDialog.Builder pesan = new AlertDialog.Builder(context);
				pesan.setMessage("Username and Password doesn't match")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										alert.cancel();
									}
								});
				alert = pesan.create();
				alert.show();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Only result 2 (no stored row) inserts. Results 0, 1 and 3 all update the existing
			// row.
			if (isDifferentUser(userID) == 1 || isDifferentUser(userID) == 3) {
				updateUser(Melon.getIMSI(), userID);
				LogWrapper.d(TAG, "User Updated");
			} else if (isDifferentUser(userID) == 2) {
				saveUser(Melon.getIMSI(), userID);
				LogWrapper.d(TAG, "User Saved");
			} else {
				updateUser(Melon.getIMSI(), userID);
				LogWrapper.d(TAG, "User Updated");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			if (dialog.isShowing()) {
				dialog.dismiss();

			}

			// Preferences get userId with logStatus 1. The bundle sends type "all" and logClose 1
			// to nextClass.
			Utils.postGCM(objs);

			Bundle bundle = new Bundle();

			bundle.putString("type", "all");
			context.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
					.putInt("userId", userID).putInt("logStatus", 1).commit();
			bundle.putInt("logClose", 1);
			Melon.setAutoRenewal(objs.getAutoRetentionYN());

			if (genreId > 0) {
				bundle.putInt("genreId", genreId);
				bundle.putString("loggenre", loggenre);
			}

			Melon.setProduct(objs.getProductYN().equalsIgnoreCase("y"));
			// Unless getLastIp is "y", ignoring case, the purchase screen opens instead of
			// nextClass and this activity stays open.
			if (objs.getLastIp().equalsIgnoreCase("y") == false) {

				Intent purchaseProdintent = new Intent(dialog.getContext(),
						PurchaseProductActivity.class);

				activity.startActivity(purchaseProdintent);

			} else if (Fragment.class.isAssignableFrom(nextClass)) {
				// A page is a fragment of the screen that asked: that screen stays, now logged in.
			} else {
				Intent myIntent = new Intent(dialog.getContext(),
						nextClass);
				myIntent.putExtras(bundle);
				activity.startActivityForResult(myIntent, 0);
				// After opening nextClass, this activity finishes unless nextClass is MySong,
				// which returns on top of it.
				if (nextClass.equals(MySong.class) == false)
					activity.finish();
			}

		}
	}
}
