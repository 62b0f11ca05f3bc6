/*
 * Binds a list of DataList songs to rows of the list_item_new layout. Each row shows the song
 * name, a " by artist" subtitle, a cover image with a blurred copy behind it, and download,
 * add-to-playlist and share buttons. getView reuses recycled rows through ViewHolder tags. Button
 * taps are passed, with the row's position, to the hosting fragment when that fragment is a
 * SongNew. Each DataList carries its own selection state, which is reapplied on every bind.
 */
package com.lorvidor.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.enrique.stackblur.StackBlurManager;
import com.lorvidor.http.SongNew;
import com.lorvidor.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.ixnelin.melon.R;

import java.util.ArrayList;
import java.util.List;

public class SongAdapterNew extends BaseAdapter {

	private Context mContext;
	private boolean mProgressFlag, mCheckFlag;
	private int mOffset = 0;
	private int valuesmall = 0, valuebig = 0;
	
	/**
	 * After a constructor runs, this holds the caller's list itself, not a copy, so the caller's
	 * later changes appear once the list widget asks for count and views again, for example after
	 * notifyDataSetChanged.
	 */
	private List<DataList> mItems = new ArrayList<DataList>();

	private StackBlurManager _stackBlurManager;

	/**
	 * tampungchar is rewritten on every getView call, so it only holds the subtitle of the row
	 * bound last.
	 */
	String tampungartis, tampungalbum, singeer, tampungchar, percent = "0";

	/**
	 * Receives the button taps. Only the six-argument constructor sets it, so with the other
	 * constructors it stays null and taps do nothing, because instanceof is false for null.
	 */
	private Fragment frag;
	/*** ImageLoader instance ***/
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/*** Display options ***/
	private DisplayImageOptions options;

	/**
	 * Uses a transparent colour as the stub, empty-URI and failure image, so a cover slot stays
	 * blank while loading or after an error instead of showing a placeholder. Images are cached in
	 * memory and on disc.
	 */
	public SongAdapterNew(Context context, ArrayList<DataList> items, boolean ischeck, boolean progress) {
		this.mContext = context;
		this.mItems = items;
		this.mCheckFlag = ischeck;
		this.mProgressFlag = progress;
		this.options = new DisplayImageOptions.Builder().showStubImage(R.color.transparent).showImageForEmptyUri(R.color.transparent).showImageOnFail(R.color.transparent).cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * Unlike the four-argument form, these options set no stub, empty or failure image, so a
	 * recycled row's image view keeps its previous cover until the new one arrives.
	 */
	public SongAdapterNew(Context context, ArrayList<DataList> items, boolean ischeck, boolean progress, int offset) {
		this.mContext = context;
		this.mItems = items;
		this.mCheckFlag = ischeck;
		this.mProgressFlag = progress;
		this.mOffset = offset;
		this.options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}
	
	/**
	 * Chains to the offset constructor, so it inherits the options without placeholder images,
	 * then stores the fragment that receives button taps.
	 */
	public SongAdapterNew(Context context, ArrayList<DataList> items, boolean ischeck, boolean progress, int offset, Fragment fragment) {
		this(context, items, ischeck, progress, offset);
		frag = fragment;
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
		return position;
	}

	public void setProgress(String persent) {
		percent = persent;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		DataList data = this.mItems.get(position);
		final ViewHolder holder;
				
		// A null convertView means no recycled row is available. The row is inflated without
		// attaching it to parent, and its child views are looked up once and kept in the tag, so
		// later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			// The cast requires the root of list_item_new to be a LinearLayout; any other root
			// type throws ClassCastException here.
			convertView = (LinearLayout) LayoutInflater.from(this.mContext).inflate(R.layout.list_item_new, parent, false);
			holder.songName = (TextView) convertView.findViewById(R.id.label);
			holder.singer = (TextView) convertView.findViewById(R.id.singer);
			holder.imag = (ImageView) convertView.findViewById(R.id.imgPhoto);
			holder.imagBack = (ImageView) convertView.findViewById(R.id.imgPhotoBack);
			holder.imagDwnld = (ImageView) convertView.findViewById(R.id.imgDownload);
			holder.imagAddPlaylist = (ImageView) convertView.findViewById(R.id.imgAddPlaylist);
			holder.imagMp3 = (ImageView) convertView.findViewById(R.id.imgMp3);
			holder.imagShare = (ImageView) convertView.findViewById(R.id.imgShare);
			holder.layoutSelected = convertView.findViewById(R.id.layoutSelected);
			holder.imgSelected = (ImageView) convertView.findViewById(R.id.imgSelected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Example: artist name "Band" gives the subtitle " by Band", with a leading space.
		tampungchar = " by " + data.getArtistName();
		String SName = data.getSongName();

		holder.songName.setText(SName);
		holder.singer.setText(tampungchar);
      
		// Only a positive song id starts a network request. The id is appended to the image
		// endpoint's query, and the same URI feeds both the front image and the background copy.
		if (data.getSongId() > 0){
			imageLoader.displayImage("http://music.example/imageSong.do?songId=" + data.getSongId(), holder.imag, options);
			imageLoader.displayImage("http://music.example/imageSong.do?songId=" + data.getSongId(), holder.imagBack, options, new SimpleImageLoadingListener(){

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					// background copy of the cover is shown blurred
					ImageView imageView = (ImageView) view;
	                // The loader has already placed the unblurred bitmap. This swaps in the result
	                // of Utils.fastblur with 2, while the front view keeps the original because
	                // its request has no listener.
	                imageView.setImageBitmap(Utils.fastblur(mContext, loadedImage, 2));
	                
				}

				
            	
            });
		}
			
		else {
			// Without a song id the front shows the built-in drawable. Any pending load for the
			// back view is cancelled before clearing it, so a request started while this recycled
			// row showed another song cannot fill it later.
			holder.imag.setImageResource(R.drawable.melon);
			imageLoader.cancelDisplayTask(holder.imagBack);
			holder.imagBack.setImageDrawable(null);
		}

		// Listeners are replaced on every bind because the view may be recycled from another
		// position; the final position captured here is what the host receives.
		holder.imagDwnld.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (frag instanceof SongNew) ((SongNew)frag).downloadSong(position);
			}
		});
		
		holder.imagAddPlaylist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (frag instanceof SongNew) ((SongNew)frag).AddToPlaylist(position);
			}
		});
		
		holder.imagMp3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		holder.imagShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (frag instanceof SongNew) ((SongNew)frag).ShareSocialMedia(position);
			}
		});
		
		// Both branches set visibility, otherwise a recycled row would keep the overlay state of
		// the song it last showed.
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
