package com.lorvidor.fermyth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.http.BaseActivity;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.task.InternetChecking;
import com.lorvidor.util.LogWrapper;
import com.ixnelin.melon.R;

import java.util.List;

public class ScreenAbout extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ScreenAbout";

	/**
	 * These ids are shared by populateMenu and applyMenuChoice and must stay distinct for the
	 * switch to route correctly.
	 */
	public static final int MenuMelOn = 2;
	public static final int MenuNowPlaying = 3;
	public static final int MenuAbout = 4;
	public static final int MenuClose = 5;

	SharedPreferences pref;	
	/**
	 * Both default to 0 when the "login" preferences hold no value.
	 */
	int userId = 0;
	int logStatus = 0;

	TextView version, totalPlay, totalMp3;

	MenuFunction menuFunction;
	TodoDbAdapter dbHelper;
	String drmType;

	Button email;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_about);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setActionBarTitle(this, "About");
		dbHelper = new TodoDbAdapter(this);

		version = (TextView) findViewById(R.id.version);
		totalPlay = (TextView) findViewById(R.id.totalPlay);
		totalMp3 = (TextView) findViewById(R.id.totalMp3);

		Linkify.addLinks((TextView) findViewById(R.id.cust_serv), Linkify.ALL);
		
		version.setText("Version : " + this.getString(R.string.app_version));


		dbHelper.open();
		Cursor playTimeCursor = dbHelper.fetchTotalTime(); 
		// Before Honeycomb the activity manages the cursor; from Honeycomb on it is closed right
		// after reading. Each cursor is therefore closed on only one path.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			startManagingCursor(playTimeCursor);
		}
		// An empty result shows a zero time instead of calling setTotalPlayTime.
		if(playTimeCursor.moveToFirst()) {
			LogWrapper.d(TAG, "Database Totalplaytime Exist");
			setTotalPlayTime(playTimeCursor.getInt(0));
			dbHelper.close();
		} else {
			totalPlay.setText("Total PlayTime : 00:00:00");
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			playTimeCursor.close();
		}
		dbHelper.close();
		
		// The adapter is reopened because it was closed after the first query.
		dbHelper.open();
		Cursor songCursor = dbHelper.fetchAllSong(); 
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			startManagingCursor(songCursor);
		}
		
		// The count is the number of rows returned by fetchAllSong.
		totalMp3.setText("Total Song : " + songCursor.getCount());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			songCursor.close();
		}
		dbHelper.close();
		
		pref = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus", 0);

		//MenuFunction
		menuFunction = new MenuFunction(this, this, userId, logStatus);

		email = (Button) findViewById(R.id.email);
		email.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.email) {
			SendEmail();
		}
	}
	
	private void SendEmail() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@tunebox.example"});
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Question about Tunebox for Android Service");
		
		// Stays 0 if the package lookup fails, and the email is still sent.
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		// Two blank lines leave room for the user's message above the details block. The block
		// reuses the version label's text, so onCreate must have run first.
		String isi = "\n\n--- Do not erase below content " +
							"-- \nApps : " + getResources().getString(R.string.app_name) + 
							"\n"+ version.getText().toString() +
							" \nPackage Name : " + getPackageName() +
							" \nVersion Code : " + versionCode +
							" \nDevice Name : " + android.os.Build.BRAND + " " + Build.MODEL+
							" \nOS Version : SDK " + Build.VERSION.SDK +" Release "+ Build.VERSION.RELEASE +
							"\nNetworks type : " + InternetChecking.checkConnectionType()+
							"\n------------------------------- ";
		
		intent.putExtra(Intent.EXTRA_TEXT, isi);
		
		//Prefer the Gmail app when it is installed
		PackageManager pm = getPackageManager();
		// Lists every activity able to handle this send intent.
		List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);

		ResolveInfo best = null;
		// The loop keeps the last match, not the first: a package ending in ".gm" or an activity
		// name containing "gmail" in any case. With no match, the intent stays unbound and the
		// system picks a handler.
		for(ResolveInfo info : matches)
		  if (info.activityInfo.packageName.endsWith(".gm") ||
		    info.activityInfo.name.toLowerCase().contains("gmail")) 
		     best = info;
		if (best != null)
		  intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
		
		startActivity(intent);
	}

	/**
	 * The Tunebox item takes the shortcut 'm' and Close 'c'.
	 */
	public void populateMenu(Menu menu) {
		// Used for shortcut keys.
		menu.setQwertyMode(true);

		// Items are ordered 0 to 3 through Menu.NONE plus an offset. Setting uses shortcut 'n' and
		// About uses 'a'.
		MenuItem mnu2 = menu.add(Menu.NONE, MenuMelOn, Menu.NONE, "Tunebox");
		mnu2.setAlphabeticShortcut('m');
		mnu2.setIcon(R.drawable.menu_melon);
		
		MenuItem mnu3 = menu.add(Menu.NONE, MenuNowPlaying, Menu.NONE + 1, "Setting");
		mnu3.setAlphabeticShortcut('n');
		mnu3.setIcon(R.drawable.setting_icon);

		MenuItem mnu4 = menu.add(Menu.NONE, MenuAbout, Menu.NONE + 2, "About");
		mnu4.setAlphabeticShortcut('a');
		mnu4.setIcon(R.drawable.iconmelon);
		
		MenuItem mnu5 = menu.add(Menu.NONE, MenuClose, Menu.NONE + 3, "Close");
		mnu5.setAlphabeticShortcut('c');
		mnu5.setIcon(R.drawable.menu_close);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Preparing the menu rebuilds it through super.onCreateOptionsMenu and returns that call's
		// result.
		if (super.onCreateOptionsMenu(menu)) {
			return true;
		};

		return false;
	}

	/**
	 * Use this method to apply a user menu choice.
	 * 
	 * @param item
	 *            the selected menu item
	 */
	public boolean applyMenuChoice(MenuItem item) {
		// Calls the method dependent on the case selected.
		boolean returnVal = true;
		switch (item.getItemId()) {
		case MenuMelOn:
			menuFunction.doMenuMelon();
			break;
		case MenuNowPlaying:
			menuFunction.doMenuSetting();
			break;
		// About does nothing but still counts as handled, so true is returned.
		case MenuAbout:
			break;
		case MenuClose:
			menuFunction.doMenuClose();
			break;

		// Return false, menu choice not properly handled.
		default:
			returnVal = false;
			break;
		}
		return returnVal;
	}

	/**
	 * Handles the home button, otherwise applies the menu choice or falls
	 * back to the super method.
	 * 
	 * @param item
	 *            the selected menu item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		switch(item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			// super is asked only when applyMenuChoice declines; false is returned only when both
			// decline.
			if (!applyMenuChoice(item) && !super.onOptionsItemSelected(item)) {
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Splits a count of seconds into zero-padded h:m:s. For example, 3725 gives hour 1 and 125
	 * remaining seconds, so min is 2 and second is 5, shown as "01:02:05". Integer division
	 * already floors, and hours of 100 or more print with three or more digits.
	 */
	public void setTotalPlayTime(int currentTime) {
		int hour = (int) Math.floor(currentTime / 3600);
		int minute = currentTime - (hour * 3600);
		int min = (int) Math.floor(minute / 60);
		int second = minute % 60;

		String h = Integer.toString(hour);
		String m = Integer.toString(min);
		String s = Integer.toString(second);
		if (hour < 10) {
			h = "0" + h;
		}
		if (min < 10) {
			m = "0" + m;
		}
		if (second < 10) {
			s = "0" + s;
		}
		totalPlay.setText("Total Playtime : " + h + ":" + m + ":" + s);

	}
}
