/*
 * Shows the music library as four swipeable tabs (all songs, artists, albums, genres) under a tab
 * strip, and keeps the host activity's action bar title in step with the selected tab. The tab
 * named in the "page" argument is selected on creation. The title is then set from the pager's
 * position on every page change, and also half a second after setCurrentPage.
 */
package com.lorvidor.http;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnelin.melon.R;
import com.viewpagerindicator.TabPageIndicator;

public class MyLibraryFragment extends BaseFragment {
    ViewPager pager;

    private static final String[] CONTENT = new String[]{"All Songs",
            "Artist", "Albums", "Genre"};

    /**
     * Stays -1 until the user changes page, then holds the selected position.
     */
    int currPos = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.simple_tabs, container, false);

        FragmentStatePagerAdapter adapter = new SongGMAdapter(
                getChildFragmentManager());

        pager = (ViewPager) mView.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // Keeps up to two pages on each side alive; from page 1 that covers all four pages 0 to 3.
        pager.setOffscreenPageLimit(2);

        TabPageIndicator indicator = (TabPageIndicator) mView.findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        // check argument bundle
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Recognised values are all_songs, artist, albums and genre; anything else leaves the
            // pager on its current page.
            String currPage = bundle.getString("page");
            setCurrentPage(currPage);
        }

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currPos = position;

                changeTitle(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });


        return mView;
    }

    public void setCurrentPage(String currPage) {
        if (currPage == null) {

        } else if (currPage.equals("all_songs")) {
            pager.setCurrentItem(0, true);

        } else if (currPage.equals("artist")) {
            pager.setCurrentItem(1, true);

        } else if (currPage.equals("albums")) {
            pager.setCurrentItem(2, true);

        } else if (currPage.equals("genre")) {
            pager.setCurrentItem(3, true);
        }

        // wait for 500 milliseconds
        (new Handler()).postDelayed(new Runnable() {

            @Override
            public void run() {
                changeTitle(pager.getCurrentItem());
            }
        }, 500);

    }

    private void changeTitle(int position) {
        // Positions outside 0 to 3 pass an empty title.
        String title = "";

        // change title accordingly
        switch (position) {
            case 0:
                title = "my_library_all_songs";
                break;
            case 1:
                title = "my_library_artist";
                break;
            case 2:
                title = "my_library_albums";
                break;
            case 3:
                title = "my_library_genre";
                break;
        }

        // The title reaches the host only when it is MainSwitch; other hosts keep their own.
        if (getActivity() instanceof MainSwitch) {
            // set title of mainswitch
            ((MainSwitch) getActivity()).setActionBarTitle(title);
        }
    }

    class SongGMAdapter extends FragmentStatePagerAdapter {
        public SongGMAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Page 0 is the all-songs list; pages 1 to 3 map to Library.newInstance with position
            // plus one, so artist is 2, albums 3 and genre 4. Any other position gets null.
            return position == 0 ? AllSong.newInstance() : position == 1 ? Library.newInstance(2) : position == 2 ? Library.newInstance(3) : position == 3 ? Library.newInstance(4) : null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from CONTENT in upper case; the modulo keeps the index inside the four
            // entries.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }
}
