/*
 * Binds rows of a promotion cursor to list rows using the columns title, inserted, img_url and
 * read_flag. CursorAdapter calls newView to inflate a row, cache its children in a holder and
 * attach a badge to the thumbnail's parent. It then calls bindView to copy the cursor's current
 * row into that holder. bindView formats the date, starts an asynchronous image load and shows the
 * badge only for unread rows. getImageUrl reads wherever the adapter's cursor currently points.
 */
package com.lorvidor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.http.Melon;
import com.lorvidor.lib.ui.BadgeView;
import com.lorvidor.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnelin.melon.R;

public class PromoAdapter extends CursorAdapter {

	/**
	 * Besides the text and image views, the holder keeps the badge and its container, so each
	 * recycled row reuses one badge.
	 */
	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView date;
		BadgeView badge;
		View container;
	}

	private static final String TAG = "PromoAdapter";

	// ImageLoader related variables
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public PromoAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);

		imageLoader = ImageLoader.getInstance();

		inflater = LayoutInflater.from(context);

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
	}

	@Override
	public View newView(Context context, Cursor cur, ViewGroup parent) {
		View view = inflater.inflate(R.layout.promo_row, parent, false);

		ViewHolder holder = new ViewHolder();

		holder.image = (ImageView) view.findViewById(R.id.promoThumb);
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.date = (TextView) view.findViewById(R.id.date);

		// The badge is attached to the thumbnail's parent, so that parent must be a View inside
		// the row layout.
		holder.container = (View) holder.image.getParent();
		holder.badge = new BadgeView(context, holder.container);
		holder.badge.setBackgroundResource(R.drawable.ic_notif_unread);
		// Empty text leaves only the unread drawable visible.
		holder.badge.setText("");
		
		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cur) {

		// Relies on newView having set this tag; a view from any other source would have none.
		ViewHolder holder = (ViewHolder) view.getTag();

		String title = cur.getString(cur.getColumnIndexOrThrow("title"));
		String date = cur.getString(cur.getColumnIndexOrThrow("inserted"));
		String image = cur.getString(cur.getColumnIndexOrThrow("img_url"));
		// Only the value 1 counts as read; 0 or any other value shows the badge.
		boolean readFlag = cur.getInt(cur.getColumnIndexOrThrow("read_flag")) == 1 ? true
				: false;

		holder.title.setText(title);
		holder.date.setText(Utils.formatDate(date));
		
		imageLoader.displayImage(image, holder.image, options);

		// Read status
		if (readFlag) {
			// Both branches are needed because rows are recycled: an unread row reused for a read
			// one would otherwise keep its badge.
			holder.badge.hide();
		} else {
			holder.badge.setText("");
			holder.badge.show();
		}

		// set row background by position
		int pos = cur.getPosition();
		// Each parity sets the background explicitly, so a recycled row never keeps an earlier
		// color; for example, position 3 takes the else branch.
		if(pos % 2 ==0){
	        view.setBackgroundColor(Melon.getInstance().getResources().getColor(R.color.white));
		}
		else{
			view.setBackgroundColor(Melon.getInstance().getResources().getColor(R.color.white));
		}
		
	}
	
	
	/**
	 * The cursor must already sit on a row; getColumnIndexOrThrow throws IllegalArgumentException
	 * if img_url is missing.
	 */
	public String getImageUrl() {
		return getCursor().getString(getCursor().getColumnIndexOrThrow("img_url"));
	}

}
