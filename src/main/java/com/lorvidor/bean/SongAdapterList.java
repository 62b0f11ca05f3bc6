/*
 * Binds DataList entries to song rows with a title, an artist/album line, lyric and file-type
 * icons, and an m:ss duration. mProgressFlag picks between two layouts. In the progress layout,
 * each row toggles between a progress bar and a static checkbox depending on whether the item is
 * finished. In the selectable layout, the checkbox mirrors the item's checked state. Views are
 * cached in a ViewHolder on the row tag, and each call resets visibility, text and check state so
 * recycled rows show the current item. Rows alternate between two background colours by position
 * parity.
 */
package com.lorvidor.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.http.Melon;
import com.ixnelin.melon.R;

import java.util.ArrayList;
import java.util.List;

public class SongAdapterList extends BaseAdapter {
	private Context mContext;
	private int valuesmall = 0;
	private int valuebig = 0;
	private List<DataList> mItems = new ArrayList<DataList>(); 
	private boolean mCheckFlag;
	private boolean mProgressFlag;
	String tampungchar,tampungartis,tampungalbum, singeer;
	

	


	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public SongAdapterList(Context context, ArrayList<DataList> items, boolean checkFlag, boolean progressFlag) {
		this.mContext = context;
		this.mItems = items;
		this.mCheckFlag = checkFlag;
		this.mProgressFlag = progressFlag;
		
	}

	public SongAdapterList(Context context, ArrayList<DataList> items, boolean checkFlag, boolean progressFlag, int offset) {
		this.mContext = context;
		this.mItems = items;
		this.mCheckFlag = checkFlag;
		this.mProgressFlag = progressFlag;
		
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
		ViewHolder holder ;
		DataList data = mItems.get(position);
		
		if(convertView == null){
			holder = new ViewHolder(); 
			// The two layouts use different checkbox ids, and only the progress layout has a
			// progress bar. So holder.progressBar is set only when mProgressFlag is true, and it
			// is read only in that branch.
			if(mProgressFlag){
				convertView = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.listitemload, parent, false);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBarSub);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkBoxStatic);
			}else{
				convertView = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.listitem, parent, false);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox1);
			}
			
			holder.songName = (TextView) convertView.findViewById(R.id.label);
			holder.status = (ImageView) convertView.findViewById(R.id.statusL);
			holder.singer = (TextView) convertView.findViewById(R.id.singer);
			holder.duration = (TextView) convertView.findViewById(R.id.duration);
			holder.durationCheck = (TextView) convertView.findViewById(R.id.durationCheck);
			holder.imag = (ImageView) convertView.findViewById(R.id.numberimg);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Playtime is treated as seconds: 125 gives mins 2 and secs 5, shown as "2:05" after the
		// zero padding below.
		double mins = Math.floor(data.getPlaytime()/60.0); 
		int secs = (data.getPlaytime()%60);
		String second ;
		if(secs<10){
			second = "0"+secs;
		}else{
			second = secs + "";
		}
		
		
		
		// Only "Y", ignoring case, shows the lyric icon. Any other value, and null, shows the
		// no-lyric icon.
		if(data.getSlfLyricYN()!=null){
			if(data.getSlfLyricYN().equalsIgnoreCase("Y")){
				holder.status.setImageResource(R.drawable.icon_lyric);
			}else{
				holder.status.setImageResource(R.drawable.icon_no_lyric);
			}
			
		}else{
			holder.status.setImageResource(R.drawable.icon_no_lyric);
		}
		
		if(mProgressFlag){
			// Finished items swap the bar for the checkbox and print the time in durationCheck.
			// Unfinished ones print it in duration instead. Both branches clear the other text, so
			// recycled rows carry nothing over.
			if(data.isBolFinished()){
				holder.progressBar.setVisibility(View.GONE);
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.durationCheck.setVisibility(View.VISIBLE);
				holder.duration.setVisibility(View.GONE);
				
				holder.checkbox.setText("");
				// A playtime of 0 or less shows an empty duration instead of "0:00".
				if(data.getPlaytime()>0){
				holder.durationCheck.setText(((int)mins) + ":" + second);
				}
				else{
					holder.durationCheck.setText("");
				}
				holder.duration.setText("");
			}
			else{
				holder.checkbox.setText("");
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.checkbox.setVisibility(View.GONE);
				holder.durationCheck.setVisibility(View.GONE);
				holder.duration.setVisibility(View.VISIBLE);
				if(data.getPlaytime()>0){
				holder.duration.setText(((int)mins) + ":" + second);
				}
				else{
					holder.duration.setText("");
				}
				holder.durationCheck.setText("");
				
			}
		}
		else{
			
			// The check state is set on every bind, because a recycled checkbox would otherwise
			// keep the previous row's state.
			if(data.isCheckBefore())
			{
			holder.checkbox.setChecked(true);
			}
			else{
				holder.checkbox.setChecked(false);
			}
			holder.checkbox.setText("");
			if(data.getPlaytime()>0){
			holder.duration.setText(((int)mins) + ":" + second);
			}
			else{
				holder.duration.setText("");
			}
		}
		
		tampungchar =" by "+ data.getArtistName() + " in "+ data.getAlbumName();

		String SName = data.getSongName();
		

		holder.songName.setText(SName);
		holder.singer.setText(tampungchar);
		// ".dcf" and a null type both get the dcf icon, and ".mp3" gets the mp3 icon; both
		// comparisons ignore case.
		if(data.getDrmType()!=null){
			if(data.getDrmType().equalsIgnoreCase(".dcf"))
				holder.imag.setImageResource(R.drawable.icon_melon_down_song_dcf);
			else if(data.getDrmType().equalsIgnoreCase(".mp3"))
				holder.imag.setImageResource(R.drawable.icon_melon_down_song_mp3);
		}
		else{
			holder.imag.setImageResource(R.drawable.icon_melon_down_song_dcf);
		}
		

		// Even positions use orange_muda_list and odd ones orange_tua_list, applied to the whole
		// row.
		if (position % 2 == 0){
			convertView.setBackgroundColor(Melon.getInstance().getResources().getColor(R.color.orange_muda_list));
		}else{
			convertView.setBackgroundColor(Melon.getInstance().getResources().getColor(R.color.orange_tua_list));
		}
        
		
		return convertView;
	}	
	
}
