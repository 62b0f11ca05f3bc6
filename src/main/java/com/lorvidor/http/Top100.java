/*
 * Shows a song chart in a list and lets the user play, download, share or add songs to a playlist,
 * either one row at a time or by picking rows in a selection mode. onCreateView wires every view
 * and starts a GeneralTask for the first page. The scroll listener starts further tasks at higher
 * offsets whenever the list end is reached and isLoadMore is true. State is shared through two
 * lists: names holds the rows, and dataSelected holds the rows an action will use. Each row's
 * selected flag is kept in step with membership in dataSelected. txtSelectItem's label decides
 * whether a click opens the menu, enters selection mode or leaves it.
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
import android.widget.Adapter;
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

public class Top100 extends Fragment{
	private static final String TAG = "Top100";
	private TodoDbAdapter dbHelper;
	ListView lv;
	/**
	 * Rows shown by the list. The same list object is handed to the adapter and to each
	 * GeneralTask, so all of them work on one collection.
	 */
	ArrayList<DataList> names = new ArrayList<DataList>();
	/**
	 * Rows the next action works on. In selection mode it follows the rows the user ticked;
	 * downloadSong and AddToPlaylist overwrite it with a single row.
	 */
	ArrayList<DataList> dataSelected = new ArrayList<DataList>();
	/**
	 * Passed to doMenuAddToLocalPlaylist; this class itself only passes it along.
	 */
	ArrayList<DataList>	playList = new ArrayList<DataList>();
		
	SongAdapterOptions adapter ;
	Button buttonNext,buttonPrev;
	ImageButton buttonAdd,buttonDownload,buttonPlay;
	/**
	 * Page size, replaced by the stored setting in onCreateView. offset grows by limit on each
	 * extra page, so with limit 20 the requests use offset 0, then 20, then 40.
	 */
	int limit = 20;
	int offset = 0;
	int bit = 128;
	
	AlertDialog alert;
	ProgressDialog dialog;
	EditText user, password, playListName;
	CheckBox checkboxall;
	boolean selectAll = false;
	int userId,	logStatus;	
	MenuFunction menuFunction;
	SharedPreferences pref;
	String songId;
	ShareBox shareBox;
	OptionsBox optionsBox;
	private GeneralTask task;
	
	TextView txtActionItem, txtDownloadItem, txtPlayItem, txtSelectItem;
	ImageView imgActionOptions,img3Dot;
	Spinner spinnerAction;
	/**
	 * True just after a new adapter is set on spinnerAction. It lets onItemSelected ignore the
	 * spinner's own selection of row 0.
	 */
	private boolean adapterSelection;
	/**
	 * When true, tapping a row toggles its selection; when false, tapping plays from that row.
	 */
	boolean isSelectedMode = false;
	public static Top100 newInstance(){
		Top100 fragment = new Top100();
		return fragment;
	}

	public Top100(){
		
	}
	
	SongParcelable dataParcer = new SongParcelable();
	SongParcelableMySong dataParcer3 = new SongParcelableMySong();
	/**
	 * Menu item ids, offsets from Menu.FIRST; populateMenu and applyMenuChoice must use the same
	 * constants.
	 */
	public static final int Menu5	= Menu.FIRST+5;
	public static final int Menu7	= Menu.FIRST+7;
	public static final int Menu8	= Menu.FIRST+8;
	public static final int Menu9	= Menu.FIRST+9;
	
	boolean downloaded = false;
	ByteArrayBuffer baf = new ByteArrayBuffer(50);
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		 View rootView = inflater.inflate(R.layout.songlistall_new, container, false);
		LogWrapper.d(TAG,"Data Selected : "+dataSelected.size()); 
		
		dbHelper = new TodoDbAdapter(getActivity());
		// Index 0 of the stored settings is the page size and index 1 the bit value.
		int[] setting = Setting.getSetting(getActivity());
		limit = setting[0];
		bit = setting[1];
		
		txtSelectItem = (TextView)rootView.findViewById(R.id.txtSelectItem);
		txtActionItem = (TextView)rootView.findViewById(R.id.txtActionItem);
		txtDownloadItem = (TextView)rootView.findViewById(R.id.txtDownloadItem);
		txtPlayItem = (TextView)rootView.findViewById(R.id.txtPlayItem);
		spinnerAction = (Spinner)rootView.findViewById(R.id.spinnerAction);
		imgActionOptions = (ImageView)rootView.findViewById(R.id.imgActionOptions);
		img3Dot = (ImageView)rootView.findViewById(R.id.img3Dot);
		// The selection is copied before the box opens because the following performClick runs the
		// cancel branch of txtSelectItem's handler. That branch removes every row from
		// dataSelected, and the box keeps the copy.
		txtDownloadItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With nothing selected the click does nothing.
				if(dataSelected.size()==0){
				}else{
					ArrayList<DataList> dataSelectedCopy = new ArrayList<DataList>(dataSelected);
					showDownloadBox(dataSelectedCopy);
					txtSelectItem.performClick();
				}
			}
		});
		txtPlayItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dataSelected.size()==0){
				}else{
					ArrayList<DataList> dataSelectedCopy = new ArrayList<DataList>(dataSelected);
					showPlayer(dataSelectedCopy);
					txtSelectItem.performClick();
				}
			}
		});
		
		
		// The spinner starts with the normal menu list. adapterSelection is set before setAdapter
		// so the automatic pick of row 0 is skipped.
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(), R.array.item_menu_list, R.layout.simple_spinner_item_black);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterSelection = true;
		spinnerAction.setAdapter(adapter1);
		spinnerAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	    	@Override
	    	public void onItemSelected(AdapterView<?> parent, View view, int choice,long id) {
	    		// A new adapter selects its first row by itself on the next layout; only the user's
	    		// choices act.
	    		boolean automatic = adapterSelection && choice == 0;
	    		adapterSelection = false;
	    		if (automatic) {
	    			return;
	    		}
	    		// In selection mode the spinner holds item_selected_list: choice 0 adds to a
	    		// playlist, choice 1 selects all.
	    		if(isSelectedMode){
	    			
	    			ArrayList<DataList> dataSelectedCopy = new ArrayList<DataList>(dataSelected);
	    			if(choice==0){
	       				//<item>Add to Playlist</item>
	    				showAddPlaylist(dataSelectedCopy);
	    				
	    			}else if(choice==1){
	    				//<item>Select All</item>
	    				for(int i=0;i<names.size();i++){
	    					names.get(i).setCheckBefore(true);
	    					names.get(i).setSelectedItem(false);
	    					try{
	    						dataSelected.remove(names.get(i));
	    					}catch (Exception e) {
	    					}
	    				}
	    				
	    				for(int i=0;i<names.size();i++){
	    					dataSelected.add(names.get(i));
	    					names.get(i).setCheckBefore(true);
	    					names.get(i).setSelectedItem(true);
	    				}
	    				
	    				if(adapter!=null){
	    					adapter.notifyDataSetChanged();
	    				}
	    				// The counter shows names.size() because, after the two loops,
	    				// dataSelected holds exactly that many rows.
	    				txtActionItem.setText(names.size()+" "+getString(R.string.selected));	    			
	    				if(names.size()>0){
	    					txtDownloadItem.setVisibility(View.VISIBLE);
	    					txtPlayItem.setVisibility(View.VISIBLE);
	    				}else{
	    					txtDownloadItem.setVisibility(View.INVISIBLE);
	    					txtPlayItem.setVisibility(View.INVISIBLE);	    					
	    				}

	    			}
	    			// Every choice except Select All ends selection mode. The click lands on the
	    			// cancel branch, since the label reads cancel while the mode is on.
	    			if(choice!=1)txtSelectItem.performClick();
	    		}else{
	    			// Outside selection mode, row 0 sets the label to the select text and clicks
	    			// it. That text matches neither menu nor cancel, so the click falls to the
	    			// last branch, which enters selection mode.
	    			if(choice==0){
	    				txtSelectItem.setText(getString(R.string.select));
		    			txtSelectItem.performClick();
	    			}
	    		}
	    	}

	    	public void onNothingSelected(AdapterView<?> parent) {
	    		
	    	}
	    	
	    });	

		// Acts on the view's current label: menu opens the spinner, cancel leaves selection mode,
		// and any other text enters it.
		txtSelectItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(((TextView)v).getText().toString().equals(getString(R.string.menu))){
					spinnerAction.performClick();
				}else if(((TextView)v).getText().toString().equals(getString(R.string.cancel))){
						// Clears every row's selected flag and removes each row from dataSelected,
						// then puts the label, the spinner list and the visibility back to their
						// normal state.
						isSelectedMode = false;
						for(int i=0;i<names.size();i++){
								names.get(i).setCheckBefore(true);
								names.get(i).setSelectedItem(false);
								try{
									dataSelected.remove(names.get(i));
								}catch (Exception e) {
								}
						}
						if(adapter!=null){
							adapter.notifyDataSetChanged();
						}
						((TextView)v).setText(getString(R.string.menu));
		    			txtActionItem.setText(getString(R.string.actions));
		    			txtActionItem.setVisibility(View.INVISIBLE);
	    				spinnerAction.setVisibility(View.INVISIBLE);
	    				imgActionOptions.setVisibility(View.INVISIBLE);
	    				txtSelectItem.setVisibility(View.VISIBLE);
	    				txtDownloadItem.setVisibility(View.INVISIBLE);
	    				txtPlayItem.setVisibility(View.INVISIBLE);
	    				
	    				// A fresh adapter is set with adapterSelection true, so the spinner's
	    				// automatic row 0 is not taken as a user choice.
	    				ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(), R.array.item_menu_list, R.layout.simple_spinner_item_black);
	    				adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    				adapterSelection = true;
	    				spinnerAction.setAdapter(adapter1);
	    				
	    			}else{
	    				isSelectedMode = true;
	    				// Entering selection mode always starts from an empty selection with no
	    				// flagged rows.
	    				dataSelected.clear();
						for(int i=0;i<names.size();i++){
							names.get(i).setSelectedItem(false);
						}

	    				((TextView)v).setText(getString(R.string.cancel));
	    				imgActionOptions.setVisibility(View.VISIBLE);
	    				txtSelectItem.setVisibility(View.INVISIBLE);
	    				//Action Item
	    				txtActionItem.setText(dataSelected.size()+" "+getString(R.string.selected));
	    				txtActionItem.setVisibility(View.VISIBLE);
	    				spinnerAction.setVisibility(View.VISIBLE);
	    				
	    				ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(), R.array.item_selected_list, R.layout.simple_spinner_item_black);
	    				adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    				adapterSelection = true;
	    				spinnerAction.setAdapter(adapter1);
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
		
		// The adapter is created only once and reused if onCreateView runs again on the same
		// instance. It shares names and the current offset.
		if(adapter==null){
			adapter = new SongAdapterOptions(getActivity(),this,names,false,false, offset);	    
		}
		lv = (ListView) rootView.findViewById(R.id.listSong);
		// A userId of 0 or less means no login; the download and playlist actions then open Login
		// instead.
		pref =                getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        userId =              pref.getInt("userId", 0);
        logStatus =           pref.getInt("logStatus", 0);	
		menuFunction = new MenuFunction(getActivity(), getActivity(), userId, logStatus);	
		
		LayoutInflater inflater2 = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer with next/prev buttons is added but hidden. Later pages come from scrolling,
		// not from these buttons.
		View footerView = inflater2.inflate(R.layout.btn_nextprev, null ,false);
		lv.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		
		buttonNext     = (Button)       rootView.findViewById(R.id.next);
		buttonPrev     = (Button)       rootView.findViewById(R.id.prev);
		buttonDownload = (ImageButton)  rootView.findViewById(R.id.btn_download);
		buttonAdd      = (ImageButton)  rootView.findViewById(R.id.btn_add);
		buttonPlay     = (ImageButton)  rootView.findViewById(R.id.btn_play2);
		
		//ImageButtons
		if(logStatus==1 && Melon.isProduct()){
			buttonPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_play2));	
		}else{
			buttonPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_preview));
		}		
		buttonDownload.setVisibility(View.INVISIBLE);
		buttonAdd.setVisibility(View.GONE);
		buttonPlay.setVisibility(View.INVISIBLE);
		
		
		// The first page is requested without a progress dialog and with the boolean flag false;
		// only limit is appended to the query.
		task = new GeneralTask(getActivity(), getActivity(), lv,names,dataSelected,new Button[]{buttonPrev,buttonNext},
				new int[]{offset,limit},"options",adapter, false, this);
		task.isShowProgress = false;
		Utils.executeTask(task,new Object[]{"http://203.0.113.10:8000/mapi/chart/weekly/latest",
				"&limit="+limit,Melon.ClientType.C});
		
		checkboxall =(CheckBox)rootView.findViewById(R.id.checkbox2);
		checkboxall.setChecked(false);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		RelativeLayout rowLayout;
		
		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
			// Position is used both for the adapter item and as an index into names, so it assumes
			// list rows line up one to one with names.
			Object o = adapter.getAdapter().getItem(position);
			DataList pilihan = (DataList)o;
			if(v!=null){
				if(isSelectedMode){
					// Toggles the row: it removes or adds it in dataSelected and sets its flags to
					// match. The counter and the download/play links then follow the new size.
					if (names.get(position).isSelectedItem()){
						dataSelected.remove(pilihan);
						names.get(position).setCheckBefore(false);
						names.get(position).setSelectedItem(false);
					}else{
						dataSelected.add(pilihan);
						names.get(position).setCheckBefore(true);
						names.get(position).setSelectedItem(true);
					}	
					if(Top100.this.adapter!=null){
						Top100.this.adapter.notifyDataSetChanged();
					}
					txtActionItem.setText(dataSelected.size()+" "+getString(R.string.selected));
					if(dataSelected.size()>0){
	    				txtDownloadItem.setVisibility(View.VISIBLE);
	    				txtPlayItem.setVisibility(View.VISIBLE);
	    			}else{
	    				txtDownloadItem.setVisibility(View.INVISIBLE);
	    				txtPlayItem.setVisibility(View.INVISIBLE);	    					
	    			}
				}else{
					// Outside selection mode, a tap plays the chart starting at the tapped row.
					doPlaySong(position);
				}
			}
		}
	    });
	    
	    lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When the last visible index equals the item count, the end of the list is on
                // screen. A new page starts only if the previous task is not running and
                // isLoadMore is true.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if((lastInScreen == totalItemCount) && (task!=null) && isLoadMore && (task.getStatus() != AsyncTask.Status.RUNNING)){
                	// Cleared at once so that repeated scroll callbacks do not start duplicate
                	// requests. setIsLoadMore(true) must run before another page can load. With
                	// limit 20, the first extra request sends "&limit=20&offset=20".
                	isLoadMore = false;
                	offset += limit;
                	task = new GeneralTask(getActivity(), getActivity(), lv,names,dataSelected,new Button[]{buttonPrev,buttonNext},new int[]{offset,limit},"options",adapter, true, Top100.this);
                	task.isShowProgress = true;
                	Utils.executeTask(task,new Object[]{"http://203.0.113.10:8000/mapi/chart/weekly/latest",
                			"&limit="+limit+"&offset="+offset,Melon.ClientType.CU});
                }
            }
        });

	    buttonNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	    buttonNext.setVisibility(View.GONE);
	    buttonPrev.setVisibility(View.GONE);
	    buttonPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	    
	    // Hands the shared dataSelected list itself, not a copy, to the download box.
	    buttonDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(userId<=0){
					new Login(getActivity(),getActivity(),MainSwitch.class,0,null);
				}else{
					new DownloadBox(dataSelected,getActivity(),getActivity(),userId);
				}
			}
		});
		
		buttonAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(userId<=0){
					new Login(getActivity(),getActivity(),MainSwitch.class,0,null);
				}else{
					menuFunction.doMenuAddToLocalPlaylist(Top100.class, playList, dataSelected, songId);
				}				
			}
		});
		
		// Reads dataSelected.get(0), so it needs at least one selected row. The first row fills
		// the single-song extras.
		buttonPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
		        bundle.putInt("userId", userId);
		        bundle.putInt("logStatus", logStatus);
		        bundle.putInt("pos", 0);
		        bundle.putInt("songId", dataSelected.get(0).getSongId());
		        bundle.putInt("albumID",dataSelected.get(0).getAlbumId());
		        bundle.putInt("playTime", dataSelected.get(0).getPlaytime());
		        bundle.putInt("restart", 1);
		        bundle.putInt("streaming", 1);
		        bundle.putString("songName", dataSelected.get(0).getSongName());
		        bundle.putString("albumName", dataSelected.get(0).getAlbumName());
		        bundle.putString("artistName", dataSelected.get(0).getArtistName());
		        // The playing table is emptied before the loop, so it ends up holding only this
		        // selection. Each row is inserted with its index i.
		        dbHelper.open();
		        dbHelper.deleteAllPlaying();
		        dbHelper.close();
		        dataParcer3 = new SongParcelableMySong();
		        for(int i=0;i<dataSelected.size();i++){
		        	dbHelper.open();
		        	dbHelper.addPlaying(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), 0, dataSelected.get(i).getArtistName(), 0,
		        			"", dataSelected.get(i).getAlbumId(), dataSelected.get(i).getAlbumName(), dataSelected.get(i).getPlaytime(), 1, i);
		        	dbHelper.close();
		        	
					SongList s = new SongList(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), 
							dataSelected.get(i).getArtistName(), dataSelected.get(i).getAlbumName(), 
							null, dataSelected.get(i).getAlbumId(), dataSelected.get(i).getPlaytime(), 
							dataSelected.get(i).getSlfLyricYN());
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
	 * Builds a wrapped queue: the rows from position to the end, then the rows before it. For
	 * example, with 5 rows and position 2 the order is 2, 3, 4, 0, 1. The earlier selection is
	 * saved first and put back after the player starts.
	 */
	private void doPlaySong(int position){
		ArrayList<DataList> dataSelectedCopy = new ArrayList<DataList>(dataSelected);
		dataSelected.clear();
		for(int i=position;i<names.size();i++){
			dataSelected.add(names.get(i));
		}
		for(int i=0;i<position;i++){
			dataSelected.add(names.get(i));
		}
		if(dataSelected.size()>0){
			showPlayer();
			dataSelected.clear();
			dataSelected = new ArrayList<DataList>(dataSelectedCopy);
		}
	}
	private void showPlayer(){
		showPlayer(null);
	}
	
	/**
	 * The parameter hides the field; null means use the field. The list must not be empty. The
	 * extras carry pos 0, restart 1, streaming 1 and the first song's details, and the whole queue
	 * goes as a SongParcelableMySong under "dataParcer" to SongDetail.
	 */
	private void showPlayer(ArrayList<DataList> dataSelected){
		if(dataSelected==null)dataSelected = this.dataSelected;
		Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        bundle.putInt("logStatus", logStatus);
        bundle.putInt("pos", 0);
        bundle.putInt("songId", dataSelected.get(0).getSongId());
        bundle.putInt("albumID",dataSelected.get(0).getAlbumId());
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
        for(int i=0;i<dataSelected.size();i++){
        	// The database is opened and closed around each single insert.
        	dbHelper.open();
        	dbHelper.addPlaying(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), 0, dataSelected.get(i).getArtistName(), 0,
        			"", dataSelected.get(i).getAlbumId(), dataSelected.get(i).getAlbumName(), dataSelected.get(i).getPlaytime(), 1, i);
        	dbHelper.close();
        	
			SongList s = new SongList(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), 
					dataSelected.get(i).getArtistName(), dataSelected.get(i).getAlbumName(), 
					null, dataSelected.get(i).getAlbumId(), dataSelected.get(i).getPlaytime(), 
					dataSelected.get(i).getSlfLyricYN());
			dataParcer3.add(s);
        }
	    
	    LogWrapper.d(TAG, "TextLyric = "+dataSelected.get(0).getSlfLyricYN());
	     bundle.putParcelable("dataParcer", dataParcer3);
	     Intent myIntent = new Intent(getActivity(), SongDetail.class);
	     myIntent.putExtras(bundle);
	     startActivity(myIntent);		
	}
	
	private void showDownloadBox(){
		showDownloadBox(null);
	}
	
	/**
	 * A null argument falls back to the field. Users with no login get the Login screen instead of
	 * the download box.
	 */
	private void showDownloadBox(ArrayList<DataList> dataSelected){
		if(dataSelected==null)dataSelected = this.dataSelected;
		if(userId<=0){
			new Login(getActivity(),getActivity(),MainSwitch.class,0,null);
		}else{
			new DownloadBox(dataSelected,getActivity(),getActivity(),userId);
		}
	}
	
	private void showAddPlaylist(){
		showAddPlaylist(null);
	}
	
	/**
	 * Follows the same null fallback and login check as showDownloadBox before opening the
	 * add-to-playlist flow.
	 */
	private void showAddPlaylist(ArrayList<DataList> dataSelected){
		if(dataSelected==null)dataSelected = this.dataSelected;
		if(userId<=0){
			new Login(getActivity(),getActivity(),MainSwitch.class,0,null);
		}else{
			menuFunction.doMenuAddToLocalPlaylist(RealTime.class, playList, dataSelected, songId);
		}		
	}
	
	/**
	 * Starts true so the first scroll to the end can request a page. The scroll listener sets it
	 * false on each request.
	 */
	boolean isLoadMore = true;
	public void setIsLoadMore(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
	}
	
	/**
	 * Negative positions are ignored. Otherwise the selection is replaced by the one row, so any
	 * earlier multi-row selection is lost.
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
	
	/**
	 * Any open share box is dismissed before a new one is made, so at most one is held in
	 * shareBox.
	 */
	public void ShareSocialMedia(int position){
		if(position>=0){
			DataList dl = names.get(position);
			if(shareBox!=null){
				shareBox.dismiss();
			}
			shareBox = new ShareBox(getActivity(), getActivity(), dl.getSongId(), dl.getAlbumId(), dl.getArtistName(), dl.getSongName());
		}
	}
	
	/**
	 * The options box receives this fragment and the row position. The chosen option comes back
	 * through doOptionAction.
	 */
	public void showOptionsMenu(int position){
		if(position>=0){
			DataList dl = names.get(position);
			if(optionsBox!=null){
				optionsBox.dismiss();
			}
			optionsBox = new OptionsBox(getActivity(), 
					this, dl.getSongId(), dl.getAlbumId(), dl.getArtistName(), dl.getSongName(),position);
		}
	}
	
	/**
	 * Option 1 plays, 3 downloads, 4 adds to a playlist and 5 shares. Any other code, including 2,
	 * and any negative position do nothing.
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
	
	/**
	 * The order arguments 0, 6, 7 and 8 sort the items as Melon, Setting, About, Close, although
	 * Close is added before About.
	 */
	public void populateMenu(Menu menu) {
	    menu.setQwertyMode(true);

	    MenuItem item5 = menu.add(0, Menu5, 0, "Melon");
	    item5.setAlphabeticShortcut('m');
	    item5.setIcon(R.drawable.menu_melon);

	    menu.add(0, Menu7, 6, "Setting").setIcon(R.drawable.setting_icon);
	    MenuItem item8 = menu.add(0, Menu8, 8,"Close");
	    item8.setNumericShortcut('c');
	    item8.setIcon(R.drawable.menu_close);
	    MenuItem item9 = menu.add(0, Menu9, 7,"About");
	    item9.setNumericShortcut('a');
	    item9.setIcon(R.drawable.iconmelon);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		
	}
	
	/**
	 * Returns true only for the four ids added by populateMenu. Any other item goes on to the
	 * superclass in onOptionsItemSelected.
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
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(!applyMenuChoice(item)){
			return super.onOptionsItemSelected(item);
		}
	    return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels only the most recently started task, passing true so it may be interrupted while
		// running.
		if(task!=null){
			task.cancel(true);
		}
	}
}
