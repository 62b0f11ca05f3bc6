/*
 * Hosts a two-tab pager inside this fragment, a profile page and a song page, with a
 * TabPageIndicator above it. onCreateView builds the pager with a child-fragment adapter and may
 * jump to the page named by the "page" argument. It keeps the hosting MainSwitch activity's action
 * bar title in step with the selected tab. The song page fragment is cached in mySong so that
 * loadMySongData can clear its data and reload it from outside.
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

public class MyProfileFragment extends BaseFragment {

    /**
     * Tab labels; their count is the page count, and positions 0 and 1 map to the profile and song
     * pages in the adapter.
     */
    private static final String[] CONTENT = new String[]{"My Profile", "My Song"};

    private static final int[] ICONS = new int[]{
            R.drawable.ic_tab_my_profile,
            R.drawable.ic_tab_my_song,
    };



    ViewPager pager;
    FragmentStatePagerAdapter adapter;

    /**
     * Stays -1 until the indicator reports a page selection.
     */
    int currPos = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.simple_tabs, container, false);

        MyProfileAdapter screenSlidePagerAdapter = new MyProfileAdapter(getActivity().getSupportFragmentManager());

        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        FragmentStatePagerAdapter adapter = new MyProfileAdapter(getChildFragmentManager());
        pager = (ViewPager) mView.findViewById(R.id.pager);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator)mView.findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        // Without arguments the pager stays on its first page and no delayed title update is
        // scheduled.
        Bundle bundle = getArguments();
        if(bundle != null){

            String currPage = bundle.getString("page");

            setCurrentPage(currPage);
        }

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixel) {

            }

            @Override
            public void onPageSelected(int position) {
                currPos = position;
                changeTitle(position);
            }
        });


        return mView;
    }

    /**
     * Cached song page; getItem creates it only once, so loadMySongData can reach the instance the
     * pager shows.
     */
    MySong mySong;
    class MyProfileAdapter extends FragmentStatePagerAdapter {



        public MyProfileAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if(position == 0){
                // The profile page is created anew on every call, unlike the cached song page.
                fragment = MyServiceActivity.newInstance();
            }
            else if(position == 1){
                if(mySong == null){
                    mySong = MySong.newInstance();
                }

                fragment = mySong;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside the array, so position 1 shows "MY SONG".
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed, so
            // FragmentStatePagerAdapter recreates the pages whenever notifyDataSetChanged is
            // called.
            return POSITION_NONE;
        }
    }

    public void loadMySongData(){
        if(mySong != null){
            // Any exception from clearing or reloading is caught and ignored, and nothing is
            // logged.
            try{
                mySong.dataParcer3.clear();
                mySong.loadData();
            }
            catch(Exception e){}
        }
    }

    public void setCurrentPage(String currPage){


        // A null or unknown page name leaves the pager where it is.
        if(currPage != null){
            if(currPage.equals("my_profile")){
                // change my profile
                pager.setCurrentItem(0, true);
            }
            else if(currPage.equals("my_song")){
                // change my song
                pager.setCurrentItem(1, true);
            }
        }

        // Whether or not a page name matched, the title is set 500 ms later from whatever page is
        // current at that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                changeTitle(pager.getCurrentItem());
            }
        },500);

    }

    private void changeTitle(int position){

        String title = "";
        // Any position other than 0 or 1 leaves the title empty.
        switch (position){
            case 0:
                title = "my_profile";
                break;

            case 1:
                title = "my_song";
                break;
        }

        // The title is pushed only when the host activity is a MainSwitch; any other host gets no
        // title change.
        if(getActivity() instanceof MainSwitch){
            ((MainSwitch) getActivity()).setActionBarTitle(title);
        }
    }


}
