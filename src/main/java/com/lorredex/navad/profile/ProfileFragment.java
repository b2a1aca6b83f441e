/*
 * Builds the profile screen in two stages, chosen by row. Row 1 fetches home data and places a
 * UserCardFragment in the userCard frame; on the first, non-reload load it chains to row 2. In
 * league mode, row 2 fetches page 1 of week points and adds a card whose ViewPager shows one
 * WeeksListFragment per group of six weeks. Otherwise it fetches chart data for a
 * PieChartFragment. Week lists are cached in the static map by pager position; each page asks this
 * fragment's getWeeks when it starts, which returns the cached list or fetches page size - index.
 */
package com.lorredex.navad.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorredex.navad.R;
import com.lorredex.navad.callback.GetHomeCallbacks;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.common.error.callback.ErrorCallback;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.ChartData;
import com.lorredex.navad.data.model.Week;
import com.lorredex.navad.data.model.WeekPoints;
import com.lorredex.navad.data.model.home.HomeData;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.main.MainPresenter;
import com.lorredex.navad.main.cards.PieChartFragment;
import com.lorredex.navad.main.cards.UserCardFragment;
import com.lorredex.navad.profile.adpter.WeekAdapter;
import com.lorredex.navad.utils.PersianReshape;
import com.lorredex.navad.utils.Utils;
import com.lorredex.navad.widget.CustomListView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

public class ProfileFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ProfileFragment";
    /**
     * Static so the static nested WeeksListFragment can read it; showWeeks sets it.
     */
    private static String[] weekLabels;
    private LinearLayout bodyLayout;
    /**
     * Page number sent with a weeks request. It starts at 1 for the first request; getWeeks resets
     * it through getPageNumber.
     */
    private int pageNo = 1;
    /**
     * Selects the stage loadData runs; setUp moves it to 2 after the first home load.
     */
    private int row = 1;
    /**
     * Cache of week lists keyed by pager position. It stays null until showWeeks runs, and pages
     * skip loading while it is null.
     */
    private static Map<Integer, List<Week>> map;
    /**
     * Number of pager pages, derived in showWeeks from the newest week number.
     */
    private int size;
    private View view;
    private FrameLayout userCard;
    private NestedScrollView scroll;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        initView();
        // The first load is row 1 without reload, so a success chains on to row 2.
        loadData(row, false);
        ((MainActivity) getActivity()).sendScreenName("Profile");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        scroll = view.findViewById(R.id.scroll);
        bodyLayout = view.findViewById(R.id.body);
        userCard = view.findViewById(R.id.userCard);
        view.findViewById(R.id.setting).setOnClickListener(this);
        // The pie chart container is shown only outside league mode, matching the row 2 branch
        // that fills it.
        if (!Preferences.getInstance().isLeagueMode()) {
            view.findViewById(R.id.pie_chart).setVisibility(View.VISIBLE);
        }
    }

    public void loadData(final int row, final boolean reload) {
        MainPresenter presenter = getPresenter();
        if (isAdded() && getActivity() != null && presenter != null) {
            // Only rows 1 and 2 are handled; any other value does nothing.
            if (row == 1) {
                presenter.getHome(reload, new GetHomeCallbacks() {
                    @Override
                    public void onResponse(HomeData data) {
                        if (isAdded()) {
                            setUp(data, reload);
                        }
                    }

                    @Override
                    public void onFailure(int error) {
                        if (isAdded()) {
                            Log.d(TAG, "onError: code: " + error);
                            showError(error, row);
                        }
                    }
                });

            } else if (row == 2) {

                if (Preferences.getInstance().isLeagueMode()) {
                presenter.getWeeks(pageNo, new DataSource.WeeksCallback() {
                    @Override
                    public void onResponse(final WeekPoints weekPoints, final int count, final int matchCount) {
                        if (isAdded()) {
                            // showWeeks touches views, so it is posted to the UI thread. isAdded
                            // is checked again because the fragment may detach before the runnable
                            // runs.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        showWeeks(weekPoints, count, matchCount);
                                    }
                                }
                            });

                        }

                    }

                    @Override
                    public void onFailure(int error) {
                        if (isAdded()) {
                            showError(error, row);
                        }

                    }
                });
                } else {
                    // Non-league mode requests chart data for the stored temp username. A failure
                    // is ignored, so the visible pie chart container gets no fragment.
                    String phone = Preferences.getInstance().getTempUsername();
                    presenter.getChartData(phone, new DataSource.ChartCallback() {
                        @Override
                        public void onResponse(ChartData chartData) {
                            if (isAdded()) {
                                showChartCard(chartData);
                            }
                        }

                        @Override
                        public void onFailure(int error) {
                        }
                    });
                }
            }
        }
    }

    private void showChartCard(ChartData chartData) {
        FragmentTransaction tr = getChildFragmentManager().beginTransaction();
        PieChartFragment pieChartFragment = new PieChartFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_chartdata", chartData);
        pieChartFragment.setArguments(bundle);
        // Replaces any earlier chart in the container. Allowing state loss lets a late response
        // still commit.
        tr.replace(R.id.pie_chart, pieChartFragment, PieChartFragment.class.getCanonicalName()).commitAllowingStateLoss();
    }

    private void showError(int error, int row) {
        if (getParentActivity() != null) {
            // The error code is not passed on; the retry callback carries only the row to reload.
            getParentActivity().showServerError(getErrorCallback(row));
        }
    }

    private ErrorCallback getErrorCallback(final int row) {
        return new ErrorCallback() {
            @Override
            public void onCall() {
                // Retry reloads the row that failed with reload set to true. With reload true,
                // setUp does not chain on to row 2.
                loadData(row, true);
            }
        };
    }

    private void showWeeks(WeekPoints weekPoints, int count, int matchCount) {
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View weeksCard = mInflater.inflate(R.layout.weeks_card, null, false);
        // A null or empty week list adds no card and leaves map unset.
        final List<Week> weeks = weekPoints.getPoints();
        if (weeks != null && weeks.size() > 0) {
            Week currentWeek = weeks.get(0);
            // Groups weeks in sixes. For example, a newest week of 14 gives 14/6 = 2.33, rounded
            // up to 3 pages. The fetched page 1 is stored under index 2, the last position, since
            // getPageNumber(2) = 3 - 2 = 1.
            size = (int) Math.ceil((float) currentWeek.getWeek() / 6);
            // A new map discards any pages cached by an earlier call.
            map = new LinkedHashMap<>();
            map.put(size - 1, weeks);
            weekLabels = getResources().getStringArray(R.array.numbers);
            TextView totalPreds = weeksCard.findViewById(R.id.totalPreds);
            TextView myPredictions = weeksCard.findViewById(R.id.myPredictions);
            TextView totalMatch = weeksCard.findViewById(R.id.totalMatch);
            myPredictions.setText(PersianReshape.reshape(String.valueOf(count)));
            totalMatch.setText(PersianReshape.reshape(" / " + matchCount));
            totalPreds.setText(Utils.addAmountSeparator(weekPoints.getTotalPreds() + ""));
            final ViewPager viewpager = weeksCard.findViewById(R.id.viewPager);
            viewpager.setOffscreenPageLimit(0);
            CircleIndicator indicator = weeksCard.findViewById(R.id.indicator);
            final SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager(), size);
            viewpager.setAdapter(adapter);
            indicator.setViewPager(viewpager);
            // Opens on the last page, whose weeks are already cached, so the first page shown
            // needs no extra request.
            viewpager.setCurrentItem(size - 1);
            LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
            lpl.setMargins(px, px, px, px);
            bodyLayout.addView(weeksCard, lpl);

            scroll.setFocusableInTouchMode(true);
            // Descendants cannot take focus, so focus moving inside the added card does not change
            // the scroll position.
            scroll.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            scroll.requestLayout();

        }
    }

    /**
     * This puts the user card in place. Only the first, non-reload load goes on to row 2, so a
     * retry of row 1 refreshes just the card.
     */
    private void setUp(HomeData data, boolean reload) {
        if (getActivity() != null && isAdded()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_ipl", data.getTournament());
            // Uses the first color, so the color list must not be empty.
            bundle.putString("key_color", data.getColor().get(0));
            bundle.putString("key_parent", "profile");
            bundle.putInt("key_votecount", data.getVoteCount());
            bundle.putString("key_fav_flag", Preferences.getInstance().getFavTeamFlag());
            FragmentTransaction tr = getChildFragmentManager().beginTransaction();
            UserCardFragment userCardFragment = new UserCardFragment();
            userCardFragment.setArguments(bundle);
            // Replace rather than add, so a retry of row 1 swaps the card instead of stacking a
            // second one.
            tr.replace(userCard.getId(), userCardFragment, UserCardFragment.class.getCanonicalName()).commitAllowingStateLoss();

            if (!reload) {
                row = 2;
                loadData(row, false);

            }
        }
    }

    private MainActivity getParentActivity() {
        return ((MainActivity) getActivity());
    }

    private MainPresenter getPresenter() {
        return getParentActivity() != null ? getParentActivity().getPresenter() : null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting:
                gotoSetting();
                break;
        }
    }

    private void gotoSetting() {
        // Added on top of the activity's frame container rather than replacing it. A plain commit
        // throws if the activity has already saved its state.
        SettingFragment fragment = new SettingFragment();
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.frame, fragment, SettingFragment.class.getCanonicalName())
                .commit();
    }

    public void getWeeks(final int index, final GetWeeksCallback callback) {
        // map must be non-null here; WeeksListFragment only calls this after checking it.
        List<Week> weeks = map.get(index);
        if (weeks == null) {
            // Pages run newest-first. For example, with size 3, index 0 requests page 3, which
            // holds the oldest weeks.
            pageNo = getPageNumber(index);
            MainPresenter presenter = getPresenter();
            if (isAdded() && getActivity() != null && presenter != null) {
                presenter.getWeeks(pageNo, new DataSource.WeeksCallback() {
                    @Override
                    public void onResponse(final WeekPoints weekPoints, final int count, final int matchCount) {
                        if (isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        // Caches the page, so when a recreated page starts again
                                        // it gets the list without a new request.
                                        map.put(index, weekPoints.getPoints());
                                        callback.onSuccess(weekPoints.getPoints());
                                    }
                                }
                            });

                        }

                    }

                    @Override
                    public void onFailure(int error) {
                        // A failure calls neither callback method, so that page's list stays
                        // empty.
                        if (!isAdded()) {

                        }
                    }
                });


            }
        } else if (weeks != null) {
            callback.onSuccess(weeks);
        } else {
            callback.onFail();
        }
    }

    private int getPageNumber(int index) {
        // Index size-1 maps to page 1 (newest) and index 0 maps to page size (oldest).
        return size - index;
    }

    interface GetWeeksCallback {
        void onSuccess(List<Week> weeks);

        void onFail();
    }

    /**
     * One page per group of six weeks; each page only receives its position, and loads its data
     * through the parent's getWeeks.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        private final int size;

        public SectionsPagerAdapter(FragmentManager fm, int size) {
            super(fm);
            this.size = size;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(final int position) {
            // The position goes into the arguments, so it is still available after the pager
            // recreates the fragment.
            WeeksListFragment fragment = new WeeksListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(WeeksListFragment.KEY_INDEX, position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return size;
        }

    }


    public static class WeeksListFragment extends Fragment {
        public static final String KEY_INDEX = "key_index";
        private int index;
        private View view;
        private CustomListView list;
        /**
         * Fills the list using the shared static weekLabels, which showWeeks set before the pager
         * existed.
         */
        GetWeeksCallback callback = new GetWeeksCallback() {
            @Override
            public void onSuccess(List<Week> weeks) {
                if (isAdded()) {
                    WeekAdapter adapter = new WeekAdapter(getActivity(), weeks, weekLabels);
                    list.setAdapter(adapter);
                }

            }

            @Override
            public void onFail() {
            }
        };


        @Override
        public void onStart() {
            super.onStart();
            // Runs on every start, so a page that was destroyed and rebuilt loads again, from the
            // cache when possible.
            if (map != null) {
                // The cast requires this fragment to be hosted in ProfileFragment's child manager,
                // as SectionsPagerAdapter does.
                index = getArguments().getInt(KEY_INDEX);
                ((ProfileFragment) getParentFragment()).getWeeks(index, callback);
            }
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);

        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            view = inflater.inflate(R.layout.fragment_weeks_list, container, false);
            // list is assigned here, before onStart, so it is already set when the callback fills
            // it.
            list = view.findViewById(R.id.list);
            return view;
        }
    }


}
