/*
 * Routes clicks from the bottom menu's icon views, and from their List counterparts, to the same
 * actions. Four destinations open an activity class through menuClass.bottomMenu, passing the
 * stored user id and log status. The setting views call MenuFunction.doMenuNowPlaying instead.
 * setUserLog must run before clicks arrive, because it sets the two values and builds the
 * MenuFunction.
 */
package com.lorvidor.fermyth.utilities;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lorvidor.http.Library;
import com.lorvidor.http.MainSwitch;
import com.lorvidor.http.PlayList;
import com.lorvidor.http.Search;
import com.lorvidor.menu.MenuFunction;
import com.ixnelin.melon.R;

public class clickListener implements
		View.OnClickListener
{
	private Context c;
	private Activity ac;
	int userId;
	int logStatus;
	MenuFunction menuFunction;
	
	public clickListener( Context con,	Activity a)
	{
		c = con;
		ac = a;
	}
	
	/**
	 * Rebuilds menuFunction on each call so it carries the latest uid and stat; until the first
	 * call, userId and logStatus are 0 and menuFunction is null, so a setting click would throw.
	 */
	public void setUserLog(int uid, int stat){
		userId = uid;
		logStatus = stat;
		menuFunction = new MenuFunction(c, ac, userId, logStatus);
	}
	
	@Override
	public void onClick(View v)
	{
		// A fresh menuClass is built on every click from the stored context and activity.
		menuClass mc = new menuClass( c, ac);
		
		switch (v.getId())
		{
		case R.id.home:
			mc.bottomMenu(MainSwitch.class, userId, logStatus);
			break;
		case R.id.library:
			mc.bottomMenu(Library.class, userId, logStatus);
			break;
		case R.id.playlist:
			mc.bottomMenu(PlayList.class, userId, logStatus);
			break;
		case R.id.setting:
			menuFunction.doMenuNowPlaying();
			
			break;
		case R.id.search:
			mc.bottomMenu(Search.class, userId, logStatus);
			break;
		case R.id.homeList:
				mc.bottomMenu(MainSwitch.class, userId, logStatus);
				break;
		case R.id.libraryList:
				mc.bottomMenu(Library.class, userId, logStatus);
					break;
		case R.id.playlistList:
			mc.bottomMenu(PlayList.class, userId, logStatus);
					break;
		// settingList shares the now-playing action with setting rather than opening an activity
		// through bottomMenu.
		case R.id.settingList:
				menuFunction.doMenuNowPlaying();
					
					break;
		case R.id.searchList:
				mc.bottomMenu(Search.class, userId, logStatus);
					break;
		
		default:
			break;
		}
	}
}
