/*
 * Hosts a three-page swipeable view with tabs, showing previous winners, previous results and the
 * current poll in that order. onCreateView inflates the layout, styles the tab strip from the
 * stored main color, and then calls initViewPager. initViewPager builds the pager adapter, links
 * the tabs to the pager and picks the opening page from the "dest_tab" argument. The adapter maps
 * each position to a newly created child fragment and to a title loaded from string resources.
 */
package com.lorredex.navad.vote;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.fragment.BaseFragment;
import com.lorredex.navad.fragment.PollFragment;
import com.lorredex.navad.utils.Utils;
import com.lorredex.navad.vote.fragments.PreviousResultsFragment;
import com.lorredex.navad.vote.fragments.PreviousWinnersFragment;
import com.lorredex.navad.widget.CustomTabLayout;

public class VoteFragment extends BaseFragment {
private static final String TAG = "VoteFragment";
    private CustomTabLayout tabs;
    private ViewPager viewPager;
    /**
     * Position of the page the user last selected, set by the page-change listener; it is not set
     * for the first page chosen in initViewPager.
     */
    private int currentTab;

    /**
     * Destination tab code read from the "dest_tab" argument; it stays null when the fragment has
     * no arguments.
     */
    private String tabId;

    public VoteFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_vote, container, false);

        tabs = view.findViewById(R.id.tabs);
        tabs.setTabMode(CustomTabLayout.MODE_FIXED);
        String mainColor = Preferences.getInstance().getMainColor();
        // An empty stored color falls back to the action bar color resource. Otherwise the stored
        // value goes through Utils.convertRGB2Hex before Color.parseColor.
        tabs.setBackgroundColor(mainColor.isEmpty() ? getResources().getColor(R.color.action_bar) : Color.parseColor(Utils.convertRGB2Hex(mainColor)));
        viewPager = view.findViewById(R.id.viewPager);
        // ViewPager raises limits below 1 to 1, so neighbouring pages are still created ahead of
        // time.
        viewPager.setOffscreenPageLimit(0);

        // Converts 4 dp to pixels for the current screen density; at density 2.0 this gives 8 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        tabs.setSelectedTabIndicatorHeight(px);

        // Three pages match the three titles and the three fragment cases in SectionsPagerAdapter.
        initViewPager(3);

        return view;
    }

    private void initViewPager(int size) {
        Bundle bundle = getArguments();
        if (bundle != null)
            tabId = bundle.getString("dest_tab");
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), size);
        viewPager.setAdapter(sectionsPagerAdapter);
        tabs.setupWithViewPager(viewPager);
        tabs.changeTabsFont(NavadApplication.getInstance().getNormalTypeFace());
        // An empty or "n" code opens the poll page, "w" the winners page and "a" the results page,
        // ignoring case. Any other code leaves the pager on its first page.
        if (TextUtils.isEmpty(tabId)) {
            viewPager.setCurrentItem(2);
        } else if ("n".equalsIgnoreCase(tabId)) {
            viewPager.setCurrentItem(2);
        } else if ("w".equalsIgnoreCase(tabId)) {
            viewPager.setCurrentItem(0);
        } else if ("a".equalsIgnoreCase(tabId)) {
            viewPager.setCurrentItem(1);
        }
        // The listener is attached after the first selection, so currentTab only changes on later
        // page switches.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabs.setSmoothScrollingEnabled(true);
    }

    /**
     * Supplies pages to the ViewPager. As a state adapter it can destroy off-screen page fragments
     * and later recreate them through getItem, so getItem must return a new instance each time.
     */
    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        private final int size;
        final private String[] titles;
        private SectionsPagerAdapter(FragmentManager fm, int size) {
            super(fm);
            this.size = size;
            // Titles are indexed by page position, in the same order as the cases in getItem.
            titles = new String[3];
            titles[0] = getString(R.string.previous_winners);
            titles[1] = getString(R.string.previous_results);
            titles[2] = getString(R.string.poll);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new PreviousWinnersFragment();
                case 1:
                    return new PreviousResultsFragment();
                case 2:
                    return new PollFragment();
                default:
                    // Positions beyond 2 fall back to the poll page, matching the title fallback
                    // in getPageTitle.
                    return new PollFragment();
            }
        }

        @Override
        public int getCount() {
            return size;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return titles[0];
                case 1:
                    return titles[1];
                case 2:
                    return titles[2];
                default:
                    return titles[2];
            }
        }
    }

}
