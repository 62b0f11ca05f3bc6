/*
 * Hosts three song tabs in a ViewPager with a TabPageIndicator and keeps the activity's action bar
 * title in step with the selected tab. The adapter builds each child fragment on first request and
 * keeps it in a field for reuse. setCurrentPage turns a "page" argument key into a tab index, and
 * changeTitle turns an index back into the same key and passes it to MainSwitch. Both user swipes
 * and the initial selection end in changeTitle.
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

public class SongFragment extends BaseFragment {

    /**
     * Tab order here fixes the index used by getItem, setCurrentPage and changeTitle: 0 new songs,
     * 1 top 100, 2 favorites.
     */
    private static final String[] CONTENT = new String[] { "Lagu Baru", "Top 100", "Favorit" };
    private static final int[] ICONS = new int[] {
        R.drawable.ic_tab_new_song,
        R.drawable.ic_tab_top_song,
        R.drawable.ic_tab_favorite_song,
    };

    ViewPager pager;
    
    /**
     * Holds the last index selected by paging, -1 until the first page change.
     */
    int currPos = -1;
    
    SongNew songNewFragment;
    Top100 top100Fragment;
    RealTime realTimeFragment;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.simple_tabs, container, false);
        FragmentStatePagerAdapter adapter = new SongGMAdapter(getChildFragmentManager());

        pager = (ViewPager)mView.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // A limit of 2 keeps both neighbours of any page alive, so all three tabs stay in memory.
        pager.setOffscreenPageLimit(2);

        TabPageIndicator indicator = (TabPageIndicator)mView.findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        Bundle bundle = getArguments();
        if (bundle != null) {
	        String currPage = bundle.getString("page");
	        setCurrentPage(currPage);
        }
        // TabPageIndicator makes itself the pager's page-change listener, so other listeners are
        // registered on the indicator, which forwards events to them.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currPos = position;
				changeTitle(position);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
        });
        return mView;
    }

    class SongGMAdapter extends FragmentStatePagerAdapter {
        public SongGMAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        	// Stays null for any index other than 0 to 2, but getCount limits requests to those
        	// three.
        	Fragment subFragment = null;
            if (position == 0) {
            	if (songNewFragment == null) {
            		songNewFragment = SongNew.newInstance();
            	}
            	subFragment=songNewFragment;
            } else if (position == 1) {
            	if (top100Fragment == null) {
            		top100Fragment = Top100.newInstance();	
            	}
            	subFragment=top100Fragment;
            } else if (position == 2) {
            	if (realTimeFragment == null) {
            		realTimeFragment = RealTime.newInstance();
            	}
            	subFragment=realTimeFragment;	
            } 
            return subFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Example: position 1 gives "TOP 100"; the modulo keeps the index inside CONTENT.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }
    
    /**
     * Needs pager to be set, so it is called only after the adapter is attached. A null or unknown
     * key leaves the current tab but still updates the title.
     */
    public void setCurrentPage(String currPage) {
    	if (currPage != null) {
	    	if (currPage.equals("new_song")) {
	    		pager.setCurrentItem(0, true);
	    	} else if (currPage.equals("top_100")) {
	    		pager.setCurrentItem(1, true);
	    	} else if (currPage.equals("favorite")) {
	    		pager.setCurrentItem(2, true);
	    	}	    	
    	}
    	
    	// The title update waits 500 ms and then reads the pager's actual current item, not the
    	// requested index.
    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				changeTitle(pager.getCurrentItem());
			}
		}, 500);
    }
 
    private void changeTitle(int position) {
    	// Positions outside 0 to 2 set an empty title.
    	String title = "";
    	switch(position) {
    	case 0:
    		title = "new_song";
    		break;
    	case 1:
    		title = "top_100";
    		break;
    	case 2:
    		title = "favorite";
    		break;
    	}
    	if (getActivity() instanceof MainSwitch) {
    		((MainSwitch)getActivity()).setActionBarTitle(title);
    	}
    }
}
