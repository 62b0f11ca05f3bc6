/*
 * Shows one playlist's songs a page at a time and lets the user tick songs to play, remove from
 * the playlist, or add from the local song table. onCreate reads the login preferences and intent
 * extras, starts a MelonTask for the first page (a playlist-only path with ClientType.C when
 * "shared" is 1, a user-scoped path with ClientType.CU otherwise), and wires the select-all box,
 * row clicks, pager, play, delete and bottom-bar buttons. The row and select-all handlers share
 * names and dataSelected with MelonTask and MenuFunction, and the play and delete buttons are
 * shown or hidden by whether dataSelected is empty. The Add Song menu entry opens a dialog whose
 * ticks feed PlayListAddTask, and the delete button feeds PlayListDeleteTask. Both tasks end in an
 * OK dialog that reopens this screen with the same extras and finishes the current one.
 */
package com.lorvidor.http;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.bean.DataList;
import com.lorvidor.bean.Song;
import com.lorvidor.bean.SongAdapter;
import com.lorvidor.bean.SongAdapterList;
import com.lorvidor.bean.SongParcelable;
import com.lorvidor.bean.SongParcelableMySong;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.fermyth.db.dbFunct;
import com.lorvidor.fermyth.utilities.clickListener;
import com.lorvidor.http.Melon.ClientType;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.task.InternetChecking;
import com.lorvidor.task.MelonTask;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class SongByPlayList extends BaseActivity{
	private static final String TAG = "SongByPlayList";
	/**
	 * Menu item ids, offset from Menu.FIRST; applyMenuChoice switches on these same values, so a
	 * new entry needs a matching case there.
	 */
	public static final int Menu1 = Menu.FIRST + 1;
	public static final int Menu3 = Menu.FIRST + 3;
	
	public static final int Menu6 = Menu.FIRST + 6;
	public static final int Menu7 = Menu.FIRST + 7;
	public static final int Menu8 = Menu.FIRST + 8;
	
	TodoDbAdapter dbHelper;
	MenuFunction menuFunction;
	ListView lv;
	InternetChecking checkInternet; 
	Button buttonNext;
	Button buttonPrev;
	/**
	 * Rows of the page on screen, filled by MelonTask; row click positions index into this list to
	 * keep each row's tick state.
	 */
	ArrayList<DataList> names = new ArrayList<DataList>();
	
	EditText user;
	EditText playListName;
	EditText password;
	int userId;
	int playListId;
	int logStatus;
	String playlistname;
	SongAdapter adapter1;
	
	CheckBox checkRemember;
	/**
	 * Songs ticked on the current page, in tick order; the play button treats element 0 as the
	 * first track, and the delete button sends all of them.
	 */
	ArrayList<DataList> dataSelected  = new ArrayList<DataList>();
	ImageButton buttonDownload;
	ImageButton buttonAdd;
	ImageButton buttonPlay;
	
	int totalSize = 0;
	/**
	 * Index of the first row of the current page; the pager moves it by limit, so with limit 20
	 * the pages start at 0, 20, 40.
	 */
	int offset = 0;
	/**
	 * Page size; 20 is only the initial value, because onCreate replaces it with setting[0] before
	 * any request is built.
	 */
	int limit = 20;
	int value;
	String songId;
	ProgressDialog dialog;
	ArrayList<DataList> playList  = new ArrayList<DataList>();
	int bit = 128;
	boolean selectAll = false;
	/**
	 * Download folder; showAddToPlaylist appends a song id to this to form each Song's file path.
	 */
	String PATH = Environment.getExternalStorageDirectory() + "/download/melon/";
	AlertDialog alert;
	SongParcelable dataParcer = new SongParcelable();
    /**
     * onPrepareOptionsMenu adds the menu items only while this is false.
     */
    boolean downloaded = false;
	ByteArrayBuffer baf = new ByteArrayBuffer(50);
	SongParcelableMySong dataParcer3 = new SongParcelableMySong();
	int logMenu;
	SharedPreferences pref;
	/**
	 * Copy of the "shared" extra, picked by the pager handlers to choose the same request path as
	 * the first load.
	 */
	int shared;
	
	/**
	 * Builds the screen and starts loading the first page; the extras "playListId", "logtitle",
	 * "logMenu" and "shared" are read from the intent, so it must carry extras or getExtras()
	 * yields no bundle.
	 */
	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.songlist_all);
		TextView title = (TextView) findViewById(R.id.title_list);
		dbHelper = new TodoDbAdapter(this);
		checkInternet = new InternetChecking(this);
		
		// Page size and bit rate come from saved settings, so limit must be set here before the
		// first MelonTask is built with it.
		int[] setting = Setting.getSetting(this);
		
		limit = setting[0];
		bit   = setting[1];
		
		lv = (ListView) findViewById(R.id.listSong);
		// The pager buttons live in a footer row added to the list, so findViewById can reach them
		// only after the footer is attached.
		LayoutInflater inflater1 = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater1.inflate(R.layout.btn_nextprev, null, false);
		lv.addFooterView(footerView);
		buttonNext = (Button) findViewById(R.id.next);
		buttonPrev = (Button) findViewById(R.id.prev);
		buttonDownload = (ImageButton) findViewById(R.id.btn_download);
		buttonAdd = (ImageButton) findViewById(R.id.btn_add);
		buttonPlay = (ImageButton) findViewById(R.id.btn_play2);
		// Play and delete start hidden and are shown only once something is ticked, which keeps
		// dataSelected non-empty when play reads element 0.
		buttonDownload.setVisibility(View.GONE);
		buttonAdd.setVisibility(View.INVISIBLE);
		buttonPlay.setVisibility(View.INVISIBLE);
		// buttonAdd removes the selected songs from this playlist
		buttonAdd.setImageResource(R.drawable.btn_delete);
		Bundle bundle = getIntent().getExtras();
		// Login state comes from the "login" preferences; with no saved login both userId and
		// logStatus fall back to 0.
		pref = this.getSharedPreferences("login", Context.MODE_PRIVATE);
		userId 		= pref.getInt("userId", 0);
		logStatus   = pref.getInt("logStatus", 0);
		playListId  = bundle.getInt("playListId");
		playlistname  = bundle.getString("logtitle");
		logMenu = bundle.getInt("logMenu");
		title.setText("" + playlistname);
	
		menuFunction = new MenuFunction(this,this,userId,logStatus);	
		// The task gets the live lists and the pager buttons plus the current offset and limit;
		// the first request sends only a limit, so it begins at the first row.
		MelonTask task = new MelonTask(this, this ,lv, names, dataSelected, new Button[]{buttonPrev,buttonNext}, new int[]{offset,limit});
		
		// Shared playlists are fetched by playlist id alone, others under the user's id; the same
		// choice is made again in both pager handlers.
		if(bundle.getInt("shared") ==1){
			Utils.executeTask(task,new Object[]{"http://203.0.113.10:8000/mapi/playlists/" + playListId + "/song", "&limit=" + limit, ClientType.C});
		}else{
			Utils.executeTask(task,new Object[]{"http://203.0.113.10:8000/mapi/" + userId + "/playlists/" + playListId + "/song", "&limit=" + limit, ClientType.CU});

		}
		
		
		CheckBox checkboxall = (CheckBox) findViewById(R.id.checkbox2);
		checkboxall.setChecked(false);
		// Select-all delegates the tick state to MenuFunction, then shows play and delete only
		// when the resulting selection is non-empty.
		checkboxall.setOnClickListener(new View.OnClickListener() {
			 
			  @Override
			  public void onClick(View v) {
 
				CheckBox cb = (CheckBox) v;
				LogWrapper.i(TAG, "Name Size = " + names.size());
				int id = cb.getId();
				if(id == R.id.checkbox2){
				 if(!cb.isChecked()){
					 
					 cb.setChecked(false);				
					 menuFunction.doMenuDeselectAll(dataSelected, names, lv);
				     
				     // Clearing every tick empties dataSelected, so the play and delete buttons
				     // are hidden again.
				     if(dataSelected.size() == 0){
				    	 buttonPlay.setVisibility(View.INVISIBLE);
				    	 buttonAdd.setVisibility(View.INVISIBLE);
				     }
				     
				 }else{
					 cb.setChecked(true);				
					 menuFunction.doMenuSelectAll(dataSelected, names, lv);
				     if(dataSelected.size() > 0){
				    	 buttonPlay.setVisibility(View.VISIBLE);
				    	 buttonAdd.setVisibility(View.VISIBLE);
				     }
				  }
				}
			 
			  }
			});
	
		
		// Toggles one row: its checkbox, its membership in dataSelected and the matching names
		// entry's checkBefore flag, so that a redrawn row keeps its tick.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			 RelativeLayout rowLayout;
		  @Override   
		  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		   
		   Object o = parent.getAdapter().getItem(position);
		   final DataList pilihan = (DataList) o;
		   // A null row view leaves the selection untouched.
		   if(view!=null)
		   {  	 
			   rowLayout = (RelativeLayout)view;
			   CheckBox checkbox = (CheckBox) rowLayout.findViewById(R.id.checkbox1); 
		   
			   // Unticking removes the DataList by equals from dataSelected; after the last one is
			   // removed the play and delete buttons hide.
			   if(checkbox.isChecked()){
				   checkbox.setChecked(false);				
				   dataSelected.remove(pilihan);
				   names.get(position).setCheckBefore(false);
			     
			     if(dataSelected.size() == 0){
			    	 buttonPlay.setVisibility(View.INVISIBLE);
			    	 buttonAdd.setVisibility(View.INVISIBLE);
			     }
			     
			 }else{
				 checkbox.setChecked(true);				
				 dataSelected.add(pilihan);
				 names.get(position).setCheckBefore(true);
				 
			     if(dataSelected.size() > 0){
			    	 buttonPlay.setVisibility(View.VISIBLE);
			    	 buttonAdd.setVisibility(View.VISIBLE);
			     }
			    LogWrapper.d(TAG,"Selected Data Added" + pilihan.getSongId());
			}
		   }
		  }
		 });
		
		// The list is registered for a long-press context menu.
		registerForContextMenu(lv);
	
		// The pager handlers read this field rather than the bundle. The reload intents in the
		// tasks pass "shared" on, so a reopened screen keeps the same value here.
		shared = bundle.getInt("shared");
		// Next asks for the page after the current one, reusing the request path picked by shared.
		buttonNext.setVisibility(View.GONE);
		buttonNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// task.getTotalSize() here is read from the task made in onCreate, not the one
				// made per page; with limit 20 and 45 songs, offsets 20 and 40 load and the next
				// step to 60 sends no request.
				offset += limit;
				if(offset < task.getTotalSize()){
					MelonTask task = new MelonTask(SongByPlayList.this, SongByPlayList.this ,lv, names, dataSelected, new Button[]{buttonPrev,buttonNext}, new int[]{offset,limit});
					if(shared ==1){
						Utils.executeTask(task,new Object[]{"http://203.0.113.10:8000/mapi/playlists/" + playListId + "/song", "&limit=" + limit + "&offset=" + offset, ClientType.C});
					}else{
						Utils.executeTask(task,new Object[]{"http://203.0.113.10:8000/mapi/" + userId + "/playlists/" + playListId + "/song", "&limit=" + limit + "&offset=" + offset, ClientType.CU});

					}
				}
			}
		});
		
		buttonPrev.setVisibility(View.GONE);
		// Prev steps the offset back one page and loads only while it stays at 0 or above; from
		// offset 20 it loads 0, from 0 it goes to -20 and sends nothing.
		buttonPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				offset -= limit;
				if(offset >=0){
					MelonTask task = new MelonTask(SongByPlayList.this, SongByPlayList.this ,lv, names, dataSelected, new Button[]{buttonPrev,buttonNext}, new int[]{offset,limit});
					if(shared ==1){
						Utils.executeTask(task,new Object[]{"http://203.0.113.10:8000/mapi/playlists/" + playListId + "/song", "&limit=" + limit + "&offset=" + offset, ClientType.C});
					}else{
						Utils.executeTask(task,new Object[]{"http://203.0.113.10:8000/mapi/" + userId + "/playlists/" + playListId + "/song", "&limit=" + limit + "&offset=" + offset, ClientType.CU});

					}
				}
			}
		});
		
		// Starts playback of the ticked songs; the bundle's song fields describe dataSelected[0],
		// the first track played.
		buttonPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("userId", userId);
				bundle.putInt("logStatus", logStatus);
				bundle.putInt("pos", 0);
				bundle.putInt("songId", dataSelected.get(0).getSongId());
				bundle.putInt("albumID", dataSelected.get(0).getAlbumId());
				bundle.putInt("playTime", dataSelected.get(0).getPlaytime());
				bundle.putInt("restart", 1);
				bundle.putInt("streaming", 1);
				
				bundle.putString("songName",dataSelected.get(0).getSongName());
				bundle.putString("albumName",dataSelected.get(0).getAlbumName());
				bundle.putString("artistName", dataSelected.get(0).getArtistName());
				// The playing table is cleared first so the queue holds only this selection, then
				// each song is stored with its index i as its place in the queue.
				dbHelper.open();
				dbHelper.deleteAllPlaying();
				dbHelper.close();
				dataParcer3 = new SongParcelableMySong();
			
				// Each pass also appends a SongList to a fresh dataParcer3, so the parcel handed
				// to SongDetail lists the same songs in the same order as the table.
				for(int i=0; i<dataSelected.size(); i++){
					   dbHelper.open();
					   dbHelper.addPlaying(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), 0 , dataSelected.get(i).getArtistName(), 0 , "", 
							   dataSelected.get(i).getAlbumId(), dataSelected.get(i).getAlbumName(), dataSelected.get(i).getPlaytime(), 1,i);
					   dbHelper.close();
					   com.lorvidor.bean.SongList s = new com.lorvidor.bean.SongList(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), dataSelected.get(i).getArtistName(), dataSelected.get(i).getAlbumName(), null, 
							   dataSelected.get(i).getAlbumId(), dataSelected.get(i).getPlaytime(), dataSelected.get(i).getSlfLyricYN());
					   dataParcer3.add(s);
				}
				
				LogWrapper.d(TAG, "TextLyric = " + dataSelected.get(0).getSlfLyricYN());
				bundle.putParcelable("dataParcer", dataParcer3);
				Intent myIntent = new Intent(SongByPlayList.this, SongDetail.class);
			
				myIntent.putExtras(bundle);
				startActivity(myIntent);
			}
		});
		
		// Removes the ticked songs from this playlist by sending their ids in one request.
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String song = "";
				// Ids are joined with commas and no trailing separator, so ids 12, 7 and 30 give
				// "12,7,30".
				for(int i=0; i<dataSelected.size(); i++){
					if(i>0){
						song += "," + dataSelected.get(i).getSongId() ;
					}else{
						song += dataSelected.get(i).getSongId();
					}
				}
				
				// The task gets the playlist id first and the id string second, the order its
				// doInBackground reads them in.
				PlayListDeleteTask task = new PlayListDeleteTask();
        		task.execute(""+playListId, song);
				
				
		
			}
		});
		
		// One shared clickListener serves all five bottom-bar buttons; the playlist button gets
		// the highlighted background to mark this section.
		clickListener cl = new clickListener(getApplicationContext(),this);
		cl.setUserLog(userId, logStatus);
		Button buttonHome = (Button) findViewById(R.id.homeList);
    	buttonHome.setOnClickListener(cl);

    	Button buttonLibrary = (Button) findViewById(R.id.libraryList);
    	buttonLibrary.setOnClickListener(cl);

		Button buttonPlayList = (Button) findViewById(R.id.playlistList);
		buttonPlayList.setBackgroundResource(R.drawable.playlist1);
    	buttonPlayList.setOnClickListener(cl);

    	Button buttonSetting = (Button) findViewById(R.id.settingList);
    	buttonSetting.setOnClickListener(cl);

    	Button buttonSearch = (Button) findViewById(R.id.searchList);
    	buttonSearch.setOnClickListener(cl);
		
		
	}
	
	
	/**
	 * Adds the menu entries with their order values; Add Song depends on logMenu: 0 keeps it
	 * disabled, 2 hides it, any other value leaves it usable.
	 */
	public void populateMenu(Menu menu){
		MenuItem item;
		
		menu.setQwertyMode(true);
		
		item = menu.add(Menu.NONE, Menu1, Menu.NONE, "MelOn");
		item.setAlphabeticShortcut('d');
		item.setIcon(R.drawable.menu_melon);
		
		item = menu.add(Menu.NONE, Menu3, 2, "Add Song");
		item.setNumericShortcut('s');
		item.setIcon(R.drawable.menu_addsong);
		if(logMenu == 0){
			item.setEnabled(false);
		}else if (logMenu == 2){
			item.setVisible(false);
		}
		
		item = menu.add(Menu.NONE, Menu6, 5, "About");
        item.setAlphabeticShortcut('p');
        item.setIcon(R.drawable.iconmelon);
        
        item = menu.add(Menu.NONE, Menu7, 6, "Close");
        item.setNumericShortcut('a');
        item.setIcon(R.drawable.menu_close);
        
        item = menu.add(Menu.NONE, Menu8, 4, "Setting");
        item.setNumericShortcut('a');
        item.setIcon(R.drawable.setting_icon);

	}
	

	/**
	 * The menu is cleared and rebuilt each time it is about to show, so changes to logMenu or
	 * downloaded take effect on the next opening.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		menu.clear();
		if(!downloaded)
			populateMenu(menu);
	
		// The result of the base onCreateOptionsMenu decides whether the menu is shown.
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Returns true for the ids it handles; any other id returns false, so onOptionsItemSelected
	 * falls through to the superclass.
	 */
	public boolean applyMenuChoice(MenuItem item) {
        switch (item.getItemId()) {
    
        case Menu1:
            menuFunction.doMenuMelon();
            return true;
            
        case Menu3:
        	showAddToPlaylist();
            return true;
            
        case Menu7:
            menuFunction.doMenuClose();
            return true;
            
        case Menu8:
            menuFunction.doMenuSetting();
            return true;
        
        case Menu6:
            menuFunction.doMenuAbout();
            return true;
        
        }

        return false;
    }
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
	  return (applyMenuChoice(item) || super.onOptionsItemSelected(item));
	  
	 }
	

	/**
	 * Lists every song in the local song table in a dialog, and Add sends the ticked ones to this
	 * playlist; an empty table shows a toast instead.
	 */
	public void showAddToPlaylist(){
		dbHelper.open();
		Cursor c = dbHelper.fetchAllSong();
		// Before Honeycomb the activity manages the cursor; from Honeycomb on it is closed by hand
		// once the rows are read, in both branches.
		if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB)
			startManagingCursor(c);
		if(c.moveToFirst()){
			// The dialog keeps its own selection and song list so it starts with nothing ticked
			// and only songs ticked here are sent.
			final ArrayList<DataList> picked = new ArrayList<DataList>();
			Dialog dialog;
			ListView modeList;
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Add To Playlist");
			modeList = new ListView(this);
			final ArrayList<DataList> songs = new ArrayList<DataList>();
			// Columns are read by index: 0 id, 1 name, 2 artist id, 3 artist name, 4 genre id, 5
			// genre, 6 album id, 7 album name, 8 play time, 9 lyric flag; this relies on
			// fetchAllSong returning them in that order.
			do{
				DataList dl = new DataList();
				dl.setSongId(c.getInt(0));
				dl.setSongName(c.getString(1));
				dl.setArtistId(c.getInt(2));
				dl.setArtistName(c.getString(3));
				dl.setGenreId(c.getInt(4));
				dl.setGenre(c.getString(5));
				dl.setAlbumId(c.getInt(6));
				dl.setAlbumName(c.getString(7));
				dl.setPlaytime(c.getInt(8));
				dl.setSlfLyricYN(c.getString(9));
				// The DRM type is not in the cursor and is looked up per song through a new
				// dbFunct.
				dl.setDrmType(new dbFunct(getApplicationContext()).getContentType(Integer.toString(c.getInt(0))));
				
				songs.add(dl);
				
				
				// Each row is also added to the activity-wide dataParcer as a Song whose path is
				// PATH followed by the song id.
				Song song = new Song(c.getInt(0), c.getString(1), c.getString(3),
						c.getString(7),PATH + c.getInt(0),c.getInt(6),c.getInt(8),c.getInt(4),c.getString(9));
			  
				dataParcer.add(song);
				
			}while(c.moveToNext());
		
			SongAdapterList adapter1 = new SongAdapterList(SongByPlayList.this, songs,false,false);
		
			modeList.setAdapter(adapter1);
			// Closing happens only after all rows are copied into songs, because the adapter reads
			// the list, not the cursor.
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB)
				c.close();
			dbHelper.close();
			builder.setView(modeList);
			
			// Add joins the ticked ids with commas as the delete button does; with nothing ticked
			// it sends an empty id string.
			DialogInterface.OnClickListener add = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String song = "";
					for(int i=0; i<picked.size(); i++){
						if(i>0){
							song += "," + picked.get(i).getSongId() ;
						}else{
							song += picked.get(i).getSongId();
						}
					}
					PlayListAddTask task = new PlayListAddTask();
	        		// The second argument is an empty string; doInBackground passes its three
	        		// values to the request in this order.
	        		task.execute(""+playListId, "", song);
				}
			};
			
			DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}
			};
			
			builder.setPositiveButton("Add" , add);
			builder.setNegativeButton("Cancel" , cancel);
			
			dialog = builder.create();
			
			// Toggles a dialog row's checkbox, its checkBefore flag in songs and its place in
			// picked, so Add sends exactly what is ticked.
			AdapterView.OnItemClickListener listener= new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					 RelativeLayout rowLayout = (RelativeLayout)view;
					 Object o = parent.getAdapter().getItem(position);
					 final DataList pilihan = (DataList) o;
					 CheckBox checkbox = (CheckBox) rowLayout.findViewById(R.id.checkbox1);
					    if(checkbox.isChecked()){
							checkbox.setChecked(false);					
						    // The same rule as the page list applies: position indexes songs,
						    // which is the adapter's backing list for this dialog.
						    songs.get(position).setCheckBefore(false);
						    picked.remove(pilihan);
					 }else{
						    checkbox.setChecked(true);
						    
						    songs.get(position).setCheckBefore(true);
						    
							picked.add(pilihan);
						    LogWrapper.d(TAG,"Selected Data Added" + pilihan.getSongId());
					 }
				}
			};
			
			modeList.setOnItemClickListener(listener);
			
			dialog.show();
		}else{
			// With no rows the cursor and database are closed without building the dialog.
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB)
				c.close();
			dbHelper.close();
			Utils.showToast(this, "Song List Empty", true);
		}
	}
	
	
	/**
	 * Sends an add-to-playlist request off the UI thread behind a progress dialog and then reloads
	 * the screen.
	 */
	private class PlayListAddTask 
    extends AsyncTask<String, Void, String> {
    	private final String TAG = PlayListAddTask.class.getName();
    	/**
    	 * Built as the task is created, so it must be made on the UI thread with this activity as
    	 * its context.
    	 */
    	ProgressDialog dialog = new ProgressDialog(SongByPlayList.this);
    	 @Override
    	 protected void onPreExecute() {
    	        dialog.setMessage("Please wait...");
    	        dialog.show();
    	 }
    	
    
    	/****************
    	 * AsyncTask method - send the add-to-playlist request in the background
    	 */
    	@Override
    	protected String doInBackground(String... urls) {
    		String ins = "";
    		String[] s = new String[2];
    		for(int i=1; i<urls.length; i++){
    			s[i-1] = urls[i];
    		}
    		// Without a connection no request is made and "false" is returned, which onPostExecute
    		// reports as a failure.
    		if(!checkInternet.isInternetOn()) {
    			ins = "false";
			}else{
				LogWrapper.d(TAG, "Authenticate done!");
				// Arguments arrive as playlist id, the empty second value and the comma-joined
				// song ids.
				ins = Splash.conn.httpMelonPlayListAddPut(userId,urls[0], urls[1], urls[2]);
				LogWrapper.d(TAG, "ADD TO PLAYLIST : " + ins);
			}
    		return ins;
    	}
    
    	/**
    	 * AsyncTask method - display results of background task
    	 */
    	@Override
    	protected void onPostExecute(String entity) {
    		// The progress dialog is dismissed before the result dialog is shown.
    		if (dialog.isShowing()) {
    			dialog.dismiss();
    		}
    		
    	     String msg;
    	     
	        	// Any result other than "false" in any letter case counts as success, so the
	        	// request's own reply is not inspected further.
	        	if(!entity.equalsIgnoreCase("false")){
					msg = "Song added";
		
		        }else{
					msg = "Failed to add song";
	
		        }
        
	        	AlertDialog.Builder pesan = new AlertDialog.Builder(SongByPlayList.this);
		        // The dialog cannot be cancelled, so leaving it goes through OK, which restarts
		        // this activity with the same extras and finishes this one, reloading the list
		        // from its first page.
		        pesan.setMessage(msg)
		           .setCancelable(false)
		           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            		Bundle bundle = new Bundle();
					        bundle.putInt("userId", userId);
					        bundle.putInt("logStatus", logStatus);
					        bundle.putInt("logMenu", logMenu);
					        bundle.putInt("playListId", playListId);
					        bundle.putString("logtitle",  playlistname);
					        bundle.putInt("shared", shared);
							Intent myIntent = new Intent(SongByPlayList.this, SongByPlayList.class);
							myIntent.putExtras(bundle);
							startActivity(myIntent);
							SongByPlayList.this.finish();
		               }
		           });
      
		        alert = pesan.create();
	       		alert.show();
	       		
    		
    	}
    	
    	
    }
	
	/**
	 * Sends a remove-from-playlist request for the ticked songs, with the same progress, result
	 * and reload flow as PlayListAddTask.
	 */
	private class PlayListDeleteTask 
    extends AsyncTask<String, Void, String> {
    	private final String TAG = PlayListDeleteTask.class.getName();
    	ProgressDialog dialog = new ProgressDialog(SongByPlayList.this);
    	 @Override
    	 protected void onPreExecute() {
    	        dialog.setMessage("Please wait...");
    	        dialog.show();
    	 }
    	
    
    	/****************
    	 * AsyncTask method - send the remove-from-playlist request in the background
    	 */
    	@Override
    	protected String doInBackground(String... urls) {
    		String ins = "";
    		String[] s = new String[2];
    		for(int i=1; i<urls.length; i++){
    			s[i-1] = urls[i];
    		}
    		if(!checkInternet.isInternetOn()) {
    			ins = "false";
			}else{
				LogWrapper.d(TAG, "Authenticate done!");
				// Only the playlist id and the comma-joined song ids are sent.
				ins = Splash.conn.httpMelonPlayListRemovePut(userId,urls[0], urls[1]);
				LogWrapper.d(TAG, "ADD TO PLAYLIST : " + ins);
			}
    		return ins;
    	}
    
    	/**
    	 * AsyncTask method - display results of background task
    	 */
    	@Override
    	protected void onPostExecute(String entity) {
    		if (dialog.isShowing()) {
    			dialog.dismiss();
    		}
    		
    	     String msg;
    	     
	        	// As with adding, only the exact text "false", in any case, is shown as a failure.
	        	if(!entity.equalsIgnoreCase("false")){
					msg = "Song deleted";
		
		        }else{
					msg = "Failed to delete song";
	
		        }
        
	        	AlertDialog.Builder pesan = new AlertDialog.Builder(SongByPlayList.this);
		        pesan.setMessage(msg)
		           .setCancelable(false)
		           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            		Bundle bundle = new Bundle();
					        bundle.putInt("userId", userId);
					        bundle.putInt("logStatus", logStatus);
					        bundle.putInt("logMenu", logMenu);
					        bundle.putInt("playListId", playListId);
					        bundle.putString("logtitle",  playlistname);
					        // Passing "shared" on keeps the reloaded screen on the same request
					        // path as this one.
					        bundle.putInt("shared", shared);
							Intent myIntent = new Intent(SongByPlayList.this, SongByPlayList.class);
							myIntent.putExtras(bundle);
							startActivity(myIntent);
							SongByPlayList.this.finish();
		               }
		           });
      
		        alert = pesan.create();
	       		alert.show();
	       		
    		
    	}
    	
    	
    }
	
	
}
