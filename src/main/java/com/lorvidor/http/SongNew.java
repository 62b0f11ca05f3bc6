/*
 * A fragment that lists new songs, fetched a page at a time by a background GeneralTask into the
 * shared lists names and dataSelected, and shown through SongAdapterNew. Tapping a row outside
 * selection mode plays the list starting from that row. In selection mode, taps add rows to or
 * remove them from dataSelected, and the header views offer download, play or add-to-playlist for
 * that selection. The text of txtSelectItem works as a mode switch: a click while it reads menu
 * opens the action spinner, a click while it reads cancel leaves selection mode, and any other
 * text enters it. Scrolling to the last row starts the next page load. Playing writes the chosen
 * songs to the database and opens SongDetail with a parcel of them.
 */
package com.lorvidor.http;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvidor.bean.DataList;
import com.lorvidor.bean.SongAdapterNew;
import com.lorvidor.bean.SongList;
import com.lorvidor.bean.SongParcelable;
import com.lorvidor.bean.SongParcelableMySong;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.fermyth.DownloadBox;
import com.lorvidor.fermyth.ShareBox;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.task.GeneralTask;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class SongNew extends Fragment  {
	private static final String TAG = "SongNew";
	
	/**
	 * The load currently in progress, or the last one that ran. A new page load starts only when
	 * this task is not RUNNING, and onDestroy cancels it.
	 */
	private GeneralTask task;
	/**
	 * Rows shown by the list, in display order. They are handed to the adapter and to each
	 * GeneralTask. The row flags selectedItem and checkBefore are kept in step with membership in
	 * dataSelected.
	 */
	ArrayList<DataList> names = new ArrayList<DataList>();
	/**
	 * The songs the current action applies to. The per-row helpers and the play-from-row path
	 * overwrite it for a moment, so it is a user selection only while isSelectedMode is true.
	 */
	ArrayList<DataList> dataSelected = new ArrayList<DataList>();
	ArrayList<DataList> playList = new ArrayList<DataList>();
	SongAdapterNew adapter;
	
	private TodoDbAdapter dbHelper;
	int totalSize = 0;
	/**
	 * Paging state: offset grows by limit on each scroll-triggered load, and limit is replaced by
	 * the stored setting in onCreateView.
	 */
	int offset = 0;
	int limit = 20;
	int bit = 128;
	boolean selectAll = false;
	String songId;
	EditText user, password, playListName;
	ListView lv;
	ImageButton buttonAdd, buttonDownload, buttonPlay;
	Button buttonNext, buttonPrev;
	AlertDialog alert;
	SongParcelable dataParcer = new SongParcelable();
	ProgressDialog dialog;
	boolean downloaded = false;
	ByteArrayBuffer baf = new ByteArrayBuffer(50);
	SharedPreferences pref;
	int userId, logStatus;
	ShareBox shareBox;
	MenuFunction menuFunction;
	SongParcelableMySong dataParcer3 = new SongParcelableMySong();
	public static final int Menu5 = Menu.FIRST + 5;

	public static final int Menu7 = Menu.FIRST + 7;
	public static final int Menu8 = Menu.FIRST + 8;
	public static final int Menu9 = Menu.FIRST + 9;
	CheckBox checkboxall;
	/**
	 * Gates scroll-triggered loading. It is cleared before each extra page request and set again
	 * only through setIsLoadMore, so at most one page is requested per reset.
	 */
	boolean isLoadMore = true;
	TextView txtSelectItem;
	TextView txtActionItem;
	TextView txtDownloadItem;
	TextView txtPlayItem;
	Spinner spinnerAction;
	/**
	 * True from the moment a spinner adapter is attached until the next selection callback, so
	 * that the callback can tell the adapter's own first selection from a user choice.
	 */
	private boolean adapterSelection;
	ImageView imgActionOptions;
	ImageView img3Dot;
	/**
	 * Mirrors whether rows are being picked. It changes item taps from playing to toggling, and
	 * changes the meaning of spinner choices.
	 */
	boolean isSelectedMode = false;

	public static SongNew newInstance() {
		SongNew fragment = new SongNew();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment instance, and with it names, adapter and offset, can outlive its view, so
		// the setup below runs again each time the view is recreated.
		View rootView = inflater.inflate(R.layout.songlistall_new, container,
				false);
		LogWrapper.d("SongNew", "Data Selected : "+dataSelected.size());
		dbHelper = new TodoDbAdapter(getActivity());
		// Only the first two entries of the stored settings are used: the page size and the value
		// kept in bit.
		int [] setting = Setting.getSetting(getActivity());
		limit = setting[0];
		bit = setting[1];
			
		txtSelectItem = (TextView) rootView.findViewById(R.id.txtSelectItem);
		txtActionItem = (TextView) rootView.findViewById(R.id.txtActionItem);
		txtDownloadItem = (TextView) rootView.findViewById(R.id.txtDownloadItem);
		txtPlayItem = (TextView) rootView.findViewById(R.id.txtPlayItem);

		spinnerAction = (Spinner) rootView.findViewById(R.id.spinnerAction);
		imgActionOptions = (ImageView) rootView.findViewById(R.id.imgActionOptions);
		img3Dot = (ImageView)rootView.findViewById(R.id.img3Dot);
	    
		txtDownloadItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With nothing selected, the click does nothing.
				if(dataSelected.size()!=0){
					// A copy is handed over because the performClick that follows leaves selection
					// mode, and that removes every row from dataSelected.
					ArrayList<DataList> dataSelectedCopy = new ArrayList<DataList>(dataSelected);
					showDownloadBox(dataSelectedCopy);
					txtSelectItem.performClick();
				}
			}
		});
		
		txtPlayItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same guard as the download action. showPlayer reads the first entry, so an empty
				// list must not reach it.
				if(dataSelected.size()!=0){
					ArrayList<DataList> dataSelectedCopy = new ArrayList<DataList>(dataSelected);
					showPlayer(dataSelectedCopy);
					txtSelectItem.performClick();
				}

			}
		});
		//Setting up spinner
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
				getActivity(), R.array.item_menu_list,
				R.layout.simple_spinner_item_black);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Set before setAdapter, so the first-row callback this adapter triggers is ignored.
		adapterSelection = true;
		spinnerAction.setAdapter(adapter1);
		
		spinnerAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int choice,
					long id) {
				// A new adapter selects its first row by itself on the next layout; only the user's
				// choices act.
				boolean automatic = adapterSelection && choice == 0;
				adapterSelection = false;
				if (automatic) {
					return;
				}
				// In selection mode, choice 0 adds the selection to a playlist and choice 1
				// selects every row. Every choice except 1 then clicks txtSelectItem, which reads
				// cancel here, so selection mode ends.
				if(isSelectedMode){
					ArrayList<DataList> dataSelectedCopy = new ArrayList<DataList>(dataSelected);
					boolean isReset = true;
					if(choice == 0){
						showAddPlaylist(dataSelectedCopy);
					}else if(choice == 1){
						isReset = false;
						int i;
						// Each row is removed first so the add loop that follows cannot leave a
						// row in the list twice. For example, with 3 rows of which 1 is selected,
						// dataSelected ends with exactly 3 entries.
						for (i = 0; i < names.size(); i++) {
							names.get(i).setCheckBefore(true);
							names.get(i).setSelectedItem(false);
							try{
								dataSelected.remove(names.get(i));
							}catch (Exception r){
							}
						}
							
						for (i = 0; i < names.size(); i++) {
							dataSelected.add(names.get(i));
							names.get(i).setCheckBefore(true);
							names.get(i).setSelectedItem(true);
						}
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
						
						txtActionItem.setText(names.size()+" "+getString(R.string.selected));
						
						if(names.size() > 0){
							txtDownloadItem.setVisibility(View.VISIBLE);
							txtPlayItem.setVisibility(View.VISIBLE);
						}else{
							txtDownloadItem.setVisibility(View.INVISIBLE);
							txtPlayItem.setVisibility(View.INVISIBLE);
						}
					}
					
					if(isReset) txtSelectItem.performClick();
					
				}else{
					// Outside selection mode only choice 0 acts: the label becomes select, and the
					// click enters selection mode, because the text matches neither menu nor
					// cancel.
					if(choice == 0){
						txtSelectItem.setText(getString(R.string.select));
						txtSelectItem.performClick();
					}
					
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		
		txtSelectItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comparison is with the current text, so the order in which labels are set in
				// the other handlers decides which branch runs next.
				if(!((TextView) v).getText().toString().equals(getString(R.string.menu))){
					if(((TextView) v).getText().toString().equals(getString(R.string.cancel))){
						// Leaving selection mode: every row is unmarked and removed from
						// dataSelected, the label is reset to menu, and the spinner is switched
						// back to the general menu entries.
						isSelectedMode = false;	
							for (int i = 0; i < names.size(); i++) {
								names.get(i).setCheckBefore(true);
								names.get(i).setSelectedItem(false);
								try{
									dataSelected.remove(names.get(i));
								}catch (Exception r){
								}
							}
						if(adapter != null){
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
							
							ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
									getActivity(), R.array.item_menu_list,
									R.layout.simple_spinner_item_black);
							adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							adapterSelection = true;
							spinnerAction.setAdapter(adapter1);
							
					}else{
						// Entering selection mode: row highlights are cleared, but dataSelected is
						// left as it is, so the count shown starts from whatever it already holds.
						isSelectedMode = true;
						for (int i = 0; i < names.size(); i++) {
							names.get(i).setSelectedItem(false);
						}
						((TextView) v).setText(getString(R.string.cancel));
						imgActionOptions.setVisibility(View.VISIBLE);
						txtSelectItem.setVisibility(View.INVISIBLE);
						txtActionItem.setText(dataSelected.size()+" "+getString(R.string.selected));
						txtActionItem.setVisibility(View.VISIBLE);
						spinnerAction.setVisibility(View.VISIBLE);
						
						// The spinner now lists the selection actions, so choice 0 and choice 1
						// take the meanings checked in the selection-mode branch above.
						ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
								getActivity(), R.array.item_selected_list,
								R.layout.simple_spinner_item_black);
						adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						adapterSelection = true;
						spinnerAction.setAdapter(adapter1);
					}
					
				}else{
					spinnerAction.performClick();
				}

				
			}
		});
		txtActionItem.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				spinnerAction.performClick();
			}
		});
		img3Dot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spinnerAction.performClick();
			}
		});
		
		// Created once per fragment instance and reused when the view is rebuilt, so rows already
		// loaded stay bound to the same adapter.
		if (adapter == null) {
			adapter = new SongAdapterNew(getActivity(), names, false, false, offset, this);
		}

		lv = (ListView) rootView.findViewById(R.id.listSong);
		
		
		pref = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		// A userId of 0 is the default when no login is stored. Every action below treats userId
		// <= 0 as not logged in and opens Login instead.
		userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus", 0);
		menuFunction = new MenuFunction(getActivity(), getActivity(), userId, logStatus);
		
		LayoutInflater li = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = li.inflate(R.layout.btn_nextprev, null, false);
		lv.addFooterView(footerView);
		// The next/prev footer is attached but hidden, and both buttons are hidden with empty
		// handlers further down, so paging happens only through scrolling.
		footerView.setVisibility(View.GONE);
		buttonNext = (Button) rootView.findViewById(R.id.next);
		buttonPrev = (Button) rootView.findViewById(R.id.prev);
		buttonDownload = (ImageButton) rootView.findViewById(R.id.btn_download);
		buttonAdd = (ImageButton) rootView.findViewById(R.id.btn_add);
		buttonPlay = (ImageButton) rootView.findViewById(R.id.btn_play2);
		if (logStatus == 1 && Melon.isProduct()) {
			buttonPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_play2));
		} else {
			buttonPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_preview));
		}
		// These three image buttons stay hidden. They are used only through performClick, which
		// runs their handlers whether or not they are visible.
		buttonDownload.setVisibility(View.INVISIBLE);
		buttonAdd.setVisibility(View.GONE);
		buttonPlay.setVisibility(View.INVISIBLE);
		
        // The first page is requested with offset 0 and without a progress dialog. Scroll loads
        // pass true where this passes false, and they show progress.
        task = new GeneralTask(getActivity(), getActivity(), lv, names,dataSelected, new Button[]{buttonPrev, buttonNext}, new int[]{offset, limit}, "song_new", adapter, false, this);
		task.isShowProgress = false;
		Utils.executeTask(task, new Object[]{"http://203.0.113.10:8000/mapi/songs/new", "&limit=" + limit, Melon.ClientType.C});
		
		
		
		checkboxall = (CheckBox) rootView.findViewById(R.id.checkbox2);
		checkboxall.setChecked(false);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			RelativeLayout rowLayout;

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				Object o = arg0.getAdapter().getItem(position);
				DataList pilihan = (DataList) o;

				if (view != null) {
					// Outside selection mode, a tap plays the whole list rotated to start at the
					// tapped row. With 5 rows and position 2, the queue order is 2, 3, 4, 0, 1.
					if(!isSelectedMode){
							// play from the tapped song onwards, wrapping around to the start
							ArrayList<DataList> dataSelectedCopy = new ArrayList<DataList>(dataSelected);
							dataSelected.clear();
							for (int i = position; i < names.size(); i++)
								dataSelected.add(names.get(i));
							for (int i = 0; i < position; i++)
								dataSelected.add(names.get(i));
							
							if (dataSelected.size() > 0) {
								// buttonPlay's handler reads dataSelected synchronously, so the
								// list can be restored straight after.
								buttonPlay.performClick();;
								dataSelected.clear();
								dataSelected = new ArrayList<DataList>(dataSelectedCopy);
							}
					}else{
						// The row's own flag decides the toggle. Removing by object takes out one
						// matching entry from dataSelected.
						if (names.get(position).isSelectedItem()) {
							dataSelected.remove(pilihan);
							names.get(position).setCheckBefore(false);
							names.get(position).setSelectedItem(false);
						} else {
							dataSelected.add(pilihan);
							names.get(position).setCheckBefore(true);
							names.get(position).setSelectedItem(true);
						}
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
						// The counter and the download and play actions follow the selection size,
						// and the actions are hidden when it is 0.
						txtActionItem.setText(dataSelected.size()+" "+getString(R.string.selected));
						if(dataSelected.size() > 0){
							txtDownloadItem.setVisibility(View.VISIBLE);
							txtPlayItem.setVisibility(View.VISIBLE);
						}else{
							txtDownloadItem.setVisibility(View.INVISIBLE);
							txtPlayItem.setVisibility(View.INVISIBLE);
						}
					}	
				}
			}
		});
		
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// CHECKING IF ALREADY THE LAST ITEM ARE VISIBLE //
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// The end is detected when the last visible position reaches totalItemCount, which
				// includes the hidden footer.
				if ((lastInScreen == totalItemCount)) {
					if (task != null && isLoadMore
							&& task.getStatus() != AsyncTask.Status.RUNNING) {
						isLoadMore = false;
						// For example, with limit 20 the first scroll to the end moves offset from
						// 0 to 20 and requests "&limit=20&offset=20". The next request waits until
						// setIsLoadMore(true) is called.
						offset += limit;
						task = new GeneralTask(getActivity(), getActivity(), lv, names, dataSelected,
								new Button[]{buttonPrev, buttonNext},
								new int[]{offset, limit}, "song_new", adapter, true, SongNew.this);
					    task.isShowProgress = true;
						Utils.executeTask(task, new Object[]{"http://203.0.113.10:8000/mapi/songs/new", "&limit=" + limit + "&offset=" + offset ,Melon.ClientType.CU});
					}
				}
			}
		});

		buttonNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		buttonNext.setVisibility(View.GONE);
		buttonPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		buttonPrev.setVisibility(View.GONE);
		buttonDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before downloading, the user must be logged in, as with the other actions.
				if (userId <= 0) {
					new Login(getActivity(), getActivity(), MainSwitch.class, 0, null);
				} else {
					new DownloadBox(dataSelected, getActivity(), getActivity(), userId);
				}
			}
		});
		
		buttonAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userId <= 0) {
					new Login(getActivity(), getActivity(), MainSwitch.class, 0, null);
				} else {
					// Passes the live dataSelected, which the per-row helper has just set to a
					// single song.
					menuFunction.doMenuAddToLocalPlaylist(SongNew.class, playList, dataSelected, songId);
				}
			}
		});
		
		buttonPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The bundle describes only the first selected song, with pos 0. The whole queue
				// goes in the parcel built below. dataSelected must not be empty.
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
				// The delete runs before any add, so the rows written in the loop are the only
				// ones left from this call. The loop passes each song's index i as the last
				// argument.
				dbHelper.deleteAllPlaying();
				dbHelper.close();
				dataParcer3 = new SongParcelableMySong();
				for (int i = 0; i < dataSelected.size(); i++) {
					dbHelper.open();
					dbHelper.addPlaying(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), 0, dataSelected.get(i).getArtistName(), 0, "", dataSelected.get(i).getAlbumId(), dataSelected.get(i).getAlbumName(), dataSelected.get(i).getPlaytime(), 1,i);
					dbHelper.close();
					
					SongList s = new SongList(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), 
							dataSelected.get(i).getArtistName(), dataSelected.get(i).getAlbumName(),
							null, dataSelected.get(i).getAlbumId(), dataSelected.get(i).getPlaytime(), dataSelected.get(i).getSlfLyricYN());
					dataParcer3.add(s);
				}
				LogWrapper.d(TAG, "TextLyric = "+dataSelected.get(0).getSlfLyricYN());
				bundle.putParcelable("dataParcer", dataParcer3);

				Intent myIntent = new Intent(getActivity(), SongDetail.class);

				myIntent.putExtras(bundle);

				startActivity(myIntent);
				
			}
		});
		return rootView;
	}

	/**
	 * Re-enables scroll-triggered loading. It is public so code outside the fragment can call it
	 * once a page has been handled.
	 */
	public void setIsLoadMore(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
	}

	/**
	 * Per-row download: the selection is replaced by the single row at position, and the hidden
	 * download button's handler runs. A negative position is ignored.
	 */
	public void downloadSong(int position){
		if(position >= 0){
			dataSelected.clear();
			dataSelected.add(names.get(position));
			buttonDownload.performClick();
		}
	}
	
	/**
	 * Per-row playlist add: the selection is replaced by the row at position before the hidden add
	 * button runs. A negative position is ignored.
	 */
	public void AddToPlaylist(int position){
		if(position >= 0){
			dataSelected.clear();
			dataSelected.add(names.get(position));
			buttonAdd.performClick();
		}
	}
	
	/**
	 * Any open share box is dismissed before a new one is built for the row, so at most one box
	 * from this fragment is kept open.
	 */
	public void ShareSocialMedia(int position){
		if(position >= 0){
			DataList dl = names.get(position);
			if(shareBox != null){
				shareBox.dismiss();
			}
			shareBox = new ShareBox(getActivity(), getActivity(), dl.getSongId(), dl.getAlbumId(), dl.getArtistName(), dl.getSongName());
		}
	}
	
	/**
	 * A null argument falls back to the live dataSelected field.
	 */
	private void showDownloadBox(ArrayList<DataList> dataSelected) {
		if(dataSelected == null){
			dataSelected = this.dataSelected;
		}
		if (userId <= 0) {
			new Login(getActivity(), getActivity(), MainSwitch.class, 0, null);
		} else {
			new DownloadBox(dataSelected, getActivity(), getActivity(), userId);
		}
	}
	
	/**
	 * Does the same work as buttonPlay's handler, but on the list it is given. The list must
	 * contain at least one song, because its first entry fills the bundle.
	 */
	private void showPlayer(ArrayList<DataList> dataSelected) {
		if(dataSelected == null){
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
		dataParcer3 = new SongParcelableMySong();
		for (int i = 0; i < dataSelected.size(); i++) {
			dbHelper.open();
			dbHelper.addPlaying(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), 0, dataSelected.get(i).getArtistName(), 0, "", dataSelected.get(i).getAlbumId(), dataSelected.get(i).getAlbumName(), dataSelected.get(i).getPlaytime(), 1,i);
			dbHelper.close();
			
			SongList s = new SongList(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), 
					dataSelected.get(i).getArtistName(), dataSelected.get(i).getAlbumName(),
					null, dataSelected.get(i).getAlbumId(), dataSelected.get(i).getPlaytime(), dataSelected.get(i).getSlfLyricYN());
			dataParcer3.add(s);
		}
		
		LogWrapper.d(TAG, "TextLyric = "+dataSelected.get(0).getSlfLyricYN());
		bundle.putParcelable("dataParcer", dataParcer3);

		Intent myIntent = new Intent(getActivity(), SongDetail.class);

		myIntent.putExtras(bundle);

		startActivity(myIntent);
	}
	
		
	/**
	 * Adds the given songs, or the live selection when given null, to a playlist, or asks for
	 * login when userId <= 0.
	 */
	private void showAddPlaylist(ArrayList<DataList> dataSelected) {
		if(dataSelected == null){
			dataSelected = this.dataSelected;
		}
		
		if (userId <= 0) {
			new Login(getActivity(), getActivity(), MainSwitch.class, 0, null);
		} else {
			menuFunction.doMenuAddToLocalPlaylist(RealTime.class, playList, dataSelected, songId);
		}
	}
	
	/**
	 * The item ids are Menu.FIRST plus 5, 7, 8 and 9. The order values 0, 6, 8 and 7 place About
	 * before Close.
	 */
	public void populateMenu(Menu menu) {
		menu.setQwertyMode(true);
		MenuItem item5 = menu.add(Menu.NONE, Menu5, Menu.NONE, "Melon");
		item5.setAlphabeticShortcut('m');
		item5.setIcon(R.drawable.menu_melon);

		MenuItem item7 = menu.add(Menu.NONE, Menu7, Menu.NONE+6, "Setting");
		item7.setIcon(R.drawable.setting_icon);

		MenuItem item8 = menu.add(Menu.NONE, Menu8, Menu.NONE + 8, "Close");
		item8.setNumericShortcut('c');
		item8.setIcon(R.drawable.menu_close);

		MenuItem item9 = menu.add(Menu.NONE, Menu9, Menu.NONE + 7, "About");
		item9.setNumericShortcut('a');
		item9.setIcon(R.drawable.iconmelon);
	}

	public void onPrepareOptionsMenu(Menu menu) {
	}

	/**
	 * Returns false for ids this fragment did not add, so onOptionsItemSelected can pass them on
	 * to the superclass.
	 */
	public boolean applyMenuChoice(MenuItem item) {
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

	public boolean onOptionsItemSelected(MenuItem item) {
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
	    super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels with interruption so a page still loading does not keep running after the
		// fragment is destroyed.
		if(task != null){
			task.cancel(true);
		}
	}	

}
