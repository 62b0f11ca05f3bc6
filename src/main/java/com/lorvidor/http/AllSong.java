/*
 * Shows the songs saved in the local database as a list, and lets the user play, delete, share,
 * download or add them to a playlist. onCreateView wires up the list and three buttons, then
 * loadData reads every song row into names, which feeds the adapter, and into dataParcer. Row taps
 * and option actions use a list position to fill dataSelected, and the play, delete, download and
 * playlist paths then read it. Playing rewrites the database's playing queue and starts SongDetail
 * with a parcel of SongList entries. Database work is wrapped in dbHelper.open() and close() calls
 * around each step.
 */
package com.lorvidor.http;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorvidor.bean.DataList;
import com.lorvidor.bean.PlayListAdapter;
import com.lorvidor.bean.Song;
import com.lorvidor.bean.SongAdapterOptions;
import com.lorvidor.bean.SongList;
import com.lorvidor.bean.SongParcelable;
import com.lorvidor.bean.SongParcelableMySong;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.fermyth.DownloadBox;
import com.lorvidor.fermyth.OptionsBox;
import com.lorvidor.fermyth.ShareBox;
import com.lorvidor.fermyth.db.dbFunct;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.util.FilenameFilterManager;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AllSong extends Fragment{
	private static final  String TAG = "AllSong";
	
	/**
	 * Shared database adapter, created once per view and opened and closed around each use.
	 */
	private TodoDbAdapter dbHelper;
	Cursor cursor;
	ListView lv;
	public static final int MenuMelOn = 2;
	public static final int MenuNowPlaying = 3;
	public static final int MenuAbout = 4;
	public static final int MenuClose = 5;
	MenuFunction menuFunction;
	int userId;
	int logStatus;
	SharedPreferences pref;
	EditText user;
	EditText password;
	SongAdapterOptions adapter1;
	/**
	 * Rows from the most recent loadData, in cursor order. Positions coming from the list or the
	 * options box index into this list.
	 */
	ArrayList<DataList> names= new ArrayList<DataList>();
	/**
	 * Songs the current action works on. Single-row actions leave exactly one entry, and
	 * doPlaySong briefly fills it with the whole rotated list.
	 */
	ArrayList<DataList> dataSelected = new ArrayList<DataList>();
	/**
	 * Handed as-is to doMenuAddToLocalPlaylist.
	 */
	ArrayList<DataList> playList = new ArrayList<DataList>();
	OptionsBox optionsBox;
	ImageButton buttonDelete;
	ImageButton buttonAdd;
	ImageButton buttonPlay;
	boolean selectAll = false;
	AlertDialog alert;
	ProgressDialog dialog;
	ShareBox shareBox;
	EditText playListName;
	public static AllSong newInstance() {		
		AllSong fragment = new AllSong();
		return fragment;
	}

	/**
	 * Download folder under the external storage root. Song files sit directly here and lyric
	 * files sit in its lyrics subfolder.
	 */
	String PATH = Environment.getExternalStorageDirectory() + "/download/melon/";
	/**
	 * Song objects built alongside names. The list is cleared before each load so it mirrors the
	 * current rows.
	 */
	SongParcelable dataParcer = new SongParcelable();
	@SuppressLint("DefaultLocale")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.songlist_all, container,	false);
		dbHelper = new TodoDbAdapter(getActivity());
		lv = (ListView) rootView.findViewById(R.id.listSong);
		// userId defaults to 0 when no login is stored. showDownloadBox and showAddPlaylist treat
		// any value <= 0 as logged out and open Login instead.
		pref = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus", 0);
		menuFunction = new MenuFunction(getActivity(), getActivity(),userId,logStatus);
		// The view found by the btn_download id gets the delete icon below and serves as the
		// delete button.
		buttonDelete = (ImageButton) rootView.findViewById(R.id.btn_download);
		buttonAdd = (ImageButton) rootView.findViewById(R.id.btn_add); 
		buttonPlay = (ImageButton) rootView.findViewById(R.id.btn_play2);
		// All three buttons start invisible.
		buttonDelete.setVisibility(View.INVISIBLE);
		buttonAdd.setVisibility(View.INVISIBLE);
		buttonPlay.setVisibility(View.INVISIBLE);
		buttonDelete.setImageResource(R.drawable.btn_delete);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			RelativeLayout rowLayout;
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				Object o = arg0.getAdapter().getItem(position);
				DataList songInfo = (DataList) o;
				// Starts playback from the tapped row, so the tapped song becomes the head of the
				// queue.
				if(view!=null){
					doPlaySong(position);
				}
				
			}
		});
		// Plays dataSelected in its current order. dataSelected.get(0) throws if the selection is
		// empty, so this path needs at least one selected song.
		buttonPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("userId", userId);
				bundle.putInt("logStatus", logStatus);
				bundle.putInt("pos", 0);
				bundle.putInt("songId", dataSelected.get(0).getSongId());
				bundle.putInt("albumID", dataSelected.get(0).getAlbumId());
				// The file name follows the same scheme as deleteSong: PATH, songId, "-", the
				// cleaned name, then the content type stored for that id.
				bundle.putString("fileName", PATH + dataSelected.get(0).getSongId() + "-" + FilenameFilterManager.getCleanFileName(dataSelected.get(0).getSongName(),false) + new dbFunct(getActivity()).getContentType(Integer.toString(dataSelected.get(0).getSongId())));
				bundle.putString("songName", dataSelected.get(0).getSongName());
				bundle.putString("albumName", dataSelected.get(0).getAlbumName());
				bundle.putString("artistName", dataSelected.get(0).getArtistName());
				dataParcer3 = new SongParcelableMySong();
				// Empties the playing table before re-adding the rows, so the stored queue matches
				// this selection exactly. The last argument of addPlaying is the queue index i,
				// and playtime is passed as 0 on this path.
				dbHelper.open();
				dbHelper.deleteAllPlaying();
				dbHelper.close();
				
				for(int i = 0; i < dataSelected.size(); i ++){
					dbHelper.open();
					dbHelper.addPlaying(
							dataSelected.get(i).getSongId(),
				            dataSelected.get(i).getSongName(),
				            0,
				            dataSelected.get(i).getArtistName(),
				            0,
				            "", 
				            dataSelected.get(i).getAlbumId(),
				            dataSelected.get(i).getAlbumName(),
				            0,
							1,
							i
							);
					dbHelper.close();
					// SongList paths here are PATH plus songId only, with no name or suffix.
					SongList s = new SongList(
							dataSelected.get(i).getSongId(), 
							dataSelected.get(i).getSongName(), 
							dataSelected.get(i).getArtistName(), 
							dataSelected.get(i).getAlbumName(),
							PATH + dataSelected.get(i).getSongId(), 
							dataSelected.get(i).getAlbumId(), 
							dataSelected.get(i).getPlaytime() , 
							dataSelected.get(i).getSlfLyricYN());
					dataParcer3.add(s);
				}
				bundle.putParcelable("dataParcer", dataParcer3);
				bundle.putInt("restart", 1);
				Intent myIntent = new Intent(getActivity(), SongDetail.class);
				myIntent.putExtras(bundle);
				startActivityForResult(myIntent, 0);
			}
		});
		buttonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				// A Yes answer deletes each selected song's file, lyric file, database row and
				// stored content type, then reloads the list. A No answer does nothing.
				final AlertDialog.Builder pesan = new AlertDialog.Builder(getActivity()) ;
				pesan.setMessage("Are you sure want to delete song(s)?")
				.setCancelable(false)
				.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					for(int i = 0; i < dataSelected.size(); i++){
						deleteSong(dataSelected.get(i).getSongId(),dataSelected.get(i).getSongName());
						// The content type is removed only after deleteSong has run, because
						// deleteSong looks it up to build the file name. In the reverse order the
						// path would lack its suffix.
						new dbFunct(getActivity().getApplicationContext()).deleteType(Integer.toString(dataSelected.get(i).getSongId()));
					}
					loadData();
				}
				})
				.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					return;
				}
				});
				alert = pesan.create();
				alert.show();
			}
		});
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddToPlaylist();
				
			}
		});
		// loadData clears dataParcer again itself, so the list is empty before the rows are read.
		dataParcer.clear();
		loadData();
		return rootView;
	}
	
	/**
	 * Rebuilds names and dataParcer from fetchAllSongAsc and attaches a fresh adapter. On SDK
	 * levels below Honeycomb the activity manages the cursor; otherwise the cursor is closed
	 * explicitly at the end, so exactly one of the two paths releases it.
	 */
	private void loadData(){
        dbHelper.open();
		cursor = dbHelper.fetchAllSongAsc();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getActivity().startManagingCursor(cursor);
        }
		dataParcer.clear();
		if (cursor.moveToFirst()){
			names.clear();		
			do {
				DataList dl = new DataList();
				// Columns 0 to 8 map to id, name, artist id, artist, genre id, genre, album id,
				// album and playtime. Column 11 is the lyric flag, and columns 9 and 10 are not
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
				dl.setSlfLyricYN(cursor.getString(11));
				// A new dbFunct is created for every row to look up that song's content type.
				dl.setDrmType(new dbFunct(getActivity()).getContentType(Integer.toString(cursor.getInt(0))));
				names.add(dl);
				
				Song song = new Song(
						cursor.getInt(0),
						cursor.getString(1),
						cursor.getString(3),
						cursor.getString(7),
						PATH + cursor.getInt(0),
						cursor.getInt(6),
						cursor.getInt(8),
						cursor.getInt(4),
						cursor.getString(11));
				dataParcer.add(song);
			} while (cursor.moveToNext());
			// The adapter is only built when at least one row exists; with no rows the list is
			// emptied and a toast is shown.
			adapter1	= new SongAdapterOptions(getActivity(),this, names, false, false );
			lv.setAdapter(adapter1);
		}else { 
			// With no rows, names is emptied and an existing adapter is notified so the list shows
			// nothing. On a first load with an empty table adapter1 is still null, so only the
			// toast appears.
			names.clear();
			if (adapter1 != null) {
				adapter1.notifyDataSetChanged();
			}
			Utils.showToast(getActivity(), "Song List Empty", true); 
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			cursor.close();
		}
		dbHelper.close();
	}

	/**
	 * Selects the single row at position and clicks the delete button programmatically, so the
	 * same confirmation dialog and delete loop run. Negative positions are ignored.
	 */
	public void deleteSong(int position) {
		if(position>=0){
			dataSelected.clear();
			dataSelected.add(names.get(position));
			buttonDelete.performClick();
		}
	}

	// Queues every song starting at the tapped one, wrapping around to the start of the list
	private void doPlaySong(int position) {
		// The previous selection is saved because the queue overwrites dataSelected, and it is
		// restored after the player starts. For example, with 5 names and position 3 the queue
		// order is 3, 4, 0, 1, 2. If names is empty, nothing plays and dataSelected is left
		// cleared, not restored.
		ArrayList<DataList> dataSelectedCopy = new  ArrayList<DataList>(dataSelected);
		dataSelected.clear();
		for(int i = position; i<names.size(); i++){
			dataSelected.add(names.get(i));
		}
		
		for(int i = 0; i<position; i++){
			dataSelected.add(names.get(i));
		}
		if(dataSelected.size()>0){
			showPlayer();
			dataSelected.clear();
			dataSelected = new  ArrayList<DataList>(dataSelectedCopy);
		}
	}
	
	/**
	 * Needs a non-empty dataSelected. Unlike the play button, it stores each song's real playtime,
	 * passes a null path in each SongList, and uses startActivity rather than
	 * startActivityForResult.
	 */
	private void showPlayer(){
		Bundle bundle = new Bundle();
		bundle.putInt("userId", userId);
		bundle.putInt("logStatus", logStatus);
		bundle.putInt("pos", 0);
		dataParcer3 = new SongParcelableMySong();
		bundle.putInt("songId", dataSelected.get(0).getSongId());
		bundle.putInt("albumID", dataSelected.get(0).getAlbumId());
		bundle.putInt("restart", 1);
		bundle.putString("fileName", PATH + dataSelected.get(0).getSongId() + "-" + FilenameFilterManager.getCleanFileName(dataSelected.get(0).getSongName(),false) + new dbFunct(getActivity()).getContentType(Integer.toString(dataSelected.get(0).getSongId())));
		bundle.putString("songName", dataSelected.get(0).getSongName());
		bundle.putString("albumName", dataSelected.get(0).getAlbumName());
		bundle.putString("artistName", dataSelected.get(0).getArtistName());
		dbHelper.open();
		dbHelper.deleteAllPlaying();
		dbHelper.close(); 
		for(int i = 0; i < dataSelected.size(); i ++){
			
			dbHelper.open();
			dbHelper.addPlaying(
					dataSelected.get(i).getSongId(),
		            dataSelected.get(i).getSongName(),
		            0,
		            dataSelected.get(i).getArtistName(),
		            0,
		            "", 
		            dataSelected.get(i).getAlbumId(),
		            dataSelected.get(i).getAlbumName(),
		            dataSelected.get(i).getPlaytime(),
					1,
					i
					);
			dbHelper.close(); 
			
			
			SongList s = new SongList(
						dataSelected.get(i).getSongId(), 
						dataSelected.get(i).getSongName(), 
						dataSelected.get(i).getArtistName(), 
						dataSelected.get(i).getAlbumName(), 
						null, 
						dataSelected.get(i).getAlbumId(), 
						dataSelected.get(i).getPlaytime() , 
						dataSelected.get(i).getSlfLyricYN()
						);
			dataParcer3.add(s);
		}
		LogWrapper.d(TAG, "TextLyric = " + dataSelected.get(0).getSlfLyricYN());
		bundle.putParcelable("dataParcer", dataParcer3);
		Intent myIntent = new Intent(getActivity(), SongDetail.class);
		myIntent.putExtras(bundle);
		startActivity(myIntent);
		
	}
	SongParcelableMySong dataParcer3 = new SongParcelableMySong();
    boolean downloaded = false;
	/**
	 * A userId of 0 or below opens Login. Otherwise a DownloadBox is opened for the current
	 * selection.
	 */
	private void showDownloadBox(){
		if (userId <= 0) {
			new Login(getActivity(), getActivity(), MainSwitch.class, 0, null);
		} else {
			new DownloadBox(dataSelected, getActivity(), getActivity(), userId);
		}
	}
	
	String songId;
	private void showAddPlaylist() {

		if (userId <= 0) {
			new Login(getActivity(), getActivity(), MainSwitch.class, 0, null);
		} else {
			menuFunction.doMenuAddToLocalPlaylist(Top100.class, playList, dataSelected, songId);
		}

	}
	
	public void downloadSong(int position) {
		if(position>=0){
			dataSelected.clear();
			dataSelected.add(names.get(position));
			showDownloadBox();
		}
	}

	public void AddToPlaylist(int position) {
		if(position>=0){
			dataSelected.clear();
			dataSelected.add(names.get(position));
			showAddPlaylist();
		}
	}
	
	/**
	 * Any open ShareBox is dismissed first, so only one is shown at a time.
	 */
	public void ShareSocialMedia( int position) {
		if(position>=0){
			DataList dl = names.get(position);
			if(shareBox != null){
				shareBox.dismiss();
			}
			shareBox = new ShareBox(getActivity(), getActivity(), dl.getSongId(), dl.getAlbumId(), dl.getArtistName(), dl.getSongName());
		}
	}
	
	/**
	 * Each settingMap flag turns an option in the box on ("1") or off ("0"). Download is off here,
	 * and the row position is passed along with the song details.
	 */
	public void showOptionsMenu(int position) {
		if(position >= 0){
			DataList dl = names.get(position);
			if(optionsBox != null){
				optionsBox.dismiss();
			}
			
			HashMap<String, String> settingMap = new HashMap<String, String>();
			settingMap.put("play", "1");
			settingMap.put("download", "0");
			settingMap.put("add_playlist", "1");
			settingMap.put("share", "1");
			settingMap.put("delete", "1");
			optionsBox = new OptionsBox(getActivity(), this, dl.getSongId(), dl.getAlbumId(), dl.getArtistName(), dl.getSongName(), position, settingMap);
		}
		
	}
	
	/**
	 * Option codes map as follows: 1 plays, 3 downloads, 4 adds to a playlist, 5 shares and 6
	 * deletes. Any other code, including 2, and any negative position does nothing.
	 */
	public void doOptionAction(int option, int pos) {
		if(pos >= 0){
			switch (option) {
			case 1:
				doPlaySong(pos);
				break;
			case 3:
				downloadSong(pos);
				break;
			case 4:
				AddToPlaylist(pos);
				break;
			case 5:
				ShareSocialMedia(pos);
				break;
			case 6:
				deleteSong(pos);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Item ids are the Menu constants and the sort orders are 0, 2, 3 and 4. The MenuNowPlaying id
	 * is labelled "Setting" and runs doMenuSetting.
	 */
	public void populateMenu(Menu menu) {
		menu.setQwertyMode(true);
		MenuItem item1 = menu.add(0,MenuMelOn,0, "MelOn");
		item1.setAlphabeticShortcut('m');
		item1.setIcon (R.drawable.menu_melon);
		MenuItem item2 = menu.add(0,MenuNowPlaying,2, "Setting");
		item2.setAlphabeticShortcut('n');
		item2.setIcon (R.drawable.setting_icon);
		MenuItem item3 = menu.add(0,MenuAbout,3, "About");
		item3.setAlphabeticShortcut('a');
		item3.setIcon (R.drawable.iconmelon);
		MenuItem item4 = menu.add(0,MenuClose,4, "Close");
		item4.setAlphabeticShortcut('c');
		item4.setIcon (R.drawable.menu_close);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared first, so the items are not added again each time it is prepared.
		menu.clear(); 
		populateMenu(menu);
	}
	
	/**
	 * Returns false for any unknown id, so onOptionsItemSelected passes it on to the superclass.
	 */
	public boolean applyMenuChoice(MenuItem item) {
		switch (item.getItemId()) { 
		case MenuMelOn:
			menuFunction.doMenuMelon();
			return true;
		case MenuNowPlaying: 
			menuFunction.doMenuSetting(); 
			return true;
		case MenuAbout:
			menuFunction.doMenuAbout();
			return true;
		case MenuClose:
			 menuFunction.doMenuClose();
			 return true;
		}
		return false;
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (applyMenuChoice(item)) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	} 

	public void deleteSong(int songID, String songName) {

	    // File names follow songId + "-" + the cleaned songName + the content type stored for that id, e.g.
	    // 42-Title plus that suffix, under PATH.
	    String selectedFilePath = PATH + songID + "-" + FilenameFilterManager.getCleanFileName(songName, false) + new dbFunct(getActivity()).getContentType(Integer.toString(songID));
	    // file.delete() returns false when the file is missing, so deleted records whether this
	    // song file was actually removed.
	    boolean deleted = false;
	    File file = new File(selectedFilePath);
	    deleted = file.delete();
		// Lyric files live at PATH/lyrics/ named songId-cleanName.SLF, and only an existing one is
		// deleted.
		String selectedLyricPath = PATH + "lyrics/" +songID + "-" +FilenameFilterManager.getCleanFileName(songName, false) + ".SLF";
		File lyric = new File(selectedLyricPath); 
		boolean deletedlyric = false;
	    if(lyric.exists()){
	    	deletedlyric = lyric.delete();
	    }
		
		// The database row is removed whether or not either file deletion succeeded.
		dbHelper.open(); 
		dbHelper.deleteSong(songID);
		dbHelper.close();
		// Success is reported if either the song or its lyric file was removed. When several songs
		// are deleted, one toast appears per song.
		if (deleted || deletedlyric){
			Toast.makeText(getActivity(), "Song(s) deleted", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), "Delete song failed", Toast.LENGTH_SHORT).show(); 
		}
	}

	/**
	 * If any playlist exists, shows them in a list dialog with a button to create a new one;
	 * otherwise it asks whether to create one. The playlist cursor is read completely before it is
	 * closed, so the dialogs keep working from the copied rows.
	 */
	public void showAddToPlaylist(){
		dbHelper.open();
    	Cursor c = dbHelper.getAllPlaylist();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getActivity().startManagingCursor(c);
        }
    	if (c.moveToFirst()) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        	builder.setTitle("Add To Playlist");
        	builder.setCancelable(true);
        	builder.setPositiveButton("Create New Playlist", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					createPlaylistDialog createPlaylist = new createPlaylistDialog (getActivity());
					createPlaylist.show();
				}
			});
	    	
        	final ListView modeList = new ListView(getActivity());
    		ArrayList<DataList> playlists = new ArrayList<DataList>();
    		do {
		    	DataList dl = new DataList();
				dl.setPlaylistId(c.getInt(0));
				dl.setPlaylistName(c.getString(1));
				dl.setImagelist(R.drawable.bbplaylist);
    			playlists.add(dl);
    		} while (c.moveToNext());
    		
	    	// This local adapter1 hides the fragment's field of the same name inside this method.
	    	PlayListAdapter adapter1 = new PlayListAdapter(getActivity() , playlists);
			modeList.setAdapter(adapter1);
			builder.setView(modeList);
			final Dialog dialog = builder.create(); 

			modeList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Object o = arg0.getAdapter().getItem(arg2);
					DataList pilihan = (DataList) o;
					// Every selected song is added to the chosen playlist, and then that playlist
					// opens in SongByAndroidPlaylist.
					for(int i = 0; i < dataSelected.size(); i ++){
						dbHelper.open();
						dbHelper.addToPlaylist(pilihan.getPlaylistId() , dataSelected.get(i).getSongId());
						dbHelper.close();
					}
					Toast.makeText(getActivity(), "Song added" , Toast.LENGTH_LONG).show();
					Bundle bundle = new Bundle();
					bundle.putInt("userId", userId); 
					bundle.putInt("logStatus", logStatus);
					bundle.putInt("playListId", pilihan.getPlaylistId());
					bundle.putString("logtitle", pilihan.getPlaylistName());
					Intent myIntent = new Intent(getActivity(), SongByAndroidPlaylist.class);
					myIntent.putExtras(bundle);
					startActivityForResult(myIntent, 0);
					dialog.dismiss();
				}
				});
			dialog.show();
    	}
    	else {
    		AlertDialog.Builder pesan = new AlertDialog.Builder(getActivity()) ;
			pesan.setMessage("No Playlist! Do you want to create one?")
				.setCancelable(false)
				.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
				        	createPlaylistDialog createPlaylist = new createPlaylistDialog (getActivity());
						createPlaylist.show();
					}
				})
				.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					   return;
					}
				});
			alert = pesan.create();
			alert.show();
        }
		// Closing is safe here because the rows were already copied into playlists before the
		// dialog was shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			c.close();
		}
		dbHelper.close();
	}
	
	/**
	 * Dialog that asks for a playlist name. OK creates the playlist and fills it with the current
	 * selection, while Cancel closes the dialog and refreshes the fragment's song adapter.
	 */
	public class createPlaylistDialog extends Dialog implements android.view.View.OnClickListener{
        EditText playlistName;
        Button ok;
        Button cancel;

        public createPlaylistDialog(Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.create_android_playlist);
            setCancelable(true);
            playlistName = (EditText)findViewById(R.id.playlistName);
	        ok = (Button)findViewById(R.id.playlistOk);
	        cancel = (Button)findViewById(R.id.playlistCancel); 
	        ok.setOnClickListener(this);
	        cancel.setOnClickListener(this);
        }

        public void onClick(View v) {
	       if(v == ok){
	    	 // An empty name is rejected with a toast, but a name made only of spaces is accepted.
	    	 if(!playlistName.getText().toString().equals("")) {
			     createPlaylist(playlistName.getText().toString());
			 } else {
	    		 Toast.makeText(getActivity(), "Please fill playlist name",
						 Toast.LENGTH_SHORT).show();
	    	 }
	       } else if (v == cancel){
	    	   dismiss();
	    	   adapter1.notifyDataSetChanged();
	       }
        }
        /**
         * After creating the playlist, it takes the id in the last row of getAllPlaylist as the
         * new playlist and adds every selected song to it, all within one open call. An empty
         * cursor adds nothing, but the dialog still closes.
         */
        public void createPlaylist(String playlistName) {
    		dbHelper.open();
    		dbHelper.createPlaylist(playlistName);
    		dbHelper.close();
    		Toast.makeText(getActivity(), "Playlist Created", Toast.LENGTH_SHORT).show();
    		dbHelper.open();
    		Cursor c = dbHelper.getAllPlaylist(); 
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                getActivity().startManagingCursor(c);
            }
	    	if (c.moveToLast()) {
	    		for(int i=0 ; i<dataSelected.size(); i++){
	    			dbHelper.addToPlaylist(c.getInt(0) , dataSelected.get(i).getSongId());
	    		}
	    	}
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    		c.close();
	    	}
	    	dbHelper.close();
	    	dismiss();
        }
}
	
}
