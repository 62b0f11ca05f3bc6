/*
 * Binds DataList entries to list_item_search_album rows, which show only an album name and an
 * album image. getView reuses recycled rows through ViewHolder tags and fills only the holder's
 * songName and imag fields, leaving the rest null.
 */
package com.lorvidor.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnelin.melon.R;

import java.util.ArrayList;
import java.util.List;

public class SongAdapterSearchAlbum extends BaseAdapter {

	private Context mContext;
	private boolean mProgressFlag, mCheckFlag;
	private int mOffset = 0;
	private int valuesmall = 0, valuebig = 0;
	/**
	 * After construction this is the caller's list itself, so the caller's edits show once the
	 * widget asks for views again.
	 */
	private List<DataList> mItems = new ArrayList<DataList>();

	String tampungartis, tampungalbum, singeer, tampungchar, percent = "0";

	/*** ImageLoader instance ***/
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/*** Display options ***/
	private DisplayImageOptions options;

	/**
	 * Both constructors use the built-in drawable as stub, empty-URI and failure image, with
	 * caching in memory and on disc.
	 */
	public SongAdapterSearchAlbum(Context context, ArrayList<DataList> items, boolean ischeck, boolean progress) {
		this.mContext = context;
		this.mItems = items;
		this.mCheckFlag = ischeck;
		this.mProgressFlag = progress;
		this.options = new DisplayImageOptions.Builder().showStubImage(R.drawable.melon).showImageForEmptyUri(R.drawable.melon).showImageOnFail(R.drawable.melon).cacheInMemory(true).cacheOnDisc(true).build();
	}

	public SongAdapterSearchAlbum(Context context, ArrayList<DataList> items, boolean ischeck, boolean progress, int offset) {
		this.mContext = context;
		this.mItems = items;
		this.mCheckFlag = ischeck;
		this.mProgressFlag = progress;
		this.mOffset = offset;
		this.options = new DisplayImageOptions.Builder().showStubImage(R.drawable.melon).showImageForEmptyUri(R.drawable.melon).showImageOnFail(R.drawable.melon).cacheInMemory(true).cacheOnDisc(true).build();;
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
		// The id is just the position, so it does not identify an album across list changes.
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
			// Only two child views are looked up, so this layout needs just the label and imgPhoto
			// ids, and a root that is a RelativeLayout for the cast to succeed.
			convertView = (RelativeLayout) LayoutInflater.from(this.mContext).inflate(R.layout.list_item_search_album, parent, false);
			holder.songName = (TextView) convertView.findViewById(R.id.label);
			holder.imag = (ImageView) convertView.findViewById(R.id.imgPhoto);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		// The album name goes into the songName view, which here is the row's only text.
		String SName = data.getAlbumName();

		holder.songName.setText(SName);
      
		// Both checks are needed: a null path would build a URI ending in "null", and an empty one
		// a URI with no file id. Either case shows the built-in drawable instead of making a
		// request.
		if ( data.getAlbumLImgPath() != null && data.getAlbumLImgPath().length() > 0){
			imageLoader.displayImage("http://music.example/file.do?fileuid=" + data.getAlbumLImgPath(), holder.imag, options);
		}else{
		  holder.imag.setImageResource(R.drawable.melon);
		}

		return (convertView);
	}

}
