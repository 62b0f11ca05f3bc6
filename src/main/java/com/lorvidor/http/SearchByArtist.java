/*
 * Shows an artist search screen: it reads the start keyword, artist id and search type from the
 * launching intent, runs an artist search in a background task that fills a shared result list and
 * the paging buttons, and lets the user page, search again or switch search type. All artist
 * requests share the encoded keyword, limit and offset fields, so paging repeats the last artist
 * search rather than the text now typed. Picking a result opens the album screen for that entry,
 * and an options menu hands its four entries to a menu helper.
 */
package com.lorvidor.http;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvidor.bean.DataList;
import com.lorvidor.fermyth.utilities.clickListener;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.task.MelonTaskArray2;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchByArtist extends BaseActivity{
	
	/**
	 * Item ids are Menu.FIRST plus an offset (6, 8, 9 and 10), and applyMenuChoice switches on
	 * these same values.
	 */
	public static final int Menu5 = Menu.FIRST+5;
	public static final int Menu7 = Menu.FIRST+7;
	public static final int Menu8 = Menu.FIRST+8;
	public static final int Menu9 = Menu.FIRST+9;
	private static final String TAG = "SearchByArtist";

    /**
     * Every search task gets this same list, so each request's results go into one shared list
     * backing the ListView.
     */
    private ArrayList<DataList> names = new ArrayList<DataList>();
    private Button buttonNext;
    private Button buttonPrev;
    private ListView lv;
    private String keywordMapi;
    private MenuFunction menuFunction;
	private RelativeLayout bawah, atas;
	private Spinner searchType;
	/**
	 * limit and bit start at 20 and 128, but onCreate replaces both with the values from
	 * Setting.getSetting. offset is the paging position that the next and previous handlers
	 * change.
	 */
	int offset = 0,
		limit = 20,
		bit = 128,
		userId, logStatus;
	int logSearchArtist=0, artistId=0, searchBy =0;
	private EditText searchText;
	private ImageButton buttonDownload;
	private ImageButton buttonAdd;
	private String keyword;
	private SharedPreferences pref;
	/**
	 * Holds the task whose total size bounds the next button; paging tasks are not stored here, so
	 * only the first search or a later artist search sets it.
	 */
	private MelonTaskArray2 searchTask;
	
	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.songlistsearch);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		TextView title = (TextView) findViewById(R.id.title_list);
		searchType = (Spinner) findViewById(R.id.searchType);
		// Index 0 of the settings array is the page size and index 1 is stored in bit.
		int [] setting = Setting.getSetting(this);
	    limit = setting[0];
	    bit = setting[1];
		
		lv = (ListView) findViewById(R.id.listSong);
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
				this, R.array.types_array,
				android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		searchType.setAdapter(adapter1);
		
		// The activity must be started with extras, since the reads below dereference this bundle
		// without a null check.
		Bundle bundle = getIntent().getExtras();
		pref = getSharedPreferences("login",Context.MODE_PRIVATE);
		userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus", 0);
		
		keyword = bundle.getString("keyword");
		artistId = bundle.getInt("artistId");
		searchBy = bundle.getInt("searchBy");
		// searchBy is used as a spinner position, so it must be a valid index into types_array.
		searchType.setSelection(searchBy);
		title.setText(""+keyword);
		menuFunction = new MenuFunction(this, SearchByArtist.this, userId, logStatus );
		
		searchText = (EditText)findViewById(R.id.searchText);
		searchText.setText(keyword);
		
		buttonDownload = (ImageButton) findViewById(R.id.btn_download);
		buttonAdd = (ImageButton)findViewById(R.id.btn_add);
		
		
		// The download and add buttons and the header and button bars are hidden, leaving only the
		// list and search controls.
		buttonDownload.setVisibility(View.INVISIBLE);
		buttonAdd.setVisibility(View.GONE);
		atas = (RelativeLayout) findViewById(R.id.layout_header);
		bawah = (RelativeLayout) findViewById(R.id.layout_btn);
		atas.setVisibility(View.GONE);
		bawah.setVisibility(View.GONE);
		View  footerView =  ((LayoutInflater)this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.btn_nextprev, null, false);
		lv.addFooterView(footerView);
		buttonNext = (Button) findViewById(R.id.next);
    	buttonPrev = (Button) findViewById(R.id.prev);
    	
		// Encoded here from the trimmed text and again on each artist search. The next and previous handlers reuse this
		// value, not the current text box.
		try {
			keywordMapi = URLEncoder.encode(searchText.getText().toString().trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If encoding fails the keyword is empty, so the first request still runs, with an
			// empty keyword value.
			keywordMapi = "";
		}
		
		LogWrapper.d(TAG, "Keyword = "+keywordMapi);
		
		// The task gets the list, its adapter data, both paging buttons and the start offset and
		// limit. The first request sends no offset parameter.
		final MelonTaskArray2 task = new MelonTaskArray2(this,this,lv,names,"SearchArtist",new Button[]{buttonPrev, buttonNext}, new int[]{offset, limit});
		searchTask = task;
		Utils.executeTask(task, new Object[]{"http://203.0.113.10:8000/mapi/search/integration/artist", "&keyword=" + keywordMapi + "&limit=" + limit, Melon.ClientType.C});
		
		Button buttonss = (Button) findViewById(R.id.searchButton);
		buttonss.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
				
				// offset is reset before the task is built, so a new search always starts at page
				// zero and the task is given offset 0.
				offset = 0;
				MelonTaskArray2 task = new MelonTaskArray2(SearchByArtist.this,SearchByArtist.this,lv,names,"SearchArtist",new Button[]{buttonPrev, buttonNext}, new int[]{offset, limit});
				// The task above only runs in the Artist branch. Choosing Song just closes this
				// screen and returns to the one that launched it.
				if(searchType.getSelectedItem().toString().equalsIgnoreCase("Song")){
					finish();
				} else if (searchType.getSelectedItem().toString().equalsIgnoreCase("Artist")){
					logSearchArtist = 0;
					// The title shows the raw text, while keywordMapi gets the encoded form that
					// later paging requests reuse.
					title.setText(""+searchText.getText().toString());
					keywordMapi = URLEncoder.encode(searchText.getText().toString());
					searchTask = task;
					Utils.executeTask(task, new Object[]{"http://203.0.113.10:8000/mapi/search/integration/artist", "&keyword=" + keywordMapi + "&limit=" + limit, Melon.ClientType.C});
				} else {
					// Any type other than Song or Artist opens the album screen with searchBy 2,
					// clearing activities above it, and closes this one.
					Bundle bundle = new Bundle();
					bundle.putString("keyword", searchText.getText().toString());
					bundle.putInt("userId", userId);
					bundle.putInt("searchBy", 2);
					bundle.putInt("logStatus", logStatus);
					Intent myIntent = new Intent(v.getContext(), SearchByAlbum.class);
		            myIntent.putExtras(bundle);
		            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            startActivity(myIntent);
		            finish();
				}
			}
		});
		
		lv.setOnItemClickListener(new OnItemClickListener (){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 Object o = parent.getAdapter().getItem(position);
				 // The adapter item is cast to DataList, so every list entry must be a DataList.
				 DataList  pilihan = (DataList) o;
				 	 
		        if (view != null && pilihan != null) {
		        	Bundle bundle = new Bundle();
					bundle.putString("keyword", searchText.getText().toString());
					bundle.putInt("userId", userId);
					bundle.putInt("logStatus", logStatus);
					bundle.putInt("searchBy", 0);
					// The artist name and id sent to the album screen come from the entry's genre
					// name and genre id getters, with searchBy 0.
					bundle.putString("artistName", pilihan.getGenreName());
					bundle.putInt("artistId", pilihan.getGenreId());
					LogWrapper.d(TAG, "Selected Artist Name : "+pilihan.getArtistName());
					Intent myIntent = new Intent(SearchByArtist.this, SearchByAlbum.class);
		            myIntent.putExtras(bundle);
		            startActivity(myIntent);
		        }
				
			}
			
		});
		
		buttonNext.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// This bound uses the total size reported by the latest search task. With
				// limit 20 and a total of 45, pages load at offsets 20 and 40, and the next step
				// to 60 sends no request.
				offset += limit;
				if (offset < searchTask.getTotalSize()){
					MelonTaskArray2 tasks = new MelonTaskArray2(SearchByArtist.this,SearchByArtist.this,lv,names,"SearchArtist",new Button[]{buttonPrev, buttonNext}, new int[]{offset, limit});
	        		Utils.executeTask(tasks, new Object[]{"http://203.0.113.10:8000/mapi/search/integration/artist", "&keyword=" + keywordMapi + "&limit=" + limit + "&offset=" + offset, Melon.ClientType.C});
				}
			}
			
		});
		buttonNext.setVisibility(View.GONE);
		buttonPrev.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Below zero no request is sent, but offset keeps the lowered value: from offset 0
				// one click leaves it at -20, and a later next click brings it back to 0 and loads
				// the first page.
				offset -= limit;
	        	if(offset >= 0){
	        		MelonTaskArray2 task = new MelonTaskArray2(SearchByArtist.this,SearchByArtist.this,lv,names,"SearchArtist",new Button[]{buttonPrev, buttonNext}, new int[]{offset, limit});
	        		Utils.executeTask(task, new Object[]{"http://203.0.113.10:8000/mapi/search/integration/artist", "&keyword=" + keywordMapi + "&limit=" + limit + "&offset=" + offset, Melon.ClientType.C});
	        	}
	        	
			}
			
		});
		// Both paging buttons start hidden here.
		buttonPrev.setVisibility(View.GONE);
		
		// One shared listener, given the user id and login status, handles the four bottom bar
		// buttons.
		clickListener cl= new clickListener(getApplicationContext(), this);
        cl.setUserLog(userId, logStatus);
        
        Button buttonHome = (Button) findViewById(R.id.homeList);
        buttonHome.setOnClickListener(cl);
        
        Button buttonLibrary = (Button) findViewById(R.id.libraryList);
        buttonLibrary.setOnClickListener(cl);
        
        Button buttonPlayList = (Button) findViewById(R.id.playlistList);
        buttonPlayList.setOnClickListener(cl);
        
        Button buttonSetting = (Button) findViewById(R.id.settingList);
        buttonSetting.setOnClickListener(cl);
        
        
	}
	
	
	/**
	 * The order values put Melon (order 0) first, then Setting (6), About (7) and Close (8). Only
	 * Melon sets an alphabetic shortcut; the others set numeric ones.
	 */
	public void populateMenu(Menu menu) {
	    menu.setQwertyMode(true);
	    MenuItem mItem5 = menu.add(Menu.NONE, Menu5, Menu.NONE, "Melon");
	    mItem5.setAlphabeticShortcut('m');
	    mItem5.setIcon(R.drawable.menu_melon);	
	    
	    MenuItem mItem7 = menu.add(Menu.NONE, Menu7, Menu.FIRST+5, "Setting");
	    mItem7.setNumericShortcut('n');
	    mItem7.setIcon(R.drawable.setting_icon);
	    
	    MenuItem mItem8 = menu.add(Menu.NONE, Menu8, Menu.FIRST+7, "Close");
	    mItem8.setNumericShortcut('c');
	    mItem8.setIcon(R.drawable.menu_close);
	    
	    MenuItem mItem9 = menu.add(Menu.NONE, Menu9, Menu.FIRST+6, "About");
	    mItem9.setNumericShortcut('a');
	    mItem9.setIcon(R.drawable.iconmelon);	
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    // The menu is cleared and rebuilt each time it is shown, so items are not added twice.
	    menu.clear();
	    populateMenu(menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Items that applyMenuChoice does not handle go to the default handling.
	    return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}
	
	 /**
	  * Each of the four menu ids calls its helper action and returns true; any other id returns
	  * false.
	  */
	 public boolean applyMenuChoice(MenuItem item) {
	    	
	    switch (item.getItemId()) {
	        case Menu5: {
	            menuFunction.doMenuMelon();
	            return true;
	        }
	        case Menu7: {
	            menuFunction.doMenuSetting();
	            return true;
	        }
	        case Menu8: {
	            menuFunction.doMenuClose();
	            return true;
	        }
	        case Menu9: {
	            menuFunction.doMenuAbout();
	            return true;
	        }
	        
	    }
	    return false; 
	 }
	
}
