/*
 * Shows the songs of one genre in a list that is fetched page by page, and lets the user play,
 * download, share or add songs to a playlist, either one at a time or as a multi-song selection.
 * newInstance sets the genre, onCreate restores it after recreation, and onCreateView wires the
 * views and starts the first page request through GeneralTask. Each GeneralTask gets the shared
 * names and dataSelected lists, the adapter and this fragment. Scrolling to the end starts the
 * next page, and isLoadMore blocks further loads until setIsLoadMore re-enables them.
 * txtSelectItem's label and isSelectedMode decide what taps and spinner choices do: outside select
 * mode a tap plays from that song, inside it a tap toggles the song in dataSelected.
 */
package com.lorvidor.http;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvidor.bean.DataList;
import com.lorvidor.bean.SongAdapter;
import com.lorvidor.bean.SongAdapterOptions;
import com.lorvidor.bean.SongList;
import com.lorvidor.bean.SongParcelable;
import com.lorvidor.bean.SongParcelableMySong;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.fermyth.DownloadBox;
import com.lorvidor.fermyth.OptionsBox;
import com.lorvidor.fermyth.ShareBox;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.task.GeneralTask;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class SongByGenre extends Fragment {
	AlertDialog alert;
	private GeneralTask task;

	/**
	 * Ids for the options menu items; populateMenu creates items with them and applyMenuChoice
	 * maps each id back to a MenuFunction call.
	 */
	public static final int Menu5 = Menu.FIRST + 5;
	public static final int Menu7 = Menu.FIRST + 7;
	public static final int Menu8 = Menu.FIRST + 8;
	public static final int Menu9 = Menu.FIRST + 9;
	CheckBox checkRemember;
	ImageButton buttonDownload;
	ImageButton buttonAdd;
	ImageButton buttonPlay;
	int userId, logStatus;
	/**
	 * Songs shown in the list; the same list object is handed to the adapter and to every
	 * GeneralTask, so they all see the same rows.
	 */
	ArrayList<DataList> names = new ArrayList<DataList>();
	/**
	 * Current multi-song selection; doPlaySong, downloadSong and AddToPlaylist also overwrite it
	 * briefly to act on one song or a queue.
	 */
	ArrayList<DataList> dataSelected = new ArrayList<DataList>();
	Button buttonPrev, buttonNext;
	String songId;
	int totalSize = 0;
	/**
	 * Paging window; limit and bit are overwritten from Setting in onCreateView, and offset grows
	 * by limit for each loaded page.
	 */
	int offset = 0, limit = 20, bit = 128;
	ListView lv;
	SongAdapterOptions adapter;
	SongAdapter adapter1;
	ProgressDialog dialog;
	boolean selectAll = false;
	EditText user, password, playListName;
	TodoDbAdapter dbHelper;
	ArrayList<DataList> playList = new ArrayList<DataList>();
	String loggenre;
	MenuFunction menuFunction;
	SharedPreferences pref;
	String PATH = Environment.getExternalStorageDirectory() + "/download/melon/";
	SongParcelable dataParcer = new SongParcelable();
	boolean downloaded = false;
	ByteArrayBuffer baf = new ByteArrayBuffer(50);
	SongParcelableMySong dataParcer3 = new SongParcelableMySong();
	private CheckBox checkboxall;

	String genreName = "";
	int genreId;
	/**
	 * Stays false while a page load is pending, so repeated scroll events at the list end start
	 * only one request.
	 */
	boolean isLoadMore = true;
	boolean isSelectedMode = false;

	private static final String TAG = "SongByGenre";
	private static final String KEY_NAME = "SongByGenre:Name";
	private static final String KEY_ID = "SongByGenre:Id";

	Spinner spinnerAction;
	/**
	 * Set to true just before each spinnerAction.setAdapter call so the row-0 selection the
	 * spinner makes on its own is ignored once.
	 */
	private boolean adapterSelection;
	TextView txtSelectItem, txtActionItem, txtDownloadItem, txtPlayItem;
	ImageView imgActionOptions, img3Dot;
	ShareBox shareBox;
	OptionsBox optionsBox;

	/**
	 * The genre is stored in plain fields, so it survives recreation only through
	 * onSaveInstanceState and the restore in onCreate.
	 */
	public static SongByGenre newInstance(String genreSubName, int genreSubId) {
		SongByGenre fragment = new SongByGenre();
		fragment.genreName = genreSubName;
		fragment.genreId = genreSubId;

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restore the genre name and id from instance state.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_NAME)) {
			genreName = savedInstanceState.getString(KEY_NAME);
		}
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_ID)) {
			genreId = savedInstanceState.getInt(KEY_ID);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the current genre name and id.
		outState.putString(KEY_NAME, genreName);
		outState.putInt(KEY_ID, genreId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater
				.inflate(R.layout.songlistall_new, container, false);

		dbHelper = new TodoDbAdapter(getActivity());
		// The first two values of the setting array replace the page size and the bit default.
		int setting[] = Setting.getSetting(getActivity());
		limit = setting[0];
		bit = setting[1];
		
		txtSelectItem = (TextView) rootView.findViewById(R.id.txtSelectItem);
		txtActionItem = (TextView) rootView.findViewById(R.id.txtActionItem);
		txtDownloadItem = (TextView) rootView
				.findViewById(R.id.txtDownloadItem);
		txtPlayItem = (TextView) rootView.findViewById(R.id.txtPlayItem);

		spinnerAction = (Spinner) rootView.findViewById(R.id.spinnerAction);
		imgActionOptions = (ImageView) rootView
				.findViewById(R.id.imgActionOptions);
		img3Dot = (ImageView) rootView.findViewById(R.id.img3Dot);

		txtDownloadItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The selection is copied first because performClick on txtSelectItem, whose label
				// reads cancel in select mode, leaves select mode and removes the listed songs
				// from dataSelected.
				if (dataSelected.size() != 0) {
					ArrayList<DataList> dataSelectedCopy = new ArrayList<DataList>(
							dataSelected);
					showDownloadBox(dataSelectedCopy);
					txtSelectItem.performClick();
				}
			}
		});

		txtPlayItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (dataSelected.size() != 0) {
					ArrayList<DataList> dataSelectedCopy = new ArrayList<DataList>(
							dataSelected);
					showPlayer(dataSelectedCopy);
					txtSelectItem.performClick();
				}
			}
		});

		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
				getActivity(), R.array.item_menu_list,
				R.layout.simple_spinner_item_black);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Marks the next row-0 callback as automatic; see onItemSelected.
		adapterSelection = true;
		spinnerAction.setAdapter(adapter1);

		spinnerAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int choice, long id) {
				// A new adapter selects its first row by itself on the next layout; only the user's
				// choices act.
				boolean automatic = adapterSelection && choice == 0;
				// Cleared on the first callback so a later user choice of row 0 is acted on.
				adapterSelection = false;
				if (automatic) {
					return;
				}

				// In select mode the spinner holds item_selected_list, where 0 adds the selection
				// to a playlist and 1 selects every song; outside it holds item_menu_list, where 0
				// enters select mode.
				if (isSelectedMode) {

					ArrayList<DataList> dataSelectedCopy = new ArrayList<DataList>(
							dataSelected);
					// After any action except select-all, select mode is left by clicking
					// txtSelectItem; select-all keeps the mode so the user can act on the result.
					boolean isReset = true;
					switch (choice) {
					case 0:
						showAddPlaylist(dataSelectedCopy);
						break;

					case 1:
						// Select all: clear the current selection, then select every song
						isReset = false;
						int i = 0;
						// Removing each listed song first keeps the second loop from adding
						// duplicates: with 3 songs of which 1 was already selected, the listed
						// songs end up in dataSelected once each.
						for (i = 0; i < names.size(); i++) {
							names.get(i).setCheckBefore(true);
							names.get(i).setSelectedItem(false);
							try {
								dataSelected.remove(names.get(i));
							} catch (Exception e) {
							}
						}

						for (i = 0; i < names.size(); i++) {

							dataSelected.add(names.get(i));
							names.get(i).setCheckBefore(true);
							names.get(i).setSelectedItem(true);

						}

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}

						txtActionItem.setText(names.size() + " "
								+ getString(R.string.selected));

						if (names.size() > 0) {

							txtDownloadItem.setVisibility(View.VISIBLE);
							txtPlayItem.setVisibility(View.VISIBLE);
						} else {

							txtDownloadItem.setVisibility(View.INVISIBLE);
							txtPlayItem.setVisibility(View.INVISIBLE);
						}

						break;
					}

					// Every other choice gets isReset true, so any choice except select-all leaves
					// select mode.
					if (isReset) {
						txtSelectItem.performClick();
					}

				} else {

					// Setting the label to select makes the click below take the enter-select-mode
					// branch, because the label is neither menu nor cancel.
					if (choice == 0) {
						txtSelectItem.setText(getString(R.string.select));
						txtSelectItem.performClick();

					}

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				return;
			}
		});

		txtSelectItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The label acts as state: menu opens the spinner, cancel leaves select mode, and
				// any other text enters select mode.
				if (!((TextView) v).getText().toString()
						.equals(getString(R.string.menu))) {

					if (!((TextView) v).getText().toString()
							.equals(getString(R.string.cancel))) {

						// Entering clears each row's selected flag but not dataSelected, so the
						// shown count is the size dataSelected already has.
						isSelectedMode = true;

						for (int i = 0; i < names.size(); i++) {
							names.get(i).setSelectedItem(false);
						}

						((TextView) v).setText(getString(R.string.cancel));
						imgActionOptions.setVisibility(View.VISIBLE);
						txtSelectItem.setVisibility(View.INVISIBLE);
						txtActionItem.setText(dataSelected.size() + " "
								+ getString(R.string.selected));
						txtActionItem.setVisibility(View.VISIBLE);
						spinnerAction.setVisibility(View.VISIBLE);

						ArrayAdapter<CharSequence> adapter1 = ArrayAdapter
								.createFromResource(getActivity(),
										R.array.item_selected_list,
										R.layout.simple_spinner_item_black);

						adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						adapterSelection = true;
						spinnerAction.setAdapter(adapter1);

					} else {

						// Leaving removes every listed song from dataSelected, redraws the rows
						// and brings back the menu spinner items.
						isSelectedMode = false;

						for (int i = 0; i < names.size(); i++) {
							names.get(i).setCheckBefore(true);
							names.get(i).setSelectedItem(false);
							try {
								dataSelected.remove(names.get(i));
							} catch (Exception e) {
							}
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}

						((TextView) v).setText(getString(R.string.menu));
						txtActionItem.setText(getString(R.string.actions));
						txtActionItem.setVisibility(View.INVISIBLE);
						spinnerAction.setVisibility(View.INVISIBLE);
						imgActionOptions.setVisibility(View.INVISIBLE);
						txtSelectItem.setVisibility(View.VISIBLE);
						txtDownloadItem.setVisibility(View.INVISIBLE);
						txtPlayItem.setVisibility(View.INVISIBLE);
						ArrayAdapter<CharSequence> adapter1 = ArrayAdapter
								.createFromResource(getActivity(),
										R.array.item_menu_list,
										R.layout.simple_spinner_item_black);

						adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						adapterSelection = true;
						spinnerAction.setAdapter(adapter1);

					}

				} else {
					spinnerAction.performClick();
				}

			}
		});

		txtActionItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				spinnerAction.performClick();
			}
		});

		img3Dot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				spinnerAction.performClick();
			}
		});

		// Created only when the field is still null, so a recreated view reuses the existing
		// adapter and its rows.
		if (adapter == null) {
			adapter = new SongAdapterOptions(getActivity(), this, names, false,
					false, offset);
		}
		lv = (ListView) rootView.findViewById(R.id.listSong);

		LayoutInflater inflater1 = (LayoutInflater) getActivity()
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

		// The footer holds the next/prev layout and is hidden; it still counts as a row in the
		// scroll listener's totalItemCount.
		View footerView = inflater1.inflate(R.layout.btn_nextprev, null, false);
		lv.addFooterView(footerView);
		footerView.setVisibility(View.GONE);

		buttonNext = (Button) rootView.findViewById(R.id.next);
		buttonPrev = (Button) rootView.findViewById(R.id.prev);

		buttonDownload = (ImageButton) rootView.findViewById(R.id.btn_download);
		buttonAdd = (ImageButton) rootView.findViewById(R.id.btn_add);
		buttonPlay = (ImageButton) rootView.findViewById(R.id.btn_play2);
		logStatus = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE).getInt("logStatus", 0);

		// The play icon is shown only for a logged-in user (logStatus 1) when Melon.isProduct() is
		// true; otherwise the preview icon is used.
		if (logStatus == 1 && Melon.isProduct()) {
			buttonPlay.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_play2));
		} else {
			buttonPlay.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_preview));
		}

		buttonDownload.setVisibility(View.INVISIBLE);
		buttonAdd.setVisibility(View.GONE);

		pref = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus", 0);

		menuFunction = new MenuFunction(getActivity(), getActivity(), userId,
				logStatus);

		// First page: the int array takes offset 0 and limit by value, the progress dialog is off,
		// the append flag is false and the client type is C.
		task = new GeneralTask(getActivity(), getActivity(), lv, names,
				dataSelected, new Button[] { buttonPrev, buttonNext }, new int[] {
						offset, limit }, "options", adapter, false,
						SongByGenre.this);
		task.isShowProgress = false;
		Utils.executeTask(
				task,
				new Object[] { "http://203.0.113.10:8000/mapi/songs/genre",
						"&limit=" + limit + "&genreId=" + genreId,
						Melon.ClientType.C, Integer.toString(genreId) });
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			RelativeLayout rowLayout;

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				Object o = arg0.getAdapter().getItem(position);
				DataList pilihan = (DataList) o;

				if (view != null) {

					if (isSelectedMode) {
						// Toggle the tapped song in the selection

						if (names.get(position).isSelectedItem()) {
							dataSelected.remove(pilihan);

							names.get(position).setCheckBefore(false);
							names.get(position).setSelectedItem(false);
						} else {
							dataSelected.add(pilihan);

							names.get(position).setCheckBefore(true);
							names.get(position).setSelectedItem(true);
						}

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}

						txtActionItem.setText(dataSelected.size() + " "
								+ getString(R.string.selected));

						if (dataSelected.size() > 0) {

							txtDownloadItem.setVisibility(View.VISIBLE);
							txtPlayItem.setVisibility(View.VISIBLE);
						} else {

							txtDownloadItem.setVisibility(View.INVISIBLE);
							txtPlayItem.setVisibility(View.INVISIBLE);
						}

					} else {
						doPlaySong(position);

					}

				}
			}
		});

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Load the next page once the end of the list is visible
				final int lastInScreen = firstVisibleItem + visibleItemCount;
				// With 20 songs plus the footer, totalItemCount is 21, so a load starts when
				// firstVisibleItem 13 and 8 visible rows reach 21, but only if no task is running
				// and isLoadMore is set.
				if ((lastInScreen == totalItemCount)
						&& (task != null && isLoadMore)
						&& (task.getStatus() != AsyncTask.Status.RUNNING)) {

					// Blocks further loads until setIsLoadMore(true) is called.
					isLoadMore = false;

					// The offset moves before the request: with limit 20 the second page asks for
					// offset 20 and the third for offset 40. This task appends, shows progress and
					// uses client type CU.
					offset += limit;
					task = new GeneralTask(getActivity(), getActivity(), lv,
							names, dataSelected, new Button[] { buttonPrev,
									buttonNext }, new int[] { offset, limit },
									"options", adapter, true, SongByGenre.this);
					task.isShowProgress = true;
					Utils.executeTask(
							task,
							new Object[] {
									"http://203.0.113.10:8000/mapi/songs/genre",
									"&limit=" + limit + "&genreId=" + genreId
									+ "&offset=" + offset, Melon.ClientType.CU,
									Integer.toString(genreId) });
				}
			}

		});

		// Paging is driven by scrolling, so the next and prev buttons are hidden.
		buttonNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

			}

		});
		buttonNext.setVisibility(View.GONE);

		buttonPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

			}

		});
		buttonPrev.setVisibility(View.GONE);

		// No logged-in user (userId 0 or less) opens Login instead of the download box.
		buttonDownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (userId <= 0) {
					new Login(getActivity(), getActivity(), SongByGenre.class,
							0, null);
				} else {
					new DownloadBox(dataSelected, getActivity(),
							getActivity(), userId);
				}
			}
		});

		buttonAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (userId <= 0) {
					new Login(getActivity(), getActivity(), MainSwitch.class,
							0, null);
				} else {
					menuFunction.doMenuAddToLocalPlaylist(SongByGenre.class,
							playList, dataSelected, songId);
				}
			}
		});

		// Does the same as showPlayer for the current selection; it returns early when nothing is
		// selected because the bundle reads the first song.
		buttonPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (dataSelected.size() == 0) {
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putInt("userId", userId);
				bundle.putInt("logStatus", logStatus);
				bundle.putInt("pos", 0);
				bundle.putInt("songId", dataSelected.get(0).getSongId());
				bundle.putInt("albumID", dataSelected.get(0).getAlbumId());
				bundle.putInt("playTime", dataSelected.get(0).getPlaytime());
				bundle.putInt("restart", 1);
				bundle.putInt("streaming", 1);
				bundle.putString("songName", dataSelected.get(0).getSongName());
				bundle.putString("albumName", dataSelected.get(0).getAlbumName());
				bundle.putString("artistName", dataSelected.get(0).getArtistName());

				// The playing queue in the database is emptied first so it holds only this
				// selection, stored with positions 0, 1, 2 and so on.
				dbHelper.open();
				dbHelper.deleteAllPlaying();
				dbHelper.close();

				dataParcer3 = new SongParcelableMySong();
				for (int i = 0; i < dataSelected.size(); i++) {
					dbHelper.open();
					dbHelper.addPlaying(dataSelected.get(i).getSongId(),
							dataSelected.get(i).getSongName(), 0, dataSelected
							.get(i).getArtistName(), 0, "",
							dataSelected.get(i).getAlbumId(), dataSelected
							.get(i).getAlbumName(), dataSelected
							.get(i).getPlaytime(), 1, i);
					dbHelper.close();
					SongList s = new SongList(dataSelected.get(i).getSongId(),
							dataSelected.get(i).getSongName(), dataSelected.get(i)
							.getArtistName(), dataSelected.get(i)
							.getAlbumName(), null,
							dataSelected.get(i).getAlbumId(),
							dataSelected.get(i).getPlaytime(),dataSelected.get(i).getSlfLyricYN());
					dataParcer3.add(s);
				}

				LogWrapper.i(TAG, "TextLyric = "+dataSelected.get(0).getSlfLyricYN());
				
				bundle.putParcelable("dataParcer", dataParcer3);
				Intent myIntent = new Intent(getActivity(), SongDetail.class);
				myIntent.putExtras(bundle);
				startActivity(myIntent);
			}
		});

		return rootView;

	}

	// Queues the songs from the tapped one to the end, then wraps around to the start.
	private void doPlaySong(int position) {
		ArrayList<DataList> dataSelectedCopy = new ArrayList<DataList>(
				dataSelected);
		dataSelected.clear();

		int i = 0;
		for (i = position; i < names.size(); i++) {
			dataSelected.add(names.get(i));
		}

		for (i = 0; i < position; i++) {
			dataSelected.add(names.get(i));
		}

		// When names is empty the player is not opened and dataSelected stays cleared instead of
		// being restored.
		if (dataSelected.size() > 0) {
			showPlayer();
			dataSelected.clear();
			dataSelected = new ArrayList<DataList>(dataSelectedCopy);
		}

	}

	private void showPlayer() {
		showPlayer(dataSelected);
	}

	/**
	 * Null means the field selection is used. The list must not be empty, because the first
	 * element fills the bundle, so every caller checks the size first.
	 */
	private void showPlayer(ArrayList<DataList> dataSelected) {
		if (dataSelected == null) {
			dataSelected = this.dataSelected;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("userId", userId);
		bundle.putInt("logStatus", logStatus);
		bundle.putInt("pos", 0);
		bundle.putInt("songId", dataSelected.get(0).getSongId());
		bundle.putInt("albumID", dataSelected.get(0).getAlbumId());
		bundle.putInt("playTime", dataSelected.get(0).getPlaytime());
		bundle.putInt("restart", 1);
		bundle.putInt("streaming", 1);
		bundle.putString("songName", dataSelected.get(0).getSongName());
		bundle.putString("albumName", dataSelected.get(0).getAlbumName());
		bundle.putString("artistName", dataSelected.get(0).getArtistName());

		dbHelper.open();
		dbHelper.deleteAllPlaying();
		dbHelper.close();

		// The parcel is rebuilt from scratch and holds one SongList per song, in the same order as
		// the positions written to the database.
		dataParcer3 = new SongParcelableMySong();
		for (int i = 0; i < dataSelected.size(); i++) {
			dbHelper.open();
			dbHelper.addPlaying(dataSelected.get(i).getSongId(), dataSelected
					.get(i).getSongName(), 0, dataSelected.get(i)
					.getArtistName(), 0, "", dataSelected.get(i).getAlbumId(),

					dataSelected.get(i).getAlbumName(), dataSelected
					.get(i).getPlaytime(), 1, i);

			dbHelper.close();

			SongList s = new SongList(dataSelected.get(i).getSongId(),
					dataSelected.get(i).getSongName(), dataSelected.get(i)
					.getArtistName(), dataSelected.get(i).getAlbumName(),
					null, dataSelected.get(i).getAlbumId(),
					dataSelected.get(i).getPlaytime(),dataSelected.get(i).getSlfLyricYN());

			dataParcer3.add(s);
		}
		LogWrapper.i(TAG, "TextLyric = "+dataSelected.get(0).getSlfLyricYN());

		bundle.putParcelable("dataParcer", dataParcer3);

		Intent myIntent = new Intent(getActivity(), SongDetail.class);
		myIntent.putExtras(bundle);
		startActivity(myIntent);

	}

	private void showDownloadBox() {
		showDownloadBox(dataSelected);
	}

	/**
	 * Null means the field selection is used; no logged-in user (userId 0 or less) opens Login
	 * instead of the download box.
	 */
	private void showDownloadBox(ArrayList<DataList> dataSelected) {
		if (dataSelected == null) {
			dataSelected = this.dataSelected;
		}

		if (userId <= 0) {
			new Login(getActivity(), getActivity(), MainSwitch.class, 0, null);
		} else {
			new DownloadBox(dataSelected, getActivity(), getActivity(), userId);
		}

	}

	private void showAddPlaylist() {
		showAddPlaylist(dataSelected);
	}

	/**
	 * Null means the field selection is used; no logged-in user (userId 0 or less) opens Login,
	 * otherwise MenuFunction adds the songs to a local playlist.
	 */
	private void showAddPlaylist(ArrayList<DataList> dataSelected) {
		if (dataSelected == null) {
			dataSelected = this.dataSelected;
		}

		if (userId <= 0) {
			new Login(getActivity(), getActivity(), MainSwitch.class, 0, null);
		} else {
			menuFunction.doMenuAddToLocalPlaylist(RealTime.class, playList,
					dataSelected, songId);
		}
	}

	/**
	 * The only place isLoadMore is set back to true; the fragment passes itself to every
	 * GeneralTask it creates.
	 */
	public void setIsLoadMore(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
	}

	/**
	 * Replaces the whole selection with the one song, which stays selected after the download box
	 * opens; a negative position does nothing.
	 */
	public void downloadSong(int position) {
		if (position >= 0) {
			dataSelected.clear();
			dataSelected.add(names.get(position));
			showDownloadBox();
		}

	}

	/**
	 * Like downloadSong: the selection becomes just this song before the playlist action.
	 */
	public void AddToPlaylist(int position) {
		if (position >= 0) {
			dataSelected.clear();
			dataSelected.add(names.get(position));
			showAddPlaylist();
		}

	}

	/**
	 * Any open share box is dismissed first, so at most one is tracked at a time.
	 */
	public void ShareSocialMedia(int position) {
		if (position >= 0) {
			DataList dl = names.get(position);

			if (shareBox != null) {
				shareBox.dismiss();
			}
			shareBox = new ShareBox(getActivity(), getActivity(),
					dl.getSongId(), dl.getAlbumId(), dl.getArtistName(),
					dl.getSongName());
		}

	}

	/**
	 * Passes this fragment and the row position to OptionsBox; a negative position does nothing.
	 */
	public void showOptionsMenu(int position) {
		if (position >= 0) {
			DataList dl = names.get(position);

			if (optionsBox != null) {
				optionsBox.dismiss();
			}
			optionsBox = new OptionsBox(getActivity(), this, dl.getSongId(),
					dl.getAlbumId(), dl.getArtistName(), dl.getSongName(),
					position);
		}

	}

	/**
	 * Option codes are 1 play from this song, 3 download, 4 add to playlist and 5 share; any other
	 * code, and any negative position, does nothing.
	 */
	public void doOptionAction(int option, int position) {
		if (position >= 0) {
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

	// populate the MENU
	public void populateMenu(Menu menu) {
		// The order values 0, 6, 8 and 7 place About before Close, even though About is added
		// last.
		menu.setQwertyMode(true);

		final MenuItem item5 = menu.add(0, Menu5, 0, "Melon");
		item5.setAlphabeticShortcut('m');
		item5.setIcon(R.drawable.menu_melon);
		
		final MenuItem item7 = menu.add(0, Menu7, 6, "Setting");
		item7.setAlphabeticShortcut('n');
		item7.setIcon(R.drawable.setting_icon);

		final MenuItem item8 = menu.add(0, Menu8, 8, "Close");
		item8.setNumericShortcut('c');
		item8.setIcon(R.drawable.menu_close);

		final MenuItem item9 = menu.add(0, Menu9, 7, "About");
		item9.setNumericShortcut('a');
		item9.setIcon(R.drawable.iconmelon);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Ids that applyMenuChoice does not handle return false there and fall through to the
	    // default handling.
	    return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}

	public boolean applyMenuChoice(MenuItem item) {
		
		boolean result = true;
		// determine which menu item was pressed
		switch (item.getItemId()) {
		case Menu5:
			menuFunction.doMenuMelon();
			break;
		case Menu7:
			menuFunction.doMenuSetting();
			break;

		case Menu8:
			menuFunction.doMenuClose();
			break;
		case Menu9:
			menuFunction.doMenuAbout();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cancels the last page request with interruption; earlier tasks are no longer referenced.
		if (task != null) {
			task.cancel(true);
		}
	}

}
