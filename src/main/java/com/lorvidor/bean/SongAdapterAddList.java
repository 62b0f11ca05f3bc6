/*
 * Renders song rows in the listitem_add_song layout. Each row shows the title, a " by artist in
 * album" line, a lyric icon, an m:ss duration, and a file-type icon chosen from the item's DRM
 * type. mProgressFlag, fixed at construction, decides whether each row shows a download progress
 * bar or a checkbox whose checked state comes from the item. getView inflates a row once, keeps
 * its child views in a ViewHolder tag, and refills every field on each call so reused rows match
 * their new item.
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

import com.ixnelin.melon.R;

import java.util.ArrayList;
import java.util.List;

public class SongAdapterAddList extends BaseAdapter {
	private int valuesmall = 0;
	private int valuebig = 0;
	private List<DataList> mItems = new ArrayList<DataList>();
	private Context mContext;
	private boolean mCheckFlag;
	private boolean mProgressFlag;
	String tampungchar;
	String tampungartis;
	String tampungalbum;
	String singeer;
	public SongAdapterAddList(Context context, ArrayList<DataList> items,
			boolean checkFlag, boolean progressFlag) {
		mContext = context;
		// Keeps the caller's list object, so the adapter reads that list directly.
		mItems = items;
		mCheckFlag = checkFlag;
		mProgressFlag = progressFlag;
	}
	
	public SongAdapterAddList(Context context, ArrayList<DataList> items,
			boolean checkFlag, boolean progressFlag, int offset) {
		mContext = context;
		mItems = items;
		mCheckFlag = checkFlag;
		mProgressFlag = progressFlag;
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

		ViewHolder holder;
		// The row's children are looked up only when it is first inflated. Later calls get them
		// back from the ViewHolder stored as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
					R.layout.listitem_add_song, parent, false);

			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox1);
			holder.songName = (TextView) convertView.findViewById(R.id.label);
			holder.status = (ImageView) convertView.findViewById(R.id.statusL);
			holder.singer = (TextView) convertView.findViewById(R.id.singer);
			holder.duration = (TextView) convertView.findViewById(R.id.duration);
			holder.durationCheck = (TextView) convertView.findViewById(R.id.durationCheck);
			holder.imag = (ImageView) convertView.findViewById(R.id.numberimg);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBarSub);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For example, 59 seconds gives mins 0 and secs "59", so "0:59". 600 gives "10:00". A
		// playtime of 0 or below leaves the duration text empty further down.
		double mins = Math.floor(data.getPlaytime() / 60.0);
		int secs = data.getPlaytime() % 60;
		String second = "";
		if (secs < 10) {
			second = "0" + secs;
		} else {
			second = "" + secs;
		}
		
		// A "Y" or "y" lyric flag shows the lyric icon. Any other value, or null, shows the
		// no-lyric icon.
		if (data.getSlfLyricYN() != null) {
			if (data.getSlfLyricYN().equalsIgnoreCase("Y")) {
				holder.status.setImageResource(R.drawable.icon_lyric);
			} else {
				holder.status.setImageResource(R.drawable.icon_no_lyric);
			}
		}else{
			holder.status.setImageResource(R.drawable.icon_no_lyric);
		}
		
		// In progress mode a finished item shows the checkbox and durationCheck and hides the bar
		// and plain duration. An unfinished item shows the bar and plain duration instead. Unlike
		// the loading list, the bar is always visible here while the item is unfinished.
		if (mProgressFlag) {
			if (data.isBolFinished()) {
				holder.progressBar.setVisibility(View.GONE);
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.durationCheck.setVisibility(View.VISIBLE);
				holder.duration.setVisibility(View.GONE);
				
				holder.checkbox.setText("");
				if (data.getPlaytime() > 0) 
					holder.durationCheck.setText((int) mins + ":" + second);
				else
					holder.durationCheck.setText("");
				holder.duration.setText("");
			} else {
				holder.checkbox.setText("");
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.checkbox.setVisibility(View.GONE);
				holder.durationCheck.setVisibility(View.GONE);
				holder.duration.setVisibility(View.VISIBLE);
				if (data.getPlaytime() > 0)
					holder.duration.setText((int) mins + ":" + second);
				else 
					holder.duration.setText("");
				holder.durationCheck.setText("");
			}
		} else {
			// The checkbox state is reapplied on every call because a reused row still holds the
			// previous item's state.
			if (data.isCheckBefore()) {
				holder.checkbox.setChecked(true);
			} else {
				holder.checkbox.setChecked(false);
			}
			holder.checkbox.setText("");
			if (data.getPlaytime() > 0)
				holder.duration.setText((int) mins + ":" + second);
			else
				holder.duration.setText("");
			
		}
		
		tampungchar = " by " + data.getArtistName()
				+ " in " + data.getAlbumName();
		String SName = data.getSongName();
		holder.songName.setText(SName);
		holder.singer.setText(tampungchar);
		
		// ".dcf" and ".mp3" are matched ignoring case, and a null type also gets the dcf icon. Any
		// other non-null value sets no image, so the row keeps the icon it showed last.
		if (data.getDrmType() != null) {
			if (data.getDrmType().equalsIgnoreCase(".dcf")) {
				holder.imag.setImageResource(R.drawable.icon_melon_down_song_dcf);
			} else if (data.getDrmType().equalsIgnoreCase(".mp3")) {
				holder.imag.setImageResource(R.drawable.icon_melon_down_song_mp3);
			}
		} else {
			holder.imag.setImageResource(R.drawable.icon_melon_down_song_dcf);
		}
		return convertView;
	}

}
