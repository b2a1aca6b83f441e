/*
 * Shows one week's matches in a swipe-to-refresh list and opens prediction dialogs or a match
 * detail screen from it. onStart asks the parent LeagueFragment for the week's matches, and
 * callBack builds the MatchesListAdapter with the two click listeners. A match tap loads stats
 * through the presenter and starts MatchDetailActivity; its result comes back through
 * onActivityResult into updateMatch. A swipe refresh reloads all matches and updateAdapter filters
 * them into this week. The adapter, index and listSize are shared by the callbacks and next(),
 * which walks the adapter to the next match still needing a prediction.
 */
package com.lorredex.navad.league;

import android.app.Activity;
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
import android.widget.ProgressBar;

import com.lorredex.navad.R;
import com.lorredex.navad.callback.GetMatchStatsCallback;
import com.lorredex.navad.callback.MatchUpdateCallback;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.LastResults;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.data.model.MatchResultBean;
import com.lorredex.navad.data.model.MatchStatsResponseBean;
import com.lorredex.navad.league.adapter.PredictionClickListener;
import com.lorredex.navad.league.adapter.MatchClickListener;
import com.lorredex.navad.league.adapter.MatchesListAdapter;
import com.lorredex.navad.league.detail.MatchDetailActivity;
import com.lorredex.navad.league.prediction.PredictionFragment;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class WeekFragment extends Fragment implements MatchUpdateCallback {
    /**
     * Argument key for the week number; onStart reads it back, so the fragment must be created
     * through newInstance.
     */
    public static final String KEY_WEEK_ID = "key-week-id";
    public static final String KEY_MATCH_DATA = "key-match-data";
    public static final String KEY_MATCH_STATS_DATA = "key-match-stats-data";
    public static final String KEY_PARENT = "key_parent";
    private static final String TAG = "WeekFragment";
    private int weekId;
    private ProgressBar progressBar;
    private RecyclerView weekRecyclerView;
    private MatchesListAdapter adapter;
    private PredictionFragment predictionFragment;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Counts next() steps since the last prediction tap, which resets it to 0; compared with
     * listSize to stop skipping.
     */
    private int index = 0;
    /**
     * Size of the list given to the current adapter, 0 when that list was null.
     */
    private int listSize;

    public static WeekFragment newInstance(int weekId) {
        Bundle args = new Bundle();
        args.putInt(KEY_WEEK_ID, weekId);
        WeekFragment fragment = new WeekFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh spinner when leaving the foreground; the null check covers a pause
        // before onCreateView has set it.
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }

    private void showMatchDetails(Match match) {
        // The parent's preloader stays up until one of the two stats callbacks below hides it.
        getParent().showPreLoader(true);
        LeagueContract.LeaguePresenter presenter = getPresenter();
        if (!isAdded() || presenter == null)
            return;
        presenter.loadMatchStats(match, new GetMatchStatsCallback() {
            @Override public void getStatsSuccess(MatchStatsResponseBean statsResponseBean, Match loadedMatch,
                    LastResults lastResults) {
                if (isAdded()) {
                    getParent().showPreLoader(false);
                    // Copies the loaded stats onto the tapped match instance, so the object sent
                    // to the detail screen carries them.
                    match.setStats(loadedMatch.getStats());
                    showMatchStats(statsResponseBean, match, lastResults);
                }
            }

            @Override public void getStatsFailure(int resultcode) {
                if (isAdded()) {
                    getParent().showPreLoader(false);
                    getParent().showLoadingError(resultcode);
                }
            }
        });
    }

    public void showMatchStats(MatchStatsResponseBean data, Match match, LastResults lastResults) {
        progressBar.setVisibility(View.GONE);
        Intent intent = new Intent(getActivity(), MatchDetailActivity.class);
        Bundle args = new Bundle();
        args.putParcelable(KEY_MATCH_DATA, match);
        args.putParcelable(KEY_MATCH_STATS_DATA, data);
        args.putSerializable("lastResults", lastResults);
        Log.d(TAG, "getMatchDetails: test");
        intent.putExtras(args);
        // Request code 1 is the only code onActivityResult acts on.
        startActivityForResult(intent, 1);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception here is logged and swallowed, for example a null data intent with
        // RESULT_OK.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK) {
                    // Each extra falls back to -1 when absent before being passed to updateMatch.
                    int matchId = data.getIntExtra("matchId", -1);
                    int pred1 = data.getIntExtra("pred1", -1);
                    int pred2 = data.getIntExtra("pred2", -1);
                    int weekId = data.getIntExtra("weekId", -1);
                    updateMatch(matchId, weekId, pred1, pred2);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "onActivityResult: message: " + e.getMessage());
        }
    }

    public void showPredictionDialog(MatchResultBean match, String parent) {
        // Any open dialog is dismissed first, so at most one is shown; matches with a status other
        // than 1 or 4 only close the old one.
        if (predictionFragment != null)
            predictionFragment.dismissAllowingStateLoss();
        if (match.getStatus() == 1 || match.getStatus() == 4) {
            Bundle args = new Bundle();
            args.putParcelable(KEY_MATCH_DATA, match);
            args.putString(KEY_PARENT, parent);
            predictionFragment = PredictionFragment.newInstance(args);
            // Registers this fragment as the dialog's MatchUpdateCallback, so updateMatch and
            // next() are its entry points here.
            predictionFragment.setUpdateCallback(this);
            Log.d(TAG, "showPredictionDialog: test");
            // When hidden or detached the dialog is built but not shown; the next call still
            // dismisses it.
            if (isAdded() && isVisible())
                predictionFragment.show(getChildFragmentManager(), predictionFragment.getTag());
        }
    }

    public LeagueFragment getParent() {
        // Casts, so this fragment must be hosted inside a LeagueFragment.
        return (LeagueFragment) getParentFragment();
    }

    @Override public void onStart() {
        Log.d(TAG, "onStart: called");
        // Runs on every start, so returning from another screen requests the week again and
        // callBack replaces the adapter.
        weekId = getArguments().getInt(KEY_WEEK_ID);
        ((LeagueFragment) getParentFragment()).getWeekMatches(weekId, callBack);
        super.onStart();
    }

    @Override public void onResume() {
        Log.d(TAG, "onResume: called");
        super.onResume();
    }

    @Override @Nullable public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_week, container, false);
        progressBar = root.findViewById(R.id.progressBar);
        weekRecyclerView = root.findViewById(R.id.list);
        weekRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        weekRecyclerView.setLayoutManager(layoutManager);

        refreshLayout = root.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.green_row),
            ContextCompat.getColor(getActivity(), R.color.colorAccent),
            ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        refreshLayout.setDistanceToTriggerSync(400);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // Offline pulls stop the spinner at once and pass 5 to MainActivity.showError
                // without loading.
                if (!Utils.isNetworkAvailable(getActivity())) {
                    refreshLayout.setRefreshing(false);
                    ((MainActivity) getActivity()).showError(5);
                } else {
                    Log.d(TAG, "testing_refresh: refreshLayout onRefresh");
                    refreshLayout.setRefreshing(true);
                    // Success goes through updateAdapter, which also stops the spinner; errors
                    // only stop it, keeping the current list.
                    getPresenter().loadMatches(false, new DataSource.GetMatchesCallback() {
                        @Override public void onSuccess(List<Match> list) {
                            if (getActivity() != null) {
                                updateAdapter(list);
                            }
                        }

                        @Override public void onError(int resCode) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override public void run() {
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
     * The load callback may run off the main thread, so every adapter change is posted with
     * runOnUiThread; the removes and adds are posted before the final updateItems and so run
     * first. A match whose vweek is set and differs from week has moved: it is removed if it was
     * in this week, added if it moved here, and never put in thisWeekMatches.
     */
    private void updateAdapter(List<Match> list) {
        final List<Match> thisWeekMatches = new ArrayList<>();
        for (final Match match : list) {
            if (match.getVweek() != -1 && match.getVweek() != match.getWeek()) {
                //remove from this week if change week
                if (match.getWeek() == weekId) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (adapter != null)
                                adapter.removeItem(match);
                        }
                    });
                }
                //add to this week if is new to this week
                else if (match.getVweek() == weekId) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (adapter != null)
                                adapter.addItem(match);
                        }
                    });
                }
            } else {
                // Outside league mode a grouped match maps to group + 64; group 2 gives 66, so it
                // appears only in the fragment with weekId 66, while a match with group -1 keeps
                // its week.
                int newWeekId = Preferences.getInstance().isLeagueMode() ? match.getWeek() :
                        match.getGroup() != -1 ? match.getGroup() + 64 : match.getWeek();
                if (newWeekId == weekId)
                    thisWeekMatches.add(match);
            }
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                if (adapter != null)
                    adapter.updateItems(thisWeekMatches);
                // Stops the spinner after the list swap, whichever matches were found.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Receives the week's matches requested in onStart; isAdded guards against a result arriving
     * after the fragment left its activity.
     */
    LeagueContract.GetWeekMatchesCallBack callBack = new LeagueContract.GetWeekMatchesCallBack() {
        @Override public void onSuccess(final List<Match> list) {
            if (isAdded()) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                PredictionClickListener predictionClickListener = new PredictionClickListener() {
                    @Override public void onItemClick(Match match) {
                        // A tap starts a new walk for next(), as it does in the adapter.
                        index = 0;
                        // Both team statuses must be known, not -1, before a prediction dialog
                        // opens.
                        if (isAdded() && match.getTeam1Status() != -1 && match.getTeam2Status() != -1)
                            showPredictionDialog(match, "week");
                    }
                };
                MatchClickListener matchClickListener = new MatchClickListener() {
                    @Override public void onItemClick(Match match) {
                        if (isAdded() && getActivity() != null) {
                            // Details need network, so offline taps show error 5 instead of
                            // loading stats.
                            if (!Utils.isNetworkAvailable(getActivity()))
                                ((MainActivity) getActivity()).showError(5);
                            else
                                showMatchDetails(match);
                        }
                    }
                };
                listSize = list != null ? list.size() : 0;
                // A new adapter replaces the old one on each successful load, dropping its
                // position used by next().
                adapter = new MatchesListAdapter(list, getContext(), matchClickListener, predictionClickListener);
                weekRecyclerView.setAdapter(adapter);
            }
        }

        // On failure only the progress bar is hidden; the list is left empty or unchanged.
        @Override public void onError() {
            if (isAdded()) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override public void updateMatch(int matchId, int weekId, int pred1, int pred2) {
        // The parent receives the match id and week; the adapter's updateItem gets only the two
        // predictions and applies them to its own current item.
        getParent().updateMatch(matchId, weekId, pred1, pred2);
        Log.d(TAG, "updateMatch: pred1: " + pred1 + " ,pred2: " + pred2);
        adapter.updateItem(pred1, pred2);
    }

    /**
     * Example: with listSize 3 and every match already predicted, the calls raise index to 1, 2
     * and 3 by recursion; at 3 the bound fails, so the fourth fetched match gets a dialog anyway
     * and index becomes 4. A null from the adapter ends the walk with only an index increment.
     */
    @Override public void next() {
        Log.d(TAG, "next: called");
        if (adapter != null) {
            Match next = adapter.next();
            if (next != null) {
                // skip matches that already have a prediction
                if (next.getPred1() != -1 && next.getPred2() != -1 && index < listSize) {
                    index++;
                    next();
                    return;
                } else {
                    if (isAdded() && isVisible()) {
                        showPredictionDialog(next, "week");
                    }
                }
            }
            index++;
        }
    }

    public LeagueContract.LeaguePresenter getPresenter() {
        // The presenter belongs to the parent LeagueFragment, shared by all week pages.
        return ((LeagueFragment) getParentFragment()).getPresenter();
    }
}
