/*
 * Keeps an ongoing status-bar notification in step with the player's now-playing song, read from
 * the database and from the media player held by Melon.getInstance(). The constructor builds one
 * RemoteViews layout and binds its play, forward, rewind and now-playing areas to broadcast
 * receivers and an activity intent. startTimer() begins a self-rescheduling one-second poll in
 * checkNowPlaying(), which calls changeNowPlaying() when the song id or the play state changes.
 * stopTimer() ends the poll and cancels the notification. Every post uses NOTIFICATION_ID, so each
 * one replaces the previous.
 */
package com.lorvidor.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.http.MainSwitch;
import com.lorvidor.http.Melon;
import com.lorvidor.http.PlayerNotificationActivity;
import com.lorvidor.http.SongDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.ixnelin.melon.R;

public class PlayerNotification extends Notification{
	
	/**
	 * Used only by doMenuNowPlaying() to build a default file name when the row has no stored
	 * file.
	 */
	String PATH = Environment.getExternalStorageDirectory()+"/download/melon/";
	private NotificationManager mNotificationManager;
	private Context ctx;

	/**
	 * Shared by every notify() and by cancel() in stopTimer(), so all posts replace one
	 * notification.
	 */
	public static int NOTIFICATION_ID = 548853;
	/**
	 * This single view is mutated on each tick and reused in every post, so its click bindings,
	 * set once in the constructor, stay attached.
	 */
	RemoteViews contentView;

	private ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
	private DisplayImageOptions options;
	private TodoDbAdapter dbHelper;
	
	private final Handler handler = new Handler();
	
	Cursor cursor;
	/**
	 * currSongId holds the last song posted; isPlay and currIsPlay use 1 for playing and 0
	 * otherwise and are compared to detect a change.
	 */
	int currSongId = 0;
	int isPlay = 0;
	int currIsPlay = 0;
	/**
	 * Guards both rescheduling and startTimer(), so only one polling chain runs at a time.
	 */
	private boolean isRunTimer = false;
	private boolean isActivityRun = false;
	
	@SuppressLint("NewApi") 
	public PlayerNotification(Context context){
		// Receivers and pending intents are created on the application instance, while the
		// database helper and the layout's package use the constructor's context.
		ctx = Melon.getInstance();
		dbHelper = new TodoDbAdapter(context);
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.color.transparent)
		.showImageForEmptyUri(R.drawable.iconmelon2)
		.showImageOnFail(R.drawable.iconmelon2)
		.cacheInMemory(true)
		.cacheOnDisc(true)		
		.build();

		contentView = new RemoteViews(context.getPackageName(), R.layout.player_notification);
		setListeners(contentView);
		
	}
	
	private void checkNowPlaying(){
		dbHelper.open();
		cursor = dbHelper.fetchNowPlaying();
		int songId = 0;
		if(cursor.moveToFirst()){
			songId = cursor.getInt(0);
		}
		cursor.close();
		dbHelper.close();
		// A songId of 0 means no now-playing row. Example: with currSongId at 12 and the row now
		// 15, changeNowPlaying(true) posts and sets currSongId to 15, so the next tick does not
		// repost.
		if(songId > 0 && songId != currSongId){
			changeNowPlaying(true);
		}
		
		try {
			// Exceptions here are printed and swallowed, so the rescheduling below still runs.
			if(Melon.getInstance().getMediaPlayer() != null){ 
				if(Melon.getInstance().getMediaPlayer().isPlaying()){
					isPlay = 1;
					contentView.setImageViewResource(R.id.btnPlay, R.drawable.btn_pause_footer_s);
				}else{
					isPlay = 0;
					contentView.setImageViewResource(R.id.btnPlay, R.drawable.btn_play_footer_s);
				}

				// currIsPlay starts at 0, so the first tick that finds the player playing reposts
				// to show the pause icon.
				if(currIsPlay != isPlay){
					changeNowPlaying(true);
					currIsPlay = isPlay;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The next tick is scheduled only while isRunTimer is set. stopTimer() removes a tick that
		// is already posted.
		if(isRunTimer){
			// A new Runnable is posted on each tick to this object's Handler, which runs on the
			// looper of the thread that built the object.
			Runnable notification = new Runnable() { 
				public void run() { 
					checkNowPlaying();
				} 
			};
			handler.postDelayed(notification,1000); 
		}
	}
	
	/**
	 * Reads id, name and artist from columns 0, 1 and 3. With isChangeView true it also refreshes
	 * the texts and starts a cover load; without a row nothing is posted and any earlier
	 * notification stays.
	 */
	public void changeNowPlaying(boolean isChangeView){
		dbHelper.open();
		cursor = dbHelper.fetchNowPlaying();

		int songId = 0;
		String songName = "", artistName = "";

		if(cursor.moveToFirst()){
			songId = cursor.getInt(0);
			currSongId = songId;
			songName = cursor.getString(1);
			artistName = cursor.getString(3);
		}
		cursor.close();
		dbHelper.close();
		
		if(songId > 0){
			String ns = Context.NOTIFICATION_SERVICE;
			mNotificationManager = (NotificationManager)Melon.getInstance().getSystemService(ns);

			CharSequence tickerText = songName + " - " + artistName;
			long when = System.currentTimeMillis();

			if(isChangeView){
				contentView.setTextViewText(R.id.txtSong, songName);
				contentView.setTextViewText(R.id.txtArtist, artistName);

				// The cover URL is built from songId. Start, failure and cancel show the
				// placeholder; completion stores the bitmap and reposts.
				imageLoader.loadImage("http://music.example/imageSong.do?songId="+songId, options, 
						new ImageLoadingListener() {					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						contentView.setImageViewResource(R.id.imgCover, R.drawable.iconmelon2);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,	FailReason failReason) {
						contentView.setImageViewResource(R.id.imgCover, R.drawable.iconmelon2);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						contentView.setImageViewBitmap(R.id.imgCover, loadedImage);
						// Passing false reposts with the new bitmap without starting another image
						// load, which would otherwise repeat endlessly.
						changeNowPlaying(false);
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						contentView.setImageViewResource(R.id.imgCover, R.drawable.iconmelon2);
					}
				});
			}

			// Before Honeycomb the custom layout and its buttons are not used; tapping opens
			// MainSwitch with logClose set to 1.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
				Bundle bundle = new Bundle();
				bundle.putInt("logClose", 1);

				Intent i = new Intent(ctx, MainSwitch.class);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				i.putExtras(bundle);

				PendingIntent pi = PendingIntent.getActivity(ctx, 0, i, 0);

				Notification notification = new Notification();
				notification.when = when;
				notification.tickerText = tickerText;
				notification.icon = R.drawable.iconmelon2_24;
				notification.setLatestEventInfo(ctx, artistName, songName, pi);
				// The ongoing flag keeps the user from clearing the notification; only stopTimer()
				// cancels it.
				notification.flags |= Notification.FLAG_ONGOING_EVENT;

				mNotificationManager.notify(NOTIFICATION_ID, notification);	
			}else{		
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Melon.getInstance());
				mBuilder.setTicker(tickerText);
				mBuilder.setSmallIcon(R.drawable.iconmelon2_24);
				mBuilder.setWhen(when);
				// The custom view carries the button pending intents bound in setListeners().
				mBuilder.setContent(contentView);
				mBuilder.setOngoing(true);

				Notification notification = mBuilder.build();
				mNotificationManager.notify(NOTIFICATION_ID, notification);
			}
		}
	}

	/**
	 * Each receiver marks the current base activity, reads its isActivityRun, and forwards it to
	 * the song-detail screen's matching action; if no such screen exists, the app is restarted.
	 * Request codes 0 to 3 keep the four pending intents distinct.
	 */
	public void setListeners(RemoteViews view){
		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Melon.currBaseActivity.dontSetActivityRun = true;
				isActivityRun = Melon.currBaseActivity.isActivityRun;
				try {
					if(Melon.getInstance().getSongDetail() != null){						
						Melon.getInstance().getSongDetail().doPlayPauseMinimize(isActivityRun);
					}else{
						restartApps();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new IntentFilter("PlayBroadcast"));
		PendingIntent piPlay = PendingIntent.getBroadcast(ctx, 0, new Intent("PlayBroadcast"), 0);
		view.setOnClickPendingIntent(R.id.btnPlay, piPlay);

		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Melon.currBaseActivity.dontSetActivityRun = true;
				isActivityRun = Melon.currBaseActivity.isActivityRun;
				try {
					if(Melon.getInstance().getSongDetail() != null){						
						Melon.getInstance().getSongDetail().doForwardMinimize(isActivityRun);
					}else{
						restartApps();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new IntentFilter("ForwardBroadcast"));
		PendingIntent piForward = PendingIntent.getBroadcast(ctx, 1, new Intent("ForwardBroadcast"), 0);
		view.setOnClickPendingIntent(R.id.btnForward, piForward);

		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Melon.currBaseActivity.dontSetActivityRun = true;
				isActivityRun = Melon.currBaseActivity.isActivityRun;
				try {
					if(Melon.getInstance().getSongDetail() != null){						
						Melon.getInstance().getSongDetail().doBackwardMinimize(isActivityRun);
					}else{
						restartApps();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new IntentFilter("RewindBroadcast"));
		PendingIntent piRewind = PendingIntent.getBroadcast(ctx, 2, new Intent("RewindBroadcast"), 0);
		view.setOnClickPendingIntent(R.id.btnRewind, piRewind);

		Intent open = new Intent(ctx, PlayerNotificationActivity.class);
		open.putExtra("DO", "open");
		// This extra is captured once, when the constructor runs, so a later tap carries that
		// value rather than the state at click time.
		open.putExtra("isActivityRun", Melon.currBaseActivity.isActivityRun);
		PendingIntent pOpen = PendingIntent.getActivity(ctx, 3, open, 0);
		view.setOnClickPendingIntent(R.id.layoutNowPlaying, pOpen);
	}
	
	/**
	 * Calling this while the poll is already running does nothing.
	 */
	public void startTimer(){
		if(isRunTimer == false){
			isRunTimer = true;
			checkNowPlaying();
		}
	}
	
	public void stopTimer(){	
		isRunTimer = false;
		// The flag is cleared first and the queued tick is then removed, so no later tick reposts
		// the cancelled notification.
		handler.removeCallbacksAndMessages(null);
		NotificationManager notifManager = (NotificationManager) Melon.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		notifManager.cancel(PlayerNotification.NOTIFICATION_ID);
	}
	
	private void restartApps(){
		Intent i = ctx.getPackageManager().getLaunchIntentForPackage( ctx.getPackageName() );
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The flag is committed before startActivity() so that the relaunched app can read it. The
		// clear flags start a fresh task.
		ctx.getSharedPreferences("MelonPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("isOpenNowPlaying", true).commit();
		ctx.startActivity(i);
	}
	
	/**
	 * Builds extras from the now-playing row. When column 5 holds a file, column 12 is split on
	 * ':' (for example "a:b" gives slfFile "a" and fullTrack "b"). Otherwise the name is derived:
	 * id 42 with name "A/B" gives PATH + "42-A B".
	 */
	public void doMenuNowPlaying(){
		
		dbHelper.open();
		cursor = dbHelper.fetchNowPlaying();
		int songId = 0;
		Bundle bundle = new Bundle();
		if(cursor.moveToFirst()){
			bundle.putInt("songId", cursor.getInt(0));
			songId = cursor.getInt(0);
			String file = cursor.getString(5);
			if(!file.equalsIgnoreCase("")){				
				bundle.putString("fileName", file);
				bundle.putString("slfFile", cursor.getString(12).split(":")[0]);
				bundle.putString("fullTrack", cursor.getString(12).split(":")[1]);
			}else{
				bundle.putString("fileName", PATH+cursor.getInt(0)+"-"+FilenameFilterManager.getCleanFileName(cursor.getString(1),false));
			}
			bundle.putString("songName", cursor.getString(1));
			bundle.putString("albumName", cursor.getString(7));
			bundle.putString("artistName", cursor.getString(3));
			bundle.putInt("albumID", cursor.getInt(6));
		}
		cursor.close();
		dbHelper.close();

		// Walks the playing list to find the row index of songId as "pos". If the id appears more
		// than once, the last match wins; if it does not appear, no pos is stored. An empty list
		// restarts the app instead.
		dbHelper.open();
		cursor = dbHelper.fetchAllPlaying();
		int i = 0;
		if(cursor.moveToFirst()){
			do{
				if(songId == cursor.getInt(0)){
					bundle.putInt("pos", i);
				}
				i++;
			}while(cursor.moveToNext());
			dbHelper.close();
			cursor.close();
			// restart is 1 when no song-detail screen exists, so that screen can tell it is being
			// recreated.
			if(Melon.getInstance().getSongDetail() != null){						
				bundle.putInt("restart", 0);
			}else{
				bundle.putInt("restart", 1);
			}
			
			Intent myIntent = new Intent(ctx, SongDetail.class);
			myIntent.putExtras(bundle);
			// setFlags replaces any earlier flags and the adds follow, so an existing song-detail
			// instance is reused and brought forward.
			myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(myIntent);
		}else{
			cursor.close();
			dbHelper.close();
			restartApps();
		}	
	}
	
}
