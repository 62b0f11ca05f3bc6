/*
 * Shows the logged-in user's playlists in pages of twenty and lets the user open, rename, delete
 * or share them. onCreate reads the user id and login status from the "login" preferences and
 * starts a MelonTaskArray2 for the first page. It then wires list taps, the prev/next footer
 * buttons and the bottom navigation bar. Both paging buttons share the offset and limit fields and
 * rebuild the request from them. Rename, delete, share and the options menu actions are all passed
 * to one MenuFunction built from the same user id and status.
 */
package com.lorvidor.http;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvidor.bean.DataList;
import com.lorvidor.bean.SongAdapter;
import com.lorvidor.bean.SongParcelable;
import com.lorvidor.fermyth.utilities.clickListener;
import com.lorvidor.http.Melon.ClientType;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.task.MelonTaskArray2;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class MyPlayList extends BaseActivity {

    private static final String TAG = "MyPlaylist";
    ArrayList<DataList> names = new ArrayList<DataList>();
    ArrayList<DataList> dataSelected = new ArrayList<DataList>();
    ArrayList<DataList> playList = new ArrayList<DataList>();
    Button buttonNext, buttonPrev;
    SharedPreferences pref;
    SongAdapter adapter1;
    ListView lv;
    /**
     * Options menu ids; applyMenuChoice matches the same constants, so an item given a new id in
     * populateMenu also needs a matching case there.
     */
    public static final int Menu1 = Menu.FIRST+1;
    public static final int Menu2 = Menu.FIRST+2;
    public static final int Menu6 = Menu.FIRST+6;
    public static final int Menu7 = Menu.FIRST+7;
    public static final int Menu8 = Menu.FIRST+8;
    int userId;
    int logStatus;
    EditText playListName;
    EditText user;
    EditText password;
    AlertDialog alert;
    /**
     * Paging window: offset is the index of the first playlist requested and limit is the page
     * size. Both paging listeners move offset by limit. The first request sends only limit, so it
     * starts at offset 0.
     */
    int offset = 0;
    int limit = 20;
    ProgressDialog dialog;
    MenuFunction menuFunction;
    String songId;
    boolean selectAll = false;
    SongParcelable dataParcer = new SongParcelable();
    boolean downloaded = false;
    ByteArrayBuffer baf = new ByteArrayBuffer(50);

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //GET RID OF THE WINDOW TITLE AT TOP
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.songlist_playlist);

        //TEXT VIEW TITLE
        final TextView title = (TextView) findViewById(R.id.title_list);
        title.setText("MelOn Playlist");

        lv = (ListView) findViewById(R.id.listSong);

        //MENGECEK LOGIN STATUS
        pref = this.getSharedPreferences("login", Context.MODE_PRIVATE);

        // A missing preference gives 0 for both values, and that 0 user id then goes into the
        // playlist URL and into MenuFunction.
        userId = pref.getInt("userId", 0);
        logStatus = pref.getInt("logStatus", 0);
        menuFunction = new MenuFunction(this, this, userId, logStatus);

        //FUNGSI PREV NEXT BUTTON
        LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer holding the prev/next buttons is added to the list before the buttons are
        // looked up, and both buttons are hidden later in this method.
        View footerView = layoutInflater.inflate(R.layout.btn_nextprev, null, false);
        lv.addFooterView(footerView);
        buttonNext = (Button) findViewById(R.id.next);
        buttonPrev = (Button) findViewById(R.id.prev);

        //FUNGSI LOAD PLAYLIST USER
        final MelonTaskArray2 task = new MelonTaskArray2(MyPlayList.this,MyPlayList.this,lv,names,TAG,new Button[] {buttonPrev,buttonNext},new int[] {offset,limit});
        // The first request carries "&limit=20" and no offset. The task gets the list view, the
        // names list, both paging buttons and the current offset and limit. Both paging listeners
        // repeat this construction, so a change to its arguments must be made in all three places.
        Utils.executeTask(task,new Object[]{"http://203.0.113.10:8000/mapi/"+userId+"/playlists","&limit="+limit,ClientType.CU});

        registerForContextMenu(lv);
        //CONTEXT MENU

        /* User Listener */
        lv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
                Object o = arg0.getAdapter().getItem(position);
                DataList pilihan = (DataList) o;

                Bundle bundle = new Bundle();
                // logMenu stays 1 for the user's own playlists and becomes 0 when either the scrap
                // or the shared flag is "Y", ignoring case. The same test disables the context
                // menu actions in onCreateContextMenu.
                int logMenu = 1;
                if(pilihan.getScrapPlaylistYN().equalsIgnoreCase("Y") || pilihan.getSharedPlaylistYN().equalsIgnoreCase("Y"))
                    logMenu = 0;
                bundle.putInt("logMenu", logMenu);
                bundle.putInt("playListId", pilihan.getPlaylistId());
                LogWrapper.d(TAG, "Playlist ID = " + pilihan.getPlaylistId());
                bundle.putInt("userId", userId);
                bundle.putInt("logStatus", logStatus);
                bundle.putString("logtitle", pilihan.getPlaylistName());
                // This screen always passes shared as 0, whatever the playlist's own shared flag
                // says; that flag only affects logMenu.
                bundle.putInt("shared", 0);

                LogWrapper.d(TAG, "Scrap = "+pilihan.getScrapPlaylistYN()+" ;Shared = "+pilihan.getSharedPlaylistYN());
                Intent myIntent = new Intent(view.getContext(),
                        SongByPlayList.class);
                myIntent.putExtras(bundle);
                startActivityForResult(myIntent, 0);
            }
        });

        //FUNGSI NEXT PAGE PAGING PLAYLIST L1
        buttonNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example with limit 20: offset 0 becomes 20. The second page is requested only if
                // 20 is below the total size reported by the task created in onCreate, not by any
                // later page task.
                offset += limit;
                if(offset<task.getTotalSize()){
                    // This local task shadows the one from onCreate, so the bound check above
                    // keeps reading the first task's total.
                    MelonTaskArray2 task = new MelonTaskArray2(MyPlayList.this,MyPlayList.this,lv,names,TAG,new Button[] {buttonPrev,buttonNext},new int[] {offset,limit});
                    Utils.executeTask(task,new Object[]{"http://203.0.113.10:8000/mapi/"+userId+"/playlists","&limit="+limit+"&offset="+offset,ClientType.CU});
                }
            }
        });
        buttonNext.setVisibility(View.GONE);

        //FUNGSI PREV ATAU PAGING PLAYLIST L1
        buttonPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: offset 20 becomes 0, which passes the check and reloads the first page
                // with "&offset=0".
                offset -= limit;
                if(offset>=0){
                    MelonTaskArray2 task = new MelonTaskArray2(MyPlayList.this,MyPlayList.this,lv,names,TAG,new Button[] {buttonPrev,buttonNext},new int[] {offset,limit});
                    Utils.executeTask(task,new Object[]{"http://203.0.113.10:8000/mapi/"+userId+"/playlists","&limit="+limit+"&offset="+offset,ClientType.CU});
                }
            }
        });

        buttonPrev.setVisibility(View.GONE);

        //ON CLICK MENU BAWAH
        clickListener cl = new clickListener(getApplicationContext(),this);
        // The shared navigation listener gets the same user id and login status, so each bottom
        // button can act for this user.
        cl.setUserLog(userId, logStatus);

        Button buttonHome = (Button)findViewById(R.id.homeList);
        buttonHome.setOnClickListener(cl);
        Button buttonLibrary = (Button)findViewById(R.id.libraryList);
        buttonLibrary.setOnClickListener(cl);
        Button buttonPlayList = (Button)findViewById(R.id.playlistList);
        buttonPlayList.setOnClickListener(cl);
        Button buttonSetting = (Button)findViewById(R.id.settingList);
        buttonSetting.setOnClickListener(cl);
        Button buttonSearch = (Button)findViewById(R.id.searchList);
        buttonSearch.setOnClickListener(cl);
    }

    /**
     * Builds three playlist actions for the long-pressed row. All three use group 0 and the list
     * view's id, so onContextItemSelected can tell them apart only by title.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        Object o = lv.getAdapter().getItem(info.position);
        DataList pilihan = (DataList) o;
        menu.setHeaderTitle("Playlist Action");

        menu.add(0, v.getId(), 0, "Rename Playlist");
        menu.add(0, v.getId(), 1, "Delete Playlist");
        menu.add(0, v.getId(), 2, "Share Playlist");

        // The items are disabled by index 0, 1 and 2, which matches the order they were added
        // above.
        if(pilihan.getScrapPlaylistYN().equalsIgnoreCase("Y") || pilihan.getSharedPlaylistYN().equalsIgnoreCase("Y")){
            menu.getItem(0).setEnabled(false);
            menu.getItem(1).setEnabled(false);
            menu.getItem(2).setEnabled(false);
        }
    }

    /**
     * Looks up the row again from the menu info position and dispatches on the item title. The
     * strings must stay identical to the labels in onCreateContextMenu; otherwise the item falls
     * through and false is returned.
     */
    public boolean onContextItemSelected(MenuItem item) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        Object o = lv.getAdapter().getItem(info.position);
        DataList pilihan = (DataList) o;
        if (item.getTitle() == "Rename Playlist") {
            menuFunction.doMenuRenamePlaylist(pilihan.getPlaylistId(),pilihan.getPlaylistName());
        } else if (item.getTitle() == "Delete Playlist") {
            menuFunction.doMenuDeletePlaylist(pilihan.getPlaylistId());
        } else if (item.getTitle() == "Share Playlist") {
            menuFunction.doMenuSharePlaylist(pilihan.getPlaylistId(), MyPlayList.class);
        } else {
            return false;
        }
        return true;
    }

    /* Creates the menu items */
    public void populateMenu(Menu menu) {
        // The order arguments 0, 1, 5, 6 and 7 set the display order; the gaps leave no item in
        // between.
        menu.setQwertyMode(true);
        MenuItem mnu1 = menu.add(0, Menu1, 0, "MelOn");
        {
            mnu1.setAlphabeticShortcut('d');
            mnu1.setIcon(R.drawable.menu_melon);
        }

        MenuItem mnu2 = menu.add(0, Menu2, 1, "Create Playlist");
        {
            mnu2.setAlphabeticShortcut('b');
            mnu2.setIcon(R.drawable.menu_createnewlist);
        }

        MenuItem mnu6 = menu.add(0, Menu6, 5, "Setting");
        {
            mnu6.setAlphabeticShortcut('p');
            mnu6.setIcon(R.drawable.setting_icon);
        }
        MenuItem mnu7 = menu.add(0, Menu7, 6, "About");
        {
            mnu7.setNumericShortcut('a');
            mnu7.setIcon(R.drawable.iconmelon);
        }
        MenuItem mnu8 = menu.add(0, Menu8, 7, "Close");
        {
            mnu8.setNumericShortcut('c');
            mnu8.setIcon(R.drawable.menu_close);
        }
    }

    /* Rebuilds the menu items each time the menu is shown */
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared first because populateMenu adds every item again each time the menu
        // is prepared. The method then returns the result of super.onCreateOptionsMenu, not
        // super.onPrepareOptionsMenu.
        menu.clear();
        populateMenu(menu);
        return (super.onCreateOptionsMenu(menu));
    }

    public boolean applyMenuChoice(MenuItem item) {
        switch (item.getItemId()) {
            case Menu1:
                menuFunction.doMenuMelon(); return true;
            case Menu2:
                menuFunction.doMenuCreatePlaylist(getClass()); return true;
            case Menu6:
                menuFunction.doMenuSetting(); return true;
            case Menu7:
                menuFunction.doMenuAbout(); return true;
            case Menu8:
                menuFunction.doMenuClose(); return true;
        }
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids that applyMenuChoice does not know fall back to the superclass handling.
        return applyMenuChoice(item) || super.onOptionsItemSelected(item);
    }
}
