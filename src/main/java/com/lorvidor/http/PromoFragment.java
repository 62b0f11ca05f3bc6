/*
 * Hosts two swipeable tabs, a promo list and an info page, in a ViewPager tied to a
 * TabPageIndicator, and opens on the tab named by the "page" argument. Whenever a page is
 * selected, on resume, and shortly after the starting page is set, changeTitle maps the position
 * to "promo" or "info". It passes that title to the host activity's action bar only when the host
 * is a MainSwitch.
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

public class PromoFragment extends BaseFragment {
	/**
	 * CONTENT's length sets the page count and its entries are the tab titles.
	 */
	private static final String[] CONTENT = {"Promo", "Info"};
	private static final int[] ICONS = {R.drawable.ic_tab_promo, R.drawable.ic_tab_info};
	
	ViewPager pager;
	
	/**
	 * Stays -1 until the user picks a page.
	 */
	int currPos = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.simple_tabs, container, false);
		FragmentStatePagerAdapter adapter = new PromoAdapter(getChildFragmentManager());
		
		pager = (ViewPager) mView.findViewById(R.id.pager);
		pager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator)mView.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		
		// Arguments are optional; without them, or with an unrecognised "page" value, the pager
		// stays on page 0.
		Bundle bundle = getArguments();
		
		if (bundle != null) {
			String currPage = bundle.getString("page");
			
			setCurrentPage(currPage);
		}
		
		// The listener is registered on the indicator, which passes the pager's page events on to
		// it.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position,
					float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				currPos = position;
				changeTitle(position);
			}});
		
		return mView;
	}
	
	/**
	 * pager must already be set, so this works only after onCreateView; "promo" selects page 0 and
	 * "info" page 1, the match is case-sensitive, and null or any other value leaves the page
	 * unchanged.
	 */
	public void setCurrentPage(String currPage) {
		if (currPage != null) {
			if (currPage.equals("promo")) {
				pager.setCurrentItem(0, true);
			} else if (currPage.equals("info")) {
				pager.setCurrentItem(1, true);
			}
		}
		
		// update the title once the pager has settled
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				changeTitle(pager.getCurrentItem());
			}
		}, 500);
		
	}
	
	/**
	 * Any position other than 0 or 1 gives an empty title.
	 */
	private void changeTitle(int position) {
		String title = "";
		
		switch (position) {
		case 0:
			title = "promo";
			break;
			
		case 1:
			title = "info";
			
			break;

		default:
			break;
		}
		
		if (getActivity() instanceof MainSwitch) {
			((MainSwitch) getActivity()).setActionBarTitle(title);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		changeTitle(pager.getCurrentItem());
	}

	
	class PromoAdapter extends FragmentStatePagerAdapter {
        public PromoAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        	// getCount returns 2, so only positions 0 and 1 are asked for; any other position
        	// returns null.
        	if (position == 0) {
				return PromoListActivity.newInstance();
			} else if (position == 1) {
				return PromoInfoFragment.newInstance();
			} else {
				return null;
			}
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside CONTENT, so position 1 gives "INFO".
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }

}
