package com.lorvidor.http;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Adapter;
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
import com.lorvidor.bean.SongAdapterSearchAlbum;
import com.lorvidor.bean.SongList;
import com.lorvidor.bean.SongParcelableMySong;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.fermyth.DownloadBox;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.task.MelonTaskArray2;
import com.lorvidor.task.SearchTask;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchByAlbum extends BaseActivity {

    
    private static final String TAG = "SearchByAlbum";

    SongAdapterSearch adapter ;
    SongAdapterSearchAlbum adapterAlbum ;
    /**
     * Menu item ids: populateMenu adds items with them, and applyMenuChoice switches on them, so
     * the two must stay in step.
     */
    public static final int Menu5 = 6;
	public static final int Menu7 = 8;
	public static final int Menu8 = 9;
	public static final int Menu9 = 10;
	ImageView imgActionOptions, img3Dot;
	TextView txtSelectItem, txtActionItem, txtDownloadItem, txtPlayItem;
	RelativeLayout layoutSelectItem;
    private Button buttonNext;
    private Button buttonPrev;
    private CheckBox checkboxall;
    private String artistName;
    private String keyword;
    private String keywordMapi;
    private ListView lv;
    private ImageButton buttonDownload, buttonAdd, buttonPlay;
    private MelonTaskArray2 taskArr2;
    private SearchTask task;
    private MenuFunction menuFunction;
    private int userId, logStatus;
    private SharedPreferences pref;
    private String songId;

    private RelativeLayout atas, bawah;
    /**
     * Rows shown in the list; the same list object is handed to each SearchTask, MelonTaskArray2
     * and SongAdapterSearch.
     */
    private ArrayList<DataList> names = new ArrayList<DataList>();
    /**
     * Rows the user has picked; the play, download and playlist actions read it, and leaving
     * selection mode removes every row of names from it.
     */
    private ArrayList<DataList> dataSelected = new ArrayList<DataList>();
    private ArrayList<DataList> playList = new ArrayList<DataList>();
    /**
     * offsetAlbum pages the artist's album list and offsetSong pages the album's song list; each
     * grows by limit per extra page loaded on scroll.
     */
    private int offsetAlbum = 0;
    private int albumId = 0;
    private int offsetSong = 0;
    /**
     * Page size and bit value are only defaults; onCreate replaces both with the first two entries
     * of Setting.getSetting.
     */
    private int limit = 20;
    private int bit = 128;
    private int logSearchAlbum = 0;
    private int artistId = 0;
    private int searchBy = 2;

    private TodoDbAdapter dbHelper;
    
    /**
     * Gate for scroll paging: it is set to false as soon as a page request starts, and only
     * setIsLoadMore sets it again.
     */
    boolean isLoadMore = true;
    
    SongParcelableMySong dataParcer3 = new SongParcelableMySong();
	//USED FOR SELECTED ITEM
    boolean isSelectedMode = false;
    Spinner spinnerAction;
    /**
     * True right after an adapter is put on spinnerAction, so that the first automatic selection
     * of row 0 that follows can be ignored.
     */
    private boolean adapterSelection;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        // Builds the whole screen in order: layout and settings, views, intent extras, title,
        // listeners, and finally the first search request, which needs the adapter and views
        // created above.
        super.onCreate(icicle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.songlistsearch_album);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dbHelper = new TodoDbAdapter(this);
        
        // Entry 0 is used as the page size and entry 1 as the bit value.
        int[] setting = Setting.getSetting(this); 
		limit = setting[0];
		bit = setting[1];
        
        lv = (ListView) findViewById(R.id.listSong);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footView = inflater.inflate(R.layout.btn_nextprev, null, false);
		// The footer is added but hidden, and the next/prev buttons are hidden too, because paging
		// is driven by scrolling, not by buttons.
		lv.addFooterView(footView);
		footView.setVisibility(View.GONE);
        
        buttonNext = (Button) findViewById(R.id.next);
        buttonPrev = (Button) findViewById(R.id.prev);
        atas = (RelativeLayout) findViewById(R.id.layout_header);
        bawah = (RelativeLayout) findViewById(R.id.layout_btn);
        atas.setVisibility(View.GONE);
        bawah.setVisibility(View.GONE);
        buttonDownload = (ImageButton) findViewById(R.id.btn_download);
        buttonAdd = (ImageButton) findViewById(R.id.btn_add);
        buttonPlay = (ImageButton) findViewById(R.id.btn_play2);
        buttonDownload.setVisibility(View.INVISIBLE);
        buttonAdd.setVisibility(View.GONE);

        // Extras give the search target; userId and logStatus come from the "login" preferences
        // and are cached for the life of the activity.
        Bundle bundle = getIntent().getExtras();
        pref = getSharedPreferences("login", Context.MODE_PRIVATE);
        userId = pref.getInt("userId", 0);
        logStatus = pref.getInt("logStatus", 0);
        keyword = bundle.getString("keyword");
        artistName = bundle.getString("artistName");
        artistId = bundle.getInt("artistId");
        
        
        // A missing albumId reads as 0, which selects the artist/album branch everywhere below.
        albumId = bundle.getInt("albumId", 0);
        searchBy = bundle.getInt("searchBy");
        LogWrapper.d(TAG, "Artist Id by Album = "+Integer.toString(artistId));
        String currTitle = "";
        // searchBy 2 titles the screen with the keyword (the album name when opened from an album
        // row), 0 with the artist name; any other value leaves the title empty.
        if (searchBy==2){
        	currTitle=keyword;
        }else if (searchBy== 0){
        	currTitle=artistName;
        }
        
        setActionBarTitle(SearchByAlbum.this, currTitle);

        menuFunction = new MenuFunction(SearchByAlbum.this,SearchByAlbum.this, userId, logStatus);
        try {
        	// keyword is trimmed before encoding; if UTF-8 were not supported the encoded form
        	// falls back to an empty string.
        	keywordMapi = URLEncoder.encode(keyword.trim(), "UTF-8");

		} catch (UnsupportedEncodingException e) {
			keywordMapi = "";
		}
        LogWrapper.d(TAG, "Keyword = "+keywordMapi);
        buttonNext.setVisibility(View.GONE);
        buttonPrev.setVisibility(View.GONE);

        layoutSelectItem = (RelativeLayout) findViewById(R.id.layoutSelectItem); 
		layoutSelectItem.setVisibility(View.GONE);
		// The selection bar is shown only when listing an album's songs, since only song rows can
		// be selected and played.
		if (albumId > 0 ) {
			layoutSelectItem.setVisibility(View.VISIBLE);
		} 

        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        checkboxall = (CheckBox) findViewById(R.id.checkbox2);
        checkboxall.setChecked(false);
        // Select-all checkbox: menuFunction does the marking, and the download and play buttons
        // are shown or hidden according to how many rows end up in dataSelected.
        checkboxall.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                LogWrapper.d(TAG, "Name Size : " + names.size());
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

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            RelativeLayout rowLayout;

            // A click means one of three things: open an album (artist mode), toggle a row
            // (selection mode), or play the single clicked song.
            @Override
            public void onItemClick(AdapterView<?> adapView, View target,
                    int position, long id) {

                @SuppressWarnings("rawtypes")
				Adapter adap = adapView.getAdapter();
                Object obj = adap.getItem(position);
                final DataList pilihan = (DataList) obj;

                if (target != null) {
                    // In artist mode each row is an album; a new SearchByAlbum is started with its
                    // albumId and searchBy 2 but no artistId, so that instance reads artistId as 0
                    // and lists the album's songs.
                    if (artistId > 0){
                        Bundle bundle = new Bundle();
                        bundle.putString("keyword", pilihan.getAlbumName());
                        bundle.putInt("albumId", pilihan.getAlbumId());
                        bundle.putInt("userId", userId);
                        bundle.putInt("searchBy", 2);
                        bundle.putInt("logStatus", logStatus);
                        Intent myIntent = new Intent(SearchByAlbum.this, SearchByAlbum.class);
                        myIntent.putExtras(bundle);
                        SearchByAlbum.this.startActivity(myIntent);
                    }else{
                    	if (isSelectedMode) {
                    		// Toggles the row: the flags on the item in names and its presence in
                    		// dataSelected are kept in step, then the counter text and the
                    		// download/play actions follow the new size.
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
        					txtActionItem.setText(new StringBuilder().append(dataSelected.size()).append(" ").append(getString(R.string.selected)).toString());
        					if (dataSelected.size() > 0) {
        						txtDownloadItem.setVisibility(View.VISIBLE);
        						txtPlayItem.setVisibility(View.VISIBLE);
        					} else {
        						txtDownloadItem.setVisibility(View.INVISIBLE);
        						txtPlayItem.setVisibility(View.INVISIBLE);
        					}
                    	} else {
                    		// SHOW LIST PLAYER
        					ArrayList<DataList> dataSelectedCopy = new ArrayList<DataList>(dataSelected);
        					// Plays only the clicked song without losing the current selection:
        					// dataSelected is swapped for a one-item list, buttonPlay runs on it
        					// synchronously, then the saved copy is restored.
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
            }
        });
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            // Requests the next page when the last visible row reaches the end of the list, e.g.
            // first 10 plus 10 visible equals a total of 20.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // No page is requested before the first task exists, while isLoadMore is false, or
                // while the current task is still running, so one page request runs at a time.
                if ((lastInScreen == totalItemCount) && task != null && isLoadMore) {
                	if (task.getStatus() == AsyncTask.Status.RUNNING) {
            			// My AsyncTask is currently doing work in
            			// doInBackground()
            		} else {
            			// Cleared before the new task starts so that further scroll callbacks
            			// during the request do nothing until setIsLoadMore(true).
            			isLoadMore = false;

            			// Album songs take precedence over artist albums, matching the choice made
            			// for the first load.
            			if (albumId > 0 ) {
                            // With limit 20, the second page asks for offset 20 and the third for
                            // offset 40; the first request sends no offset at all.
                            offsetSong = offsetSong + limit;
                            task = new SearchTask(SearchByAlbum.this, SearchByAlbum.this, lv, 
                            		names, dataSelected, 
                            		new Button[]{buttonPrev, buttonNext}, 
                            		new int[] {offsetSong, limit}, 
                            		"search_album_activity", 
                            		adapter,
                            		true
                            		);
                            Utils.executeTask(task, new Object[]{"http://203.0.113.10:8000/mapi/songs", "&albumId=" + albumId + "&limit=" + limit + "&offset=" + offsetSong, Melon.ClientType.C});
                        } else if (artistId > 0 ) {
                            offsetAlbum = offsetAlbum + limit;
                            task = new SearchTask(SearchByAlbum.this, SearchByAlbum.this, lv, 
                            		names, dataSelected, 
                            		new Button[]{buttonPrev, buttonNext}, 
                            		new int[] {offsetAlbum, limit}, 
                            		"search_artist_activity", 
                            		adapterAlbum,
                            		true
                            		);
                            Utils.executeTask(task, new Object[]{"http://203.0.113.10:8000/mapi/albums/by/artist", "&artistId=" + artistId + "&limit=" + limit + "&offset=" + offsetAlbum, Melon.ClientType.C});
                        }
            		}
                }
            }

        });

        // Re-reads the login preferences on each click, so a login made after the screen opened is
        // seen here; without a user id the Login flow is started instead of DownloadBox.
        buttonDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences pref = getSharedPreferences("login", Context.MODE_PRIVATE);
                if (pref.getInt("userId", 0) <= 0) {
                    new Login(SearchByAlbum.this, SearchByAlbum.this, RealTime.class, 0, null);
                } else {
                    new DownloadBox(dataSelected, SearchByAlbum.this, SearchByAlbum.this, pref.getInt("userId", 0));
                }
            }
        });
        
        // Opens SongDetail on the first selected song after replacing the playing table with every
        // selected song.
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("userId", userId);
                bundle.putInt("logStatus", logStatus);
                bundle.putInt("pos", 0);
                // dataSelected must hold at least one row here, since get(0) throws on an empty
                // list.
                bundle.putInt("songId", dataSelected.get(0).getSongId());
                bundle.putInt("albumID", dataSelected.get(0).getAlbumId());
                bundle.putInt("playTime", dataSelected.get(0).getPlaytime());
                bundle.putInt("restart", 1);
                bundle.putInt("streaming", 1);
                bundle.putString("songName", dataSelected.get(0).getSongName());
                bundle.putString("albumName", dataSelected.get(0).getAlbumName());
                bundle.putString("artistName", dataSelected.get(0).getArtistName());
               
                // The table is emptied first so that only the current selection remains; each song
                // is then added with its index i, opening and closing the database around every
                // insert.
                dbHelper.open();
        		dbHelper.deleteAllPlaying();
        		dbHelper.close();

        		for (int i = 0; i < dataSelected.size() ; i++) {
        			dbHelper.open();
        			dbHelper.addPlaying(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), 0, dataSelected.get(i).getArtistName(), 0, "", dataSelected.get(i).getAlbumId(), 
        					dataSelected.get(i).getAlbumName(), dataSelected.get(i).getPlaytime(), 1, i);
        			dbHelper.close();					
        		}	
        		
        		LogWrapper.i(TAG, "TextLyric = "+dataSelected.get(0).getSlfLyricYN());
                Intent myIntent = new Intent(SearchByAlbum.this, SongDetail.class);
                myIntent.putExtras(bundle);
                SearchByAlbum.this.startActivity(myIntent);
            }
        });
        
      //SET SELECT ITEM LIST

        txtSelectItem = (TextView) findViewById(R.id.txtSelectItem); 
        txtActionItem = (TextView) findViewById(R.id.txtActionItem);
		txtDownloadItem = (TextView) findViewById(R.id.txtDownloadItem);
		txtPlayItem = (TextView) findViewById(R.id.txtPlayItem);
		spinnerAction = (Spinner) findViewById(R.id.spinnerAction);
		imgActionOptions = (ImageView) findViewById(R.id.imgActionOptions);
		img3Dot = (ImageView) findViewById(R.id.img3Dot);
		
		
		// The selection is copied before the call because txtSelectItem.performClick then leaves
		// selection mode, which removes every row from dataSelected.
		txtDownloadItem.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				if (dataSelected.size() != 0 ) {
					ArrayList<DataList> dataSelectedCopy = new ArrayList<DataList>(dataSelected);  
					showDownloadBox(dataSelectedCopy);
					txtSelectItem.performClick();
				}
			}
		});
		
		// Same copy-then-leave-selection order as the download action, so showPlayer keeps the
		// songs it was given.
		txtPlayItem.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View view) {
				if (dataSelected.size() != 0 ) {
					ArrayList<DataList> dataSelectedCopy = new ArrayList<DataList>(dataSelected);
                    showPlayer(dataSelectedCopy);
					txtSelectItem.performClick();
				}
			}
		});
		
		
        
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
				this, R.array.item_menu_list, R.layout.simple_spinner_item_black);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Set just before setAdapter so that the selection listener skips the automatic row-0
		// callback of this new adapter.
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
				// In selection mode the spinner holds the item_selected_list actions and acts on a
				// copy of the selection.
				if (isSelectedMode) {
					ArrayList<DataList> dataSelectedCopy = new ArrayList<DataList>(
							dataSelected);
					boolean isReset = true;
					switch (choice) {
					// Choice 0 adds the copied selection to a local playlist, then the reset below
					// leaves selection mode.
					case 0:
						
						showAddPlaylist(dataSelectedCopy);
						break;
					case 1:
						// Select-all keeps selection mode open; each row is removed first and then
						// added, so a row already selected does not appear twice in dataSelected.
						isReset = false;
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
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						txtActionItem.setText(new StringBuilder().append(names.size()).append(" ").append(getString(R.string.selected)).toString());
						if (names.size() > 0) {
							txtDownloadItem.setVisibility(View.VISIBLE);
							txtPlayItem.setVisibility(View.VISIBLE);
						} else {
							txtDownloadItem.setVisibility(View.INVISIBLE);
							txtPlayItem.setVisibility(View.INVISIBLE);
						}
						break;
					}

					// At this point txtSelectItem shows the cancel text, so clicking it leaves
					// selection mode and clears the selection.
					if (isReset) {
						txtSelectItem.performClick();
					}
				} else { // Call Menu
					switch (choice) {
					// Setting the select text first makes the following click take the
					// enter-selection-mode branch of txtSelectItem.
					case 0:
						txtSelectItem.setText(getString(R.string.select));
						txtSelectItem.performClick();
						break;
					case 1:

						break;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		txtSelectItem.setOnClickListener(new View.OnClickListener() {
			// The label decides the action: the menu text opens the spinner, the cancel text
			// leaves selection mode, and any other text enters it.
			@Override
			public void onClick(View v) {
				if (!((TextView) v).getText().toString().equals(getString(R.string.menu))) {

					if (!((TextView) v).getText().toString().equals(getString(R.string.cancel))) {
						// Entering selection mode clears every row's selected flag and swaps the
						// spinner to the item_selected_list actions.
						isSelectedMode = true;

						for (int i = 0; i < names.size(); i++) {
							names.get(i).setSelectedItem(false);
						}
						((TextView) v).setText(getString(R.string.cancel));
						imgActionOptions.setVisibility(View.VISIBLE);
						txtSelectItem.setVisibility(View.INVISIBLE);
						txtActionItem.setText(new StringBuilder().append(dataSelected.size()).append(" ").append(getString(R.string.selected)).toString());
						txtActionItem.setVisibility(View.VISIBLE);
						spinnerAction.setVisibility(View.VISIBLE);
						ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(SearchByAlbum.this,
								R.array.item_selected_list,
								R.layout.simple_spinner_item_black);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						adapterSelection = true;
						spinnerAction.setAdapter(adapter);
					} else {
						// Leaving selection mode marks every row unselected and removes it from
						// dataSelected, then restores the menu label and the item_menu_list
						// spinner.
						isSelectedMode = false;
						for (int i = 0; i < names.size(); i++) {
							names.get(i).setCheckBefore(true);
							names.get(i).setSelectedItem(false);
							try {
								dataSelected.remove(names.get(i));
							} catch (Exception e) {
							}
						}
						// This adapter is the SongAdapterSearch field; the local ArrayAdapter of
						// the same name is only in scope from its declaration below.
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
						ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(SearchByAlbum.this,
								R.array.item_menu_list,
								R.layout.simple_spinner_item_black);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						adapterSelection = true;
						spinnerAction.setAdapter(adapter);
					}

				} else {
					spinnerAction.performClick();
				}
			}
		});
		
		// The action label and the three-dot image both just open the spinner's drop-down.
		txtActionItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				spinnerAction.performClick();
			}
		});
		img3Dot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				spinnerAction.performClick();

			}
		});
		
      // The song adapter is created before any task so it can be passed to the first album-songs
      // SearchTask and to later pages.
      if  (adapter == null) {
          adapter = new SongAdapterSearch(SearchByAlbum.this, names, false, false, offsetSong);
      } 
      taskArr2 = new MelonTaskArray2(SearchByAlbum.this, SearchByAlbum.this, lv, names, "SearchAlbum", new Button[]{buttonPrev, buttonNext}, new int[]{offsetAlbum, limit});
      // Search by song
	  if (albumId>0){
            LogWrapper.d(TAG, "Search by Song Default");
            logSearchAlbum = 1;
        	task = new SearchTask(SearchByAlbum.this, SearchByAlbum.this, lv, names, dataSelected, new Button[]{buttonPrev, buttonNext}, new int[]{offsetSong, limit}, "search_album_activity", adapter,false);
            Utils.executeTask(task, new Object[]{"http://203.0.113.10:8000/mapi/songs", "&albumId=" + albumId + "&limit=" + limit, Melon.ClientType.C});
        // Search by Album
       	} else if (artistId>0){
            LogWrapper.d(TAG, "Search by Album Default");
            task = new SearchTask(this, this, lv, names, dataSelected, new Button[]{buttonPrev, buttonNext}, new int[]{offsetAlbum, limit}, "search_artist_activity", adapterAlbum,false);
            Utils.executeTask(task, new Object[]{"http://203.0.113.10:8000/mapi/albums/by/artist", "&artistId=" + artistId + "&limit=" + limit, Melon.ClientType.C});
        }
    }
    /**
     * Like the play button, but it also packs every song as a SongList into a SongParcelableMySong
     * sent as "dataParcer"; a null argument falls back to the field, and the list must not be
     * empty.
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

		// A fresh parcel is made on each call so songs from an earlier play do not carry over.
		dataParcer3 = new SongParcelableMySong();
		for (int i = 0; i < dataSelected.size() ; i++) {
			dbHelper.open();
			dbHelper.addPlaying(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), 0, dataSelected.get(i).getArtistName(), 0, "", dataSelected.get(i).getAlbumId(), 
					dataSelected.get(i).getAlbumName(), dataSelected.get(i).getPlaytime(), 1, i);
			dbHelper.close();
			SongList s = new SongList(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), dataSelected.get(i).getArtistName(), 
					dataSelected.get(i).getAlbumName(), null, dataSelected.get(i).getAlbumId(), dataSelected.get(i).getPlaytime(), 
					dataSelected.get(i).getSlfLyricYN());
    		
    		dataParcer3.add(s);
		}	
		
		LogWrapper.d(TAG, "TextLyric = "+dataSelected.get(0).getSlfLyricYN());
        bundle.putParcelable("dataParcer", dataParcer3);
        Intent myIntent = new Intent(SearchByAlbum.this, SongDetail.class);
        myIntent.putExtras(bundle);
        SearchByAlbum.this.startActivity(myIntent);
    }
    
    /**
     * Uses the userId cached in onCreate: zero or less starts the Login flow, otherwise
     * DownloadBox gets the given list, or the field when null is passed.
     */
    private void showDownloadBox(ArrayList<DataList> dataSelected) {
    	if (dataSelected == null) {
    		dataSelected = this.dataSelected;
    	}

		if (userId <=0) {
			 new Login(this,SearchByAlbum.this, MainSwitch.class, 0, null);
		} else {
			 new DownloadBox(dataSelected, this, SearchByAlbum.this, userId);
		}
	}
    
    /**
     * Same login check as showDownloadBox; a logged-in user gets the songs added to a local
     * playlist through menuFunction, passing the playList and songId fields.
     */
    private void showAddPlaylist(ArrayList<DataList> dataSelected) {
    	if (dataSelected == null) {
    		dataSelected = this.dataSelected;
    	}

		if (userId <=0) {
			 new Login(this,SearchByAlbum.this, MainSwitch.class, 0, null);
		} else {
			 menuFunction.doMenuAddToLocalPlaylist(RealTime.class, playList, dataSelected, songId);
		}
	}
    
    
	/**
	 * Re-enables scroll paging; the scroll listener clears it again each time it starts a page
	 * request.
	 */
	public void setIsLoadMore (boolean isLoadMore) 
	{
		this.isLoadMore = isLoadMore;
	}
    /**
     * Adds four items; the order values 0, 6, 8 and 7 place About (7) before Close (8).
     */
    public void populateMenu(Menu menu) {

		menu.setQwertyMode(true);

		MenuItem mnu1 = menu.add(0, Menu5, 0, "Melon");
		mnu1.setAlphabeticShortcut('m');
		mnu1.setIcon(R.drawable.menu_melon);

		MenuItem mnu3 = menu.add(0, Menu7, 6, "Setting");
		mnu3.setNumericShortcut('n');
		mnu3.setIcon(R.drawable.setting_icon);

		MenuItem mnu2 = menu.add(0, Menu8, 8, "Close");
		mnu2.setNumericShortcut('c');
		mnu2.setIcon(R.drawable.menu_close);

		MenuItem mnu4 = menu.add(0, Menu9, 7, "About");
		mnu4.setNumericShortcut('a');
		mnu4.setIcon(R.drawable.iconmelon);

	}

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // Delegates to the superclass's menu creation each time the menu is prepared.
        boolean result = super.onCreateOptionsMenu(menu);
        return result;
    }

    /**
     * Returns true for the four known ids after running the matching menuFunction action, and
     * false for any other id so the caller can fall back.
     */
    public boolean applyMenuChoice(MenuItem item) {
    	boolean result = true;
    	
		switch (item.getItemId()) {
		// Goto melon main view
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
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
	    switch (item.getItemId()) {
		case android.R.id.home:
	        onBackPressed();
	        break;
		default:
			if (!applyMenuChoice(item))
				ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	 }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
   @Override
    protected void onResume() {
        super.onResume();
       
    }
}
