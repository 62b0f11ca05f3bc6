package com.lorvidor.http;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvidor.bean.DataList;
import com.lorvidor.bean.SongAdapterSearch;
import com.lorvidor.bean.SongList;
import com.lorvidor.bean.SongParcelableMySong;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.fermyth.DownloadBox;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.task.SearchTask;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Search extends Fragment {

	private static final String TAG = "Search";
	private Button buttonPrev, buttonNext;
	private SharedPreferences pref;
	private ListView lv;
	private ImageButton buttonDownload, buttonAdd, buttonPlay;
	private CheckBox checkboxall;
	private TodoDbAdapter dbHelper;
	private MenuFunction menuFunction;
	SongParcelableMySong dataParcer3 = new SongParcelableMySong();
	SongAdapterSearch adapter;
	private SearchTask task;
	/**
	 * keywordMapi holds the keyword trimmed and URL-encoded, and every request query is built from
	 * it rather than from keyword.
	 */
	private String keyword, keywordMapi, albumName, songId;
	/**
	 * offset and limit form the paging window sent with each request; each further page moves
	 * offset forward by limit.
	 */
	private int offset, limit, searchBy, bit;

	/**
	 * The adapter and every SearchTask hold this same list object, so row flags changed here show
	 * after the next notifyDataSetChanged.
	 */
	private ArrayList<DataList> names = new ArrayList<DataList>(); // Untuk List
	/**
	 * SearchTask also receives this list. Handlers copy it before any action that ends selection
	 * mode, because ending the mode removes the visible rows from it.
	 */
	private ArrayList<DataList> dataSelected = new ArrayList<DataList>(); // Untuk
																			// list
																			// dataList
																			// yg
																			// di
																			// select
	private ArrayList<DataList> playList = new ArrayList<DataList>(); // Untuk
																		// list
																		// Playlist
	boolean isLoadMore = true;
	/**
	 * While true, a row tap toggles that row's selection instead of playing it, and the spinner
	 * offers the selected-item actions.
	 */
	boolean isSelectedMode = false;

	private int userId, logStatus;

	public static Search newInstance() {
		Search fragment = new Search();
		return fragment;
	}

	/**
	 * These defaults last only until onCreateView replaces limit and bit with the stored settings.
	 */
	public Search() {
		offset = 0;
		limit = 20;
		searchBy = 1;
		bit = 128; // default

	}

	TextView txtActionItem, txtSelectItem, txtPlayItem, txtDownloadItem;
	Spinner spinnerAction;
	/**
	 * Set each time a new adapter is put on spinnerAction, so that the spinner's own selection of
	 * row 0 can be told apart from a user choice.
	 */
	private boolean adapterSelection;
	ImageView imgActionOptions, img3Dot;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		dbHelper = new TodoDbAdapter(getActivity());
		pref = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		View rootView = inflater.inflate(R.layout.songlistsearch_album,
				container, false);
		// setting[0] becomes the page size and setting[1] is stored in bit; both replace the
		// constructor defaults.
		int[] setting = Setting.getSetting(getActivity());
		limit = setting[0];
		bit = setting[1];

		lv = (ListView) rootView.findViewById(R.id.listSong);
		LayoutInflater inflater2 = (LayoutInflater) getActivity()
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View footerView = inflater2.inflate(R.layout.btn_nextprev, null, false);
		lv.addFooterView(footerView);
		// The footer is hidden, so further rows come only from the scroll listener below.
		footerView.setVisibility(View.GONE);
		buttonNext = (Button) rootView.findViewById(R.id.next);
		buttonPrev = (Button) rootView.findViewById(R.id.prev);
		buttonDownload = (ImageButton) rootView.findViewById(R.id.btn_download);
		buttonAdd = (ImageButton) rootView.findViewById(R.id.btn_add);
		buttonPlay = (ImageButton) rootView.findViewById(R.id.btn_play2);
		buttonDownload.setVisibility(View.INVISIBLE);
		buttonAdd.setVisibility(View.GONE);

		Bundle bundle = getArguments();
		pref = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus", 0);

		// Without arguments, searchBy, keyword and albumName keep their earlier values. keyword is
		// then forced to be non-null, so the equals and trim calls below cannot fail on null.
		if (bundle != null) {
			searchBy = bundle.getInt("searchBy", 0);
			keyword = bundle.getString("keyword", "");
			albumName = bundle.getString("albumName", "");
		}

		menuFunction = new MenuFunction(getActivity(), getActivity(), userId,
				logStatus); // Untuk Class MenuFuction

		if (keyword == null)
			keyword = "";
		// Paging restarts at offset 0 with the page size from settings each time the view is
		// built.
		offset = 0;
		limit = setting[0];
		try {
			// The keyword is trimmed and then encoded as UTF-8, so "  blue sky " is sent as
			// "blue+sky".
			keywordMapi = URLEncoder.encode(keyword.trim(), "UTF-8");

		} catch (UnsupportedEncodingException e) {
			keywordMapi = "";

		}
		LogWrapper.d(TAG, "Keyword = " + keywordMapi);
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

			@SuppressWarnings("unchecked")
			public void onClick(View v) {
				// Nothing happens with an empty selection. Otherwise the copy is handed over
				// first, because the click that follows runs the cancel branch, which removes the
				// rows from dataSelected.
				if (dataSelected.size() == 0) {

				} else {

					ArrayList<DataList> dataSelectedCopy = new ArrayList<DataList>(
							dataSelected);
					showDownloadBox(dataSelectedCopy);
					txtSelectItem.performClick();
				}
			}
		});
		txtPlayItem.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unchecked")
			public void onClick(View v) {
				// Same pattern as download: copy the selection, open the player with it, then
				// leave selection mode.
				if (dataSelected.size() == 0) {

				} else {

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
		// Set just before setAdapter so that the automatic selection of row 0 it triggers is
		// ignored by the listener.
		adapterSelection = true;
		spinnerAction.setAdapter(adapter1);

		spinnerAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@SuppressWarnings("unchecked")
			public void onItemSelected(AdapterView<?> parent, View view,
					int choice, long id) {
				// A new adapter selects its first row by itself on the next layout; only the user's
				// choices act.
				boolean automatic = adapterSelection && choice == 0;
				adapterSelection = false;
				if (automatic) {
					return;
				}

				// In selection mode, choice 0 adds the copied rows to a playlist and then leaves
				// the mode; choice 1 selects every row and stays in the mode.
				if (isSelectedMode) {
					ArrayList<DataList> dataSelectedCopy = new ArrayList<DataList>(
							dataSelected);
					boolean isReset = true;

					if (choice == 0) {
						showAddPlaylist(dataSelectedCopy);
					} else if (choice == 1) {
						isReset = false;
						// Each row is removed once and then added once, so rows that were already
						// chosen are not listed twice. For example, with 3 rows loaded and 1
						// chosen, the first loop leaves none of them and the second adds all 3,
						// giving "3 selected".
						for (int i = 0; i < names.size(); i++) {
							names.get(i).setCheckBefore(true);
							names.get(i).setSelectedItem(false);
							try {
								dataSelected.remove(names.get(i));
							} catch (Exception e) {

							}
						}

						for (int i = 0; i < names.size(); i++) {
							dataSelected.add(names.get(i));
							names.get(i).setCheckBefore(true);
							names.get(i).setSelectedItem(true);
						}

						if (adapter != null)
							adapter.notifyDataSetChanged();

						txtActionItem.setText(new StringBuilder(String.valueOf(names.size())).append(" ").append(getString(R.string.selected)).toString());

						if (names.size() > 0) {
							txtDownloadItem.setVisibility(View.VISIBLE);
							txtPlayItem.setVisibility(View.VISIBLE);
						} else {
							txtDownloadItem.setVisibility(View.INVISIBLE);
							txtPlayItem.setVisibility(View.INVISIBLE);
						}
					}

					if (isReset)
						txtSelectItem.performClick();
				} else {
					// Outside selection mode, choice 0 sets the label to the select text and
					// clicks it, which takes the branch that enters selection mode.
					if (choice == 0) {
						txtSelectItem.setText(getString(R.string.select));
						txtSelectItem.performClick();
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Select Item
		txtSelectItem.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unchecked")
			public void onClick(View v) {
				// The label text decides the action: the menu text opens the spinner, the cancel
				// text leaves selection mode, and any other text enters it.
				if (!((TextView) v).getText().toString()
						.equals(getString(R.string.menu))) {
					if (((TextView) v).getText().toString()
							.equals(getString(R.string.cancel))) {

						isSelectedMode = false;

						// Leaving the mode clears every loaded row's flags and removes those rows
						// from dataSelected.
						for (int i = 0; i < names.size(); i++) {
							names.get(i).setCheckBefore(true);
							names.get(i).setSelectedItem(false);
							try {
								dataSelected.remove(names.get(i));
							} catch (Exception e) {

							}
						}
						if (adapter != null) 								
							adapter.notifyDataSetChanged();

						((TextView) v).setText(getString(R.string.menu));
						txtActionItem.setText(getString(R.string.actions));
						txtActionItem.setVisibility(View.INVISIBLE);
						spinnerAction.setVisibility(View.INVISIBLE);
						imgActionOptions.setVisibility(View.INVISIBLE);
						txtSelectItem.setVisibility(View.VISIBLE);
						txtDownloadItem.setVisibility(View.INVISIBLE);
						txtPlayItem.setVisibility(View.INVISIBLE);

						ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
								getActivity(), R.array.item_menu_list,
								R.layout.simple_spinner_item_black);
						adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// A new adapter holding the plain menu list replaces the selection
						// actions, again guarded against its automatic first selection.
						adapterSelection = true;
						spinnerAction.setAdapter(adapter1);

					} else {
						isSelectedMode = true;

						// Entering the mode clears the row flags but does not empty dataSelected,
						// so the count shown is taken from its current size.
						for (int i = 0; i < names.size(); i++) {
							names.get(i).setSelectedItem(false);
						}

						((TextView) v).setText(getString(R.string.cancel));
						imgActionOptions.setVisibility(View.VISIBLE);
						txtSelectItem.setVisibility(View.INVISIBLE);
						txtActionItem.setText(new StringBuilder(String.valueOf(dataSelected.size())).append(" ").append(getString(R.string.selected)).toString());
						txtActionItem.setVisibility(View.VISIBLE);
						spinnerAction.setVisibility(View.VISIBLE);

						ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
								getActivity(), R.array.item_selected_list,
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

		// The adapter is created only once per fragment instance, so a rebuilt view reuses the
		// same adapter and names list.
		if (adapter == null) {
			adapter = new SongAdapterSearch(getActivity(), names, false, false,
					offset);
		}

		// With an empty keyword no request is made and task stays null, which also keeps the
		// scroll listener from paging.
		if (!keyword.equals("")) {
			task = new SearchTask(getActivity(), getActivity(), lv, names,
					dataSelected, new Button[] { buttonPrev, buttonNext },
					new int[] { offset, limit }, "search", adapter, false, this);
			// With limit 20 and keyword "rock", the query part is
			// "&keyword=rock&limit=20&offset=0".
			Utils.executeTask(task, new Object[] {"http://203.0.113.10:8000/mapi/search/integration/song",
					"&keyword=" + keywordMapi + "&limit=" + limit + "&offset="
							+ offset, Melon.ClientType.C });
		}

		checkboxall = (CheckBox) rootView.findViewById(R.id.checkbox2);
		checkboxall.setChecked(false);
		checkboxall.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final CheckBox cb = (CheckBox) v;
				LogWrapper.d(TAG, "Name Size : " + names.size());

				// CheckBox flips its state before onClick runs, so isChecked already shows the new
				// state: unchecked deselects all, checked selects all.
				if (cb.getId() == R.id.checkbox2) {

					if (cb.isChecked() == false) {
						cb.setChecked(false);
						menuFunction.doMenuDeselectAll(dataSelected, names, lv);

						if (dataSelected.size() == 0) {
							buttonDownload.setVisibility(View.INVISIBLE);
							buttonPlay.setVisibility(View.INVISIBLE);
						}

					} else {
						cb.setChecked(true);
						menuFunction.doMenuSelectAll(dataSelected, names, lv);

						if (dataSelected.size() > 0) {
							buttonDownload.setVisibility(View.VISIBLE);
							buttonPlay.setVisibility(View.VISIBLE);
						}

					}
				}

			}
		});

		// Paging happens through scrolling, so the next and previous buttons stay hidden and their
		// handlers do nothing.
		buttonNext.setVisibility(View.GONE);
		buttonPrev.setVisibility(View.GONE);

		buttonNext.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unchecked")
			public void onClick(View v) {

			}
		});

		buttonPrev.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unchecked")
			public void onClick(View v) {

			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			RelativeLayout rowLayout;

			@SuppressWarnings({"unchecked"})
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// position indexes names directly, so the tapped row's flags are updated in the
				// list the adapter draws from.
				Object o = arg0.getAdapter().getItem(position);
				DataList pilihan = (DataList) o;
				if (view != null) {
					if (isSelectedMode) {

						// The row's selected flag decides whether it leaves or joins dataSelected;
						// the label and the download and play links then follow the new count.
						if (names.get(position).isSelectedItem()) {
							dataSelected.remove(pilihan);
							names.get(position).setCheckBefore(false);
							names.get(position).setSelectedItem(false);
						} else {
							dataSelected.add(pilihan);
							names.get(position).setCheckBefore(true);
							names.get(position).setSelectedItem(true);
						}
						
						if (adapter != null) 								
							adapter.notifyDataSetChanged();

						txtActionItem.setText(new StringBuilder(String.valueOf(dataSelected.size())).append(" ").append(getString(R.string.selected)).toString());
						
						if (dataSelected.size() > 0) {
							txtDownloadItem.setVisibility(View.VISIBLE);
							txtPlayItem.setVisibility(View.VISIBLE);
						} else {
							txtDownloadItem.setVisibility(View.INVISIBLE);
							txtPlayItem.setVisibility(View.INVISIBLE);
						}

					} else {
						// Outside selection mode a tap plays just that row: the selection is
						// swapped for the single row, the play button runs, and the earlier
						// selection is then put back.
						ArrayList<DataList> dataSelectedCopy = new ArrayList<DataList>(dataSelected);
						dataSelected.clear();
						dataSelected.add(names.get(position));
						
						if (dataSelected.size() > 0) {
							buttonPlay.performClick();
							dataSelected.clear();
							dataSelected = new ArrayList<DataList>(dataSelectedCopy);
						}
					}
				}
			}
		});

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// totalItemCount includes the footer. For example, with 20 rows plus the footer,
				// showing items 11 to 20 and the footer gives 10 + 11 = 21, which equals the total
				// and triggers the next page.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if (lastInScreen == totalItemCount && task != null) {

					if (isLoadMore
							&& task.getStatus() != AsyncTask.Status.RUNNING) {
						// isLoadMore is cleared before the request so that repeated scroll events
						// do not start more requests. Only searchKeyword and setIsLoadMore set it
						// back to true.
						isLoadMore = false;
						// With limit 20, the offsets sent are 20, 40, 60 and so on.
						offset += limit;
						task = new SearchTask(getActivity(), getActivity(), lv,
								names, dataSelected, new Button[] {
										buttonPrev, buttonNext }, new int[] {
										offset, limit }, "search", adapter,
								true, Search.this);
						Utils.executeTask(task, new Object[] {
								"http://203.0.113.10:8000/mapi/search/integration/song", "&keyword=" + keywordMapi
										+ "&limit=" + limit + "&offset="
										+ offset, Melon.ClientType.C });
					}

				}

			}
		});

		buttonDownload.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The user id is read fresh from preferences here. A value of 0 or less opens
				// Login; otherwise the live dataSelected list goes to DownloadBox.
				if (getActivity().getSharedPreferences("login", Context.MODE_PRIVATE).getInt(
						"userId", 0) <= 0)
					new Login(getActivity(), getActivity(), RealTime.class, 0,
							null);
				else
					new DownloadBox(
							dataSelected,
							getActivity(),
							getActivity(),
							getActivity().getSharedPreferences("login", Context.MODE_PRIVATE)
									.getInt("userId", 0));

			}
		});
		buttonPlay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The first selected row supplies the bundle, so at least one row must be selected
				// before this runs.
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

				// The playing table is emptied and then refilled in selection order, with i passed
				// as each row's position; the database is opened and closed around each step.
				dbHelper.open();
				dbHelper.deleteAllPlaying();
				dbHelper.close();
				for (int i = 0; i < dataSelected.size(); i++) {
					dbHelper.open();
					dbHelper.addPlaying(dataSelected.get(i).getSongId(),
							dataSelected.get(i).getSongName(),

							0, dataSelected.get(i).getArtistName(),

							0, "", dataSelected.get(i).getAlbumId(),
							dataSelected.get(i).getAlbumName(),

							dataSelected.get(i).getPlaytime(),
							1, i);
					dbHelper.close();
				}
				LogWrapper.d(TAG,
						"TextLyric = " + dataSelected.get(0).getSlfLyricYN());
				Intent myIntent = new Intent(getActivity(), SongDetail.class);
				myIntent.putExtras(bundle);
				startActivity(myIntent);
			}
		});

		return rootView;
	}

	/**
	 * Like the play button, but it also packs every row into a SongList parcel under "dataParcer".
	 * A null argument falls back to the field, and the list must not be empty because element 0 is
	 * read.
	 */
	private void showPlayer(ArrayList<DataList> dataSelected) {
		if(dataSelected == null)
			dataSelected = Search.this.dataSelected;
		// A new parcel object is made on each call, so songs from an earlier call do not carry
		// over.
		dataParcer3 = new SongParcelableMySong();
		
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
		for (int i = 0; i < dataSelected.size(); i++) {
			dbHelper.open();
			dbHelper.addPlaying(dataSelected.get(i).getSongId(),
					dataSelected.get(i).getSongName(),

					0, dataSelected.get(i).getArtistName(),

					0, "", dataSelected.get(i).getAlbumId(),
					dataSelected.get(i).getAlbumName(),

					dataSelected.get(i).getPlaytime(),
					1, i);
			dbHelper.close();

			SongList s = new SongList(
					dataSelected.get(i).getSongId(),
					dataSelected.get(i).getSongName(), dataSelected.get(i)
							.getArtistName(), dataSelected.get(i).getAlbumName(), null,
					dataSelected.get(i).getAlbumId(), dataSelected.get(i)
							.getPlaytime(), dataSelected.get(i).getSlfLyricYN());
			dataParcer3.add(s);
		
		}
		LogWrapper.d(TAG,
				"TextLyric = " + dataSelected.get(0).getSlfLyricYN());

		bundle.putParcelable("dataParcer", dataParcer3);

		// untuk mendefinisikan bahwa akan membuka layout atu activity
		Intent myIntent = new Intent(getActivity(), SongDetail.class);
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}

	/**
	 * Uses the cached userId rather than rereading preferences, and sends a logged-out user to
	 * Login with MainSwitch as the target.
	 */
	private void showDownloadBox(ArrayList<DataList> dataSelected) {
		if(dataSelected == null)
			dataSelected = Search.this.dataSelected;
		
		if (userId <= 0) {
			new Login(getActivity(), getActivity(), MainSwitch.class, 0, null);
		} else {
			new DownloadBox(dataSelected, getActivity(), getActivity(), userId);
		}
	}

	/**
	 * Same login check as the download path. For a logged-in user it passes the copied rows, along
	 * with the playList and songId fields, to the local playlist action.
	 */
	private void showAddPlaylist(ArrayList<DataList> dataSelected) {
		if(dataSelected == null)
			dataSelected = Search.this.dataSelected;
		
		if (userId <= 0) {
			new Login(getActivity(), getActivity(), MainSwitch.class, 0, null);
		} else {
			menuFunction.doMenuAddToLocalPlaylist(RealTime.class, playList, dataSelected, songId); 
		}
	}

	/**
	 * This is the public way to allow the next page to load after onScroll has cleared the flag.
	 */
	public void setIsLoadMore(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
	}

	/**
	 * Starts a new search from offset 0: the selection is emptied and paging is re-enabled before
	 * the request is built.
	 */
	public void searchKeyword(String keyword, boolean isShowProgress) {
		this.keyword = keyword;
		dataSelected.clear();
		offset = 0;
		isLoadMore = true;

		try {
			keywordMapi = URLEncoder.encode(keyword.trim(), "UTF-8");

		} catch (UnsupportedEncodingException e) {
			keywordMapi = "";
		}
		LogWrapper.d(TAG, "Keyword = " + keywordMapi);
		task = new SearchTask(getActivity(), getActivity(), lv, names, dataSelected,
				new Button[] { buttonPrev, buttonNext }, new int[] { offset,
						limit }, "search", adapter, false, this);
		// The progress flag is set before the task is executed.
		task.isShowProgress = isShowProgress;

		Utils.executeTask(task,new Object[] { "http://203.0.113.10:8000/mapi/search/integration/song", "&keyword="
				+ keywordMapi + "&limit=" + limit + "&offset=" + offset,
				Melon.ClientType.C });
	}

	/* Creates the menu items */
	public void populateMenu(Menu menu) {
		menu.setQwertyMode(true);

		// The order argument, not the order of the add calls, decides placement: orders 0, 6, 7
		// and 8 put About before Close.
		MenuItem mnu5 = menu.add(0, Menu5, 0, "Melon");
		{
			mnu5.setAlphabeticShortcut('m');
			mnu5.setIcon(R.drawable.menu_melon);
		}
		MenuItem mnu7 = menu.add(0, Menu7, 6, "Setting");
		{
			mnu7.setNumericShortcut('n');
			mnu7.setIcon(R.drawable.setting_icon);
		}

		MenuItem mnu8 = menu.add(0, Menu8, 8, "Close");
		{
			mnu8.setNumericShortcut('c');
			mnu8.setIcon(R.drawable.menu_close);
		}

		MenuItem mnu9 = menu.add(0, Menu9, 7, "About");
		{
			mnu9.setNumericShortcut('a');
			mnu9.setIcon(R.drawable.iconmelon);
		}

	}

	public static final int Menu5 = 6;
	public static final int Menu7 = 8;
	public static final int Menu8 = 9;
	public static final int Menu9 = 10;

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared before each rebuild so that items are not added twice.
		menu.clear();
		populateMenu(menu);
	}

	/* Handles item selections for the Tab Options menu */
	public boolean applyMenuChoice(MenuItem item) {
		// The ids handled here are 6, 8, 9 and 10. Any other id returns false, so
		// onOptionsItemSelected passes it on to the superclass.
		switch (item.getItemId()) {
		case Menu5:
			menuFunction.doMenuMelon();
			return true;
		case Menu7:
			menuFunction.doMenuSetting();
			return true;
		case Menu8:
			menuFunction.doMenuClose();
			return true;
		case Menu9:
			menuFunction.doMenuAbout();
			return true;

		}

		return false;
	}

	/* Handles item selections for the List Options menu */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return (applyMenuChoice(item) || super.onOptionsItemSelected(item));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A request still in flight is cancelled with interruption allowed when the fragment is
		// destroyed.
		if (task != null)
			task.cancel(true);

	}

}
