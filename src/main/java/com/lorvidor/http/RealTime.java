/*
 * Shows a daily song chart as a list that loads page by page through GeneralTask, and lets the
 * user play, download, share or add songs to a playlist. The loaded rows live in names and the
 * user's picks in dataSelected; the list adapter, the loading task and the click handlers all work
 * on these shared lists. A text toggle and a spinner switch between a normal mode, where a tap
 * plays from that row, and a selection mode, where taps add or remove picks. onCreateView must run
 * before any other method, since it creates the database helper, the menu helper and every view
 * they use.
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

public class RealTime extends Fragment {
	private static final String TAG = "RealTime";
	/**
	 * Menu item ids are offsets from Menu.FIRST so that populateMenu and applyMenuChoice can match
	 * the same constants.
	 */
	public static final int Menu5 = Menu.FIRST + 5;
	public static final int Menu7 = Menu.FIRST + 7;
	public static final int Menu8 = Menu.FIRST + 8;
	public static final int Menu9 = Menu.FIRST + 9;
	AlertDialog alert;
	SharedPreferences pref;
	ProgressDialog dialog;
	MenuFunction menuFunction;
	int userId, logStatus;
	String songId;
	ListView lv;
	Button buttonNext,buttonPrev;
	/**
	 * Rows loaded so far, in list order; the adapter and each GeneralTask get this same list, so a
	 * row's index here matches its list position.
	 */
	ArrayList<DataList> names = new ArrayList<DataList>();
	/**
	 * The user's picked songs in selection mode; single-row actions also clear it and reuse it for
	 * one song.
	 */
	ArrayList<DataList> dataSelected = new ArrayList<DataList>();
	ArrayList<DataList> playList = new ArrayList<DataList>();
	/**
	 * offset and limit drive paging: each scroll load moves offset forward by limit. onCreateView
	 * overwrites limit and bit from the stored settings.
	 */
	int totalSize = 0, offset = 0, limit=20, bit=128;
	boolean selectAll = false;
	SongParcelable dataParcer = new SongParcelable();
	EditText playListName, user, password;
	ImageButton buttonDownload, buttonAdd, buttonPlay;
	boolean downloaded = false; 
	ByteArrayBuffer baf = new ByteArrayBuffer(50);
	SongAdapterOptions adapter; 
	SongParcelableMySong dataParcer3 = new SongParcelableMySong();
    private TodoDbAdapter dbHelper;
    CheckBox checkboxall;
	private GeneralTask task;
	/**
	 * isLoadMore stops a second scroll load from starting; onScroll clears it and only
	 * setIsLoadMore turns it back on.
	 */
	boolean isLoadMore = true, isSelectedMode = false;
	ShareBox shareBox;
	OptionsBox optionsBox;
	TextView txtSelectItem;
    TextView txtActionItem;
    TextView txtDownloadItem;
    TextView txtPlayItem;
    Spinner spinnerAction;
    /**
     * True just after a new spinner adapter is set, so the spinner's automatic first-row selection
     * can be told apart from a real choice.
     */
    private boolean adapterSelection;
    ImageView imgActionOptions, img3Dot;
	
	public static RealTime newInstance() {
		RealTime fragment = new RealTime();
		return fragment;
	}

	/**
	 * Builds the view, wires every handler to the shared lists, reads settings and login state,
	 * and starts the first chart request.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.songlistall_new, container, false);
	    
		LogWrapper.d(TAG, "Data Selected : "+dataSelected.size());
   	  	dbHelper = new TodoDbAdapter(getActivity()); // Prepare Database
	    
   	 // Load Setting
        int[] setting = Setting.getSetting(getActivity());
        // setting[0] is the page size sent with every chart request.
        limit = setting[0];
        bit = setting[1];
		
        txtSelectItem = ((TextView) rootView.findViewById(R.id.txtSelectItem));
        txtActionItem = ((TextView) rootView.findViewById(R.id.txtActionItem));
        txtDownloadItem = ((TextView) rootView.findViewById(R.id.txtDownloadItem));
        txtPlayItem = ((TextView) rootView.findViewById(R.id.txtPlayItem));
        spinnerAction = (Spinner) rootView.findViewById(R.id.spinnerAction);
        imgActionOptions = ((ImageView) rootView.findViewById(R.id.imgActionOptions));
        img3Dot = ((ImageView) rootView.findViewById(R.id.img3Dot));
        
        txtDownloadItem.setOnClickListener(new View.OnClickListener() {
         	
     		@Override
     		public void onClick(View v) {
     			// The selection is copied first because the performClick that follows leaves
     			// selection mode, and that removes every row from dataSelected; the copy keeps the
     			// download box's list intact.
     			if(dataSelected.size()!=0){
	        		ArrayList<DataList>  dataSelectedCopy = new ArrayList<DataList>(dataSelected);
	        		showDownloadBox(dataSelectedCopy);
	     			txtSelectItem.performClick();
     			}
     		}
     	});
        
        txtPlayItem.setOnClickListener(new View.OnClickListener() {
          	
      		@Override
      		public void onClick(View v) {
      			// Copies the selection for the same reason as the download handler: the next click
      			// empties dataSelected.
      			if(dataSelected.size()!=0){
	      			ArrayList<DataList>  dataSelectedCopy = new ArrayList<DataList>(dataSelected);
	        		showPlayer(dataSelectedCopy);
	     			txtSelectItem.performClick();
      			}
      		}
      	});
        
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource (   
				getActivity(), 
				R.array.item_menu_list, 
				R.layout.simple_spinner_item_black ); 
        adapter1.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
        // Set before setAdapter, because the spinner reports its first row as selected once the
        // new adapter is laid out.
        adapterSelection = true;
        spinnerAction.setAdapter(adapter1); 
        spinnerAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int choice, long id) {
    			// A new adapter selects its first row by itself on the next layout; only the user's
    			// choices act.
    			boolean automatic = adapterSelection && choice == 0;
    			adapterSelection = false;
    			if (automatic) {
    				return;
    			}
    			// In selection mode the spinner holds item_selected_list: row 0 adds the picks to
    			// a playlist and row 1 selects all rows. Any other row only leaves selection mode.
    			if(isSelectedMode){
    				ArrayList<DataList> dataSelectedCopy = new ArrayList<DataList>(dataSelected);
            		// After every action except select all, clicking txtSelectItem (whose text
            		// reads cancel here) leaves selection mode.
            		boolean isReset = true;
            		
            		if ( choice == 0 ) {
            			showAddPlaylist(dataSelectedCopy);
                    } else if ( choice == 1 ) {
                    	isReset = false;
                    	// Select all
                    	for (int i = 0; i < names.size(); i++) {
            				names.get(i).setCheckBefore(true);
                			names.get(i).setSelectedItem(false);
            				try {
								dataSelected.remove(names.get(i));
							} catch (Exception e) {
								// Do Nothing
							}
            			}
            			for (int i = 0; i < names.size(); i++) {
        					dataSelected.add(names.get(i));
            				names.get(i).setCheckBefore(true);
                			names.get(i).setSelectedItem(true);
            			}
            		
            			if(adapter!=null){
            				adapter.notifyDataSetChanged();
            			}
            			// The counter uses names.size() because after the loops every loaded row
            			// is picked.
            			txtActionItem.setText(names.size()+" "+getString(R.string.selected));
     			   		if (names.size() > 0) {
     		    			txtDownloadItem.setVisibility(View.VISIBLE);
     		    			txtPlayItem.setVisibility(View.VISIBLE);
     		    		} else {
     		    			txtDownloadItem.setVisibility(View.INVISIBLE);
     		    			txtPlayItem.setVisibility(View.INVISIBLE);
     		    		}
                    }
            		if(isReset){
        				txtSelectItem.performClick();
            		}
            	} else {
            		// Outside selection mode, row 0 of the menu list sets the text to select, so
            		// the click goes to the branch that enters selection mode.
            		if ( choice == 0 ){
            			txtSelectItem.setText(getString(R.string.select));
            			txtSelectItem.performClick();
            		}
            	}
            }
           
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            	
            }
        });
        
        // TXT SELECT ITEM
        txtSelectItem.setOnClickListener(new View.OnClickListener() {
        	
    		@Override
    		public void onClick(View v) {
    			// The text of txtSelectItem acts as a three-way switch: menu opens the spinner,
    			// cancel leaves selection mode, and any other text, such as select, enters
    			// selection mode.
    			if(!((TextView) v).getText().toString().equals(getString(R.string.menu))) {
    				if(((TextView) v).getText().toString().equals(getString(R.string.cancel))){
    					isSelectedMode = false;
    					// Leaving selection mode unpicks each loaded row and drops it from
    					// dataSelected.
    					for (int i = 0; i < names.size(); i++) {
            				names.get(i).setCheckBefore(true);
                			names.get(i).setSelectedItem(false);
            				try {
								dataSelected.remove(names.get(i));
							} catch (Exception e) {
								// Do Nothing
							}
            			}
    					if(adapter!=null){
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
    					
    					// Puts the menu list back. adapterSelection is set again so the spinner's
    					// automatic row 0 does not count as a choice, since here row 0 would enter
    					// selection mode again.
    					ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource (   
    							getActivity(), 
    							R.array.item_menu_list, 
    							R.layout.simple_spinner_item_black ); 
    			        adapter1.setDropDownViewResource(
    							android.R.layout.simple_spinner_dropdown_item);
    			        adapterSelection = true;
    			        spinnerAction.setAdapter(adapter1);
    				} else {
    					isSelectedMode = true;
    					// Only the row flags are reset; dataSelected is kept as it is, so the
    					// counter below shows the picks it still holds.
    					for (int i = 0; i < names.size(); i++) {
                			names.get(i).setSelectedItem(false);
            			}
    					((TextView) v).setText(getString(R.string.cancel));
    					imgActionOptions.setVisibility(View.VISIBLE);
    					txtSelectItem.setVisibility(View.INVISIBLE);
    					txtActionItem.setText(dataSelected.size()+" "+getString(R.string.selected));
    					txtActionItem.setVisibility(View.VISIBLE);
    					spinnerAction.setVisibility(View.VISIBLE);
    					
    					// Swaps in the list of actions for picked songs, guarded by
    					// adapterSelection in the same way.
    					ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource (   
    							getActivity(), 
    							R.array.item_selected_list, 
    							R.layout.simple_spinner_item_black ); 
    			        adapter1.setDropDownViewResource(
    							android.R.layout.simple_spinner_dropdown_item);
    			        adapterSelection = true;
    			        spinnerAction.setAdapter(adapter1);
    				}
    			} else {
    				spinnerAction.performClick();
    			}
    		}
    	});
		
        // TXT ACTION ITEM
        txtActionItem.setOnClickListener(new View.OnClickListener() {
          	
  			@Override
  			public void onClick(View v) {
  				spinnerAction.performClick();
  			}
  		});
        
        // TXT 3 Dot
        img3Dot.setOnClickListener(new View.OnClickListener() {
          	
  			@Override
  			public void onClick(View v) {
  				spinnerAction.performClick();
  			}
  		});
        
		// The adapter is a field, so a rebuilt view reuses the existing one along with the rows it
		// already holds.
		if(adapter==null){
			adapter = new SongAdapterOptions(getActivity(), this, names, false, false, offset);
		}
		lv = (ListView) rootView.findViewById(R.id.listSong);
		pref = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		// A missing userId reads as 0, and every handler below treats 0 or less as not logged in
		// and opens Login.
		userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus", 0);
		menuFunction = new MenuFunction(getActivity(), getActivity(), userId, logStatus);
		
		LayoutInflater inflater2 = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The next/previous footer is added to the list but kept hidden; paging works through
		// scrolling instead.
		View footerView =  inflater2.inflate(R.layout.btn_nextprev, null, false);
        lv.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        
        buttonNext = (Button) rootView.findViewById(R.id.next);
        buttonPrev = (Button) rootView.findViewById(R.id.prev);
        buttonDownload = (ImageButton) rootView.findViewById(R.id.btn_download);
        buttonAdd = (ImageButton) rootView.findViewById(R.id.btn_add);
        buttonPlay = (ImageButton) rootView.findViewById(R.id.btn_play2);
        
		// The play icon is used only when logStatus is 1 and the product check passes; otherwise
		// the preview icon is shown.
		if (logStatus == 1 && Melon.isProduct() ){
			buttonPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_play2));
		} else {
			buttonPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_preview));
        }
		
		// These row-action buttons start hidden; selection-mode actions go through the text items
		// and the spinner instead.
		buttonDownload.setVisibility(View.INVISIBLE);
        buttonAdd.setVisibility(View.GONE);
        buttonPlay.setVisibility(View.INVISIBLE);
        
		// offset and limit are copied into a new int array, so later changes to the fields do not
		// reach this task. The first load runs without a progress dialog.
		task = new GeneralTask(getActivity(), getActivity(), lv, names, dataSelected, new Button[]{buttonPrev,buttonNext}, new int[]{offset,limit}, "options", adapter, false, this);
        task.isShowProgress = false;
        // The first request sends only the limit; scroll loads add an offset and use another
        // client type.
        Utils.executeTask(task, new Object[]{"http://203.0.113.10:8000/mapi/chart/daily", "&limit="+limit, Melon.ClientType.C});
        
        checkboxall = (CheckBox) rootView.findViewById(R.id.checkbox2);
        checkboxall.setChecked(false);
        
		/*
		 * LIST VIEW : CLICK
		 */
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			RelativeLayout rowLayout;
	    	
		    @Override
		    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		    	// The row is read from the adapter, while its flags are read from names at the
		    	// same position; these match because both show the same list.
		    	Object o = arg0.getAdapter().getItem(position);
		        DataList pilihan=(DataList) o;
		        
		        if(view!=null){
			        if(isSelectedMode){
                		// A tap in selection mode toggles the row. Example: tapping a picked row
                		// removes it and shows one fewer selected; when the count reaches 0 the
                		// download and play items are hidden.
                		if (names.get(position).isSelectedItem()) {
        					dataSelected.remove(pilihan);
        					names.get(position).setCheckBefore(false);
        					names.get(position).setSelectedItem(false);
        				} else {
        					dataSelected.add(pilihan);
        					names.get(position).setCheckBefore(true);
        					names.get(position).setSelectedItem(true);
			        	}
			        	if(adapter!=null){
			        		adapter.notifyDataSetChanged();
			        	}
			        	txtActionItem.setText(dataSelected.size()+" "+getString(R.string.selected));
	     			   	if (dataSelected.size() > 0) {
			    			txtDownloadItem.setVisibility(View.VISIBLE);
			    			txtPlayItem.setVisibility(View.VISIBLE);
			    		} else {
			    			txtDownloadItem.setVisibility(View.INVISIBLE);
		    				txtPlayItem.setVisibility(View.INVISIBLE);
			    		}
                	} else {
	                	// Outside selection mode a tap plays the chart from this row.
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
		      // lastInScreen equals totalItemCount when the last item, the footer included, is on
		      // screen. Example: first 0, 10 visible of 10 total starts the next page.
		      int lastInScreen = firstVisibleItem + visibleItemCount;
		      // A load starts only if no earlier task is running and isLoadMore is set, so one
		      // page is requested at a time.
		      if((lastInScreen == totalItemCount) && task != null && isLoadMore && task.getStatus()!=AsyncTask.Status.RUNNING){
		    	isLoadMore = false;
		    	// Example with limit 20: offset goes 0, 20, 40 as each page is requested.
		    	offset = offset + limit;
	        	// Later pages pass true where the first load passed false, and they show progress.
	        	task = new GeneralTask(getActivity(), getActivity(), lv, names, dataSelected, new Button[]{buttonPrev,buttonNext}, new int[]{offset,limit}, "options", adapter, true, RealTime.this);
	        	task.isShowProgress = true;
	            Utils.executeTask(task, new Object[]{"http://203.0.113.10:8000/mapi/chart/daily", "&limit="+limit+"&offset="+offset, Melon.ClientType.CU});
		      }
		    }
		});

        buttonNext.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    		}
    	});
        // The next and previous buttons are hidden, so their empty handlers are never reached.
        buttonNext.setVisibility(View.GONE);
        
		buttonPrev.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    		}
    	});
		buttonPrev.setVisibility(View.GONE);
		
		// Opens the download box for the picked songs, or the login screen when no user is stored.
		buttonDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(userId<=0){
					new Login(getActivity(), getActivity(), MainSwitch.class, 0, null);
				} else {
					new DownloadBox(dataSelected, getActivity(), getActivity(), userId);
				}
			}
		});
			
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(userId<=0){
					new Login(getActivity(), getActivity(), MainSwitch.class, 0, null);
				} else {
					menuFunction.doMenuAddToLocalPlaylist(RealTime.class, playList, dataSelected, songId);
				}
			}
		});
		
		buttonPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		  		// Follows the same steps as showPlayer, on the whole dataSelected list: the first
		  		// song fills the bundle and every song goes into the playing table and the
		  		// parcelable queue.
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
		        
		        // The playing table is emptied before refilling, so it holds only this queue; each
		        // row's index i is stored as its place in the queue.
		        dbHelper.deleteAllPlaying();
		        dbHelper.close();
		        dataParcer3 = new SongParcelableMySong();
		        for (int i = 0; i < dataSelected.size(); i++) {
			        dbHelper.open();
					dbHelper.addPlaying(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), 0, dataSelected.get(i).getArtistName(), 0, "", dataSelected.get(i).getAlbumId(),
							dataSelected.get(i).getAlbumName(), dataSelected.get(i).getPlaytime(), 1, i);
					dbHelper.close();
					SongList s = new SongList(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), dataSelected.get(i).getArtistName(), dataSelected.get(i).getAlbumName(), null, dataSelected.get(i).getAlbumId(), dataSelected.get(i).getPlaytime(), dataSelected.get(i).getSlfLyricYN());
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
	 * Rotates the chart so the queue starts at the tapped row and wraps around. Example: rows A B
	 * C D with position 2 give C D A B.
	 */
	private void doPlaySong(int position) {
		// The current picks are saved so they can be put back once the player has started.
		ArrayList<DataList>  dataSelectedCopy = new ArrayList<DataList>(dataSelected);
		dataSelected.clear();
		for (int i = position; i < names.size(); i++) {
			dataSelected.add(names.get(i));
		}
		for (int i = 0; i < position; i++) {
			dataSelected.add(names.get(i));
		}

		// The list is empty only when no rows are loaded; then the player is not opened.
		if(dataSelected.size()>0){
			showPlayer();
			dataSelected.clear();
			dataSelected = new ArrayList<DataList>(dataSelectedCopy);
		}
	}

	private void showPlayer() {
		showPlayer(dataSelected);
	}
	
	/**
	 * The parameter hides the field; null falls back to the field. The list must hold at least one
	 * song, since the first song fills the bundle.
	 */
	private void showPlayer(ArrayList<DataList> dataSelected) {
		if (dataSelected==null){
			dataSelected = this.dataSelected;
		}
  		Bundle bundle = new Bundle();
  	   	bundle.putInt("userId", userId);
  	   	bundle.putInt("logStatus", logStatus);
  	   	// pos is 0 because the queue already starts with the song to play; the whole queue goes in
  	   	// the dataParcer parcelable.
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
        
        // Clears the playing table before the loop adds the new queue in order.
        dbHelper.deleteAllPlaying();
        dataParcer3 = new SongParcelableMySong();
        dbHelper.close();
        for (int i = 0; i < dataSelected.size(); i++) {
	        dbHelper.open();
			dbHelper.addPlaying(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), 0, dataSelected.get(i).getArtistName(), 0, "", dataSelected.get(i).getAlbumId(),
					dataSelected.get(i).getAlbumName(), dataSelected.get(i).getPlaytime(), 1, i);
			dbHelper.close();
			SongList s = new SongList(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), dataSelected.get(i).getArtistName(), dataSelected.get(i).getAlbumName(), null, dataSelected.get(i).getAlbumId(), dataSelected.get(i).getPlaytime(), dataSelected.get(i).getSlfLyricYN());
	    	dataParcer3.add(s);
        }
        LogWrapper.d(TAG, "TextLyric = "+dataSelected.get(0).getSlfLyricYN());
        bundle.putParcelable("dataParcer", dataParcer3);

    	Intent myIntent = new Intent(getActivity(), SongDetail.class);
        myIntent.putExtras(bundle);
        startActivity(myIntent); 
	}

	private void showDownloadBox() {
		showDownloadBox(dataSelected);
	}
	
	/**
	 * Opens the download box for the given songs, or the login screen when no user is stored.
	 */
	private void showDownloadBox(ArrayList<DataList> dataSelected) {
		if (dataSelected==null){
			dataSelected = this.dataSelected;
		}
		if(userId<=0){
			new Login(getActivity(), getActivity(), MainSwitch.class, 0, null);
		} else {
			new DownloadBox(dataSelected, getActivity(), getActivity(), userId);
		}
	}


	private void showAddPlaylist() {
		showAddPlaylist(dataSelected);
	}
	
	/**
	 * Adds the given songs to a local playlist through MenuFunction, or opens the login screen
	 * when no user is stored.
	 */
	private void showAddPlaylist(ArrayList<DataList> dataSelected) {
		if (dataSelected==null){
			dataSelected = this.dataSelected;
		}
		if(userId<=0){
			new Login(getActivity(), getActivity(), MainSwitch.class, 0, null);
		} else {
			menuFunction.doMenuAddToLocalPlaylist(RealTime.class, playList, dataSelected, songId);
		}
	}
	
	/**
	 * Lets the next scroll to the bottom start another page load.
	 */
	public void setIsLoadMore(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
	}
	
	/**
	 * Replaces any current picks with the one row and opens the download box; a negative position
	 * does nothing.
	 */
	public void downloadSong(int position) {
		if(position>=0){
			dataSelected.clear();
			dataSelected.add(names.get(position));
			showDownloadBox();
		}
	}

	/**
	 * Replaces the picks with one row before adding it to a playlist; a negative position does
	 * nothing.
	 */
	public void AddToPlaylist(int position) {
		if(position>=0){
			dataSelected.clear();
			dataSelected.add(names.get(position));
			showAddPlaylist();
		}
	}
	
	public void ShareSocialMedia(int position) {
		if(position>=0){
			DataList dl = names.get(position);
			// Dismisses any earlier share box so only one is open at a time.
			if (shareBox!=null){
				shareBox.dismiss();
			}
			shareBox = new ShareBox(getActivity(),getActivity(),dl.getSongId(),dl.getAlbumId(),dl.getArtistName(),dl.getSongName());
		}
	}

	public void showOptionsMenu(int position) {
		if(position>=0){
			DataList dl = names.get(position);
			// Dismisses any earlier options box; the new one gets this fragment and the row
			// position.
			if (optionsBox!=null){
				optionsBox.dismiss();
			}
			optionsBox = new OptionsBox(getActivity(), this,dl.getSongId(),dl.getAlbumId(),dl.getArtistName(),dl.getSongName(),position);
		}
	}

	/**
	 * Option 1 plays from the row, 3 downloads it, 4 adds it to a playlist and 5 shares it; any
	 * other code, or a negative position, does nothing.
	 */
	public void doOptionAction (int option, int position) {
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
			}
		}
	}

	/**
	 * The order values 0, 6, 7 and 8 show Melon, Setting, About and Close, in that order.
	 */
	public void populateMenu(android.view.Menu menu) {
		menu.setQwertyMode(true);
		MenuItem item5 = menu.add(0, Menu5, 0, "Melon");
		item5.setAlphabeticShortcut('m');
		item5.setIcon(R.drawable.menu_melon);
		menu.add(0, Menu7, 6, "Setting").setIcon(R.drawable.setting_icon);
		MenuItem item8 = menu.add(0, Menu8, 8, "Close");
		item8.setNumericShortcut('c');
		item8.setIcon(R.drawable.menu_close);
		MenuItem item9 = menu.add(0, Menu9, 7, "About");
		item9.setNumericShortcut('a');
		item9.setIcon(R.drawable.iconmelon);
	}
		
	@Override public void onPrepareOptionsMenu(android.view.Menu menu) {
	}
		
	/**
	 * Returns false for ids it does not know, so onOptionsItemSelected passes them on to the
	 * superclass.
	 */
	public boolean applyMenuChoice(MenuItem item) {
		boolean handled = true;
	 
		switch (item.getItemId()) {
			case Menu5: menuFunction.doMenuMelon(); break;
			case Menu7: menuFunction.doMenuSetting(); break;
			case Menu8: menuFunction.doMenuClose(); break;
			case Menu9: menuFunction.doMenuAbout(); break;
			default: handled = false; break;
		}
		
		return handled;
	}
	
	@Override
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
        // Only the most recent task is held in the field, so that is the one cancelled, with
        // interruption allowed.
        if(task != null){
        	task.cancel(true);
		}
    }
}
