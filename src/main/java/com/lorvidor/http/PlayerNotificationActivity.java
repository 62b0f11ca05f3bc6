/*
 * Runs a notification action without showing a screen. onCreate reads the "DO" extra. It sends
 * play, forward and rewind to the song detail held by Melon.getInstance(), or for "open" calls
 * doMenuNowPlaying, and then finishes. When no song detail exists, restartApps relaunches the
 * app's launch activity and sets the isOpenNowPlaying preference. doMenuNowPlaying builds a bundle
 * from the now-playing row, finds that song's position in the playing list and starts SongDetail.
 */
package com.lorvidor.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.util.FilenameFilterManager;

public class PlayerNotificationActivity extends Activity  {

	private PlayerNotificationActivity ctx;
	private TodoDbAdapter dbHelper;
	Cursor cursor;
	/**
	 * Folder of downloaded tracks; it is used to build the file name when the now-playing row has
	 * an empty file column.
	 */
	String PATH = Environment.getExternalStorageDirectory() + "/download/melon/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
	    ctx = this;
		dbHelper = new TodoDbAdapter(ctx);
		
		try {
			// Missing extras throw an exception that the outer catch handles, so the activity just
			// finishes; an unknown action does nothing.
			String action = (String) getIntent().getExtras().get("DO");
			boolean isActivityRun = getIntent().getExtras().getBoolean("isActivityRun");
			
			if (action.equals("play")){
				try{
					if (Melon.getInstance().getSongDetail() != null){
						Melon.getInstance().getSongDetail().doPlayPauseMinimize(isActivityRun);
					} else {
						restartApps();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			} else if (action.equals("forward")){
				try{
					if (Melon.getInstance().getSongDetail() != null){
						Melon.getInstance().getSongDetail().doForwardMinimize(isActivityRun);
					} else {
						restartApps();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			} else if (action.equals("rewind")){
				try{
					if (Melon.getInstance().getSongDetail() != null){
						Melon.getInstance().getSongDetail().doBackwardMinimize(isActivityRun);
					} else {
						restartApps();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			} else if (action.equals("open")){
				if (Melon.getInstance().getSongDetail() != null){
					doMenuNowPlaying();
				} else {
					restartApps();
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		
		finish();
	}

	private void restartApps(){
	    Intent i = getBaseContext().getPackageManager()
	            .getLaunchIntentForPackage( getBaseContext().getPackageName() );
	    // CLEAR_TOP removes any activities above an existing launch activity, so the app comes
	    // back at its entry screen.
	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    // Create preference to open the Now Playing
	    getSharedPreferences("MelonPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("isOpenNowPlaying", true).commit();
	    
	    ctx.startActivity(i);
	}
	
	public void doMenuNowPlaying() { 
		dbHelper.open();
		cursor = dbHelper.fetchNowPlaying();
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			startManagingCursor(cursor);
		}
		int songId = 0;
		
		Bundle bundle = new Bundle();
		// Columns read from the now-playing row: 0 is the song id, 1 the song name, 3 the artist,
		// 5 the file, 6 the album id, 7 the album name and 12 a colon-separated pair. Example:
		// "a:b" in column 12 gives slfFile "a" and fullTrack "b".
		if (cursor.moveToFirst()) {
			bundle.putInt("songId", cursor.getInt(0));
			songId = cursor.getInt(0);
			
			String file = cursor.getString(5);
			if (!file.equalsIgnoreCase("")){
				bundle.putString("fileName", file);
				bundle.putString("slfFile", cursor.getString(12).split(":")[0]);
				bundle.putString("fullTrack", cursor.getString(12).split(":")[1]);
			} else {
				// Example: song id 7 gives PATH + "7-" + the cleaned song name.
				bundle.putString("fileName", PATH
						+ cursor.getInt(0) + "-"
						+ FilenameFilterManager.getCleanFileName(cursor.getString(1), false));
			}
			bundle.putString("songName", cursor.getString(1));
			bundle.putString("albumName", cursor.getString(7));
			bundle.putString("artistName", cursor.getString(3));
			bundle.putInt("albumID", cursor.getInt(6));
		}
		cursor.close();
		dbHelper.close();
		
		// The adapter is closed after the first query and opened again for the playing list.
		dbHelper.open();
		cursor = dbHelper.fetchAllPlaying();
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			startManagingCursor(cursor);
		}
		
		if (cursor.moveToFirst()) {
			int i = 0;
			do {
				// pos is the song's index in the playing-list order; if the song appears twice,
				// the last match wins, and if it is absent there is no pos key.
				if(songId == cursor.getInt(0)){
					bundle.putInt("pos", i);
				}
				i++;
			} while (cursor.moveToNext());
			dbHelper.close();
			cursor.close();
			
			// Tell the song detail screen whether it is already running
			if(Melon.getInstance().getSongDetail() != null){
				bundle.putInt("restart", 0);
			} else {
				bundle.putInt("restart", 1);
			}
			
			Intent myIntent = new Intent(ctx, SongDetail.class);
			myIntent.putExtras(bundle);
			// SINGLE_TOP with REORDER_TO_FRONT brings an existing SongDetail to the front instead
			// of stacking another one.
			myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(myIntent);
		} else {
			dbHelper.close();
			cursor.close();
			// Starting New Intent
			restartApps();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
