/*
 * Shows the signed-in user's download history as a paged list fetched from a remote history
 * service. It reads the page size from Setting and the user id from the "login" preferences, then
 * starts a GeneralTask for the first page. The task fills the shared names list through the shared
 * adapter. Later pages come from scrolling to the list's end, from the hidden Next/Prev buttons,
 * or from the history button, which restarts at offset 0. For each request after the first, the
 * spinner's text picks one of three endpoints, and the current offset and limit go into the query
 * string.
 */
package com.lorvidor.http;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.lorvidor.bean.DataList;
import com.lorvidor.bean.SongAdapterGeneral;
import com.lorvidor.bean.SongAdapterHistory;
import com.lorvidor.bean.SongParcelable;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.task.GeneralTask;
import com.lorvidor.task.MelonTask;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadHistory extends BaseActivity {
	public static final int MenuAbout = 4;
	public static final int MenuClose = 5;
	public static final int MenuMelOn = 2;
	public static final int MenuNowPlaying = 3;
	private static final String TAG = DownloadHistory.class.getSimpleName();
	SharedPreferences pref;
	CheckBox checkRemember;
	int userId;
	int logStatus;
	AlertDialog alert;
	ListView lv;
	EditText user;
	EditText password;
	ProgressDialog dialog;
	EditText playListName;
	/**
	 * Row data shared by reference with every task and with adapter, so each task's results show
	 * up in the same ListView.
	 */
	ArrayList<DataList> names = new ArrayList<DataList>();
	ArrayList<DataList> dataSelected = new ArrayList<DataList>();
	ArrayList<DataList> playList = new ArrayList<DataList>();
	int totalSize = 0;
	/**
	 * Index of the first row of the last page requested; it moves by limit on each Next, Prev or
	 * scroll load and returns to 0 from the history button.
	 */
	int offset = 0;
	int limit = 20;
	int bit = 128;
	boolean selectAll = false;
	String PATH = Environment.getExternalStorageDirectory() + "/download/melon/";
	Button buttonNext;
	Button buttonPrev;
	MenuFunction menuFunction;
	SongParcelable dataParcer = new SongParcelable();
	boolean downloaded = false;
	ByteArrayBuffer baf = new ByteArrayBuffer(50);
	SongAdapterGeneral adapter;
	SongAdapterHistory adapter1;
	private GeneralTask task;
	String songId;
	/**
	 * Gate for scroll-triggered loading. It is cleared before each scroll request and set again
	 * only through setIsLoadMore, so at most one scroll load runs until something re-enables it.
	 */
	boolean isLoadMore = true;
	Spinner historyTask;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.download_history);
		setActionBarTitle(DownloadHistory.this, "My Download History");
		historyTask = (Spinner) findViewById(R.id.historyType);
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this, R.array.history_array,
				android.R.layout.simple_spinner_item);
		// Apply the adapter to the spinner
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		historyTask.setAdapter(adapter1);
		historyTask.setSelection(0);
		// Element 0 is the page size and element 1 is the bitrate; these replace the field
		// defaults of 20 and 128.
		int[] setting = Setting.getSetting(DownloadHistory.this);
		limit = setting[0];
		bit = setting[1];
		lv = (ListView) findViewById(R.id.listSong);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// The footer holding the Next/Prev buttons is attached to the list but starts hidden.
		View myView = inflater.inflate(R.layout.btn_nextprev, null, false);
		lv.addFooterView(myView);
		myView.setVisibility(View.GONE);
		buttonNext = (Button) findViewById(R.id.next);
		buttonPrev = (Button) findViewById(R.id.prev);
		// A missing "userId" reads as 0, and that 0 is then sent in every request.
		pref = getSharedPreferences("login", MODE_PRIVATE);
		userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus", 0);
		menuFunction = new MenuFunction(DownloadHistory.this, DownloadHistory.this, userId, logStatus);
		if (adapter == null)
			adapter = new SongAdapterGeneral(DownloadHistory.this, names, false, false, offset);
		// The int array copies offset and limit as they are now, so later changes to these fields
		// do not reach a task that has already been built.
		task = new GeneralTask(DownloadHistory.this, DownloadHistory.this, lv, names, dataSelected, new Button[] {
				buttonPrev, buttonNext }, new int[] { offset, limit }, "general", adapter, false);
		// The first page always comes from the drm endpoint and carries no offset parameter,
		// whatever the spinner shows.
		Utils.executeTask(task, new Object[] { "http://203.0.113.10:8000/mapi/download/history/drm",
				"&limit=" + limit + "&userId=" + userId, Melon.ClientType.CU });

		buttonNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Moves forward only while another page exists. With offset 20, limit 20 and total
				// 55, 40 < 55 so offset becomes 40; from 40, 60 < 55 fails and nothing happens.
				if (offset + limit < task.getTotalSize()) {
					offset = offset + limit;
					MelonTask task = new MelonTask(DownloadHistory.this, DownloadHistory.this, lv, names, dataSelected,
							new Button[] { buttonPrev, buttonNext }, new int[] { offset, limit });
					// Text matching is case-insensitive: "DRM" selects drm, "MP3" selects drmfree,
					// and any other entry selects alacarte.
					if(historyTask.getSelectedItem().toString().equalsIgnoreCase("DRM"))
						Utils.executeTask(task, new Object[] { "http://203.0.113.10:8000/mapi/download/history/drm",
								"&limit=" + limit + "&userId=" + userId+"&offset="+offset, Melon.ClientType.CU });
					else if(historyTask.getSelectedItem().toString().equalsIgnoreCase("MP3"))
						Utils.executeTask(task, new Object[] { "http://203.0.113.10:8000/mapi/download/history/drmfree",
								"&limit=" + limit + "&userId=" + userId+"&offset="+offset, Melon.ClientType.CU });
					else
						Utils.executeTask(task, new Object[] { "http://203.0.113.10:8000/mapi/download/history/alacarte",
								"&limit=" + limit + "&userId=" + userId+"&offset="+offset, Melon.ClientType.CU });
				}
			}

		});

		// Both paging buttons stay hidden, so in practice scrolling is the way to reach later
		// pages.
		buttonNext.setVisibility(View.GONE);

		buttonPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stops at the first page. From offset 20 with limit 20 the offset goes to 0; from
				// 0 the check -20 >= 0 fails.
				if (offset - limit >= 0) {
					offset = offset - limit;
					MelonTask task = new MelonTask(DownloadHistory.this, DownloadHistory.this, lv, names, dataSelected,
							new Button[] { buttonPrev, buttonNext }, new int[] { offset, limit });
					if(historyTask.getSelectedItem().toString().equalsIgnoreCase("DRM"))
						Utils.executeTask(task, new Object[] { "http://203.0.113.10:8000/mapi/download/history/drm",
								"&limit=" + limit + "&userId=" + userId+"&offset="+offset, Melon.ClientType.CU });
					else if(historyTask.getSelectedItem().toString().equalsIgnoreCase("MP3"))
						Utils.executeTask(task, new Object[] { "http://203.0.113.10:8000/mapi/download/history/drmfree",
								"&limit=" + limit + "&userId=" + userId+"&offset="+offset, Melon.ClientType.CU });
					else
						Utils.executeTask(task, new Object[] { "http://203.0.113.10:8000/mapi/download/history/alacarte",
								"&limit=" + limit + "&userId=" + userId+"&offset="+offset, Melon.ClientType.CU });
				}
			}
		});

		buttonPrev.setVisibility(View.GONE);

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Index one past the last visible row. With first 5 and visible 8 this is 13,
				// which equals a total of 13 when the end is on screen.
				int lastInScreen = firstVisibleItem + visibleItemCount;

				// Load the next page once the end of the list is visible
				if ((lastInScreen == totalItemCount) && task != null && isLoadMore) {
					// Skips the load while the previous task is still running, because onScroll
					// fires repeatedly during a fling.
					if (task.getStatus() != AsyncTask.Status.RUNNING) {
						// Cleared before the offset moves, so repeated onScroll calls cannot raise
						// the offset twice for one load.
						setIsLoadMore(false);
						offset = offset + limit;
						// Replaces the field task, so both the RUNNING check and onDestroy act on
						// this newest request. It passes true as the last argument, where the
						// initial load and the history button pass false.
						task = new GeneralTask(DownloadHistory.this, DownloadHistory.this, lv, names, dataSelected,
								new Button[] { buttonPrev, buttonNext }, new int[] { offset, limit }, "general",
								adapter, true);
						if(historyTask.getSelectedItem().toString().equalsIgnoreCase("DRM"))
							Utils.executeTask(task, new Object[] { "http://203.0.113.10:8000/mapi/download/history/drm",
									"&limit=" + limit + "&userId=" + userId+"&offset="+offset, Melon.ClientType.CU });
						else if(historyTask.getSelectedItem().toString().equalsIgnoreCase("MP3"))
							Utils.executeTask(task, new Object[] { "http://203.0.113.10:8000/mapi/download/history/drmfree",
									"&limit=" + limit + "&userId=" + userId+"&offset="+offset, Melon.ClientType.CU });
						else
							Utils.executeTask(task, new Object[] { "http://203.0.113.10:8000/mapi/download/history/alacarte",
									"&limit=" + limit + "&userId=" + userId+"&offset="+offset, Melon.ClientType.CU });
					}
				}

			}
		});

		Button buttonss = (Button) findViewById(R.id.historyButton);
		buttonss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sets offset back to 0 and re-enables scroll loading, so the history button
				// restarts paging for whatever type the spinner shows.
				offset = 0;
				setIsLoadMore(true);
				task = new GeneralTask(DownloadHistory.this, DownloadHistory.this, lv, names, dataSelected, new Button[] {
						buttonPrev, buttonNext }, new int[] { offset, limit }, "general", adapter, false);
				if(historyTask.getSelectedItem().toString().equalsIgnoreCase("DRM"))
					Utils.executeTask(task, new Object[] { "http://203.0.113.10:8000/mapi/download/history/drm",
							"&limit=" + limit + "&userId=" + userId+"&offset="+offset, Melon.ClientType.CU });
				else if(historyTask.getSelectedItem().toString().equalsIgnoreCase("MP3"))
					Utils.executeTask(task, new Object[] { "http://203.0.113.10:8000/mapi/download/history/drmfree",
							"&limit=" + limit + "&userId=" + userId+"&offset="+offset, Melon.ClientType.CU });
				else
					Utils.executeTask(task, new Object[] { "http://203.0.113.10:8000/mapi/download/history/alacarte",
							"&limit=" + limit + "&userId=" + userId+"&offset="+offset, Melon.ClientType.CU });
			}
		});
	}

	/**
	 * Item ids are the Menu* constants, and applyMenuChoice relies on them. The order values 0 to
	 * 3 fix the display order.
	 */
	public void populateMenu(Menu menu) {
		menu.setQwertyMode(true);
		MenuItem mnu1 = menu.add(0, MenuMelOn, 0, "MelOn");
		mnu1.setAlphabeticShortcut('m');
		mnu1.setIcon(R.drawable.menu_melon);
		MenuItem mnu2 = menu.add(0, MenuNowPlaying, 1, "Setting");
		mnu2.setAlphabeticShortcut('n');
		mnu2.setIcon(R.drawable.setting_icon);
		MenuItem mnu3 = menu.add(0, MenuAbout, 2, "About");
		mnu3.setAlphabeticShortcut('a');
		mnu3.setIcon(R.drawable.iconmelon);
		MenuItem mnu4 = menu.add(0, MenuClose, 3, "Close");
		mnu4.setAlphabeticShortcut('c');
		mnu4.setIcon(R.drawable.menu_close);
	}

	/**
	 * Public so code outside this class can turn scroll loading back on. Within this class only
	 * the history button sets it to true.
	 */
	public void setIsLoadMore(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returns false for any id other than the four Menu* constants, so the caller can fall through
	 * to the default handling.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		// Short-circuits: the superclass sees the item only when applyMenuChoice did not handle
		// it.
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only the task held in the field, and allows its thread to be interrupted.
		// Without this a running task could keep working after the activity is gone.
		if (task != null) {
			task.cancel(true);
		}
	}
}
