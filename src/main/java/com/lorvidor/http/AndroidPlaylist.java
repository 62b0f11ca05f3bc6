package com.lorvidor.http;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvidor.bean.DataList;
import com.lorvidor.bean.GenreAdapterAll;
import com.lorvidor.db.TodoDbAdapter;
import com.lorvidor.menu.MenuFunction;
import com.ixnelin.melon.R;

import java.util.ArrayList;

/**
 * The "My Playlist" page: the playlists kept on the device. The first row creates one; the others
 * open their songs in SongByAndroidPlaylist.
 */
public class AndroidPlaylist extends BaseFragment {

	/**
	 * The adapter holds this same list, so it is cleared and refilled in place and never
	 * reassigned.
	 */
	private ArrayList<DataList> names = new ArrayList<DataList>();
	private GenreAdapterAll adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.songlist_mysong, container, false);
		ListView lv = (ListView) rootView.findViewById(R.id.listSong);
		adapter = new GenreAdapterAll(getActivity(), names);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both login values are read at tap time and are 0 when they were never stored.
				int userId = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE).getInt("userId", 0);
				int logStatus = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE).getInt("logStatus", 0);
				// Row 0 is the create entry, which carries no playlist id.
				if (position == 0) {
					MenuFunction menuFunction = new MenuFunction(getActivity(), getActivity(), userId, logStatus);
					menuFunction.new createLocalPlaylistDialog(getActivity()).show();
					return;
				}
				// Positions map straight to indices in names, e.g. position 2 is the second
				// playlist read from the database.
				DataList playlist = names.get(position);
				Bundle bundle = new Bundle();
				bundle.putInt("playListId", playlist.getPlaylistId());
				bundle.putString("logtitle", playlist.getGenreName());
				bundle.putInt("userId", userId);
				bundle.putInt("logStatus", logStatus);
				Intent intent = new Intent(getActivity(), SongByAndroidPlaylist.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume shows a playlist created with the dialog once this page is
		// resumed.
		loadPlaylists();
	}

	void loadPlaylists() {
		// Clearing first keeps repeated resumes from adding the rows again; with no stored
		// playlists only the create row remains.
		names.clear();
		DataList create = new DataList();
		create.setGenreName("+ Create New Playlist");
		create.setImagelist(R.drawable.menu_createnewlist);
		names.add(create);
		TodoDbAdapter dbHelper = new TodoDbAdapter(getActivity());
		dbHelper.open();
		Cursor c = dbHelper.getAllPlaylist();
		// Cursor column 0 is read as the playlist id and column 1 as its name.
		while (c.moveToNext()) {
			DataList dl = new DataList();
			dl.setPlaylistId(c.getInt(0));
			dl.setGenreName(c.getString(1));
			dl.setImagelist(R.drawable.playlist1);
			names.add(dl);
		}
		c.close();
		dbHelper.close();
		adapter.notifyDataSetChanged();
	}
}
