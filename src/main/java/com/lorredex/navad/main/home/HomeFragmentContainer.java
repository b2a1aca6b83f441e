/*
 * Loads home data through MainActivity's presenter and shows it by replacing a HomeFragment in
 * R.id.container. onCreateView calls initView, then loadData(false); pull-to-refresh and the error
 * retry call loadData(true). On success, setUp writes colours and tournament state into
 * Preferences, may fetch the champion team's matches, and then getFavMatch fetches the favourite
 * team's next match. Each path ends in showHome with the filled bundle, or in showError. The
 * bundle and presenter fields are shared across these chained callbacks, and every UI step checks
 * isAdded and runs on the UI thread.
 */
package com.lorredex.navad.main.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lorredex.navad.R;
import com.lorredex.navad.callback.GetHomeCallbacks;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.common.error.callback.ErrorCallback;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.LastResults;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.data.model.TeamResults;
import com.lorredex.navad.data.model.home.Champion;
import com.lorredex.navad.data.model.home.HomeData;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.main.MainPresenter;

public class HomeFragmentContainer extends Fragment implements View.OnClickListener {

    private static final String TAG = "HomeFragmentContainer";
    private View view;
    /**
     * Filled step by step across the asynchronous callbacks, then handed to HomeFragment as its
     * arguments.
     */
    private Bundle bundle;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set in setUp and read by getFavMatch. getFavMatch is only reached from the tournament
     * branch, where this was checked to be non-null.
     */
    private MainPresenter presenter;
    /**
     * Retry action for the activity's server-error view; it forces a reload.
     */
    ErrorCallback errorCallback = new ErrorCallback() {
        @Override
        public void onCall() {
            loadData(true);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: called");
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: called");
        // Stops the refresh spinner so it is not left running while the fragment is paused.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: called");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: called");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_container, container, false);
        Log.d(TAG, "onCreateView: called");

        initView();
        // The first load passes reload false; pull-to-refresh and retry pass true, and the
        // presenter decides what the flag changes.
        loadData(false);
        return view;
    }

    private void initView() {
        bundle = new Bundle();

        swipeRefreshLayout = view.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.green_row),
                ContextCompat.getColor(getActivity(), R.color.colorAccent),
                ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        swipeRefreshLayout.setDistanceToTriggerSync(400);// in dips
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        progressBar = view.findViewById(R.id.progressBar);
    }

    private MainActivity getParentActivity(){
        return (MainActivity) getActivity();
    }

    private MainPresenter getPresenter(){
        // Null while detached from an activity, which makes loadData return early.
        return getParentActivity() != null ? getParentActivity().getPresenter() : null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The instance is kept across configuration changes, so its fields survive. onCreateView
        // still runs again, and that calls loadData(false) once more.
        setRetainInstance(true);
    }

    public void loadData(boolean reload) {
        final MainPresenter presenter = getPresenter();
        if (!isAdded() || getActivity() == null || presenter == null) {
            return;
        }
        presenter.getHome(reload, new GetHomeCallbacks() {
            @Override
            public void onResponse(final HomeData data) {
                // isAdded is checked both here and inside the posted runnable, since the fragment
                // can be detached in between.
                if (!isAdded())
                    return;

                // The new-messages count is fetched again on every successful home load.
                presenter.getNewMessagesCount(getParentActivity());

                getParentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded())
                            return;

                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(false);

                        getParentActivity().showProgress(false);
                        setUp(data);
                    }
                });
            }

            @Override
            public void onFailure(int resultcode) {
                if (!isAdded())
                    return;
                getParentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded())
                            return;

                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        getParentActivity().showProgress(false);
                        showError(errorCallback);
                    }
                });
            }

        });

    }

    private void showError(ErrorCallback errorCallback) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        progressBar.setVisibility(View.GONE);
        getParentActivity().showServerError(errorCallback);
    }


    private void setUp(final HomeData data){
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);

        progressBar.setVisibility(View.GONE);
        // Each load fills a bundle of its own, so no result of an earlier load is carried over.
        bundle = new Bundle();
        presenter = getPresenter();
        final Preferences myPref = Preferences.getInstance();
        // Indices 1 and 2 are read only when there are at least three colours; HomeFragment takes
        // index 0 for the user card.
        if (data.getColor().size()>=3){
            myPref.setMainColor(data.getColor().get(1));
            myPref.setSecondColor(data.getColor().get(2));
        }

        if (data.getTournament() != null && presenter != null){
            boolean leagueMode = data.getTournament().getLeagueMode();
            myPref.setLeagueMode(leagueMode);


            final int favTeamId = data.getTournament().getFavTeam();
            myPref.setFavTeam(favTeamId);
            // Both ids may be negative. setChampionState reads the signed values, and Preferences
            // then keeps their absolute values, so a team id of -5 is stored as 5.
            int champTeamId = data.getTournament().getChampion().getTeam();
            int champion = data.getTournament().getTournamentChamp();

            setChampionState(champTeamId, champion);

            myPref.setChampTeam(Math.abs(champTeamId));
            myPref.setChampion(Math.abs(champion));

            int champTeamPoint = data.getTournament().getChampion().getmPoint();
            myPref.setChampTeamPoint(champTeamPoint);
            int championPoint = data.getTournament().getChampion().getPoint();
            myPref.setChampionPoint(championPoint);

            // Outside league mode, the champion team's matches are fetched first and kept under
            // KEY_CHAMP_RESULTS, and the favourite id is passed unsigned. In league mode the
            // signed id is used. A failure here goes on without the champion's results.
            if (!leagueMode){
                // Uses the unsigned id just stored. Both outcomes continue to getFavMatch, which
                // does its own isAdded checks.
                presenter.getAllMatchesForTeam(String.valueOf(myPref.getChampTeam()), new DataSource.GetTeamMatchCallback() {
                    @Override
                    public void onResponse(TeamResults teamResults) {
                        bundle.putSerializable(HomeFragment.KEY_CHAMP_RESULTS, teamResults);
                        getFavMatch(Math.abs(favTeamId), data);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        getFavMatch(Math.abs(favTeamId), data);
                    }
                });
            } else {
                getFavMatch(favTeamId, data);
            }

        } else {
            // Without a tournament, or with no presenter, home is shown from the data alone, with
            // no results or favourite flag.
            bundle.putSerializable(HomeFragment.KEY_DATA,data);
            showHome(bundle);
        }
    }

    private void getFavMatch(int favTeamId, final HomeData data){
        presenter.getNextMatch(favTeamId, new DataSource.GetMatchCallback(){

            @Override
            public void onSuccess(final Match match, final LastResults lastResults) {
                if (!HomeFragmentContainer.this.isAdded())
                    return;

                getParentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!HomeFragmentContainer.this.isAdded())
                            return;

                        // The match is set on the tournament before data is put in the bundle, so
                        // HomeFragment sees it and shows the favourite-team card.
                        Preferences.getInstance().setFavTeamGroup(match.getGroup());
                        data.getTournament().setFavMatch(match);

                        bundle.putSerializable(HomeFragment.KEY_LAST_RESULTS, lastResults);
                        bundle.putSerializable(HomeFragment.KEY_DATA,data);
                        bundle.putString(HomeFragment.KEY_FAV_FLAG, Preferences.getInstance().getFavTeamFlag());
                        showHome(bundle);
                    }
                });

            }

            @Override
            public void onError(int resCode) {
                // Code -1 still shows home, without a favourite match. Other codes show the
                // server error view with its retry.
                if (resCode == -1 && HomeFragmentContainer.this.isAdded()){
                    data.getTournament().setFavMatch(null);
                    bundle.putSerializable(HomeFragment.KEY_DATA,data);
                    bundle.putString(HomeFragment.KEY_FAV_FLAG, Preferences.getInstance().getFavTeamFlag());
                    showHome(bundle);
                } else if (HomeFragmentContainer.this.isAdded()) {
                    getParentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (HomeFragmentContainer.this.isAdded())
                                showError(errorCallback);
                        }
                    });
                }
                Log.d(TAG, "onError: code: " + resCode);
            }
        });
    }

    private void showHome(Bundle bundle) {
        FragmentTransaction tr = getChildFragmentManager().beginTransaction();

        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setArguments(bundle);

        // Replacing under one tag keeps a single HomeFragment per load. commitAllowingStateLoss
        // lets the late callbacks commit after state is saved, where commit would throw.
        tr.replace(R.id.container, homeFragment, "homeFragment").commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Stores the champion state in Preferences. A positive champion gives WINNER if it equals the
     * team: (7,7) gives WINNER and (7,3) gives LOOSER. Otherwise the team decides: (0,0) gives
     * NOT_SET, (4,0) gives SET and (-4,0) gives LOOSER.
     */
    public void setChampionState(int champTeamId, int champion){
        if (champion > 0){
            Preferences.getInstance().setChampTeamState(champTeamId == champion ? Champion.ChampionState.WINNER.getValue() : Champion.ChampionState.LOOSER.getValue());
        } else if (champTeamId == 0) {
            Preferences.getInstance().setChampTeamState(Champion.ChampionState.NOT_SET.getValue());
        } else if (champTeamId > 0) {
            Preferences.getInstance().setChampTeamState(Champion.ChampionState.SET.getValue());
        } else {
            Preferences.getInstance().setChampTeamState(Champion.ChampionState.LOOSER.getValue());
        }
    }

}
