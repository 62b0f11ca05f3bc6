/*
 * Resolves a streaming session for one song and then hands playback to SongDetail. onCreate reads
 * the song's details from the launching intent and the user id from the "login" preferences, then
 * starts StreamingTask. While the task runs, onCreate fills in the title texts, the shuffle and
 * repeat buttons and the album cover. The task stores a session id, a full-track value and an slf
 * value from ClientRest into this activity's fields. onPostExecute then returns to MainSwitch when
 * the session id is "0", or otherwise forwards every value to SongDetail and closes this screen.
 */
package com.lorvidor.http;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvidor.bean.SongParcelable;
import com.lorvidor.streaming.ClientRest;
import com.lorvidor.util.LogWrapper;
import com.ixnelin.melon.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StreamingDummy extends BaseActivity
{
	private static final String TAG = "StreamingDummy";
	int userId;
	int position;
	int restart;
	int songId;
	int albumId;
	int value;
	int value2;
	int value3;
	String fileName;	
	String songName;
	String albumName;
	String artistName;
	
	SongParcelable dataParcer3;
	SharedPreferences pref;
	
	TextView artist, album, song;
	ImageView coverAlbum, imgalbum, imgartist;
	Button buttonShuffle, buttonRepeat;
	
	/**
	 * These are filled in only by StreamingTask.doInBackground, so until then they hold empty
	 * strings, and that is what the log in onCreate prints.
	 */
	private String SessionID="";
	private String FullTrack="";
	private String SlfFile="";
	
	Display display;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Melon.startStopwatch();
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playsong2streaming);
		
		Bundle extras = getIntent().getExtras();
		// getExtras is used without a null check, so the launching intent must carry extras; a
		// missing int key reads as 0.
		position = extras.getInt("pos");
		songId = extras.getInt("songId");
		fileName = extras.getString("fileName");
		songName = extras.getString("songName");
		albumName = extras.getString("albumName");
		artistName = extras.getString("artistName");		
		albumId = extras.getInt("albumID");
		restart = extras.getInt("restart");
		
		pref = getSharedPreferences("login", Context.MODE_PRIVATE);
		// A missing login entry gives userId 0, and that value is still sent to the server.
		userId = pref.getInt("userId", 0);
		LogWrapper.d(TAG, "SongId = " + songId + " UserId = " + userId);
		LogWrapper.d(TAG, "SessionId = " + SessionID + " - FullTrack = " + FullTrack + " - SlfFile = " + SlfFile);
		// The arguments given to execute are never read, because doInBackground uses the songId
		// and userId fields directly. Starting the task before the views are bound works because
		// onPostExecute runs on the UI thread, which cannot get to it until onCreate returns.
		StreamingTask task = new StreamingTask();
		task.execute(songId, userId);
		
		artist = (TextView)findViewById(R.id.artist);
		song = (TextView)findViewById(R.id.song);
		album = (TextView)findViewById(R.id.album);
		coverAlbum = (ImageView)findViewById(R.id.cover);
		imgalbum = (ImageView)findViewById(R.id.TxtAlbum);
		imgartist = (ImageView)findViewById(R.id.TxtArtist);
		buttonShuffle = (Button)findViewById(R.id.shuffle);	
		buttonRepeat = (Button)findViewById(R.id.repeat);
		
		// This local pref shadows the login preferences field for the rest of the method. Shuffle
		// defaults to 0, the off drawable, and repeat defaults to 2, the repeat-all drawable; any
		// other stored value leaves the layout's background as it is.
		SharedPreferences pref = getSharedPreferences("player", Context.MODE_PRIVATE);
		int shuffleStat = pref.getInt("shuffle", 0);
		int repeatStat = pref.getInt("repeat", 2);
		
		if (shuffleStat==0) buttonShuffle.setBackgroundResource(R.drawable.btn_shuffle_off);
		else if (shuffleStat==1) buttonShuffle.setBackgroundResource(R.drawable.btn_shuffle_on);
		
		if (repeatStat==0) buttonRepeat.setBackgroundResource(R.drawable.btn_repeat_s);    						    	
    	else if (repeatStat==1) buttonRepeat.setBackgroundResource(R.drawable.btn_repeat_one_s); 					    	 							    	  				    	
    	else if (repeatStat==2) buttonRepeat.setBackgroundResource(R.drawable.btn_repeat_all_s);
    					    	
    	// When no cached cover exists, the ImageView keeps whatever image the layout gives it.
    	// createFromPath returns null for a file it cannot read, so both that case and an
    	// exception fall back to the default drawable.
    	if (checkAlbumCover(albumId)==true)
		{
			// ini jika sudah ada album coveru
			try
			{
				Drawable d = Drawable.createFromPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/melon/album/"+ albumId + ".png");
				if (d != null) coverAlbum.setImageDrawable(d);
				else coverAlbum.setImageResource(R.drawable.melon);
			}
			catch (Exception e)
			{
				// ini jika tidak ada album cover
				coverAlbum.setImageResource(R.drawable.melon);
			}
		}
		
		artist.setText(artistName);
		song.setText(songName);
		album.setText(albumName);
		
		Button setting = (Button)findViewById(R.id.setting);
        setting.setBackgroundResource(R.drawable.setting1);
	}
	 
	/**
	 * Reports whether <albumID>.png exists as a regular file in the album folder on external
	 * storage; for example, albumID 42 matches only a file named 42.png. If the folder is missing
	 * it is created and the answer is false, and a null listing also gives false.
	 */
	public boolean checkAlbumCover(int albumID)
	{
		List<String> li = new ArrayList<String>();
		boolean ada = false;
		
		try
		{
			File path = new File( Environment.getExternalStorageDirectory() + "/download/melon/album" );
			
			if (!path.exists())
			{
				path.mkdir();
			}
			else
			{
				File[] file = path.listFiles();
				
				if (file==null) return ada;
				
				// Directories are skipped, so a folder named like a cover image does not count as
				// one.
				for (int i = 0; i < file.length; i++) {
					if(file[i].isFile()){
				    	li.add(file[i].getName());
					}
				}
				
				ada = li.contains(albumID + ".png");
			}
		}
		catch (Exception e)
		{
			// an unreadable album folder counts as no cover
		}
		
		return ada;
	}

	/**
	 * Runs the blocking ClientRest call off the UI thread and returns the session id, though
	 * onPostExecute reads the SessionID field rather than its result parameter.
	 */
	private class StreamingTask extends AsyncTask<Integer, Void, String>
	{
		@Override
		protected void onPreExecute() {
		}
	
		@Override
		protected String doInBackground(Integer ... str)
		{
			ClientRest cr = new ClientRest();
			cr.clientStreaming(userId, songId);
			SessionID=cr.getSessionID();
			FullTrack=cr.getFullTrack();
			SlfFile=cr.getSlfFile();
			return SessionID;    
		}
	
		@Override
		protected void onPostExecute(String result)
		{
			
			// "0" marks failure: the user sees a toast and MainSwitch is started with logClose set
			// to 1, and CLEAR_TOP drops any activities stacked above an existing MainSwitch.
			if ("0".equals(SessionID))
			{
				Toast.makeText(StreamingDummy.this,"Can not play streaming because server problem, please try again", Toast.LENGTH_LONG).show();
				Bundle bundle = new Bundle();								
				bundle.putInt("logClose", 1);
				Intent myIntent = new Intent(StreamingDummy.this, MainSwitch.class);
				myIntent.putExtras(bundle);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			} else {
				
				// The Handler is created on the UI thread, so post defers the hand-off to a later
				// turn of the main loop instead of running it inside onPostExecute.
				Handler handler = new Handler();
	        	handler.post(new Runnable(){
	        	public void run() {    		   
	        		Bundle bundle = new Bundle();
					bundle.putInt("pos", position);
					bundle.putInt("songId", songId);
					bundle.putInt("albumID", albumId);
					bundle.putInt("restart", restart);
					// fileName is replaced by a streaming address built from the session id, so
					// the fileName extra read in onCreate is never forwarded.
					bundle.putString("fileName", "http://dn.streaming.example:8100/drm/download/streaming.jsp?sessionId=" + SessionID);
					bundle.putString("songName", songName);
					bundle.putString("albumName", albumName);
					bundle.putString("artistName", artistName);
					bundle.putString("sessionId", SessionID);
					bundle.putString("slfFile", SlfFile);
					bundle.putString("fullTrack", FullTrack);
	        			
					Intent myIntent = new Intent(StreamingDummy.this, SongDetail.class);
					myIntent.putExtras(bundle);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(myIntent);
	        			
					// finish removes this screen from the back stack, and the 0, 0 transition
					// together with NO_ANIMATION makes the switch to SongDetail show no animation.
					finish();
					overridePendingTransition(0, 0);
	        	}});	        		
			}
		}
	}
}
