/*
 * Shows the sub-genres of one genre and opens the song list for the tapped row. onCreate reads the
 * genre id from the intent and the login state from the private "login" preferences, and titles
 * the screen from dbFunct. It wires a shared navigation listener to five buttons and starts a
 * MelonTaskArray with the list view, the names list and the genre's categories URL. Tapping a row
 * sends that row's genre id and name, plus the login values, to SongByGenreNew.
 */
package com.lorvidor.http;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvidor.bean.DataList;
import com.lorvidor.bean.SongAdapter;
import com.lorvidor.fermyth.db.dbFunct;
import com.lorvidor.fermyth.utilities.clickListener;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.task.MelonTaskArray;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class GenreNew extends BaseActivity{

	ListView lv;
	ArrayList<DataList> names = new ArrayList<DataList>();
	SongAdapter adapter1;
	ArrayList<DataList> dataSelected = new ArrayList<DataList>();
	ArrayList<DataList> playList = new ArrayList<DataList>();    
	boolean selectAll = false;
	String songId;
	EditText password;
	EditText user;
	AlertDialog alert;
	String logGender;
	boolean downloaded = false;
	SharedPreferences pref;
    ByteArrayBuffer baf = new ByteArrayBuffer(50);
    ProgressDialog dialog;
    private static final String TAG = "GenreNew";
    MenuFunction menuFunction;
	public static final int MenuMelOn = 2;
	public static final int MenuNowPlaying = 3;
	public static final int MenuAbout = 4;
	public static final int MenuClose = 5;
    int userId;
    int logStatus;
    int genreId;
    
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.songlist);
		TextView title = (TextView)findViewById(R.id.title_list);	
		lv = (ListView)findViewById(R.id.listSong);
	
		Bundle bundle 	= getIntent().getExtras();	 
		// A missing genreId extra yields 0, and that 0 then drives both the title lookup and the
		// request URL.
		genreId 		= bundle.getInt("genreId");
		logGender 	    = bundle.getString("loggender");

		// userId and logStatus default to 0 when no login has been saved. The row click handler
		// captures them, and they are also handed to MenuFunction and clickListener.
		pref = getSharedPreferences("login", MODE_PRIVATE);
    	userId = pref.getInt("userId", 0);
    	logStatus = pref.getInt("logStatus", 0);
		    
    	dbFunct dbLoader = new dbFunct(getApplicationContext());
    	String Gen = dbLoader.getGenre(Integer.toString(genreId));	
		title.setText(Gen); 
   	 
	    menuFunction = new MenuFunction(this, this, userId, logStatus);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The adapter item is cast to DataList, so the adapter on this list must hold
            	// DataList entries, or the cast throws ClassCastException.
            	Object o = parent.getAdapter().getItem(position);
            	DataList pilihan = (DataList)o;
            	// The next screen gets the tapped row's own id and name, not this screen's
            	// genreId. For example, a row with id 12 named Jazz sends genreId 12 and loggenre
            	// "Jazz", along with the current userId and logStatus.
            	Bundle bundle = new Bundle();
    	    	bundle.putInt("genreId", pilihan.getGenreId());   
    	    	bundle.putInt("userId", userId);
    	    	bundle.putInt("logStatus",logStatus);
    	    	bundle.putString("loggenre", pilihan.getGenreName());

                Intent myIntent = new Intent(view.getContext(), SongByGenreNew.class);
                myIntent.putExtras(bundle);
                // Launched with request code 0, and this class does not override onActivityResult.
                startActivityForResult(myIntent, 0);
            }
         });

		clickListener pList = new clickListener(getApplicationContext(), GenreNew.this);
		pList.setUserLog(userId, logStatus);
		
	    Button buttonHome		= (Button)findViewById(R.id.homeList);
	    buttonHome.setOnClickListener(pList);
	    Button buttonLibrary 	= (Button)findViewById(R.id.libraryList);
	    buttonLibrary.setOnClickListener(pList);
	    Button buttonPlayList 	= (Button)findViewById(R.id.playlistList);
	    buttonPlayList.setOnClickListener(pList);
	    Button buttonSetting 	= (Button)findViewById(R.id.settingList);
	    buttonSetting.setOnClickListener(pList);
	    Button buttonSearch	 	= (Button)findViewById(R.id.searchList);
	    buttonSearch.setOnClickListener(pList);  
    		   
    	// The fourth argument repeats the id from the URL path as text, e.g. genreId 7 gives a
    	// path ending /categories/7/genres and "7".
    	MelonTaskArray calltask = new MelonTaskArray(this, this, lv, names, "Genre");
    	Utils.executeTask(calltask,
    				new Object[]{"http://203.0.113.10:8000/mapi/categories/" + genreId + "/genres",
    				"", Melon.ClientType.C, Integer.toString(genreId)});
	}

	
	public void populateMenu(Menu menu) {
		menu.setQwertyMode(true);

		MenuItem mnu1 = menu.add(0, MenuMelOn, 0, "MelOn");
		mnu1.setAlphabeticShortcut('m');
		mnu1.setIcon(R.drawable.menu_melon);

		MenuItem mnu2 = menu.add(0, MenuNowPlaying, 1, "Setting");
		mnu2.setAlphabeticShortcut('n');
		mnu2.setIcon(R.drawable.setting_icon);

		MenuItem mnu3 = menu.add(0, MenuAbout, 2, "About");
		mnu3.setAlphabeticShortcut('a');
		mnu3.setIcon(R.drawable.iconmelon);

		MenuItem mnu4 = menu.add(0, MenuClose, 3, "Close");
		mnu4.setAlphabeticShortcut('c');
		mnu4.setIcon(R.drawable.menu_close);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it opens, and clearing first keeps the four items from
		// being added again.
		menu.clear();
		populateMenu(menu);
		return (super.onCreateOptionsMenu(menu));
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return ((applyMenuChoice(item)) || super.onOptionsItemSelected(item));
	}


	/**
	 * Returns true for each of the four menu ids, which stops onOptionsItemSelected from reaching
	 * the superclass. Unknown ids return false.
	 */
	public boolean applyMenuChoice(MenuItem item) {
		switch (item.getItemId()) {
		case MenuMelOn: {
			//melon pressed
			return (true);
		}
		case MenuNowPlaying: {
			menuFunction.doMenuSetting();
			return (true);
		}
		case MenuAbout: {
			menuFunction.doMenuAbout();
			return (true);
		}
		case MenuClose: {
			menuFunction.doMenuClose();
			return (true);
		}
		}
		return (false);
	}


}
