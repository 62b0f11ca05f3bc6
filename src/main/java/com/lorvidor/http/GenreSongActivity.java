/*
 * Shows songs for a set of sub-genres as swipeable tabs, with one SongByGenre page for each entry
 * of the names list passed in the intent. onCreate reads the title, the list and a start position,
 * then builds parallel name and id arrays. It sets up the login state, the pager and its tab
 * indicator, and jumps to the requested tab. An empty list finishes the activity instead. The
 * options menu is rebuilt on each opening, and the action-bar home button acts as Back.
 */
package com.lorvidor.http;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.lorvidor.bean.DataList;
import com.lorvidor.menu.MenuFunction;
import com.ixnelin.melon.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class GenreSongActivity extends BaseActivity {
	public static final int MenuMelOn = 2;
	public static final int MenuNowPlaying = 3;
	public static final int MenuAbout = 4;
	public static final int MenuClose = 5;
	String [] Content;
	int [] ID;
	FragmentStatePagerAdapter adapter;
	ViewPager pager;
	MenuFunction menuFunction;
	SharedPreferences pref;
	int userId = 0;
	int logStatus = 0;
	String pageTitle = "";
	ArrayList<DataList> names = new ArrayList<DataList>();
	int subGenreId = 0;
	/**
	 * -1 means no start tab was requested; any larger value is passed to setCurrentItem.
	 */
	int position = -1;
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.simple_tabs);
		
    	Bundle bundle = getIntent().getExtras();
    	// Without extras the defaults stay in place: an empty names list and position -1, which
    	// leads to finish() below.
    	if(bundle != null){
    		pageTitle 	= bundle.getString("pageTitle");
    		names 		= (ArrayList<DataList>)bundle.getSerializable("names");
    		subGenreId	= bundle.getInt("subGenreId", 0);
    		position	= bundle.getInt("position", -1);
    	}
    	
    	// getString returns null for a missing key, so the title becomes an empty string before it
    	// reaches setActionBarTitle.
    	if(pageTitle == null) pageTitle = "";
    	// Tabs are built only when at least one sub-genre was passed. The adapter takes positions
    	// modulo Content.length, so a zero-length array must never reach it.
    	if(names.size() > 0){
    		Content = new String [names.size()];
    		ID = new int [names.size()];
    		for(int i=0;i< names.size();i++){
    			DataList dl = names.get(i);
    			Content[i] = dl.getGenreName();
    			ID[i] = dl.getGenreId();
    		}
    		
    		setActionBarTitle(this,pageTitle);
    		
    		pref = getSharedPreferences("login", MODE_PRIVATE);
        	userId = pref.getInt("userId", 0);
        	logStatus = pref.getInt("logStatus", 0);
    		menuFunction = new MenuFunction(this, this, userId, logStatus);
        	
    		adapter = new GenreSongAdapter(getSupportFragmentManager());
            
    		pager = (ViewPager)findViewById(R.id.pager);
            pager.setAdapter(adapter);
    		pager.setOffscreenPageLimit(2);
            
            TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
            indicator.setViewPager(pager);
            
            // The position is the row index tapped in the sub-genre list, e.g. tapping the third
            // of four rows opens index 2. Any exception from setCurrentItem is caught and printed.
            if(position > -1){
            	try{
            		pager.setCurrentItem(position, true);
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            }
    	}else{
    		finish();
    	}
	}

	public void populateMenu(Menu menu) {
		menu.setQwertyMode(true);

		MenuItem mnu1 = menu.add(0, MenuMelOn, 0, "Search");
		mnu1.setAlphabeticShortcut('m');
		mnu1.setIcon(R.drawable.ic_search_s);
		// setShowAsAction exists only from Honeycomb (API 11) onward, so older devices skip this
		// call.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			mnu1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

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
		menu.clear();
		populateMenu(menu);
		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The action-bar home button behaves like Back, and every other id goes to applyMenuChoice
		// and then to the superclass.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			result = (applyMenuChoice(item)) || super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	public boolean applyMenuChoice(MenuItem item) {
		//add action on item menu selected
		switch (item.getItemId()) {
		case MenuMelOn: {
			// The item labelled Search opens SearchActivity with request code 0.
			Intent myIntent = new Intent(this, SearchActivity.class);
	    	startActivityForResult(myIntent, 0);
			return (true);
		}
		case MenuNowPlaying: {
			menuFunction.doMenuSetting();
			return (true);
		}
		case MenuAbout: {
			return (true);
		}
		case MenuClose: {
			menuFunction.doMenuClose();
			return (true);
		}
		}
		return (false);
	}

	class GenreSongAdapter extends FragmentStatePagerAdapter {

		public GenreSongAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return SongByGenre.newInstance(Content[position % Content.length], ID[position % ID.length]);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return Content[position % Content.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return Content.length;
		}
		
		 @Override
	     public int getItemPosition(Object object) {
	         // POSITION_NONE makes the pager drop and recreate every page fragment when the
	         // adapter's data set is reported as changed.
	         return POSITION_NONE;
	     }
	}
}
