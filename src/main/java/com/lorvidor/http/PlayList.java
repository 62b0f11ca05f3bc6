/*
 * Shows a list with one playlist entry, four navigation buttons and an options menu. onCreate
 * reads userId and logStatus from the "login" preferences, using 0 when they are absent. It passes
 * these values to MenuFunction and to the shared clickListener. A tapped entry's genre id selects
 * which activity to start, and the genre id and login values go along as extras. The options menu
 * is rebuilt each time it is prepared, and applyMenuChoice routes its item ids to the matching
 * MenuFunction action.
 */
package com.lorvidor.http;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvidor.bean.DataList;
import com.lorvidor.bean.GenreAdapterAll;
import com.lorvidor.bean.SongAdapter;
import com.lorvidor.bean.SongParcelable;
import com.lorvidor.fermyth.utilities.clickListener;
import com.lorvidor.menu.MenuFunction;
import com.ixnelin.melon.R;

import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class PlayList extends BaseActivity {
	/**
	 * These constants are the menu item ids in populateMenu and the case labels in
	 * applyMenuChoice, so the two methods must use the same values.
	 */
	public static final int MenuAbout = 4;
	public static final int MenuClose = 5;
	public static final int MenuMelOn = 2;
	public static final int MenuNowPlaying = 3;
	private static final String TAG = "PlayList";
	ArrayList<DataList> dataSelected = new ArrayList<DataList>();
	ArrayList<DataList> names = new ArrayList<DataList>();
	ProgressDialog dialog;
	SharedPreferences pref;
	ListView lv;
	Cursor cursor;
	boolean selectAll = false;
	AlertDialog alert;
	SongAdapter adapter1;
	ArrayList<DataList> playList = new ArrayList<DataList>();
	String songId;
	int userId;
	int logStatus;
	MenuFunction menuFunction;
	boolean downloaded = false;
	ByteArrayBuffer baf = new ByteArrayBuffer(50);
	SongParcelable dataParcer = new SongParcelable();

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.songlist_playlist);

		((TextView) findViewById(R.id.title_list)).setText("Playlist");

		lv = (ListView) findViewById(R.id.listSong);

		// The same "login" preferences are read by the other screens that take userId and
		// logStatus.
		pref = getSharedPreferences("login", Context.MODE_PRIVATE);

		userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus", 0);
		
		
		// Call Menu Here...
		menuFunction = new MenuFunction(this, this, userId, logStatus);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

				Object o = arg0.getAdapter().getItem(position);
				// The cast expects the adapter's items to be DataList entries, like those added to
				// names below.
				DataList pilihan = (DataList) o;

				// The same bundle goes to whichever screen the genre id selects, so each one gets
				// the login values.
				Bundle bundle = new Bundle();
				bundle.putInt("genreId", pilihan.getGenreId());
				bundle.putInt("userId", userId);
				bundle.putInt("logStatus", logStatus);
				
				// Genre ids 1 to 3 open MySongPlaylist with a type. Id 4 opens MyPlayList and id 5
				// opens NewPlaylist, the shared playlists. Any other id starts nothing.
				if (pilihan.getGenreId() == 1) {
					bundle.putString("type", "latest");
					Intent myIntent = new Intent(view.getContext(),
							MySongPlaylist.class);
					myIntent.putExtras(bundle);
					startActivityForResult(myIntent, 0);
				} else if (pilihan.getGenreId() == 2) {
					bundle.putString("type", "recentplay");
					Intent myIntent = new Intent(view.getContext(),
							MySongPlaylist.class);
					myIntent.putExtras(bundle);
					startActivityForResult(myIntent, 0);
				} else if (pilihan.getGenreId() == 3) {
					bundle.putString("type", "most");
					Intent myIntent = new Intent(view.getContext(),
							MySongPlaylist.class);
					myIntent.putExtras(bundle);
					startActivityForResult(myIntent, 0);
				} else if (pilihan.getGenreId() == 4) {
					Intent myIntent = new Intent(view.getContext(),
							MyPlayList.class);
					myIntent.putExtras(bundle);
					startActivityForResult(myIntent, 0);
				} else if (pilihan.getGenreId() == 5) {
					Intent myIntent = new Intent(view.getContext(),
							NewPlaylist.class);
					myIntent.putExtras(bundle);
					startActivityForResult(myIntent, 0);
				} else {
					// The genre id is read here but nothing is started.
					int genreId = pilihan.getGenreId();
				}
			}
		});
		
		// A single listener handles all four navigation buttons; the user's login values are set
		// on it before it is attached.
		clickListener cl = new clickListener(getApplicationContext(), this);
		cl.setUserLog(userId, logStatus);
		Button buttonHome = (Button) findViewById(R.id.homeList);
		buttonHome.setOnClickListener(cl);
		Button buttonLibrary = (Button) findViewById(R.id.libraryList);
		buttonLibrary.setOnClickListener(cl);
		Button buttonSetting = (Button) findViewById(R.id.settingList);
		buttonSetting.setOnClickListener(cl);
		Button buttonSearch = (Button) findViewById(R.id.searchList);
		buttonSearch.setOnClickListener(cl);

		DataList dl = new DataList();
		// The only entry shown has genre id 4, which opens MyPlayList from the click
		// handler.
		dl.setGenreId(4);
		dl.setGenreName("My Playlist");
		dl.setImagelist(R.drawable.bbplaylist);
		names.add(dl);

		GenreAdapterAll adapter = new GenreAdapterAll(this, names);
		lv.setAdapter(adapter);

	}

	/**
	 * Item ids come from the class constants that applyMenuChoice switches on, and the orders run
	 * 0 to 3. MelOn takes the shortcut 'm' and Close 'c'.
	 */
	public void populateMenu(Menu menu) {
		// Qwerty mode makes the alphabetic shortcuts the ones that respond to key presses.
		menu.setQwertyMode(true);

		MenuItem mnu1 = menu.add(0, MenuMelOn, 0, "MelOn");
		{
			mnu1.setAlphabeticShortcut('m');
			mnu1.setIcon(R.drawable.menu_melon);
		}

		// The "Setting" item uses the MenuNowPlaying id, which applyMenuChoice routes to
		// doMenuSetting.
		MenuItem mnu2 = menu.add(0, MenuNowPlaying, 1, "Setting");
		{
			mnu2.setAlphabeticShortcut('n');
			mnu2.setIcon(R.drawable.setting_icon);
		}

		MenuItem mnu4 = menu.add(0, MenuAbout, 2, "About");
		{
			mnu4.setAlphabeticShortcut('a');
			mnu4.setIcon(R.drawable.iconmelon);
		}

		MenuItem mnu5 = menu.add(0, MenuClose, 3, "Close");
		{
			mnu5.setAlphabeticShortcut('c');
			mnu5.setIcon(R.drawable.menu_close);
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared first, because it is prepared again each time it opens and would
		// otherwise gain duplicate items.
		menu.clear();
		populateMenu(menu);
		// The value returned decides whether the menu is shown.
		return (super.onCreateOptionsMenu(menu));
	}

	/* Handles item selections */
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

		// Any other id returns false, so onOptionsItemSelected passes it on to the superclass.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (applyMenuChoice(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
