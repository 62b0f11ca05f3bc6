package com.lorvidor.fermyth.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lorvidor.http.MainSwitch;
import com.lorvidor.http.Search;
import com.lorvidor.http.SearchActivity;

/**
 * The bottom bar's navigation. Pages that are fragments open in their host: Search in
 * SearchActivity, the others in MainSwitch.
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
		if (target.equals(Search.class)) {
			screen = SearchActivity.class;
		} else if (Fragment.class.isAssignableFrom(target)) {
			screen = MainSwitch.class;
		}
		Bundle bundle = new Bundle();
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
