/*
 * Lists playlists for a dialog using the list_genre row layout. Each row shows the playlist name
 * and an icon chosen from the scrap and shared flags, with the same rule used elsewhere for
 * playlist rows. Row backgrounds alternate between two colours read through Melon.getInstance().
 * getView reuses or inflates a row, then sets the text, image and colour from the item at that
 * position.
 */
package com.lorvidor.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidor.http.Melon;
import com.ixnelin.melon.R;

import java.util.ArrayList;
import java.util.List;

public class PlayListAdapterDialog extends BaseAdapter {
	private int value;

	private List<DataList> mItems = new ArrayList<DataList>();
	private Context mContext;

	public PlayListAdapterDialog(Context context, ArrayList<DataList> items) {
		mContext = context;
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

		LinearLayout rowLayout;
		if (convertView == null) {
			rowLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.list_genre, parent, false);
		} else {
			rowLayout = (LinearLayout) convertView;
		}
		LinearLayout layout = (LinearLayout) rowLayout.findViewById(R.id.layout1);
		TextView songName = (TextView) rowLayout.findViewById(R.id.label);
		ImageView imag = (ImageView) rowLayout
				.findViewById(R.id.img_genre_all);
		songName.setText(data.getPlaylistName());
		// For example, scrap "Y" with shared "n" gives the scrap icon. Both flags "y", or a null
		// scrap flag, fall back to getImagelist. The shared flag has no null check, so it must be
		// set whenever scrap is.
		if (data.getScrapPlaylistYN() != null) {
			if (data.getScrapPlaylistYN().equalsIgnoreCase("y")
					&& data.getSharedPlaylistYN().equalsIgnoreCase("n")) {
				imag.setImageResource(R.drawable.scrap);
			} else if (data.getScrapPlaylistYN().equalsIgnoreCase("n")
					&& data.getSharedPlaylistYN().equalsIgnoreCase("y")) {
				imag.setImageResource(R.drawable.shared);
			} else {
				imag.setImageResource(data.getImagelist());
			}
		} else {
			imag.setImageResource(data.getImagelist());
		}
		
		// Even positions use orange_muda_list and odd positions orange_tua_list. The colour is set
		// on each call so a reused row drops its old shade.
		if (position % 2 == 0) {
			layout.setBackgroundColor(Melon.getInstance().getResources().getColor(R.color.orange_muda_list));
		} else {
			layout.setBackgroundColor(Melon.getInstance().getResources().getColor(R.color.orange_tua_list));
		}
		return rowLayout;
	}
}
