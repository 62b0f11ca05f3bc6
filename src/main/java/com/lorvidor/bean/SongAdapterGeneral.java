/*
 * Binds DataList entries to list_item_general rows with a title, an artist/album line and cover
 * art. getView inflates each row once, keeps its three child views in a ViewHolder held in the
 * view tag, then fills them on every call. Images load asynchronously through the Universal Image
 * Loader singleton, with the placeholder and caching options built in the constructor.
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

public class SongAdapterGeneral extends BaseAdapter {
	private Context mContext;
	private int mOffset = 0;
	private int valuesmall = 0;
	private int valuebig = 0;
	/**
	 * The constructors replace this with the caller's list itself, so getCount always reflects
	 * that same list's current size.
	 */
	private List<DataList> mItems = new ArrayList<DataList>(); 
	private boolean mCheckFlag;
	private boolean mProgressFlag;
	String tampungchar,tampungartis,tampungalbum, singeer;
	

	String percent="0";

	
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
	
	public SongAdapterGeneral(Context context, ArrayList<DataList> items, boolean checkFlag, boolean progressFlag) {
		this.mContext = context;
		this.mItems = items;
		this.mCheckFlag = checkFlag;
		this.mProgressFlag = progressFlag;
		
        // The placeholder drawable covers the loading, empty-URI and failure cases. Results are
        // cached in memory and on disc.
        options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.melon)          
		.showImageForEmptyUri(R.drawable.melon)  
		.showImageOnFail(R.drawable.melon)       
		.cacheInMemory(true)                        
		.cacheOnDisc(true)
		.build();
	}

	public SongAdapterGeneral(Context context, ArrayList<DataList> items, boolean checkFlag, boolean progressFlag, int offset) {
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
		// Position doubles as the id, so ids change when items move.
		return position;
	}

	public void setProgress(String percent){
		this.percent = percent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		DataList data = mItems.get(position);
		
		// Rows are inflated and their views looked up only when nothing can be recycled. Later
		// calls take the holder from the tag.
		if(convertView == null){
			holder = new ViewHolder(); 
			convertView = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.list_item_general, parent, false);
			
			holder.songName = (TextView) convertView.findViewById(R.id.label);
			holder.singer = (TextView) convertView.findViewById(R.id.singer);
			holder.imag = (ImageView) convertView.findViewById(R.id.imgPhoto);
			
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// For artist "A" and album "B" the line reads " by A in B". An album equal to the text
		// "null" leaves just " by A".
		tampungchar =" by "+ data.getArtistName() + (!"null".equals(data.getAlbumName()) ? " in "+ data.getAlbumName() : "");

		String SName = data.getSongName();
		

		holder.songName.setText(SName);
		holder.singer.setText(tampungchar);
        // A non-positive song id skips loading and sets the placeholder, which also clears any
        // image left on a recycled row.
        if(data.getSongId() > 0){
        	imageLoader.displayImage("http://melon.example/imageSong.do?songId=" + data.getSongId(), holder.imag, options);
        }else{
        	holder.imag.setImageResource(R.drawable.melon);
        }
        
		
		return convertView;
	}	
	
}
