/*
 * Binds DataList songs to list_item_search rows for search results. Each row shows the song name,
 * a " by artist in album" subtitle, a cover image and a selection overlay, with no buttons.
 * getView reuses recycled rows through ViewHolder tags and sets every varying field on each bind.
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

public class SongAdapterSearch extends BaseAdapter {

	private Context mContext;
	private boolean mProgressFlag, mCheckFlag;
	private int mOffset = 0;
	private int valuesmall = 0, valuebig = 0;
	/**
	 * A constructor replaces this with the caller's own list, so the caller's edits become visible
	 * when the widget next queries the adapter.
	 */
	private List<DataList> mItems = new ArrayList<DataList>();

	String tampungartis, tampungalbum, singeer, tampungchar, percent = "0";

	/*** ImageLoader instance ***/
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/*** Display options ***/
	private DisplayImageOptions options;

	/**
	 * Both constructors use the built-in drawable as stub, empty-URI and failure image, with
	 * memory and disc caching; only the second also sets mOffset.
	 */
	public SongAdapterSearch(Context context, ArrayList<DataList> items, boolean ischeck, boolean progress) {
		this.mContext = context;
		this.mItems = items;
		this.mCheckFlag = ischeck;
		this.mProgressFlag = progress;
		this.options = new DisplayImageOptions.Builder().showStubImage(R.drawable.melon).showImageForEmptyUri(R.drawable.melon).showImageOnFail(R.drawable.melon).cacheInMemory(true).cacheOnDisc(true).build();
	}

	public SongAdapterSearch(Context context, ArrayList<DataList> items, boolean ischeck, boolean progress, int offset) {
		this.mContext = context;
		this.mItems = items;
		this.mCheckFlag = ischeck;
		this.mProgressFlag = progress;
		this.mOffset = offset;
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
		// Returning the position makes ids follow slots, not songs.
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
			// Requires the root of list_item_search to be a RelativeLayout, otherwise the cast
			// throws.
			convertView = (RelativeLayout) LayoutInflater.from(this.mContext).inflate(R.layout.list_item_search, parent, false);
			holder.songName = (TextView) convertView.findViewById(R.id.label);
			holder.singer = (TextView) convertView.findViewById(R.id.singer);
			holder.imag = (ImageView) convertView.findViewById(R.id.imgPhoto);
			holder.layoutSelected = convertView.findViewById(R.id.layoutSelected);
			holder.imgSelected = (ImageView) convertView.findViewById(R.id.imgSelected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Example: artist "Band" and album "Live" give " by Band in Live". A null name appears as
		// the text "null", because string concatenation turns null into that word.
		tampungchar = " by " + data.getArtistName() + " in " + data.getAlbumName();
		String SName = data.getSongName();

		holder.songName.setText(SName);
		holder.singer.setText(tampungchar);
      
		// Only positive song ids trigger a request to the image endpoint; other ids show the
		// built-in drawable.
		if (data.getSongId() > 0)
			imageLoader.displayImage("http://music.example/imageSong.do?songId=" + data.getSongId(), holder.imag, options);
		else
			holder.imag.setImageResource(R.drawable.melon);
		
		// Visibility is set in both branches so that recycled rows don't keep a stale overlay.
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
