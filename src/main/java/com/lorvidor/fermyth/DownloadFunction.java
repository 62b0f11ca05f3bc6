/*
 * Downloads queued songs one at a time. download() reads the first row of the song progress table,
 * builds a request URL and hands it to a DownloadTask, which streams the audio file to external
 * storage and, when the row has a lyric path, a lyric file into a lyrics subfolder. onPostExecute
 * records the result in the database and, if rows remain, calls download() again after one second,
 * so the queue drains one item at a time. Other code can follow progress through the "download"
 * preferences: "status" is set to 1 when download() starts and back to 0 on finish or failure, and
 * "percent" holds "0", a number, "OK" or "RTO". The song fields are set by download() and read
 * later by the task, so a second download() call before the task finishes would overwrite them.
 */
package com.lorvidor.fermyth;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.fermyth.db.dbFunct;
import com.lorvidor.http.Melon;
import com.lorvidor.http.Splash;
import com.lorvidor.util.FilenameFilterManager;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.ByteArrayBuffer;

public class DownloadFunction {

	private static final String TAG = "DownloadFunction";
	Activity activity;
	int userId;
	Context context;
	/**
	 * This field and the song fields below hold the first queue row copied in download();
	 * onPostExecute reads them to update the library after the transfer.
	 */
	int songId;
	String songName;
	int artistId;
	String artistName;
	int genreId;
	int albumId;
	String albumName;
	int playTime;
	String textLyric;
	String slfPath;
	String message;
	TodoDbAdapter db;
	Cursor cur;
	
	String contentType;

	/**
	 * Base folder for audio files, with lyrics kept in its lyrics/ subfolder; the path is built
	 * once when the instance is created.
	 */
	String PATH = Environment.getExternalStorageDirectory()+"/download/melon/";

	/**
	 * Growable buffer (initial capacity 50) that collects a whole lyric file in memory before it
	 * is written; it is cleared after each use so the next song starts empty.
	 */
	ByteArrayBuffer baf = new ByteArrayBuffer(50);
	NotificationManager mNotificationManager;

	public DownloadFunction(Context context, Activity activity, int userId) {
		this.context = context;
		this.activity = activity;
		this.userId = userId;

		// The adapter is created once but opened and closed around each group of queries.
		db = new TodoDbAdapter(context);
		mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
	}

	public void download(){
		
		// Marks a download as running before the queue is read, so status is 1 for the whole
		// request setup.
		context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putInt("status",1).commit();
		
		db.open();
		cur = db.fetchAllSongProgress();

		// Before Honeycomb the activity manages the cursor's lifecycle; from Honeycomb on it is
		// closed right after the row is read.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			activity.startManagingCursor(cur);
		}

		// Only the first row is used, and columns 5, 9, 10 and 12 are not read. On an empty queue
		// the fields keep their previous values.
		if(cur.moveToFirst()) {
			songId = cur.getInt(0);
			songName = cur.getString(1);
			artistId = cur.getInt(2);
			artistName = cur.getString(3);
			genreId = cur.getInt(4);
			albumId = cur.getInt(6);
			albumName = cur.getString(7);
			playTime = cur.getInt(8);
			textLyric = cur.getString(11);
			slfPath = cur.getString(13);

			// Column 14 is sent as downId; in the lyric branch below it must also parse as an int.
			message = cur.getString(14);

		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			cur.close();
		}
		db.close();
		// contentType becomes the suffix of the audio file name, e.g. songId 17 and name "Rain"
		// give "17-Rain" followed by contentType.
		contentType = new dbFunct(context).getContentType(Integer.toString(songId));

		DownloadBox.Notif("waiting request for "+songName,0);
		context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putString("percent","0").commit();
		DownloadTask task = new DownloadTask();
		LogWrapper.d(TAG,"Message : " + message);
		// With no lyric path, the empty third argument tells the task to skip the lyric step.
		if(slfPath == null || slfPath.equalsIgnoreCase("")){
			try {
				String url = null;

				// When the "optimized" preference is set, songId is added to the query; the task
				// reads the same flag again for the HTTP call.
				boolean downloadOptimize = Melon.getInstance().getSharedPreferences("MelonPrefsFile",Context.MODE_PRIVATE).getBoolean("optimized",false);

				if(downloadOptimize)
					url = "http://ri.music.example:8200/drm/ri/downloadProc.jsp?downId="+message+"&userId="+userId+"&songId="+songId;
				else
					url = "http://ri.music.example:8200/drm/ri/downloadProc.jsp?downId="+message+"&userId="+userId;

				// Task arguments: [0] audio URL, [1] audio file name, [2] lyric URL or "", [3]
				// lyric file name (only in the lyric branch).
				Utils.executeTask(task, new String[]{url, songId+"-"+ songName + contentType,""});
			} catch (Exception e) {
				LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
				// Failure path: clears the notification with id 285, resets status to 0, writes
				// "RTO" and shows the row's message text.
				mNotificationManager.cancel(285);
				
				context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putInt("status",0).commit();				
				context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putString("percent","RTO").commit();
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}else{
			String jawaban = message;
			try {
				if(jawaban == null){
					Toast.makeText(context, "Download failed. Please try again.", Toast.LENGTH_LONG).show();
					mNotificationManager.cancel(285);
					
					context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putInt("status",0).commit();					
					context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putString("percent","RTO").commit();
					LogWrapper.w(TAG, "User Expired");
				}else{
					// A non-numeric message such as "abc" makes parseInt throw
					// NumberFormatException, which the catch below turns into a failed download
					// whose toast shows that text.
					int test = Integer.parseInt(jawaban);

					String url = null;
					boolean downloadOptimize = Melon.getInstance().getSharedPreferences("MelonPrefsFile",Context.MODE_PRIVATE).getBoolean("optimized",false);

					if(downloadOptimize)
						url = "http://ri.music.example:8200/drm/ri/downloadProc.jsp?downId="+test+"&userId="+userId+"&songId="+songId;
					else
						url = "http://ri.music.example:8200/drm/ri/downloadProc.jsp?downId="+test+"&userId="+userId;

					// The lyric file is named like the audio file but with ".SLF" in place of
					// contentType.
					Utils.executeTask(task, new String[]{url, songId+"-"+ songName + contentType, 
							"http://music.example/file.do?fileuid="+slfPath, songId+"-"+ songName + ".SLF"});
				}
			}catch (Exception e) {
				LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
				mNotificationManager.cancel(285);
				
				context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putInt("status",0).commit();				
				context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putString("percent","RTO").commit();				
				
				Toast.makeText(context, jawaban, Toast.LENGTH_LONG).show();
			}
		}
	}	

	/**
	 * Runs the network and file work off the UI thread; doInBackground returns "1" or "0", and
	 * onPostExecute uses that on the UI thread to update the database and start the next queued
	 * song.
	 */
	private class DownloadTask extends AsyncTask<String, Void, String> {
		private final String TAG = DownloadTask.class.getName();
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... urls) {
			InputStream ins = null;	

			String strSuccess = "0";
			try {

				strSuccess = "1";

				File PATH_ROOT = new File(PATH);   

				if (!PATH_ROOT.exists())
					PATH_ROOT.mkdirs();

				// Deletes any existing file with the same cleaned name so the new download starts
				// from an empty file.
				File directory = new File(Environment.getExternalStorageDirectory() + "/download/melon/"+FilenameFilterManager.getCleanFileName(urls[1], false));
				if(directory.exists())
					directory.delete();

				LogWrapper.d(TAG,"URL DOWNLOAD : " + urls[0]);
				Splash.conn.setContext(context);

				boolean downloadOptimize = Melon.getInstance().getSharedPreferences("MelonPrefsFile",Context.MODE_PRIVATE).getBoolean("optimized",false);

				ins = Splash.conn.httpMelonDownload(urls[0], downloadOptimize);

				// A null stream marks the song with state 2 at once; a "0" result also writes
				// state 2 in onPostExecute.
				if(ins == null)	{
					db.open();
					db.updateDownload(songId, 2);
					db.close();                
				}

				InputStream is = ins;
				BufferedInputStream bis = new BufferedInputStream(is);  

				int nilai =0;				
				// conLength comes from the shared connection object and is the divisor for every
				// percentage below.
				long conLength = Splash.conn.length;
				int current = 0;

				FileOutputStream fos = new FileOutputStream(directory);
				try {
					// Copies one byte per read() call; the BufferedInputStream keeps this from
					// hitting the network for each byte.
					while ((current = bis.read()) != -1) {
						fos.write(current);
						nilai++;				

						// report progress every 100000 bytes
						if (nilai % 100000 == 0) {
							// nilai*100L is computed as a long so large byte counts don't overflow
							// int, e.g. 200000 bytes of 1000000 gives 20.
							DownloadBox.Notif(Long.toString(nilai*100L/conLength)+"% - "+songName,0);
							context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putString("percent",Long.toString(nilai*100L/conLength)).commit();
							LogWrapper.d(TAG,"doInBackground Song Download Process : " + Long.toString(nilai*100L/conLength)+"%");
							fos.flush();
						}					
					}		        	
					context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putString("percent","OK").commit();
					context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putInt("status",0).commit();										
				}catch (OutOfMemoryError e) {
					LogWrapper.e(TAG, "OutOfMemoryError Occurred : " + e.getMessage(), e);
					context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putString("percent","RTO").commit();
					context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putInt("status",0).commit();										
					DownloadBox.Notif("Download failed. Please try again.",0);
					strSuccess = "0";
				}catch (Exception e) {
					LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
					context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putString("percent","RTO").commit();					
					context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putInt("status",0).commit();										
					DownloadBox.Notif("Download failed. Please try again.",0);
					strSuccess = "0";
				}
				finally{
					// Runs on every path, so after the audio step the preferences read "OK" and 0,
					// and both streams are closed.
					context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putString("percent","OK").commit();	
					context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putInt("status",0).commit();										
					fos.close();
					bis.close();
					baf.clear();

				}


				// The lyric step runs only when the third argument is non-empty.
				if(!urls[2].equalsIgnoreCase("")){
					File PATH_ROOTLYRICS = new File(PATH+"lyrics/");
					if(!PATH_ROOTLYRICS.exists())
					{
						// mkdirs() is called only inside this log message, so this line is what
						// creates the lyrics folder.
						LogWrapper.d(TAG,"Path lyrics created : " + PATH_ROOTLYRICS.getAbsolutePath() + ":" + PATH_ROOTLYRICS.mkdirs() + ", " + new File(PATH).exists());
					}

					PATH_ROOTLYRICS = new File(PATH+"lyrics/"+FilenameFilterManager.getCleanFileName(urls[3], false));

					// A lyric file that already exists is kept and not downloaded again.
					if(!PATH_ROOTLYRICS.exists()){

						LogWrapper.d(TAG, "URL DOWNLOAD : " + urls[2]);

						// The lyric request always uses false for the "optimized" flag, whatever
						// the preference says.
						ins = Splash.conn.httpMelonDownload(urls[2], false);

						is = ins;
						bis = new BufferedInputStream(is);  

						FileOutputStream fos1 = null;
						try {
						nilai =0;

						// The whole lyric body goes into baf before the output file is opened, so
						// a failed read leaves no lyric file behind.
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);

							nilai ++;
							// Logs once every 10000 bytes by resetting the counter instead of
							// using a modulus.
							if (nilai == 10000) {
								LogWrapper.d(TAG, "doInBackground Lyric Download Process : " + (nilai));
								nilai = 0;
							}
						}
						fos1 = new FileOutputStream(PATH_ROOTLYRICS);

						fos1.write(baf.toByteArray());
						} finally {
						if(fos1 != null)
							fos1.close();
						bis.close();
						}
						baf.clear();
						context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putString("percent","OK").commit();	
						context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putInt("status",0).commit();


					}
				}				
			} catch (ClientProtocolException e) {
				LogWrapper.e(TAG, "ClientProtocolException Occurred : " + e.getMessage(), e);
				strSuccess = "0";
			} catch (IOException e) {
				LogWrapper.e(TAG, "IOException Occurred : " + e.getMessage(), e);
				strSuccess = "0";
			}
			catch (Exception e) {
				LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
				strSuccess = "0";				
			}
			return strSuccess;
		}

		@Override
		protected void onPostExecute(String result) {
			// "0" means a failure was caught; the song stays queued with state 2 and the
			// preferences show "RTO".
			if (result.equalsIgnoreCase("0")) {
				db.open();                
				db.updateDownload(songId, 2);            
				db.close();                

				context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putString("percent","RTO").commit();					
				context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putInt("status",0).commit();										

			}else {

				db.open();

				// On success the song is added to the library and removed from the queue, so the
				// next fetchAllSongProgress no longer returns it.
				db.addSong(songId, songName, artistId, artistName, genreId, 
						"" , albumId, albumName, playTime,1, textLyric, userId);
				db.deleteSongDownload(songId);

				db.close();

				LogWrapper.d(TAG, "Download Finish");

				mNotificationManager.cancel(285);
				context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putString("percent","OK").commit();					
				context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putInt("status",0).commit();										

			}

			// continue with the next queued song, if any
			db.open();    
			Cursor cursor = db.fetchAllSongProgress();
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				activity.startManagingCursor(cursor);
			}

			// Reads whether a row exists before the cursor is closed on Honeycomb and later.
			boolean hasNext = cursor.moveToFirst();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				cursor.close();
			}
			if(hasNext) {
				// The Handler is created here on the UI thread, so download() runs there after a
				// 1000 ms delay.
				Handler handler = new Handler(); 
				handler.postDelayed(new Runnable() { 
					public void run() { 
						download();
					} 
				}, 1000); 
			}else{
				context.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putInt("status",0).commit();				
			}
			db.close();

		}	    
	}
}
