/*
 * Lists the pending downloads from fetchAllSongProgress and reloads them through a Runnable that
 * posts itself again every REFRESH_MS. onResume starts that loop and onPause removes it, so
 * reloads run only while the screen is resumed. Only the first row gets the percent string from
 * the "download" preferences; every later row shows "0".
 */
package com.lorvidor.http;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvidor.bean.DataList;
import com.lorvidor.bean.SongAdapterDownload;
import com.lorvidor.db.TodoDbAdapter;
import com.ixnelin.melon.R;

import java.util.ArrayList;

/**
 * The download queue: the songs waiting in tb_song_download, the first one with the progress that
 * DownloadFunction writes to the "download" preferences. Refreshed every second while shown.
 */
public class DownloadQue extends BaseActivity {

	private static final long REFRESH_MS = 1000;
	private ArrayList<DataList> queue = new ArrayList<DataList>();
	private SongAdapterDownload adapter;
	private TextView title;
	private Handler handler = new Handler();
	/**
	 * Each run reloads and then schedules itself one second later, so there is one pending
	 * callback at a time.
	 */
	private Runnable refresh = new Runnable() {
		public void run() {
			loadQueue();
			handler.postDelayed(this, REFRESH_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.songlist_playlist);
		title = (TextView) findViewById(R.id.title_list);
		adapter = new SongAdapterDownload(this, queue, false, true);
		((ListView) findViewById(R.id.listSong)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(refresh);
	}

	@Override
	public void onPause() {
		// Removing the pending callback ends the loop until the next onResume posts it again.
		handler.removeCallbacks(refresh);
		super.onPause();
	}

	void loadQueue() {
		// Read once per reload; "0" when no progress has been written yet.
		String percent = getSharedPreferences("download", Context.MODE_PRIVATE).getString("percent", "0");
		TodoDbAdapter db = new TodoDbAdapter(this);
		db.open();
		Cursor c = db.fetchAllSongProgress();
		queue.clear();
		while (c.moveToNext()) {
			DataList dl = new DataList();
			dl.setSongId(c.getInt(0));
			dl.setSongName(c.getString(1));
			dl.setArtistName(c.getString(3));
			dl.setAlbumId(c.getInt(6));
			dl.setAlbumName(c.getString(7));
			dl.setPlaylistId(c.getInt(9));
			// The queue is empty only while the first cursor row is read, so with a stored percent
			// of "40" the first row shows "40" and the rest "0".
			dl.setPercent(queue.isEmpty() ? percent : "0");
			queue.add(dl);
		}
		c.close();
		db.close();
		// With three rows the title reads "Download queue (3)".
		title.setText(queue.isEmpty() ? "Download queue is empty" : "Download queue (" + queue.size() + ")");
		adapter.notifyDataSetChanged();
	}
}
