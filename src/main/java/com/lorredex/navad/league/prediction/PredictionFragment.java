/*
 * Shows a bottom-sheet dialog where the user picks a goal count for each side of one match and
 * sends it as a prediction, next to head-to-head figures and each team's recent results.
 * onCreateView reads the match and its last results from the arguments. onActivityCreated then
 * builds the presenter and asks it for fresh stats, and the presenter answers through
 * showMatchStats, which stores the data and runs initView to fill and reveal the sheet. Pressing
 * send reads both wheels and hands a two-digit result to the presenter; on the UI thread, success
 * updates the host through MatchUpdateCallback and failure shows a toast, and both paths dismiss
 * the dialog. Team 2 is laid out on the left and team 1 on the right throughout.
 */
package com.lorredex.navad.league.prediction;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.callback.MatchUpdateCallback;
import com.lorredex.navad.callback.OnBackPressedListener;
import com.lorredex.navad.callback.VoteCallbacks;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.model.PollItemBean;
import com.lorredex.navad.data.model.LastResults;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.data.model.Result;
import com.lorredex.navad.data.model.VoteResponseBean;
import com.lorredex.navad.gen;
import com.lorredex.navad.league.WeekFragment;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.utils.PersianReshape;
import com.lorredex.navad.utils.Utils;
import com.lorredex.navad.widget.ExpandablePanel;
import com.lorredex.navad.widget.NavadIcon;
import com.lorredex.navad.widget.wheel.OnWheelChangedListener;
import com.lorredex.navad.widget.wheel.StringArrayAdapter;
import com.lorredex.navad.widget.wheel.WheelView;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Serves both as the click handler for the cancel and send views and as the presenter's view;
 * PredictionPresenterModule hands this fragment to the presenter when it is built.
 */
public final class PredictionFragment extends BottomSheetDialogFragment implements View.OnClickListener, PredictionContract.View {
    private static final String TAG = "PredictionFragment";
    /**
     * Set first from the arguments, then replaced by the presenter's copy in showMatchStats; every
     * view-building step and sendVote read it, so it must be set before initView or a send.
     */
    private Match matchData;
    private LastResults lastResults;
    /**
     * Lives from initView until onDestroyView and wraps backAction for a back press.
     */
    private OnBackPressedListener onBackPressedListener;
    /**
     * Optional and set by the host through setUpdateCallback; when it is null, a successful vote
     * updates neither the host list nor the local match, and gotoNext does not ask for the next
     * match.
     */
    private MatchUpdateCallback updateCallback;
    private PredictionPresenter predictionPresenter;
    private View view;
    /**
     * Score wheels whose index is the goal count, 0 to 9; the right one holds team 1's goals and
     * the left one team 2's. They are assigned in initView, so sendVote relies on initView having
     * run.
     */
    private WheelView right_team_goal;
    private WheelView left_team_goal;

    private View matchDataView;
    private LinearLayout buttons;
    private TextView cancelButton;
    private TextView sendButton;

    /**
     * The bundle must carry the match under key-match-data and may carry lastResults and
     * key_parent; onCreateView, the screen-name choice and gotoNext read them.
     */
    public static PredictionFragment newInstance(Bundle args) {
        PredictionFragment fragment = new PredictionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: called");

        super.onResume();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart: called");
        super.onStart();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreate because it needs the activity's application for the
        // data repository component. loadMatchStats uses matchData, which onCreateView has already
        // read from the arguments, and the presenter later replies through showMatchStats.
        predictionPresenter = DaggerPredictionFragmentComponent.builder()
                .dataRepositoryComponent(((NavadApplication) getActivity().getApplication()).getDataRepositoryComponent())
                .predictionPresenterModule(new PredictionPresenterModule(this))
                .build().getPredictionPresenter();
        predictionPresenter.loadMatchStats(matchData.getId());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_prediction_new, container, false);
        // The match must be present under this key, since onActivityCreated reads its id straight
        // away.
        matchData = getArguments().getParcelable("key-match-data");
        lastResults = (LastResults) getArguments().getSerializable("lastResults");
        matchDataView = view.findViewById(R.id.matchData);
        buttons = view.findViewById(R.id.buttons);
        cancelButton = view.findViewById(R.id.cancel_action);
        sendButton = view.findViewById(R.id.send_action);
        // Details and buttons stay hidden until initView runs with the presenter's data, so
        // nothing can be sent before the wheels are wired.
        matchDataView.setVisibility(View.INVISIBLE);
        buttons.setVisibility(View.INVISIBLE);

        // Android marks a view clickable even when its listener is null, so the background absorbs
        // taps without running any action.
        view.findViewById(R.id.background).setOnClickListener(null);
        sendScreenView();
        return view;
    }

    /**
     * Maps key_parent to an analytics screen name: home gives PredHome, detail gives PredDetail,
     * and any other value, a missing one included, gives Pred. Calling equalsIgnoreCase on the
     * literal keeps a null argument from throwing.
     */
    private void sendScreenView() {
        String from = getArguments().getString("key_parent");
        String screenName;
        if ("home".equalsIgnoreCase(from)) {
            screenName = "PredHome";
        } else if ("detail".equalsIgnoreCase(from)) {
            screenName = "PredDetail";
        } else {
            screenName = "Pred";
        }
        NavadApplication application = (NavadApplication) getActivity().getApplication();
        Tracker tracker = application.getDefaultTracker();
        Log.i(TAG, "Setting screen name: " + screenName);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Returns the send button to its idle state so the user can try again, and shows the toast
     * only while attached, since getActivity can be null after detach.
     */
    @Override
    public void showLoadingError(int resultCode) {
        sendButton.setText(getString(R.string.send));
        sendButton.setClickable(true);
        sendButton.setFocusable(true);
        if (getActivity() != null && isAdded()) {
            gen.showToast(getActivity(), R.string.loading_error, true);
        }
        Log.d(TAG, "showLoadingError: resultCode: " + resultCode);
    }

    /**
     * While a request is in flight the send button shows the sending label and ignores taps, so
     * one tap cannot send twice; passing false restores it.
     */
    @Override
    public void showPreLoader(boolean active) {
        if (active) {
            sendButton.setText(getString(R.string.sending));
            sendButton.setClickable(false);
            sendButton.setFocusable(false);
        } else {
            sendButton.setText(getString(R.string.send));
            sendButton.setClickable(true);
            sendButton.setFocusable(true);
        }
    }

    /**
     * Presenter callback: it overwrites the argument data with the loaded match and results before
     * building the view, so initView shows the latest stats.
     */
    @Override
    public void showMatchStats(Match match, LastResults lastResults) {
        this.lastResults = lastResults;
        this.matchData = match;
        initView();
    }

    /**
     * Lets the presenter skip view updates once this fragment is no longer attached.
     */
    @Override
    public boolean isInActive() {
        return !isAdded();
    }

    public void setUpdateCallback(MatchUpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    /**
     * Drops the back-press listener, which captures this fragment, when the view is torn down;
     * initView makes a new one.
     */
    @Override
    public void onDestroyView() {
        onBackPressedListener = null;
        super.onDestroyView();
    }

    /**
     * Fills the statistics block: ranks, win, draw and loss counts, home-record bars in league
     * mode, and up to three recent results per team, or removes the expand control when there are
     * none. Everything after the ranks is skipped when the match carries no stats map, leaving the
     * layout defaults.
     */
    private void initNotLiveView() {
        View stats = view.findViewById(R.id.stats);
        stats.setVisibility(View.VISIBLE);
        NavadIcon info = view.findViewById(R.id.info);
        info.setVisibility(View.GONE);

        View leagueStats = view.findViewById(R.id.league_stats);
        View recentMatches = view.findViewById(R.id.recent_matches);

        HashMap<String, Object> matchStats = matchData.getStats();
        // A zero id falls back to parsing the team string as an integer; the stats keys below are
        // built from these ids.
        int team1_id = matchData.getTeam1Id();
        int team2_id = matchData.getTeam2Id();
        if (team1_id == 0)
            team1_id = Integer.valueOf(matchData.getTeam1());
        if (team2_id == 0)
            team2_id = Integer.valueOf(matchData.getTeam2());

        TextView left_rank = view.findViewById(R.id.left_rank);
        TextView right_rank = view.findViewById(R.id.right_rank);
        // League mode shows the raw ranks. Otherwise the rank is folded into 1 to 4 within a group
        // of four, so a rank of 6 becomes (6 - 1) % 4 + 1 = 2.
        if (Preferences.getInstance().isLeagueMode()) {
            left_rank.setText(String.valueOf(this.matchData.getR2()));
            right_rank.setText(String.valueOf(this.matchData.getR1()));
        } else {
            int r1 = (matchData.getR1() - 1) % 4 + 1;
            int r2 = (matchData.getR2() - 1) % 4 + 1;
            right_rank.setText(String.valueOf(r1));
            left_rank.setText(String.valueOf(r2));
        }
        if (matchStats != null) {
            // Keys follow id_<teamId>_<suffix>, so team id 12 reads id_12_win. The casts unbox the
            // stored values, so every key must be present for both teams.
            int team1_win = (int) matchStats.get("id_" + team1_id + "_win");
            int team2_win = (int) matchStats.get("id_" + team2_id + "_win");
            int team1_draw = (int) matchStats.get("id_" + team1_id + "_draw");
            int team2_draw = (int) matchStats.get("id_" + team2_id + "_draw");
            int team1_lose = (int) matchStats.get("id_" + team1_id + "_lose");
            int team2_lose = (int) matchStats.get("id_" + team2_id + "_lose");

            int team1_hw = (int) matchStats.get("id_" + team1_id + "_hw");
            int team2_hw = (int) matchStats.get("id_" + team2_id + "_hw");
            int team1_he = (int) matchStats.get("id_" + team1_id + "_he");
            int team2_he = (int) matchStats.get("id_" + team2_id + "_he");
            int team1_hl = (int) matchStats.get("id_" + team1_id + "_hl");
            int team2_hl = (int) matchStats.get("id_" + team2_id + "_hl");

            // The label views are reused with other captions: pointText shows wins, winsText draws
            // and drawsText losses, and the number views shift the same way.
            TextView textView = view.findViewById(R.id.pointText);
            textView.setText(R.string.wins);
            TextView left_point = view.findViewById(R.id.left_point);
            TextView right_point = view.findViewById(R.id.right_point);
            left_point.setText(team2_win + "");
            right_point.setText(team1_win + "");

            textView = view.findViewById(R.id.winsText);
            textView.setText(R.string.draw);
            TextView left_win = view.findViewById(R.id.left_win);
            TextView right_win = view.findViewById(R.id.right_win);
            left_win.setText(team2_draw + "");
            right_win.setText(team1_draw + "");

            textView = view.findViewById(R.id.drawsText);
            textView.setText(R.string.lost);
            TextView left_draw = view.findViewById(R.id.left_draw);
            TextView right_draw = view.findViewById(R.id.right_draw);
            left_draw.setText(team2_lose + "");
            right_draw.setText(team1_lose + "");

            // The home bars appear only in league mode when at least one of the six home counts is
            // positive; otherwise the league stats block is hidden.
            if (Preferences.getInstance().isLeagueMode() && (team1_hw > 0 || team2_hw > 0 || team1_he > 0 || team2_he > 0 || team1_hl > 0 || team2_hl > 0)) {
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(displaymetrics);
                int screenWidth = displaymetrics.widthPixels;
                // Each bar group spans a third of the screen and is split by share. On a
                // 1080-pixel screen totalWidth is 360, so a team with 3 wins, 1 draw and 2 losses
                // gets widths 180, 60 and 120 after truncation.
                int totalWidth = screenWidth / 3;
                RelativeLayout progress_layout = view.findViewById(R.id.right_progressBar);
                View home_win = view.findViewById(R.id.win1_progress);
                View home_eq = view.findViewById(R.id.eq1_progress);
                View home_lose = view.findViewById(R.id.lose1_progress);

                int total_team1 = team1_he + team1_hl + team1_hw;
                int home_eq_progress = (int) ((float) team1_he / total_team1 * totalWidth);
                int home_win_progress = (int) ((float) team1_hw / total_team1 * totalWidth);
                int home_lose_progress = (int) ((float) team1_hl / total_team1 * totalWidth);
                progress_layout.getLayoutParams().width = totalWidth;
                progress_layout.invalidate();
                home_win.getLayoutParams().width = home_win_progress;
                home_win.invalidate();
                home_eq.getLayoutParams().width = home_eq_progress;
                home_eq.invalidate();
                home_lose.getLayoutParams().width = home_lose_progress;
                home_lose.invalidate();

                progress_layout = view.findViewById(R.id.left_progressBar);
                home_win = view.findViewById(R.id.win2_progress);
                home_eq = view.findViewById(R.id.eq2_progress);
                home_lose = view.findViewById(R.id.lose2_progress);

                // Same split for team 2 on the left bar group, reusing the locals from team 1.
                int total_team2 = team2_he + team2_hl + team2_hw;
                home_eq_progress = (int) ((float) team2_he / total_team2 * totalWidth);
                home_win_progress = (int) ((float) team2_hw / total_team2 * totalWidth);
                home_lose_progress = (int) ((float) team2_hl / total_team2 * totalWidth);
                progress_layout.getLayoutParams().width = totalWidth;
                progress_layout.invalidate();
                home_win.getLayoutParams().width = home_win_progress;
                home_win.invalidate();
                home_eq.getLayoutParams().width = home_eq_progress;
                home_eq.invalidate();
                home_lose.getLayoutParams().width = home_lose_progress;
                home_lose.invalidate();
            } else {
                leagueStats.setVisibility(View.GONE);
            }
            // The recent matches block is hidden whenever stats exist; recent results go into
            // left_col and right_col below.
            recentMatches.setVisibility(View.GONE);
            final TextView last_results_title = view.findViewById(R.id.last_n_results);
            final TextView expand = view.findViewById(R.id.expand);
            expand.setFocusable(true);
            final ExpandablePanel expandablePanel = view.findViewById(R.id.expandablePanel);
            // The expand control toggles the panel. The listener swaps its text between two glyph
            // strings and asks for a layout pass on expand, so the grown content is measured.
            expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandablePanel.toggle();
                }
            });
            expandablePanel.setOnExpandListener(new ExpandablePanel.OnExpandListener() {
                @Override
                public void onExpand(View handle, View content) {
                    expand.setText("H");
                    view.requestLayout();
                    view.requestFocus();
                }

                @Override
                public void onCollapse(View handle, View content) {
                    expand.setText("G");
                }
            });
            // Rows are built when either team has at least one result; otherwise the else branch
            // removes the expand control.
            if (lastResults != null && (lastResults.getTeam1Results().size() > 0 || lastResults.getTeam2Results().size() > 0)) {
                int numOfLastTwo = 0;
                if (lastResults.getTeam2Results().size() > lastResults.getTeam1Results().size())
                    numOfLastTwo = lastResults.getTeam2Results().size();
                else
                    numOfLastTwo = lastResults.getTeam1Results().size();
                // An empty string fills the placeholder in team_last_matches, so the title carries
                // no team name.
                last_results_title.setText(String.format(getString(R.string.team_last_matches), ""));
                LinearLayout left_col = view.findViewById(R.id.left_col);
                LinearLayout right_col = view.findViewById(R.id.right_col);
                int num = 0;
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // at most three recent results per team
                for (Result res : lastResults.getTeam2Results()) {
                    // The opponent is found by comparing the past game's team1 with this match's
                    // team 2. The opponent's name goes in the right slot when it was team 1 of
                    // that game and in the left slot otherwise.
                    String opponent = "";
                    boolean opponentIsTeam1 = false;
                    if (res.getTeam1().equalsIgnoreCase(matchData.getTeam2())) {
                        opponent = res.getTeam2Name();
                        opponentIsTeam1 = false;
                    } else {
                        opponent = res.getTeam1Name();
                        opponentIsTeam1 = true;
                    }
                    View last_result_row = inflater.inflate(R.layout.last_result_row, null, false);
                    TextView resultText = last_result_row.findViewById(R.id.result);
                    resultText.setTypeface(NavadApplication.getInstance().getMediumTypeFace());
                    resultText.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_gray));
                    // Through result_holder the score text lists score2 before score1, and a score
                    // of -1 shows as a dash via getFormatting.
                    resultText.setText(String.format(getActivity().getString(R.string.result_holder), getFormatting(res.getScore2()), getFormatting(res.getScore1())));
                    // Colour follows team 2's outcome. Equal scores get the equal background, and
                    // a game where the side team 2 played scored fewer goals is red; anything else
                    // is green. Team 2 as past team1 with 1 against 2 is red.
                    if (res.getScore1() == res.getScore2())
                        resultText.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_gray_equal));
                    else if (((matchData.getTeam2().equalsIgnoreCase(res.getTeam1()) && res.getScore1() < res.getScore2()) || (matchData.getTeam2().equalsIgnoreCase(res.getTeam2()) && res.getScore1() > res.getScore2())))
                        resultText.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_red));
                    else
                        resultText.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_green_win));

                    if (opponentIsTeam1)
                        ((TextView) last_result_row.findViewById(R.id.right)).setText(opponent);
                    else
                        ((TextView) last_result_row.findViewById(R.id.left)).setText(opponent);
                    // Team 2's rows go in the left column, matching its side elsewhere in the
                    // sheet.
                    left_col.addView(last_result_row);
                    num++;
                    if (num == 3)
                        break;
                }
                // The counter restarts so team 1 also gets up to three rows, in the right column,
                // by the same rules with team 1 in place of team 2.
                num = 0;
                for (Result res : lastResults.getTeam1Results()) {
                    String opponent = "";
                    boolean opponentIsTeam1 = false;
                    if (res.getTeam1().equalsIgnoreCase(matchData.getTeam1())) {
                        opponent = res.getTeam2Name();
                        opponentIsTeam1 = false;
                    } else {
                        opponent = res.getTeam1Name();
                        opponentIsTeam1 = true;
                    }
                    View last_result_row = inflater.inflate(R.layout.last_result_row, null, false);
                    TextView resultText = last_result_row.findViewById(R.id.result);
                    resultText.setTypeface(NavadApplication.getInstance().getMediumTypeFace());
                    resultText.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_gray));
                    resultText.setText(String.format(getActivity().getString(R.string.result_holder), getFormatting(res.getScore2()), getFormatting(res.getScore1())));
                    if (res.getScore1() == res.getScore2())
                        resultText.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_gray_equal));
                    else if (((matchData.getTeam1().equalsIgnoreCase(res.getTeam1()) && res.getScore1() < res.getScore2()) || (matchData.getTeam1().equalsIgnoreCase(res.getTeam2()) && res.getScore1() > res.getScore2())))
                        resultText.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_red));
                    else
                        resultText.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_green_win));

                    if (opponentIsTeam1)
                        ((TextView) last_result_row.findViewById(R.id.right)).setText(opponent);
                    else
                        ((TextView) last_result_row.findViewById(R.id.left)).setText(opponent);
                    right_col.addView(last_result_row);
                    num++;
                    if (num == 3)
                        break;
                }
                // Asks for a layout pass and focus after adding rows so the panel measures its new
                // children.
                expandablePanel.requestLayout();
                expandablePanel.requestFocus(View.FOCUS_UP);
            } else {
                // With no results the expand control is removed and its share handed over: a
                // weight sum of 4 split 2 and 2 lets cancel and send fill the row equally.
                expand.setText("");
                buttons.setWeightSum(4);
                ((LinearLayout.LayoutParams) expand.getLayoutParams()).weight = 0;
                ((LinearLayout.LayoutParams) expand.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) sendButton.getLayoutParams()).weight = 2;
                ((LinearLayout.LayoutParams) cancelButton.getLayoutParams()).weight = 2;
                expand.setEnabled(false);
                expand.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the interactive part after the stats: it reveals the hidden views, sets team names,
     * flags and both wheels, and preselects an earlier prediction. It returns early when the
     * fragment has lost its activity, skipping the wheel adapters and button listeners.
     */
    private void initView() {
        initNotLiveView();
        matchDataView.setVisibility(View.VISIBLE);
        buttons.setVisibility(View.VISIBLE);
        TextView home_team = view.findViewById(R.id.pred_team1);
        TextView away_team = view.findViewById(R.id.pred_team2);

        home_team.setTypeface(NavadApplication.getInstance().getBoldTypeFace());
        away_team.setTypeface(NavadApplication.getInstance().getBoldTypeFace());

        ImageView home_flag = view.findViewById(R.id.pred_team1Image);
        ImageView away_flag = view.findViewById(R.id.pred_team2Image);
        left_team_goal = view.findViewById(R.id.left_team_goals);
        right_team_goal = view.findViewById(R.id.right_team_goals);

        // Cyclic wheels wrap from 9 back to 0 when scrolled.
        left_team_goal.setCyclic(true);
        right_team_goal.setCyclic(true);
        // Ten labels, one per goal count 0 to 9, so a wheel index equals its goal count; each
        // label is passed through PersianReshape for display.
        final String items[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        for (int i = 0; i < items.length; i++) {
            items[i] = PersianReshape.reshape(items[i]);
        }
        // Shared by both wheels: on each change it sets the new index and gives that wheel a new
        // adapter built with it, and it does nothing once the activity is gone.
        OnWheelChangedListener changedListener = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (getActivity() != null) {
                    wheel.setCurrentItem(newValue);
                    wheel.setViewAdapter(new StringArrayAdapter(getActivity(), items, newValue));
                }
            }
        };

        if (getActivity() == null || !isAdded()) {
            return;
        }
        // One adapter starts both wheels at index 0; the change listener later gives each wheel
        // its own adapter.
        StringArrayAdapter adapter = new StringArrayAdapter(getActivity(), items, 0);
        left_team_goal.setViewAdapter(adapter);
        left_team_goal.setCurrentItem(0);
        left_team_goal.addChangingListener(changedListener);
        right_team_goal.setViewAdapter(adapter);
        right_team_goal.setCurrentItem(0);
        right_team_goal.addChangingListener(changedListener);

        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        if (matchData != null) {
            home_team.setText(matchData.getTeam1Name());
            away_team.setText(matchData.getTeam2Name());
            Glide.with(getActivity()).load(matchData.getTeam1Flag())
                    .crossFade()
                    .error(R.drawable.unknown_flag)
                    .placeholder(R.drawable.unknown_flag)
                    .into(home_flag);
            Glide.with(getActivity()).load(matchData.getTeam2Flag())
                    .crossFade()
                    .error(R.drawable.unknown_flag)
                    .placeholder(R.drawable.unknown_flag)
                    .into(away_flag);
            // A stored prediction of -1 means none was made and shows as 0. With pred1 3 and pred2
            // -1, the right wheel starts at 3 and the left at 0.
            left_team_goal.setCurrentItem(matchData.getPred2() == -1 ? 0 : matchData.getPred2());
            right_team_goal.setCurrentItem(matchData.getPred1() == -1 ? 0 : matchData.getPred1());

        }
        onBackPressedListener = new OnBackPressedListener() {
            @Override
            public void doBack() {
                backAction(getActivity());
            }
        };
        // Leaves the send button enabled with its idle label each time the view is built.
        sendButton.setText(getString(R.string.send));
        sendButton.setClickable(true);
        sendButton.setFocusable(true);
    }

    /**
     * Dismisses only when an activity is passed; dismissAllowingStateLoss still works after the
     * host has saved its state, where a plain dismiss would throw.
     */
    private void backAction(Activity activity) {
        if (activity != null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * After a successful vote, a sheet opened from the week list asks the host for the next match
     * through updateCallback.next before closing; from any other parent it just closes.
     */
    private void gotoNext() {
        if (getActivity() != null) {
            String from = getArguments().getString("key_parent");
            if ("week".equalsIgnoreCase(from) && updateCallback != null)
                updateCallback.next();
            dismissAllowingStateLoss();
        }
    }

    /**
     * -1 marks a missing score and shows as a dash; any other value shows as its decimal digits.
     */
    private String getFormatting(int score) {
        if (score == -1)
            return "-";
        else
            return score + "";
    }

    /**
     * Ignored once detached. Send needs match data and a network connection; without a connection
     * it shows a toast and the presenter is not called.
     */
    @Override
    public void onClick(View v) {
        if (!isAdded())
            return;
        switch (v.getId()) {
            case R.id.cancel_action:
            case R.id.background:
                backAction(getActivity());
                break;
            case R.id.send_action:
                if (matchData == null) {
                    return;
                }
                // The same toast as MainActivity.showError(5), in either host (main or match detail).
                if (!Utils.isNetworkAvailable(getActivity())) {
                    gen.showToast(getActivity(), R.string.internet_error_desc, true);
                    return;
                }
                sendVote();
                break;
        }
    }

    /**
     * The result is team 1's goals followed by team 2's, one digit each since the wheels run 0 to
     * 9, so right wheel 2 and left wheel 1 give "21". Each callback posts its work through
     * runOnUiThread and does nothing when the activity is gone.
     */
    private void sendVote() {
        final int pred2 = left_team_goal.getCurrentItem();
        final int pred1 = right_team_goal.getCurrentItem();
        final String result = "" + pred1 + pred2;
        final int voting_id = matchData.getId();
        Log.d(TAG, "onClick: send_action: id: " + voting_id + ", result: " + result);
        predictionPresenter.sendPrediction(voting_id, result, new VoteCallbacks() {
            @Override
            public void voteSuccess(PollItemBean data, final String week, final VoteResponseBean voteResponseBean) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                // The success toast is skipped when the response reports a push.
                                if (!voteResponseBean.isPush()) {
                                    gen.showToast(getActivity(), R.string.success_pred, false);
                                }
                                // -1 for vweek means none was set, so the match's regular week is
                                // used. Outside league mode the list keys a group match by group + 64.
                                int week_id = -1;
                                // In league mode a match with vweek -1 and week 5 reports week 5.
                                // Outside league mode a group 3 match reports 67, and a match with
                                // group -1 reports its week.
                                if (matchData.getVweek() == -1)
                                    week_id = matchData.getWeek();
                                else
                                    week_id = matchData.getVweek();
                                if (!Preferences.getInstance().isLeagueMode())
                                    week_id = matchData.getGroup() != -1 ? matchData.getGroup() + 64 : matchData.getWeek();

                                // The host list and the presenter's local copy are updated
                                // together and only when a callback is set; without one nothing
                                // local changes.
                                if (updateCallback != null) {
                                    updateCallback.updateMatch(voting_id, week_id, pred1, pred2);
                                    predictionPresenter.updateLocalMatch(voting_id, pred1, pred2);
                                }
                                gotoNext();
                            }
                        }
                    });
                }
            }

            @Override
            public void voteFailure(final int resultcode) {
                Log.d(TAG, "voteFailure: resultcode: " + resultcode);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 300 shows error_pred_fail_late, 500 shows error_webservice_problem,
                            // and any other code shows error_pred_fail; the sheet closes after
                            // every failure.
                            if (resultcode == 300) {
                                gen.showToast(getActivity(), R.string.error_pred_fail_late, true);
                            } else if (resultcode == 500) {
                                gen.showToast(getActivity(), R.string.error_webservice_problem, true);
                            } else {
                                gen.showToast(getActivity(), R.string.error_pred_fail, true);
                            }
                            dismissAllowingStateLoss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Casts the parent fragment to WeekFragment, so a null parent comes back as null and any other
     * parent type throws ClassCastException.
     */
    public WeekFragment getParent() {
        return (WeekFragment) getParentFragment();
    }

}
