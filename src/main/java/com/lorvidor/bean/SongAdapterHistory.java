/*
 * Fills list_item or list_item_loading rows with a row number, a title and an artist/album line
 * for DataList entries, shading rows in two alternating colours. It looks up every child view on
 * each getView call instead of caching them in a holder. mOffset is added to each printed row
 * number.
 */
package com.lorvidor.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.http.Melon;
import com.ixnelin.melon.R;

import java.util.ArrayList;
import java.util.List;

public class SongAdapterHistory extends BaseAdapter {
	private Context mContext;
	private int mOffset = 0;
	private int valuesmall = 0;
	private int valuebig = 0;
	/**
	 * The constructors replace this with the caller's list itself, not a copy.
	 */
	private List<DataList> mItems = new ArrayList<DataList>(); 
	private boolean mProgressFlag;
	String tampungchar,tampungartis,tampungalbum, singeer;
	


	public SongAdapterHistory(Context context, ArrayList<DataList> items, boolean progressFlag) {
		this.mContext = context;
		this.mItems = items;
		this.mProgressFlag = progressFlag;
		
	}

	public SongAdapterHistory(Context context, ArrayList<DataList> items, boolean progressFlag, int offset) {
		this.mContext = context;
		this.mItems = items;
		this.mProgressFlag = progressFlag;
		this.mOffset = offset;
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
		return position;
	}

	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataList data = mItems.get(position);
		
		RelativeLayout rowLayout;
		// The layout is chosen by mProgressFlag only when inflating. A recycled view is reused as
		// is, which matches because the flag is fixed for the adapter's life.
		if (convertView == null) {
			if(mProgressFlag){
				rowLayout= (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.list_item_loading, parent, false);
			}
			else{
				rowLayout= (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.list_item, parent, false);
			}
		}
		else {
			rowLayout = (RelativeLayout) convertView;
		}
		
		
		RelativeLayout layout = (RelativeLayout)rowLayout.findViewById(R.id.layout1);
		
		TextView number = (TextView) rowLayout.findViewById(R.id.number);			
		
		TextView songName = (TextView) rowLayout.findViewById(R.id.label);
		
		ImageView status = (ImageView) rowLayout.findViewById(R.id.statusL);
		
		TextView singer = (TextView) rowLayout.findViewById(R.id.singer);
		
		TextView duration = (TextView) rowLayout.findViewById(R.id.duration);

		CheckBox checkbox = (CheckBox) rowLayout.findViewById(R.id.checkbox1);
		
		// A null lyric flag leaves the icon untouched. Any value other than "Y" (in any case) gets
		// the no-lyric icon.
		if(data.getSlfLyricYN()!=null){
			if(data.getSlfLyricYN().equalsIgnoreCase("Y")){
				status.setImageResource(R.drawable.icon_lyric);
			}else{
				status.setImageResource(R.drawable.icon_no_lyric);
			}
			
		}
		
		// The checkbox, duration and status icon are all hidden with GONE, so the icon set above
		// is not shown in these rows.
		checkbox.setVisibility(View.GONE);
		duration.setVisibility(View.GONE);
		
		status.setVisibility(View.GONE);
		
		// Always appends the album, so artist "A" and album "B" give " by A in B".
		tampungchar =" by "+ data.getArtistName() + " in "+ data.getAlbumName();
		
		String SName = data.getSongName();
		

		songName.setText(SName);
		singer.setText(tampungchar);

		// Numbers are 1-based after the offset: offset 20 and position 0 print 21.
		int pos = mOffset + position +1;
		number.setText(pos + "");
		// Even positions get orange_muda_list and odd ones orange_tua_list. The colour is applied
		// to layout1 rather than to the row root.
		if (position % 2 == 0){
			layout.setBackgroundColor(Melon.getInstance().getResources().getColor(R.color.orange_muda_list));
		}else{
			layout.setBackgroundColor(Melon.getInstance().getResources().getColor(R.color.orange_tua_list));
		}
        
		
		return rowLayout;
	}	
	
}
