/*
 * Lists songs stored in the local database and starts playback of a tapped song by handing it and
 * a queue to SongDetail. onCreateView reads the login preferences and the "type" argument and
 * attaches the click listener. onResume clears dataParcer3 and calls loadData, which rebuilds
 * names and dataParcer3 from a cursor chosen by type. The click handler rewrites the playing table
 * from dataParcer3 before starting SongDetail, so loadData must have run first. The options menu
 * is rebuilt in onPrepareOptionsMenu and dispatched through applyMenuChoice.
 */
package com.lorvidor.http;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvidor.bean.DataList;
import com.lorvidor.bean.SongAdapter;
import com.lorvidor.bean.SongAdapterMySong;
import com.lorvidor.bean.SongList;
import com.lorvidor.bean.SongParcelable;
import com.lorvidor.bean.SongParcelableList;
import com.lorvidor.bean.SongParcelableMySong;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.fermyth.db.dbFunct;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.menu.ScanSDCard;
import com.lorvidor.task.InternetChecking;
import com.lorvidor.util.FilenameFilterManager;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.util.ArrayList;

public class MySong extends Fragment {
	private TodoDbAdapter dbHelper;
	
	private static final String TAG = "MySong";
	SongAdapter adapter1;
	SongAdapterMySong adapter2;
	/**
	 * Rows from the latest loadData in cursor order; a list position indexes straight into this
	 * list.
	 */
	ArrayList<DataList> names = new ArrayList<DataList>();
	/**
	 * Filled with a rotated copy of names on each click and restored to its earlier contents once
	 * the intent has been sent.
	 */
	ArrayList<DataList> dataSelected = new ArrayList<DataList>();
	ArrayList<DataList> playList = new ArrayList<DataList>();
	boolean selectAll = false;
	
	ListView lv;
	private Button buttonHome;
	private Button buttonPlayList;
	private Button buttonLibrary;
	private Button buttonSearch;
	private Button buttonSetting;		
	
	/**
	 * Menu ids are offsets from Menu.FIRST; MenuMelOn opens search and MenuNowPlaying opens
	 * settings, as applyMenuChoice shows.
	 */
	public static final int MenuMelOn = Menu.FIRST +1;	
	public static final int MenuNowPlaying = Menu.FIRST +2;	
	public static final int MenuAbout = Menu.FIRST +3;	
	public static final int MenuClose = Menu.FIRST +4;
	public static final int MenuScan = Menu.FIRST +5;
	
	AlertDialog alert;
	EditText playListName;
	SharedPreferences pref;
	int userId;
	String type;
	String songId;
	int logStatus;
	Cursor cursor;
	EditText user;
	EditText password;
	MenuFunction menuFunction;
	
	/**
	 * Base folder for song files; the click handler appends songId, "-", the cleaned song name and
	 * the content type, so song 42 becomes PATH + "42-" + name + type.
	 */
	String PATH = Environment.getExternalStorageDirectory() + "/download/melon/";
	SongParcelable dataParcer = new SongParcelable();
	SongParcelableList dataParcer2 = new SongParcelableList();
	/**
	 * Queue passed to SongDetail and copied into the playing table; loadData only appends to it.
	 */
	SongParcelableMySong dataParcer3 = new SongParcelableMySong();
	boolean downloaded = false;
	
	ProgressDialog dialog;	
	InternetChecking	checkInternet;
	
	public static MySong newInstance() {
		MySong fragment = new MySong();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Needed so onPrepareOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
		View mView = inflater.inflate(R.layout.songlist_mysong, container, false);
		
		dbHelper = new TodoDbAdapter(getActivity());		
		
		lv = (ListView) mView.findViewById(R.id.listSong);
		Bundle bundle = getArguments();
		pref =  getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		// Both values fall back to 0 when no login has been stored.
		userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus", 0);
		menuFunction = new MenuFunction(getActivity(),getActivity(), userId, logStatus); 
		checkInternet = new InternetChecking(getActivity());
		if(bundle!=null){
			type = bundle.getString("type");
		}
		
		// A missing argument or bundle ends up in the fetchAllSong branch of loadData.
		if(type==null){
			type = "all";
		}
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
        	  public void onItemClick(AdapterView<?> parent, View view, int position,
        	    long id) {
	        	  
	        	  	// Taken from the adapter built over names, so it is the DataList at this
	        	  	// position.
	        	  	Object obj = parent.getAdapter().getItem(position);
	        		final DataList pilihan = (DataList) (obj);            		
	            	            	
	        		if(view!=null){
	        			// Saved so dataSelected can be put back after the rotated list has been
	        			// built.
	        			ArrayList<DataList> dataSelectedCopy = new ArrayList<DataList>(dataSelected);
	        			
	        			// rotate the list so that it starts at the clicked song
	        			dataSelected.clear();            		
	        			// The two loops rotate names to start at the tapped row: with 5 songs and
	        			// position 2 the order is 2, 3, 4, 0, 1.
	        			for(int i=position;i<names.size();i++){
	        				dataSelected.add(names.get(i));
	        			}
	        			
	        			for(int i=0;i<position;i++){
	        				dataSelected.add(names.get(i));
	        			}
	                 
					// True whenever names is non-empty, since the rotation copies every row.
					if(dataSelected.size()>0){
	    				Bundle bundle=new Bundle();
	    				bundle.putInt("pos", position);
	    				bundle.putInt("songId", pilihan.getSongId());
	    				bundle.putString("fileName", PATH +pilihan.getSongId() + "-" + FilenameFilterManager.getCleanFileName(pilihan.getSongName(),false) + new dbFunct(getActivity().getApplicationContext()).getContentType(Integer.toString(pilihan.getSongId())) );
	    				bundle.putString("songName", pilihan.getSongName());
	    				bundle.putString("albumName", pilihan.getAlbumName());
	    				bundle.putString("artistName", pilihan.getArtistName());
	    				bundle.putInt("albumID", pilihan.getAlbumId());
	    				bundle.putParcelable("dataParcer", dataParcer3);
	    				
	    				// The playing table is emptied first so the rows added below are the whole
	    				// queue.
	    				dbHelper.open();
	        			dbHelper.deleteAllPlaying();
		        	    dbHelper.close();
						  
	    				// Each dataParcer3 entry is written in order with its index i as the last
	    				// argument, opening and closing the database per row.
	    				for(int i = 0;i<dataParcer3.size();i++){
	    					dbHelper.open();
	    					dbHelper.addPlaying(dataParcer3.get(i).getSongId(), dataParcer3.get(i).getSongName(), 0,dataParcer3.get(i).getArtistName(), 0, "", dataParcer3.get(i).getAlbumId(), dataParcer3.get(i).getAlbumName(), dataParcer3.get(i).getPlayTime(), 1,i);
	    		    	    dbHelper.close();
	    				}
	    				bundle.putInt("restart", 1);
	    				
						Intent myIntent = new Intent(view.getContext(), SongDetail.class);
				        
						myIntent.putExtras(bundle);
						startActivityForResult(myIntent, 0);
						dataSelected.clear();
						// Restores the contents saved before the click.
						dataSelected = new ArrayList<DataList>(dataSelectedCopy);

					}	        	   

		        }	
			}
		});
		
		return mView;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Must come before loadData, which appends without clearing; otherwise every resume would
		// add the songs to the queue again.
		dataParcer3.clear();
		 loadData();
	}
	
	public void loadData() {

		dbHelper.open();
		// "play" and "recentplay" share fetchLatestPlay; any unrecognised type, compared
		// case-insensitively, falls to fetchAllSong.
		if(type.equalsIgnoreCase("play")){
			cursor =  dbHelper.fetchLatestPlay();
		}else if(type.equalsIgnoreCase("latest")){
			cursor =  dbHelper.fetchLatest();
		}else if(type.equalsIgnoreCase("most")){
			cursor =  dbHelper.fetchTop();
		}else if(type.equalsIgnoreCase("recentplay")){
			cursor =  dbHelper.fetchLatestPlay();
		}else{
			cursor =  dbHelper.fetchAllSong();
		}
		// Below Honeycomb the activity manages the cursor; from Honeycomb on it is closed at the
		// end of this method instead.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			getActivity().startManagingCursor(cursor);
		}

	    // names is replaced on every load. On an empty result, the list is emptied and a toast is shown.
	    names.clear();
	    if (cursor.moveToFirst()) {
	      do {
	    	  	DataList dl = new DataList();
	        	// Columns are read by index: 0 id, 1 name, 2 artist id, 3 artist, 4 genre id, 5
	        	// genre, 6 album id, 7 album, 8 play time, 12 lyric flag; columns 9 to 11 are not
	        	// read.
	        	dl.setSongId(cursor.getInt(0));
	            dl.setSongName(cursor.getString(1));
	            dl.setArtistId(cursor.getInt(2));
	            dl.setArtistName(cursor.getString(3));
	            dl.setGenreId(cursor.getInt(4));
	            dl.setGenre(cursor.getString(5));
	            dl.setAlbumId(cursor.getInt(6));
	            dl.setAlbumName(cursor.getString(7));
	            dl.setPlaytime(cursor.getInt(8));
	            dl.setSlfLyricYN(cursor.getString(12));
	            // The content type is looked up per row with a new dbFunct keyed by the song id as
	            // a string.
	            dl.setDrmType(
	         		   new dbFunct(getActivity().getApplicationContext()).getContentType(Integer.toString(cursor.getInt(0))));	
	            names.add(dl);
	            
	            // This path is PATH plus the id only, without the name and type suffix used in the
	            // click handler.
	            SongList song = new SongList(cursor.getInt(0), cursor.getString(1), cursor.getString(3), cursor.getString(7), PATH + cursor.getInt(0), cursor.getInt(6), cursor.getInt(8), cursor.getString(12));
	            dataParcer3.add(song);
	       	
	      } while (cursor.moveToNext());
	      
	      // Both branches bind a new adapter over names, so the list view always reflects this
	      // load, empty or not.
	      adapter2 =new SongAdapterMySong(getActivity(), names,false);	        		      
	      lv.setAdapter(adapter2);		
	    }
	    else{
	      adapter2 =new SongAdapterMySong(getActivity(), names,false);
	      lv.setAdapter(adapter2);
	      Utils.showToast(getActivity(), "Song List Empty", true);
	    }
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	      cursor.close();
	    }
	 
	    dbHelper.close();
	}

	public void populateMenu(Menu menu) {
		 
		menu.setQwertyMode(true);
			
		  // The third argument is the order, so items appear as Search, Scan SD Card, Setting,
		  // About, Close even though the ids run differently.
		  MenuItem mnuSearch = menu.add(0, MenuMelOn, 0,"Search");
		  {

				mnuSearch.setAlphabeticShortcut('m');	
				mnuSearch.setIcon(R.drawable.ic_search_s);
				 // setShowAsAction exists only from Honeycomb, hence the version check.
				 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					 mnuSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		  }
		  
		  MenuItem mnuPlaying = menu.add(0, MenuNowPlaying, 2,"Setting");
		  {

				mnuPlaying.setAlphabeticShortcut('n');	
				mnuPlaying.setIcon(R.drawable.setting_icon);
				
		  }
		  
		  MenuItem mnuAbout = menu.add(0, MenuAbout, 3,"About");
		  {
          
				mnuAbout.setAlphabeticShortcut('a');	
				mnuAbout.setIcon(R.drawable.iconmelon);
			
		  }

		  MenuItem mnuClose = menu.add(0, MenuClose, 4,"Close");
		  {
			
				mnuClose.setAlphabeticShortcut('c');	
				mnuClose.setIcon(R.drawable.menu_close);
		  }	
		  MenuItem mnuScan = menu.add(0, MenuScan, 1,"Scan SD Card");
		  {

				mnuScan.setAlphabeticShortcut('s');	
				mnuScan.setIcon(R.drawable.menu_changegenre);
				
		  }
		 

	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Clearing first keeps the items from being added again each time the menu is prepared.
		menu.clear();
		populateMenu(menu);
	}
		
	/**
	 * Returns true when the id matches one of the five items and false otherwise, letting
	 * onOptionsItemSelected fall back to the superclass.
	 */
	public boolean applyMenuChoice(MenuItem item) {
	    switch (item.getItemId()) {
	       
	        case MenuMelOn: 
			    Intent myIntent = new Intent(getActivity(), SearchActivity.class); 
				startActivityForResult(myIntent, 0);
	    	return true;
	    	case MenuNowPlaying: menuFunction.doMenuSetting(); return true;
	    	case MenuAbout: menuFunction.doMenuAbout(); return true;
	    	case MenuClose: menuFunction.doMenuClose(); return true;
	    	case MenuScan: 
	    		// The scan runs with the hosting activity passed as both arguments.
	    		ScanSDCard scanSD = new ScanSDCard(getActivity(),getActivity());
	    		scanSD.startScan();
	    		return true;

	    }	   
	   return false;
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		
		 return applyMenuChoice(item) ||  super.onOptionsItemSelected(item);
	}
	
}
