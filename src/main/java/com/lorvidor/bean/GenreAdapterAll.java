/*
 * Supplies one row per DataList item to an AdapterView, each row showing that item's genre name in
 * the list_genre layout. The view calls getCount for the size and then getView for each visible
 * position, which reuses or inflates a row and refills its label.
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

import com.ixnelin.melon.R;

import java.util.ArrayList;
import java.util.List;

public class GenreAdapterAll extends BaseAdapter {

	private List<DataList> mItems = new ArrayList<DataList>();
	private Context mContext;

	public GenreAdapterAll(Context context, ArrayList<DataList> items) {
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
		// A null convertView means no row is free for reuse, so one is inflated without attaching
		// it to parent. A reused row already has its children, so only the label text is set
		// again.
		if (convertView == null) {
			rowLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.list_genre, parent, false);
		} else {
			rowLayout = (LinearLayout) convertView;
		}
		LinearLayout layout = (LinearLayout) rowLayout.findViewById(R.id.layout1);
		TextView songName = (TextView) rowLayout.findViewById(R.id.label);
		ImageView view = (ImageView) rowLayout.findViewById(R.id.img_genre_all);
		songName.setText(data.getGenreName());
		return rowLayout;
	}
}
