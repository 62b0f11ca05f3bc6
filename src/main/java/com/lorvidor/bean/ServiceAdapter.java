/*
 * Lists paid services as list_service rows. Each row shows the product name and a validity period
 * built from the item's start and end dates. getView reuses or inflates a RelativeLayout row and
 * rewrites both texts from the item at that position.
 */
package com.lorvidor.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnelin.melon.R;

import java.util.ArrayList;
import java.util.List;

public class ServiceAdapter extends BaseAdapter {

	private List<DataList> mItems = new ArrayList<DataList>();
	private Context mContext;

	public ServiceAdapter(Context context, ArrayList<DataList> items) {
		mContext = context;
		// Keeps the caller's list object rather than the empty one created at the field.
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
					R.layout.list_service, parent, false);
		} else {
			rowLayout = (RelativeLayout) convertView;
		}
		RelativeLayout layout = (RelativeLayout) rowLayout
				.findViewById(R.id.layout3);
		TextView label = (TextView) rowLayout.findViewById(R.id.labelService);
		TextView explanation = (TextView) rowLayout
				.findViewById(R.id.explanation);
		
		label.setText(data.getPaymentProdName());
		// dates come as yyyyMMdd and are shown as dd.MM.yyyy
		String from = data.getUseStartDate();
		String until = data.getUseEndDate();
		// Each date is cut at fixed indices, so both strings must have at least eight characters.
		// A shorter string makes substring throw StringIndexOutOfBoundsException, and a null date
		// throws NullPointerException. The text reads "Periode: ", then the start date, " ~ ", and
		// the end date.
		explanation.setText("Periode: "+from.substring(6, 8)+"."+from.substring(4, 6)+"."+from.substring(0, 4)+" ~ "+until.substring(6, 8)+"."+until.substring(4, 6)+"."+until.substring(0, 4));
		
		
		return rowLayout;
	}
}
