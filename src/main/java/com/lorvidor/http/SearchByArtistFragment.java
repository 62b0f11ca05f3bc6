/*
 * Shows artist search results as a list that grows page by page, using the page size and bitrate
 * read from stored settings. onCreateView URL-encodes the keyword from the arguments and starts a
 * SearchTask that fills the shared names list through one adapter. Scrolling to the end raises
 * offset by limit and starts another task, with the isLoadMore flag keeping requests from
 * overlapping. searchKeyword restarts the search from offset 0. Rows checked through the
 * select-all box are collected in dataSelected, which feeds the download dialog and the play
 * queue; tapping an artist opens SearchByAlbum for that artist.
 */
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
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorvidor.bean.DataList;
import com.lorvidor.bean.SongAdapterSearchArtist;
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

public class SearchByArtistFragment extends Fragment {
    
    private CheckBox checkboxall;
    private Button buttonPrev, buttonNext;
    private ImageButton buttonDownload, buttonAdd, buttonPlay;
    private ListView lv;
    private TodoDbAdapter dbHelper;
    /**
     * offset is the index of the first result to request and grows by limit for each page; limit
     * and bit start at 20 and 128 here and are replaced by the stored setting in onCreateView.
     */
    private int offset, limit, logStatus, searchBy, bit, userId;
    private String keyword, keywordMapi, songId, albumName;
    /**
     * names holds every row loaded so far across pages and is handed to the adapter and to each
     * SearchTask, so all of them work on the same list; dataSelected holds the checked rows.
     */
    private ArrayList<DataList> names = new ArrayList<DataList>();
    private ArrayList<DataList> dataSelected = new ArrayList<DataList>();
    private ArrayList<DataList> playList = new ArrayList<DataList>();
    private MenuFunction menuFunction ;
    private SharedPreferences pref;    
    private static final String TAG = "Search";
    SongAdapterSearchArtist adapter;
    /**
     * Gate for scroll-triggered loading: onScroll clears it before each page request and only
     * requests again once it is true.
     */
    boolean isLoadMore;
    private SearchTask task;
    /**
     * Item ids for the options menu; applyMenuChoice switches on these same values.
     */
    public static final int Menu5 =6;
    public static final int Menu7 = 8;public static final int Menu8 = 9;public static final int Menu9 = 10;
    
    public static SearchByArtistFragment newInstance() {
        SearchByArtistFragment fragment = new SearchByArtistFragment();
        return fragment;
    }

    /**
     * Defaults apply until onCreateView reads the stored setting; the constructor takes no
     * arguments, as the framework needs when it recreates a fragment.
     */
    public SearchByArtistFragment() {
        offset = 0;
        limit = 20;
        searchBy = 1;
        bit = 128;
        this.isLoadMore = true;
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        dbHelper = new TodoDbAdapter(getActivity());
        pref = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        View rootView = inflater.inflate(R.layout.songlistsearch, container, false);
        // setting[0] is the page size and setting[1] the bitrate; Setting.getSetting returns 20
        // and 128 when no row is stored.
        int[] setting = Setting.getSetting(getActivity());
        limit  = setting[0];
        bit = setting[1];
        lv = (ListView) rootView.findViewById(R.id.listSong);       
        LayoutInflater layoutInflater   =  (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        // The footer is attached to the list and then hidden, but the list still counts it as a
        // row, which matters for the end-of-list test in onScroll.
        View myView = layoutInflater.inflate(R.layout.btn_nextprev, null, false);
        lv.addFooterView(myView);
        myView.setVisibility(View.GONE);
        buttonNext = (Button) rootView.findViewById(R.id.next);
        buttonPrev = (Button) rootView.findViewById(R.id.prev);
        buttonDownload = (ImageButton)rootView.findViewById(R.id.btn_download);
        buttonAdd = (ImageButton)rootView.findViewById(R.id.btn_add);
        buttonPlay = (ImageButton)rootView.findViewById(R.id.btn_play2);
        // Download stays hidden until the select-all box selects something; the add button takes
        // no space at all.
        buttonDownload.setVisibility(View.INVISIBLE);
        buttonAdd.setVisibility(View.GONE);
        
        // Get user Id and login status from local storage
        Bundle bundle;
        bundle = getArguments();
        pref = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        userId = pref.getInt("userId", 0);
        logStatus = pref.getInt("logStatus", 0);
        // Arguments override searchBy, keyword and albumName; with no arguments keyword stays
        // null, which the guard below handles.
        if(bundle != null){
            searchBy = bundle.getInt("searchBy", 0);
            keyword = bundle.getString("keyword","");
            albumName = bundle.getString("albumName","");
        }
        
        menuFunction = new MenuFunction(getActivity(), getActivity(), userId, logStatus);
        
            // Without this, trim() and equals() below would fail on a null keyword.
            if (keyword == null) keyword = "";
            offset = 0;
            limit = setting[0];
            
            try {
                // The keyword is trimmed and then URL-encoded, so "blue sky " is sent as
                // "blue+sky"; if the encoding fails, an empty keyword is sent.
                keywordMapi = URLEncoder.encode(keyword.trim(), "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                keywordMapi = "";
            }

            LogWrapper.d("Search", "Keyword = " + keywordMapi);
            
            // Created once and reused by every task, so later pages are appended to the same
            // adapter.
            if (adapter == null)
                adapter = new SongAdapterSearchArtist(getActivity(), names, false, false, offset);
            
            // With an empty keyword no request is made and task stays null; onScroll then starts
            // nothing until searchKeyword runs.
            if (!keyword.equals("")) {
                task = new SearchTask(getActivity(), getActivity(), lv, names , dataSelected , new Button[]{buttonPrev,buttonNext} , new int[] {offset, limit} , "search_artist" , adapter, false, this);
                // The query string begins with "&" and carries keyword, limit and offset; the int
                // array given to the task holds copies, so later changes to offset do not affect
                // this task.
                Utils.executeTask(task, new Object[] {"http://203.0.113.10:8000/mapi/search/integration/artist" , "&keyword=" + keywordMapi + "&limit=" + limit + "&offset="+offset  , Melon.ClientType.C});
            }
            checkboxall=(CheckBox)rootView.findViewById(R.id.checkbox2);
            checkboxall.setChecked(false);
            
            checkboxall.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;  
                    LogWrapper.d("Search", "Name Size : " + names.size() );
                    
                    if (cb.getId() == R.id.checkbox2){
                        // Unchecking deselects every row; the buttons are hidden only if the
                        // selection is really empty afterwards.
                        if(cb.isChecked() == false){
                            cb.setChecked(false);
                            menuFunction.doMenuDeselectAll(dataSelected, names, lv);
                            if (dataSelected.size()==0) {
                                buttonDownload.setVisibility(View.INVISIBLE);
                                buttonPlay.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            cb.setChecked(true);
                            
                            // Checking selects every loaded row; the buttons appear only if at
                            // least one row was selected.
                            menuFunction.doMenuSelectAll(dataSelected, names, lv);
                            if (dataSelected.size()>0 ) {
                                buttonDownload.setVisibility(View.VISIBLE);
                                buttonPlay.setVisibility(View.VISIBLE);
                            }
                            
                        }
                    }
                }
            });
                
            // The paging buttons stay hidden, because more results load by scrolling.
            buttonNext.setVisibility(View.GONE);
            buttonPrev.setVisibility(View.GONE);
            
            buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });
            
            buttonPrev.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                }
            });
            
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
          
          RelativeLayout rowLayout;
          
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read through the parent's adapter, because a list with a footer wraps
            // its adapter and positions refer to that wrapper.
            Adapter adapter = parent.getAdapter();   
            Object o = adapter.getItem( position );
            DataList pilihan = (DataList) o;
            if(view!=null){            
              Bundle bundle = new Bundle() ;
              bundle.putString("keyword",pilihan.getArtistName()) ;
              bundle.putInt("artistId",pilihan.getArtistId());
              bundle.putInt("userId", userId);
              // The artist's name is passed as the keyword and searchBy is set to 2 for the album
              // screen.
              bundle.putInt("searchBy", 2);        
              bundle.putInt("logStatus",logStatus);
              Intent myIntent = new Intent(getActivity(), SearchByAlbum.class);            
              myIntent.putExtras(bundle);
              startActivity(myIntent);
            }
          }
        });
        
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 10 plus visibleItemCount 10 equals totalItemCount 20,
                // so the end is reached; the total includes the hidden footer row.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Load the next page once the list is scrolled to its end
                if( (lastInScreen == totalItemCount) && (task != null) && (SearchByArtistFragment.this.isLoadMore) &&
                        (task.getStatus() != AsyncTask.Status.RUNNING)){
                    // The flag is cleared before the request so that the many onScroll calls
                    // during one fling start only one load; offset then moves, e.g. from 0 to 20
                    // when limit is 20.
                    setIsLoadMore(false);
                    offset += limit;
                    task = new SearchTask(getActivity(), getActivity(), lv, names, dataSelected, new Button[]{buttonPrev, buttonNext} , new int[] {offset, limit} , "search_artist" , adapter, true, SearchByArtistFragment.this);
                    Utils.executeTask(task, new Object[]{"http://203.0.113.10:8000/mapi/search/integration/artist" , "&keyword=" + keywordMapi + "&limit=" + limit + "&offset="+offset, Melon.ClientType.C});
                }
            }
        });
            
        buttonDownload.setOnClickListener( new View.OnClickListener() {
                
            @Override
            public void onClick(View arg0) {
                // The user id is read again from preferences at click time, so a login made after
                // the screen opened counts; an id of 0 or less starts the login flow instead.
                if (getActivity().getSharedPreferences("login", Context.MODE_PRIVATE).getInt("userId", 0) <= 0) {
                    new Login(getActivity(), getActivity(), RealTime.class, 0, null);
                } else {
                    new DownloadBox(dataSelected, getActivity(), getActivity(), getActivity().getSharedPreferences("login", Context.MODE_PRIVATE ).getInt("userId", 0));
                }
            }
        });
        
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // Without this guard, dataSelected.get(0) below would fail when nothing is
                // selected.
                if (dataSelected.isEmpty()) return;
                Bundle bundle = new Bundle() ;
                bundle.putInt("userId",userId);
                bundle.putInt("logStatus",logStatus);
                
                // The bundle describes the first selected song, which starts playing at position
                // 0.
                bundle.putInt("pos",0);
                bundle.putInt("songId",dataSelected.get(0).getSongId()) ;
                bundle.putInt("albumID",dataSelected.get(0).getAlbumId()) ;
                bundle.putInt("playTime",dataSelected.get(0).getPlaytime()) ;
                bundle.putInt("restart", 1);
                bundle.putInt("streaming",1);
                bundle.putString("songName",dataSelected.get(0).getSongName()) ;
                bundle.putString("albumName",dataSelected.get(0).getAlbumName()) ;
                bundle.putString("artistName",dataSelected.get(0).getArtistName()) ;
                // The playing queue is emptied first, then each selected song is added with its
                // index i as its position, so the queue follows selection order.
                dbHelper.open();
                dbHelper.deleteAllPlaying();
                dbHelper.close();
                for (int i=0;i<dataSelected.size();i++){
                    dbHelper.open();
                    dbHelper.addPlaying (dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(), 0, 
                            dataSelected.get(i).getArtistName(), 0, "",dataSelected.get(i).getAlbumId(),
                            dataSelected.get(i).getAlbumName(),dataSelected.get(i).getPlaytime(), 1, i);
                    dbHelper.close();
                }
                
                LogWrapper.d("Search", "TextLyric = " + dataSelected.get(0).getSlfLyricYN());
                Intent myIntent = new Intent(getActivity(), SongDetail.class);
                myIntent.putExtras(bundle);
                startActivity(myIntent);
            }
        });
        return rootView;
    }

    /**
     * The flag is set to false only by onScroll and set to true by the constructor and
     * searchKeyword; this public setter is the way in for any code that holds the fragment,
     * including each SearchTask it is passed to.
     */
    public void setIsLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    /**
     * A new search drops the selection, goes back to offset 0 and allows paging again, then
     * encodes the keyword the same way onCreateView does.
     */
    public void searchKeyword(final String keyword, boolean isShowProgress) {
        this.keyword = keyword;
        dataSelected.clear();
        offset = 0;
        isLoadMore = true;
        try {
            this.keywordMapi = URLEncoder.encode(keyword.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.keywordMapi = "";
        }
        LogWrapper.d(TAG, "Keyword = " + this.keywordMapi);
        task = new SearchTask(getActivity(), getActivity(), lv, names, dataSelected,
                new Button[]{buttonPrev, buttonNext}, new int[] {offset, limit} , "search_artist" , adapter, false, SearchByArtistFragment.this);
        // Whether a progress indicator shows is set on the task after it is built and before it
        // runs.
        task.isShowProgress = isShowProgress;
        Utils.executeTask(task, new Object[]{"http://203.0.113.10:8000/mapi/search/integration/artist" , "&keyword=" +  keywordMapi + "&limit=" + limit + "&offset="+offset, Melon.ClientType.C});  
    }

    /**
     * Items are sorted by their order argument (0, 6, 7, 8), so About appears before Close even
     * though Close is added first.
     */
    public void populateMenu(Menu menu) {

        menu.setQwertyMode(true);
        
                MenuItem item5 = menu.add(0, Menu5, 0, "Melon");
                item5.setAlphabeticShortcut('m');
                item5.setIcon(R.drawable.menu_melon);
                
                MenuItem item7 = menu.add(0, Menu7, 6, "Setting");
                item7.setNumericShortcut('n');
                item7.setIcon(R.drawable.setting_icon);
                MenuItem item8 = menu.add(0, Menu8, 8, "Close");
                item8.setNumericShortcut('c');
                item8.setIcon(R.drawable.menu_close);
                MenuItem item9 = menu.add(0, Menu9, 7, "About");
                item9.setNumericShortcut('a');
                item9.setIcon(R.drawable.iconmelon);
            
        }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared first so that each prepare call does not add the items again.
        menu.clear();
        populateMenu(menu);
    }

    /**
     * Returns true only for the four ids above, so onOptionsItemSelected can hand every other item
     * to the superclass.
     */
    public boolean applyMenuChoice(final MenuItem item) {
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
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection   
        return applyMenuChoice(item) || super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a search that is still running when the fragment is destroyed; task is null if
        // no search ever started.
        if (task != null) {
            task.cancel(true);
        }
    }
}
