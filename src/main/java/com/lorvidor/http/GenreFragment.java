/*
 * Builds a tabbed pager of genre categories. onCreate copies the list from a GenreLoader tagged
 * "Categories" into parallel arrays of names and ids, and each tab shows a GenreSubFragment for
 * one entry. The arrays are filled before loadGenre is called and this class does not rebuild them
 * afterwards.
 */
package com.lorvidor.http;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidor.bean.DataList;
import com.lorvidor.fermyth.GenreLoader;
import com.ixnelin.melon.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class GenreFragment extends BaseFragment{
	ViewPager pager;
	String [] Content;
	int [] ID;
	ArrayList<DataList> names = new ArrayList<DataList>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GenreLoader genreLoader = new GenreLoader(getActivity(), getActivity(), "Categories");
		names = genreLoader.getGenreDataDB();

		Content = new String [names.size()];
		ID = new int [names.size()];
		for(int i=0;i< names.size();i++){
			DataList dl = names.get(i);
			Content[i] = dl.getGenreName();
			ID[i] = dl.getGenreId();
		}

		genreLoader.loadGenre(false, false, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.simple_tabs, container, false);

		// The child fragment manager is used because the pages are fragments nested inside this
		// fragment.
		FragmentStatePagerAdapter adapter = new GenreAdapter(getChildFragmentManager());
        
		pager = (ViewPager)mView.findViewById(R.id.pager);
        pager.setAdapter(adapter);
		// Keeps two pages on each side of the current one alive, so a nearby tab is not recreated
		// when the user switches to it.
		pager.setOffscreenPageLimit(2);
        
        TabPageIndicator indicator = (TabPageIndicator)mView.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        
		return mView;
	}
	
	
	class GenreAdapter extends FragmentStatePagerAdapter {

		public GenreAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getCount equals the array length, so the modulo leaves in-range positions unchanged;
			// with three genres, position 2 gives Content[2] and ID[2].
			return GenreSubFragment.newInstance(Content[position % Content.length], ID[position % ID.length]);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return Content[position % Content.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return Content.length;
		}

	}

}
