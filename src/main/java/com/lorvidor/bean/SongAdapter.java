/*
 * Renders song rows for a list. Each row has a running number, the title, a " by artist in album"
 * line, a lyric icon and an m:ss duration, with backgrounds alternating between two colours.
 * mProgressFlag is fixed at construction and picks between a loading layout, with a progress bar
 * and percentage text, and a plain layout with a checkbox. getView inflates a row once, caches its
 * child views in a ViewHolder tag for reuse, and then refills every field for the item at that
 * position.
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

public class SongAdapter extends BaseAdapter {
	/**
	 * Added to each row's number so numbering can continue from an earlier page. It stays 0 with
	 * the four-argument constructor.
	 */
	private int mOffset = 0;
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
	String percent = "0";

	public SongAdapter(Context context, ArrayList<DataList> items,
			boolean checkFlag, boolean progressFlag) {
		mContext = context;
		mItems = items;
		mCheckFlag = checkFlag;
		mProgressFlag = progressFlag;
	}
	
	public SongAdapter(Context context, ArrayList<DataList> items,
			boolean checkFlag, boolean progressFlag, int offset) {
		mContext = context;
		mItems = items;
		mCheckFlag = checkFlag;
		mProgressFlag = progressFlag;
		mOffset = offset;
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

	public void setProgress(String percent) {
		this.percent = percent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DataList data = mItems.get(position);
		ViewHolder holder;
		// New rows look up their children once and keep them in a ViewHolder set as the tag.
		// Reused rows get the same holder back through getTag, so no lookups are repeated.
		if (convertView == null) {
			holder = new ViewHolder();

			// Only the loading layout fills progressBar and progress. The branches below touch
			// those fields only when mProgressFlag is set, and that is the same flag that chose
			// the layout.
			if (mProgressFlag) {
				convertView = (RelativeLayout) LayoutInflater.from(mContext)
						.inflate(R.layout.list_item_loading, parent, false);

				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBarSub);
				holder.progress = (TextView) convertView
						.findViewById(R.id.percentProgress);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkBoxStatic);
			} else {
				convertView = (RelativeLayout) LayoutInflater.from(mContext)
						.inflate(R.layout.list_item, parent, false);

				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkbox1);
			}
			holder.number = (TextView) convertView
					.findViewById(R.id.number);
			holder.songName = (TextView) convertView.findViewById(R.id.label);
			holder.status = (ImageView) convertView.findViewById(R.id.statusL);
			holder.singer = (TextView) convertView.findViewById(R.id.singer);
			holder.duration = (TextView) convertView.findViewById(R.id.duration);
			holder.durationCheck = (TextView) convertView
					.findViewById(R.id.durationCheck);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A playtime of 125 seconds gives mins 2 and secs 5. secs is padded to "05", so the text
		// is "2:05".
		double mins = Math.floor(data.getPlaytime() / 60.0);
		int secs = data.getPlaytime() % 60;
		String second = "";
		if (secs < 10) {
			second = "0" + secs;
		} else {
			second = "" + secs;
		}

		// A null lyric flag shows the no-lyric icon.
		if (data.getSlfLyricYN() != null) {
			if (data.getSlfLyricYN().equalsIgnoreCase("Y")) {
				holder.status.setImageResource(R.drawable.icon_lyric);
			} else {
				holder.status.setImageResource(R.drawable.icon_no_lyric);
			}
		} else {
			holder.status.setImageResource(R.drawable.icon_no_lyric);
		}

		
		// A finished download hides the progress bar and the plain duration and shows the checkbox
		// with durationCheck. An unfinished one does the reverse. Both texts are set every time so
		// a reused row shows no stale value.
		if (mProgressFlag) {
			if (data.isBolFinished()) {
				holder.progressBar.setVisibility(View.GONE);
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.durationCheck.setVisibility(View.VISIBLE);
				holder.duration.setVisibility(View.GONE);

				holder.checkbox.setText("");
				if (data.getPlaytime() > 0){
						holder.durationCheck.setText((int) mins + ":" + second);
				} else
						holder.durationCheck.setText("");
				holder.duration.setText("");
			} else {
				// Row 0 shows the item's own percentage text with the bar hidden but still taking
				// space. At other positions, playlist id 0 shows a spinning bar with no text and
				// id 2 shows "X". Other ids at non-zero positions leave both as the row last had
				// them.
				if (position == 0) {
					holder.progress.setText(data.getPercent());
					holder.progressBar.setVisibility(View.INVISIBLE);
				} else if (data.getPlaylistId() == 0) {
					holder.progress.setText("");
					holder.progressBar.setVisibility(View.VISIBLE);
				} else if (data.getPlaylistId() == 2) {
					holder.progress.setText("X");
					holder.progressBar.setVisibility(View.INVISIBLE);
				}

				// Runs after the position check, so an id of 2 shows "X" even at row 0 and
				// replaces the percentage there.
				if (data.getPlaylistId() == 2) {
					holder.progress.setText("X");
					holder.progressBar.setVisibility(View.INVISIBLE);
				}

				holder.checkbox.setText("");
				holder.checkbox.setVisibility(View.GONE);
				holder.durationCheck.setVisibility(View.GONE);
				holder.duration.setVisibility(View.VISIBLE);
				if (data.getPlaytime() > 0) {
						holder.duration.setText((int) mins + ":" + second);
				} else
						holder.duration.setText("");
				holder.durationCheck.setText("");
			}
		} else {
			// The checked state is set in both cases because a reused row keeps the state of the
			// item it showed before.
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
		// For example, position 0 with an offset of 20 is numbered 21.
		int pos = position  + mOffset + 1;
		holder.number.setText(pos + "");

		// Even positions use orange_muda_list and odd positions orange_tua_list. The colour is set
		// on each call because rows are reused.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(Melon.getInstance().getResources()
					.getColor(R.color.orange_muda_list));
		} else {
			convertView.setBackgroundColor(Melon.getInstance().getResources()
					.getColor(R.color.orange_tua_list));
		}

		return convertView;
	}

}
