/*
 * Binds DataList entries to list_item_search_artist rows. Each row shows the artist name as its
 * title, the nationality as its subtitle, and the artist image. getView reuses recycled rows
 * through ViewHolder tags and fills only the songName, singer and imag fields of the holder.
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

public class SongAdapterSearchArtist extends BaseAdapter {

	private Context mContext;
	private boolean mProgressFlag, mCheckFlag;
	private int mOffset = 0;
	private int valuesmall = 0, valuebig = 0;
    
	/**
	 * A constructor swaps this for the caller's list itself, so edits made by the caller show when
	 * the widget re-queries the adapter.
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
	public SongAdapterSearchArtist(Context context, ArrayList<DataList> items, boolean ischeck, boolean progress) {
		this.mContext = context;
		this.mItems = items;
		this.mCheckFlag = ischeck;
		this.mProgressFlag = progress;
		this.options = new DisplayImageOptions.Builder().showStubImage(R.drawable.melon).showImageForEmptyUri(R.drawable.melon).showImageOnFail(R.drawable.melon).cacheInMemory(true).cacheOnDisc(true).build();
	}

	public SongAdapterSearchArtist(Context context, ArrayList<DataList> items, boolean ischeck, boolean progress, int offset) {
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
		// Returning the position means ids follow slots rather than artists.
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
			// The cast requires list_item_search_artist to have a RelativeLayout root; the holder
			// stores only the label, singer and imgPhoto views.
			convertView = (RelativeLayout) LayoutInflater.from(this.mContext).inflate(R.layout.list_item_search_artist, parent, false);
			holder.songName = (TextView) convertView.findViewById(R.id.label);
			holder.singer = (TextView) convertView.findViewById(R.id.singer);
			holder.imag = (ImageView) convertView.findViewById(R.id.imgPhoto);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The singer view carries the nationality, not an artist name; tampungchar is overwritten
		// on every bind.
		tampungchar = data.getNationality();
		String SName = data.getArtistName();

		holder.songName.setText(SName);
		holder.singer.setText(tampungchar);
      
		// A null or empty image path shows the built-in drawable instead of building a request URI
		// from it.
		if ( data.getArtistMImgPath() != null && data.getArtistMImgPath().length() > 0){
			imageLoader.displayImage("http://music.example/file.do?fileuid=" + data.getArtistMImgPath(), holder.imag, options);
		}else{
			holder.imag.setImageResource(R.drawable.melon);
		}
			
		return (convertView);
	}

}
