/*
 * Binds DataList entries to list_item_mysong rows showing the song name, a " by artist" line and
 * cover art. getView inflates each row once, keeps its views in a ViewHolder on the tag and
 * refills them on each call. Cover images are loaded asynchronously by the Universal Image Loader
 * singleton with the options built in the constructor.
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

public class SongAdapterMySong extends BaseAdapter {
	private Context mContext;
	private int valuesmall = 0;
	private int valuebig = 0;
	private List<DataList> mItems = new ArrayList<DataList>(); 
	private boolean mProgressFlag;
	String tampungchar,tampungartis,tampungalbum, singeer;
	

	
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
	
	public SongAdapterMySong(Context context, ArrayList<DataList> items, boolean progressFlag) {
		this.mContext = context;
		this.mItems = items;
		this.mProgressFlag = progressFlag;
		
        // The placeholder drawable is used while loading, for an empty URI and on failure, with
        // caching in memory and on disc.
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
		// Ids equal positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		DataList data = mItems.get(position);
		
		if(convertView == null){
			holder = new ViewHolder(); 
			convertView = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.list_item_mysong, parent, false);
			
			holder.songName = (TextView) convertView.findViewById(R.id.label);
			holder.singer = (TextView) convertView.findViewById(R.id.singer);
			holder.imag = (ImageView) convertView.findViewById(R.id.imgPhoto);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		
		// Only the artist is shown here, for example " by A", with no album part.
		tampungchar = " by "+ data.getArtistName();

		String SName = data.getSongName();
		

		holder.songName.setText(SName);
		holder.singer.setText(tampungchar);
        // Song ids of 0 or less skip the request and set the placeholder, which also replaces any
        // picture left on a recycled row.
        if(data.getSongId() > 0){
        	imageLoader.displayImage("http://melon.example/imageSong.do?songId=" + data.getSongId(), holder.imag, options);
        }else{
        	holder.imag.setImageResource(R.drawable.melon);
        }
        
		
		return convertView;
	}	
}
