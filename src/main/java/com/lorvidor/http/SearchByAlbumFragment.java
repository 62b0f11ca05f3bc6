/*
 * Shows album search results in a list that loads more pages as the user scrolls, and lets the
 * user select rows to download or play. onCreateView reads the keyword and page size, starts the
 * first SearchTask, and wires up the listeners. Each SearchTask is handed the same names and
 * dataSelected lists and the shared adapter, plus this fragment. Paging is gated by isLoadMore and
 * by the current task's status. searchKeyword restarts the search from offset 0 and cancels any
 * task still running.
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
import com.lorvidor.bean.SongAdapterSearchAlbum;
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

public class SearchByAlbumFragment extends Fragment {
    /**
     * Options menu item ids, offset from Menu.FIRST. applyMenuChoice switches on these same
     * values.
     */
    public static final int Menu5 = (Menu.FIRST + 5);
    public static final int Menu7 = (Menu.FIRST + 7);
    public static final int Menu8 = (Menu.FIRST + 8);
    public static final int Menu9 = (Menu.FIRST + 9);
    private static final String TAG = "Search";
    /**
     * Created only when still null, so the same adapter, bound to names, is kept if the view is
     * created again.
     */
    SongAdapterSearchAlbum adapter;
    private String albumName;
    private ImageButton buttonAdd;
    private ImageButton buttonDownload;
    private Button buttonNext;
    private ImageButton buttonPlay;
    private Button buttonPrev;

    private CheckBox checkboxall;
    private TodoDbAdapter dbHelper;
    private String keyword;
    private String keywordMapi;
    private int logStatus;
    private ListView lv;

    private MenuFunction menuFunction;
    private SharedPreferences pref;

    private String songId;

    private SearchTask task;
    private int userId;

    /**
     * Rows shown in the list; the adapter and every SearchTask are given this same list instance.
     */
    private ArrayList<DataList> names = new ArrayList();
    /**
     * Rows the user has selected. It is filled through menuFunction and the tasks, and read by the
     * download and play buttons.
     */
    private ArrayList<DataList> dataSelected = new ArrayList();
    private ArrayList<DataList> playList = new ArrayList();

    /**
     * Offset of the page last requested. It starts at 0 and grows by limit for each page loaded on
     * scroll.
     */
    private int offset = 0;
    private int limit = 20;
    private int searchBy = 1;
    private int bit = 128;
    
    /**
     * True while another page may be requested. The scroll listener sets it false before starting
     * a page; setIsLoadMore and searchKeyword set it back to true.
     */
    boolean isLoadMore = true;

    public static SearchByAlbumFragment newInstance() {
        SearchByAlbumFragment fragment = new SearchByAlbumFragment();
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.dbHelper = new TodoDbAdapter(getActivity());
        this.pref = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);

        View rootView = inflater.inflate(R.layout.songlistsearch, container, false);

        // Element 0 of the stored setting becomes the page size and element 1 becomes bit.
        int[] setting = Setting.getSetting(getActivity());
        this.limit = setting[0];
        this.bit = setting[1];
       
        this.lv = ((ListView) rootView.findViewById(R.id.listSong));

        // The footer is added to the list but kept GONE, so it still counts in the list's
        // totalItemCount seen by the scroll listener.
        View footerView = ((LayoutInflater) getActivity().getApplicationContext().getSystemService("layout_inflater")).inflate(R.layout.btn_nextprev, null, false);
        
        lv.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        this.buttonNext = ((Button) rootView.findViewById(R.id.next));
        this.buttonPrev = ((Button) rootView.findViewById(R.id.prev));
        this.buttonDownload = ((ImageButton) rootView.findViewById(R.id.btn_download));
        this.buttonAdd = ((ImageButton) rootView.findViewById(R.id.btn_add));
        this.buttonPlay = ((ImageButton) rootView.findViewById(R.id.btn_play2));
        // 4 and 8 are View.INVISIBLE and View.GONE, so download starts hidden and add never shows.
        this.buttonDownload.setVisibility(4);
        this.buttonAdd.setVisibility(8);
        // Without arguments, keyword stays null and searchBy keeps its default of 1.
        Bundle bundle = getArguments();
        this.pref = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        this.userId = this.pref.getInt("userId", 0);
        this.logStatus = this.pref.getInt("logStatus", 0);
        if (bundle != null) {
            this.searchBy = bundle.getInt("searchBy", 0);
            this.keyword = bundle.getString("keyword", "");
            this.albumName = bundle.getString("albumName", "");
           
        }

        this.menuFunction = new MenuFunction(getActivity(), getActivity(), this.userId, this.logStatus);
        // Replaces a missing keyword with an empty string so that the trim and equals calls below
        // have a non-null value.
        if (keyword == null) {
            this.keyword = "";
        }

        this.offset = 0;
        // The page size sent with requests is the one the stored setting gave.
        this.limit = setting[0];

        try {
            // The trimmed keyword is URL-encoded as UTF-8, so " red hot " becomes "red+hot". If
            // UTF-8 were reported unsupported, an empty keyword would be sent.
            this.keywordMapi = URLEncoder.encode(this.keyword.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.keywordMapi = "";
        }

        LogWrapper.d(TAG, new StringBuilder().append("Keyword = ").append(this.keywordMapi).toString());
        if (this.adapter == null) {
            this.adapter = new SongAdapterSearchAlbum(getActivity(), this.names, false, false, this.offset);
        }

        // No request is made for an empty keyword, so task stays null and the scroll listener will
        // not page until searchKeyword runs.
        if (!this.keyword.equals("")) {
            this.task = new SearchTask(getActivity(), getActivity(), this.lv, this.names, this.dataSelected, new Button[]{this.buttonPrev, this.buttonNext}, new int[]{this.offset, this.limit}, "search_album", this.adapter, false,this);
            // The query string starts with "&" and carries keyword, limit and offset. With limit
            // 20 the first request is "&keyword=red+hot&limit=20&offset=0".
            Utils.executeTask(this.task, new Object[]{"http://203.0.113.10:8000/mapi/search/integration/album", new StringBuilder().append("&keyword=").append(this.keywordMapi).append("&limit=").append(this.limit).append("&offset=").append(this.offset).toString(), Melon.ClientType.C});
        }
        this.checkboxall = ((CheckBox) rootView.findViewById(R.id.checkbox2));
        
        this.checkboxall.setChecked(false);
        this.checkboxall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox chk = (CheckBox) v;
                LogWrapper.d(SearchByAlbumFragment.TAG, new StringBuilder().append("Name Size : ").append(SearchByAlbumFragment.this.names.size()).toString());
                // Proceeds only when the click came from the select-all checkbox itself.
                if (chk.getId() != R.id.checkbox2) {
                    return;
                }
                // Unchecking clears the whole selection and hides download and play once nothing
                // is left selected. Checking selects every row and shows both buttons if anything
                // got selected.
                if (!chk.isChecked()) {
                    chk.setChecked(false);
                    SearchByAlbumFragment.this.menuFunction.doMenuDeselectAll(SearchByAlbumFragment.this.dataSelected, SearchByAlbumFragment.this.names, SearchByAlbumFragment.this.lv);
                    if (SearchByAlbumFragment.this.dataSelected.size() == 0) {
                        SearchByAlbumFragment.this.buttonDownload.setVisibility(View.INVISIBLE);
                        SearchByAlbumFragment.this.buttonPlay.setVisibility(View.INVISIBLE);
                    }
                } else {
                    chk.setChecked(true);
                    SearchByAlbumFragment.this.menuFunction.doMenuSelectAll(SearchByAlbumFragment.this.dataSelected, SearchByAlbumFragment.this.names, SearchByAlbumFragment.this.lv);
                    if (SearchByAlbumFragment.this.dataSelected.size() > 0) {
                        SearchByAlbumFragment.this.buttonDownload.setVisibility(View.VISIBLE);
                        SearchByAlbumFragment.this.buttonPlay.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        this.buttonNext.setVisibility(8);
        this.buttonPrev.setVisibility(8);
        this.buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
        this.buttonPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            RelativeLayout rowLayout;

            // Opening a row starts SearchByAlbum for that album, with the album name as keyword,
            // its albumId, and searchBy set to 2.
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                Adapter adapter = (Adapter) arg0.getAdapter();
                Object o = adapter.getItem(position);
                DataList pilihan = (DataList) o;
                if (view != null) {

                    Bundle bundle = new Bundle();
                    bundle.putString("keyword", pilihan.getAlbumName());
                    bundle.putInt("albumId", pilihan.getAlbumId());
                    bundle.putInt("userId", userId);
                    bundle.putInt("searchBy", 2);
                    bundle.putInt("logStatus", logStatus);
                    Intent myIntent = new Intent(getActivity(), SearchByAlbum.class);
                    myIntent.putExtras(bundle);
                    startActivity(myIntent);
                }
            }
        });
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Load the next page once the end of the list is visible
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Paging needs an earlier task to exist, isLoadMore to be true, and the current
                // task not to be running. This keeps a second page request from starting on every
                // scroll event.
                if ((lastInScreen == totalItemCount) && (task != null) && (isLoadMore) && (task.getStatus() != AsyncTask.Status.RUNNING)) {
                    // Cleared before the request so that further scroll events do nothing until
                    // the flag is set back to true.
                    isLoadMore = false;
                    // Advances to the next page; with limit 20 the offsets go 0, 20, 40, and so
                    // on.
                    offset += limit;
                    // Unlike the first search, this passes true as the task's boolean argument,
                    // along with the advanced offset.
                    task = new SearchTask(getActivity(), getActivity(), lv, names, dataSelected, new Button[]{buttonPrev, buttonNext}, new int[]{offset, limit}, "search_album", adapter, true,SearchByAlbumFragment.this);
                    Utils.executeTask(task, new Object[]{"http://203.0.113.10:8000/mapi/search/integration/album", new StringBuilder().append("&keyword=").append(keywordMapi).append("&limit=").append(limit).append("&offset=").append(offset).toString(), Melon.ClientType.C});
                }
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        this.buttonDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Reads the user id fresh from the "login" preferences at click time rather than
                // using the userId field read at view creation.
                int fromUserId = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE).getInt("userId", 0);

                // A stored id of 0 or less opens Login instead of the download box.
                if (fromUserId <= 0) {
                    new Login(SearchByAlbumFragment.this.getActivity(), SearchByAlbumFragment.this.getActivity(), RealTime.class, 0, null);
                } else {
                    new DownloadBox(SearchByAlbumFragment.this.dataSelected, SearchByAlbumFragment.this.getActivity(), SearchByAlbumFragment.this.getActivity(), getActivity().getSharedPreferences("login", Context.MODE_PRIVATE).getInt("userId", 0));
                }
            }
        });
        this.buttonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Playing needs at least one selected row; the bundle below describes only the
                // first one.
                if (SearchByAlbumFragment.this.dataSelected.isEmpty()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("userId", SearchByAlbumFragment.this.userId);
                bundle.putInt("logStatus", SearchByAlbumFragment.this.logStatus);
                bundle.putInt("pos", 0);
                bundle.putInt("songId", ((DataList) SearchByAlbumFragment.this.dataSelected.get(0)).getSongId());
                bundle.putInt("albumID", ((DataList) SearchByAlbumFragment.this.dataSelected.get(0)).getAlbumId());
                bundle.putInt("playTime", ((DataList) SearchByAlbumFragment.this.dataSelected.get(0)).getPlaytime());
                bundle.putInt("restart", 1);
                bundle.putInt("streaming", 1);
                bundle.putString("songName", ((DataList) SearchByAlbumFragment.this.dataSelected.get(0)).getSongName());
                bundle.putString("albumName", ((DataList) SearchByAlbumFragment.this.dataSelected.get(0)).getAlbumName());
                bundle.putString("artistName", ((DataList) SearchByAlbumFragment.this.dataSelected.get(0)).getArtistName());
                // The playing table is emptied first, so afterwards it holds exactly the current
                // selection.
                SearchByAlbumFragment.this.dbHelper.open();
                SearchByAlbumFragment.this.dbHelper.deleteAllPlaying();
                SearchByAlbumFragment.this.dbHelper.close();
                // Each selected row is stored with its index i as its position, keeping the
                // selection order. The database is opened and closed around every insert.
                for (int i = 0; i < SearchByAlbumFragment.this.dataSelected.size(); i++) {
                    SearchByAlbumFragment.this.dbHelper.open();
                    SearchByAlbumFragment.this.dbHelper.addPlaying(((DataList) SearchByAlbumFragment.this.dataSelected.get(i)).getSongId(), ((DataList) SearchByAlbumFragment.this.dataSelected.get(i)).getSongName(), 0, ((DataList) SearchByAlbumFragment.this.dataSelected.get(i)).getArtistName(), 0, "", ((DataList) SearchByAlbumFragment.this.dataSelected.get(i)).getAlbumId(), ((DataList) SearchByAlbumFragment.this.dataSelected.get(i)).getAlbumName(), ((DataList) SearchByAlbumFragment.this.dataSelected.get(i)).getPlaytime(), 1, i);
                    SearchByAlbumFragment.this.dbHelper.close();
                }
                LogWrapper.d(SearchByAlbumFragment.TAG, new StringBuilder().append("TextLyric = ").append(((DataList) SearchByAlbumFragment.this.dataSelected.get(0)).getSlfLyricYN()).toString());
                // SongDetail gets pos 0 with restart and streaming set to 1, matching the first
                // row stored above.
                Intent myIntent = new Intent(SearchByAlbumFragment.this.getActivity(), SongDetail.class);
                myIntent.putExtras(bundle);
                SearchByAlbumFragment.this.startActivity(myIntent);
            }
        });
        return rootView;
    }
    
    /**
     * Lets a SearchTask, which receives this fragment, allow paging again after it finishes.
     */
    public void setIsLoadMore(boolean isLoadMore){
    	this.isLoadMore = isLoadMore;
    }

    /**
     * Starts a fresh search for a new keyword. It clears the selection, resets offset to 0, and
     * re-enables paging. The names list is not cleared here.
     */
    public void searchKeyword(String keyword,boolean isShowProgress) {
        this.keyword = keyword;
        this.dataSelected.clear();
        this.offset = 0;
        this.isLoadMore = true;
     
        try {
            this.keywordMapi = URLEncoder.encode(keyword.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.keywordMapi = "";
        }
        LogWrapper.d(TAG, new StringBuilder().append("Keyword = ").append(this.keywordMapi).toString());

        // Cancels a task still running so that its results do not arrive after the new search has
        // started.
        if (this.task != null) {
            this.task.cancel(true);
        }
        this.task = new SearchTask(getActivity(), getActivity(), this.lv, this.names, this.dataSelected, new Button[]{this.buttonPrev, this.buttonNext}, new int[]{this.offset, this.limit}, "search_album", this.adapter, false,this);
        // Whether a progress indicator is shown is up to the caller, which the initial search in
        // onCreateView never sets.
        this.task.isShowProgress = isShowProgress;
        Utils.executeTask(this.task, new Object[]{"http://203.0.113.10:8000/mapi/search/integration/album", new StringBuilder().append("&keyword=").append(this.keywordMapi).append("&limit=").append(this.limit).append("&offset=").append(this.offset).toString(), Melon.ClientType.C});
    }

    /**
     * Adds four items with their shortcuts and icons. The order arguments (0, 6, 7, 8) put About
     * before Close, even though Close is added first.
     */
    public void populateMenu(Menu menu) {
        menu.setQwertyMode(true);

        MenuItem mPlayMenu = menu.add(0, Menu5, 0, "Melon");

        mPlayMenu.setAlphabeticShortcut('m');
        mPlayMenu.setIcon(R.drawable.menu_melon);


        MenuItem mFavMenu = menu.add(0, Menu7, 6, "Setting");
        mFavMenu.setNumericShortcut('n');
        mFavMenu.setIcon(R.drawable.setting_icon);

        MenuItem mCloseMenu = menu.add(0, Menu8, 8, "Close");
        mCloseMenu.setNumericShortcut('c');
        mCloseMenu.setIcon(R.drawable.menu_close);

        MenuItem mAboutMenu = menu.add(0, Menu9, 7, "About");
        mAboutMenu.setNumericShortcut('a');
        mAboutMenu.setIcon(R.drawable.iconmelon);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared before it is filled again, so repeated preparation does not add the
        // items twice.
        menu.clear();
        populateMenu(menu);
    }

    /**
     * Runs the MenuFunction action for a known id and returns true. Any other id returns false, so
     * onOptionsItemSelected falls back to the superclass.
     */
    public boolean applyMenuChoice(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case Menu5:
                this.menuFunction.doMenuMelon();
                break;
            case Menu7:
                this.menuFunction.doMenuSetting();
                break;
            case Menu8:
                this.menuFunction.doMenuClose();
                break;
            case Menu9:
                this.menuFunction.doMenuAbout();
                break;
            default:
                result = false;
        }
        return result;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (applyMenuChoice(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancels any search still in flight so that it stops when the fragment is destroyed.
        if (task != null)
            task.cancel(true);
    }
}
