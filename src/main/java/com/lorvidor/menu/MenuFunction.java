package com.lorvidor.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvidor.bean.DataList;
import com.lorvidor.bean.ErrorMapi;
import com.lorvidor.bean.PlayListAdapter;
import com.lorvidor.bean.PlayListAdapterDialog;
import com.lorvidor.bean.Song;
import com.lorvidor.bean.SongAdapter;
import com.lorvidor.bean.SongAdapterAddList;
import com.lorvidor.bean.SongAdapterList;
import com.lorvidor.bean.SongParcelable;
import com.lorvidor.bean.SongParcelableMySong;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.fermyth.ScreenAbout;
import com.lorvidor.fermyth.db.dbFunct;
import com.lorvidor.http.Login;
import com.lorvidor.http.MainSwitch;
import com.lorvidor.http.Melon;
import com.lorvidor.http.MyPlayList;
import com.lorvidor.http.PurchaseProductActivity;
import com.lorvidor.http.Setting;
import com.lorvidor.http.SongByAndroidPlaylist;
import com.lorvidor.http.SongDetail;
import com.lorvidor.http.Splash;
import com.lorvidor.task.InternetChecking;
import com.lorvidor.util.FilenameFilterManager;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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

public class MenuFunction  {

	private static final String TAG = "MenuFunction";
	/**
	 * The cursor field is reassigned and closed within each of doMenuNowPlaying, checkNowPlaying
	 * and changeNowPlaying, so it carries no state from one call to the next.
	 */
	SharedPreferences pref;
	Cursor cursor;
	/**
	 * Holds the alert shown most recently. PostLoginTask's OK handler cancels the dialog through
	 * this field, so it must point at that alert when the button is pressed.
	 */
	AlertDialog alert;
	
	Login login;
	/**
	 * Put into the bundle of most screens this class starts. PostLoginTask overwrites it with the
	 * id returned by the server, even when that id is below 1.
	 */
	int userId;
	int logStatus;
	/**
	 * Base folder for songs with no stored file path. Such a song gets PATH + songId + "-" + a
	 * cleaned song name in doMenuNowPlaying and changeNowPlaying. The Song objects built in the
	 * add-song pickers get only PATH + songId.
	 */
	String PATH = Environment.getExternalStorageDirectory() + "/download/melon/";
	/**
	 * Both add-song pickers append one Song per listed row, and nothing in this class clears it,
	 * so calling the pickers repeatedly keeps adding entries.
	 */
	SongParcelable dataParcer = new SongParcelable();
	SongParcelableMySong dataParcer3 = new SongParcelableMySong();
	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs
	 * MenuFunction. Background code posts its toasts through this handler so they are shown on
	 * that thread.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Starts as "". It becomes "yes" when the sleep dialog starts a timer and "no" when it stops
	 * one. createSleepDialog treats any value other than "" or "no" as a running timer. The value
	 * lives only in this instance and is not read back from the "sleep" preferences.
	 */
	String statusSleep = "";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options ;
	private RelativeLayout layoutNowPlaying;
	private FrameLayout contentLayout;
	private LinearLayout navigationLayout;
	/**
	 * Id of the song the footer is currently showing. checkNowPlaying redraws the footer only when
	 * the now-playing id differs from this value.
	 */
	int currSongId = 0;
	/**
	 * checkNowPlaying schedules its next run only while this is true. stopTimer clears it, which
	 * ends the chain after the callback already posted has run once.
	 */
	private boolean isRunTimer = false;
	private final Handler handler = new Handler();
	
	/**
	 * A single adapter serves every method and inner task. Each use pairs open() with close(), so
	 * code must not expect the database to stay open between calls.
	 */
	private TodoDbAdapter dbHelper;
	InternetChecking checkInternet;
	Context context;
	Activity activity;
	
	/**
	 * Keeps the caller's context for building dialogs and its activity for starting screens. The
	 * image options show the melon drawable while loading, for an empty URI and on failure, and
	 * cache covers in memory and on disc.
	 */
	public MenuFunction(Context context, Activity activity, int userId, int logStatus) {
		this.context = context;
		this.activity = activity;
		this.userId = userId;
		this.logStatus = logStatus;
		dbHelper = new TodoDbAdapter(context);
		checkInternet = new InternetChecking(activity);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.melon)
				.showImageForEmptyUri(R.drawable.melon)
				.showImageOnFail(R.drawable.melon)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
	}
	
	/**
	 * Returns to MainSwitch with logClose set to 1. FLAG_ACTIVITY_CLEAR_TOP finishes any
	 * activities above an existing MainSwitch in the task instead of stacking a new copy.
	 */
	public void doMenuMelon(){
		Bundle bundle =new Bundle();
		bundle.putInt("userId", userId);
		bundle.putInt("logStatus", logStatus);
		bundle.putInt("logClose", 1);
		Intent myIntent = new Intent(context, MainSwitch.class);
    	myIntent.putExtras(bundle);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
		activity.startActivity(myIntent);		
	}
	
	/**
	 * Logs out and returns to MainSwitch. If the "download" preferences hold status 1, the user
	 * must confirm first, and answering No leaves everything as it was. Both paths clear the
	 * stored login and sleep values before navigating.
	 */
	public void doMenuClose(){
		if(context.getSharedPreferences("download", Context.MODE_PRIVATE).getInt("status", 0) == 1){
			AlertDialog.Builder pesan = new AlertDialog.Builder(context);
			pesan.setMessage("There is still download on progress. Do you want to exit anyway?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Only the confirmed path, taken while a download is running,
									// cancels notification 285. The path with no running download
									// does not touch notifications.
									NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
									 mNM.cancel(285);
									 // commit() writes the zeroed login and sleep values
									 // synchronously, so they are stored before MainSwitch is
									 // started below.
									 context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putInt("userId", 0).putInt("logStatus", 0).commit();
									 context.getSharedPreferences("sleep", Context.MODE_PRIVATE).edit().putInt("sleeptime", 0).putInt("sleepStat", 0).commit();
										
										Bundle bundle =new Bundle();
										// The bundle still carries this instance's userId and
										// logStatus, not the zeros that were just written to
										// preferences.
										bundle.putInt("userId", userId);
										bundle.putInt("logStatus", logStatus);
										Intent myIntent = new Intent(context, MainSwitch.class);
								    	myIntent.putExtras(bundle);
										myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
										activity.startActivity(myIntent);
										
									
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// do nothing
								}
							});
			alert = pesan.create();
			alert.show();
		} else{
			context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putInt("userId", 0).putInt("logStatus", 0).commit();
			context.getSharedPreferences("sleep", Context.MODE_PRIVATE).edit().putInt("sleeptime", 0).putInt("sleepStat", 0).commit();
			
			Bundle bundle =new Bundle();
			bundle.putInt("userId", userId);
			bundle.putInt("logStatus", logStatus);
			Intent myIntent = new Intent(context, MainSwitch.class);
	    	myIntent.putExtras(bundle);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
			activity.startActivity(myIntent);
		}
	}
	
	/**
	 * Opens SongDetail for the song marked as now playing. It reads that row's id, name (1),
	 * artist (3), file (5), album id (6), album name (7) and column 12, then finds the song's
	 * position in the full playing list. If that list is empty, it shows a toast and navigates
	 * nowhere.
	 */
	public void doMenuNowPlaying(){
		dbHelper.open();
		cursor = dbHelper.fetchNowPlaying();{
			
			// startManagingCursor is used only below Honeycomb. On every version the cursor is
			// still closed explicitly further down.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				activity.startManagingCursor(cursor);
			}
			
			int i = 0;
			int songId = 0;
			Bundle bundle = new Bundle();
			if (cursor.moveToFirst()){
				bundle.putInt("songId",cursor.getInt(0));
				
				songId = cursor.getInt(0);

				// A non-empty file column means a stored file. Column 12 is then split on ":" into
				// slfFile and fullTrack, so a value "A:B" gives slfFile "A" and fullTrack "B".
				String file = cursor.getString(5);
				if (!file.equalsIgnoreCase("")) {
					bundle.putString("fileName", file);
					bundle.putString("slfFile", cursor.getString(12).split(
							":")[0]);
					bundle.putString("fullTrack", cursor.getString(12)
							.split(":")[1]);
				} else {
					// With no stored file, the name is built instead. For song 42 named "Hello"
					// the result is PATH + "42-" + getCleanFileName("Hello", false).
					bundle.putString("fileName", PATH + cursor.getInt(0) + "-"
							+ FilenameFilterManager.getCleanFileName(
									cursor.getString(1), false));
				}
				bundle.putString("songName",cursor.getString(1));
				bundle.putString("albumName",cursor.getString(7));
				bundle.putString("artistName", cursor.getString(3));
				bundle.putInt("albumID",cursor.getInt(6));
			}				
							
			cursor.close();
			dbHelper.close();
			
			dbHelper.open();
			cursor = dbHelper.fetchAllPlaying();			
			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				activity.startManagingCursor(cursor);
			}

			// pos becomes the index of songId in the playing order. For example, if the rows are
			// 7, 42, 9 and songId is 42, pos is 1. If the id appears twice, the later match
			// overwrites the earlier one. If no row matches, pos is left out of the bundle.
			if (cursor.moveToFirst()) {
				do {

					if (songId == cursor.getInt(0)) {
						bundle.putInt("pos", i);
						
					}
					i++;
				} while (cursor.moveToNext());
				dbHelper.close();
				cursor.close();
				
				// restart is 0 when Melon already holds a SongDetail instance and 1 otherwise, so
				// the detail screen can tell whether playback state already exists.
				if(Melon.getInstance().getSongDetail() != null){
					bundle.putInt("restart", 0);
				}else{
					bundle.putInt("restart", 1);
				}

				
				Intent myIntent = new Intent(context, SongDetail.class);				
				myIntent.putExtras(bundle);
				// SINGLE_TOP together with REORDER_TO_FRONT brings an existing SongDetail forward
				// instead of creating another copy on the back stack.
				myIntent
						.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);				
				activity.startActivity(myIntent);

			}
			else{
				cursor.close();
				dbHelper.close();
				Toast.makeText(context, "Please select song to play", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	public void doMenuAbout() {
		Intent myIntent;

		myIntent = new Intent(context, ScreenAbout.class);
		activity.startActivity(myIntent);

	}
	
	public void doMenuSetting() {
		Bundle bundle =new Bundle();
		bundle.putInt("userId", userId);
		bundle.putInt("logStatus", logStatus);
		Intent myIntent = new Intent(context, Setting.class);
    	myIntent.putExtras(bundle);
		activity.startActivity(myIntent);

	}

	/**
	 * Adds every row not already in dataSelected and marks it checked. contains relies on DataList
	 * equality, so a row equal to one already selected is skipped. A new SongAdapter built with
	 * selectAll true then replaces the list's adapter.
	 */
	public void doMenuSelectAll(
			ArrayList<DataList> dataSelected,ArrayList<DataList> names,ListView lv) {
		Boolean selectAll = true;
        for(int i=0; i<names.size(); i++){
			if (!dataSelected.contains(names.get(i))) {
				names.get(i).setCheckBefore(true);
				dataSelected.add(names.get(i));
			}
        }
        
		SongAdapter adapter1 = new SongAdapter(activity,names,selectAll,false);
		adapter1.notifyDataSetChanged();
		lv.setAdapter(adapter1);
	}
	
	/**
	 * Empties dataSelected entirely, including entries that are not in names, and unchecks every
	 * row before rebuilding the adapter with selectAll false.
	 */
	public void doMenuDeselectAll(
			ArrayList<DataList> dataSelected,ArrayList<DataList> names,ListView lv) {
		Boolean selectAll = false;
		
		dataSelected.clear();
		
		for(DataList name : names) {
			name.setCheckBefore(false);;
		}
		
		SongAdapter adapter1 = new SongAdapter(activity,names, selectAll, false);
		adapter1.notifyDataSetChanged();
		lv.setAdapter(adapter1);
	}
	
	/**
	 * Same selection logic as doMenuSelectAll, but the list is redrawn with SongAdapterList.
	 */
	public void doMenuSelectAllList(
			ArrayList<DataList> dataSelected,ArrayList<DataList> names,ListView lv) {
		Boolean selectAll = true;
        for(int i=0; i<names.size(); i++){
			if (!dataSelected.contains(names.get(i))) {
				names.get(i).setCheckBefore(true);
				dataSelected.add(names.get(i));
			}
        }	
		SongAdapterList adapter1 = new SongAdapterList(activity,names,selectAll,false);
		adapter1.notifyDataSetChanged();
		lv.setAdapter(adapter1);
	}
	
	/**
	 * Same as doMenuDeselectAll, but the list is redrawn with SongAdapterList.
	 */
	public void doMenuDeselectAllList(
			ArrayList<DataList> dataSelected,ArrayList<DataList> names,ListView lv) {
		Boolean selectAll = false;
		
		dataSelected.clear();
		
		for(DataList name : names) {
			name.setCheckBefore(false);;
		}
		
		SongAdapterList adapter1 = new SongAdapterList(activity,names, selectAll,false);
		adapter1.notifyDataSetChanged();
		lv.setAdapter(adapter1);
	}
	
	public void doMenuSleep(){
		createSleepDialog createSleep = new createSleepDialog(context);
		createSleep.show();
	}
	
	/**
	 * Passes a null selection, so pressing OK in the dialog opens the server song picker
	 * (showAddSongToPlaylist) instead of creating the playlist straight away.
	 */
	public void doMenuCreatePlaylist(Class<?> cl){
		createPlaylistDialog createPlaylist = new createPlaylistDialog(context, cl, null);
		createPlaylist.show();
	}
	
	/**
	 * The full publish URL is built here from userId and playlistId. PlaylistTask's "Share" branch
	 * sends urls[0] unchanged to httpMelonPost.
	 */
	public void doMenuSharePlaylist(int playlistId, Class<?> nextClass){
		PlaylistTask task = new PlaylistTask("Share");
		Utils.executeTask(task, "http://203.0.113.10:8000/mapi/" + userId + "/playlists/" + playlistId + "/publish");
	}
	
	/**
	 * Scrap and Delete pass the id as text, and PlaylistTask parses it back with Integer.parseInt
	 * before calling the server.
	 */
	public void doMenuScrapPlaylist(int playlistId){
		PlaylistTask task = new PlaylistTask("Scrap");
		Utils.executeTask(task, Integer.toString(playlistId));
	}
	
	public void doMenuDeletePlaylist(int playlistId){
		PlaylistTask task = new PlaylistTask("Delete");
		Utils.executeTask(task, Integer.toString(playlistId));
	}
	
	public void doMenuRenamePlaylist(int playlistId, String strPlaylistName){
		renamePlaylistDialog renamePlaylist = new renamePlaylistDialog(context, playlistId, strPlaylistName);
		renamePlaylist.show();
	}
	
	public void doMenuAddToPlaylist(Class<?> cl, ArrayList<DataList> playList, ArrayList<DataList> dataSelected,String songId) {
		ShowPlaylistDialogTask task = new ShowPlaylistDialogTask(cl, dataSelected, playList);
		Utils.executeTask(task);
	}
	
	public void doMenuAddToLocalPlaylist(Class<?> cl, ArrayList<DataList> playList, ArrayList<DataList> dataSelected,String songId) {
		ShowLocalPlaylistDialogTask task = new ShowLocalPlaylistDialogTask(cl, dataSelected, playList);
		task.execute();
	}
	
	/**
	 * Fetches the user's own server playlists and prepares a chooser. doInBackground returns "0"
	 * for offline, an error or an exception, "1" when there are no playlists, "2" when the chooser
	 * is ready, and "3" when the server replies with statusCode 403. onPostExecute maps these
	 * codes to a create prompt, the chooser, cekUser or an error alert.
	 */
	private class ShowPlaylistDialogTask extends AsyncTask<String,Void,String> {
		private final String TAG = ShowPlaylistDialogTask.class.getName();
		private final ProgressDialog dialog = new ProgressDialog(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		Class<?> cl;
		Dialog playDialog;
		ArrayList<DataList> dataSelected;
		ArrayList<DataList> playList;

		public ShowPlaylistDialogTask(Class<?> cl,
				ArrayList<DataList> dataSelected, ArrayList<DataList> playList) {
			this.cl = cl;
			this.dataSelected = dataSelected;
			this.playList = playList;
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Please wait...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			String result = "0";

			// The builder is only configured here. create() and show() happen in onPostExecute,
			// and only for result "2".
			builder.setTitle("Add To Playlist");
			builder.setPositiveButton("Create New Playlist",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							createPlaylistDialog createPlaylist = new createPlaylistDialog(
									context, cl, dataSelected);
							createPlaylist.show();
						}
					});
			ListView modeList = new ListView(context);
			
			if (checkInternet.isInternetOn()) {

				try {

					new ByteArrayInputStream("test".getBytes());

					LogWrapper.d(TAG, "MenuFunction - Authenticate done!");
					// Requests the playlist list with "&playlistType=MY" as the extra query. A
					// null stream leaves result "0".
					InputStream ins = Splash.conn.httpMelonGet(
							"http://203.0.113.10:8000/mapi/" + userId
									+ "/playlists",
							Melon.ClientType.CU,
							"&playlistType=MY");
					BufferedReader buffer;
					String response = "";
					if (ins != null) {
						String s;
						buffer = new BufferedReader(
								new InputStreamReader(ins));
						response = "";
						try {
							// Lines are joined with no separator, which leaves the JSON text
							// parseable.
							while ((s = buffer.readLine()) != null) {
								response += s;
							}
						} catch (IOException e) {
							LogWrapper.e(TAG,
									"IOException Occurred : "
											+ e.getMessage(), e);
						}
						buffer.close();
						LogWrapper.d(TAG, "Response = " + response);
						JSONObject json = new JSONObject(response);
						
						// A body that contains statusCode is an error object. 403 becomes "3",
						// which triggers re-authentication. Any other status is logged and becomes
						// "0".
						if (json.has("statusCode")) {
							if (json.getInt("statusCode") == 403) {
								result = "3";
							} else {
								result = "0";
								LogWrapper.e(TAG,
										"Add2Playlist Error : "
												+ json.toString());
							}
						} else {
							// On a non-empty list, playList is cleared and refilled from dataList.
							// Each entry gets its name, id, scrap and shared flags and the "my"
							// icon.
							if (json.getInt("size") > 0) {
								JSONArray jsr = json
										.getJSONArray("dataList");
								playList.clear();
								for (int i = 0; i < jsr.length(); i++) {
									DataList dl = new DataList();
									dl.setPlaylistName(jsr.getJSONObject(i)
											.getString("playlistName"));
									dl.setPlaylistId(jsr.getJSONObject(i)
											.getInt("playlistId"));
									dl.setScrapPlaylistYN(jsr
											.getJSONObject(i).getString(
													"scrapPlaylistYN"));
									dl.setSharedPlaylistYN(jsr
											.getJSONObject(i).getString(
													"sharedPlaylistYN"));
									dl.setImagelist(R.drawable.my);
									playList.add(dl);
								}
								PlayListAdapterDialog playListAdapter = new PlayListAdapterDialog(
										context, playList);
								modeList.setAdapter(playListAdapter);
								builder.setView(modeList);
								// Joins the selected song ids with commas. Ids 5, 9 and 12 give
								// "5,9,12", and an empty selection gives "".
								String songID = "";
								for (int i = 0; i < dataSelected.size(); i++) {
									if (i > 0) {
										songID = songID
												+ ","
												+ dataSelected.get(i)
														.getSongId();
									} else {
										songID = songID
												+ dataSelected.get(i)
														.getSongId();
									}
								}
								final String song = songID;
								// Tapping a playlist runs PlayListAddTask with (playlistId, "",
								// song ids) and closes the chooser. playDialog is assigned in
								// onPostExecute before the list can be tapped.
								modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										LogWrapper.d(
												TAG,
												"Playlist Id : "
														+ playList
																.get(arg2)
																.getPlaylistId()
														+ " - Playlist Name : "
														+ playList
																.get(arg2)
																.getPlaylistName());

										PlayListAddTask task = new PlayListAddTask();
										Utils.executeTask(task,
												playList.get(arg2)
														.getPlaylistId()
														+ "", "", song);
										if (playDialog.isShowing()) {
											playDialog.dismiss();
										}
									}
								});
								result = "2";
							} else {
								result = "1";
							}
						}
					} else {
						result = "0";
					}

				} catch (Exception e) {
					LogWrapper.e(TAG,
							"MenuFunction doMenuAdd2Playlist error : "
									+ e.toString());
				}
			} else {
				result = "0";
				// Offline, a toast is posted through uiHandler. The "0" result then also produces
				// the "Error retrieving data" alert in onPostExecute.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "No Internet Connection",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			return result;
		}

		@Override
		protected void onPostExecute(String entity) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// With no playlists, Yes opens createPlaylistDialog with the current selection, so the
			// new server playlist is created directly with those songs.
			if (entity.equals("1")) {
				AlertDialog.Builder pesan = new AlertDialog.Builder(context);
				pesan.setMessage("No Playlist! Do you want to create one?")
						.setCancelable(false)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int id) {
										
										createPlaylistDialog createPlaylist = new createPlaylistDialog(
												context, cl, dataSelected);
										createPlaylist.show();
										
									}
								})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
										// do nothing
									}
								});
				alert = pesan.create();
				alert.show();
			} else if (entity.equals("2")) {
				playDialog = builder.create();
				playDialog.show();
			}else if (entity.equals("3")) {
				cekUser();
			} else {
				AlertDialog.Builder pesan = new AlertDialog.Builder(context);
				pesan.setMessage("Error retrieving data").setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});
				AlertDialog alert = pesan.create();
				alert.show();
			}
		}
	}
	
	private class ShowLocalPlaylistDialogTask extends AsyncTask<String,Void,String> {
		private final String TAG = ShowPlaylistDialogTask.class.getName();
		private final ProgressDialog dialog = new ProgressDialog(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		Class<?> cl;
		Dialog playDialog;
		ArrayList<DataList> dataSelected;
		ArrayList<DataList> playList;

		public ShowLocalPlaylistDialogTask(Class<?> cl,ArrayList<DataList> dataSelected, ArrayList<DataList> playList) {
			this.cl = cl;
			this.dataSelected = dataSelected;
			this.playList = playList;
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Please wait...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			String result = "0";
			
			// Inflates choose_playlist with Melon's application instance as context and no parent
			// view. The inflated view holds both the list and the createOk button.
			View view = LayoutInflater.from(Melon.getInstance()).inflate(R.layout.choose_playlist, null,false);
			ListView modeList = (ListView)view.findViewById(R.id.listSong);
			
			dbHelper.open();
			Cursor c1 = dbHelper.getAllPlaylist();
			
			// Rows give the playlist id in column 0 and the name in column 1. playList is cleared
			// only when at least one row exists.
			if (c1.moveToFirst()) {
				playList.clear();
				do{
					DataList dl = new DataList();
					dl.setPlaylistId(c1.getInt(0));
					dl.setPlaylistName(c1.getString(1));
					dl.setImagelist(R.drawable.bbplaylist);
					
					playList.add(dl);
				}
				while(c1.moveToNext());
				PlayListAdapter adapter1 = new PlayListAdapter(context,playList);
				modeList.setAdapter(adapter1);
				builder.setView(view);
				// createOk opens the local create dialog. It dismisses the chooser only if the
				// chooser has been shown.
				Button ok = (Button)view.findViewById(R.id.createOk);
				ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						createLocalPlaylistDialog createPlaylist = new createLocalPlaylistDialog(
								context);
						createPlaylist.show();
						if(playDialog != null){
							playDialog.dismiss();
						}
						
						
					}
				});
				
				// For the tapped playlist, each selected song is first written with addSong (empty
				// genre text, flag 1, current userId) and then linked with addToPlaylist. After
				// that the chooser closes and SongByAndroidPlaylist opens for that playlist with
				// request code 0.
				modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						
						DataList dl = playList.get(arg2);
						
						dbHelper.open();
						
						for(int i = 0;i<dataSelected.size();i++){
							
							dbHelper.addSong(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), dataSelected.get(i).getArtistId(), dataSelected.get(i).getArtistName(),
									dataSelected.get(i).getGenreId(), "", dataSelected.get(i).getAlbumId(), dataSelected.get(i).getAlbumName(), dataSelected.get(i).getPlaytime(), 1, dataSelected.get(i).getSlfLyricYN(), userId);
							
							dbHelper.addToPlaylist(dl.getPlaylistId(), dataSelected.get(i).getSongId());
							
						}
						
						dbHelper.close();
						
						if (playDialog.isShowing()) {
							playDialog.dismiss();
						}
						
						Toast.makeText(activity, "Success add song", Toast.LENGTH_SHORT).show();
						
						Bundle bundle = new Bundle();
						bundle.putInt("userId", userId);
						bundle.putInt("logStatus", logStatus);
						bundle.putInt("playListId", dl.getPlaylistId());
						bundle.putString("logtitle", dl.getPlaylistName());
						Intent myIntent = new Intent(activity,SongByAndroidPlaylist.class);
						myIntent.putExtras(bundle);
						activity.startActivityForResult(myIntent, 0);
					}
				});
				
				result = "2";
			}
			else{
				result = "1";
			}
			c1.close();
				
			dbHelper.close();

			return result;
		}

		@Override
		protected void onPostExecute(String entity) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (entity.equals("1")) {
				AlertDialog.Builder pesan = new AlertDialog.Builder(context);
				pesan.setMessage("No Playlist! Do you want to create one?")
						.setCancelable(false)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int id) {
										
										createLocalPlaylistDialog createPlaylist = new createLocalPlaylistDialog(
												context);
										createPlaylist.show();
										if(playDialog != null){
											playDialog.dismiss();
										}
										
									}
								})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
										// do nothing
									}
								});
				alert = pesan.create();
				alert.show();
			} else if (entity.equals("2")) {
				// The width and height are applied after show(), when the dialog's window has been
				// set up, making the chooser full width and as tall as its content.
				playDialog = builder.create();
				playDialog.show();
				WindowManager.LayoutParams params = playDialog.getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			    params.width = WindowManager.LayoutParams.MATCH_PARENT;
			
			    playDialog.getWindow().setAttributes(params);
			    playDialog.getWindow().setSoftInputMode(3);
			} else if (entity.equals("3")) {
				cekUser();
			} else {
				AlertDialog.Builder pesan = new AlertDialog.Builder(context);
				pesan.setMessage("Error retrieving data").setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});
				AlertDialog alert = pesan.create();
				alert.show();
			}
		}
	}
	
	
	
	/**
	 * Decides how to sign in again when a server reply calls for it. Only the first stored user
	 * row is read. An auto-login flag of 1 in column 6 starts LoginTask with the IMSI. Any other
	 * flag, or no user row at all, constructs Login for the current activity's class.
	 */
	public void cekUser(){
		dbHelper.open();
		Cursor cursor = dbHelper.getUser(); {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				activity.startManagingCursor(cursor);
			}
			if (cursor.moveToFirst()){
				cursor.getString(1);
				int autoLogin = cursor.getInt(6);
				LogWrapper.d(TAG, "Auto Login : " + cursor.getInt(6));
				if(autoLogin == 1){
					LoginTask task = new LoginTask();
					Utils.executeTask(task, new String[] {"http://203.0.113.10:8000/mapi/authentication/ixnelin", Melon.getIMSI()});
					
				}else{
					login = new Login(context, activity,activity.getClass(),0,null);
				}
			}
			else{
				login = new Login(context, activity,activity.getClass(),0,null);
			}
		}
		dbHelper.close();
	}
	
	/**
	 * Signs in by IMSI. doInBackground returns a table holding "code" and "message". Code "-1"
	 * shows the message as given. "200" parses the message as a DataList and chains PostLoginTask.
	 * Any other code is parsed as ErrorMapi, and EA001 opens PurchaseProductActivity without any
	 * alert.
	 */
	private class LoginTask extends AsyncTask<String, Void, Hashtable<String, String>> {
		
		private final String TAG = LoginTask.class.getName();
		private final ProgressDialog dialog = new ProgressDialog(context);
		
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
			
			// A null or empty table from the connection produces the generic error alert.
			if (ins != null && ins.size() > 0) {
				String codeResp = ins.get("code");
				String message = ins.get("message");
				LogWrapper.d(TAG, "Message : " + message);
				LogWrapper.d(TAG, "CodeResp : " + codeResp);
				
				if (codeResp.equals("-1")) {
					AlertDialog.Builder pesan = new AlertDialog.Builder(context);
					pesan.setMessage(message).setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
										}
									});
					alert = pesan.create();
					alert.show();
				} else if (codeResp.equals("200")) {
					Gson gson = new Gson();
					DataList objs = gson.fromJson(message, DataList.class);
					PostLoginTask task = new PostLoginTask(objs);
					Utils.executeTask(task, new Void[0]);
				} else {
					Gson gson = new Gson();
					// For a parsed error with a code other than EA001, the alert below shows this
					// string unchanged. Only a parse failure sets it to "Unknown Error".
					String alertMessage = "";
					try {
						ErrorMapi msg = gson.fromJson(message, ErrorMapi.class);
						if (msg.getCode().equals("EA001")) {
							Intent purchaseProdintent = new Intent(dialog.getContext(), PurchaseProductActivity.class);
							activity.startActivity(purchaseProdintent);
							return;
						}
					} catch (Exception e) {
						LogWrapper.e(TAG, "JSON Error Occurred : " + e.getMessage(), e);
						alertMessage = "Unknown Error";
					}
					AlertDialog.Builder pesan = new AlertDialog.Builder(context);
					pesan.setMessage(alertMessage).setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
										}
									});
					alert = pesan.create();
					alert.show();
				}
			} else {
				AlertDialog.Builder pesan = new AlertDialog.Builder(context);
				pesan.setMessage("Sorry, an error occurred while processing your request").setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});
				alert = pesan.create();
				alert.show();
			}
		}
	}
	
	/**
	 * Applies a successful login. onPreExecute takes the user id from the server data.
	 * doInBackground fetches the service flags and stores the user row. onPostExecute registers
	 * GCM, saves the login preferences and sets auto-renewal.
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
			
			userId = objs.getUserId();
			
			// An id below 1 means the login failed. cancel(true) is called before doInBackground
			// begins, so AsyncTask skips onPostExecute and no preferences are written.
			if (userId < 1) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				cancel(true);
				
				AlertDialog.Builder pesan = new AlertDialog.Builder(context);
				pesan.setMessage("Username and Password doesn't match").setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
			// isDifferentUser may run up to three times, and each call reopens the database.
			// Traced by value: 2 (no stored row) calls saveUser, while 0, 1 and 3 all call
			// updateUser. The stored row is therefore inserted only when none exists.
			if (isDifferentUser(userId) != 1 && isDifferentUser(userId) != 3) {
				if (isDifferentUser(userId) == 2) {
					saveUser(Melon.getIMSI(), userId);
					LogWrapper.d(TAG, "User Saved");
				} else {
					updateUser(Melon.getIMSI(), userId);
					LogWrapper.d(TAG, "User Updated");
				}
			} else {
				updateUser(Melon.getIMSI(), userId);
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
			// Stores the new id and logStatus 1 so later screens start logged in.
			context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putInt("userId", userId).putInt("logStatus", 1).commit();
			bundle.putInt("logClose", 1);
			
			Melon.setAutoRenewal(objs.getAutoRetentionYN());
		}
	}
	
	/**
	 * Dialog for naming a server playlist. When dataSelected is given, OK creates the playlist
	 * with those songs through CreatePlayListTask and leaves this dialog open. When it is null, OK
	 * closes the dialog and opens the song picker, which creates the playlist later.
	 */
	public class createPlaylistDialog extends Dialog implements android.view.View.OnClickListener {
		
		EditText playlistName;
		Button ok,cancel;
		Class<?> cl;
		ArrayList<DataList> dataSelected;
		
		public createPlaylistDialog(Context context,Class<?> cl,ArrayList<DataList> dataSelected) {
			super(context);			
			// requestWindowFeature must be called before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.create_android_playlist);
			setCancelable(false);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		    params.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		    getWindow().setAttributes(params);
		    getWindow().setSoftInputMode(3);
		    this.cl = cl;
		    this.dataSelected = dataSelected;
		    playlistName =  (EditText) findViewById(R.id.playlistName);
		    ok = (Button) findViewById(R.id.playlistOk);
			cancel = (Button) findViewById(R.id.playlistCancel);
			
			ok.setOnClickListener(this);
			cancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if(v == ok){
				// Only an exactly empty name is rejected, so a name made of spaces is accepted.
				if(!playlistName.getText().toString().equals("")){
					
					if(dataSelected != null){
						// Builds the same comma-joined id list as the playlist chooser. For
						// example, two selected songs 3 and 8 give "3,8".
						String songID = "";
						for (int i = 0; i < dataSelected.size(); i++) {
							if (i > 0) {
								songID = songID + "," + dataSelected.get(i).getSongId();
							} else {
								songID = songID + dataSelected.get(i).getSongId();
							}
							
						}
						final String song = songID;
						CreatePlayListTask task  = new CreatePlayListTask();
						task.execute(playlistName.getText().toString(), song);
						
					}else{
					    
						showAddSongToPlaylist(playlistName.getText().toString());
						
						dismiss();
					}
					
					
					
				}else{
					Toast.makeText(context, "Please fill playlist name",Toast.LENGTH_SHORT).show();
				}
			}else if(v == cancel){
				dismiss();
			}
		}
		
	}
	
	
	/**
	 * Creates a server playlist from (name, comma-joined song ids). Offline, it returns "false"
	 * without calling the server. Any other reply counts as success, and both outcomes end in an
	 * alert.
	 */
	private class CreatePlayListTask extends AsyncTask<String, Void, String>{

		private final String TAG = CreatePlayListTask.class.getName();

		ProgressDialog dialog = new ProgressDialog(context);
		@Override
		protected void onPreExecute() {
			
			dialog.setMessage("Please wait...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {

			String response;
			if (checkInternet.isInternetOn()) {
				
				LogWrapper.d(TAG, "MenuFunction - Authenticate done!");
				

				response = Splash.conn.httpMelonPlayListPost(userId, urls[0], urls[1]);
				LogWrapper.i("ADD TO PLAYLIST", response);
			} else {
				response = "false";
			}

			return response;

		}

		@Override
		protected void onPostExecute(String entity) {
			
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
			String msg;
			
			if(!entity.equalsIgnoreCase("false")){
				msg = "Playlist created";
			}else{
				msg = "Failed to create playlist";
			}
			
			AlertDialog.Builder pesan = new AlertDialog.Builder(context);
			pesan.setMessage(msg).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									
									// Pressing OK restarts the current activity class with userId
									// and logStatus, and finishes the old instance unless it is
									// MyPlayList.
									Bundle bundle =new Bundle();
									bundle.putInt("userId", userId);
									bundle.putInt("logStatus", logStatus);
									Intent myIntent = new Intent(context, activity.getClass());
							    	myIntent.putExtras(bundle);
									activity.startActivity(myIntent);
									if(!activity.getClass().equals(MyPlayList.class)){
										activity.finish();
									}
									
								}
							});
			alert = pesan.create();
			alert.show();
			
		}

	}
	
	
	
	
	/**
	 * Dialog prefilled with the current playlist name. OK runs PlaylistTask "Rename" with (id, new
	 * name) and does not dismiss the dialog, because a successful rename restarts the activity.
	 */
	public class renamePlaylistDialog extends Dialog implements android.view.View.OnClickListener {
		
		EditText playlistName;
		Button ok,cancel;
		int playlistId;
		
		public renamePlaylistDialog(Context context,int playlistId,String strPlaylistName) {
			super(context);			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.rename_playlist);
			setCancelable(false);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		    params.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		    getWindow().setAttributes(params);
		    getWindow().setSoftInputMode(3);
		    this.playlistId = playlistId;
		    playlistName =  (EditText) findViewById(R.id.playlistRename);
		    ok = (Button) findViewById(R.id.renamePlaylistOk);
			cancel = (Button) findViewById(R.id.renamePlaylistCancel);
			playlistName.setText(strPlaylistName);
			
			ok.setOnClickListener(this);
			cancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if(v == ok){
				if(!playlistName.getText().toString().equals("")){
					PlaylistTask task = new PlaylistTask("Rename");
					task.execute(Integer.toString(playlistId), playlistName.getText().toString());
				}else{
					Toast.makeText(context, "Please fill playlist name",Toast.LENGTH_SHORT).show();
				}
			}else if(v == cancel){
				dismiss();
			}
		}
	}
	
	
	
	/**
	 * Runs one playlist action picked by taskName. The meaning of the parameters depends on the
	 * action: Rename takes (id, name), Share takes a full URL, and Scrap and Delete take an id.
	 * The result is either "0" for failure or the server's reply text.
	 */
	private class PlaylistTask extends AsyncTask<String,Void,String>{
		
		private final ProgressDialog dialog = new ProgressDialog(context);
		String taskName;
		
		public PlaylistTask(String taskName){
			this.taskName = taskName;
		}
		
		@Override
		protected void onPreExecute() {						
			dialog.setMessage("Please wait...");
			dialog.show();			
		}

		@Override
		protected String doInBackground(String... urls) {
			
			// Connectivity is checked once before the try block, so a disconnect during the
			// request shows up as an exception or a "false" reply instead.
			boolean internetOn = checkInternet.isInternetOn();
			String result = "0";
			
			try {			     
			        
			      if (internetOn) {	    	  
			    	  
			    	  // An unrecognized taskName leaves ins at "0". That is not "false", so result
			    	  // becomes "0" and the failure toast is shown.
			    	  String ins = "0";
			    	  
			    	  // The comparison ignores case, so "rename" and "Rename" select the same
			    	  // call.
			    	  if(taskName.equalsIgnoreCase("Rename")){
			    		  ins = Splash.conn.httpMelonPlayListRename(userId,urls[0],urls[1]);
			    		  
			    	  }else if(taskName.equalsIgnoreCase("Share")){
			    		  ins = Splash.conn.httpMelonPost(urls[0],Melon.ClientType.CU);
			    		  
			    	  }else if(taskName.equalsIgnoreCase("Scrap")){
			    		  ins = Splash.conn.httpMelonPlayListScrap(Integer.toString(userId), Integer.parseInt(urls[0]));
			    	  
			    	  }else if(taskName.equalsIgnoreCase("Delete")){			    		  
			    		  ins = Splash.conn.httpMelonDelete("http://203.0.113.10:8000/mapi/"+ userId + "/playlists", Integer.parseInt(urls[0]));
			    	  }
			    	  
			    	  // The connection reports failure as the text "false", which is mapped to "0"
			    	  // here. Any other text is passed on as the result.
			    	  if (!ins.equalsIgnoreCase("false")) {			    		  
						  result = ins;
					  } else {
						  result = "0";
					  }
			    	  
			      }else{
			    	  result = "0";
			      }	      
			}catch (Exception e) {
				LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(String entity) {
			
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
			if(!entity.equals("0")) {
				
				// A substring match on the raw reply. Any error body that contains statusCode
				// leads to cekUser instead of the success path.
				if(entity.contains("statusCode")){
					cekUser();
				} else{
				
					Toast.makeText(context, taskName + " playlist success" , Toast.LENGTH_LONG).show();
					
					Bundle bundle =new Bundle();
					bundle.putInt("userId", userId);
					bundle.putInt("logStatus", logStatus);
					// On success, the same activity class is started again and the current
					// instance is finished, so the screen reloads its playlists.
					Intent myIntent = new Intent(context, activity.getClass());
			    	myIntent.putExtras(bundle);
					activity.startActivity(myIntent);
					activity.finish();	
				}
					
				
			} else {
				Toast.makeText(context,  taskName + " playlist failed. Please try again." , Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Adds songs to an existing server playlist. It is called with (playlistId, "", comma-joined
	 * ids), and those three values go to httpMelonPlayListAddPut in that order.
	 */
	private class PlayListAddTask extends AsyncTask<String, Void, String>{

		private final String TAG = PlayListAddTask.class.getName();

		ProgressDialog dialog = new ProgressDialog(context);
		@Override
		protected void onPreExecute() {
			
			dialog.setMessage("Please wait...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {

			String[] s = new String[2];
			for(int i=1;i<urls.length;i++){
				s[i-1] = urls[i];
			}
			String response;
			if (checkInternet.isInternetOn()) {
				
				LogWrapper.d(TAG, "MenuFunction - Authenticate done!");
				

				response = Splash.conn.httpMelonPlayListAddPut(userId, urls[0], urls[1], urls[2]);
				LogWrapper.i("ADD TO PLAYLIST", response);
			} else {
				response = "false";
			}

			return response;

		}

		@Override
		protected void onPostExecute(String entity) {
			
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
			String msg;
			
			// As in CreatePlayListTask, only the text "false" counts as failure. The alert has no
			// follow-up action.
			if(!entity.equalsIgnoreCase("false")){
				msg = "Song added";
			}else{
				msg = "Failed to add song";
			}
			
			AlertDialog.Builder pesan = new AlertDialog.Builder(context);
			pesan.setMessage(msg).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
			alert = pesan.create();
			alert.show();
			
		}

	}
	
	/**
	 * Song picker shown after a local playlist is created. It lists every stored song as a
	 * checkable row. Add links the checked songs to the last row that getAllPlaylist returns, then
	 * opens that playlist's screen. An empty song table shows a toast and no dialog.
	 */
	public void showAddSongToLocalPlaylist(String playlistName){		
		
		ArrayList<DataList> dataSelected = new ArrayList<DataList>();
		ArrayList<DataList> names = new ArrayList<DataList>();

		dbHelper.open();
		Cursor cur = dbHelper.fetchAllSong();
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			activity.startManagingCursor(cur);
		}
		
		if (cur.moveToFirst()){			
			dataSelected.clear();
			View view = LayoutInflater.from(Melon.getInstance()).inflate(R.layout.add_song_playlist, null,false);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			
			ListView modeList = (ListView)view.findViewById(R.id.listSong);
							
			names.clear();
			
			// Column order of fetchAllSong: 0 id, 1 name, 2 artist id, 3 artist, 4 genre id, 5
			// genre, 6 album id, 7 album name, 8 play time, 9 lyric flag. A new dbFunct is created
			// for each row to look up the content type.
			do{
				DataList dl = new DataList();
				dl.setSongId(cur.getInt(0));
				dl.setSongName(cur.getString(1));
				dl.setArtistId(cur.getInt(2));
				dl.setArtistName(cur.getString(3));
				dl.setGenreId(cur.getInt(4));
				dl.setGenre(cur.getString(5));
				dl.setAlbumId(cur.getInt(6));
				dl.setAlbumName(cur.getString(7));
				dl.setPlaytime(cur.getInt(8));
				dl.setSlfLyricYN(cur.getString(9));
				dl.setDrmType(new dbFunct(context).getContentType(Integer.toString(cur.getInt(0))));
				
				
				names.add(dl);
				
				Song song = new Song(cur.getInt(0),cur.getString(1), cur.getString(3),
						cur.getString(7), PATH + cur.getInt(0),cur.getInt(6) ,cur.getInt(8), cur.getInt(4), cur.getString(9));
				
				dataParcer.add(song);
			}
			while(cur.moveToNext());		
			
			SongAdapterAddList adapter1 = new SongAdapterAddList(context,names,false,false);
			modeList.setAdapter(adapter1);
			cur.close();
			dbHelper.close();
			
			builder.setView(view);
			final Dialog dialog = builder.create();	
			
			
			Button addOK = (Button) view.findViewById(R.id.addOk);
			addOK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An empty selection shows a prompt and keeps the picker open.
					if(dataSelected.size() > 0){
						dbHelper.open();
						
						Cursor c = dbHelper.getAllPlaylist();
						
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							activity.startManagingCursor(c);
						}
						// moveToLast picks the final playlist row. createLocalPlaylistDialog calls
						// this picker right after createPlaylist, so that row is the playlist just
						// made.
						if (c.moveToLast()) {						
						
							for (int i = 0; i < dataSelected.size(); i++) {
								dbHelper.addToPlaylist(c.getInt(0),
										dataSelected.get(i).getSongId());
							}
						}
						dbHelper.close();
						
						Toast.makeText(activity, "Success add song", Toast.LENGTH_SHORT).show();
						
						Bundle bundle = new Bundle();
						bundle.putInt("userId", userId);
						bundle.putInt("logStatus", logStatus);
						bundle.putInt("playListId", c.getInt(0));
						bundle.putString("logtitle", playlistName);
						Intent myIntent = new Intent(activity,SongByAndroidPlaylist.class);
						myIntent.putExtras(bundle);
						activity.startActivityForResult(myIntent, 0);
						dialog.dismiss();
					}else{
						AlertDialog.Builder pesan = new AlertDialog.Builder(activity);
						pesan.setMessage("Please select song(s) to add to playlist").setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int id) {
											}
										});
						alert = pesan.create();
						alert.show();
					}
					
				}
			});
			
			Button addCancel = (Button) view.findViewById(R.id.addCancel);
			addCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
			
			// Each tap flips the row's checkbox, the DataList's checkBefore flag and its
			// membership in dataSelected together, so the three stay in step. Rows must have a
			// RelativeLayout root that contains checkbox1.
			modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					
					RelativeLayout rowLayout = (RelativeLayout) arg1;
					Object o = arg0.getAdapter().getItem(position);
					DataList pilihan = (DataList) o;
					CheckBox checkbox = (CheckBox) rowLayout.findViewById(R.id.checkbox1);
					
					if(checkbox.isChecked()){
						
						checkbox.setChecked(false);
						names.get(position).setCheckBefore(false);
						
						dataSelected.remove(pilihan);	
					}else{
						
						checkbox.setChecked(true);
						names.get(position).setCheckBefore(true);
						
						dataSelected.add(pilihan);	
						LogWrapper.d(TAG, "Selected Data Added SongId : " + pilihan.getSongId());
					}
				
				}
				
			});
			
			dialog.show();
			
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		    params.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		    dialog.getWindow().setAttributes(params);
		    dialog.getWindow().setSoftInputMode(3);
			
		}else{
			Utils.showToast(context, "Song List Empty", true);
		}
		
	}
	
	/**
	 * Creates a playlist row in the local database, closes itself, then opens
	 * showAddSongToLocalPlaylist with the same name.
	 */
	public class createLocalPlaylistDialog extends Dialog implements android.view.View.OnClickListener {
			
			EditText playlistName;
			Button ok,cancel;
			
			public createLocalPlaylistDialog(Context context) {
				super(context);			
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.create_android_playlist);
				setCancelable(false);
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			    params.width = WindowManager.LayoutParams.MATCH_PARENT;
			
			    getWindow().setAttributes(params);
			    getWindow().setSoftInputMode(3);
			    
			    playlistName =  (EditText) findViewById(R.id.playlistName);
			    ok = (Button) findViewById(R.id.playlistOk);
				cancel = (Button) findViewById(R.id.playlistCancel);
				
				ok.setOnClickListener(this);
				cancel.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				if(v == ok){
					if(!playlistName.getText().toString().equals("")){
						
						dbHelper.open();
						dbHelper.createPlaylist(playlistName.getText().toString());
						dbHelper.close();
						
						dismiss();
						
						showAddSongToLocalPlaylist(playlistName.getText().toString());
						
					}else{
						Toast.makeText(context, "Please fill playlist name",Toast.LENGTH_SHORT).show();
					}
				}else if(v == cancel){
					dismiss();
				}
			}
		}
	
	
	
	/**
	 * Song picker for a new server playlist. Rows are built as in the local picker, but the dialog
	 * has Add and Cancel buttons. Add joins the checked ids and runs CreatePlayListTask, so the
	 * playlist is created on the server only at this point. With nothing checked, an empty id
	 * string is sent.
	 */
	public void showAddSongToPlaylist(String playlistName){
	ArrayList<DataList> dataSelected = new ArrayList<DataList>();
	ArrayList<DataList> names = new ArrayList<DataList>();

	dbHelper.open();
	Cursor cur = dbHelper.fetchAllSong();
	
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		activity.startManagingCursor(cur);
	}
	
	if (cur.moveToFirst()){			
		dataSelected.clear();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setTitle("Add To Playlist");
		ListView modeList = new ListView(context);
						
		names.clear();
		
		do{
			DataList dl = new DataList();
			dl.setSongId(cur.getInt(0));
			dl.setSongName(cur.getString(1));
			dl.setArtistId(cur.getInt(2));
			dl.setArtistName(cur.getString(3));
			dl.setGenreId(cur.getInt(4));
			dl.setGenre(cur.getString(5));
			dl.setAlbumId(cur.getInt(6));
			dl.setAlbumName(cur.getString(7));
			dl.setPlaytime(cur.getInt(8));
			dl.setSlfLyricYN(cur.getString(9));
			dl.setDrmType(new dbFunct(context).getContentType(Integer.toString(cur.getInt(0))));
			
			
			names.add(dl);
			
			Song song = new Song(cur.getInt(0),cur.getString(1), cur.getString(3),
					cur.getString(7), PATH + cur.getInt(0),cur.getInt(6) ,cur.getInt(8), cur.getInt(4), cur.getString(9));
			
			dataParcer.add(song);
		}
		while(cur.moveToNext());		
		
		SongAdapterList adapter1 = new SongAdapterList(context,names,false,false);
		modeList.setAdapter(adapter1);
		dbHelper.close();
		
		builder.setView(modeList);
		
		
		builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String songID = "";
				for (int i = 0; i < dataSelected.size(); i++) {
					if (i > 0) {
						songID = songID + "," + dataSelected.get(i).getSongId();
					} else {
						songID = songID + dataSelected.get(i).getSongId();
					}
					
				}
				final String song = songID;
				CreatePlayListTask task  = new CreatePlayListTask();
				task.execute(playlistName, song);
			}
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
					
		final Dialog dialog = builder.create();			
		
		modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				RelativeLayout rowLayout = (RelativeLayout) arg1;
				Object o = arg0.getAdapter().getItem(position);
				DataList pilihan = (DataList) o;
				CheckBox checkbox = (CheckBox) rowLayout.findViewById(R.id.checkbox1);
				
				if(checkbox.isChecked()){
					
					checkbox.setChecked(false);
					names.get(position).setCheckBefore(false);
					
					dataSelected.remove(pilihan);	
				}else{
					
					checkbox.setChecked(true);
					names.get(position).setCheckBefore(true);
					
					dataSelected.add(pilihan);	
					LogWrapper.d(TAG, "Selected Data Added SongId : " + pilihan.getSongId());
				}
			
			}
			
		});
		
		dialog.show();
		
	}else{
		Utils.showToast(context, "Song List Empty", true);
	}
	
}
	
	/**
	 * Only the first stored user row is compared: column 0 against userId, and column 6 against
	 * getAutoLogin(). For example, a stored row with id 7 and auto-login 0, checked with userId 7,
	 * gives 3.
	 */
	public int isDifferentUser(int userId) {
		
		int bool = 0;
		/*
		 * 0 = user is the same as in the db user isn't changed (same auto login
		 * setting) 1 = user is different from the db 2 = user isn't available in
		 * the db 3 = auto login setting is different
		 */

		this.dbHelper.open();
		Cursor c = this.dbHelper.getUser();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			activity.startManagingCursor(c);
		}

		if (c.moveToFirst()) {
			if (userId != c.getInt(0)) {
				bool = 1;
			} else if (getAutoLogin() != c.getInt(6)) {
				bool = 3;
			}
		} else {
			bool = 2;
		}

		c.close();
		this.dbHelper.close();

		return bool;
	}

	/**
	 * Always returns 1, so updateUser and saveUser always store auto-login 1, and isDifferentUser
	 * reports 3 whenever the stored flag differs from 1.
	 */
	public int getAutoLogin() {

		return 1;

	}

	/**
	 * Fetches the service flags from the server first, which is why it runs in PostLoginTask's
	 * background step. It then rewrites the first stored user row, found by its current id, with
	 * the new id, IMSI, flags, 1 and auto-login. With no stored row nothing is written and no
	 * toast appears.
	 */
	public void updateUser(String imsi, int userId) {

		int[] stat = cekService(userId);
		Utils.setUserProduct(stat);

		this.dbHelper.open();
		Cursor cur = this.dbHelper.getUser();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			activity.startManagingCursor(cur);
		}

		if (cur.moveToFirst()) {

			boolean update = this.dbHelper.updateUser(cur.getInt(0), userId,
					imsi, stat[0], stat[1], stat[2], 1, getAutoLogin());

			if (update) {
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(
								Melon.getInstance().getApplicationContext(),
								"Update Succesful", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(
								Melon.getInstance().getApplicationContext(),
								"Update Failed", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		this.dbHelper.close();
	}
	
	/**
	 * Reads the user's service entries from the onservice endpoint and returns {drm, non-DRM,
	 * stream}. Each flag is 1 if any entry says "Y". For example, [{N,Y,Y},{Y,N,N}] gives {1,1,1}.
	 * A null stream (with a toast), an empty array or any exception gives {0,0,0}.
	 */
	public int[] cekService(int userId){

		int[] stat = {0,0,0};
		
		try {
			InputStream ins = Splash.conn.httpMelonGet("http://203.0.113.10:8000/mapi/users/"+userId+"/onservice" ,Melon.ClientType.CU ,"");

			if (ins != null) {

				BufferedReader buffer;
				String response = "";
				String s;

				buffer = new BufferedReader(new InputStreamReader(ins));
				try {

					while ((s = buffer.readLine()) != null) {

						response += s;

					}

				} catch (IOException e) {
					LogWrapper.e(TAG,"IOException Occurred : "+e.getMessage(),e);
				}
				buffer.close();

				LogWrapper.d(TAG, "Response = " + response);
				JSONArray jsr = new JSONArray(response);
				
				String[] drm = new String[jsr.length()];
				String[] mp3 = new String[jsr.length()];
				String[] stream = new String[jsr.length()];
	         	for(int i = 0;i < jsr.length();i++){
	         		
	         		JSONObject detail = jsr.getJSONObject(i);
	         		
	         		drm[i] = detail.getString("supportDrmYN");
	         		mp3[i] = detail.getString("supportNonDrmYN");
	         		stream[i] = detail.getString("supportStreamYN");
	         		
	         		LogWrapper.d(TAG, "DRM Status - "+ i +" = " + drm[i]);
	         		LogWrapper.d(TAG, "MP3 Status - "+ i +" = " + mp3[i]);
	         		LogWrapper.d(TAG, "Stream Status - "+ i +" = " + stream[i]);
	         		
	         	}
	         	
	         	stat[0] = cekStatus(drm, drm.length);
        		stat[1] = cekStatus(mp3, mp3.length);
        		stat[2] = cekStatus(stream, stream.length);
        		
				LogWrapper.d(TAG, "DRM Status = " + stat[0]);
				LogWrapper.d(TAG, "MP3 Status = " + stat[1]);
				LogWrapper.d(TAG, "Stream Status = " + stat[2]);
				
			}
			else{
				stat[0] = 0;
	         	stat[1] = 0;
	         	stat[2] = 0;
				uiHandler.post(new Runnable() {										
				@Override
					public void run() {
					Toast.makeText(Melon.getInstance().getApplicationContext(),"Error retrieving user status", Toast.LENGTH_LONG).show();
	                
					}
				});
			}
        }catch (Exception e) {
        	stat[0] = 0;
        	stat[1] = 0;
        	stat[2] = 0;
			
			LogWrapper.e(TAG,"Exception Occurred : "+e.getMessage(),e);
        }
        return stat;
		
	}

	/**
	 * An OR over the first length entries, ignoring case. The result is 1 as soon as any entry is
	 * "Y", and 0 for length 0. length must not exceed the size of status.
	 */
	public int cekStatus(String[] status, int length) {
		int st = 0;
		
		for(int j = 0;j<length;j++){
  		if(status[j].equalsIgnoreCase("Y")){ 
  			st = 1;
  		}
  	}
		return st;
	}
	
	/**
	 * Same flag lookup as updateUser, but it inserts a new user row. PostLoginTask calls it only
	 * when no row is stored.
	 */
	public void saveUser(String imsi, int userId) {

		int[] stat = cekService(userId);
		Utils.setUserProduct(stat);
		
		this.dbHelper.open();
		this.dbHelper.insertUser(userId, imsi, stat[0], 
				stat[1], stat[2], 1, getAutoLogin());
		
		this.dbHelper.close();

	}
	
	/**
	 * Must be called before startTimer. changeNowPlaying returns without doing anything while
	 * layoutNowPlaying is null, and it casts the other two views' layout params.
	 */
	public void setlayout(RelativeLayout layoutNowPlaying,FrameLayout contentLayout,LinearLayout navigationLayout){
		this.layoutNowPlaying = layoutNowPlaying;
		this.contentLayout = contentLayout;
		this.navigationLayout = navigationLayout;
	}
	
	/**
	 * Runs the first check right away on the caller's thread. Later checks are posted through
	 * handler every 1000 ms until stopTimer.
	 */
	public void startTimer(){
		isRunTimer = true;
		checkNowPlaying();
	}
	
	public void stopTimer(){
		isRunTimer = false;
	}
	
	/**
	 * One tick of the footer refresh. It reads the now-playing id, redraws the footer on a change,
	 * syncs the play/pause icon with the MediaPlayer, and reschedules itself while isRunTimer
	 * holds.
	 */
	private void checkNowPlaying(){
		dbHelper.open();
		cursor = dbHelper.fetchNowPlaying();
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				activity.startManagingCursor(cursor);
			}
			int songId = 0;
			if (cursor.moveToFirst()) {
				songId = cursor.getInt(0);
			}
			cursor.close();
			dbHelper.close();
			
			// Example: with currSongId 0 and song 42 now playing, the footer is redrawn and
			// currSongId becomes 42, and later ticks skip the redraw. An empty queue gives songId
			// 0 and never redraws, so the footer stays as it was.
			if(songId > 0 && songId != currSongId){
				changeNowPlaying();
			}
		}
		
		try {
			// Errors here, such as a missing footer button, are caught and printed, so the timer
			// keeps running.
			if(Melon.getInstance().getMediaPlayer() != null ){
				if(Melon.getInstance().getMediaPlayer().isPlaying()){
					((ImageButton)layoutNowPlaying.findViewById(R.id.btnPlayFooter)).setBackgroundResource(R.drawable.btn_pause_footer_s);
				}else{
					((ImageButton)layoutNowPlaying.findViewById(R.id.btnPlayFooter)).setBackgroundResource(R.drawable.btn_play_footer_s);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		if(isRunTimer){
			final Runnable notification = new Runnable() {

				@Override
				public void run() {
					checkNowPlaying();
				}
			};

			handler.postDelayed(notification, 1000);
		}
	}
	
	/**
	 * Rebuilds the footer from the now-playing row. The footer is hidden first and shown again
	 * only for a real song, with its cover, title and "By" artist. For a real song the content
	 * area is shortened to make room for the footer. With no song, full-size layout params are
	 * restored.
	 */
	public void changeNowPlaying(){
		
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		int scrHeight = displayMetrics.heightPixels;
		
		if(layoutNowPlaying != null){
			
			dbHelper.open();
			cursor = dbHelper.fetchNowPlaying();
			{
				
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					activity.startManagingCursor(cursor);
				}
				
				int songId = 0;
				String songName = "";
				String artistName = "";
				Bundle bundle = new Bundle();
				if (cursor.moveToFirst()){
					bundle.putInt("songId",cursor.getInt(0));
					
					songId = cursor.getInt(0);
					// currSongId is updated only when a row exists, which matches the check in
					// checkNowPlaying.
					currSongId = songId;
					String file = cursor.getString(5);
					if (!file.equalsIgnoreCase("")) {
						bundle.putString("fileName", file);
						bundle.putString("slfFile", cursor.getString(12).split(
								":")[0]);
						bundle.putString("fullTrack", cursor.getString(12)
								.split(":")[1]);
					} else {
						bundle.putString("fileName", PATH + cursor.getInt(0) + "-"
								+ FilenameFilterManager.getCleanFileName(
										cursor.getString(1), false));
					}
					
					bundle.putString("songName",cursor.getString(1));
					bundle.putString("albumName",cursor.getString(7));
					bundle.putString("artistName", cursor.getString(3));
					bundle.putInt("albumID",cursor.getInt(6));
					
					songName = cursor.getString(1);
					artistName = cursor.getString(3);
				}
								
				cursor.close();
				dbHelper.close();
				
				layoutNowPlaying.setVisibility(View.GONE);
				if(songId > 0){
					
					layoutNowPlaying.setVisibility(View.VISIBLE);
					
					imageLoader.displayImage("http://media.example/imageSong.do?songId="+songId,
							(ImageView)layoutNowPlaying.findViewById(R.id.imgCover),options);
					
					((TextView)layoutNowPlaying.findViewById(R.id.txtSongFooter)).setText(songName);
					((TextView)layoutNowPlaying.findViewById(R.id.txtArtistFooter)).setText("By " + artistName);
					
					// Example: with a screen height of 1920, a converted 55 of 165, an action bar
					// of 168 and a status bar of 72, the content becomes 1920 - 405 = 1515 and the
					// drawer 1920 - 240 = 1680.
					int menuContentHeight = scrHeight - (Utils.convertToPx(55) + Utils.getActionBarHeight(activity) + Utils.getStatusBarHeight(activity));
					int contentHeight = scrHeight - (Utils.getActionBarHeight(activity) + Utils.getStatusBarHeight(activity));
					
					((ImageButton)layoutNowPlaying.findViewById(R.id.btnPlayFooter)).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								// Each footer button acts on the registered SongDetail when one
								// exists. Otherwise it opens the now-playing screen through
								// doMenuNowPlaying.
								if(Melon.getInstance().getSongDetail() != null){
									Melon.getInstance().getSongDetail().doPlayPause();
								}else{
									doMenuNowPlaying();
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					((ImageButton)layoutNowPlaying.findViewById(R.id.btnForwardFooter)).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								if(Melon.getInstance().getSongDetail() != null){
									Melon.getInstance().getSongDetail().doForward();
								}else{
									doMenuNowPlaying();
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					((ImageButton)layoutNowPlaying.findViewById(R.id.btnRewindFooter)).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								if(Melon.getInstance().getSongDetail() != null){
									Melon.getInstance().getSongDetail().doBackward();
								}else{
									doMenuNowPlaying();
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					// contentLayout must sit in a FrameLayout and navigationLayout in a
					// DrawerLayout, or these casts fail.
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
					params.height = menuContentHeight;
					contentLayout.setLayoutParams(params);					
					
					DrawerLayout.LayoutParams params1 = (DrawerLayout.LayoutParams) navigationLayout.getLayoutParams();
					params1.height = contentHeight;
					navigationLayout.setLayoutParams(params1);					
				}else{
					
					// With no song playing, both views get new MATCH_PARENT params instead of
					// having their heights edited.
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);					
					contentLayout.setLayoutParams(params);
					
					DrawerLayout.LayoutParams params1 = new DrawerLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					navigationLayout.setLayoutParams(params1);
				
				}
				
				layoutNowPlaying.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						doMenuNowPlaying();
					}
				});
				
			}
		}
	}
	
	/**
	 * Sleep-timer dialog with two states taken from statusSleep. Start converts the hour and
	 * minute spinners into seconds and saves them with sleepStat 1 in the "sleep" preferences.
	 * Stop saves zeros for both.
	 */
	public class createSleepDialog extends Dialog implements android.view.View.OnClickListener {

		TextView textjam,textmenit;
		Spinner jam,menit;
		Button ok,cancel;
		
		public createSleepDialog(Context context) {
			super(context);			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.sleep);
			setCancelable(false);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		    params.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		    getWindow().setAttributes(params);
		    getWindow().setSoftInputMode(3);
		    
		    textjam = (TextView) findViewById(R.id.textjam);
		    textmenit = (TextView) findViewById(R.id.textmenit);
		    
		    jam =  (Spinner) findViewById(R.id.jamsleep);
		    menit =  (Spinner) findViewById(R.id.menitsleep);
		    
		    ok = (Button) findViewById(R.id.sleepOk);
			cancel = (Button) findViewById(R.id.sleepCancel);
			
			// While a timer is running, the spinners and labels are hidden and OK becomes a Stop
			// button.
			if(!statusSleep.equals("") && !statusSleep.equals("no")){
				ok.setText("Stop");
				textjam.setVisibility(View.GONE);
				textmenit.setVisibility(View.GONE);
				jam.setVisibility(View.GONE);
				menit.setVisibility(View.GONE);
			}else{
				
				ok.setText("Start");
				textjam.setVisibility(View.VISIBLE);
				textmenit.setVisibility(View.VISIBLE);
				jam.setVisibility(View.VISIBLE);
				menit.setVisibility(View.VISIBLE);
			}
						
			// Both spinners are filled from string arrays, whose items must parse as integers for
			// onClick.
			ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
					MenuFunction.this.context, R.array.sleep_hour,
					R.layout.simple_spinner_item_black);
			adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			jam.setAdapter(adapter1);
			
			ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
					MenuFunction.this.context, R.array.sleep_minute,
					R.layout.simple_spinner_item_black);
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			menit.setAdapter(adapter2);
			
			ok.setOnClickListener(this);
			cancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if(v == ok){
				if(!statusSleep.equals("") && !statusSleep.equals("no")){
					context.getSharedPreferences("sleep", Context.MODE_PRIVATE).edit().putInt("sleeptime", 0).putInt("sleepStat", 0).commit();
					statusSleep = "no";
				}else{
					
					int jamint = Integer.parseInt(jam.getSelectedItem().toString());
					int menitint = Integer.parseInt(menit.getSelectedItem().toString());
					
					// Example: 1 hour and 30 minutes give 3600 + 1800 = 5400 seconds.
					int total = (jamint * 3600) + (menitint * 60);
					LogWrapper.i(TAG, "Jam = " + jamint + " Menit = " + menitint + " Total = " + total);
					
					context.getSharedPreferences("sleep", Context.MODE_PRIVATE).edit().putInt("sleeptime", total).putInt("sleepStat", 1).commit();
					statusSleep = "yes";
				}
				
				dismiss();
				
			}else{
				dismiss();
			}
		}
		
	}
}
