/*
 * Shows a paged list of newly created playlists and lets the user open or scrap one. onCreate
 * reads the logged-in user from the "login" preferences, then starts a MelonTaskArray2 that fills
 * the ListView from the playlists/new endpoint. The footer Next and Prev buttons share the offset
 * and limit fields: each tap moves the offset by one page and starts a fresh task for that page.
 * Tapping a row opens SongByPlayList with that playlist's details. A long press offers a scrap
 * action through MenuFunction, which also handles the options menu.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvidor.bean.DataList;
import com.lorvidor.bean.SongAdapter;
import com.lorvidor.fermyth.utilities.clickListener;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.task.MelonTaskArray2;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class NewPlaylist extends BaseActivity {
	private static final String TAG = NewPlaylist.class.getSimpleName();
	/**
	 * Option-menu item ids, counted from Menu.FIRST so they fall in the range applyMenuChoice
	 * switches on.
	 */
	public static final int Menu1 = Menu.FIRST + 1;
	public static final int Menu5 = Menu.FIRST + 5;
	public static final int Menu6 = Menu.FIRST + 6;
	public static final int Menu7 = Menu.FIRST + 7;

	AlertDialog alert;
	ProgressDialog dialog;
	SharedPreferences pref;
	EditText user;
	EditText password;
	boolean selectAll=false;
	boolean downloaded=false;
	SongAdapter adapter1; 
	int logStatus;
	int userId;
	/**
	 * Backing list handed to every MelonTaskArray2 this screen creates, so each page request works
	 * on the same list instance.
	 */
	ArrayList<DataList> names = new ArrayList<DataList>();
	ArrayList<DataList> dataSelected = new ArrayList<DataList>();
	ArrayList<DataList> playList = new ArrayList<DataList>();
	ByteArrayBuffer baf = new ByteArrayBuffer(50);
	ListView lv;
	Button buttonNext,buttonPrev;
	
	MenuFunction menuFunction;

	/**
	 * Paging window: offset is the index of the first playlist on the current page, and limit is
	 * the page size used in every request URL.
	 */
	int offset = 0, limit = 20;
	String songId;
	int genreId;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	setContentView(R.layout.songlist_playlist);
    	
    	TextView title=(TextView)findViewById(R.id.title_list);
    	title.setText("New Playlist");
		
		lv = (ListView) findViewById(R.id.listSong);
		// userId and logStatus fall back to 0 when nothing has been stored under "login"; both
		// values are forwarded to MenuFunction, clickListener and SongByPlayList.
		pref = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = pref.getInt("userId", 0);
        logStatus = pref.getInt("logStatus", 0);	

        menuFunction=new MenuFunction(NewPlaylist.this, this, userId, logStatus);
        
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View nextPrev = inflater.inflate(R.layout.btn_nextprev, null, false);
        // The Next and Prev buttons live in this footer row, so they scroll with the list instead
        // of staying fixed on screen.
        lv.addFooterView(nextPrev);
        buttonNext = (Button) findViewById(R.id.next);
        buttonPrev = (Button) findViewById(R.id.prev);
        // This first task stays in scope for the Next listener, which reads its total size to
        // decide whether another page exists.
        MelonTaskArray2 task = new MelonTaskArray2(this,this,lv,names,"NewPlaylist",new Button[]{buttonPrev,buttonNext},new int[]{offset,limit});
		// The first page request sends only the limit; with no offset parameter, the server's
		// default start stands in for offset 0.
		Utils.executeTask(task, new Object[]{"http://203.0.113.10:8000/mapi/playlists/new","&limit="+limit,Melon.ClientType.C});
        registerForContextMenu(lv);
		
        lv.setOnItemClickListener(new OnItemClickListener() {
        	@Override
	    	public void onItemClick(AdapterView<?> parent, final View view,
	            int position, long id) {
	          // The footer was added without a data object, so tapping it yields a null item and
	          // the handler returns early.
	          Object o = parent.getAdapter().getItem(position);
	          if (o == null) {
	        	  return;
	          }
	          DataList pilihan = (DataList) o;
	          Bundle bundle=new Bundle();
	          bundle.putInt("logMenu",2);
	          bundle.putInt("playListId", pilihan.getPlaylistId());
	          bundle.putInt("userId", userId);
	          bundle.putInt("logStatus", logStatus);
	          bundle.putString("logtitle", pilihan.getPlaylistName());
	          // The playlist is always opened with shared set to 1 from this screen, together with
	          // logMenu 2.
	          int shared=1;
	          bundle.putInt("shared", shared);
	          Intent myIntent = new Intent(view.getContext(), SongByPlayList.class);
	          myIntent.putExtras(bundle);
	          startActivityForResult(myIntent, 0);
			}
        });
        
        buttonNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The offset is advanced before the check. With limit 20 and a total of 45, taps
				// move the offset to 20 and then 40 and request those pages; the next tap makes it
				// 60, which is not below 45, so no request is sent.
				offset = offset+limit;
				// getTotalSize is read from the task created in onCreate, not from the newer task
				// that shadows the name inside the block.
				if(offset < task.getTotalSize()){
					MelonTaskArray2 task = new MelonTaskArray2(NewPlaylist.this,NewPlaylist.this,lv,names,"NewPlaylist",new Button[]{buttonPrev,buttonNext},new int[]{offset,limit});
					Utils.executeTask(task, new Object[]{"http://203.0.113.10:8000/mapi/playlists/new","&limit="+limit+"&offset="+offset,Melon.ClientType.C});
				}
			}
		});
        // Both paging buttons start hidden; each task is given them along with the current offset
        // and limit.
        buttonNext.setVisibility(View.GONE);
        buttonPrev.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Going back from offset 0 gives -20, which fails the check, so no request is made
				// for a page before the first.
				offset = offset-limit;
				if(offset >= 0){
					MelonTaskArray2 task = new MelonTaskArray2(NewPlaylist.this,NewPlaylist.this,lv,names,"NewPlaylist",new Button[]{buttonPrev,buttonNext},new int[]{offset,limit});
					Utils.executeTask(task, new Object[]{"http://203.0.113.10:8000/mapi/playlists/new","&limit="+limit+"&offset="+offset,Melon.ClientType.C});
				}
			}
		});
        buttonPrev.setVisibility(View.GONE);
        
        
		// One shared listener serves all five bottom navigation buttons and carries the current
		// user id and login status.
		clickListener cl = new clickListener(getApplicationContext(),this);
        cl.setUserLog(userId, logStatus);
        Button buttonHome=(Button)findViewById(R.id.homeList);
        buttonHome.setOnClickListener(cl);
        Button buttonLibrary=(Button)findViewById(R.id.libraryList);
        buttonLibrary.setOnClickListener(cl);
        Button buttonPlayList=(Button)findViewById(R.id.playlistList);
        buttonPlayList.setOnClickListener(cl);
        Button buttonSetting=(Button)findViewById(R.id.settingList);
        buttonSetting.setOnClickListener(cl);
        Button buttonSearch=(Button)findViewById(R.id.searchList);
        buttonSearch.setOnClickListener(cl);
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
		 super.onCreateContextMenu(menu, v, menuInfo);
		 menu.setHeaderTitle("Playlist Action");
		 // The item id is the id of the long-pressed view, so the handler tells this action apart
		 // by its title rather than its id.
		 menu.add(0, v.getId(), 0, "Scrap Playlist");
    }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The ListView adapter includes the footer, and info.position indexes through that same
		// adapter.
		AdapterView.AdapterContextMenuInfo info= (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Object o = lv.getAdapter().getItem(info.position);
		DataList pilihan = (DataList) o;
		if(item.getTitle()=="Scrap Playlist"){
			menuFunction. doMenuScrapPlaylist(pilihan.getPlaylistId());   
			return true;
		}
		else
			return false;
	} 
	
	public void populateMenu(Menu menu) {
		menu.setQwertyMode(true);

		MenuItem mSetting = menu.add(android.view.Menu.NONE, Menu1, android.view.Menu.NONE,
				"MelOn");
		mSetting.setAlphabeticShortcut('d');
		mSetting.setIcon(R.drawable.menu_melon);

		MenuItem mPreferences = menu.add(android.view.Menu.NONE, Menu5, 4, "Setting");
		mPreferences.setAlphabeticShortcut('m');
		mPreferences.setIcon(R.drawable.setting_icon);

		MenuItem mHelp = menu.add(android.view.Menu.NONE, Menu6, 5, "About");
		mHelp.setAlphabeticShortcut('p');
		mHelp.setIcon(R.drawable.iconmelon);

		MenuItem mClose = menu.add(android.view.Menu.NONE, Menu7, 6, "Close");
		mClose.setNumericShortcut('a');
		mClose.setIcon(R.drawable.menu_close);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt each time it is about to be shown, so its items are
		// never added twice.
		menu.clear();
		populateMenu(menu);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean applyMenuChoice(MenuItem item) {
		switch (item.getItemId()) {
		case Menu1:
			menuFunction.doMenuMelon();
			return true;

		case Menu5:
			menuFunction.doMenuSetting();
			return true;

		case Menu6:
			menuFunction.doMenuAbout();
			return true;

		case Menu7:
			menuFunction.doMenuClose();
			return true;
		}

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items this screen defines are handled by applyMenuChoice; any other item falls through
		// to the base activity.
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}
}
