/*
 * Lists the sub-genres of one genre inside a pager tab and opens GenreSongActivity for the tapped
 * row. The data comes from a GenreLoader bound to this fragment's genre id. If loadGenre returns
 * false, loadData reads the list at once; otherwise loadData runs when onTaskCompleted receives
 * GENRE_SUB_TASK. The genre name and id survive recreation through the saved instance state.
 */
package com.lorvidor.http;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorvidor.bean.DataList;
import com.lorvidor.fermyth.GenreLoader;
import com.lorvidor.lib.TaskListener;
import com.ixnelin.melon.R;

import java.util.ArrayList;

public class GenreSubFragment extends Fragment implements TaskListener {

	private final static int GENRE_SUB_TASK = 1111;
	private final static String KEY_NAME = "GenreSubFragment:Name";
	private final static String KEY_ID = "GenreSubFragment:Id";
	private String genreName = "";
	private int genreId = 0;
	GenreLoader genreLoader;
	ListView listLv;
	ArrayList<DataList> names = new ArrayList<DataList>();
	String [] genreSubData;
	int [] genreSubId;
	
	/**
	 * Sets the fields directly rather than through fragment arguments, so after the system
	 * recreates the fragment they come back only through onSaveInstanceState and onCreate.
	 */
	public static GenreSubFragment newInstance(String content, int id) {
		GenreSubFragment fragment = new GenreSubFragment();
		fragment.genreName = content;
		fragment.genreId = id;
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_NAME)) {
			genreName = savedInstanceState.getString(KEY_NAME);
		}
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_ID)) {
			genreId = savedInstanceState.getInt(KEY_ID);
		}
		
		genreLoader = new GenreLoader(getActivity(), getActivity(), "Genre");
		genreLoader.setGenreId(genreId);
		genreLoader.setTaskListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.genre_sub, container, false);
		listLv = (ListView)rootView.findViewById(R.id.listSubGenre);
		
		boolean isLoadAPI = genreLoader.loadGenre(false, false, true);
		if(!isLoadAPI){
			loadData();
		}
		
		return rootView;
	}
	
	private void loadData(){
		names = genreLoader.getGenreDataDB();
		genreSubData = new String [names.size()];
		genreSubId = new int [names.size()];
		// genreSubData and genreSubId stay index-aligned with names, so list position i maps to
		// both the shown name and its id.
		for(int i=0;i< names.size();i++){
			DataList dl = names.get(i);
			genreSubData[i] = dl.getGenreName();
			genreSubId[i] = dl.getGenreId();
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), 
				R.layout.list_item_sub_genre, R.id.txtGenreName, genreSubData);
		listLv.setAdapter(adapter);
		
		listLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("pageTitle", genreName);
				// The whole list goes to the next screen, which builds one tab per sub-genre. For
				// example, tapping row 2 sends position 2 and genreSubId[2], and the page title is
				// the parent genre's name.
				bundle.putSerializable("names", names);
				bundle.putInt("subGenreId", genreSubId[position]);
				bundle.putInt("position", position);

				Intent myIntent = new Intent(getActivity(), GenreSongActivity.class);
				myIntent.putExtras(bundle);
				startActivity(myIntent);
			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_NAME, genreName);
		outState.putInt(KEY_ID, genreId);
	}

	@Override
	public void onTaskCompleted(Object response, int taskId) {
		switch (taskId) {
		// Only GENRE_SUB_TASK (1111) triggers a reload, and other task ids are ignored.
		case GENRE_SUB_TASK:
			loadData();
			break;
		}
	}

}
