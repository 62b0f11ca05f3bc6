/*
 * Runs a paged song-list request in the background and binds the result to a ListView. For some
 * screens it falls back to a local database cache when no response arrives. doInBackground fetches
 * a stream through Splash.conn when InternetChecking reports a connection. onPostExecute parses
 * that stream with Gson, fills the caller's names list, toggles the prev/next buttons, picks an
 * adapter by the type string and caches the first page through saveDB. A response with no data
 * list goes to cekUser, which may start LoginTask; that task chains into PostLoginTask, which
 * stores or updates the user row through isDifferentUser, cekService and saveUser or updateUser.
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
import com.lorvidor.bean.SongAdapterGeneral;
import com.lorvidor.bean.SongAdapterNew;
import com.lorvidor.bean.SongAdapterOptions;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.http.DownloadHistory;
import com.lorvidor.http.Login;
import com.lorvidor.http.Melon;
import com.lorvidor.http.PurchaseProductActivity;
import com.lorvidor.http.RealTime;
import com.lorvidor.http.SongByGenre;
import com.lorvidor.http.SongByGenreNew;
import com.lorvidor.http.SongNew;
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

public class GeneralTask extends AsyncTask<Object, Void, InputStream>{
	
	/**
	 * Log tag for the outer class; the two inner tasks each define their own TAG, which shadows
	 * this one.
	 */
	private static final String TAG = "MelonTask";
	
	Context context;
	ListView listView;	
	Button prev;
	Button next;
	/**
	 * Index of the first item of the requested page; with limit it drives prev/next visibility and
	 * the load-more flags, and saveDB writes only when it is 0.
	 */
	int offset;
	int limit;
	ProgressDialog dialog;
	/**
	 * Caller-owned list that is cleared or appended to in place and handed to the adapters, so the
	 * caller and the list view share the same rows.
	 */
	ArrayList<DataList> names;
	/**
	 * Songs already picked elsewhere; any fetched item with a matching song id is marked with
	 * setCheckBefore(true).
	 */
	ArrayList<DataList> dataSelected;
	int totalSize = 0;
	Activity activity;
	/**
	 * Set by PostLoginTask.onPreExecute from the login response, then read by its doInBackground
	 * and onPostExecute.
	 */
	int userId = 0;
	/**
	 * Bound to the looper of the thread that constructs the task, so toasts posted from updateUser
	 * and cekService (which run in the background) are shown on that thread.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Parsed from the optional fourth execute argument; it selects which genre rows are read from
	 * or written to the cache.
	 */
	int genreId;

	Login login;
	InternetChecking checkInternet;
	TodoDbAdapter db;

	/**
	 * Selects the adapter branch in onPostExecute: "general", "options", "song_new", or anything
	 * else (including the default empty string) for a plain SongAdapter.
	 */
	private String type = "";
	/**
	 * When non-null, this is cast to the adapter class of the chosen type branch, so it has to be
	 * an instance of that class.
	 */
	Adapter adapter;
	/**
	 * True appends the page to names and refreshes the existing adapter; false clears names first
	 * and sets the adapter on the list.
	 */
	boolean isUpdateAdapter = false;
	boolean isLoadMore = true;
	Fragment fragment;
	
	public boolean isShowProgress = true;
	
	/**
	 * offlim is read as {offset, limit} and prevnext as {prev, next}, so each array needs at least
	 * two elements. The dialog and database adapter are built from context here, so construction
	 * needs a live Context.
	 */
	public GeneralTask(Context context, Activity activity, ListView listView, 
			ArrayList<DataList> names, ArrayList<DataList> dataSelected , Button[] prevnext, int[] offlim) {
		this.context 		  = context;
		this.activity 		  = activity;
		this.listView 		  = listView;
		this.offset   		  = offlim[0];
		this.limit    		  = offlim[1];
		this.names    		  = names;
		this.dataSelected 	  = dataSelected; 
		this.prev 		  = prevnext[0];
		this.next 		  = prevnext[1];
		this.dialog 		  = new ProgressDialog(context);
		this.checkInternet    = new InternetChecking(activity);
		this.db = new TodoDbAdapter(context);
	}
	
	/**
	 * Adds the adapter selector and paging mode; fragment stays null, so owner() falls back to the
	 * activity class.
	 */
	public GeneralTask(Context context, Activity activity, ListView listView, 
			ArrayList<DataList> names, ArrayList<DataList> dataSelected , Button[] prevnext, int[] offlim,
				String type, Adapter adapter, boolean isUpdateAdapter) {
		this(context, activity, listView, names, dataSelected, prevnext, offlim);
		this.type = type;
		this.adapter = adapter;
		this.isUpdateAdapter = isUpdateAdapter;
	}
	
	/**
	 * Same as the previous constructor plus the fragment; the "options" and "song_new" branches
	 * call fragment.getClass(), so those types need this constructor.
	 */
	public GeneralTask(Context context, Activity activity, ListView listView, 
			ArrayList<DataList> names, ArrayList<DataList> dataSelected , Button[] prevnext, int[] offlim,
				String type, Adapter adapter, boolean isUpdateAdapter, Fragment fragment) {
		this(context, activity, listView, names, dataSelected, prevnext, offlim);
		this.type = type;
		this.adapter = adapter;
		this.isUpdateAdapter = isUpdateAdapter;
		this.fragment = fragment;
	}
	
	@Override
	protected void onPreExecute() {
		if(isShowProgress) {
			dialog.setMessage("Retrieving data...");
			dialog.show();
		}
	}
		
	@Override
	protected InputStream doInBackground(Object... obj) {
		InputStream ins = null;
		// parseInt runs before the connectivity check, so the offline cache path below still has
		// the genre id.
		if(obj.length>3)
		 genreId = Integer.parseInt((String) obj[3]);
		if (checkInternet.isInternetOn()) {
			try {		
				final String url = (String) obj[0];
				final String queryString = (String) obj[1];
				final Melon.ClientType clientType = (Melon.ClientType) obj[2];

                InputStream is = new ByteArrayInputStream("test".getBytes());
                LogWrapper.d(TAG, "MelonTask ins = "+is.toString());
                LogWrapper.d(TAG, "MelonTask - Authenticate done!");
                ins = Splash.conn.httpMelonGet(url, clientType, queryString);

			} catch (Exception e) {
				ins = null;
				LogWrapper.e(TAG, "Exception Occurred : "+e.getMessage(), e);
			}
		}
		return ins;
	}
	
	@Override
	protected void onPostExecute(InputStream entity) {
		// Checked first because the dialog was never shown when isShowProgress is false.
		if (dialog.isShowing()){
			try {
	              dialog.dismiss();
	           } catch (Exception e) {
	               e.printStackTrace();
	           }
	       }
		    // A stream means the network path; null falls to the cache or error branch at the end.
		    if(entity != null){
				Gson gson = new Gson();
		        Reader r = new InputStreamReader(entity);
				try {					
					DataLists objs = gson.fromJson(r, DataLists.class);
					// In append mode earlier pages stay in names and the new page is added after
					// them.
					if(!isUpdateAdapter) {
						names.clear();
					}
					// A null data list skips all list handling and goes to cekUser instead.
					if((objs.getDataList() != null)) {						
						totalSize = objs.getTotalSize();						
						// Example: offset 40, limit 20, totalSize 55 gives 60 >= 55, so next is
						// hidden; 40 - 20 = 20 is not negative, so prev is shown. At offset 0 prev
						// is always hidden.
						if(offset + limit >= totalSize) {
							next.setVisibility(View.GONE);
						}else{
							next.setVisibility(View.VISIBLE);
						}	
						if (offset - limit < 0) {
			                prev.setVisibility(View.GONE);
			            } else {
			                prev.setVisibility(View.VISIBLE);
			            }

						// An empty result shows a non-cancelable alert; pressing OK finishes the
						// activity only on the two genre screens.
						if(totalSize == 0)
						{
							AlertDialog.Builder pesan = new AlertDialog.Builder(context);
							pesan.setMessage("Data Not Found")
						    .setCancelable(false)
						    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int id) {
						        	if(activity.getClass().equals(SongByGenre.class) || activity.getClass().equals(SongByGenreNew.class))
						        		activity.finish();
						        }
						    });
							AlertDialog alert = pesan.create();
							alert.show();
						}
						else
						{
							// Each fetched item is compared against every entry of dataSelected by
							// song id before it is added to names.
							for( DataList tr : objs.getDataList() )
					    	{
								 for(int i=0; i < dataSelected.size(); i++)
						    		{
						    			if(dataSelected.get(i).getSongId() == tr.getSongId()) {
						    				tr.setCheckBefore(true);
						    			}
						    		}
						    	//add new list to existing name
					    		names.add(tr); 
					        }
						}

					    // This local shadows the adapter field and is only used by the fallback
					    // branch; the typed branches read this.adapter.
					    SongAdapter adapter;
						if(type.equals("general")) {
							SongAdapterGeneral adapter2;
							if(this.adapter == null) {
								adapter2 = new SongAdapterGeneral(context, names, false, false, offset);
							} else {
								adapter2 = (SongAdapterGeneral)this.adapter;
							}
							if(isUpdateAdapter) {
								adapter2.notifyDataSetChanged();
							} else {
								listView.setAdapter(adapter2);
							}
							// Load-more is switched off when the page is empty, the total is zero
							// or offset + limit exceeds the total. Example: offset 0, limit 20,
							// total 15 gives 20 > 15, so DownloadHistory stops loading more.
							if(objs.getSize() == 0 || totalSize == 0 || (offset + limit > totalSize)) {
								if(activity.getClass().equals(DownloadHistory.class)) {
									((DownloadHistory)activity).setIsLoadMore(false);
								}
							} else if(activity.getClass().equals(DownloadHistory.class)) {
								((DownloadHistory)activity).setIsLoadMore(true);
							}
							// saveDB only writes when offset is 0, so later pages leave the cache
							// unchanged.
							saveDB(names);
						} else if(type.equals("options")) {
							SongAdapterOptions adapter2;
							if(this.adapter == null) {
								adapter2 = new SongAdapterOptions(context, fragment, names, false, false, offset);
							} else {
								adapter2 = (SongAdapterOptions)this.adapter;
							}
							if(isUpdateAdapter) {
								adapter2.notifyDataSetChanged();
							} else {
								listView.setAdapter(adapter2);
							}
							if(objs.getSize() == 0 || totalSize == 0 || (offset + limit > totalSize)) {
								// Only these four fragment classes receive the flag; any other
								// fragment is left unchanged.
								if(fragment.getClass().equals(RealTime.class)) {
									((RealTime)fragment).setIsLoadMore(false);
								} else if(fragment.getClass().equals(Top100.class)) {
									((Top100)fragment).setIsLoadMore(false);
								} else if(fragment.getClass().equals(SongNew.class)) {
									((SongNew)fragment).setIsLoadMore(false);
								} else if(fragment.getClass().equals(SongByGenre.class)) {
									((SongByGenre)fragment).setIsLoadMore(false);
								}
							} else {
								if(fragment.getClass().equals(RealTime.class)) {
									((RealTime)fragment).setIsLoadMore(true);
								} else if(fragment.getClass().equals(Top100.class)) {
									((Top100)fragment).setIsLoadMore(true);
								} else if(fragment.getClass().equals(SongNew.class)) {
									((SongNew)fragment).setIsLoadMore(true);
								} else if(fragment.getClass().equals(SongByGenre.class)) {
									((SongByGenre)fragment).setIsLoadMore(true);
								}
							}
							saveDB(names);
						} else if(type.equals("song_new")) {
							SongAdapterNew adapter2;
							if(this.adapter == null) {
								adapter2 = new SongAdapterNew(context, names, false, false, offset, fragment);
							} else {
								adapter2 = (SongAdapterNew)this.adapter;
							}
							if(isUpdateAdapter) {
								adapter2.notifyDataSetChanged();
							} else {
								listView.setAdapter(adapter2);
							}
							if(objs.getSize() == 0 || totalSize == 0 || (offset + limit > totalSize)) {
								// Unlike the options branch, SongByGenre is not checked here.
								if(fragment.getClass().equals(RealTime.class)) {
									((RealTime)fragment).setIsLoadMore(false);
								} else if(fragment.getClass().equals(Top100.class)) {
									((Top100)fragment).setIsLoadMore(false);
								} else if(fragment.getClass().equals(SongNew.class)) {
									((SongNew)fragment).setIsLoadMore(false);
								}
							} else {
								if(fragment.getClass().equals(RealTime.class)) {
									((RealTime)fragment).setIsLoadMore(true);
								} else if(fragment.getClass().equals(Top100.class)) {
									((Top100)fragment).setIsLoadMore(true);
								} else if(fragment.getClass().equals(SongNew.class)) {
									((SongNew)fragment).setIsLoadMore(true);
								}
							}
							saveDB(names);
						} else {
							// The fallback always builds a new SongAdapter and sets it on the
							// list, whatever isUpdateAdapter says.
							adapter = new SongAdapter(
						    		context, names, false, false, offset);
						    listView.setAdapter(adapter);
						    saveDB(names);
						}
					}
					else
					{	
						cekUser();
					}
				}catch (Exception e) {
					// Any parse, cast or adapter failure ends here and is shown as a short toast
					// with the exception text.
					LogWrapper.e(TAG, "Exception Occurred : "+e.getMessage(), e);
					Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
				}		
			}else{
				// The cache fallback covers only screens that have a cache table; every other
				// screen just gets an error toast. SongByGenreNew is compared against the
				// activity, not owner().
				if (owner().equals(RealTime.class)
						|| owner().equals(Top100.class) 
						|| owner().equals(SongByGenre.class)
						|| activity.getClass().equals(SongByGenreNew.class)) {
					db.open();
					Cursor cur = null;
					if(owner().equals(RealTime.class)) {
						cur = db.getFavorite();
					} else if(owner().equals(Top100.class)) {
						cur = db.getTop100();
					} else if(owner().equals(SongByGenre.class)) {
						cur = db.getGenre(genreId);
					} else if(activity.getClass().equals(SongByGenreNew.class)) {
						cur = db.getGenreNew(genreId);
					}
					// Before Honeycomb the activity manages the cursor's lifecycle; from Honeycomb
					// on the cursor is closed explicitly after use.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
						activity.startManagingCursor(cur);
					}
					// An empty cache shows an alert whose OK finishes the activity.
					if( cur.moveToFirst() ) {
						names.clear();
						do {
							DataList dl = new DataList();
							// Columns are read as 0 id, 1 song, 2 artist, 3 album; the genre
							// tables read playtime from column 5 and the others from column 4,
							// consistent with createGenre and createGenreNew taking genreId before
							// playtime.
							dl.setSongId(cur.getInt(0));
							dl.setSongName(cur.getString(1));
							dl.setArtistName(cur.getString(2));
							dl.setAlbumName(cur.getString(3));
							if(owner().equals(SongByGenre.class)
									|| activity.getClass().equals(SongByGenreNew.class)) {
								dl.setPlaytime(cur.getInt(5));
							} else {
								dl.setPlaytime(cur.getInt(4));
							}
							
							names.add(dl);
						} while(cur.moveToNext());
						
						SongAdapter adapter;
						// Built without an offset argument. Prev is hidden because saveDB caches
						// only the first page; next is left as it was.
						adapter = new SongAdapter(
					    		context, names, false, false);
					    listView.setAdapter(adapter);
						prev.setVisibility(View.GONE);
					} else {
						AlertDialog.Builder pesan = new AlertDialog.Builder(context);
						pesan.setMessage("Please check your internet connection")
					    .setCancelable(false)
					    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int id) {
					        	activity.finish();
					        }
					    });
						AlertDialog alert = pesan.create();
						alert.show();
					}
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						cur.close();
					}
					db.close();
				} else {		    		
		    		Utils.showToast(context, "Error retrieving data", true);
				}
	        }
	 }
	/** The screen the list belongs to: the fragment when the list is a fragment's. */
	private Class<?> owner() {
		// Screens whose lists sit in a fragment are matched by the fragment's class, and all
		// others by the activity's class.
		return fragment != null ? fragment.getClass() : activity.getClass();
	}

    	/**
    	 * Stays 0 until onPostExecute has parsed a response with a non-null data list.
    	 */
    	public int getTotalSize() {
    	return this.totalSize;
    }
    
    /**
     * Reads the first stored user row; column 6 is treated as the auto-login flag. A value of 1
     * starts LoginTask with a fixed URL and the IMSI; any other value, or no row at all,
     * constructs a Login for the current activity class instead.
     */
    public void cekUser() {
    	db.open();
    	Cursor cursor = db.getUser();
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			activity.startManagingCursor(cursor);
		}
    	if(cursor.moveToFirst()) {
    		cursor.getString(1);		
    		int autologin = cursor.getInt(6);
    		LogWrapper.d(TAG, "Auto Login : "+cursor.getInt(6));
    		
    		if(autologin==1)
    		{
    			LoginTask task = new LoginTask();
				Utils.executeTask(task, new String[]{"http://203.0.113.10:8000/mapi/authentication/ixnelin", Melon.getIMSI()});
    		}
    		else
    		{
    			login = new Login(this.context, activity, activity.getClass(), 0, null);
    		}
    		
    	} else {
    		login = new Login(this.context, activity, activity.getClass(), 0, null);
    	}
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
    		cursor.close();
    	}
    	db.close();
    }
    
    /**
     * Replaces the cache for the owning screen, and only for the first page (offset 0): it deletes
     * the table, or the rows of one genre id, and then inserts the items in list order. Screens
     * without a cache table only open and close the database.
     */
    public void saveDB(ArrayList<DataList> data) {
		if(offset == 0) {
			db.open();
				if(owner().equals(Top100.class)) {
					db.deleteTop100();
					for(int i=0;i<data.size();i++) {
						db.createTop100(data.get(i).getSongId(), data.get(i).getSongName(), data.get(i).getArtistName(), data.get(i).getAlbumName(), data.get(i).getPlaytime());
					}										
					LogWrapper.d(TAG,"tb_song_top100 added");
				} else if(owner().equals(RealTime.class)) {
					db.deleteFavorite();
					for(int i=0;i<data.size();i++) {
						db.createFavorite(data.get(i).getSongId(), data.get(i).getSongName(), data.get(i).getArtistName(), data.get(i).getAlbumName(), data.get(i).getPlaytime());
					}										
					LogWrapper.d(TAG,"tb_song_favorite added");
				} else if(owner().equals(SongByGenre.class)) {
					db.deleteGenre(genreId);
					for(int i=0;i<data.size();i++) {
						db.createGenre(data.get(i).getSongId(), data.get(i).getSongName(), data.get(i).getArtistName(), data.get(i).getAlbumName(), genreId, data.get(i).getPlaytime());
					}										
					LogWrapper.d(TAG,"tb_song_genre added; genre : "+genreId);
				} else if(activity.getClass().equals(SongByGenreNew.class)) {
					db.deleteGenreNew(genreId);
					for(int i=0;i<data.size();i++) {
						db.createGenreNew(data.get(i).getSongId(), data.get(i).getSongName(), data.get(i).getArtistName(), data.get(i).getAlbumName(), genreId, data.get(i).getPlaytime());
					}										
					LogWrapper.d(TAG,"tb_song_genre_new added; genre : "+genreId);
				}
			db.close();
		}
	}
    
    /**
     * Returns 0 for the same user with a matching auto-login flag, 1 for a different stored id, 2
     * for no stored row, and 3 for the same id with a different flag. Example: stored id 7 with
     * column 6 = 0 and userId 7 gives 3, since getAutoLogin returns 1.
     */
    public int isDifferentUser(int userId) {
    	int bool = 0;
    	db.open();
    	Cursor cursor = db.getUser();
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			activity.startManagingCursor(cursor);
		}
    	if(cursor.moveToFirst()) {
    		if(userId != cursor.getInt(0)) {
    			bool = 1;
    		}
    		else
    		{
    			if(getAutoLogin() != cursor.getInt(6))
				{
					bool = 3;
				}
    		}
    	} else {
    		bool = 2;
    	}
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
    		cursor.close();
    	}
    	db.close();
    	return bool;
    }
    
    /**
     * Returns the constant 1; it is the auto-login value written by updateUser and saveUser and
     * compared in isDifferentUser.
     */
    public int getAutoLogin()
    {
    	return 1;
    }
    
    /**
     * Called from PostLoginTask.doInBackground, so the network call in cekService runs off the UI
     * thread and the toasts go through uiHandler. It rewrites the first user row, keyed by its
     * column-0 id, with the new id, IMSI, the three service flags, 1 and the auto-login value.
     */
    public void updateUser(String imsi, int userId) {
    	int[] stat = cekService(userId);
    	
    	Utils.setUserProduct(stat);
    	
    	db.open();  
    	Cursor cur = db.getUser();

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			activity.startManagingCursor(cur);
		}
		
    	if(cur.moveToFirst()) {    		
	    	if(db.updateUser(cur.getInt(0), userId, imsi,
	    			stat[0], stat[1], stat[2], 1, getAutoLogin())) {
	    		uiHandler.post(new Runnable() {
	    			public void run() {		    			    					
	    				Toast.makeText(Melon.getInstance().getApplicationContext(), "Update Succesful"  , Toast.LENGTH_SHORT).show();
	    			}
	    		});
	    	} else {
	    		uiHandler.post(new Runnable() {
	    			public void run() {
	    				Toast.makeText(Melon.getInstance().getApplicationContext(), "Update Failed"  , Toast.LENGTH_SHORT).show();
	    			}
	    		});
	    	}
    	}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			cur.close();
		}
		db.close();
    }
    
    /**
     * Fetches a JSON array of service entries for the user. Each of the three flags becomes 1 if
     * any entry has "Y" (case-insensitive) for that field. Example: supportDrmYN values "N" and
     * "y" give stat[0] = 1. A null stream or any exception returns {0,0,0}; the null case also
     * posts a toast.
     */
    public int[] cekService(int userId) {
    	int[] stat = {0,0,0};
    	try {			
			InputStream ins = Splash.conn.httpMelonGet("http://203.0.113.10:8000/mapi/users/" + userId + "/onservice", Melon.ClientType.CU, "");
			if(ins != null) {
				BufferedReader buffer = new BufferedReader(new InputStreamReader(ins));
				String response = "";
				String s = "";
				try {
					// A read error keeps the partial text, and JSONArray may then throw; that
					// exception is caught below and yields all zeros.
					while((s = buffer.readLine())!=null) {
						response+=s;
					}
				} catch (IOException e) {
					LogWrapper.e(TAG, "IOException Occurred : "+e.getMessage(), e);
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
			    	LogWrapper.d(TAG, "DRM Status - "+i+" = " + drm[i]);
					LogWrapper.d(TAG, "MP3 Status - "+i+" = " + mp3[i]);
					LogWrapper.d(TAG, "Stream Status - "+i+" = " + stream[i]);
			    }
			    
			    stat[0] = cekStatus(drm, drm.length);
			    stat[1] = cekStatus(mp3, mp3.length);
			    stat[2] = cekStatus(stream, stream.length);
				
				LogWrapper.d(TAG, "DRM Status = " + stat[0]);
				LogWrapper.d(TAG, "MP3 Status = " + stat[1]);
				LogWrapper.d(TAG, "Stream Status = " + stat[2]);
				return stat;
			} else {
				stat[0] = 0;
				stat[1] = 0;
				stat[2] = 0;
				uiHandler.post(new Runnable() {
	    			public void run() {		    			    					
	    				Toast.makeText(Melon.getInstance().getApplicationContext(), "Error retrieving user status"  , Toast.LENGTH_LONG).show();
	    			}
	    		});
			}
		} catch (Exception e) {
			stat[0] = 0;
			stat[1] = 0;
			stat[2] = 0;
			LogWrapper.e(TAG, "Exception Occurred : "+e.getMessage(), e);
		}
		return stat;
    }
    
    /**
     * Returns 1 if any of the first length entries equals "Y" ignoring case, and 0 otherwise,
     * including when length is 0. length must not exceed the array size.
     */
    public int cekStatus(String[] status, int length) {
    	int st = 0;
    	for(int j=0; j<length;j++) {   
	    	if(status[j].equalsIgnoreCase("Y")) {
	    		st = 1;
	    	}
	    }
		return st;
    }
    
    /**
     * Inserts a new user row; PostLoginTask uses it only when isDifferentUser reports no stored
     * row.
     */
    public void saveUser(String imsi, int userId) {    	
    	int[] stat = cekService(userId);
    	
    	Utils.setUserProduct(stat);
    	
    	db.open();
    	db.insertUser(userId, imsi,
    			stat[0], stat[1], stat[2], 1, getAutoLogin());    	
    	db.close();
    }
    
    /**
     * Runs the IMSI login: urls[0] is the login URL and urls[1] the IMSI. The result map is read
     * for "code" and "message".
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
			LogWrapper.d(TAG, "URLmapi : "+urls[0]);
	        return Splash.conn.httpMelonImsiLogin(urls[0], urls[1]);
	    }
	    
		@Override
		protected void onPostExecute(Hashtable<String, String> response) {  
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			// Code "-1" shows the message and finishes the activity. "200" parses the message as a
			// DataList and starts PostLoginTask. Any other code parses the message as ErrorMapi,
			// and a null or empty map gets a generic alert.
			if(response!=null && response.size()>0) {
				String codeResp = response.get("code");
				String message = response.get("message");
				LogWrapper.d(TAG, "Message : "+message);
				LogWrapper.d(TAG, "CodeResp : "+codeResp);
		    	if(codeResp.equals("-1")) {
		    		AlertDialog.Builder pesan = new AlertDialog.Builder(context);
					pesan.setMessage(message)
				    .setCancelable(false)
				    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				        	activity.finish();
				        }
				    });
					alert = pesan.create();
					alert.show();
		    	} else if(codeResp.equals("200")) { 
				    Gson gson = new Gson();
				    DataList objs = gson.fromJson(message, DataList.class);
				    
				    PostLoginTask task = new PostLoginTask(objs);
		    		Utils.executeTask(task, new Void[0]);    		
		    	} else {
		    		String alertMessage = "";
					Gson gson = new Gson();				    
				    try {
					    ErrorMapi msg = gson.fromJson(message, ErrorMapi.class);
					    if(msg.getCode().equals("EA001")) {
					    	// The early return skips the alert, so EA001 goes straight to the
					    	// purchase screen without finishing the activity.
					    	Intent purchaseProdintent = new Intent(dialog.getContext(), PurchaseProductActivity.class);		    		
				    		activity.startActivity(purchaseProdintent);
				    		return;
					    }
					    alertMessage = msg.getMessage();
				    } catch(Exception e) {
				    	LogWrapper.e(TAG, "JSON Error Occurred : "+e.getMessage(), e);
				    	alertMessage = "Unknown Error";
				    }
				    AlertDialog.Builder pesan = new AlertDialog.Builder(context);
					pesan.setMessage(alertMessage)
				    .setCancelable(false)
				    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
			    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
	 * Runs after a successful login to sync the stored user row, then saves the login preferences
	 * and redirects the screen.
	 */
	private class PostLoginTask extends AsyncTask<Void, Void, Void> {
		
		private final ProgressDialog dialog = new ProgressDialog(context);
		private final String TAG = PostLoginTask.class.getName();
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
	        LogWrapper.d(TAG, "AutoRetention : "+objs.getAutoRetentionYN());
	        LogWrapper.d(TAG, "Is product : "+objs.getProductYN());
				    
	        // A user id below 1 cancels the task here, before its background work is queued, so
	        // neither doInBackground nor onPostExecute runs; only the mismatch alert appears.
	        userId = objs.getUserId();
			if(userId < 1) {				
				if (dialog.isShowing()){
					dialog.dismiss();
				}
				cancel(true);
				AlertDialog.Builder pesan = new AlertDialog.Builder(context);
				pesan.setMessage("Username and Password doesn't match")
			    .setCancelable(false)
			    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			        	alert.cancel();		        	
			        }
			    });
				alert = pesan.create();
				alert.show();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// isDifferentUser opens the database and reads the user row on each call. Results 0, 1
			// and 3 all lead to updateUser, and only 2 (no stored user) inserts.
			if((isDifferentUser(userId) == 1) || isDifferentUser(userId) == 3) {
				updateUser(Melon.getIMSI(), userId);
				LogWrapper.d(TAG,"User Updated");
			} else if(isDifferentUser(userId) == 2){
				saveUser(Melon.getIMSI(), userId);
				LogWrapper.d(TAG,"User Saved");
	    	} else {
	    		updateUser(Melon.getIMSI(), userId);
	    		LogWrapper.d(TAG,"User Updated");	    			
	    	}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) { 
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			
			Utils.postGCM(this.objs);
	        
			Bundle bundle = new Bundle();
			// The user id and a log status of 1 go into the "login" preferences, written
			// synchronously with commit before the screen changes.
			context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putInt("userId", userId)
											   			   .putInt("logStatus", 1)
											   			   .commit();
	        bundle.putInt("logClose", 1);
	        Melon.setAutoRenewal(objs.getAutoRetentionYN());
	        Melon.setProduct((objs.getProductYN().equalsIgnoreCase("y")) ? true : false);
	        
	        // A "y" value restarts the current activity class with logClose = 1 and finishes this
	        // one; otherwise the purchase screen opens and this activity stays open.
	        if(objs.getLastIp().equalsIgnoreCase("y")) {
	        	Intent myIntent = new Intent(dialog.getContext(), activity.getClass());
	        	myIntent.putExtras(bundle);
	        	activity.startActivityForResult(myIntent, 0);
	        	activity.finish();	        	
	        } 
	        else {
	        	Intent purchaseProdintent = new Intent(dialog.getContext(), PurchaseProductActivity.class);
	        	activity.startActivity(purchaseProdintent);
	        }			
	    }
	}
}
