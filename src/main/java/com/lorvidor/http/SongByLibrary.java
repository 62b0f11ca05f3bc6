/*
 * Lists the locally stored songs for one artist, album or genre, chosen by the launching intent's
 * extras, and runs per-song actions on them. loadData fills names from the database and sets the
 * list adapter. Each action first loads the target rows into dataSelected, which the handlers then
 * read. Play rewrites the now-playing table and starts SongDetail. Delete asks for confirmation,
 * removes the files and rows, then reloads. Add-to-playlist opens a picker or a create dialog,
 * both writing dataSelected's songs into the chosen playlist. Every database step is bracketed by
 * its own dbHelper open and close.
 */
package com.lorvidor.http;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorvidor.bean.DataList;
import com.lorvidor.bean.PlayListAdapter;
import com.lorvidor.bean.SongAdapter;
import com.lorvidor.bean.SongAdapterOptions;
import com.lorvidor.bean.SongList;
import com.lorvidor.bean.SongParcelableList;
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

public class SongByLibrary extends BaseActivity {
	SharedPreferences pref;
	/**
	 * userId and logStatus come from the "login" preferences and default to 0; logLibrary and id
	 * come from the intent extras and select the query in loadData.
	 */
	int userId,id,logStatus,logLibrary;
	private TodoDbAdapter dbHelper;
	String songId;
	String logTitle;
	ListView lv;
	SongAdapter adapter1;
	/**
	 * Backing list of the song rows on screen; list and option positions index straight into it,
	 * so it must match the adapter's order.
	 */
	ArrayList<DataList> names = new ArrayList<DataList>();
	AlertDialog alert;
	/**
	 * Working selection read by the play, delete, download and add-to-playlist paths; single-song
	 * actions replace its contents before acting.
	 */
	ArrayList<DataList> dataSelected = new ArrayList<DataList>();
	Button buttonPrev,buttonNext;
	ImageButton buttonPlay, buttonAdd,buttonDelete;
	/**
	 * Folder for downloaded song files, with a lyrics/ subfolder for .SLF files; song file names
	 * are built as PATH + songId + "-" + cleaned song name + the content-type suffix from dbFunct.
	 */
	String PATH = Environment.getExternalStorageDirectory()+"/download/melon/";
	MenuFunction menuFunction;
	private static final String TAG = "SongByLibrary";
	/**
	 * Rebuilt by loadData alongside names, one SongList per row, with PATH + songId as its path.
	 */
	SongParcelableList dataParcer = new SongParcelableList();
	/**
	 * Queue handed to SongDetail as the "dataParcer" extra; cleared and rebuilt on every play.
	 */
	SongParcelableMySong dataParcer3 = new SongParcelableMySong();
	ArrayList<DataList> playList = new ArrayList<DataList>();
	
	/*dialog*/
	ShareBox shareBox;
	OptionsBox optionsBox;
	/**
	 * Menu.FIRST is 1, so these ids are 2, 6, 7 and 8.
	 */
	public static final int Menu1 = Menu.FIRST + 1;
	public static final int Menu5 = Menu.FIRST + 5;
	public static final int Menu6 = Menu.FIRST + 6;
	public static final int Menu7 = Menu.FIRST + 7;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		dbHelper = new TodoDbAdapter(SongByLibrary.this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.songlist_all);
		lv = (ListView)findViewById(R.id.listSong);
		Bundle bundle = this.getIntent().getExtras();
		pref = getSharedPreferences("login",Context.MODE_PRIVATE);
		userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus", 0);
		// An absent logLibrary reads as 0, which loadData treats as the by-artist query.
		logLibrary = bundle.getInt("logLibrary");
		id = bundle.getInt("id");
		logTitle = bundle.getString("logTitle");
		menuFunction = new MenuFunction(this, SongByLibrary.this,userId,logStatus);
		setActionBarTitle(this, logTitle);
		loadData();
		buttonDelete = (ImageButton) findViewById(R.id.btn_download);
		buttonAdd = (ImageButton) findViewById(R.id.btn_add);
		buttonPlay = (ImageButton) findViewById(R.id.btn_play2);
		// All three toolbar buttons start hidden; list rows and the options box are the visible
		// entry points.
		buttonDelete.setVisibility(View.INVISIBLE);
		buttonAdd.setVisibility(View.INVISIBLE);
		buttonPlay.setVisibility(View.INVISIBLE);
		// The button with the download id is given the delete image and drives the delete
		// confirmation below.
		buttonDelete.setImageResource(R.drawable.btn_delete);
		
		lv.setOnItemClickListener(new OnItemClickListener() {
	        RelativeLayout rowLayout;

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            Object clickedItem = parent.getAdapter().getItem(position);
	            DataList pilihan = (DataList)clickedItem;
	            if(view!=null){
	            // Playing from a tapped row queues the whole list, starting at that row.
	            doPlaySong(position);}
	        }
		});

		// Plays the current selection as the queue, with element 0 as the first song; dataSelected
		// must not be empty or get(0) throws.
		buttonPlay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("userId", userId);
				bundle.putInt("logStatus", logStatus);
				bundle.putInt("pos", 0);
				bundle.putInt("songId", dataSelected.get(0).getSongId());
				bundle.putInt("albumID", dataSelected.get(0).getAlbumId());
				bundle.putString("fileName", PATH+dataSelected.get(0).getSongId()+"-"+FilenameFilterManager.getCleanFileName(dataSelected.get(0).getSongName(),false)+(new dbFunct(SongByLibrary.this)).getContentType(Integer.toString(dataSelected.get(0).getSongId())));
				bundle.putString("songName", dataSelected.get(0).getSongName());
				bundle.putString("albumName", dataSelected.get(0).getAlbumName());
				bundle.putString("artistName", dataSelected.get(0).getArtistName());
				// The now-playing table is emptied first so only this queue remains; each song is
				// then added with its index i as its order.
				dbHelper.open();
				dbHelper.deleteAllPlaying();
				dbHelper.close();

				dataParcer3.clear();
				for (int i=0;i<dataSelected.size();i++){

					dbHelper.open();
					// Playtime is written as 0 here, while showPlayer writes each song's real
					// playtime.
					dbHelper.addPlaying(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), 0, dataSelected.get(i).getArtistName(), 0, "", dataSelected.get(i).getAlbumId(), dataSelected.get(i).getAlbumName(), 0,1,i);
					dbHelper.close();
					SongList s = new SongList(dataSelected.get(i).getSongId(),dataSelected.get(i).getSongName(),dataSelected.get(i).getArtistName(),dataSelected.get(i).getAlbumName(),PATH+dataSelected.get(i).getSongId(),dataSelected.get(i).getAlbumId(),dataSelected.get(i).getPlaytime(),dataSelected.get(i).getSlfLyricYN());
					dataParcer3.add(s);
				}

				bundle.putParcelable("dataParcer" , dataParcer3);
				bundle.putInt("restart", 1);
				Intent myIntent = new Intent(SongByLibrary.this, SongDetail.class);
				myIntent.putExtras(bundle);
				// Unlike showPlayer, this path starts the player for a result with request code 0.
				startActivityForResult(myIntent, 0);	
			}});
		// Also reached programmatically through deleteSong(int), which fills dataSelected with one
		// row and then calls performClick.
		buttonDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder pesan = new AlertDialog.Builder(SongByLibrary.this);
				pesan.setMessage("Are you sure want to delete song(s)?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Each selected song has its files and row removed and its content-type
						// record dropped; the list is then reloaded so deleted rows vanish.
						for (int i=0;i<dataSelected.size();i++){
							deleteSong(dataSelected.get(i).getSongId(),dataSelected.get(i).getSongName());
							(new dbFunct(getApplicationContext())).deleteType(Integer.toString(dataSelected.get(i).getSongId()));
						}
						loadData();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {	
					}
				}); 
				alert = pesan.create();
				alert.show();
			}
			});

		buttonAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showAddToPlaylist();
			}
			});

	}

	/**
	 * logLibrary picks the query: 0 is by artist, 1 is by album, and any other value is by genre.
	 * Columns are read by fixed index; 9 to 11 are not read and 12 holds the lyric flag. When the
	 * cursor is empty, names and dataParcer are cleared, an empty adapter is set and a toast is
	 * shown.
	 */
	private void loadData() {
		Cursor c;
		dbHelper.open();
		if (logLibrary == 0)
		{
			c = dbHelper.fetchSongByArtist(id);
		}
		else if (logLibrary == 1)
		{
			c = dbHelper.fetchSongByAlbum(id);
		}
		else
		{
			c = dbHelper.fetchSongByGenre(id);
		}
		// Below Honeycomb the activity manages the cursor; from Honeycomb on it is closed
		// explicitly at the end of this method instead.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
			startManagingCursor(c);

		if (c.moveToFirst()) { 
			dataParcer.clear();
			names.clear();;
			do {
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
				dl.setSlfLyricYN(c.getString(12));
				dl.setBolFinished(true);
				// Opens a new dbFunct for each row to look up the song's content type.
				dl.setDrmType((new dbFunct(getApplicationContext())).getContentType(Integer.toString(c.getInt(0))));
				names.add(dl);
				// Column 3 is the artist name and column 7 the album name; column 6 is the album
				// id and column 8 the playtime.
				SongList song = new SongList(c.getInt(0), c.getString(1), c.getString(3), c.getString(7),PATH+c.getInt(0),c.getInt(6),c.getInt(8),c.getString(12));
				dataParcer.add(song);
			}while (c.moveToNext());
			SongAdapterOptions adapter = new SongAdapterOptions(this, this, names,false,false);
			lv.setAdapter(adapter);
		}
		else {
			dataParcer.clear();
			names.clear();
			lv.setAdapter(new SongAdapterOptions(this, this, names,false,false));
			Utils.showToast(this, "Song List Empty", true);
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			c.close();
		dbHelper.close();

	}

	/**
	 * Negative positions are ignored; otherwise the row at position becomes the only selection,
	 * and the confirmation dialog runs through the delete button's handler.
	 */
	public void deleteSong(int position) {
		if(position>=0)
		{
			dataSelected.clear();
			dataSelected.add(names.get(position));
			buttonDelete.performClick();
		}
	}
	
	/**
	 * Rotates the list so playback starts at position and wraps around; with 5 rows and position 2
	 * the queue is rows 2, 3, 4, 0, 1.
	 */
	private void doPlaySong(int position){
		ArrayList<DataList> dataSelectedCopy= new ArrayList<DataList>(dataSelected);
		dataSelected.clear();
		for(int i=position;i<names.size();i++)
			dataSelected.add(names.get(i));

		for(int i=0;i<position;i++)
			dataSelected.add(names.get(i));

		// Empty only when names is empty; in that case dataSelected is left cleared rather than
		// restored.
		if (dataSelected.size() >0)
		{
			showPlayer();
			dataSelected.clear();
			// The selection that existed before the play is restored as a new list, so later
			// actions still see it.
			dataSelected = new ArrayList<DataList>(dataSelectedCopy);
		}
	}

	/**
	 * Reads dataSelected as an ordered queue whose first element is the song to start. Builds the
	 * extras for SongDetail and rewrites the now-playing table in queue order.
	 */
	private void showPlayer(){
		Bundle bundle =new Bundle();
		bundle.putInt("userId", userId);
		bundle.putInt("logStatus", logStatus);
		bundle.putInt("pos", 0);
		bundle.putInt("songId", dataSelected.get(0).getSongId());
		bundle.putInt("albumID", dataSelected.get(0).getAlbumId());
		bundle.putInt("restart", 1);
		bundle.putString("fileName", PATH+dataSelected.get(0).getSongId()+"-"+FilenameFilterManager.getCleanFileName(dataSelected.get(0).getSongName(),false)+(new dbFunct(this)).getContentType(Integer.toString(dataSelected.get(0).getSongId())));
		bundle.putString("songName", dataSelected.get(0).getSongName());
		bundle.putString("albumName", dataSelected.get(0).getAlbumName());
		bundle.putString("artistName", dataSelected.get(0).getArtistName());

		dbHelper.open();
		dbHelper.deleteAllPlaying();
		dbHelper.close();

		dataParcer3.clear();
		for (int i=0;i<dataSelected.size();i++){
			dbHelper.open();
			dbHelper.addPlaying(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), 0, dataSelected.get(i).getArtistName(), 0, "", dataSelected.get(i).getAlbumId(), dataSelected.get(i).getAlbumName(), dataSelected.get(i).getPlaytime(), 1, i);
			dbHelper.close();
			// The path is passed as null here, whereas the play button passes PATH + songId.
			SongList s = new SongList(dataSelected.get(i).getSongId(),dataSelected.get(i).getSongName(),dataSelected.get(i).getArtistName(),dataSelected.get(i).getAlbumName(),null,dataSelected.get(i).getAlbumId(),dataSelected.get(i).getPlaytime(),dataSelected.get(i).getSlfLyricYN());
			dataParcer3.add(s);
		}
		LogWrapper.d(TAG, "TextLyric = "+dataSelected.get(0).getSlfLyricYN());
		bundle.putParcelable("dataParcer" , dataParcer3);
		Intent myIntent = new Intent(SongByLibrary.this, SongDetail.class);
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}

	/**
	 * A userId of 0 or below, including the default when no login is stored, opens the Login flow
	 * instead of the download box.
	 */
	private void showDownloadBox(){
		if (userId<=0){
			new Login(SongByLibrary.this, this, MainSwitch.class, 0,null);
		}else{
			new DownloadBox(dataSelected,this,SongByLibrary.this,userId);
		}
	}

	/**
	 * Same login gate as showDownloadBox; when logged in it hands dataSelected to the shared
	 * local-playlist menu.
	 */
	private void showAddPlaylist(){
		if (userId<=0){
			new Login(SongByLibrary.this, this, MainSwitch.class, 0,null);
		}else{
			menuFunction.doMenuAddToLocalPlaylist(Top100.class, playList,dataSelected,songId);
		}
	}

	public void downloadSong(int position) {
		if(position>=0)
		{
			dataSelected.clear();
			dataSelected.add(names.get(position));
			showDownloadBox();
		}
	}

	public void AddToPlaylist(int position) {
		if(position>=0)
		{
			dataSelected.clear();
			dataSelected.add(names.get(position));
			showAddPlaylist();
		}
	}

	/**
	 * Shares only the song at position; dataSelected is not touched.
	 */
	public void ShareSocialMedia(int position) {
		if (position >= 0) {
			DataList dl = names.get(position);

			// Dismisses any previous share box so only one is open at a time.
			if (shareBox != null) {
				shareBox.dismiss();
			}
			shareBox = new ShareBox(this, SongByLibrary.this,dl.getSongId(),dl.getAlbumId(),dl.getArtistName(),dl.getSongName());
		}
	}

	/**
	 * Opens the per-row options box; any earlier box is dismissed first.
	 */
	public void showOptionsMenu(int position) {
		if (position >=0)
		{
			DataList dl = names.get(position);
			
			if (optionsBox != null){
				optionsBox.dismiss();
			}
			
			// Flags are "1" to show an action and "0" to hide it; download is hidden here.
			HashMap<String, String> settingMap = new HashMap<String, String>();
			settingMap.put("play","1");
			settingMap.put("download","0");
			settingMap.put("add_playlist","1");
			settingMap.put("share","1");
			settingMap.put("delete","1");
			
			optionsBox = new OptionsBox(this, SongByLibrary.this,dl.getSongId(),dl.getAlbumId(),dl.getArtistName(),dl.getSongName(),position,settingMap);
			
		}
	}

	/**
	 * Action codes 1, 3, 4, 5 and 6 map to play, download, add-to-playlist, share and delete; any
	 * other code and any negative position do nothing.
	 */
	public void doOptionAction(int action, int position) {
		if (position >=0)
		{
			switch (action){
			case 1:
				/*play*/
				doPlaySong(position);
				break;
			case 3:
				/*download*/
				downloadSong(position);
				break;
			case 4:
				/*add to playlist*/
				AddToPlaylist(position);
				break;
			case 5:
				/*share*/
				ShareSocialMedia(position);
				break;
			case 6:
				/*delete*/
				deleteSong(position);
				break;
			}
		}
	}

	/**
	 * Adds Setting, About and Close with orders 4 to 6; Menu1 is handled in applyMenuChoice but
	 * not added here.
	 */
	public void populateMenu(Menu menu) {
		menu.setQwertyMode(true);

		MenuItem m5 = menu.add(0, Menu5, 4, "Setting");
		m5.setAlphabeticShortcut('m');
		m5.setIcon(R.drawable.setting_icon);
		MenuItem m6 = menu.add(0, Menu6, 5, "About");
		m6.setAlphabeticShortcut('p');
		m6.setIcon(R.drawable.iconmelon);
		MenuItem m7 = menu.add(0, Menu7, 6, "Close");
		m7.setNumericShortcut('a');
		m7.setIcon(R.drawable.menu_close);
	}    

	/**
	 * The menu is cleared and rebuilt each time it is shown, so items never pile up across
	 * openings.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		populateMenu(menu);
		// Returns whatever the base class's onCreateOptionsMenu returns for the rebuilt menu.
		return super.onCreateOptionsMenu(menu);
	}

	/* Handles item selections */
	public boolean applyMenuChoice(MenuItem item) {
		switch (item.getItemId()) {
		case Menu1: menuFunction.doMenuMelon();
		return true;
		case Menu5: menuFunction.doMenuSetting();
		return true;
		case Menu6: menuFunction.doMenuAbout();
		return true;
		case Menu7: menuFunction.doMenuClose();
		return true;


		}
		return false;                                        
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		// The action bar's home button acts as Back.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			if(!applyMenuChoice(item))
			{
				return super.onOptionsItemSelected(item);
			}
		}
		return true;
	}
	/**
	 * Removes the song file and, when present, its lyric file, then always deletes the database
	 * row. The failure toast appears only when neither file delete succeeded. For example, a
	 * missing song file with an existing lyric file that deletes still reports success.
	 */
	public void deleteSong(int songID, String songName)
	{
		String selectedFilePath = PATH+ songID+"-"+FilenameFilterManager.getCleanFileName(songName, false)+(new dbFunct(this)).getContentType(Integer.toString(songID));
		boolean deleted, deleted2 = false;
		File file = new File(selectedFilePath);
		deleted = file.delete();
		// Lyric files share the song's base name but live under lyrics/ and end in ".SLF".
		selectedFilePath = PATH + "lyrics/"+songID+"-"+FilenameFilterManager.getCleanFileName(songName, false)+".SLF";
		file = new File(selectedFilePath);
		if (file.exists()){
			deleted2 = file.delete();
		}

		dbHelper.open();
		dbHelper.deleteSong(songID);
		dbHelper.close();

		if(!deleted && !deleted2)
			Toast.makeText(SongByLibrary.this, "Delete song failed", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(SongByLibrary.this, "Song(s) deleted", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Lists every playlist in a dialog; picking one adds all of dataSelected to it and opens that
	 * playlist. With no playlists it offers to create one instead.
	 */
	public void showAddToPlaylist(){
		dbHelper.open();
		Cursor c = dbHelper.getAllPlaylist();
		
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
			startManagingCursor(c);
		
		if (c.moveToFirst())
		{    
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Add To Playlist");
			builder.setCancelable(true);
			builder.setPositiveButton("Create New Playlist", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					createPlaylistDialog createPlaylist;
					createPlaylist = new createPlaylistDialog(SongByLibrary.this);
					createPlaylist.show();
				}
			});
			ListView modeList = new ListView(this);
			// names is refilled here with playlist rows for the dialog's adapter.
			names.clear();;
			do{
				DataList dl = new DataList();
				dl.setPlaylistId(c.getInt(0));
				dl.setPlaylistName(c.getString(1));
				dl.setImagelist(R.drawable.bbplaylist);
				names.add(dl);
			}while(c.moveToNext());

			PlayListAdapter adapter1 = new PlayListAdapter(this,names);
			modeList.setAdapter(adapter1);
			builder.setView(modeList);

			
			final Dialog dialog = builder.create(); 
			modeList.setOnItemClickListener(new OnItemClickListener() {
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		            Object item = parent.getAdapter().getItem(position);
		            DataList pilihan = (DataList)item;
					// dataSelected is read when the row is tapped, not when the dialog was built.
					for (int i=0;i<dataSelected.size();i++){
						dbHelper.open();
						dbHelper.addToPlaylist(pilihan.getPlaylistId(), dataSelected.get(i).getSongId());
						dbHelper.close();
					}
					Toast.makeText(SongByLibrary.this, "Song added", Toast.LENGTH_LONG).show();
					Bundle bundle =new Bundle();
					bundle.putInt("userId", userId);
					bundle.putInt("logStatus", logStatus);
					bundle.putInt("playListId", pilihan.getPlaylistId());
					// The title is sent under the key "logtitle", lowercase t.
					bundle.putString("logtitle", pilihan.getPlaylistName());
					Intent myIntent = new Intent(SongByLibrary.this, SongByAndroidPlaylist.class);
					myIntent.putExtras(bundle);
					startActivityForResult(myIntent, 0);
					dialog.dismiss();

		        }
		    });

			dialog.show();

		}
		else{
			// The cursor had no rows: the Yes button opens the create-playlist dialog.
			AlertDialog.Builder pesan = new AlertDialog.Builder(SongByLibrary.this);
			pesan.setMessage("No Playlist! Do you want to create one?")
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					createPlaylistDialog createPlaylist;
					createPlaylist = new createPlaylistDialog(SongByLibrary.this);
					createPlaylist.show();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {	
				}
			}); 
			alert = pesan.create();
			alert.show();
		}
		// Cursor cleanup here follows the same version rule as in loadData.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			c.close();
		dbHelper.close();

	}

	/**
	 * Small dialog that reads a playlist name from its text field, creates the playlist and adds
	 * the current dataSelected songs to it.
	 */
	public class createPlaylistDialog extends Dialog implements android.view.View.OnClickListener {

		Button ok;
		Button cancel;
		EditText playlistName;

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
			if (v == ok) {
				// An empty name only shows a toast and keeps the dialog open; a name made only of
				// spaces is accepted.
				if (!playlistName.getText().toString().equals(""))
					createPlaylist(playlistName.getText().toString());
				else
					Toast.makeText(SongByLibrary.this, "Please fill playlist name", Toast.LENGTH_SHORT).show();
			}
			else if (v == cancel) {
				dismiss();
			}
		}

		/**
		 * Creates the playlist, then re-reads all playlists and takes the last row's column 0 as
		 * the new playlist's id. This relies on getAllPlaylist returning the new row last.
		 */
		public void createPlaylist(String playlistName){
			dbHelper.open();
			dbHelper.createPlaylist(playlistName);
			dbHelper.close();
			Toast.makeText(SongByLibrary.this, "Playlist Created", Toast.LENGTH_SHORT).show();
			dbHelper.open();
			Cursor c = dbHelper.getAllPlaylist();
			
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				startManagingCursor(c);
			
			// With no rows after creation, no songs are added but the dialog still closes.
			if (c.moveToLast())
			{
				for (int i=0;i<dataSelected.size();i++){
					// dbHelper stays open across this whole loop and is closed once after the
					// cursor.
					dbHelper.addToPlaylist(c.getInt(0), dataSelected.get(i).getSongId());
				}
			}
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				c.close();
			dbHelper.close();
			dismiss();
		}

	}
	
}
