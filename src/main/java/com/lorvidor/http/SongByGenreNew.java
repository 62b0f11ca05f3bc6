/*
 * Shows a paged list of new songs for one genre, chosen through the "genreId" and "loggenre"
 * intent extras, and lets the user select rows to stream or download. onCreate reads page size and
 * login state, then starts a MelonTask that fetches the first page into the shared names list and
 * list view. Row clicks and the select-all checkbox keep dataSelected in step with each row's
 * check flag, and they show or hide the play and download buttons. The play button rebuilds the
 * database play queue from the selection before opening SongDetail. onResume clears the selection
 * whenever the screen returns.
 */
package com.lorvidor.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.bean.DataList;
import com.lorvidor.bean.SongAdapter;
import com.lorvidor.bean.SongList;
import com.lorvidor.bean.SongParcelable;
import com.lorvidor.bean.SongParcelableMySong;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.fermyth.DownloadBox;
import com.lorvidor.fermyth.utilities.clickListener;
import com.lorvidor.menu.MenuFunction;
import com.lorvidor.task.MelonTask;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class SongByGenreNew extends BaseActivity{
	private static final String TAG = "SongByGenreNew";
		
	/**
	 * Item ids for the options menu; applyMenuChoice switches on these same values.
	 */
	public static final int Menu5=6;
	public static final int Menu7=8;
	public static final int Menu8=9;
	public static final int Menu9=10;

	EditText user, password, playListName;
	SharedPreferences pref;
	ProgressDialog dialog;
 	int userId = 0;
 	int logStatus = 0;
 	int genreId =0;
 	String loggenre;
	AlertDialog alert;
	Button buttonNext,buttonPrev;
	ImageButton buttonPlay, buttonDownload,buttonAdd;
	ListView lv;
	CheckBox checkRemember;
	/**
	 * Rows of the page currently shown, indexed like list positions; passed to each MelonTask
	 * along with the list view.
	 */
	ArrayList<DataList> names = new ArrayList<DataList>();
	/**
	 * Rows the user has checked, in the order they were checked; play uses element 0 as the first
	 * song and its order as queue order.
	 */
	ArrayList<DataList> dataSelected = new ArrayList<DataList>();
	ArrayList<DataList> playList = new ArrayList<DataList>();
	int totalSize =0;
	/**
	 * Start index of the current page; Prev and Next move it by limit.
	 */
	int offset =0;
	int limit =20;
	int bit = 128;
	String songId;
	boolean selectAll = false;
	String PATH = Environment.getExternalStorageDirectory()+"/download/melon/";
	SongAdapter adapter1;
	TodoDbAdapter dbHelper;
	Activity activity;
	MenuFunction menuFunction;
	SongParcelable dataParcer = new SongParcelable();
	boolean downloaded = false;
	ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(50);
	SongParcelableMySong dataParcer3 = new SongParcelableMySong ();
	private CheckBox checkboxall;
	
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.songlist_all);
		TextView title = (TextView) findViewById(R.id.title_list);
		dbHelper = new TodoDbAdapter(this);
		activity = this;
		// Element 0 is the page size, element 1 the bit rate, both overriding the field defaults
		// of 20 and 128.
		int[] setting = Setting.getSetting(this);
		limit = setting[0];
		bit = setting[1];
		
		Bundle bundle = this.getIntent().getExtras();		
        pref = getSharedPreferences("login",Context.MODE_PRIVATE);
    	userId = pref.getInt("userId", 0);
		logStatus = pref.getInt("logStatus",0);
		// getExtras() is read without a null check, so the starting intent must carry a bundle
		// with genreId.
		genreId = bundle.getInt("genreId");
		loggenre = bundle.getString("loggenre");
		
		menuFunction = new MenuFunction(this, this,userId,logStatus);
		lv = (ListView) findViewById(R.id.listSong);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = inflater.inflate(R.layout.btn_nextprev, null, false);
		lv.addFooterView(footerView);
		buttonNext  = (Button)findViewById(R.id.next);
		buttonPrev  = (Button)findViewById(R.id.prev);
		buttonDownload  = (ImageButton)findViewById(R.id.btn_download);
		buttonAdd  = (ImageButton)findViewById(R.id.btn_add);
		buttonPlay  = (ImageButton)findViewById(R.id.btn_play2);
		if(logStatus ==1 && Melon.isProduct()){
			buttonPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_play2));
		}else{
			buttonPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_preview));
		}
		// 4 is View.INVISIBLE and 8 is View.GONE; download stays hidden until a row is selected,
		// and the add button is never shown here.
		buttonDownload.setVisibility(4);
		buttonAdd.setVisibility(8);
		title.setText(loggenre);
		
		// The int array copies offset and limit as they are now, so later changes to the fields do
		// not reach this task; the first request sends no offset, so it starts at the first song.
		final MelonTask task = new MelonTask(this, this, 
				lv,	names,dataSelected,new Button[]{buttonPrev,buttonNext},new int[]{offset,limit});
		Utils.executeTask(task,new Object[]{"http://203.0.113.10:8000/mapi/songs/new",
				"&limit="+limit+"&genreId="+genreId, Melon.ClientType.C, Integer.toString(genreId)});
		
		
	    //Checkbox
		checkboxall = (CheckBox)findViewById(R.id.checkbox2);
		checkboxall.setChecked(false);
		checkboxall.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				int id = cb.getId();
				LogWrapper.d(TAG, "Name Size : "+ names.size());
				if (id ==R.id.checkbox2){
					// The click has already toggled the box, so an unchecked state means deselect
					// all; the buttons hide only if that emptied the selection.
					if(cb.isChecked() == false){
						cb.setChecked(false);
						menuFunction.doMenuDeselectAll(dataSelected,names, lv);
						if(dataSelected.size()==0){
							buttonDownload.setVisibility(4);
							buttonPlay.setVisibility(4);
						}
					}else{
						cb.setChecked(true);
						menuFunction.doMenuSelectAll(dataSelected,names, lv);
						if(dataSelected.size()>0){
							buttonDownload.setVisibility(0);
							buttonPlay.setVisibility(0);
						}
					}
				}				
			}
			
		});	
		
	    
	    
		// Add onItemClickListener for ListView
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			RelativeLayout rowLayout;
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getAdapter().getItem(position);
				DataList pilihan = (DataList)item;
				if (view != null) {
					rowLayout = (RelativeLayout)view;
					CheckBox checkbox = (CheckBox) rowLayout.findViewById(R.id.checkbox1);
					// The row's own checkbox state decides the toggle; the matching names entry
					// keeps its check flag so the state can be redrawn when rows are reused.
					if (checkbox.isChecked()){
						checkbox.setChecked(false);
						// Removal goes through DataList equality, so an equal row picked twice is
						// dropped only once per click.
						dataSelected.remove(pilihan);
						names.get(position).setCheckBefore(false);
						if(dataSelected.size()==0){
							buttonDownload.setVisibility(4);
							buttonPlay.setVisibility(4);
						}
						
					}else{
						checkbox.setChecked(true);
						dataSelected.add(pilihan);
						names.get(position).setCheckBefore(true);
						if(dataSelected.size()>0){
							buttonDownload.setVisibility(0);
							buttonPlay.setVisibility(0);
						}
						LogWrapper.d(TAG, "Selected Data Added : "+ pilihan.getSongId());
					}
				}				
			}
		});		  		
        
        buttonNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The offset moves forward before the check, and the check uses the total size
				// from the first task created in onCreate. With limit 20 and a total of 45, pages
				// start at 0, 20 and 40; from 40 a click makes 60 and sends nothing.
				offset=offset+limit;
				if(offset<task.getTotalSize()){
					
					// This local task shadows the outer one, so later Next clicks still compare
					// against the first task's total.
					final MelonTask task = new MelonTask(SongByGenreNew.this, SongByGenreNew.this, 
							lv,	names,dataSelected,new Button[]{buttonPrev,buttonNext},new int[]{offset,limit});
					Utils.executeTask(task,new Object[]{"http://203.0.113.10:8000/mapi/songs/new",
							"&genreId="+genreId+"&limit="+limit+"&offset="+offset, Melon.ClientType.C, Integer.toString(genreId)});
					
				};
			}
        });
        buttonNext.setVisibility(8);
        
        buttonPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The offset moves back one page first, and a request is sent only when the new
				// start is zero or more.
				offset=offset-limit;
				if(offset>=0){
					
					final MelonTask task = new MelonTask(SongByGenreNew.this, SongByGenreNew.this, 
							lv,	names,dataSelected,new Button[]{buttonPrev,buttonNext},new int[]{offset,limit});
					Utils.executeTask(task,new Object[]{"http://203.0.113.10:8000/mapi/songs/new",
							"&genreId="+genreId+"&limit="+limit+"&offset="+offset, Melon.ClientType.C, Integer.toString(genreId)});
					
				};
			}
        });
        buttonPrev.setVisibility(8);
        
        
        buttonDownload.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// With no stored user id the login flow opens instead of the download box.
				if(userId <= 0){
					new Login(SongByGenreNew.this, SongByGenreNew.this, SongByGenreNew.class, 0, null);
				}else{			
					new DownloadBox(dataSelected, SongByGenreNew.this ,SongByGenreNew.this, userId);
				}
			}
        });
        
        
        buttonPlay.setOnClickListener(new View.OnClickListener() {				
            @Override             
            public void onClick(View v) {	
	        	// The bundle describes the first selected song; this needs a non-empty selection,
	        	// which holds while the play button is visible.
	        	Bundle bundle = new Bundle();
	        	bundle.putInt("userId", userId);
	        	bundle.putInt("logStatus", logStatus);
	        	bundle.putInt("pos", 0);	        	
	        	bundle.putInt("songId",dataSelected.get(0).getSongId());
	        	bundle.putInt("albumID",dataSelected.get(0).getAlbumId());
	        	bundle.putInt("playTime",dataSelected.get(0).getPlaytime());
	        	bundle.putInt("restart",1);
	        	bundle.putInt("streaming",1);
	        	bundle.putString("songName",dataSelected.get(0).getSongName());
				bundle.putString("albumName",dataSelected.get(0).getAlbumName());
				bundle.putString("artistName",dataSelected.get(0).getArtistName());	
	        	dbHelper.open();
	        	// Clears the old play queue so it ends up holding only this selection.
	        	dbHelper.deleteAllPlaying();
	        	dbHelper.close();
	        	dataParcer3 = new SongParcelableMySong();
	        	// Each selected song is written to the play queue with its index i as position and
	        	// also added to the parcel passed to SongDetail, so both keep the same order. The
	        	// database is opened and closed around each insert.
	        	for (int i =0; i<dataSelected.size() ;i++){
	        		dbHelper.open();
		        	dbHelper.addPlaying(dataSelected.get(i).getSongId(), dataSelected.get(i).getSongName(),
		        			0, dataSelected.get(i).getArtistName(), 0, "",  
		        			dataSelected.get(i).getAlbumId(), dataSelected.get(i).getAlbumName(),
		        			dataSelected.get(i).getPlaytime(), 1, i);
		        	dbHelper.close();		        	
		        	SongList s = new SongList(dataSelected.get(i).getSongId(),dataSelected.get(i).getSongName(),
		    				dataSelected.get(i).getArtistName(),dataSelected.get(i).getAlbumName(), 
		    				null, dataSelected.get(i).getAlbumId(), dataSelected.get(i).getPlaytime(),dataSelected.get(i).getSlfLyricYN());
		    		dataParcer3.add(s);
	        	}
	        	LogWrapper.d(TAG, "TextLyric = "+dataSelected.get(0).getSlfLyricYN());
	        	bundle.putParcelable("dataParcer",dataParcer3 );
	            Intent myIntent = new Intent(SongByGenreNew.this, SongDetail.class);
	            myIntent.putExtras(bundle);  
	            startActivity(myIntent);
            }
        });
        
       
	    // Footer Menu   ------------------------//
		clickListener cl = new clickListener(getApplicationContext(),
				SongByGenreNew.this);
		cl.setUserLog(userId, logStatus);
				
		Button buttonHome = (Button) findViewById(R.id.homeList);
		buttonHome.setOnClickListener(cl);
		Button buttonLibrary = (Button) findViewById(R.id.libraryList);
		buttonLibrary.setOnClickListener(cl);
		Button buttonPlayList = (Button) findViewById(R.id.playlistList);
		buttonPlayList.setOnClickListener(cl);
		Button buttonSetting = (Button) findViewById(R.id.settingList);
		buttonSetting.setOnClickListener(cl);
		Button  buttonSearch = (Button) findViewById(R.id.searchList);
		buttonSearch.setOnClickListener(cl);
		
	}
	
	 /* Creates the menu items */
	public void populateMenu(Menu menu) {
        menu.setQwertyMode(true);
        MenuItem mPreferencesMenuItem = menu.add(0, Menu5, 0, "Melon");
        mPreferencesMenuItem.setAlphabeticShortcut('m');
        mPreferencesMenuItem.setIcon(R.drawable.menu_melon);
        MenuItem mPreferencesMenuItem2 = menu.add(0, Menu7, 6, "Setting");
        mPreferencesMenuItem2.setAlphabeticShortcut('n');
        mPreferencesMenuItem2.setIcon(R.drawable.setting_icon);
        MenuItem mPreferencesMenuItem3 = menu.add(0, Menu8, 8, "Close");
        mPreferencesMenuItem3.setNumericShortcut('c');
        mPreferencesMenuItem3.setIcon(R.drawable.menu_close);
        MenuItem mMyPreferencesMenuItem = menu.add(0, Menu9, 7, "About");
        mMyPreferencesMenuItem.setNumericShortcut('a');
        mMyPreferencesMenuItem.setIcon(R.drawable.iconmelon);
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){  
		// The menu is rebuilt each time it opens, and it stays empty while downloaded is true.
		menu.clear();
		if(!downloaded){
			populateMenu(menu);
		}
		return super.onCreateOptionsMenu(menu);	
	}
	
	/**
	 * Maps a chosen menu id to its MenuFunction action, and returns false for any other id so the
	 * caller can pass it on.
	 */
	public boolean applyMenuChoice(MenuItem item) {
		boolean returnVal = true;
		switch (item.getItemId()) {
		// Melon
		case Menu5:
			menuFunction.doMenuMelon();
			break;
		// Setting
		case Menu7:
			menuFunction.doMenuSetting();
			break;		
		case Menu8:
			menuFunction.doMenuClose();
			break;
		case Menu9:
			menuFunction.doMenuAbout();
			break;
		default:
			returnVal = false;
			break;
		}
		return returnVal;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items that applyMenuChoice does not handle fall through to the base activity.
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);

	}
	/**
	 * Runs when the screen comes back, for example after SongDetail. It unchecks select-all,
	 * clears every selection and hides the action buttons, so a stale selection is never replayed.
	 */
	protected void onResume(){
		super.onResume();
		checkboxall.setChecked(false);
		// The play icon follows the same rule as in onCreate: the full play image only for a
		// logged-in product build, otherwise the preview image.
		if(logStatus ==1 && Melon.isProduct()){
			buttonPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_play2));
		}else{
			buttonPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_preview));
		}
		menuFunction.doMenuDeselectAll(dataSelected,names, lv);	
		if(dataSelected.size()==0){
			buttonDownload.setVisibility(4);
			buttonPlay.setVisibility(4);
		}
		
	}
	
}
