/*
 * Shows a dialog for choosing the download format of the selected songs, then buys and records
 * each song in a background task before handing off to the download queue. The constructor sets
 * drmType and contentType from the user's allowed DRM types, and a click on the dcf radio button
 * can set them again. insertDB reads them when it buys and records each song. insertDB also sets
 * logError, which onPostExecute reads to pick its message. Notif and InsertDBTask use the static
 * context c, so a DownloadBox must be constructed before either is used.
 */
package com.lorvidor.fermyth;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvidor.bean.DataList;
import com.lorvidor.bean.Song;
import com.lorvidor.bean.SongParcelable;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.fermyth.db.dbFunct;
import com.lorvidor.http.DownloadQue;
import com.lorvidor.http.Melon;
import com.lorvidor.http.PurchaseProductActivity;
import com.lorvidor.http.Splash;
import com.lorvidor.task.InternetChecking;
import com.lorvidor.util.LogWrapper;
import com.ixnelin.melon.R;

import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadBox implements View.OnClickListener{
	Button ok,cancel;
	static Context c;
	Activity a;
	Dialog choiceDialog;
	int userId;
	/**
	 * Local path prefix for each song file: PATH plus song id plus contentType, so song 42 with
	 * ".dcf" becomes .../download/melon/42.dcf.
	 */
	String PATH = Environment.getExternalStorageDirectory()+"/download/melon/";
	
	ArrayList<DataList> dataSelected;
	RadioButton dcf;
	InternetChecking checkInternet;
	private TodoDbAdapter dbHelper;
	
	String bit;
	static NotificationManager  mNotificationManager ;
	static String ns;
	Intent intent;
	PendingIntent pendingIntent;
	Notification notification;
	SongParcelable dataParcer = new SongParcelable();
	boolean downloaded = false;
	DownloadFunction downFunc;
	String drmType;
	String contentType;
	String songId;
	private static final String TAG = "DownloadBox";
	ByteArrayBuffer baf = new ByteArrayBuffer(50);
	int posisi = 0;
	
	
	/**
	 * Reads the stored setting into bit, builds the dialog, then picks the format from the two
	 * flags of checkDrmType. If neither flag is set, it opens the purchase screen and returns
	 * without showing the dialog.
	 */
	public DownloadBox(ArrayList<DataList> dataSelected, Context c,Activity a,int userId) {
		this.dataSelected = dataSelected;
		// Static, so each new DownloadBox replaces the context that Notif and every InsertDBTask
		// use.
		DownloadBox.c = c;
		this.a=a;
		checkInternet = new InternetChecking(a);
		dbHelper = new TodoDbAdapter(c);
		downFunc = new DownloadFunction(c, a, userId);
		drmType = "D";
		contentType = ".dcf";
		dbHelper.open();
        Cursor cur = dbHelper.getSetting();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
        {
        	// The activity manages the cursor only below Honeycomb, so on newer versions the
        	// cursor is left as returned.
        	a.startManagingCursor(cur);
        }
		if (cur.moveToFirst()) {
			// bit comes from the second column of the first settings row, and stays null when the
			// settings table has no rows.
			bit = Integer.toString(cur.getInt(1));			
		}
		// The adapter is closed right after the settings read, and insertDB reopens it for its own
		// inserts.
		dbHelper.close();
		this.userId=userId;
		choiceDialog = new Dialog(c);
		choiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		choiceDialog.setContentView(R.layout.download_dialog);
		
		WindowManager.LayoutParams params = choiceDialog.getWindow().getAttributes(); 
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width  = WindowManager.LayoutParams.FILL_PARENT;
		choiceDialog.getWindow().setAttributes(params);     
		choiceDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	
		TextView tvs = (TextView) choiceDialog.findViewById(R.id.NumberSelection);
		tvs.setText(Integer.toString(dataSelected.size())+" Songs Selected");
		
		ok = (Button) choiceDialog.findViewById(R.id.OK);
		ok.setOnClickListener(this);
		cancel= (Button) choiceDialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		
		dbFunct dbPool = new dbFunct(c);
		// Going by the branches below, index 0 allows .dcf (type "D") and index 1 allows .mp3
		// (type "N").
		int[] nilai = dbPool.checkDrmType(userId);
		
		dcf = (RadioButton) choiceDialog.findViewById(R.id.dcf);

		// Both DRM and MP3 downloads allowed
		if (nilai[0]==1&&nilai[1]==1)
		{
			// Here the format stays at the constructor default "D"/".dcf". The listener only lets
			// a click set those same values again.
			dcf.setChecked(false);
			dcf.setOnClickListener(this);
		}
		else if(nilai[0] == 0 && nilai[1] == 1)
		{
			dcf.setChecked(false);
			// Only mp3 is allowed, so the radio button is disabled and onClick can never switch
			// back to "D".
			drmType = "N";
			contentType = ".mp3";
			dcf.setEnabled(false);
		}
		else if(nilai[0] == 1 && nilai[1] == 0)
		{
			drmType = "D";
			contentType = ".dcf";
			dcf.setChecked(true);		
		}
		else if(nilai[0] == 0 && nilai[1] == 0)
		{
			dcf.setChecked(false);
			dcf.setEnabled(false);
			ok.setEnabled(false);
			Intent purchaseProdintent = new Intent(a,PurchaseProductActivity.class);
			a.startActivity(purchaseProdintent);
			return;
		}
		// Flag values other than 0 and 1 match no branch and still show the dialog with the
		// "D"/".dcf" defaults.
		choiceDialog.show();
	}
	
	@Override
	public void onClick(View viewTarget) {
		// OK starts the task only when songs are selected and the connection check passes. The
		// dialog is dismissed either way, so a failed check still closes it.
		if (viewTarget.getId() == R.id.OK) {
			if (dataSelected.size()>0) {
				if(checkInternet.isInternetOn()){
					InsertDBTask task = new InsertDBTask();
					task.execute();
				}
				else{
					Toast.makeText(c, "No internet connection available", Toast.LENGTH_SHORT).show();
				}
			}
			choiceDialog.dismiss();
		}else if (viewTarget.getId()== R.id.cancel){
			choiceDialog.dismiss();
		}else if (viewTarget.getId() == R.id.dcf){
			dcf.setChecked(true);
			drmType = "D";
			contentType = ".dcf";
		}
	}
	
	/**
	 * Posts the download notification, whose tap opens DownloadQue.
	 */
	public static void Notif(String tulisan,int pos) {
		int icon;
    	ns = Context.NOTIFICATION_SERVICE;
    	mNotificationManager = (NotificationManager) c.getSystemService(ns);

    	icon = R.drawable.download_icon;
    	CharSequence tickerText = "MelOn Notification";
    	long when = System.currentTimeMillis();

    	Notification notification = new Notification(icon, tickerText, when);
    		
    	CharSequence contentTitle = "MelOn Download";
    	CharSequence contentText =  tulisan ;
    		
    	Intent notificationIntent = new Intent(c, DownloadQue.class);
    	PendingIntent contentIntent = PendingIntent.getActivity(c, 0, notificationIntent, 0);

    	notification.setLatestEventInfo(c, contentTitle, contentText, contentIntent);

    	// The fixed id 285 makes each call replace the previous download notification rather than
    	// add another one.
    	mNotificationManager.notify(285, notification);
	}

	/**
	 * Runs insertDB off the UI thread behind a progress dialog. Only a "true" result opens the
	 * queue and may start the download.
	 */
	private class InsertDBTask extends AsyncTask<String, Void, String> {
		private final String TAG = InsertDBTask.class.getName();
		ProgressDialog dialog = new ProgressDialog(c);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Please wait...");
			dialog.show();
		}

        @Override
        protected String doInBackground(String... urls) {
        	String ins = insertDB();
        	return ins;
        }

        @Override
        protected void onPostExecute(String entity) {
    		if (dialog.isShowing()) {
    			dialog.dismiss();
    		} 
            // entity is "true", "false", or a raw server response passed through from insertDB.
            // Anything but "true" ends up in the error branch.
            if(entity.equalsIgnoreCase("true"))
            {
                // When logError is 1 with a "true" result, the limit was reached after at least
                // one song had been queued.
                if(logError==1){
                    Toast.makeText(c, "Downloadable Limit Count is over", Toast.LENGTH_SHORT).show();
                }else{
            	    Toast.makeText(c, "Your item will be downloaded", Toast.LENGTH_SHORT).show();
                }
            		
            	Intent myIntent = new Intent(c, DownloadQue.class);
            	a.startActivity(myIntent);
            	// If the current screen is already DownloadQue, it is finished after the new one
            	// starts, so only one copy stays open.
            	if (a.getClass().equals(DownloadQue.class)){
                    a.finish();
                }
            	SharedPreferences mPrefs = c.getSharedPreferences("download",Context.MODE_PRIVATE); 
                int isDownloading = mPrefs.getInt("status", 0);
                // A stored status of 0 is taken to mean no download is running. The percent is
                // then reset to "0" before download starts, and any exception is only logged.
                if(isDownloading == 0){
                    try {
                    	c.getSharedPreferences("download",Context.MODE_PRIVATE).edit().putString("percent", "0").commit();
                        downFunc.download();
                    }
                    catch (Exception e)
                    {
                        LogWrapper.e(TAG, "Exception Occurred : " + e.getMessage(), e);
                    }
                }
            }
            else
            {
            	LogWrapper.w(TAG, "Download Error : " + entity);
                if(logError==1){
                	Toast.makeText(c, "Downloadable Limit Count is over", Toast.LENGTH_SHORT).show();
                }else{
            	    Toast.makeText(c, "Sorry, unable to complete download due to connection time out. Please re-download the song.", Toast.LENGTH_SHORT).show();
                }
            }	
        }
	}

	/**
	 * insertDB sets this to 1 on the EA004 limit response and to 0 when a song reaches the
	 * recording branch. It lives on the instance, so a value from an earlier task persists into
	 * later ones.
	 */
	int logError=0;
	/**
	 * For each selected song, in order: queue a Song in dataParcer, look up lyrics, call purchase,
	 * then fetch details and write the song rows. result is overwritten per song, so with three
	 * songs where the second purchase returns "false" and the third succeeds, the final result is
	 * "true". Only a parse exception, an EA004 limit or the end of the list stops the loop.
	 */
	private String insertDB(){
		dbHelper.open();
		String result = "false";
		for(int i=0;i<dataSelected.size();i++){
			String slfFilePath = "";
			DataList buyItem = dataSelected.get(i); 
			LogWrapper.d(TAG,Integer.toString(buyItem.getGenreId()));
			Song s = new Song(buyItem.getSongId(),buyItem.getSongName(), buyItem.getArtistName(), buyItem.getAlbumName(), PATH + buyItem.getSongId() + contentType, buyItem.getAlbumId(), buyItem.getPlaytime() ,buyItem.getGenreId() ,buyItem.getSlfLyricYN() );
			// Each Song is added before its purchase call, so dataParcer also holds songs that
			// later fail.
			dataParcer.add(s);
            String ins = Splash.conn.httpMelonGetString("http://203.0.113.10:8000/mapi/songs/"+buyItem.getSongId()+"/lyric", Melon.ClientType.C, "");
			
			// A null or "false" lyric response just leaves slfFilePath empty and the purchase
			// still goes ahead.
			if( ins != null )
			{
	           	if(!(ins.equalsIgnoreCase("false")))
	           	{
	        		try
	        		{
		           		Gson gson;
		           		gson = new Gson();
		           		DataList objs = gson.fromJson(ins, DataList.class);
		           		
		           		// Only lyric paths longer than 10 characters are kept; shorter ones leave
		           		// slfFilePath empty.
		           		if(objs.getSlfLyricFilePath()!=null && objs.getSlfLyricFilePath().length()>10){
		           			slfFilePath = objs.getSlfLyricFilePath();
		           		}
	        		}
	        		catch(Exception ex)
	        		{
	        			LogWrapper.e(TAG, "Exception Occurred : " + ex.getMessage(), ex);
	        			result = "false";
	        			break;
	        		}
	           	}
			}
			LogWrapper.d(TAG, "DRM Type : " + drmType);
			ins =  Splash.conn.httpMelonPurchase(userId,buyItem.getSongId(),drmType,"","Y");
			if(!(ins.equalsIgnoreCase("false")))
			{
                // A 500 response with EC999 triggers one retry with the same arguments. Any
                // response that then matches neither 420 nor 403 below, including a remaining 500
                // or "false", reaches the final branch that records the song.
                if (ins.contains("\"statusCode\":500"))
                {
                    if (ins.contains("EC999"))
                    {
                        LogWrapper.w(TAG, "Bitrate doesn't exist");
                        ins =  Splash.conn.httpMelonPurchase(userId,buyItem.getSongId(),drmType,"","Y");
                        LogWrapper.w(TAG, "after gagal bit rate : " + ins);
                        if (!ins.equalsIgnoreCase("false"))
                        {
                        	try
            				{
                        		 Gson gson;
                                 gson = new Gson();
                                 DataList objs = gson.fromJson(ins, DataList.class);
                                 buyItem.setBolProgress(true);
                                 buyItem.setMessage(objs.getMessage());
                                buyItem.setSlfLyricFilePath(slfFilePath);
            				}
            				catch(Exception ex)
            				{
            					LogWrapper.e(TAG, "Exception Occurred : " + ex.getMessage(), ex);
            					result = "false";
            					break;
            				}
                        }
                    }
                }
                else
                {
                	try
    				{
                    	Gson gson;
                        gson = new Gson();
                        DataList objs = gson.fromJson(ins, DataList.class);
                        buyItem.setBolProgress(true);
                        buyItem.setMessage(objs.getMessage());
                        buyItem.setSlfLyricFilePath(slfFilePath);
    				}
    				catch(Exception ex)
    				{
    					LogWrapper.e(TAG, "Exception Occurred : " + ex.getMessage(), ex);
    					result = "false";
    					break;
    				}
                }

                // A 420 without EA004 leaves result unchanged and moves on to the next song.
                if (ins.contains("\"statusCode\":420"))
				{
                    if(ins.contains("EA004")){
				        LogWrapper.w(TAG, "Download limit is over");
                        logError=1;
                        // Nothing queued yet: fail; otherwise proceed with the songs already queued
                        if(i==0){
                        	result = "false";
                        	break;
                        }else{
                            result = "true";
                            break;
                        }
				    }
				}
                else if (ins.contains("\"statusCode\":403"))
                {
                    // A 403 with EC100 sets result to "false", but the loop goes on, so a later
                    // success can set it back to "true".
                    if(ins.contains("EC100")){
                        LogWrapper.w(TAG, "Failure to authenticate user");
                        result = "false";
                    }
                }
				else
				{ 
                    logError=0;
                    // Fetches the song details only to take the genre id before inserting. A
                    // "false" response makes result the string "false".
                    ins = Splash.conn.httpMelonGetString("http://203.0.113.10:8000/mapi/songs/"+buyItem.getSongId(), Melon.ClientType.C, "");
                    if (!ins.equalsIgnoreCase("false"))
                    {
    					try
    					{
    						Gson gson;
		            		gson = new Gson();
		            		DataList objs = gson.fromJson(ins, DataList.class);
		            		buyItem.setGenreId(objs.getGenreId());
		            		LogWrapper.d(TAG, "Download GenreId = "+objs.getGenreId());
		            		// for saving
							dataSelected.set(i, buyItem);
				           	  //inserting new songs
				           	dbHelper.addSongDownload(buyItem.getSongId(), buyItem.getSongName(), buyItem.getArtistId(),
				   						buyItem.getArtistName(), buyItem.getGenreId(), "", buyItem.getAlbumId(),
				   						buyItem.getAlbumName(), buyItem.getPlaytime(), 0, buyItem.getSlfLyricYN(),userId,
				   						buyItem.getSlfLyricFilePath(),buyItem.getMessage());
				   			LogWrapper.d(TAG, "Content Type = "+contentType);
				   			// Stores the chosen extension against the song id as a string, so the
				   			// stored type matches the file path built into the Song.
				   			new dbFunct(c).insertType(Integer.toString(buyItem.getSongId()), contentType);
		            		LogWrapper.d(TAG, ""+buyItem.getSongName());
		            		result = "true";
    					 }
	            		catch(Exception ex)
	            		{
		            		LogWrapper.e(TAG, "Exception Occurred : " + ex.getMessage(), ex);
		            		result = "false";
		            		break;
		            	}
                    }
                    else
                    {
                        result = ins;
                    }
				}
			}
			else
			{
				result = ins;
			}
		}
		// Reached both after a break and after the last song, so the adapter opened at the start
		// is always closed unless an exception escapes the loop.
		dbHelper.close();
		return result;
	}

}
