package com.lorvidor.fermyth.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorvidor.http.Library;
import com.lorvidor.http.MainSwitch;
import com.lorvidor.http.Search;
import com.lorvidor.http.SearchActivity;

/**
 * The bottom bar's navigation. Pages that are fragments open in their host: Search in
 * SearchActivity, Library on MainSwitch's My Library page.
 */
public class menuClass {

	private Context c;
	private Activity ac;

	public menuClass(Context c, Activity ac) {
		this.c = c;
		this.ac = ac;
	}

	public void bottomMenu(Class<?> target, int userId, int logStatus) {
		Class<?> screen = target;
		String page = null;
		if (target.equals(Search.class)) {
			screen = SearchActivity.class;
		} else if (target.equals(Library.class)) {
			screen = MainSwitch.class;
			page = "my_library";
		}
		Bundle bundle = new Bundle();
		bundle.putString("page", page);
		bundle.putInt("userId", userId);
		bundle.putInt("logStatus", logStatus);
		// MainSwitch ends the app unless it is opened with logClose 1.
		bundle.putInt("logClose", 1);
		Intent intent = new Intent(c, screen);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ac.startActivity(intent);
	}
}
