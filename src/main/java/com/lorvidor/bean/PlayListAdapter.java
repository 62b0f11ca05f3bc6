/*
 * Shows playlists as list_playlist rows, each with the playlist name and an icon. The icon is
 * chosen from the item's scrap and shared flags. getView reuses or inflates a RelativeLayout row
 * and then sets both the label and the image for the item at that position.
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

import com.ixnelin.melon.R;

import java.util.ArrayList;
import java.util.List;

public class PlayListAdapter extends BaseAdapter {
	private int value;
	private List<DataList> mItems = new ArrayList<DataList>();
	private Context mContext;
	public PlayListAdapter(Context context, ArrayList<DataList> items) {
		mContext = context;
		// The adapter keeps the caller's list object, so it sees whatever that list holds when the
		// view asks for rows.
		mItems = items;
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
		if (convertView == null) {
			rowLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
					R.layout.list_playlist, parent, false);
		} else {
			rowLayout = (RelativeLayout) convertView;
		}
		RelativeLayout layout =
				(RelativeLayout) rowLayout.findViewById(R.id.layout1);
		TextView songName = (TextView) rowLayout.findViewById(R.id.label);
		 ImageView imag = (ImageView) rowLayout.findViewById(R.id.img_genre_all);
		songName.setText(data.getPlaylistName());
		// The flags are compared ignoring case. Scrap "y" with shared "n" shows the scrap
		// drawable, and scrap "n" with shared "y" shows the shared drawable. Any other pair, or a
		// null scrap flag, shows the resource id returned by getImagelist. The shared flag is read
		// without a null check, so it must be non-null whenever the scrap flag is.
		if (data.getScrapPlaylistYN() != null) {
			if (data.getScrapPlaylistYN().equalsIgnoreCase("y")  && data.getSharedPlaylistYN().equalsIgnoreCase("n")){
				imag.setImageResource(R.drawable.scrap);
			}
			else if (data.getScrapPlaylistYN().equalsIgnoreCase("n") && data.getSharedPlaylistYN().equalsIgnoreCase("y") ){
				imag.setImageResource(R.drawable.shared);
			}
			else{
				imag.setImageResource(data.getImagelist());
			}
		} else {
			imag.setImageResource(data.getImagelist());
		}

		return rowLayout;
	}
	}
