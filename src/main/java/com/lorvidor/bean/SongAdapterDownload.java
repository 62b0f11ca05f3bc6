/*
 * Binds a list of DataList entries to rows of the list_item_download layout, showing a title, an
 * artist/album line, cover art and download progress. getView inflates a row once, caches its
 * child views in a ViewHolder stored as the view tag, and refills them on every call. Because rows
 * are recycled, each branch must set every widget it touches, or a row keeps another song's state.
 * Cover art is fetched asynchronously by the Universal Image Loader singleton, using the options
 * built in the constructor.
 */
package com.lorvidor.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnelin.melon.R;

import java.util.ArrayList;
import java.util.List;

public class SongAdapterDownload extends BaseAdapter {
	private Context mContext;
	private int mOffset = 0;
	private int valuesmall = 0;
	private int valuebig = 0;
	/**
	 * The constructors replace this with the caller's list itself, not a copy, so edits to that
	 * list appear once the adapter is notified.
	 */
	private List<DataList> mItems = new ArrayList<DataList>(); 
	private boolean mCheckFlag;
	private boolean mProgressFlag;
	String tampungchar,tampungartis,tampungalbum, singeer;
	

	String percent="0";

	
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
	
	public SongAdapterDownload(Context context, ArrayList<DataList> items, boolean checkFlag, boolean progressFlag) {
		this.mContext = context;
		this.mItems = items;
		this.mCheckFlag = checkFlag;
		this.mProgressFlag = progressFlag;
		
        // The placeholder drawable is shown while loading, for an empty URI and on failure. Loaded
        // images are cached in memory and on disc, so scrolling back does not fetch them again.
        options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.melon)          
		.showImageForEmptyUri(R.drawable.melon)  
		.showImageOnFail(R.drawable.melon)       
		.cacheInMemory(true)                        
		.cacheOnDisc(true)
		.build();
	}

	public SongAdapterDownload(Context context, ArrayList<DataList> items, boolean checkFlag, boolean progressFlag, int offset) {
		this.mContext = context;
		this.mItems = items;
		this.mCheckFlag = checkFlag;
		this.mProgressFlag = progressFlag;
		this.mOffset = offset;
		
        options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.melon)          
		.showImageForEmptyUri(R.drawable.melon)  
		.showImageOnFail(R.drawable.melon)       
		.cacheInMemory(true)                        
		.cacheOnDisc(true)
		.build();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable when the list is reordered.
		return position;
	}

	public void setProgress(String percent){
		this.percent = percent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		DataList data = mItems.get(position);
		
		// A null convertView means there is no row to recycle. The child lookups happen only here
		// and are reused through the tag afterwards.
		if(convertView == null){
			holder = new ViewHolder(); 
			convertView = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.list_item_download, parent, false);
			
			holder.songName = (TextView) convertView.findViewById(R.id.label);
			holder.singer = (TextView) convertView.findViewById(R.id.singer);
			holder.imag = (ImageView) convertView.findViewById(R.id.imgPhoto);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBarSub);
			holder.progressBarSong = (ProgressBar) convertView.findViewById(R.id.progressSong);		
			holder.progress = (TextView) convertView.findViewById(R.id.percentProgress);	
			
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		


		// Finished items clear the percent text and hide both bars with GONE, so the bars take no
		// space.
		if(data.isBolFinished()){
			holder.progress.setText("");
			holder.progressBar.setVisibility(View.GONE);
			holder.progressBarSong.setVisibility(View.GONE);
		}
		else{
			// the first row shows the progress of the running download
			if(position==0){
				holder.progress.setText(data.getPercent() + " %");
				try{
					// The percent string is parsed to an int, so "42" sets the bar to 42. A
					// non-numeric value is caught and logged, which leaves the bar at its previous
					// progress while the text still shows the raw value.
					holder.progressBarSong.setProgress(Integer.parseInt(data.getPercent()));
				}catch (Exception e) {
					e.printStackTrace();
				}
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.progressBarSong.setVisibility(View.VISIBLE);
			}
			else if(data.getPlaylistId()==0){
				holder.progress.setText("");
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBarSong.setVisibility(View.INVISIBLE);
			}
			else if(data.getPlaylistId()==2){
				holder.progress.setText("X");
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.progressBarSong.setVisibility(View.VISIBLE);
			}
			// This runs after the chain above, so id 2 shows "X" on any unfinished row, even
			// position 0, replacing its percent text.
			if(data.getPlaylistId()==2){
				holder.progress.setText("X");
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.progressBarSong.setVisibility(View.VISIBLE);
			}
		}
		// Builds the second line: artist "A" and album "B" give " by A in B". When the album
		// equals the text "null", the " in ..." part is dropped, giving " by A".
		tampungchar =" by "+ data.getArtistName() + (!"null".equals(data.getAlbumName()) ? " in "+ data.getAlbumName() : "");

		String SName = data.getSongName();
		

		holder.songName.setText(SName);
		holder.singer.setText(tampungchar);
        // Only positive song ids get a remote image. Otherwise the placeholder is set directly, so
        // a recycled ImageView does not keep the previous row's picture.
        if(data.getSongId() > 0){
        	imageLoader.displayImage("http://melon.example/imageSong.do?songId=" + data.getSongId(), holder.imag, options);
        }else{
        	holder.imag.setImageResource(R.drawable.melon);
        }
        
		
		return convertView;
	}	
	
}
