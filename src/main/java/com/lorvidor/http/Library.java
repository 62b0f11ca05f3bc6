/*
 * Fragment that fills one list according to genreId: 2 lists artists and 3 lists albums, both read
 * from the local database on the UI thread; 4 lists genres, which GenreTask builds on a worker
 * thread and labels with a region prefix. All three paths share the names list and dbHelper. The
 * helper is opened before each query and closed after the adapter is set, and in the genre path
 * this happens in onPostExecute. A tapped row opens SongByLibrary, and a logLibrary code chosen by
 * which id the row carries tells that screen what kind of item it was. The options menu delegates
 * to a MenuFunction built from the saved login state.
 */
package com.lorvidor.http;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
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
import android.widget.ListView;

import com.lorvidor.bean.DataList;
import com.lorvidor.bean.GenreAdapterAll;
import com.lorvidor.bean.SongAdapterList;
import com.lorvidor.bean.SongParcelableList;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.fermyth.db.dbFunct;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class Library extends Fragment  {

	/**
	 * Item ids 2 to 5 are used both in populateMenu and in the applyMenuChoice switch.
	 */
	public static final int MenuAbout = 4;
	public static final int MenuClose = 5;
	public static final int MenuMelOn = 2;
	public static final int MenuNowPlaying = 3;
	private static final String TAG = Library.class.getSimpleName();
	int logMenuLibrary=0;
	ProgressDialog dialog;
	ListView lv;
	int logStatus;
	AlertDialog alert;
	SharedPreferences pref;
	int userId;
	SongAdapterList adapter2;
	private TodoDbAdapter dbHelper;
	boolean selectAll=false;
	ArrayList<DataList> names = new ArrayList<DataList>();
    ArrayList<DataList> dataSelected = new ArrayList<DataList>();
    ArrayList<DataList> playList = new ArrayList<DataList>();
    MenuFunction menuFunction;
    String songId;
    
     /** root dir application */
    String PATH = Environment.getExternalStorageDirectory()+"/download/melon/";
   	SongParcelableList dataParcer2 = new SongParcelableList();	
	boolean downloaded=false;
	String tampungtitle;
	ByteArrayBuffer baf = new ByteArrayBuffer(50);	
	Cursor cursor;
	
	/**
	 * newInstance is the only place that sets this field. Any value other than 2, 3 or 4,
	 * including this default 0, leaves the list without an adapter.
	 */
	int genreId = 0;

	public static Library newInstance(int genreId) {
		Library fragment = new Library();
		fragment.genreId = genreId;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.songlist_library, container, false);
		dbHelper = new TodoDbAdapter(getActivity());
		lv = (ListView) rootView.findViewById(R.id.listSong);
		pref = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = pref.getInt("userId",0);
		logStatus=pref.getInt("logStatus", 0);
		// The hosting activity is passed for both context arguments, together with the login
		// values read just above.
		menuFunction = new MenuFunction(getActivity(), getActivity(), userId, logStatus);
					
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, final View view,
	            int position, long id) {
	          final Object o = parent.getAdapter().getItem(position);
	        	
			final  DataList pilihan = (DataList) o;
			
			Bundle bundle = new Bundle();
      	bundle.putInt("genreId", pilihan.getGenreId());
      	bundle.putInt("userId", userId);
      	bundle.putInt("logStatus", logStatus);
      	
      	// The order of the checks decides the route: a positive album id wins, then a positive
      	// artist id, then a genre id above 100. Artist rows store cursor column 0 as their artist
      	// id, so they get logLibrary 0. A genre row such as 3010 carries neither of those ids and
      	// gets logLibrary 2. A row that matches none of these opens nothing.
      	if(pilihan.getAlbumId()>0){
      		bundle.putInt("logLibrary", 1);
          	bundle.putInt("id", pilihan.getAlbumId());
          	bundle.putString("logTitle",pilihan.getGenreName());
    	    Intent myIntent = new Intent(view.getContext(), SongByLibrary.class);	    			
    	    myIntent.putExtras(bundle);
      		startActivityForResult(myIntent, 0);
      	}else if(pilihan.getArtistId()>0){
      		bundle.putInt("logLibrary", 0);
          	bundle.putInt("id", pilihan.getArtistId());
          	bundle.putString("logTitle",pilihan.getGenreName());
    	    Intent myIntent = new Intent(view.getContext(), SongByLibrary.class);	    			
    	    myIntent.putExtras(bundle);
      		startActivityForResult(myIntent, 0);
      	}else if(pilihan.getGenreId()> 100){
	  		bundle.putInt("logLibrary", 2);
	      	bundle.putInt("id", pilihan.getGenreId());
	      	bundle.putString("logTitle",pilihan.getGenreName());
		    Intent myIntent = new Intent(view.getContext(), SongByLibrary.class);	    			
		    myIntent.putExtras(bundle);
	  		startActivityForResult(myIntent, 0);
	  	}      	
			
	      	
	        }
	      });
		
		Bundle bundle = new Bundle();
		bundle.putInt("genreId", genreId);
      	bundle.putInt("userId", userId);
      	bundle.putInt("logStatus", logStatus);
		if(genreId == 2){
			
			// The helper is opened only for this query and closed once the rows are copied into
			// names.
			dbHelper.open();	
	        cursor = dbHelper.fetchAllArtist();
	        // Before Honeycomb the cursor is handed to the activity's managed cursors. From
	        // Honeycomb on it is closed explicitly after use.
	        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
				getActivity().startManagingCursor(cursor);
	        }  
	        // On an empty result names is not cleared and no adapter is set; only the toast
	        // appears.
	        if(cursor.moveToFirst()){
	        	names.clear(); 
	        	
			    logMenuLibrary=1;		    
			    do{
			    	DataList dl = new DataList();
			    	// Column 0 is stored both as the genre id and as the artist id, and column 1
			    	// is the displayed name. The artist id is what routes a tap to logLibrary 0.
			    	dl.setGenreId(cursor.getInt(0));
					dl.setGenreName(cursor.getString(1));
					dl.setArtistId(cursor.getInt(0));
					dl.setImagelist(R.drawable.artists);
					tampungtitle=cursor.getString(1);
					names.add(dl);				         
			    } while (cursor.moveToNext());
			    
				GenreAdapterAll adapter2 = new GenreAdapterAll(getActivity(), names);
				lv.setAdapter(adapter2);
	        }else{
	        	Utils.showToast(getActivity(), "Song List Empty", true);
	        }
	        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				cursor.close();
	        }
	        dbHelper.close(); 
		}else if(genreId == 3){
			dbHelper.open();	
	        cursor = dbHelper.fetchAllAlbum();
	        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
				getActivity().startManagingCursor(cursor);
	        }  
	        if(cursor.moveToFirst()){
	        	names.clear(); 
	        	
			    logMenuLibrary=1;
			    do{
			    	DataList dl = new DataList();
			    	// Column 0 doubles as the album id, so a tap on an album row takes the first
			    	// branch and opens with logLibrary 1.
			    	dl.setGenreId(cursor.getInt(0));
					dl.setGenreName(cursor.getString(1));
					dl.setAlbumId(cursor.getInt(0));
					dl.setImagelist(R.drawable.albums);
					tampungtitle=cursor.getString(1);
					names.add(dl);				         
			    } while (cursor.moveToNext());
			    
				GenreAdapterAll adapter2 = new GenreAdapterAll(getActivity(), names);
				lv.setAdapter(adapter2);
	        }else{
	        	Utils.showToast(getActivity(), "Song List Empty", true);
	        }
	        dbHelper.close(); 
	        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				cursor.close();
	        }
		}else if(genreId == 4){
			logMenuLibrary=1;
			GenreTask task = new GenreTask();
			// The URL joins the new-songs endpoint, the string from Utils.getAuthMapi and a limit
			// of 20.
			task.execute(new String[] { "http://203.0.113.10:8000/mapi/songs/new" +Utils.getAuthMapi(Melon.ClientType.C)+"&limit=20" });
		} 
		return rootView;
	}
	
	
		
	
	/**
	 * Builds the genre list off the UI thread and returns "1" when the genre cursor had rows, or
	 * "0" when it had none. onPostExecute runs on the UI thread, sets the adapter or shows a
	 * toast, and closes the helper that doInBackground opened.
	 */
	private class GenreTask extends AsyncTask<String, Void, String> {

		private final String TAG = GenreTask.class.getName();

		// can use UI thread here
		
		protected void onPreExecute() {
			
			
			
		}

		// automatically done on worker thread (separate from UI thread)
		@Override
		protected String doInBackground(String... urls) {
			String resp="";
			// names is cleared first, even when the cursor turns out empty, unlike the artist and
			// album paths.
			names.clear();
			dbHelper.open();	
	        cursor = dbHelper.fetchAllGenre();
	        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
				getActivity().startManagingCursor(cursor);
	        }  
	        if(cursor.moveToFirst()){
			    do{
			    	DataList dl = new DataList();

		        	dl.setGenreId(cursor.getInt(0));
			        dl.setImagelist(R.drawable.genres);
			     
			     LogWrapper.d(TAG, "Genre ID : "+cursor.getInt(0));
			     // The id becomes a decimal string so that its leading digits can be matched.
			     String genreIdstr =cursor.getInt(0)+"";
			     	String prefix = "";
					LogWrapper.d(TAG, "Genre ID : "+genreIdstr);
					// A two-digit match picks the region, and ids starting with "30" look at four
					// digits. For example, 3010 gives "Korea - " and 405 gives "Religi - ", while
					// an id like 9001 matches nothing and keeps an empty prefix. An id too short
					// for substring throws, for example a single digit or "30" itself. The outer
					// catch logs it and skips the row, because names.add sits inside this try.
					try{
						// the leading digits of the genre id give the region prefix
						if (genreIdstr.substring(0, 2).equals("10"))
							prefix = "Indonesia - ";
						else if (genreIdstr.substring(0, 2).equals("20"))
							prefix = "Barat - ";
						else if (genreIdstr.substring(0, 2).equals("30")) {
							if (genreIdstr.substring(0, 4).equals("3010"))
								prefix = "Korea - ";
							else if (genreIdstr.substring(0, 4).equals("3020"))
								prefix = "Chinese - ";
							else if (genreIdstr.substring(0, 4).equals("3030"))
								prefix = "Jepang - ";
							else if (genreIdstr.substring(0, 4).equals("3040"))
								prefix = "India - ";
						}
						
						// This second chain runs on its own, but its two-digit values never
						// overlap the first chain's, so at most one prefix is assigned.
						if (genreIdstr.substring(0, 2).equals("40"))
							prefix = "Religi - ";
						else if (genreIdstr.substring(0, 2).equals("50"))
							prefix = "Indie - ";
						else if (genreIdstr.substring(0, 2).equals("60"))
							prefix = "Traditional - ";
						else if (genreIdstr.substring(0, 2).equals("70"))
							prefix = "Soundtrack - ";
						else if (genreIdstr.substring(0, 2).equals("80"))
							prefix = "Klasik - ";
						
						try{
				        	// A new dbFunct is made for each row to look up the genre's name. If
				        	// the lookup throws, only this row is skipped and logged.
				        	dl.setGenreName(prefix + new dbFunct(getActivity()).getGenre(genreIdstr));
					        dl.setImagelist(R.drawable.genres);
					        names.add(dl);
						}catch(Exception ex){
              				LogWrapper.e(TAG, "Exception Occurred : "+ex.getMessage(), ex);
              			}
					} catch (Exception e) {
	    				LogWrapper.e(TAG, "Exception Occurred : "+e.getMessage(), e);
					}	
		        
			    } while (cursor.moveToNext());
			    // resp is "1" whenever the cursor had rows, even if every row was skipped. In that
			    // case an empty adapter is set and no toast is shown.
			    resp="1";
	        }else{
        		resp="0";
        	}
	        
	        
	        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				cursor.close();
	        }
			return resp;
		}

		// can use UI thread here
		@Override
		protected void onPostExecute(final String result) {
			
			if(result.equals("1")){
				GenreAdapterAll adapter2 = new GenreAdapterAll(getActivity(), names);
				lv.setAdapter(adapter2);
			}else{
        		Utils.showToast(getActivity(), "Song List Empty", true);
        	}
			
			// This closes the helper that doInBackground opened, so it stays open across both
			// threads until the task finishes.
			dbHelper.close();
			
		}

	}		
	
	
	public void populateMenu(Menu menu) {
		menu.setQwertyMode(true);
		 // Shortcut letters are m, n, a and c, and the order values 0, 3, 4 and 5 fix the display
		 // order.
		 MenuItem item5 = menu.add(0,MenuMelOn,0,"MelOn");
		  	item5.setAlphabeticShortcut('m');
	        item5.setIcon(R.drawable.menu_melon);

				  // The id named MenuNowPlaying carries the "Setting" entry, and applyMenuChoice
				  // routes it to doMenuSetting.
				  MenuItem item6 = menu.add(0,MenuNowPlaying,3,"Setting");
				  item6.setAlphabeticShortcut('n');
		          item6.setIcon(R.drawable.setting_icon);
		          
		          MenuItem item7 = menu.add(0,MenuAbout,4,"About");
				  item7.setAlphabeticShortcut('a');
		          item7.setIcon(R.drawable.iconmelon);
		          
				  
				  MenuItem item8 = menu.add(0,MenuClose,5,"Close");
				  item8.setAlphabeticShortcut('c');
				  item8.setIcon(R.drawable.menu_close);
	}
	public void onPrepareOptionsMenu(Menu menu){
		// Clearing first keeps the entries from building up each time the menu is prepared.
		menu.clear();
		populateMenu(menu);
		return;
	}
	
	public boolean applyMenuChoice(MenuItem item) {        
		switch (item.getItemId()) {
			
			case MenuMelOn: {
		    	  menuFunction.doMenuMelon();
				return (true);
			}
			
			case MenuNowPlaying: {
				menuFunction.doMenuSetting();
				return (true);
			}
			
			case MenuAbout: {
		    	  menuFunction.doMenuAbout();
				return (true);
			}
			
			case MenuClose: {
		    	  menuFunction.doMenuClose();
				return (true);
			}
			 			 
		}
		return (false);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids other than the four constants go to the Fragment's default handling.
		return(applyMenuChoice(item) || super.onOptionsItemSelected(item));
	}
	
	  
}
