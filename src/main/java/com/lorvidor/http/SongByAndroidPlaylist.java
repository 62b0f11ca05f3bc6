/*
 * Shows the songs of one local playlist read from the database, lets the user select rows to play
 * or remove, and offers a dialog to add library songs to the playlist. onCreate reads the user id
 * and login status from the "login" preferences and the playlist id and title from the launching
 * intent, wires the select-all checkbox, row taps and two image buttons, then calls loadData. The
 * shared list dataSelected carries the current selection between the listeners, the player launch,
 * the option-box actions and the add dialog. Playing rewrites the now-playing table before
 * starting SongDetail, and deleting restarts this activity with the same extras so the list is
 * rebuilt.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvidor.bean.DataList;
import com.lorvidor.bean.Song;
import com.lorvidor.bean.SongAdapterAddList;
import com.lorvidor.bean.SongAdapterOptions;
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

import java.util.ArrayList;

public class SongByAndroidPlaylist extends BaseActivity {
	ListView lv ;
	
	/**
	 * userId and logStatus come from the "login" preferences with default 0; playListId comes from
	 * the intent and keys every playlist query, insert and delete here.
	 */
	int userId,logStatus, value,playListId;
	/**
	 * PATH is the download folder used to build player file names as PATH + songId + "-" + cleaned
	 * song name + content type.
	 */
	String songId, PATH = Environment.getExternalStorageDirectory() + "/download/melon/", playlistname;
	
	/**
	 * Rows shown in the list, in playlist-detail cursor order; every position passed in from the
	 * list or the adapter callbacks indexes into this list.
	 */
	ArrayList<DataList> names = new ArrayList<DataList>();
	/** for menu option default start **/
	public static final int Menu1 = Menu.FIRST+1;
	public static final int Menu3 = Menu.FIRST+3;
	public static final int Menu5 = Menu.FIRST+5;
	public static final int Menu6 = Menu.FIRST+6;
	public static final int Menu7 = Menu.FIRST+7;

	
	SharedPreferences pref;
	/**
	 * Current selection: filled by the select-all box and the add dialog, rebuilt temporarily by
	 * doPlaySong, and replaced by a single row in downloadSong and AddToPlaylist.
	 */
	ArrayList<DataList> dataSelected = new ArrayList<DataList>();
	
	AlertDialog alert;

	/**
	 * Receives one Song per library row each time showAddToPlaylist builds its dialog.
	 */
	SongParcelable dataParcer = new SongParcelable();
	/**
	 * Sent to SongDetail under the extra key "dataParcer" by both play paths.
	 */
	SongParcelableMySong dataParcer3 = new SongParcelableMySong();
	
	/**
	 * buttonDownload is re-imaged as a play button and buttonAdd as a delete button in onCreate.
	 */
	ImageButton buttonAdd,buttonDownload;
	private static final String TAG = "SongByAndroidPlaylist" ;
	
	private TodoDbAdapter dbHelper;
	ArrayList<DataList> playList = new ArrayList<DataList>();
	
	SongAdapterOptions adapter1;
	
	MenuFunction menuFunction;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// The adapter is opened and closed around each individual use rather than held open for
		// the activity's life.
		dbHelper = new TodoDbAdapter(this);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.songlist_playlist_song);
		lv = (ListView) findViewById(R.id.listSong);

	
		// The intent must carry extras; playListId and logtitle are read from them, and a missing
		// playListId reads as 0.
		Bundle bundle = getIntent().getExtras();
		
		pref = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus", 0);
		playListId = bundle.getInt("playListId");
		playlistname = bundle.getString("logtitle");
		
		setActionBarTitle(this, playlistname);
		
		menuFunction = new MenuFunction(this, this, userId, logStatus);
		buttonDownload = (ImageButton) findViewById(R.id.btn_download);
		buttonAdd = (ImageButton) findViewById(R.id.btn_add);
		
		// Both action buttons stay hidden until the select-all box produces a non-empty selection.
		buttonDownload.setVisibility(View.INVISIBLE);
		buttonAdd.setVisibility(View.INVISIBLE);

		buttonDownload.setImageResource(R.drawable.btn_play2);
		buttonAdd.setImageResource(R.drawable.btn_delete);
		
		TextView header = (TextView) findViewById(R.id.no);
		header.setText("TYPE");
		
		final CheckBox checkboxall = (CheckBox)findViewById(R.id.checkbox2);
		checkboxall.setChecked(false);


		checkboxall.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox)v;
				LogWrapper.d(TAG, "Name Size : " + names.size());
				// The select-all box fills or empties dataSelected from names through
				// menuFunction; the buttons are hidden only if the selection ends up empty and
				// shown only if it ends up non-empty.
				if(cb.getId()== R.id.checkbox2){
					if (cb.isChecked()==false) {
						cb.setChecked(false);
						menuFunction.doMenuDeselectAllList(dataSelected, names, lv);
						if (dataSelected.size()==0) {
							buttonDownload.setVisibility(View.INVISIBLE);
							buttonAdd.setVisibility(View.INVISIBLE);
						}
					}
					else{
						cb.setChecked(true);
						menuFunction.doMenuSelectAllList(dataSelected, names, lv);
						if (dataSelected.size()>0) {
							buttonDownload.setVisibility(View.VISIBLE);
							buttonAdd.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		// Tapping a row plays the playlist starting from that row; the checkbox selection is left
		// as it was.
		lv.setOnItemClickListener(new OnItemClickListener() {
		    RelativeLayout rowLayout;
			
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		    	DataList pilihan= (DataList) arg0.getAdapter().getItem(position);
		    	
		    	if(view!=null){
		    		doPlaySong(position);
			    	
		    	}
			}
		});
	
		// Plays exactly the selected rows in selection order, opening the first one in SongDetail
		// at queue position 0.
		buttonDownload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("userId", userId);
					bundle.putInt("logStatus", logStatus);
					bundle.putInt("pos", 0);
					bundle.putInt("songId", dataSelected.get(0).getSongId());
					// Example: a first selected song with id 12 gives PATH + "12-" + its cleaned
					// name + the content type that dbFunct returns for "12".
					bundle.putString("fileName", PATH + dataSelected.get(0).getSongId() + "-" + 
							FilenameFilterManager.getCleanFileName(dataSelected.get(0).getSongName(), false) + new dbFunct(SongByAndroidPlaylist.this).getContentType(Integer.toString(dataSelected.get(0).getSongId())));
					bundle.putString("songName", dataSelected.get(0).getSongName());
					bundle.putString("albumName", dataSelected.get(0).getAlbumName());
					bundle.putString("artistName", dataSelected.get(0).getArtistName());
					bundle.putInt("albumID", dataSelected.get(0).getAlbumId());
					
					// The now-playing table is emptied first so the queue holds only this
					// selection; addPlaying gets the loop index i as its final argument, keeping
					// the selection order.
					dbHelper.open();
					dbHelper.deleteAllPlaying();
					dbHelper.close();
					
					for(int i = 0; i < dataSelected.size(); i++){
						dbHelper.open();
						dbHelper.addPlaying(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), 0, dataSelected.get(i).getArtistName(), 0, "", dataSelected.get(i).getAlbumId(), dataSelected.get(i).getAlbumName(), 0, 1, i);
					dbHelper.close();
					}

					
					bundle.putParcelable("dataParcer", dataParcer3);
					bundle.putInt("restart", 1);
					Intent myIntent = new Intent(SongByAndroidPlaylist.this, SongDetail.class);
					myIntent.putExtras(bundle);
					startActivityForResult(myIntent, 0);
			
			}
		});
		
		// Deletes by playlist-detail id rather than song id, so each selected entry is removed
		// even if the same song appears twice, then relaunches this activity with the same extras
		// and finishes this one so the list is reloaded from the database.
		buttonAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for(int i = 0 ; i < dataSelected.size() ; i++){
					dbHelper.open();
					dbHelper.deletePlaylistSong(playListId, dataSelected.get(i).getPlaylistDetailId());
					dbHelper.close();
				}
				Toast.makeText(SongByAndroidPlaylist.this, "Song(s) deleted", Toast.LENGTH_SHORT).show();
				Bundle bundle = new Bundle();
				bundle.putInt("userId", userId);
				bundle.putInt("logStatus", logStatus);
				bundle.putInt("playListId", playListId);
				bundle.putString("logtitle", playlistname);
				Intent myIntent = new Intent(SongByAndroidPlaylist.this, SongByAndroidPlaylist.class);
				myIntent.putExtras(bundle);
				startActivityForResult(myIntent, 0);
				finish();
			}
		});

        loadData(true);
	}
	
	/**
	 * Joins playlist rows to songs: column 2 of each playlist-detail row is the song id passed to
	 * getSong, and column 0 becomes the row's playlist-detail id. A detail row whose song lookup
	 * returns nothing is skipped. names and the adapter are replaced only when the playlist has at
	 * least one row; otherwise, if showEmptyAlert is true, the user is asked whether to add songs.
	 */
	private void loadData(boolean showEmptyAlert) {
		dbHelper.open();
		Cursor c = dbHelper.getAllPlaylistDetail(playListId);
		// Below Honeycomb the cursor is handed to the activity to manage; from Honeycomb on it is
		// closed explicitly after use instead.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			startManagingCursor(c);
		}
		if (c.moveToFirst() == true) {
			names.clear();
			do {
				Cursor c2 = dbHelper.getSong(c.getInt(2));
				if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					startManagingCursor(c2);
				}
				if(c2.moveToFirst()) {
					DataList dl = new DataList();

					dl.setSongId(c2.getInt(0));
					dl.setSongName(c2.getString(1));
					dl.setArtistId(c2.getInt(2));
					dl.setArtistName(c2.getString(3));
					dl.setGenreId(c2.getInt(4));
					dl.setGenre(c2.getString(5));
					dl.setAlbumId(c2.getInt(6));
					dl.setAlbumName(c2.getString(7));
					dl.setPlaytime(c2.getInt(8));
					// The lyric flag is read from song column 11 here, while showAddToPlaylist
					// reads it from column 9 of fetchAllSong.
					dl.setSlfLyricYN(c2.getString(11));
					dl.setPlaylistDetailId(c.getInt(0));
					
					names.add(dl);
				}
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					c2.close();
				}
			} while (c.moveToNext());
	
			adapter1 = new SongAdapterOptions(this,this, names, false, false);
	
			lv.setAdapter(adapter1);
		} else {
			// Callers pass false when reloading after adding songs, so the empty prompt appears
			// only on the first load; "Yes" opens the add dialog and "No" only dismisses.
			if(showEmptyAlert) {
				final AlertDialog.Builder pesan = new AlertDialog.Builder(SongByAndroidPlaylist.this);
				pesan.setMessage("Playlist Empty! Do you want to add song to this Playlist?")
				.setCancelable(false).setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								showAddToPlaylist();
							}
						}).setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});
				alert = pesan.create();
				alert.show();
			}
		}
		
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			c.close();
		}
		dbHelper.close();
	}

	/**
	 * Builds a queue that starts at the tapped row and wraps to the start, e.g. five rows and
	 * position 2 give rows 2, 3, 4, 0, 1. The previous selection is copied first and restored
	 * after the player launches, so tapping a row does not lose checked rows; if names is empty
	 * nothing launches and the selection stays cleared.
	 */
	private void doPlaySong(int position) {
    	ArrayList<DataList> dataSelectedCopy = new ArrayList<DataList>(dataSelected);
    	dataSelected.clear();

    	int i;
    	// queue starts at the tapped song and wraps around to the beginning
    	for (i=position; i<names.size(); i++) {
    		dataSelected.add(names.get(i));
    	}
    	for(i=0;i<position;i++){
			dataSelected.add(names.get(i));
		}
    	if (dataSelected.size()>0) {
			showPlayer();
			dataSelected.clear();
			dataSelected = new ArrayList<DataList>(dataSelectedCopy);
		}
	}
	
	/**
	 * Requires a non-empty dataSelected, since the first entry supplies the song id, file name and
	 * titles; it repeats the play button's steps of rewriting the now-playing table and starting
	 * SongDetail with restart set to 1.
	 */
	private void showPlayer(){
		Bundle bundle = new Bundle();
		bundle.putInt("userId", userId);
		bundle.putInt("logStatus", logStatus);
		bundle.putInt("pos", 0);
		bundle.putInt("songId", dataSelected.get(0).getSongId());
		bundle.putString("fileName", PATH + dataSelected.get(0).getSongId() + "-" + 
				FilenameFilterManager.getCleanFileName(dataSelected.get(0).getSongName(), false) + new dbFunct(this).getContentType(Integer.toString(dataSelected.get(0).getSongId())));
		bundle.putString("songName", dataSelected.get(0).getSongName());
		bundle.putString("albumName", dataSelected.get(0).getAlbumName());
		bundle.putString("artistName", dataSelected.get(0).getArtistName());
		bundle.putInt("albumID", dataSelected.get(0).getAlbumId());
		
		dbHelper.open();
		dbHelper.deleteAllPlaying();
		dbHelper.close();
		
		for(int i = 0; i < dataSelected.size(); i++){
			dbHelper.open();
			dbHelper.addPlaying(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), 0, dataSelected.get(i).getArtistName(), 0, "", dataSelected.get(i).getAlbumId(), dataSelected.get(i).getAlbumName(), 0, 1, i);
			dbHelper.close();
		}
		
		bundle.putParcelable("dataParcer", dataParcer3);
		bundle.putInt("restart", 1);
		Intent myIntent = new Intent(this, SongDetail.class);
		myIntent.putExtras(bundle);
		startActivityForResult(myIntent, 0);
	}
	
	private void showDownloadBox() {
		// A userId of 0 or less means no logged-in user, so a Login dialog is shown instead of the
		// download box.
		if (userId <=0) {
			new Login(this,this,MainSwitch.class,0,null);
		}else {
			new DownloadBox(dataSelected, this, this, userId);
		}
	}
	
	private void showAddPlaylist() {
		// Same login gate as showDownloadBox, before adding the selection to a local playlist.
		if (userId <=0) {
			new Login(this,this,MainSwitch.class,0,null);
		}else {
			menuFunction.doMenuAddToLocalPlaylist(RealTime.class, playList, dataSelected, songId);
		}
		
		
	}
	/**
	 * Replaces the selection with the single row at position before opening the download box;
	 * negative positions are ignored.
	 */
	public void downloadSong(int position){
			if(position>=0){
		        dataSelected.clear();
	        	dataSelected.add(names.get(position));
				showDownloadBox();
			}
	}
	
	public void AddToPlaylist(int position){
		if(position>=0){
	        dataSelected.clear();
        	dataSelected.add(names.get(position));
			showAddPlaylist();
		}
	}
	
	OptionsBox optionsBox;
	ShareBox shareBox;
	
	/**
	 * Any share box already open is dismissed first so only one is shown at a time.
	 */
	public void ShareSocialMedia(int position){
		if(position>=0){
			DataList dl = this.names.get(position);
			if (shareBox!=null) {
				shareBox.dismiss();
			}
			shareBox = new ShareBox(this,this,dl.getSongId(),dl.getAlbumId(),dl.getArtistName(),dl.getSongName());
		}
	}
	
/**
 * Same single-instance rule as ShareSocialMedia; the row position is passed to OptionsBox along
 * with the song details.
 */
public void showOptionsMenu(int position){
		
		if(position>=0){
			DataList dl = this.names.get(position);
			if (optionsBox!=null) {
				optionsBox.dismiss();
			}
			optionsBox = new OptionsBox(this, this, dl.getSongId(), dl.getAlbumId(), dl.getArtistName(), dl.getSongName(), position);
		}
	}

/**
 * Option codes: 1 plays from the row, 3 downloads it, 4 adds it to a playlist, 5 shares it; any
 * other code and negative positions do nothing.
 */
public void doOptionAction(int option, int position){
	if(position>=0){
		
		switch (option) {
		case 1:
			doPlaySong(position);
			break;
		case 3:
			downloadSong(position);
			break;
		case 4:
			AddToPlaylist(position);
			break;
		case 5:
			ShareSocialMedia(position);
			break;
		default:
			break;
		}
	}
}
/** for Menu Option **/
	public void populateMenu(Menu menu) {
		// Items use order values 2, 4, 5 and 6, which fixes their display order.
		menu.setQwertyMode(true);
		MenuItem item3;
		item3 = menu.add(0, Menu3, 2, "Add Song");
		item3.setNumericShortcut('s');
		item3.setIcon(R.drawable.menu_addsong);

		MenuItem item5;
		item5 = menu.add(0, Menu5, 4, "Setting");
		item5.setAlphabeticShortcut('m');
		item5.setIcon(R.drawable.setting_icon);

		MenuItem item6;
		item6 = menu.add(0, Menu6, 5, "About");
		item6.setAlphabeticShortcut('p');
		item6.setIcon(R.drawable.iconmelon);
		

		MenuItem item7;
		item7 = menu.add(0, Menu7, 6, "Close");
		item7.setNumericShortcut('a');
		item7.setIcon(R.drawable.menu_close);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt every time it is about to be shown.
		menu.clear();

		populateMenu(menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returns true when the id matched one of the handled items, and false so
	 * onOptionsItemSelected can fall back to the superclass.
	 */
	public boolean applyMenuChoice(MenuItem item) {
		switch (item.getItemId()) {
		case Menu1:
			menuFunction.doMenuMelon();
			return true;
		case Menu3:
			showAddToPlaylist();
			return true;
		case Menu5:
			menuFunction.doMenuSetting();
			return true;
		case Menu6:
			menuFunction.doMenuAbout();
			return true;
		case Menu7:
			menuFunction.doMenuClose();
			return true;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        // The action bar's home button behaves like the back key.
        case android.R.id.home:{
             onBackPressed();
             return true;
        }
		default:
			return applyMenuChoice(item) || super.onOptionsItemSelected(item);
		}
	}
	/**end menu**/

    public void showAddToPlaylist(){
		// Lists every library song from fetchAllSong in a dialog for picking songs to add.
		// dataSelected is cleared and the action buttons hidden because the dialog reuses that
		// list for its own picks; with an empty library only a toast is shown.
		dbHelper.open();
		Cursor c = dbHelper.fetchAllSong();
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			startManagingCursor(c);
		}
		if(c.moveToFirst()){
			dataSelected.clear();
			buttonDownload.setVisibility(View.INVISIBLE);
			buttonAdd.setVisibility(View.INVISIBLE);

			// The layout is inflated through the Melon instance rather than this activity, while
			// the dialog builder uses this activity.
			LayoutInflater factory = LayoutInflater.from(Melon.getInstance());
			final View view = factory.inflate(R.layout.add_song_playlist, null,false);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			ListView modeList = (ListView) view.findViewById(R.id.listSong);

			final ArrayList<DataList> libraryNames = new ArrayList<DataList>();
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
				dl.setSlfLyricYN(c.getString(9));
				
				libraryNames.add(dl);
				
				// The stored path is PATH followed by the song id only, with no name or extension.
				Song song = new Song(c.getInt(0), c.getString(1), c.getString(3), c.getString(7), PATH+c.getInt(0), c.getInt(6), c.getInt(8), c.getInt(4), c.getString(9) );
				
				dataParcer.add(song);
			} while (c.moveToNext());

			SongAdapterAddList adapter1 = new SongAdapterAddList(this, libraryNames, false, false);

			modeList.setAdapter(adapter1);
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				c.close();
			}
			dbHelper.close();
			
			builder.setView(view);

			final Dialog dialog = builder.create();
		
			Button buttonOk = (Button)view.findViewById(R.id.addOk);
			// Adds each picked song id to the playlist, clears the picks, and reloads the list
			// without the empty prompt before closing the dialog.
			buttonOk.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					for(int i = 0 ; i < dataSelected.size() ; i++){
						dbHelper.open();
						dbHelper.addToPlaylist(playListId, dataSelected.get(i).getSongId());
						dbHelper.close();
					}
					dataSelected.clear();

					Toast.makeText(SongByAndroidPlaylist.this, "Song added", Toast.LENGTH_LONG).show();
					
					loadData(false);

					dialog.dismiss();
				}
			});
			
			Button buttonCancel = (Button)view.findViewById(R.id.addCancel);
			buttonCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
			
			modeList.setOnItemClickListener(new OnItemClickListener() {
			    RelativeLayout rowLayout;

				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					rowLayout = (RelativeLayout) arg1;
			    	DataList pilihan=(DataList) arg0.getAdapter().getItem(position);
			    	CheckBox checkbox = (CheckBox) rowLayout.findViewById(R.id.checkbox1);
			    	// Toggles the row's checkbox and mirrors the state into the library row's
			    	// checkBefore flag; the same DataList instance the adapter returns is added to
			    	// or removed from dataSelected.
			    	if(checkbox.isChecked()){
			    		checkbox.setChecked(false);
			    		libraryNames.get(position).setCheckBefore(false);
			    		dataSelected.remove(pilihan);
			    	}else{
			    		checkbox.setChecked(true);
		    			libraryNames.get(position).setCheckBefore(true);
			    		dataSelected.add(pilihan);
			    		LogWrapper.d(TAG, "Selected Data Added : "+pilihan.getSongId());
			    		
			    	}			    		
				}
			});

			// Window size is adjusted after show so the dialog spans the screen width and wraps
			// its height, with the soft keyboard kept hidden.
			dialog.show();
	        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
	        params.height=WindowManager.LayoutParams.WRAP_CONTENT;
	        params.width=WindowManager.LayoutParams.MATCH_PARENT;
	        dialog.getWindow().setAttributes(params);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		} else {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				c.close();
			}
			dbHelper.close();
			Utils.showToast(this, "Song List Empty", true);
		}

    } 
}
