/*
 * Shows a per-song options dialog and hands the tapped action back to the screen that opened it.
 * Each constructor stores the song data and the hosting Fragment or Activity, builds the image
 * display options, then calls loadOptionsBox. loadOptionsBox inflates the dialog, hides actions
 * according to an optional settings map, loads the song image and shows the dialog at once.
 * onClick turns the tapped view into an option code from 1 to 6 and passes it, with currPos, to
 * the host's doOptionAction before dismissing. The dialog is built on ShareBox's static context,
 * which every constructor overwrites, so the box shares that field with ShareBox.
 */
package com.lorvidor.fermyth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.http.AllSong;
import com.lorvidor.http.RealTime;
import com.lorvidor.http.SongByAndroidPlaylist;
import com.lorvidor.http.SongByGenre;
import com.lorvidor.http.SongByLibrary;
import com.lorvidor.http.Top100;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnelin.melon.R;

import java.util.HashMap;

public class OptionsBox implements View.OnClickListener {

    /**
     * Each constructor sets only one of activity and frag; onClick uses whichever is non-null to
     * find the callback target.
     */
    Activity activity;
    Fragment frag;
	/**
	 * currPos is not used here except to be passed back unchanged to doOptionAction, so the host
	 * can locate the row.
	 */
	int songId, albumID, currPos;
	String artistName, songName;
	static Context context;
	Dialog choiceDialog;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private static final String TAG = "OptionsBox";
	
	public OptionsBox(Context context, Activity aActivity, int songId, int albumID, String artistName,
			String songName, int currPos, HashMap<String, String> settingMap) {

		// The context goes into ShareBox's static field, not this class's own, and loadOptionsBox
		// reads it from there. It must be set before the call below, and a later ShareBox or
		// OptionsBox replaces it.
		ShareBox.context = context;
		this.activity = aActivity;
		this.songId = songId;
		this.albumID = albumID;
		this.artistName = artistName;
		this.songName = songName;
		this.currPos = currPos;

		// The melon drawable stands in while loading, for an empty URI and on failure; loaded
		// images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.melon)
		.showImageForEmptyUri(R.drawable.melon)
		.showImageOnFail(R.drawable.melon)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();

		// Construction has a visible side effect: the dialog is shown before the constructor
		// returns.
		loadOptionsBox(settingMap);
	}
	
	public OptionsBox(Context context, Fragment aFrag, int songId, int albumID, String artistName,
			String songName, int currPos, HashMap<String, String> settingMap) {

		ShareBox.context = context;
		this.frag = aFrag;
		this.songId = songId;
		this.albumID = albumID;
		this.artistName = artistName;
		this.songName = songName;
		this.currPos = currPos;

		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.melon)
		.showImageForEmptyUri(R.drawable.melon)
		.showImageOnFail(R.drawable.melon)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();

		loadOptionsBox(settingMap);
	}
	
	public OptionsBox(Context context, Fragment aFrag, int songId, int albumID, String artistName,
			String songName, int currPos) {
		// A null settingMap skips the visibility block, so every action keeps the visibility set
		// in the layout.
		this(context, aFrag, songId, albumID, artistName, songName, currPos, null);
	}

	public OptionsBox(Context context, Activity aActivity, int songId, int albumID, String artistName,
			String songName, int currPos) {
		this(context, aActivity, songId, albumID, artistName, songName, currPos, null);
	}

	
	private void loadOptionsBox(HashMap<String, String> settingMap) {
		choiceDialog = new Dialog(ShareBox.context);
		choiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		choiceDialog.setContentView(R.layout.option_menu_dialog);
		choiceDialog.setCancelable(true);
		// Back cancels the dialog, but a touch outside it does not.
		choiceDialog.setCanceledOnTouchOutside(false);
		
		WindowManager.LayoutParams params = choiceDialog.getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		choiceDialog.getWindow().setAttributes(params);
		choiceDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		ImageView imgPhoto = (ImageView) choiceDialog.findViewById(R.id.imgPhoto);
		TextView txtSong = (TextView) choiceDialog.findViewById(R.id.txtSong);
		TextView txtArtist = (TextView) choiceDialog.findViewById(R.id.txtArtist);
		
		TextView txtPlay = (TextView) choiceDialog.findViewById(R.id.txtPlay);
		TextView txtMP3Song = (TextView) choiceDialog.findViewById(R.id.txtMP3Song);
		TextView txtDownload = (TextView) choiceDialog.findViewById(R.id.txtDownload);
		TextView txtAddPlaylist = (TextView) choiceDialog.findViewById(R.id.txtAddPlaylist);
		TextView txtShare = (TextView) choiceDialog.findViewById(R.id.txtShare);
		TextView txtDelete = (TextView) choiceDialog.findViewById(R.id.txtDelete);

		//Add Listener
		txtPlay.setOnClickListener(this);
		txtMP3Song.setOnClickListener(this);
		txtDownload.setOnClickListener(this);
		txtAddPlaylist.setOnClickListener(this);
		txtShare.setOnClickListener(this);
		txtDelete.setOnClickListener(this);
		
		//Hide or Display Option Action
		if(settingMap != null)
		try{
			
			txtPlay.setVisibility(View.VISIBLE);
			choiceDialog.findViewById(R.id.playSeparator).setVisibility(View.VISIBLE);
			txtDownload.setVisibility(View.VISIBLE);
			choiceDialog.findViewById(R.id.downloadSeparator).setVisibility(View.VISIBLE);
			txtAddPlaylist.setVisibility(View.VISIBLE);
			choiceDialog.findViewById(R.id.addPlaylistSeparator).setVisibility(View.VISIBLE);
			txtShare.setVisibility(View.VISIBLE);
			choiceDialog.findViewById(R.id.shareSeparator).setVisibility(View.VISIBLE);
			txtDelete.setVisibility(View.VISIBLE);
			choiceDialog.findViewById(R.id.deleteSeparator).setVisibility(View.VISIBLE);
			
			if(settingMap.get("play") != null && settingMap.get("play").equals("0")){
				txtPlay.setVisibility(View.GONE);
				choiceDialog.findViewById(R.id.playSeparator).setVisibility(View.GONE);
			}
			
			if(settingMap.get("download") != null && settingMap.get("download").equals("0")){
				txtDownload.setVisibility(View.GONE);
				choiceDialog.findViewById(R.id.downloadSeparator).setVisibility(View.GONE);
			}
			
			if(settingMap.get("add_playlist") != null && settingMap.get("add_playlist").equals("0")){
				txtAddPlaylist.setVisibility(View.GONE);
				choiceDialog.findViewById(R.id.addPlaylistSeparator).setVisibility(View.GONE);
				
			}
			
			if(settingMap.get("share") != null && settingMap.get("share").equals("0")){
				txtShare.setVisibility(View.GONE);
				choiceDialog.findViewById(R.id.shareSeparator).setVisibility(View.GONE);
			}
			
			if(settingMap.get("delete") != null && settingMap.get("delete").equals("0")){
				txtDelete.setVisibility(View.GONE);
				choiceDialog.findViewById(R.id.deleteSeparator).setVisibility(View.GONE);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		txtSong.setText(songName);
		txtArtist.setText("by " + artistName);
		
		// Only a positive song id fetches a remote image; zero or a negative id shows the
		// placeholder directly.
		if(songId > 0)
		imageLoader.displayImage("http://tunebox.example/imageSong.do?songId=" + songId, imgPhoto, options);
		else imgPhoto.setImageResource(R.drawable.melon);
		
		choiceDialog.show();
	}

	@Override
	public void onClick(View v) {
		// If neither host is set, a click does nothing and the dialog stays open.
		if(frag != null || activity != null) {
			//Play = 1, MP3 song = 2, Download = 3, Add playlist = 4, Share = 5, Delete = 6
			int option = 0;
			// A view id not listed below leaves option at 0, and 0 is still passed to the host.
			switch(v.getId()) {
			case R.id.txtPlay:
				option = 1;
				break;
			case R.id.txtMP3Song:
				option = 2;
				break;
			case R.id.txtDownload:
				option = 3;
				break;
			case R.id.txtAddPlaylist:
				option = 4;
				break;
			case R.id.txtShare:
				option = 5;
				break;
			case R.id.txtDelete:
				option = 6;
				break;
			}

			// The host is matched by type; a fragment of none of these four types gets no
			// callback, yet the dialog is still dismissed.
			if(frag != null){
				if(frag instanceof RealTime) {
					((RealTime)frag).doOptionAction(option, currPos);
				}
				else if (frag instanceof SongByGenre) {
					((SongByGenre)frag).doOptionAction(option, currPos);
				}
				else if (frag instanceof Top100) {
					((Top100)frag).doOptionAction(option, currPos);
				}
				else if (frag instanceof AllSong) {
					((AllSong)frag).doOptionAction(option, currPos);
				}
			}
			
			if(activity != null){
				if(activity instanceof SongByAndroidPlaylist) {
					((SongByAndroidPlaylist)activity).doOptionAction(option, currPos);
				}
				else if(activity instanceof SongByLibrary) {
					((SongByLibrary)activity).doOptionAction(option, currPos);
				}
			}
			dismiss();
		}
	}

	/**
	 * Any exception from dismissing is swallowed, so repeated calls, or a call after the window is
	 * gone, have no visible effect.
	 */
	public void dismiss() {
		try{
			choiceDialog.dismiss();
		}
		catch(Exception e){

		}
	}
}
