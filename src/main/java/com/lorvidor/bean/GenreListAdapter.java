/*
 * Backs a list of genres with one list_genre row per DataList item, showing the genre name. Rows
 * alternate between two colours that are read through Melon.getInstance(). getView either reuses
 * the row the view hands back or inflates a new one. It then refills that row's text and colour
 * from the item at that position.
 */
package com.lorvidor.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidor.http.Melon;
import com.ixnelin.melon.R;

import java.util.ArrayList;
import java.util.List;

public class GenreListAdapter extends BaseAdapter {

	private List<DataList> mItems = new ArrayList<DataList>();
	private Context mContext;

	public GenreListAdapter(Context context, ArrayList<DataList> items) {
		mContext = context;
		// Stores the caller's list itself, so the adapter reads that same list object and the
		// ArrayList created at the field is discarded.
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
					R.layout.listgenre, parent, false);
		} else {
			rowLayout = (LinearLayout) convertView;
		}
		LinearLayout layout = (LinearLayout) rowLayout.findViewById(R.id.layout1);
		TextView songName = (TextView) rowLayout.findViewById(R.id.label);
		songName.setText(data.getGenreName());
		// Rows 0, 2 and 4 get orange_muda_list, and rows 1 and 3 get orange_tua_list. The colour
		// is set on every call because a reused row still carries the colour of the position it
		// showed before.
		if (position % 2 == 0) {

			layout.setBackgroundColor(Melon.getInstance().getResources().getColor(R.color.orange_muda_list));
		} else {

			layout.setBackgroundColor(Melon.getInstance().getResources().getColor(R.color.orange_tua_list));
		}
		return rowLayout;
	}
}
