/*
 * Shows a list of news entries, each a map with title, image and date keys, as list rows. Each row
 * is inflated once and then recycled, with its three child views cached in a holder stored in the
 * row's tag. getView fills the title and date text and hands an image address to the shared image
 * loader, which loads it in the background and caches it in memory and on disk. The list is held
 * by reference, and getCount reports its current size.
 */
package com.lorvidor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnelin.melon.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsAdapter extends BaseAdapter {

	/**
	 * Holds the three child views found once per inflated row, so a recycled row skips
	 * findViewById.
	 */
	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView date;
	}

	private static final String TAG = "PromoAdapter";

	private ArrayList<HashMap<String, String>> data;
	
	// ImageLoader related variables
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public NewsAdapter(Context context, ArrayList<HashMap<String, String>> d) {
		imageLoader = ImageLoader.getInstance();
		
		data = d;
		inflater = LayoutInflater.from(context);

		// A transparent color shows while loading, and the melon drawable covers both an empty
		// address and a failed load.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.color.transparent)
				.showImageForEmptyUri(R.drawable.melon)
				.showImageOnFail(R.drawable.melon)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> result = new HashMap<String, String>();
		
		result = data.get(position);
		
		View view = null;
		ViewHolder holder;
		// A null convertView means no recycled row is available; attachToRoot is false because the
		// list view attaches the row itself.
		if (convertView == null) {
			view = inflater.inflate(R.layout.news_row, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.newsThumb);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.date = (TextView) view.findViewById(R.id.date);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		String title = result.get("title");
		// The stored image value is appended to a fixed download address; if the key is absent,
		// Java string concatenation appends the text "null".
		String image = "http://melon.example/file.do?fileuid="+result.get("image");
		String date = result.get("date");

		holder.title.setText(title);
		holder.date.setText(date);

		// Loading is asynchronous, so the row is returned before the bitmap arrives.
		imageLoader.displayImage(image, holder.image, options);

		return view;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	

}
