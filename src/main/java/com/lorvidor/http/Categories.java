/*
 * Lists genres fetched from the categories endpoint and opens Genre for the tapped entry. onCreate
 * reads userId and logStatus from the "login" preferences and wires the five bottom buttons to one
 * clickListener. It then hands lv and names to a MelonTaskArray run with the endpoint, an empty
 * string and Melon.ClientType.C. A tap forwards the chosen genre's id and name, plus the login
 * values, in a Bundle. The options menu is rebuilt on each opening and its choices go to
 * MenuFunction.
 */
package com.lorvidor.http;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvidor.bean.DataList;
import com.lorvidor.bean.SongAdapter;
import com.lorvidor.fermyth.utilities.clickListener;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.task.MelonTaskArray;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class Categories extends BaseActivity {

	private static final String TAG = Categories.class.getSimpleName();
	SharedPreferences pref;
	String songId;
	/**
	 * Passed to MelonTaskArray in onCreate; the click handler reads entries from lv's adapter
	 * rather than from this list directly.
	 */
	ArrayList<DataList> names = new ArrayList<DataList>();
	ArrayList<DataList> dataSelected = new ArrayList<DataList>();
	ArrayList<DataList> playList = new ArrayList<DataList>();
	ListView lv;
	SongAdapter adapter1;
	boolean selectAll = false;
	ProgressDialog dialog;
	EditText playListName;
	int userId, logStatus;
	EditText user, password;
	AlertDialog alert;
	/**
	 * Menu ids 2 to 5, since Menu.FIRST is 1; applyMenuChoice switches on them.
	 */
	public static final int MenuMelOn = Menu.FIRST + 1;
	public static final int MenuNowPlaying = Menu.FIRST + 2;
	public static final int MenuAbout = Menu.FIRST + 3;
	public static final int MenuClose = Menu.FIRST + 4;
	MenuFunction menuFunction;

	ByteArrayBuffer baf = new ByteArrayBuffer(50);

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.songlist);
		TextView myTitle = (TextView) findViewById(R.id.title_list);
		myTitle.setText("Genre");
		lv = (ListView) findViewById(R.id.listSong);

		// Missing keys default to 0 for both values, which feed MenuFunction, the bottom bar
		// listener and every Bundle sent to Genre.
		pref = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus", 0);

		menuFunction = new MenuFunction(this, this, userId, logStatus);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The cast requires the adapter installed on lv to hold DataList items.
				Object o = lv.getAdapter().getItem(position);
				DataList pilihan = (DataList) o;
				LogWrapper.d(TAG, "Pos : " + position + " - GenreId : "
						+ pilihan.getGenreId() + " - Genre Name : "
						+ pilihan.getGenreName());

				// Genre receives genreId, userId, logStatus and the genre name under "loggender",
				// and is started with request code 0.
				Bundle bundle = new Bundle();
				bundle.putInt("genreId", pilihan.getGenreId());
				bundle.putInt("userId", userId);
				bundle.putInt("logStatus", logStatus);
				bundle.putString("loggender", pilihan.getGenreName());

				Intent myIntent = new Intent(view.getContext(), Genre.class);

				myIntent.putExtras(bundle);

				startActivityForResult(myIntent, 0);
			}
		});

		clickListener cl = new clickListener(getApplicationContext(), this);
		// The listener gets the same login values before it is attached to the home, library,
		// playlist, setting and search buttons.
		cl.setUserLog(userId, logStatus);

		Button buttonHome = (Button) findViewById(R.id.homeList);
		buttonHome.setOnClickListener(cl);
		Button buttonLibrary = (Button) findViewById(R.id.libraryList);
		buttonLibrary.setOnClickListener(cl);
		Button buttonPlayList = (Button) findViewById(R.id.playlistList);
		buttonPlayList.setOnClickListener(cl);
		Button buttonSetting = (Button) findViewById(R.id.settingList);
		buttonSetting.setOnClickListener(cl);
		Button buttonSearch = (Button) findViewById(R.id.searchList);
		buttonSearch.setOnClickListener(cl);
		// Categories.this and this are the same activity; the "Categories" label is passed along
		// with lv and names, and the URL, empty string and client type go in the Object array.
		MelonTaskArray task = new MelonTaskArray(Categories.this, this, lv,
				names, "Categories");
		Utils.executeTask(task, new Object[] {
				"http://203.0.113.10:8000/mapi/categories", "",
				Melon.ClientType.C });

	}

	public void populateMenu(Menu menu) {
		menu.setQwertyMode(true);
		MenuItem mTurnNow = menu.add(0, MenuMelOn, 0, "MelOn");
		{
			mTurnNow.setAlphabeticShortcut('m');
			mTurnNow.setIcon(R.drawable.menu_melon);
		}
		MenuItem mTurnOnBoot = menu.add(0, MenuNowPlaying, 1, "Setting");
		{
			mTurnOnBoot.setAlphabeticShortcut('n');
			mTurnOnBoot.setIcon(R.drawable.setting_icon);
		}
		MenuItem mAbout = menu.add(0, MenuAbout, 2, "About");
		{
			mAbout.setAlphabeticShortcut('a');
			mAbout.setIcon(R.drawable.iconmelon);
		}

		MenuItem mClose = menu.add(0, MenuClose, 3, "Close");
		{
			mClose.setAlphabeticShortcut('c');
			mClose.setIcon(R.drawable.menu_close);
		}

		return;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first on each opening keeps the four items from being added again.
		menu.clear();
		populateMenu(menu);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean applyMenuChoice(MenuItem item) {
		switch (item.getItemId()) {
		case MenuMelOn:
			// Unlike the auto renewal screen, MelOn here calls doMenuMelon.
			menuFunction.doMenuMelon();
			break;
		case MenuNowPlaying:
			menuFunction.doMenuSetting();
			break;
		case MenuAbout:
			menuFunction.doMenuAbout();
			break;
		case MenuClose:
			menuFunction.doMenuClose();
			break;

		default:
			return false;
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids that applyMenuChoice does not match fall through to the default Activity handling.
		if (applyMenuChoice(item) || super.onOptionsItemSelected(item)) {
			return true;
		}

		return false;
	}

}
