/*
 * Shows a league's matches as scrollable tabs, one page per week, virtual week or group key.
 * onActivityCreated builds a LeaguePresenter through the Dagger component and asks it for matches;
 * the presenter calls back into showMatches, which groups the list into map and, once per view,
 * builds keys and the pager adapter. Child pages then pull their lists through getWeekMatches and
 * getTopTeams, and updateMatch edits predictions in place inside map. The fragment is retained, so
 * map and the presenter outlive a view, while pagerState and currentTab carry the pager position
 * across pauses, view rebuilds and saved state.
 */
package com.lorredex.navad.league;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.common.error.callback.ErrorCallback;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.fragment.BaseFragment;
import com.lorredex.navad.league.prediction.FinalFragment;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.table.StandingTableActivity;
import com.lorredex.navad.utils.PersianReshape;
import com.lorredex.navad.utils.Utils;
import com.lorredex.navad.widget.CustomTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements LeagueContract.View so the presenter can push results and loader state here and can
 * ask isInActive before delivering them.
 */
public class LeagueFragment extends BaseFragment implements LeagueContract.View {

    private static final String PAGER_STATE = "pager_state";
    private static final String TAG = "LeagueFragment";
    /**
     * Stored in the preferences file opened by showGuide; it reads as true until the guide dialog
     * has been shown once.
     */
    private static final String FIRST_RUN_KEY = "first-run";
    private final static String KEY_CURRENT_TAB = "key_current_tab";
    private ViewPager viewPager;
    /**
     * Set true at the end of initViewPager and reset in onDestroyView, so each new view gets
     * exactly one pager setup.
     */
    private boolean viewPagerInited = false;
    private LeaguePresenter leaguePresenter;
    /**
     * LinkedHashMap, so tab order follows the first match seen for each key; it is replaced
     * wholesale on every showMatches call.
     */
    private Map<Integer, List<Match>> map;
    /**
     * Maps a tab position to its map key. Set in initViewPager and read by the adapter and
     * getTopTeams.
     */
    private int[] keys;
    private CustomTabLayout tabs;
    /**
     * -1 means no tab has been chosen yet; the page listener updates it and onSaveInstanceState
     * stores it.
     */
    private int currentTab = -1;
    /**
     * Pager state captured in onPause and reapplied when a retained instance builds a new view.
     */
    private Parcelable pagerState;
    private RelativeLayout progressbarContainer;
    /**
     * One-based tab number passed as the "dest_tab" argument; initViewPager clears it after the
     * first use.
     */
    private String gotoTab;
    /**
     * Copied from Preferences in createViewMap and read by initViewPager and the adapter to choose
     * between week-only and group/final layouts.
     */
    private boolean leagueMode;

    public LeagueFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            pagerState = savedInstanceState.getParcelable(PAGER_STATE);
            if (pagerState != null) {
                // The view already exists here because onCreateView runs before onActivityCreated.
                viewPager.onRestoreInstanceState(pagerState);
            }
        }

        // A retained fragment keeps its fields across configuration changes, but onActivityCreated
        // still runs again, so the presenter is rebuilt and data reloaded each time.
        setRetainInstance(true);

        leaguePresenter = DaggerLeagueFragmentComponent.builder()
                .dataRepositoryComponent(((NavadApplication) getActivity().getApplication()).getDataRepositoryComponent())
                .leaguePresenterModule(new LeaguePresenterModule(this))
                .build()
                .getLeaguePresenter();

        // local is true only when the stored timestamp is nonzero.
        loadData(Preferences.getInstance().getTimeStamp() != 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_league, container, false);
        if (savedInstanceState != null) {
            // Restored before any data arrives, so initViewPager can reopen the same tab.
            currentTab = savedInstanceState.getInt(KEY_CURRENT_TAB);
        }

        Bundle bundle = getArguments();
        if (bundle != null)
            gotoTab = bundle.getString("dest_tab");

        progressbarContainer = root.findViewById(R.id.progressbarContainer);
        // Setting a listener makes the overlay clickable, so touches stop at it while it is
        // visible instead of reaching the tabs underneath.
        progressbarContainer.setOnClickListener(null);

        tabs = root.findViewById(R.id.tabs);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager = root.findViewById(R.id.viewPager);

        // Zero height hides the selected-tab underline.
        tabs.setSelectedTabIndicatorHeight(0);

        TextView table = root.findViewById(R.id.table);
        TextView leaderBoard = root.findViewById(R.id.leaderBoard);

        table.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLeagueTable();
            }
        });

        leaderBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLeaderBoard();
            }
        });

        ((MainActivity) getActivity()).sendScreenName("League");

        return root;
    }


    private void loadData(final boolean local) {

        // Skips the request when detached or when the presenter is not built yet, such as before
        // onActivityCreated.
        if (isAdded() && getActivity() != null && leaguePresenter != null) {

            // A null callback means the results reach this fragment only through the View methods.
            leaguePresenter.loadMatches(local, null);

        }
    }

    private void openLeaderBoard() {

        ((MainActivity) getActivity()).gotoLeaderBoardFragment();
    }

    private void openLeagueTable() {
        Intent intent = new Intent(getActivity(), StandingTableActivity.class);
        startActivity(intent);
    }

    @Override
    public void showMatches(final List<Match> matches) {
        Log.d(TAG, "showMatches: called");
        // A null or empty list is ignored, leaving any earlier map and pager as they were.
        if (matches != null && matches.size() > 0) {
            showGuide();
            createViewMap(matches);
            // The pager is built once per view. Later calls replace map but keep the tab count and
            // keys from that build.
            if (!viewPagerInited)
                initViewPager(map.size());
        }
    }

    private void showGuide() {
        final Activity activity = getActivity();
        if (activity != null) {
            // The preference read runs on a worker thread; only the dialog and the flag write go
            // back to the UI thread.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    final SharedPreferences prefs = activity.getSharedPreferences(
                            "com.lorredex.jam21", Context.MODE_PRIVATE);
                    boolean firstrun = prefs.getBoolean(FIRST_RUN_KEY, true);

                    if (firstrun) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have detached while the flag was read.
                                if (getActivity() == null)
                                    return;
                                showFirstRunGuide();
                                // The flag is cleared only after the dialog is shown, so a detach
                                // before that leaves the guide pending for the next load.
                                prefs.edit().putBoolean(FIRST_RUN_KEY, false).apply();
                            }
                        });
                    }
                }
            });
            t.start();
        }
    }

    private void showFirstRunGuide() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.league_guide);
        // Back and outside taps do not close it; only the OK button dismisses.
        dialog.setCancelable(false);

        final Button dialogButton = dialog.findViewById(R.id.ok);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        dialog.show();
    }

    /**
     * Groups matches by tab key into a fresh map. In league mode the key is the virtual week, or
     * the real week when vweek is -1. Otherwise a match with a group uses the group's character
     * code and one without uses its week.
     */
    private void createViewMap(List<Match> matches) {

        leagueMode = Preferences.getInstance().isLeagueMode();
        map = new LinkedHashMap<>();
        for (Match match :
                matches) {
            int weekId = match.getWeek();
            // For example week 5 with vweek 3 gives key 3, while week 5 with vweek -1 gives key 5.
            int vWeekId = match.getVweek() == -1 ? weekId : match.getVweek();
            if (leagueMode) {
                if (weekId == vWeekId)
                    addWeekMatch(weekId, match);
                else
                    addWeekMatch(vWeekId, match);
            } else {
                if (match.getGroup() != -1) {
                    // Group 1 becomes 65, which getPageTitle shows as "A"; group 2 becomes "B",
                    // and so on.
                    int asciiCode = match.getGroup() + 64;
                    addWeekMatch(asciiCode, match);
                } else
                    addWeekMatch(match.getWeek(), match);
            }
        }
    }

    /**
     * Appends to the key's list, creating it on first use; the first insert of a key fixes its tab
     * position.
     */
    private void addWeekMatch(int week, Match match) {

        List<Match> list = map.get(week);
        if (null == list)
            list = new ArrayList<>();
        list.add(match);
        map.put(week, list);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: called");
        super.onResume();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewStateRestored: testing");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void getWeekMatches(int weekId, LeagueContract.GetWeekMatchesCallBack callBack) {
        // Any page request means data is present, so the loader is hidden first.
        progressbarContainer.setVisibility(View.GONE);
        // When map is still null no callback fires at all, so the page keeps waiting; a key with
        // no list gets onError.
        if (null != map) {
            Log.d(TAG, "check instance testing_refresh: getWeekMatches: weekId: " + weekId
                    + " ,map size: " + map.size());
            List<Match> list = map.get(weekId);
            if (list != null) {
                callBack.onSuccess(list);
            } else {
                callBack.onError();
            }
        }
    }

    @Override
    public void getTopTeams(LeagueContract.GetTopTeamsCallBack callBack) {
        progressbarContainer.setVisibility(View.GONE);
        if (map != null) {
            int index = keys.length;
            List<Match> finalList = map.get(keys[index - 1]);
            List<Match> semifinalList = map.get(keys[index - 2]);
            Map<String, String> flags = new HashMap<>();
            if (finalList.size() > 0) {
                Match finalMatch = finalList.get(0);
                // An empty winner id means no result yet, leaving flags empty so onError is
                // called.
                String winnerId = Utils.getWinnerTeam(finalMatch);
                if (!winnerId.isEmpty()) {
                    if (winnerId.equals(finalMatch.getTeam1())) {
                        flags.put("team1Flag", finalMatch.getTeam1Flag());
                        flags.put("team1Name", finalMatch.getTeam1Name());
                        flags.put("team2Flag", finalMatch.getTeam2Flag());
                        flags.put("team2Name", finalMatch.getTeam2Name());
                    } else {
                        flags.put("team1Flag", finalMatch.getTeam2Flag());
                        flags.put("team1Name", finalMatch.getTeam2Name());
                        flags.put("team2Flag", finalMatch.getTeam1Flag());
                        flags.put("team2Name", finalMatch.getTeam1Name());
                    }

                    if (semifinalList.size() > 0) {
                        Match semiFinalMatch = semifinalList.get(0);
                        String third = Utils.getWinnerTeam(semiFinalMatch);
                        flags.put("team3Flag", third.equals(semiFinalMatch.getTeam1()) ? semiFinalMatch.getTeam1Flag() : semiFinalMatch.getTeam2Flag());
                        flags.put("team3Name", third.equals(semiFinalMatch.getTeam1()) ? semiFinalMatch.getTeam1Name() : semiFinalMatch.getTeam2Name());
                    }
                }
            }
            // Calls onSuccess only if flags holds at least the final's two teams.
            if (flags.size() > 0)
                callBack.onSuccess(flags);
            else
                callBack.onError();
        }
    }

    /**
     * Writes the new predicted scores into the first match with matchId under weekId, so pages
     * reading map see them; an unknown key or id changes nothing.
     */
    public void updateMatch(int matchId, int weekId, int pred1, int pred2) {
        if (map != null) {
            List<Match> list = map.get(weekId);
            if (list != null) {
                for (Match match : list) {
                    if (match.getId() == matchId) {
                        match.setPred1(pred1);
                        match.setPred2(pred2);
                        break;
                    }
                }
                map.put(weekId, list);
            }
        }
    }

    /**
     * Copies map's keys in insertion order into keys, sets up the adapter and tabs, then picks the
     * opening tab. The order of choice is dest_tab, then the saved currentTab, then the current
     * week, then tab 0.
     */
    private void initViewPager(int size) {
        keys = new int[size];
        int index = 0;
        for (Integer k : map.keySet()) {
            keys[index] = k;
            index++;
        }

        // Sorts only the first eight keys ascending and leaves the rest in insertion order, and
        // fewer than eight keys are not sorted at all; for example 67, 65, 66, ... becomes 65, 66,
        // 67, ... within that first block.
        int sortedKeyCount = 8;
        if (keys.length >= sortedKeyCount)
            Arrays.sort(keys, 0, sortedKeyCount);

        // size matches keys.length, so each adapter position has a key.
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), size);
        viewPager.setAdapter(sectionsPagerAdapter);
        tabs.setupWithViewPager(viewPager);
        tabs.changeTabsFont(NavadApplication.getInstance().getBoldTypeFace());

        String secondColor = Preferences.getInstance().getSecondColor();
        // The stored colour string is turned into hex before parsing; an empty value uses the
        // weeks_tab_bg resource colour.
        tabs.setBackgroundColor(!secondColor.isEmpty() ? Color.parseColor(Utils.convertRGB2Hex(secondColor)) :
                getResources().getColor(R.color.weeks_tab_bg));

        int curWeek = Preferences.getInstance().getCurrentWeek();
        if (TextUtils.isEmpty(gotoTab)) {
            if (currentTab != -1) {
                viewPager.setCurrentItem(currentTab);
            } else if (curWeek >= 1) {
                // League tabs are one per week in order, so week 4 opens tab index 3.
                if (leagueMode)
                    viewPager.setCurrentItem(curWeek - 1);
                else
                    viewPager.setCurrentItem(calculateTabByWeek(curWeek));
            } else
                viewPager.setCurrentItem(0);
        } else {
            // For example "3" opens index 2; clearing it keeps later rebuilds from jumping back,
            // and a value of 0 or less leaves the pager at its default tab.
            Integer tab = Integer.valueOf(gotoTab);
            gotoTab = "";
            if (tab > 0)
                viewPager.setCurrentItem(tab - 1);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stored so onSaveInstanceState and the next initViewPager can return to this tab.
                currentTab = position;
                Log.d(TAG, "onPageSelected: position: " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabs.setSmoothScrollingEnabled(true);
        viewPagerInited = true;
    }

    /**
     * Maps the current week to a tab index outside league mode. Week 1 opens the favourite team's
     * group tab (group 3 gives index 2), or index 0 when no group is set; later weeks skip seven
     * tabs, so week 3 gives index 9.
     */
    private int calculateTabByWeek(int curWeek) {
        int index;
        int favTeamGroup = Preferences.getInstance().getFavTeamGroup();
        if (curWeek == 1) {
            index = favTeamGroup > 0 ? favTeamGroup - 1 : curWeek - 1;
        } else {
            index = 7 + curWeek - 1;
        }
        return index;
    }

    @Override
    public void onPause() {
        // Captured here so the retained instance can restore it into the next view's pager in
        // onViewCreated.
        pagerState = viewPager.onSaveInstanceState();
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pagerState != null)
            viewPager.onRestoreInstanceState(pagerState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view has a new pager, which initViewPager must set up again.
        viewPagerInited = false;
    }

    @Override
    public void showLoadingError(int resultCode) {
        progressbarContainer.setVisibility(View.GONE);
        if(getActivity() != null && isAdded()){
            ((MainActivity) getActivity()).showServerError(new ErrorCallback() {
                @Override
                public void onCall() {
                    // Retry passes false, so local is false on this request.
                    loadData(false);
                }
            });
        }
        Log.d(TAG, "showLoadingError: resultCode: " + resultCode);
    }

    @Override
    public void showPreLoader(final boolean active) {
        if (getActivity() != null && isAdded()) {
            // Posted to the UI thread so presenter callbacks may arrive on any thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        progressbarContainer.setVisibility(View.VISIBLE);
                    } else {
                        progressbarContainer.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void setInitialSavedState(SavedState state) {
        super.setInitialSavedState(state);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the state taken at the last onPause, which may be null if the fragment never
        // paused.
        outState.putParcelable(PAGER_STATE, pagerState);
        outState.putInt(KEY_CURRENT_TAB, currentTab);
    }

    @Override
    public boolean isInActive() {
        // The presenter checks this before every callback, so results after detach are dropped.
        return !isAdded();
    }

    public LeaguePresenter getPresenter() {
        return leaguePresenter;
    }

    /**
     * Fixed-size adapter over keys. FragmentStatePagerAdapter lets pages scrolled out of range be
     * destroyed and keeps only their saved state.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        private final int size;

        SectionsPagerAdapter(FragmentManager fm, int size) {
            super(fm);
            this.size = size;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // League pages receive the one-based position rather than a key, which matches week
            // numbering.
            if (leagueMode)
               return WeekFragment.newInstance(position + 1);
            // The last two positions are the final (true) and the classification (false) pages,
            // given their map keys.
            if (position == getCount() - 1) {
                return FinalFragment.newInstance(keys[position], true);
            } else if (position == getCount() - 2) {
                return FinalFragment.newInstance(keys[position], false);
            } else
                return WeekFragment.newInstance(keys[position]);
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (leagueMode) {
                // Reshaped so the digits render in the app's Persian text form.
                return PersianReshape.reshape((position + 1) + "");
            }
            if (position == getCount() - 1) {
                return getString(R.string.championship);
            } else if (position == getCount() - 2) {
                return getString(R.string.classification);
            } else if (keys[position] >= 65) { // A=65 ascii
                return Character.toString((char) keys[position]);
            } else {
                // Week tabs outside league mode show "1/" plus the match count, for example 16
                // matches gives "1/16".
                return "1/".concat(String.valueOf(map.get(keys[position]).size()));
            }
        }
    }

}
