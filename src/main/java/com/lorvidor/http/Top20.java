/*
 * Shows the top playlists for the device's current date and lets the user open or scrap one.
 * onCreate adds a footer to the list, then gives the list, the names collection, the prev and next
 * buttons, and an offset of 0 with a limit of 20 to MelonTaskArray2. Utils.executeTask runs that
 * task against a URL ending in today's yyyyMMdd date. Tapping a row opens SongByPlayList for that
 * playlist, and a long press offers Scrap Playlist through MenuFunction. The options menu is
 * rebuilt before each display, and its choices and the bottom navigation buttons both go to
 * helpers built with the same userId and logStatus.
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
import android.view.LayoutInflater;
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
import com.lorvidor.task.MelonTaskArray2;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.util.ByteArrayBuffer;

public class Top20 extends BaseActivity
{	
	private static final String TAG = "Top20";
    
    /**
     * applyMenuChoice switches on these values as menu item ids, so each one must stay distinct.
     */
    public final static int Menu1=2;    
    public final static int Menu5=6;
    public final static int Menu6=7;
    public final static int Menu7=8;
    
    int userId, logStatus;
    int genreId;
	String date;
	String songId;
    EditText user,password;
    
    SharedPreferences pref;
    Button buttonNext, buttonPrev;
	
	AlertDialog alert;
	SongAdapter adapter1;
	ProgressDialog dialog;
	ArrayList<DataList> names = new ArrayList<DataList>();
	ArrayList<DataList> dataSelected = new ArrayList<DataList>();
	ArrayList<DataList> playList = new ArrayList<DataList>();
	
	ListView lv;
	
    /**
     * These are copied into an int array when the task is built, so later changes to the fields do
     * not reach that task.
     */
    int offset=0;
    int limit=20;
    
    MenuFunction menuFunction;
    
    boolean selectAll = false;
	boolean downloaded = false;
	ByteArrayBuffer baf = new ByteArrayBuffer(50);
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.songlist_playlist);		
		
		TextView abody = (TextView)findViewById(R.id.title_list);		
		abody.setText("Top 20");
					
		lv = (ListView)findViewById(R.id.listSong);
		
		pref = getSharedPreferences("login", Context.MODE_PRIVATE); 
	    userId = pref.getInt("userId", 0);
	    logStatus = pref.getInt("logStatus", 0);
	    
	    // MenuFunction captures userId and logStatus at this point; both come from the login
	    // preferences just above and are 0 when absent.
	    menuFunction = new MenuFunction(this, Top20.this, userId, logStatus);
		
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.btn_nextprev, null, false);
        
        lv.addFooterView(header);    
	     
	    buttonNext = (Button)findViewById(R.id.next);
	    buttonPrev = (Button)findViewById(R.id.prev);
	    
	    // The date string is computed once per creation, so a screen left open past midnight keeps
	    // requesting the earlier day.
	    date = getDeviceDate();
	    
	    MelonTaskArray2 task = new MelonTaskArray2(Top20.this, this, lv, names, "Top20", new Button[]{buttonPrev, buttonNext}, new int[]{offset, limit});
			
		// The task receives the URL, an empty second argument and the client type.
		Utils.executeTask(task,new Object[]{"http://203.0.113.10:8000/mapi/playlists/top/" + date,"",Melon.ClientType.C});
	    
	    registerForContextMenu(lv);	    
	    
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
	    	{
	    		Object o = adapter.getAdapter().getItem(position);
				DataList pilihan = (DataList) o;
				// The tapped row's DataList supplies the playlist id and name; shared is set to 1
				// and logMenu to 2 for SongByPlayList, which is started with request code 0.
				Bundle bundle = new Bundle();       						
				bundle.putInt("logMenu", 2);
				bundle.putInt("playListId", pilihan.getPlaylistId());
				bundle.putInt("userId", userId);													
				bundle.putInt("logStatus", logStatus);
				bundle.putString("logtitle", pilihan.getPlaylistName());
				bundle.putInt("shared",1);

				Intent myIntent = new Intent(v.getContext(), SongByPlayList.class);		      							
				myIntent.putExtras(bundle);
				startActivityForResult(myIntent, 0);
	    	}
	    });
	    
	    // Both paging buttons are hidden here after they have been handed to the task.
	    buttonNext.setVisibility(View.GONE);
		buttonPrev.setVisibility(View.GONE);	
		
		// A single listener instance serves all five navigation buttons, so it is given the user
		// state once before it is attached.
		clickListener cl = new clickListener(getApplicationContext(), Top20.this);
		cl.setUserLog(userId, logStatus);
		Button buttonHome = (Button)findViewById(R.id.homeList);
		buttonHome.setOnClickListener(cl);
		
		Button buttonLibrary = (Button)findViewById(R.id.libraryList);
		buttonLibrary.setOnClickListener(cl);
		
		Button buttonPlayList = (Button)findViewById(R.id.playlistList);
		buttonPlayList.setOnClickListener(cl);
		
		Button buttonSetting = (Button)findViewById(R.id.settingList);
		buttonSetting.setOnClickListener(cl);
		
		Button buttonSearch = (Button)findViewById(R.id.searchList);
		buttonSearch.setOnClickListener(cl);
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{	
		super.onCreateContextMenu(menu, view, menuInfo);
		menu.setHeaderTitle("Playlist Action");
		// The item's id is the list view's id rather than a menu constant, so
		// onContextItemSelected tells the choice apart by its title.
		menu.add(0, view.getId(), 0, "Scrap Playlist");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// info.position is the row that was long-pressed, looked up through the list's own
		// adapter; any title other than Scrap Playlist returns false, so the event goes on to
		// other handlers.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		Object o = lv.getAdapter().getItem(info.position);
		
        DataList pilihan = (DataList) o;
        if(item.getTitle()=="Scrap Playlist") menuFunction.doMenuScrapPlaylist(pilihan.getPlaylistId());
        else return false;
				
		return true;
	}
	
	public void populateMenu(Menu menu) 
	{
		menu.setQwertyMode(true);
		
		// Menu1 uses order NONE, which is 0, so it sorts ahead of the others at orders 4 to 6.
		menu.add(Menu.NONE, Menu1, Menu.NONE,"MelOn").setIcon(R.drawable.menu_melon);
		menu.add(Menu.NONE, Menu5, 4, "Setting").setIcon(R.drawable.setting_icon);
		menu.add(Menu.NONE, Menu6, 5, "About").setIcon(R.drawable.iconmelon);
		menu.add(Menu.NONE, Menu7, 6, "Close").setIcon(R.drawable.menu_close);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Clearing first stops the four items from piling up each time the menu opens; the result
		// of super.onCreateOptionsMenu then decides whether the menu is shown.
		menu.clear();
		populateMenu(menu);
		return(super.onCreateOptionsMenu(menu));
	}	
	
	public boolean applyMenuChoice(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case Menu1: {
				
				menuFunction.doMenuMelon();
				
				return(true);
			}
			
			case Menu5: {
				
				menuFunction.doMenuSetting();
				
				return(true);
			}
			
			case Menu6: {
					
				menuFunction.doMenuAbout();
					
				return(true);
			}
			
			case Menu7: {
				
				menuFunction.doMenuClose();
				
				return(true);
			}
		}
		
		return(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Ids that applyMenuChoice does not handle fall through to the default handling.
		return(applyMenuChoice(item) || super.onOptionsItemSelected(item));
	}	
	
	/**
	 * Builds a yyyyMMdd string from the local calendar and pads month and day to two digits; MONTH
	 * is zero-based, so index 2 becomes 3 and then "03", and day 5 becomes "05".
	 */
	public String getDeviceDate()
	{
		Calendar c = Calendar.getInstance();
		
		String month = "" + (c.get(Calendar.MONTH)+1);
		if(c.get(Calendar.MONTH)+1<10) month = "0" + (c.get(Calendar.MONTH)+1);
		
		String date = "" + c.get(Calendar.DATE);
		if(c.get(Calendar.DATE)<10) date = "0" + c.get(Calendar.DATE);
		
		// The year is an int, but adding the String month makes the whole expression string
		// concatenation rather than arithmetic.
		String startDate = c.get(Calendar.YEAR) + month + date;
		LogWrapper.d(TAG, "startDate = " + startDate);
		
		return startDate;
	}
}
