/*
 * Shows one week's matches inside a parent LeagueFragment, or, in final mode, a stage with three
 * top teams. onStart asks the parent for the week's matches through callBack. A success either
 * builds a MatchesListAdapter or, when the first match has status 3, swaps the match row for the
 * stage. Tapping a match loads its stats through the parent's presenter and opens
 * MatchDetailActivity for a result; a returned prediction goes through updateMatch to the parent
 * and the adapter. Pull to refresh reloads matches through the presenter and keeps only those
 * belonging to weekId.
 */
package com.lorredex.navad.league.prediction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorredex.navad.R;
import com.lorredex.navad.callback.GetMatchStatsCallback;
import com.lorredex.navad.callback.MatchUpdateCallback;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.LastResults;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.data.model.MatchResultBean;
import com.lorredex.navad.data.model.MatchStatsResponseBean;
import com.lorredex.navad.league.LeagueContract;
import com.lorredex.navad.league.LeagueFragment;
import com.lorredex.navad.league.adapter.PredictionClickListener;
import com.lorredex.navad.league.adapter.MatchClickListener;
import com.lorredex.navad.league.adapter.MatchesListAdapter;
import com.lorredex.navad.league.detail.MatchDetailActivity;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.utils.Utils;
import com.lorredex.navad.widget.CustomTextView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FinalFragment extends Fragment implements MatchUpdateCallback {

    private static final String TAG = "FinalFragment";
    private RecyclerView weekRecyclerView;
    private MatchesListAdapter adapter;
    private RelativeLayout body;
    /**
     * Set only through setFinalMode and not kept in the arguments bundle; onCreateView and
     * callBack both read it.
     */
    private boolean finalMode;
    private View root;
    private int weekId;
    private ProgressBar progressBar;
    /**
     * Null until the final stage is inflated into body; onCreateView resets it for each new view.
     */
    private View stage;
    /**
     * Top-team flag URLs and names from the parent's getTopTeams response; an empty response
     * leaves them unchanged.
     */
    private String flag3, flag2, flag1;
    private String name3, name2, name1;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The dialog created last, kept so that opening a new one dismisses the previous one first.
     */
    private PredictionFragment predictionFragment;

    /**
     * Receives the parent's week matches; both callbacks return early once the fragment is
     * detached, so no view is touched after removal.
     */
    LeagueContract.GetWeekMatchesCallBack callBack = new LeagueContract.GetWeekMatchesCallBack() {
        @Override
        public void onSuccess(List<Match> matches) {
            if (!isAdded()) return;
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

            PredictionClickListener predictionClickListener = new PredictionClickListener() {
                @Override
                public void onItemClick(Match match) {
                    if (!isAdded()) return;
                    // A team status of -1 on either side blocks the dialog; showPredictionDialog
                    // then filters further by match status.
                    if (match.getTeam1Status() != -1 && match.getTeam2Status() != -1) {
                        showPredictionDialog(match, "week");
                    }
                }
            };

            MatchClickListener matchClickListener = new MatchClickListener() {
                @Override
                public void onItemClick(Match match) {
                    if (!isAdded()) return;
                    if (getActivity() == null) return;

                    // Without a network, error 5 is shown instead of loading stats; the cast
                    // requires the host activity to be MainActivity.
                    if (!Utils.isNetworkAvailable(getActivity())) {
                        ((MainActivity) getActivity()).showError(5);
                    } else {
                        showMatchDetails(match);
                    }
                }
            };

            // The stage is used only when the first match has status 3; an empty list or any other
            // status falls back to the list. For example, finalMode true with a first match of
            // status 1 still shows the list.
            if (finalMode && matches.size() > 0 && matches.get(0).getStatus() == 3) {

                setupStageViewData();

            } else {
                // A new adapter on each success replaces the previous list; updateAdapter and
                // updateMatch work on whatever this field holds.
                adapter = new MatchesListAdapter(matches, getContext(), matchClickListener, predictionClickListener);
                weekRecyclerView.setAdapter(adapter);
            }
        }

        @Override
        public void onError() {
            // Only hides the spinner; the list keeps what it showed before.
            if (!isAdded()) return;
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };


    /**
     * weekId travels in the arguments and is read back in onStart; finalMode is set directly on
     * the instance before any view exists.
     */
    public static FinalFragment newInstance(int weekId, boolean finalMode) {
        Bundle args = new Bundle();
        args.putInt("key-week-id", weekId);
        FinalFragment fragment = new FinalFragment();
        fragment.setArguments(args);
        fragment.setFinalMode(finalMode);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh indicator so that a refresh still pending while paused does not show
        // as spinning on return.
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }

    private void setupStageViewData() {
        // The stage is inflated and the top teams fetched once per view. Later successful loads
        // find stage non-null and skip this block.
        if (stage == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            stage = inflater.inflate(R.layout.match_stage, body, false);
            // Hides the ordinary match row so only the stage shows in body.
            root.findViewById(R.id.match_row).setVisibility(View.GONE);

            body.addView(stage);


            final ImageView team1Flag = root.findViewById(R.id.team1Image);
            final ImageView team2Flag = root.findViewById(R.id.team2Image);
            final ImageView team3Flag = root.findViewById(R.id.team3Image);
            final CustomTextView team1Name = root.findViewById(R.id.team1_name);
            final CustomTextView team2Name = root.findViewById(R.id.team2_name);
            final CustomTextView team3Name = root.findViewById(R.id.team3_name);

            // Requires a LeagueFragment parent; the team data arrives later through its
            // getTopTeams callback.
            LeagueFragment parentFragment = ((LeagueFragment) getParentFragment());
            parentFragment.getTopTeams(new LeagueContract.GetTopTeamsCallBack() {
                @Override
                public void onSuccess(Map<String, String> response) {

                    // An empty map keeps the values from any earlier response; on a first load
                    // they stay null and the views get null text.
                    if (response.size() > 0) {
                        flag1 = response.get("team1Flag");
                        flag2 = response.get("team2Flag");
                        flag3 = response.get("team3Flag");
                        name1 = response.get("team1Name");
                        name2 = response.get("team2Name");
                        name3 = response.get("team3Name");
                    }

                    team1Name.setText(name1);
                    team1Name.bringToFront();
                    team2Name.setText(name2);
                    team2Name.bringToFront();
                    team3Name.setText(name3);
                    team3Name.bringToFront();

                    // Glide shows unknown_flag while each flag loads and when loading fails.
                    Glide.with(getActivity()).load(flag1).crossFade()
                            .error(R.drawable.unknown_flag).placeholder(R.drawable.unknown_flag)
                            .into(team1Flag);

                    Glide.with(getActivity()).load(flag2).crossFade()
                            .error(R.drawable.unknown_flag).placeholder(R.drawable.unknown_flag)
                            .into(team2Flag);

                    Glide.with(getActivity()).load(flag3).crossFade()
                            .error(R.drawable.unknown_flag).placeholder(R.drawable.unknown_flag)
                            .into(team3Flag);
                }

                @Override
                public void onError() {

                }
            });


        }
    }

    /**
     * Shows the parent's preloader, then loads stats through the parent's presenter. On success it
     * merges the stats into the tapped match and opens the detail screen; on failure it hides the
     * preloader and shows the parent's error for the result code.
     */
    private void showMatchDetails(final Match match) {
        getParent().showPreLoader(true);
        LeagueContract.LeaguePresenter presenter = getPresenter();
        if (!isAdded() || presenter == null) return;
        presenter.loadMatchStats(match, new GetMatchStatsCallback() {
            @Override
            public void getStatsSuccess(MatchStatsResponseBean statsBean, Match updatedMatch, LastResults lastResults) {
                if (!isAdded()) return;
                getParent().showPreLoader(false);
                // Only the stats are copied over, so the Match object held by the adapter keeps
                // its identity and gains the new stats.
                match.setStats(updatedMatch.getStats());
                showMatchStats(statsBean, match, lastResults);
            }

            @Override
            public void getStatsFailure(int resultcode) {
                if (!isAdded()) return;
                getParent().showPreLoader(false);
                getParent().showLoadingError(resultcode);
            }
        });
    }

    /**
     * Passes the match, stats and last results as extras and starts MatchDetailActivity with
     * request code 1, the code onActivityResult checks for.
     */
    public void showMatchStats(MatchStatsResponseBean data, Match match, LastResults lastResults) {
        progressBar.setVisibility(View.GONE);
        Intent intent = new Intent(getActivity(), MatchDetailActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("key-match-data", match);
        args.putParcelable("key-match-stats-data", data);
        args.putSerializable("lastResults", lastResults);
        Log.d(TAG, "getMatchDetails: test");
        intent.putExtras(args);
        startActivityForResult(intent, 1);

    }


    /**
     * For request 1 with RESULT_OK, reads matchId, both predictions and weekId, each defaulting to
     * -1, and applies them through updateMatch. Any exception thrown along the way, including from
     * updateMatch, is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK) {
                    int matchId = data.getIntExtra("matchId", -1);
                    int pred1 = data.getIntExtra("pred1", -1);
                    int pred2 = data.getIntExtra("pred2", -1);
                    int weekId = data.getIntExtra("weekId", -1);
                    // The local weekId comes from the result and shadows this fragment's field.
                    updateMatch(matchId, weekId, pred1, pred2);
                }
            }


        } catch (Exception exception) {
            Log.d(TAG, "onActivityResult: message: " + exception.getMessage());
        }
    }

    /**
     * Dismisses any earlier dialog, then builds a new one only for match status 1 or 4, with this
     * fragment as its update callback. If the fragment is not added or not visible, the dialog is
     * built and kept but not shown.
     */
    public void showPredictionDialog(MatchResultBean match, String parent) {

        if (predictionFragment != null) {
            predictionFragment.dismissAllowingStateLoss();
        }
        if (match.getStatus() == 1 || match.getStatus() == 4) {
            Bundle args = new Bundle();
            args.putParcelable("key-match-data", match);
            args.putString("key_parent", parent);
            predictionFragment = PredictionFragment.newInstance(args);
            predictionFragment.setUpdateCallback(this);
            Log.d(TAG, "showPredictionDialog: test");
            if (!isAdded() || !isVisible())
                return;
            predictionFragment.show(getChildFragmentManager(), predictionFragment.getTag());
        }
    }


    /**
     * Unchecked cast: getParent, getPresenter, onStart and setupStageViewData all require this
     * fragment to be nested in a LeagueFragment.
     */
    public LeagueFragment getParent() {
        return (LeagueFragment) getParentFragment();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart: called");
        // Runs on every start, so coming back from MatchDetailActivity asks the parent for the
        // week's matches again.
        weekId = getArguments().getInt("key-week-id");

        ((LeagueFragment) getParentFragment()).getWeekMatches(weekId, callBack);
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: called");

        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // root is kept because setupStageViewData finds the team views through it once the stage
        // has been added under body.
        root = inflater.inflate(R.layout.fragment_final, container, false);
        // A stage belongs to the old view; the new one gets its own.
        stage = null;
        body = root.findViewById(R.id.body);
        progressBar = root.findViewById(R.id.progressBar);
        weekRecyclerView = root.findViewById(R.id.final_match);
        weekRecyclerView.setItemAnimator(new DefaultItemAnimator());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        weekRecyclerView.setLayoutManager(layoutManager);

        ImageView finalBg = root.findViewById(R.id.final_bg);
        // finalMode must already be set when the view is created, since it picks the background
        // here.
        finalBg.setBackgroundResource(finalMode ? R.drawable.final_bg : R.drawable.ranking_fans);

        // Keeps the list drawn above the background image.
        weekRecyclerView.bringToFront();


        refreshLayout = root.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.green_row),
                ContextCompat.getColor(getActivity(), R.color.colorAccent),
                ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        // The indicator must be pulled 400 pixels before a refresh starts.
        refreshLayout.setDistanceToTriggerSync(400);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner stops at once and error 5 is shown.
                if (!Utils.isNetworkAvailable(getActivity())) {
                    refreshLayout.setRefreshing(false);
                    ((MainActivity) getActivity()).showError(5);
                } else {
                    Log.d(TAG, "testing_refresh: refreshLayout onRefresh");
                    refreshLayout.setRefreshing(true);
                    LeagueContract.LeaguePresenter presenter = getPresenter();

                    // The result goes to updateAdapter for filtering; UI changes from these
                    // callbacks are posted with runOnUiThread.
                    presenter.loadMatches(false, new DataSource.GetMatchesCallback() {
                        @Override
                        public void onSuccess(List<Match> matches) {
                            if (getActivity() != null) {

                                updateAdapter(matches);
                            }
                        }

                        @Override
                        public void onError(int resCode) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLayout.setRefreshing(false);
                                    }
                                });

                            }
                        }
                    });
                }

            }
        });
        return root;
    }


    /**
     * Keeps a match for this page when its vweek is -1 or equals its week and its computed week
     * equals weekId. The computed week is the week in league mode; otherwise it is group + 64 when
     * group is not -1, else the week. For example, outside league mode, group 2 and week 5 give
     * 66, so the match is kept only when weekId is 66. A match whose vweek differs from its week
     * is removed from the adapter when its week is weekId, or added when its vweek is.
     */
    private void updateAdapter(List<Match> matches) {
        final List<Match> thisWeekMatches = new ArrayList<>();
        for (final Match match : matches) {
            if (match.getVweek() == -1 || (match.getVweek() == match.getWeek())) {
                int week = Preferences.getInstance().isLeagueMode() ? match.getWeek() : match.getGroup() != -1 ? match.getGroup() + 64 : match.getWeek();
                if (week == weekId) {
                    thisWeekMatches.add(match);
                }
            } else {
                if (match.getWeek() == weekId) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.removeItem(match);
                            }

                        }
                    });
                } else if (match.getVweek() == weekId) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.addItem(match);
                            }

                        }
                    });

                }
            }

        }
        // runOnUiThread keeps posting order, so the removeItem and addItem runnables run before
        // this full update, which also stops the spinner.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.updateItems(thisWeekMatches);
                }
                refreshLayout.setRefreshing(false);
            }
        });


    }

    @Override
    public void updateMatch(int matchId, int weekId, int pred1, int pred2) {
        // Called both by the prediction dialog and by onActivityResult. The parent receives the
        // full update, and the adapter receives only the two predictions.
        getParent().updateMatch(matchId, weekId, pred1, pred2);
        Log.d(TAG, "updateMatch: pred1: " + pred1 + " ,pred2: " + pred2);
        adapter.updateItem(pred1, pred2);
    }

    @Override
    public void next() {

    }

    public LeagueContract.LeaguePresenter getPresenter() {
        return ((LeagueFragment) getParentFragment()).getPresenter();
    }


    /**
     * Called by newInstance; it must run before onCreateView reads the flag.
     */
    public void setFinalMode(boolean finalMode) {
        this.finalMode = finalMode;
    }
}
