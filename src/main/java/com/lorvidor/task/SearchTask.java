/*
 * Fetches one page of songs on a background thread, parses the JSON with Gson into the caller's
 * shared names list, and fills the caller's ListView through an adapter chosen by the type string
 * and the calling activity's class. Pages at offset 0 are also cached in local tables, and those
 * tables are read back for four activity classes when the request gives no stream. The same class
 * also holds account helpers. cekUser may start LoginTask, which on success runs PostLoginTask;
 * that task stores or updates the local user row through isDifferentUser, updateUser and saveUser,
 * and writes login preferences. Each database helper opens db and closes it again before it
 * returns.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvidor.bean.DataList;
import com.lorvidor.bean.DataLists;
import com.lorvidor.bean.ErrorMapi;
import com.lorvidor.bean.SongAdapter;
import com.lorvidor.bean.SongAdapterHistory;
import com.lorvidor.bean.SongAdapterSearch;
import com.lorvidor.bean.SongAdapterSearchAlbum;
import com.lorvidor.bean.SongAdapterSearchArtist;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.http.DownloadHistory;
import com.lorvidor.http.Login;
import com.lorvidor.http.Melon;
import com.lorvidor.http.PurchaseProductActivity;
import com.lorvidor.http.RealTime;
import com.lorvidor.http.Search;
import com.lorvidor.http.SearchByAlbum;
import com.lorvidor.http.SearchByAlbumFragment;
import com.lorvidor.http.SearchByArtistFragment;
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

public class SearchTask extends AsyncTask<Object, Void, InputStream> {
	private final static String TAG = "MelonTask";
	final ProgressDialog dialog;
	InternetChecking checkInternet;
	TodoDbAdapter db;
	Login login;
	Button prev, next;
	Context context;
	Activity activity;
	ListView listView;
	/**
	 * names backs the list adapter and is changed in place, so the adapter sees new rows without
	 * being handed a new list; dataSelected holds songs already chosen and is only read.
	 */
	ArrayList<DataList> names, dataSelected;
	/**
	 * offset and limit come from offlim, totalSize is filled from each response, and genreId comes
	 * from the optional fourth execute argument.
	 */
	int totalSize = 0, offset, limit, genreId;
	/**
	 * The Handler binds to the looper of the thread that builds this task, so updateUser and
	 * cekService can post toasts there while running on a background thread.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Written by PostLoginTask.onPreExecute and read by its later steps and by its preference
	 * write.
	 */
	int userId = 0;
	/**
	 * Selects the adapter branch in onPostExecute; the default empty string falls through to the
	 * plain SongAdapter branch.
	 */
	private String type = "";
	Adapter adapter;
	/**
	 * When true, a response is appended to names and the existing adapter is only notified; when
	 * false, names is cleared first and a fresh adapter is set.
	 */
	boolean isUpdateAdapter = false;
	boolean isLoadMore = true;
	/**
	 * Read only in onPreExecute, so it must be set before execute to hide the progress dialog.
	 */
	public boolean isShowProgress = true;
	/**
	 * Cast to the matching fragment type in the "search", "search_album" and "search_artist"
	 * branches, so it must be of that type for those values of type.
	 */
	Fragment searchFragment;

	/**
	 * Both arrays need at least two elements: offlim holds offset then limit, and prevnext holds
	 * the previous button then the next button.
	 */
	public SearchTask(Context context, Activity activity, ListView listView,
			ArrayList<DataList> names, ArrayList<DataList> dataSelected,
			Button[] prevnext, int[] offlim) {
		this.context = context;
		this.activity = activity;
		this.listView = listView;
		this.offset = offlim[0];
		this.limit = offlim[1];
		this.names = names;
		this.dataSelected = dataSelected;
		this.prev = prevnext[0];
		this.next = prevnext[1];
		dialog = new ProgressDialog(context);
		checkInternet = new InternetChecking(activity);
		db = new TodoDbAdapter(context);
	}

	/**
	 * searchFragment stays null here, so the fragment-based search branches, which cast and call
	 * it, need the constructor that takes a Fragment.
	 */
	public SearchTask(Context context, Activity activity, ListView listView,
			ArrayList<DataList> names, ArrayList<DataList> dataSelected,
			Button[] prevnext, int[] offlim, String type, Adapter adapter, boolean isUpdateAdapter) {
		this(context, activity, listView, names, dataSelected, prevnext, offlim);
		this.type = type;
		this.adapter = adapter;
		this.isUpdateAdapter = isUpdateAdapter;
	}

	public SearchTask(Context context, Activity activity, ListView listView,
			ArrayList<DataList> names, ArrayList<DataList> dataSelected,
			Button[] prevnext, int[] offlim, String type, Adapter adapter, boolean isUpdateAdapter, Fragment search) {
		this(context, activity, listView, names, dataSelected, prevnext, offlim);
		this.type = type;
		this.adapter = adapter;
		this.isUpdateAdapter = isUpdateAdapter;
		this.searchFragment = search;
	}

	protected void onPreExecute() {
		if (isShowProgress) {
			dialog.setMessage("Retrieving data...");
			dialog.show();
		}
	}

	/**
	 * Expects params as URL string, query string and client type, plus an optional numeric genre
	 * id string. Returns null when the device is offline or the request throws, and onPostExecute
	 * treats that null as the cue to use cached data.
	 */
	@Override
	protected InputStream doInBackground(Object... params) {
		if (params.length > 3) {
			// This parse runs outside the try block, so a non-numeric genre string is not caught
			// by the handler below.
			genreId = Integer.parseInt((String) params[3]);
		}
		InputStream ins = null;

		if (checkInternet.isInternetOn()) {
			try {

				String url = (String) params[0];
				String queryString = (String) params[1];
				Melon.ClientType type = (Melon.ClientType) params[2];
				InputStream testStream = new ByteArrayInputStream("test".getBytes());
				LogWrapper.d(TAG, "MelonTask ins = " + testStream.toString());
				LogWrapper.d(TAG, "MelonTask - Authenticate done!");
				// Uses the shared connection held in Splash.conn, so that connection must already
				// exist when this task runs.
				ins = Splash.conn.httpMelonGet(url, type,
						queryString);

			} catch (Exception e) {
				ins = null;
				LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
			}
		}

		return ins;
	}

	/**
	 * Runs on the UI thread. A non-null stream is parsed and shown, with the page buttons updated.
	 * A null stream loads the cached table for the four cached activity classes, and for other
	 * callers shows an error toast unless a search fragment is attached.
	 */
	@Override
	protected void onPostExecute(InputStream ins) {
		if (dialog.isShowing()) {
			try {
				// Dismissing can throw if the window that owns the dialog has gone away, so the
				// failure is only printed.
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (ins != null) {
			Gson gson = new Gson();
			Reader reader = new InputStreamReader(ins);
			try {
				DataLists objs = gson.fromJson(reader, DataLists.class);

				if (!isUpdateAdapter)
					names.clear();

				// When the response has no data list, names may already be cleared but no adapter
				// or button is touched.
				if (objs.getDataList() != null) {
					totalSize = objs.getTotalSize();
					// For example, offset 20, limit 20 and totalSize 35 give 40 >= 35, so Next is
					// hidden; 20 - 20 = 0 is not below zero, so Prev stays visible.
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

					// An empty result shows a blocking alert, except inside the three search
					// fragments, which handle empty results without it.
					if (totalSize == 0) {
						boolean isShowAlert = true;
						if (searchFragment != null && (searchFragment instanceof Search ||
								searchFragment instanceof SearchByAlbumFragment ||
								searchFragment instanceof SearchByArtistFragment)) {
							isShowAlert = false;
						}
						if (isShowAlert) {
							AlertDialog.Builder pesan = new AlertDialog.Builder(context);
							pesan.setMessage("Data Not Found")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Only the two genre activity classes close when OK is
									// pressed; other callers stay open behind the dismissed alert.
									if (activity.getClass().equals(
											SongByGenre.class)
											|| activity.getClass().equals(
													SongByGenreNew.class)) {
										activity.finish();
									}

								}
							});
							AlertDialog alert = pesan.create();
							alert.show();
						}
					} else {
						// Marks each incoming song whose id matches any selected song, so earlier
						// selections stay checked across pages; the nested loop costs one pass
						// over dataSelected per item.
						for (DataList item : objs.getDataList()) {
							for (int i = 0; i < dataSelected.size(); i++) {
								if (dataSelected.get(i).getSongId() == item
										.getSongId()) {
									item.setCheckBefore(true);
								}
							}
							names.add(item);
						}
					}

					// DownloadHistory is checked by activity class before type, so it always gets
					// a fresh history adapter whatever type holds.
					if (activity.getClass().equals(DownloadHistory.class)) {
						SongAdapterHistory adapter = new SongAdapterHistory(context, names, false, offset);
						listView.setAdapter(adapter);
					} else if (type.equals("search")) {
						SongAdapterSearch adapter;
						if (this.adapter == null) {
							adapter = new SongAdapterSearch(context, names, false, false, offset);
						} else {
							adapter = (SongAdapterSearch) this.adapter;
						}
						// In update mode the adapter passed in is assumed to be bound to names
						// already; a newly built one would be notified without being attached to
						// the list.
						if (isUpdateAdapter) {
							adapter.notifyDataSetChanged();
						} else {
							listView.setAdapter(adapter);
						}

						// Load-more stops on an empty page, an empty total, or when offset plus
						// limit passes the total; for example offset 40, limit 20 and total 50
						// give 60 > 50, so it is turned off.
						if (objs.getSize() == 0 || totalSize == 0 || (offset + limit) > totalSize) {
							((Search) searchFragment).setIsLoadMore(false);
						} else {
							((Search) searchFragment).setIsLoadMore(true);
						}

						// saveDB writes only at offset 0 and only for the four cached activity
						// classes, so for other callers this call has no effect.
						saveDB(names);
					} else if (type.equals("search_album")) {
						SongAdapterSearchAlbum adapter;
						if (this.adapter == null) {
							adapter = new SongAdapterSearchAlbum(context, names, false, false, offset);
						} else {
							adapter = (SongAdapterSearchAlbum) this.adapter;
						}
						if (isUpdateAdapter) {
							adapter.notifyDataSetChanged();
						} else {
							listView.setAdapter(adapter);
						}

						if (objs.getSize() == 0 || totalSize == 0 || (offset + limit) > totalSize) {
							((SearchByAlbumFragment) searchFragment).setIsLoadMore(false);
						} else {
							((SearchByAlbumFragment) searchFragment).setIsLoadMore(true);
						}

						saveDB(names);
					} else if (type.equals("search_artist")) {
						SongAdapterSearchArtist adapter;
						if (this.adapter == null) {
							adapter = new SongAdapterSearchArtist(context, names, false, false, offset);
						} else {
							adapter = (SongAdapterSearchArtist) this.adapter;
						}
						if (isUpdateAdapter) {
							adapter.notifyDataSetChanged();
						} else {
							listView.setAdapter(adapter);
						}

						if (objs.getSize() == 0 || totalSize == 0 || (offset + limit) > totalSize) {
							((SearchByArtistFragment) searchFragment).setIsLoadMore(false);
						} else {
							((SearchByArtistFragment) searchFragment).setIsLoadMore(true);
						}
						saveDB(names);
					} else if (type.equals("search_album_activity")) {
						SongAdapterSearch adapter;
						if (this.adapter == null) {
							adapter = new SongAdapterSearch(context, names, false, false, offset);
						} else {
							adapter = (SongAdapterSearch) this.adapter;
						}
						if (isUpdateAdapter) {
							adapter.notifyDataSetChanged();
						} else {
							listView.setAdapter(adapter);
						}
						if (objs.getSize() == 0 || totalSize == 0 || (offset + limit) > totalSize) {
							((SearchByAlbum) activity).setIsLoadMore(false);
						} else {
							((SearchByAlbum) activity).setIsLoadMore(true);
						}
						saveDB(names);

					} else if (type.equals("search_artist_activity")) {
						// The artist-activity branch reuses the album adapter and casts the
						// activity to SearchByAlbum, so the calling activity must be of that
						// class.
						SongAdapterSearchAlbum adapter;
						if (this.adapter == null) {
							adapter = new SongAdapterSearchAlbum(context, names, false, false, offset);
						} else {
							adapter = (SongAdapterSearchAlbum) this.adapter;
						}
						if (isUpdateAdapter) {
							adapter.notifyDataSetChanged();
						} else {
							listView.setAdapter(adapter);
						}
						if (objs.getSize() == 0 || totalSize == 0 || (offset + limit) > totalSize) {
							((SearchByAlbum) activity).setIsLoadMore(false);
						} else {
							((SearchByAlbum) activity).setIsLoadMore(true);
						}
						saveDB(names);

					} else {
						// The default branch always builds a new SongAdapter, ignoring
						// isUpdateAdapter and any adapter passed in.
						SongAdapter adapter = new SongAdapter(context, names, false, false, offset);
						listView.setAdapter(adapter);
						saveDB(names);
					}
				}

			} catch (Exception e) {
				LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
				Utils.showToast(context, "Error retrieving data", true);
			}
		} else {
			// Offline fallback applies only to these four activity classes, each of which has its
			// own cache table written by saveDB.
			if (activity.getClass().equals(RealTime.class)
					|| activity.getClass().equals(Top100.class)
					|| activity.getClass().equals(SongByGenre.class)
					|| activity.getClass().equals(SongByGenreNew.class)) {
				db.open();

				Cursor cursor = null;
				if (activity.getClass().equals(RealTime.class)) {
					cursor = db.getFavorite();
				} else if (activity.getClass().equals(Top100.class)) {
					cursor = db.getTop100();
				} else if (activity.getClass().equals(SongByGenre.class)) {
					cursor = db.getGenre(genreId);
				} else if (activity.getClass().equals(SongByGenreNew.class)) {
					cursor = db.getGenreNew(genreId);
				}
				// Before Honeycomb the activity manages the cursor's lifecycle; from Honeycomb on,
				// it is closed by hand after use further down.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					activity.startManagingCursor(cursor);

				// A cursor that holds rows replaces names; an empty cursor means no cache exists,
				// so the user is asked to check the connection and the activity closes.
				if (cursor.moveToFirst()) {
					names.clear();
					do {
						DataList data = new DataList();
						data.setSongId(cursor.getInt(0));
						data.setSongName(cursor.getString(1));
						data.setArtistName(cursor.getString(2));
						data.setAlbumName(cursor.getString(3));
						if (activity.getClass().equals(SongByGenre.class)
								|| activity.getClass().equals(
										SongByGenreNew.class)) {
							// The genre tables put the genre id before playtime, as in the
							// createGenre calls in saveDB, so playtime is read from column 5 there
							// and from column 4 otherwise.
							data.setPlaytime(cursor.getInt(5));
						} else {
							data.setPlaytime(cursor.getInt(4));
						}

						names.add(data);
					} while (cursor.moveToNext());
					SongAdapter adapter = new SongAdapter(context, names, false, false);
					listView.setAdapter(adapter);

					// Cached data is a single page, so Prev is hidden; the Next button is left in
					// whatever state it had.
					prev.setVisibility(View.GONE);
				} else {
					AlertDialog.Builder pesan = new AlertDialog.Builder(context);
					pesan.setMessage("Please check your internet connection").setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									activity.finish();
								}
							});
					AlertDialog alert = pesan.create();
					alert.show();
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					cursor.close();
				db.close();
			} else {
				// Search fragments get no toast, matching the empty-result rule above.
				boolean isShowAlert = true;
				if (searchFragment != null && (searchFragment instanceof Search ||
						searchFragment instanceof SearchByAlbumFragment ||
						searchFragment instanceof SearchByArtistFragment)) {
					isShowAlert = false;
				}
				if (isShowAlert) {
					Utils.showToast(context, "Error retrieving data", true);
				}
			}
		}

	}

	/**
	 * Stays 0 until onPostExecute has parsed a response that holds a data list.
	 */
	public int getTotalSize() {
		return totalSize;
	}

	/**
	 * Reads the stored user row. When its column 6 flag is 1 it starts LoginTask; otherwise, or
	 * when no row exists, it builds a Login object for the current activity class instead.
	 */
	public void cekUser() {
		db.open();
		Cursor cursor = db.getUser();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			activity.startManagingCursor(cursor);
		if (cursor.moveToFirst()) {
			cursor.getString(1);
			int autoLogin = cursor.getInt(6);
			LogWrapper.d(TAG, "Auto Login : " + cursor.getInt(6));
			if (autoLogin == 1) {
				LoginTask task = new LoginTask();
				task.execute("http://203.0.113.10:8000/mapi/authentication/ixnelin",
						Melon.getIMSI());
			} else {
				login = new Login(context, activity, activity.getClass(), 0, null);
			}
		} else {
			login = new Login(context, activity, activity.getClass(), 0, null);
		}

		db.close();
	}

	/**
	 * Replaces the cache table that matches the activity class with the given list, so reading the
	 * cache later returns the last first page. Pages after the first are never stored, and other
	 * activity classes write nothing.
	 */
	public void saveDB(ArrayList<DataList> data) {
		if (offset == 0) {
			db.open();
			if (activity.getClass().equals(Top100.class)) {
				db.deleteTop100();
				for (int i = 0; i < data.size(); i++) {
					db.createTop100(data.get(i).getSongId(), data.get(i)
							.getSongName(), data.get(i).getArtistName(), data
							.get(i).getAlbumName(), data.get(i).getPlaytime());
				}
				LogWrapper.d(TAG, "tb_song_top100 added");
			} else if (activity.getClass().equals(RealTime.class)) {
				db.deleteFavorite();
				for (int i = 0; i < data.size(); i++) {
					db.createFavorite(data.get(i).getSongId(), data.get(i)
							.getSongName(), data.get(i).getArtistName(), data
							.get(i).getAlbumName(), data.get(i).getPlaytime());
				}
				LogWrapper.d(TAG, "tb_song_favorite added");
			} else if (activity.getClass().equals(SongByGenre.class)) {
				db.deleteGenre(genreId);
				for (int i = 0; i < data.size(); i++) {
					db.createGenre(data.get(i).getSongId(), data.get(i)
							.getSongName(), data.get(i).getArtistName(), data
							.get(i).getAlbumName(), genreId, data.get(i)
							.getPlaytime());
				}
				LogWrapper.d(TAG, "tb_song_genre added; genre : " + genreId);
			} else if (activity.getClass().equals(SongByGenreNew.class)) {
				db.deleteGenreNew(genreId);
				for (int i = 0; i < data.size(); i++) {
					db.createGenreNew(data.get(i).getSongId(), data.get(i)
							.getSongName(), data.get(i).getArtistName(), data
							.get(i).getAlbumName(), genreId, data.get(i)
							.getPlaytime());
				}
				LogWrapper.d(TAG, "tb_song_genre_new added; genre : " + genreId);
			}
			db.close();
		}
	}

	// Check apakah user yang login sama dengan database
	public int isDifferentUser(int Id) {
		// Returns 0 when the stored id matches and its column 6 flag equals getAutoLogin, 1 when
		// the stored id differs, 2 when no user row exists, and 3 when the id matches but the flag
		// differs.
		int result = 0;
		db.open();
		Cursor cursor = db.getUser();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			activity.startManagingCursor(cursor);
		if (cursor.moveToFirst()) {
			if (Id != cursor.getInt(0)) {
				result = 1;
			} else {
				if (getAutoLogin() != cursor.getInt(6)) {
					result = 3;
				}
			}
		} else {
			result = 2;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			cursor.close();
		db.close();
		return result;
	}

	// Check Auto Login
	public int getAutoLogin() {
		// Always returns 1, so every user row written by updateUser and saveUser stores 1 in that
		// field, and isDifferentUser returns 3 only when the stored value is not 1.
		return 1;
	}

	// Update status user
	public void updateUser(String imsi, int Id) {
		// cekService makes a blocking network call, so this method must run off the UI thread, as
		// it does from PostLoginTask.doInBackground.
		int[] stat = cekService(Id);
		Utils.setUserProduct(stat);
		db.open();
		Cursor cursor = db.getUser();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			activity.startManagingCursor(cursor);
		if (cursor.moveToFirst()) {
			// The row is matched by the id already stored, so a different user's data overwrites
			// the single stored user row.
			if (db.updateUser(cursor.getInt(0), Id, imsi, stat[0], stat[1], stat[2], 1,
					getAutoLogin())) {
				// Toasts are posted through uiHandler because this code runs on a background
				// thread.
				uiHandler.post(new Runnable() {
					public void run() {
						// Show Toast
						Toast.makeText(Melon.getInstance().getApplicationContext(),
								"Update Succesful", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				uiHandler.post(new Runnable() {
					public void run() {
						// Show Toast
						Toast.makeText(Melon.getInstance().getApplicationContext(),
								"Update Failed", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		db.close();
	}

	// Cek service yg dimiliki oleh pelanggan
	public int[] cekService(int Id) {
		int[] stat = { 0, 0, 0 };
		try {
			InputStream ins = Splash.conn.httpMelonGet(
					"http://203.0.113.10:8000/mapi/users/" + Id + "/onservice",
					Melon.ClientType.CU, "");
			if (ins != null) {
				BufferedReader buffer = new BufferedReader(
						new InputStreamReader(ins));
				String response = "";
				String s = "";
				try {
					// A read failure keeps whatever text was read so far, and the JSON parse below
					// then works on that partial text.
					while ((s = buffer.readLine()) != null) {
						response += s;
					}
				} catch (IOException e) {
					LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e);
				}
				LogWrapper.d(TAG, "Response = " + response);

				// The response must be a JSON array; an object or partial text throws, and the
				// outer catch turns that into all-zero flags.
				JSONArray jArray = new JSONArray(response);
				String[] drm = new String[jArray.length()];
				String[] mp3 = new String[jArray.length()];
				String[] stream = new String[jArray.length()];
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject detail = jArray.getJSONObject(i);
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
			} else {
				stat[0] = 0;
				stat[1] = 0;
				stat[2] = 0;
				uiHandler.post(new Runnable() {
					public void run() {
						// Show Toast
						Toast.makeText(Melon.getInstance().getApplicationContext(),
								"Error retrieving user status", Toast.LENGTH_LONG).show();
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

	// Cek status active service pelanggan
	public int cekStatus(String[] status, int length) {
		int st = 0;
		for (int i = 0; i < length; i++) {
			if (status[i].equalsIgnoreCase("Y")) {
				st = 1;
			}
		}
		return st;
	}

	// Save user ke database
	public void saveUser(String imsi, int Id) {
		int[] stat = cekService(Id);
		Utils.setUserProduct(stat);
		db.open();
		db.insertUser(Id, imsi, stat[0], stat[1], stat[2], 1, getAutoLogin());
		db.close();
	}

	/**
	 * Logs in on a background thread with the URL and identifier from cekUser. The result map
	 * holds a "code" and a "message": "-1" shows the message and closes the activity, "200" hands
	 * the decoded user to PostLoginTask, and other codes are decoded as an error object.
	 */
	private class LoginTask extends AsyncTask<String, Void, Hashtable<String, String>> {
		private final String TAG = LoginTask.class.getName();
		private final ProgressDialog dialog = new ProgressDialog(context);
		AlertDialog alert;

		protected void onPreExecute() {
			dialog.setMessage("Retrieving data...");
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected Hashtable<String, String> doInBackground(String... s) {
			LogWrapper.d(TAG, "Login - Authenticate done!");
			LogWrapper.d(TAG, "URLmapi : " + s[0]);
			// s[0] is the login URL and s[1] the identifier passed by cekUser.
			return Splash.conn.httpMelonImsiLogin(s[0], s[1]);
		}

		protected void onPostExecute(Hashtable<String, String> ins) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// A null or empty result gives a generic alert that closes the activity when OK is
			// pressed.
			if (ins != null && ins.size() > 0) {
				String codeResp = ins.get("code");
				String message = ins.get("message");
				LogWrapper.d(TAG, "Message : " + message);

				LogWrapper.d(TAG, "CodeResp : " + codeResp);
				// codeResp is used without a null check, so the map must contain a "code" entry.
				if (codeResp.equals("-1")) {
					AlertDialog.Builder pesan = new AlertDialog.Builder(context);
					pesan.setMessage(message)
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									activity.finish();
								}
							});
					alert = pesan.create();
					alert.show();
				} else if (codeResp.equals("200")) {

					Gson gson = new Gson();
					DataList objs = gson.fromJson(message, DataList.class);

					PostLoginTask task = new PostLoginTask(objs);
					task.execute();
				} else {
					Gson gson = new Gson();
					String alertMessage;
					try {
						ErrorMapi msg = gson.fromJson(message, ErrorMapi.class);

						// Error code "EA001" opens the purchase screen and returns early, so no
						// alert is shown and the activity stays open.
						if (msg.getCode().equals("EA001")) {
							Intent purchaseProdintent = new Intent(dialog.getContext(),
									PurchaseProductActivity.class);
							activity.startActivity(purchaseProdintent);
							return;
						}
						alertMessage = msg.getMessage();
					} catch (Exception e) {
						LogWrapper.e(TAG, "JSON Error Occurred : " + e.getMessage(), e);
						alertMessage = "Unknown Error";
					}
					AlertDialog.Builder pesan = new AlertDialog.Builder(context);
					pesan.setMessage(alertMessage)
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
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
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						});
				alert = pesan.create();
				alert.show();
			}
		}

	}

	/**
	 * Finishes a successful login. It checks the user id before the background step, syncs the
	 * local user row in the background, then records login state and opens either the purchase
	 * screen or a fresh copy of the current activity.
	 */
	private class PostLoginTask extends AsyncTask<Void, Void, Void> {
		private DataList objs;
		private final String TAG = PostLoginTask.class.getName();
		private final ProgressDialog dialog = new ProgressDialog(context);
		private AlertDialog alert;

		public PostLoginTask(DataList objs) {
			this.objs = objs;
		}

		protected void onPreExecute() {
			dialog.setMessage("Updating user data...");
			dialog.setCancelable(false);
			dialog.show();
			LogWrapper.d(TAG, "AutoRetention : " + objs.getAutoRetentionYN());
			LogWrapper.d(TAG, "Is product : " + objs.getProductYN());
			userId = objs.getUserId();
			// Login failed
			if (userId < 1) {
				if (dialog.isShowing())
					dialog.dismiss();
				cancel(true);

				AlertDialog.Builder pesan = new AlertDialog.Builder(context);
				pesan.setMessage("Username and Password doesn't match")
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alert.cancel();
							}
						});
				alert = pesan.create();
				alert.show();
			}

		}

		protected Void doInBackground(Void... v) {
			// Save or update data on database
			if (isDifferentUser(userId) == 1 || isDifferentUser(userId) == 3) {
				updateUser(Melon.getIMSI(), userId);
				LogWrapper.d(TAG, "User Updated");
			} else if (isDifferentUser(userId) == 2) {
				saveUser(Melon.getIMSI(), userId);
				LogWrapper.d(TAG, "User Saved");
			} else {
				updateUser(Melon.getIMSI(), userId);
				LogWrapper.d(TAG, "User Updated");
			}
			return null;
		}

		protected void onPostExecute(Void v) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// Post User ID to GCM
			Utils.postGCM(objs);
			Intent myIntent;

			Bundle bundle = new Bundle();

			// commit writes synchronously on the UI thread; userId and logStatus 1 mark the user
			// as logged in for other screens that read the "login" preferences.
			context.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
					.putInt("userId", userId)
					.putInt("logStatus", 1)
					.commit();
			bundle.putInt("logClose", 1);

			Melon.setAutoRenewal(objs.getAutoRetentionYN());
			// Any value other than "y" in either case, including "n", sets the product flag to
			// false; a null value would throw here.
			Melon.setProduct(objs.getProductYN().equalsIgnoreCase("y") ? true
					: false);

			// When getLastIp is not "y" the purchase screen opens and the current activity stays;
			// otherwise the same activity class restarts with logClose set to 1 and the current
			// copy finishes.
			if (!objs.getLastIp().equalsIgnoreCase("y")) {
				Intent purchaseProdintent = new Intent(dialog.getContext(),
						PurchaseProductActivity.class);
				activity.startActivity(purchaseProdintent);
			} else {
				myIntent = new Intent(dialog.getContext(), activity.getClass());
				myIntent.putExtras(bundle);
				activity.startActivityForResult(myIntent, 0);
				activity.finish();
			}
		}
	}
}
