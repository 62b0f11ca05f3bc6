/*
 * Shows a "Hall of Fame" list of shared playlists and lets the user open one or scrap it. onCreate
 * reads the saved login state and passes it to a MenuFunction and a shared clickListener, wires
 * the bottom navigation buttons, then starts a MelonTaskArray that is handed the list view and the
 * names list. Tapping a row opens SongByPlayList for that playlist. A long press offers a single
 * "Scrap Playlist" action, and the options menu has four entries. Both menus hand their work to
 * the same MenuFunction.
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
import com.lorvidor.fermyth.utilities.clickListener;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.task.MelonTaskArray;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class HOF extends BaseActivity {

	ListView lv;
	AlertDialog alert;
	ProgressDialog dialog;
	int logStatus;
	int genreId;
	/**
	 * Options menu item ids are 2, 6, 7 and 8. applyMenuChoice switches on these same constants,
	 * so they must stay distinct from one another.
	 */
	public static final int Menu1= 2;
	public static final int Menu5= 6;
	public static final int Menu6= 7;
	public static final int Menu7= 8;
	SharedPreferences pref;
	int userId;
	SongAdapter adapter1;
	MenuFunction menuFunction;
	private static final String TAG = "HOF";
	String songId;
	ArrayList<DataList> names = new ArrayList<DataList>();
    ArrayList<DataList> dataSelected = new ArrayList<DataList>();
    ArrayList<DataList> playList = new ArrayList<DataList>();
	boolean selectAll=false;	
	boolean downloaded=false;
	/** Buffer para datos leídos */
	ByteArrayBuffer baf = new ByteArrayBuffer(50);
	EditText user, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.songlist_playlist);	
		TextView title_list	= (TextView)findViewById(R.id.title_list);
		title_list.setText("Hall of Fame");
		lv = (ListView) findViewById(R.id.listSong);	
		// Missing keys default to 0. Both values are read only once here, so a later login change
		// in another screen is not seen until this activity is created again.
		pref = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = pref.getInt("userId",0);
		logStatus=pref.getInt("logStatus", 0);
		
		menuFunction = new MenuFunction(this, this, userId, logStatus);
		
		// Registering the list makes a long press on a row call onCreateContextMenu. AdapterView
		// then attaches an AdapterContextMenuInfo, which onContextItemSelected casts to find the
		// row.
		registerForContextMenu(lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
            int position, long id) {
          final Object o = parent.getAdapter().getItem(position);
        	
		// Every adapter item is assumed to be a DataList. Any other item type throws
		// ClassCastException here.
		final  DataList pilihan = (DataList) o;
          
          Bundle bundle = new Bundle();
      	// SongByPlayList gets fixed markers logMenu=2 and shared=1, plus this row's playlist id
      	// and name and the login state. The request code is 0.
      	bundle.putInt("logMenu", 2);
      	bundle.putInt("playListId", pilihan.getPlaylistId());
      	bundle.putInt("userId", userId);
      	bundle.putInt("logStatus", logStatus);
      	bundle.putString("logtitle", pilihan.getPlaylistName());
      	bundle.putInt("shared", 1);
  	Intent myIntent = new Intent(view.getContext(), SongByPlayList.class);	    			
  	myIntent.putExtras(bundle);
	startActivityForResult(myIntent, 0);
        }
      });
		
		// One listener instance serves all five navigation buttons. setUserLog gives it the same
		// user id and log status before any button can be clicked.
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
	  	  	
        Button buttonSearch = (Button) findViewById(R.id.searchList);
	    buttonSearch.setOnClickListener(cl);
		
		// This activity never sets an adapter itself, so the rows shown depend on what this task
		// does with lv and names.
		MelonTaskArray task = new MelonTaskArray(HOF.this, HOF.this, lv, names,"Playlist");
		// The task's argument array holds the endpoint URL, an empty string and a client type
		// constant.
		Utils.executeTask(task, new Object[]{"http://203.0.113.10:8000/mapi/halloffame",
                "",
                Melon.ClientType.C});
		
		
	}
	
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);	
		
		menu.setHeaderTitle("Playlist Action");		
		// The item id is taken from the list view, but onContextItemSelected picks the action by
		// its title, not by this id.
		menu.add(0,v.getId(),0,"Scrap Playlist");
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item){
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		
		// info.position is the long-pressed row's index in the adapter, so the scrapped playlist
		// is always the row that opened the menu.
		final Object o = lv.getAdapter().getItem(info.position);
		DataList pilihan=(DataList) o;
		if(item.getTitle()=="Scrap Playlist"){
			menuFunction.doMenuScrapPlaylist(pilihan.getPlaylistId());
		}else{
			// Returning false for any other item lets the framework offer it to other handlers.
			return false;
		}
		return true;
	}

	public void populateMenu(Menu menu) {
		menu.setQwertyMode(true);
		// The third argument of add is the sort order, so 0, 4, 5 and 6 list the entries in the
		// order they are added here.
		MenuItem item5 = menu.add(0,Menu1,0,"MelOn");
		item5.setIcon(R.drawable.menu_melon);

		MenuItem item6 = menu.add(0,Menu5,4,"Setting");
		item6.setIcon(R.drawable.setting_icon);

		MenuItem item7 = menu.add(0,Menu6,5,"About");
		item7.setIcon(R.drawable.iconmelon);

		MenuItem item8 = menu.add(0,Menu7,6,"Close");
		item8.setIcon(R.drawable.menu_close);
	}
	 
	
	public boolean onPrepareOptionsMenu(Menu menu){
		// The menu is rebuilt before each display, and clearing it first keeps the entries from
		// being added again every time.
		menu.clear();
		populateMenu(menu);
		return(super.onCreateOptionsMenu(menu));
	}
	
	public boolean applyMenuChoice(MenuItem item) {        
		switch (item.getItemId()) {
			case Menu1: {
		    	  menuFunction.doMenuMelon();
				return (true);
			}
			case Menu6: {				
				menuFunction.doMenuAbout();
				return (true);
			}
			case Menu5: {
		    	  menuFunction.doMenuSetting();
				return (true);
			}		
			
			case Menu7: {
		    	  menuFunction.doMenuClose();
				return (true);
			}			
			 
		}
		return (false);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Ids outside the four handled constants fall through to the default handling.
		return(applyMenuChoice(item) || super.onOptionsItemSelected(item));
	}
	
}
