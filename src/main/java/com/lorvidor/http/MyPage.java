/*
 * Activity for the My Page screen: a portrait list of account entries whose taps open the service
 * profile or a login prompt, the download history, the download queue, or an auto-renewal page.
 * The three fixed entries are built in onCreate. onResume rereads the login state from the "login"
 * preferences and adds the auto-renewal entry only while the user is logged in. The bottom buttons
 * share one clickListener, and the options menu is rebuilt each time it is prepared and handed to
 * a MenuFunction.
 */
package com.lorvidor.http;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvidor.bean.DataList;
import com.lorvidor.bean.GenreAdapterAll;
import com.lorvidor.bean.SongAdapter;
import com.lorvidor.bean.SongParcelable;
import com.lorvidor.fermyth.utilities.clickListener;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.util.LogWrapper;
import com.ixnelin.melon.R;

import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class MyPage extends BaseActivity {
    SongAdapter adapter1;
    SongParcelable dataParcer;
    ListView lv;
    /**
     * Backing list for the screen; onCreate adds entries 1 to 3 and onResume manages entry 4.
     */
    ArrayList<DataList> names = new ArrayList();
    ArrayList<DataList> dataSelected = new ArrayList();
    ArrayList<DataList> playList = new ArrayList();
    ByteArrayBuffer baf;
    boolean downloaded = false;
    AlertDialog alert;
    EditText playListName;
    EditText user;
    EditText password;
    ProgressDialog dialog;
    Login login;

    boolean selectAll = false;
    String songId;
    SharedPreferences pref;
    int userId;
    int logStatus;
    MenuFunction menuFunction;
    private static final String TAG = "MyPage";

    /**
     * Item ids that applyMenuChoice matches on; MenuNowPlaying labels the Setting item.
     */
    public static final int MenuMelOn = 2;
    public static final int MenuNowPlaying = 3;
    public static final int MenuAbout = 4;
    public static final int MenuClose = 5;

    public MyPage() {
        super();
        dataParcer = new SongParcelable();
        // Starts with a capacity of 50 bytes.
        baf = new ByteArrayBuffer(50);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.songlist);
        TextView view1 = (TextView) findViewById(R.id.title_list);
        view1.setText("My Page");

        lv = (ListView) findViewById(R.id.listSong);

        // userId and logStatus both default to 0 when absent, which counts as logged out.
        pref = this.getSharedPreferences("login", Context.MODE_PRIVATE);
        userId = pref.getInt("userId", 0);
        // Login state is read here and read again in onResume, so a later login or logout is
        // seen when the activity returns.
        logStatus = pref.getInt("logStatus", 0);

        // MenuFunction receives the login values current at creation; onResume does not pass later
        // values to it.
        menuFunction = new MenuFunction(MyPage.this, MyPage.this, userId, logStatus);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {

                // The adapter item at the tapped position is a DataList entry, and its genreId
                // selects the destination.
                Adapter adapt = arg0.getAdapter();
                Object o = adapt.getItem(position);
                DataList pilihan = (DataList) o;
                // Every destination receives genreId, userId and logStatus in its extras.
                Bundle bundle = new Bundle();
                bundle.putInt("genreId", pilihan.getGenreId());
                bundle.putInt("userId", userId);
                bundle.putInt("logStatus", logStatus);
                // Entry 1 opens the My Profile page, whose first tab is MyServiceActivity, when
                // logged in. Otherwise it creates a Login for MyServiceActivity.
                if (pilihan.getGenreId() == 1) {
                    // Logged in means logStatus 1 and a positive user id; for example, userId 0
                    // with logStatus 1 still counts as logged out.
                    if (logStatus == 1 && userId > 0) {
                        Intent myIntent = new Intent(MyPage.this, MainSwitch.class);
                        // MainSwitch opens its my_profile page, and logClose 1 is passed along
                        // with it.
                        bundle.putString("page", "my_profile");
                        bundle.putInt("logClose", 1);
                        myIntent.putExtras(bundle);
                        startActivity(myIntent);
                    } else {
                        login = new Login(MyPage.this, MyPage.this, MyServiceActivity.class, 0, null);
                    }
                }
                else if (pilihan.getGenreId() == 2) {
                    Intent myIntent = new Intent(view.getContext(), DownloadHistory.class);

                    myIntent.putExtras(bundle);
                    // Started for result with request code 0, the same code the download queue
                    // uses below.
                    startActivityForResult(myIntent, 0);
                }

                else if (pilihan.getGenreId() == 3) {
                    Intent myIntent = new Intent(view.getContext(),
                            DownloadQue.class);

                    myIntent.putExtras(bundle);
                    startActivityForResult(myIntent, 0);
                }
                else if (pilihan.getGenreId() == 4) {
                    // Reachable only when onResume has added entry 4, that is, while logged in.
                    Intent myIntent = new Intent(MyPage.this,
                            AutoRenewalActivity.class);
                    myIntent.putExtras(bundle);
                    startActivity(myIntent);
                }
            }

        });

        clickListener cl = new clickListener(getApplicationContext(),
                MyPage.this);
        // The shared listener gets the login values read in onCreate, not later ones.
        cl.setUserLog(userId,logStatus);

        Button buttonHome = (Button) findViewById(R.id.homeList);
        buttonHome.setOnClickListener(cl);

        Button buttonLibrary = (Button) findViewById(R.id.libraryList);
        buttonLibrary.setOnClickListener(cl);

        Button buttonPlayList = (Button) findViewById(R.id.playlistList);
        buttonPlayList.setOnClickListener(cl);

        Button buttonSetting = (Button) findViewById(R.id.settingList);
        buttonSetting.setOnClickListener(cl);

        Button buttonSearch = (Button) findViewById(R.id.searchList);
        buttonSearch.setOnClickListener(cl);

        // Each entry's genreId is the key the click handler switches on; entry 4 is not built
        // here.
        DataList dl = new DataList();
        dl.setGenreId(1);
        dl.setGenreName("My Service List");
        dl.setImagelist(R.drawable.mypage_myinfo);
        names.add(dl);

        dl = new DataList();
        dl.setGenreId(2);
        dl.setGenreName("My Download History");
        dl.setImagelist(R.drawable.mypage_mydownload);
        names.add(dl);

        dl = new DataList();
        dl.setGenreId(3);
        dl.setGenreName("Download Queue");
        dl.setImagelist(R.drawable.mypage_downloadque);
        names.add(dl);

        GenreAdapterAll adapter = new GenreAdapterAll(this, names);
        lv.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereading here picks up a login or logout made on another screen since the last visit.
        userId = pref.getInt("userId", 0);
        logStatus = pref.getInt("logStatus", 0);

        // Drops the auto-renewal entry before deciding again, so repeated resumes do not add it
        // twice.
        for(int i = 0; i < names.size(); i++) {
            DataList obj = names.get(i);
            if(obj.getGenreId() == 4) {
                names.remove(i);
            }
        }

        // Example: when logged in the list shows four entries; after a logout and a return, only
        // the three from onCreate remain.
        if(logStatus == 1 && userId > 0) {
            DataList dl = new DataList();
            dl.setGenreId(4);
            dl.setGenreName("Auto Renewal");
            dl.setImagelist(R.drawable.auto_renewal);
            names.add(dl);
        }
        // A fresh adapter is set so the list shows the changed entries.
        lv.setAdapter(new GenreAdapterAll(this, names));

    }

    /**
     * Populate the given menu with app-specific items.
     *
     * @param menu
     */
    public void populateMenu(Menu menu) {
        // QWERTY mode makes the alphabetic shortcuts m, n, a and c the active ones.
        menu.setQwertyMode(true);

        // Order values 0 to 3 (Menu.NONE, Menu.FIRST, 2, 3) place MelOn, Setting, About and Close
        // in that sequence.
        MenuItem item2 = menu.add(Menu.NONE, MenuMelOn, Menu.NONE, "MelOn");
        item2.setAlphabeticShortcut('m');
        item2.setIcon(R.drawable.menu_melon);

        MenuItem item21 = menu
                .add(Menu.NONE, MenuNowPlaying, Menu.FIRST, "Setting");
        item21.setAlphabeticShortcut('n');
        item21.setIcon(R.drawable.setting_icon);

        MenuItem item31 = menu.add(Menu.NONE, MenuAbout, 2, "About");
        item31.setAlphabeticShortcut('a');
        item31.setIcon(R.drawable.iconmelon);

        MenuItem item41 = menu.add(Menu.NONE, MenuClose, 3, "Close");
        item41.setAlphabeticShortcut('c');
        item41.setIcon(R.drawable.menu_close);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first stops items from piling up, since this runs each time the menu is about
        // to show.
        menu.clear();
        populateMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Respond to a user selection from a menu.
     *
     * @param item the item that was selected.
     * @return Return true to consume the menu selection or false to pass it on.
     */
    public boolean applyMenuChoice(MenuItem item) {
        boolean retValue = true;
        // Unknown ids return false, so onOptionsItemSelected hands them to the superclass.
        switch (item.getItemId()) {

            case MenuMelOn:
                menuFunction.doMenuMelon();
                break;

            case MenuNowPlaying:
                menuFunction.doMenuSetting();
                break;
            case MenuAbout:
                menuFunction.doMenuAbout();
                break;
            case MenuClose:
                menuFunction.doMenuClose();
                break;
            default:
                retValue = false;
        }
        return retValue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return applyMenuChoice(item) || super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        LogWrapper.i(TAG, "onBackPressed");

        // Ends the screen directly, with no other cleanup.
        finish();

    }

}
