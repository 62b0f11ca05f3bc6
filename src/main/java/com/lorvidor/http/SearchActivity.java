/*
 * Search screen with three tabs, "Lagu", "Artis" and "Album", paged by a ViewPager. SearchAdapter
 * creates or recovers the three fragments and stores them in the activity's fields, and doSearch
 * forwards the keyword to each one that exists. Each text change searches with the flag false. The
 * search button and Enter hide the keyboard and set the flag true only for the fragment on the
 * visible page. The activity registers itself with Melon as the previous activity on resume and
 * clears that on destroy.
 */
package com.lorvidor.http;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ixnelin.melon.R;
import com.viewpagerindicator.TabPageIndicator;

public class SearchActivity extends BaseActivity {

    /**
     * Tab order is meaningful: index 0 is Search, 1 is the artist fragment and 2 is the album
     * fragment. getItem, instantiateItem and doSearch's page checks all assume this order.
     */
    private static final String[] CONTENT = new String[] { "Lagu", "Artis", "Album"};

    FragmentStatePagerAdapter adapter;
    ViewPager pager; 
    
    EditText searchText;
    
    Search searchFragment;
    SearchByAlbumFragment searchByAlbumFragment;
    SearchByArtistFragment searchByArtistFragment;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

       setContentView(R.layout.simple_tabs_search);
        adapter = new SearchAdapter(getSupportFragmentManager());

        pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page attached from any position, so all three
        // fragments stay alive while swiping.
        pager.setOffscreenPageLimit(2);

        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        
        searchText = (EditText) findViewById(R.id.searchText);
        
        final ImageButton searchButton = (ImageButton) findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new ImageButton.OnClickListener() {

			public void onClick(View v) {
				doSearch(true);
			}
        });
        
        searchText.setOnKeyListener(new EditText.OnKeyListener(){
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down of Enter or D-pad center is consumed and turned into a button
                // click; other keys and key-up events pass through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        searchButton.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
        
        searchText.addTextChangedListener(new TextWatcher(){

			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}

			// Runs on every edit with hideKeyboard false, so even an empty keyword is forwarded
			// and no fragment gets the flag true.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				doSearch(false);
			}

        });
    }

    /**
     * An empty keyword is ignored only for explicit searches. Fragments not yet created are
     * skipped. Example: a button press on the Album tab (item 2) passes true to the album fragment
     * and false to the other two.
     */
    private void doSearch(boolean hideKeyboard) {
    	String keyword = searchText.getText().toString();

    	if (hideKeyboard && keyword.equals("")) {
    		return;
    	}

    	if (hideKeyboard) {
    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    	}
    	
    	if (searchFragment != null) {
    		searchFragment.searchKeyword(keyword, hideKeyboard ? (pager.getCurrentItem()==0) : false);
    	}
    	if (searchByAlbumFragment != null) {
    		searchByAlbumFragment.searchKeyword(keyword, hideKeyboard ? (pager.getCurrentItem()==2) : false);
    	}
    	if (searchByArtistFragment != null) {
    		searchByArtistFragment.searchKeyword(keyword, hideKeyboard ? (pager.getCurrentItem()==1) : false);
    	}
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// Registered on each resume so Melon always holds the visible search screen; onDestroy
		// sets it back to null.
		Melon.getInstance().setPrevActivity(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Melon.getInstance().setPrevActivity(null);
	}

    class SearchAdapter extends FragmentStatePagerAdapter {
        public SearchAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Creates each fragment once and reuses the cached instance later, so the activity fields
         * and the pager share the same objects. Positions outside 0 to 2 return null.
         */
        @Override
        public Fragment getItem(int position) {
        	
        	Fragment fragment = null;
        	
        	if (position==0) {
        		if (searchFragment==null) {
        			searchFragment = Search.newInstance();
        		}
        		fragment = searchFragment;
        	} else if (position==1) {
        		if (searchByArtistFragment==null) {
        			searchByArtistFragment = SearchByArtistFragment.newInstance();
        		}
        		fragment = searchByArtistFragment;
        	} else if (position==2) {
        		if (searchByAlbumFragment==null) {
        			searchByAlbumFragment = SearchByAlbumFragment.newInstance();
        		}
        		fragment = searchByAlbumFragment;
        	}
        	
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After state restore, FragmentStatePagerAdapter can return a restored fragment
            // without calling getItem, so the fields are synced here to keep doSearch reaching the
            // live instances.
            Object item = super.instantiateItem(container, position);
            if (position==0 && item instanceof Search) {
                searchFragment = (Search) item;
            } else if (position==1 && item instanceof SearchByArtistFragment) {
                searchByArtistFragment = (SearchByArtistFragment) item;
            } else if (position==2 && item instanceof SearchByAlbumFragment) {
                searchByAlbumFragment = (SearchByAlbumFragment) item;
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position within the three titles, which are shown in upper
            // case.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
        
        @Override
        public int getItemPosition(Object object) {
        	// Returning POSITION_NONE makes the pager rebuild every page whenever
        	// notifyDataSetChanged is called.
        	return PagerAdapter.POSITION_NONE;
        }
    }

}
