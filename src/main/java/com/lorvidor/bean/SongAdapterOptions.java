/*
 * Binds DataList songs to list_item_options rows, each showing the song name, a " by artist"
 * subtitle, a cover image and one options button. The constructor chosen decides whether the host
 * is a Fragment or an Activity. A tap on the options button calls showOptionsMenu(position) on
 * that host when it is one of the listed screen types. getView reuses recycled rows through
 * ViewHolder tags and reapplies each song's selection state on every bind.
 */
package com.lorvidor.bean;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.List;

public class SongAdapterOptions extends BaseAdapter {

	private Context mContext;
	private boolean mProgressFlag, mCheckFlag;
	private int mOffset = 0;
	private int valuesmall = 0, valuebig = 0;
	
	/**
	 * After construction this is the caller's list itself, not a copy, so the caller's changes
	 * show once the list widget queries the adapter again.
	 */
	private List<DataList> mItems = new ArrayList<DataList>();

	/**
	 * tampungchar is overwritten on every bind and holds only the subtitle of the last row bound.
	 */
	String tampungartis, tampungalbum, singeer, tampungchar, percent = "0";

	/**
	 * Each constructor sets exactly one of frag and activity and leaves the other null; the click
	 * handler relies on this to pick where to send the tap.
	 */
	Fragment frag;
	Activity activity;
	
	/*** ImageLoader instance ***/
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/*** Display options ***/
	private DisplayImageOptions options;

	/**
	 * All four constructors build the same options: the built-in drawable as stub, empty-URI and
	 * failure image, with memory and disc caching. They differ only in the kind of host and in
	 * whether mOffset is set.
	 */
	public SongAdapterOptions(Context context, Activity activity, ArrayList<DataList> items, boolean ischeck, boolean progress) {
		this.mContext = context;
		this.mItems = items;
		this.mCheckFlag = ischeck;
		this.mProgressFlag = progress;
		this.activity = activity;
		this.options = new DisplayImageOptions.Builder().showStubImage(R.drawable.melon).showImageForEmptyUri(R.drawable.melon).showImageOnFail(R.drawable.melon).cacheInMemory(true).cacheOnDisc(true).build();
	}

	public SongAdapterOptions(Context context, Activity activity, ArrayList<DataList> items, boolean ischeck, boolean progress, int offset) {
		this.mContext = context;
		this.mItems = items;
		this.mCheckFlag = ischeck;
		this.mProgressFlag = progress;
		this.mOffset = offset;
		this.activity = activity;
		this.options = new DisplayImageOptions.Builder().showStubImage(R.drawable.melon).showImageForEmptyUri(R.drawable.melon).showImageOnFail(R.drawable.melon).cacheInMemory(true).cacheOnDisc(true).build();
	}
	
	public SongAdapterOptions(Context context, Fragment fragment, ArrayList<DataList> items, boolean ischeck, boolean progress) {
		this.mContext = context;
		this.mItems = items;
		this.mCheckFlag = ischeck;
		this.mProgressFlag = progress;
		this.frag = fragment;
		this.options = new DisplayImageOptions.Builder().showStubImage(R.drawable.melon).showImageForEmptyUri(R.drawable.melon).showImageOnFail(R.drawable.melon).cacheInMemory(true).cacheOnDisc(true).build();
	}

	public SongAdapterOptions(Context context, Fragment fragment, ArrayList<DataList> items, boolean ischeck, boolean progress, int offset) {
		this.mContext = context;
		this.mItems = items;
		this.mCheckFlag = ischeck;
		this.mProgressFlag = progress;
		this.mOffset = offset;
		this.frag = fragment;
		this.options = new DisplayImageOptions.Builder().showStubImage(R.drawable.melon).showImageForEmptyUri(R.drawable.melon).showImageOnFail(R.drawable.melon).cacheInMemory(true).cacheOnDisc(true).build();
	}	

	@Override
	public int getCount() {
		return this.mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when items move.
		return position;
	}

	public void setProgress(String persent) {
		percent = persent;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		DataList data = this.mItems.get(position);
		final ViewHolder holder;
				
		if (convertView == null) {
			holder = new ViewHolder();
			// The cast requires the root of list_item_options to be a RelativeLayout, or a
			// ClassCastException is thrown.
			convertView = (RelativeLayout) LayoutInflater.from(this.mContext).inflate(R.layout.list_item_options, parent, false);
			holder.songName = (TextView) convertView.findViewById(R.id.label);
			holder.singer = (TextView) convertView.findViewById(R.id.singer);
			holder.imag = (ImageView) convertView.findViewById(R.id.imgPhoto);
			holder.imagOpt = (ImageView) convertView.findViewById(R.id.imgOptions);
			holder.layoutSelected = convertView.findViewById(R.id.layoutSelected);
			holder.imgSelected = (ImageView) convertView.findViewById(R.id.imgSelected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Example: artist "Band" yields " by Band".
		tampungchar = " by " + data.getArtistName();
		String SName = data.getSongName();

		holder.songName.setText(SName);
		holder.singer.setText(tampungchar);
      
		// A song id of zero or less shows the built-in drawable without any request.
		if (data.getSongId() > 0)
			imageLoader.displayImage("http://music.example/imageSong.do?songId=" + data.getSongId(), holder.imag, options);
		else
			holder.imag.setImageResource(R.drawable.melon);

		
		// The listener is replaced on every bind so that the captured position matches the row
		// currently shown.
		holder.imagOpt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fragment hosts are checked first, then activity hosts, and within each group the
				// first matching instanceof wins. A host of any other type makes the tap do
				// nothing.
				if (frag != null){
					if (frag instanceof RealTime) ((RealTime)frag).showOptionsMenu(position); 
					else if(frag instanceof SongByGenre) ((SongByGenre)frag).showOptionsMenu(position);
					else if(frag instanceof Top100) ((Top100)frag).showOptionsMenu(position);
					else if(frag instanceof AllSong) ((AllSong)frag).showOptionsMenu(position);
				}
				if (activity != null){
					if (activity instanceof SongByAndroidPlaylist) ((SongByAndroidPlaylist)activity).showOptionsMenu(position);
					else if (activity instanceof SongByLibrary) ((SongByLibrary)activity).showOptionsMenu(position);
				}
			}
		});
		
		// Both branches set visibility, so a recycled row never keeps the previous song's overlay.
		if (data.isSelectedItem()){
			holder.layoutSelected.setVisibility(View.VISIBLE);
			holder.imgSelected.setVisibility(View.VISIBLE);
		}else{
			holder.layoutSelected.setVisibility(View.GONE);
			holder.imgSelected.setVisibility(View.GONE);
		}

		return (convertView);
	}

}
