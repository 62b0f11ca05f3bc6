/*
 * Shows a song's title, artist, album, cover image and shuffle/repeat state from the launching
 * intent and saved preferences, then hands off straight to SongDetail. Views are filled in
 * onCreate, and a runnable posted to the main thread forwards the same extras under the same keys
 * to SongDetail, then finishes this activity. The cover image is loaded only when checkAlbumCover
 * finds a file named after the album id in the album folder on external storage.
 */
package com.lorvidor.http;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.util.LogWrapper;
import com.ixnelin.melon.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SongDetailDummy extends BaseActivity {
	private static final String TAG = "SongDetailDummy";
	int value, value2, value3;
	ImageView imgalbum, imgartist, coverAlbum;
	TextView artist, song, album;
	/**
	 * Copied from the intent extras in onCreate and read again by the posted runnable, which
	 * forwards them unchanged.
	 */
	int songId;String songName, artistName,albumName,fileName;int albumId, position;int restart;
	Button buttonShuffle, buttonRepeat;
	TodoDbAdapter dbHelper;
	Display display;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playsong2);
		dbHelper = new TodoDbAdapter(SongDetailDummy.this); //Database
		Bundle extra = getIntent().getExtras();
		position=extra.getInt("pos");
		songId=extra.getInt("songId");
		fileName=extra.getString("fileName");
		songName=extra.getString("songName");
		albumName=extra.getString("albumName");
		artistName=extra.getString("artistName");
		albumId=extra.getInt("albumID");
		restart=extra.getInt("restart");
		artist = (TextView) findViewById(R.id.artist);
		song = (TextView) findViewById(R.id.song);
		album = (TextView) findViewById(R.id.album);
		coverAlbum=(ImageView)findViewById(R.id.cover);
		imgalbum = (ImageView) findViewById(R.id.TxtAlbum);
		imgartist = (ImageView) findViewById(R.id.TxtArtist);
		// Shuffle Button
		buttonShuffle = (Button) findViewById(R.id.shuffle);
		// Repeat Button
		buttonRepeat = (Button) findViewById(R.id.repeat);
		// Shuffle defaults to 0 (off) and repeat to 2 (repeat all) when no value was saved; values
		// outside these cases leave the layout's own button background.
		SharedPreferences pref= getSharedPreferences("player", MODE_PRIVATE);
		int shuffleStat=pref.getInt("shuffle", 0);
		int repeatStat=pref.getInt("repeat", 2);
		if (shuffleStat==0) {
			buttonShuffle
					.setBackgroundResource(R.drawable.btn_shuffle_off);
		} else if (shuffleStat==1) {
			buttonShuffle
					.setBackgroundResource(R.drawable.btn_shuffle_on);
		}
		if (repeatStat==0) {
			buttonRepeat
					.setBackgroundResource(R.drawable.btn_repeat_s);			

		} else if (repeatStat==1) {
			buttonRepeat
					.setBackgroundResource(R.drawable.btn_repeat_one_s);			
		} else if (repeatStat ==2) {
			buttonRepeat
					.setBackgroundResource(R.drawable.btn_repeat_all_s);			
		}
		// When no cover file is found the cover view keeps whatever image the layout gives it.
		if (checkAlbumCover(albumId)) {
			try {
				Drawable d = Drawable.createFromPath(Environment.getExternalStorageDirectory().getAbsolutePath() +"/download/melon/album/"+albumId+".png");
				// createFromPath gives null when the file cannot be decoded, so a present but
				// unreadable file also falls back to the default image.
				if (d != null) {
					coverAlbum.setImageDrawable(d);
				} else {
					coverAlbum.setImageResource(R.drawable.melon);
				}
			} catch (Exception e) {
				coverAlbum.setImageResource(R.drawable.melon);
			}
		}

		artist.setText(artistName);
		song.setText(songName);
		album.setText(albumName);	
		Button buttonSetting = (Button) findViewById(R.id.setting);
		buttonSetting.setBackgroundResource(R.drawable.setting1);	
		
		// The runnable runs only after onCreate returns, so the views above are already filled
		// when the handoff happens.
		Handler handler=new Handler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {	
				Bundle bundle=new Bundle(); 
				bundle.putInt("pos", position);
				bundle.putInt("songId", songId);
				bundle.putInt("albumID", albumId);
				bundle.putInt("restart", restart);
				bundle.putString("fileName", fileName);
				bundle.putString("songName", songName);
				bundle.putString("albumName", albumName);
				bundle.putString("artistName", artistName);
				Intent myIntent = new Intent(SongDetailDummy.this, SongDetail.class);
				myIntent.putExtras(bundle);
				// Passing 0,0 after finish, together with FLAG_ACTIVITY_NO_ANIMATION on the
				// intent, makes the switch to SongDetail happen with no transition animation.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(myIntent);
				finish();
				overridePendingTransition(0,0);
			}
		});
		
	}
	/**
	 * Lists the plain files in the album folder and checks for one named "<albumID>.png", e.g. 42
	 * matches "42.png". If the folder is missing it is created and false is returned, since a new
	 * folder holds no covers. A null listing or any exception (logged) also gives false.
	 */
	public boolean checkAlbumCover(int albumID) {
        List<String> albumIDs = new ArrayList<String>();
        try {
        File path = new File (Environment.getExternalStorageDirectory() + "/download/melon/album");
        if (!path.exists()) {
            path.mkdirs();
            return false;
        }
        File[] file = path.listFiles();
        if (file==null) {
        	return false;
        }
        for (int i=0; i < file.length; i++) {
            if (file[i].isFile()) {
                    albumIDs.add(file[i].getName());
            }
         }
        return albumIDs.contains(albumID+".png");
        } catch (Exception e) {
        	LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
        }
        return false;
}
	
	
}
