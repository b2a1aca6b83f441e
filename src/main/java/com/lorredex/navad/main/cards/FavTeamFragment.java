/*
 * Renders one match card inside the CardView supplied by BaseFragment, using the favourite match
 * of a Tournament and an optional LastResults taken from the fragment arguments. onCreateView
 * inflates the layout, then picks a builder from the team statuses and the match status. Each
 * builder first calls updateView, which fills the shared header (names, flags, scores, prediction,
 * date line and level balls). The builder then adds its own section: prediction percentages, rank
 * and points, or head-to-head counts and recent-result icons. Tapping the prediction opens a
 * PredictionFragment with this fragment as its callback, and updateMatch writes the chosen
 * prediction back into the shared match and its text, with team 2 values always on the left-hand
 * views and team 1 values on the right.
 */
package com.lorredex.navad.main.cards;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.callback.MatchUpdateCallback;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.common.base.BaseFragment;
import com.lorredex.navad.data.model.LastResults;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.data.model.MatchResultBean;
import com.lorredex.navad.data.model.Result;
import com.lorredex.navad.data.model.home.Tournament;
import com.lorredex.navad.league.prediction.PredictionFragment;
import com.lorredex.navad.utils.PersianReshape;
import com.lorredex.navad.utils.Utils;
import com.lorredex.navad.widget.NavadIcon;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class FavTeamFragment extends BaseFragment implements MatchUpdateCallback, View.OnClickListener {
    private static final String TAG = "FavTeamFragment";
    /**
     * Match shown by the card. Its only assignment reads it from the Tournament argument, so that
     * argument must be present when the view is first created. updateMatch changes this same
     * object through its prediction setters.
     */
    private Match match;
    /**
     * Layout inflated into the card. Every findViewById lookup in the builders and in updateView
     * runs against it.
     */
    private View view;
    /**
     * Assigned in updateView and rewritten by updateMatch, so updateMatch depends on updateView
     * having run first.
     */
    private TextView prediction;
    private ProgressBar progressbar;
    /**
     * Currently shown prediction dialog. It is kept so that a new request can dismiss the previous
     * one before creating another.
     */
    private PredictionFragment predictionFragment;
    private LastResults lastResults;
    /**
     * Created in initLiveView before updateView runs, because the status-2 branch of updateView
     * starts it on the circle border.
     */
    private AnimationSet animation;
    /**
     * Value of key_parent. It decides whether the teams row opens match stats, and it is forwarded
     * unchanged to the prediction dialog.
     */
    private String parent;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view from BaseFragment is used as the card. The layout is inflated with the card as
        // parent only for layout params, not attached, then added only when the card is not null.
        // The card itself is what this method returns.
        CardView card = (CardView) super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_fav_team, card, false);

        if(card != null){
            card.addView(view);
        }
        Bundle bundle = getArguments();
        // getArguments is dereferenced directly, so the fragment must be created with an arguments
        // bundle.
        parent = bundle.getString("key_parent");

        // Only a parent value of home, compared without case, makes the teams row clickable to
        // load match stats.
        if ("home".equalsIgnoreCase(parent)) {
            View firstRow = view.findViewById(R.id.teamsRow);
            firstRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMatchDetails();
                }
            });
        }

        progressbar = view.findViewById(R.id.progressBar);
        Tournament tournament = (Tournament) bundle.getSerializable("key_ipl");
        lastResults = (LastResults) bundle.getSerializable("lastResults");
        if (tournament != null)
            match = tournament.getFavMatch();
        // If either team status is -1, only the shared header is built and no status section is
        // added. Otherwise status 1 and 4 build the not-live section, 2 the live one and 3 the
        // finished one. Any other status builds nothing, and updateView is not called at all.
        if (match.getTeam1Status() == -1 || match.getTeam2Status() == -1) {
            updateView();
        } else {
            if (match.getStatus() == 1) {
                initNotLiveView();
            } else if (match.getStatus() == 2) {
                initLiveView();
            } else if (match.getStatus() == 3) {
                initFinishedView();
            } else if (match.getStatus() == 4) {
                initNotLiveView();
            }
        }

        return card;
    }

    private void showMatchDetails() {
        // Delegates to the presenter from BaseFragment, passing the whole Match rather than just
        // its id.
        getPresenter().loadMatchStats(match);
    }

    /**
     * Shows the stats block but hides its wins, draws, league and recent-match rows, so only the
     * rank row and the points row remain visible.
     */
    private void initFinishedView() {
        updateView();
        view.findViewById(R.id.stats).setVisibility(View.VISIBLE);
        View wins = view.findViewById(R.id.wins);
        View draws = view.findViewById(R.id.draws);
        View league_stats = view.findViewById(R.id.league_stats);
        View recent_matches = view.findViewById(R.id.recent_matches);
        wins.setVisibility(View.GONE);
        draws.setVisibility(View.GONE);
        league_stats.setVisibility(View.GONE);
        recent_matches.setVisibility(View.GONE);
        TextView left_rank = view.findViewById(R.id.left_rank);
        TextView right_rank = view.findViewById(R.id.right_rank);

        //handle returning rank in two modes
        if (Preferences.getInstance().isLeagueMode()) {
            // In league mode the raw ranks are shown, with team 2's rank on the left.
            left_rank.setText(String.valueOf(match.getR2()));
            right_rank.setText(String.valueOf(match.getR1()));
        } else {

            // Outside league mode, ranks are folded into 1 to 4 by ((r - 1) % 4) + 1. Rank 6 gives
            // (5 % 4) + 1 = 2, rank 4 stays 4, and rank 9 gives 1. A rank of 0 gives 0, because
            // the Java remainder of -1 by 4 keeps its sign.
            int first = match.getR1(), second = match.getR2();
            first = ((first - 1) % 4) + 1;
            second = ((second - 1) % 4) + 1;


            right_rank.setText(String.valueOf(first));
            left_rank.setText(String.valueOf(second));
        }


        TextView left_point = view.findViewById(R.id.left_point);
        TextView right_point = view.findViewById(R.id.right_point);
        // Points are mirrored like the ranks: team 2's getP2 goes on the left and team 1's getP1
        // on the right.
        left_point.setText(String.valueOf(match.getP2()));
        right_point.setText(String.valueOf(match.getP1()));
    }

    /**
     * Builds two percentage rows, each showing the share of getPcount or getScount in getTcount,
     * as text and as a progress bar.
     */
    private void initLiveView() {
        animation = Utils.getFadeInAnimation(getActivity());
        updateView();
        view.findViewById(R.id.live).setVisibility(View.VISIBLE);
        View thisResult = view.findViewById(R.id.thisResult);
        View sameResult = view.findViewById(R.id.same);
        TextView percent = view.findViewById(R.id.percent);
        TextView percent2 = view.findViewById(R.id.percent2);
        ProgressBar p1 = view.findViewById(R.id.progressBar1);
        ProgressBar p2 = view.findViewById(R.id.progressBar2);
        // A zero total hides both rows, so the divisions below never run with a zero divisor.
        if (match.getTcount() == 0) {
            sameResult.setVisibility(View.GONE);
            thisResult.setVisibility(View.GONE);
        } else {
            if (match.getPcount() > 0) {
                // For example, Pcount 2 and Tcount 3 give 66.67. The %.00f format keeps zero
                // decimals and rounds the text to 67, while the progress bar gets the truncated
                // 66.
                float count = ((float) match.getPcount() / match.getTcount()) * 100;
                // Locale.US makes the number use ASCII digits whatever the device locale. The
                // percent sign is appended after formatting.
                percent2.setText((String.format(Locale.US, "%.00f", count)).concat("٪"));
                p2.setProgress((int) count);
            } else {
                // A zero count hides only its own row; the other row still shows.
                sameResult.setVisibility(View.GONE);
            }

            if (match.getScount() > 0) {
                float count2 = ((float) match.getScount() / match.getTcount()) * 100;
                percent.setText((String.format(Locale.US, "%.00f", count2)).concat("٪"));
                p1.setProgress((int) count2);
            } else {
                thisResult.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds the pre-match section: the rank row, the head-to-head counts, optional league bars,
     * and recent-form icons.
     */
    private void initNotLiveView() {
        updateView();
        View stats = view.findViewById(R.id.stats);
        stats.setVisibility(View.VISIBLE);
        View league_stats = view.findViewById(R.id.league_stats);
        View recent_matches = view.findViewById(R.id.recent_matches);

        final RelativeLayout info = view.findViewById(R.id.league_stats_layout);
        // Each tap on the info layout opens a new modal dialog.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.league_stats_info);
                // The dialog is not cancelable, so back and outside taps do not close it; only the
                // OK button's dismiss does.
                dialog.setCancelable(false);
                Button dialogButton = dialog.findViewById(R.id.ok);
                // if button is clicked, close the custom dialog
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                Window window = dialog.getWindow();
                // getWindow can return null, so the wrap-content size and centering are applied
                // only when a window exists.
                if (window != null) {
                    window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);

                }
                dialog.show();
            }
        });

        // The map is keyed by team id. If it is null, the rank row is still set, but the counts,
        // bars and recent results are left as inflated.
        HashMap<String, Object> stats_map = match.getStats();

        // A team id of 0 falls back to parsing getTeam1 as an integer. In that case the field must
        // hold digits, or Integer.valueOf throws NumberFormatException.
        int t1 = (match.getTeam1Id() == 0) ? Integer.valueOf(match.getTeam1()) : match.getTeam1Id();
        int t2 = (match.getTeam2Id() == 0) ? Integer.valueOf(match.getTeam2()) : match.getTeam2Id();

        //handle returning rank in two modes
        TextView left_rank = view.findViewById(R.id.left_rank);
        TextView right_rank = view.findViewById(R.id.right_rank);
        if (Preferences.getInstance().isLeagueMode()) {
            left_rank.setText(String.valueOf(match.getR2()));
            right_rank.setText(String.valueOf(match.getR1()));
        } else {
            // Same 1-to-4 folding as in initFinishedView: ranks 5 and 8 become 1 and 4.
            int first = match.getR1(), second = match.getR2();
            first = ((first - 1) % 4) + 1;
            second = ((second - 1) % 4) + 1;
            right_rank.setText(String.valueOf(first));
            left_rank.setText(String.valueOf(second));
        }


        if (stats_map != null) {
            // Keys are built as id_ plus the team id plus a suffix, so team 12 gives id_12_win.
            // Each value is cast to int, so every key must be present with an Integer value or the
            // unboxing fails.
            int win1 = (int) stats_map.get("id_" + t1 + "_win");
            int win2 = (int) stats_map.get("id_" + t2 + "_win");
            int draw1 = (int) stats_map.get("id_" + t1 + "_draw");
            int draw2 = (int) stats_map.get("id_" + t2 + "_draw");
            int lose1 = (int) stats_map.get("id_" + t1 + "_lose");
            int lose2 = (int) stats_map.get("id_" + t2 + "_lose");

            // The hw, he and hl counts feed only the league bars further down.
            int hw1 = (int) stats_map.get("id_" + t1 + "_hw");
            int hw2 = (int) stats_map.get("id_" + t2 + "_hw");
            int he1 = (int) stats_map.get("id_" + t1 + "_he");
            int he2 = (int) stats_map.get("id_" + t2 + "_he");
            int hl1 = (int) stats_map.get("id_" + t1 + "_hl");
            int hl2 = (int) stats_map.get("id_" + t2 + "_hl");
            //   points
            TextView pointText = view.findViewById(R.id.pointText);
            // The three rows reuse the layout's points, wins and draws views but get new captions.
            // The points row shows wins, the wins row shows draws, and the draws row shows losses.
            pointText.setText(R.string.wins);
            TextView left_point = view.findViewById(R.id.left_point);
            TextView right_point = view.findViewById(R.id.right_point);
            left_point.setText(String.valueOf(win2));
            right_point.setText(String.valueOf(win1));
            //  wins
            TextView winsText = view.findViewById(R.id.winsText);
            winsText.setText(R.string.draw);
            TextView left_win = view.findViewById(R.id.left_win);
            TextView right_win = view.findViewById(R.id.right_win);
            left_win.setText(String.valueOf(draw2));
            right_win.setText(String.valueOf(draw1));
            //  draws
            TextView drawsText = view.findViewById(R.id.drawsText);
            drawsText.setText(R.string.lost);
            TextView left_draw = view.findViewById(R.id.left_draw);
            TextView right_draw = view.findViewById(R.id.right_draw);
            left_draw.setText(String.valueOf(lose2));
            right_draw.setText(String.valueOf(lose1));


            // Bars are drawn only in league mode and only when at least one of the six counts is
            // positive; otherwise the league block is hidden.
            if (Preferences.getInstance().isLeagueMode() && (hw1 > 0 || hw2 > 0 || he1 > 0 || he2 > 0 || hl1 > 0 || hl2 > 0)) {

                // The width comes from the default display's metrics in pixels, not from the
                // card's own measured width.
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(displayMetrics);
                int barWidth = displayMetrics.widthPixels;
                // each bar takes a third of the screen width
                barWidth = barWidth / 3;

                RelativeLayout right_progressBar = view.findViewById(R.id.right_progressBar);
                View win1_progress = view.findViewById(R.id.win1_progress);
                View eq1_progress = view.findViewById(R.id.eq1_progress);
                View lose1_progress = view.findViewById(R.id.lose1_progress);
                // Each segment gets its share of a third of the screen. With a 1080-pixel screen,
                // barWidth is 360, and hw1 5, he1 3, hl1 2 (sum 10) give 180, 108 and 72 pixels.
                // If this sum is 0 while the other team's is not, 0f/0 is NaN, and the int cast
                // turns it into a width of 0.
                int sum1 = he1 + hl1 + hw1;
                int width_w1 = (int) (((float) hw1 / sum1) * barWidth);
                int width_e1 = (int) (((float) he1 / sum1) * barWidth);
                int width_l1 = (int) (((float) hl1 / sum1) * barWidth);
                right_progressBar.getLayoutParams().width = barWidth;
                right_progressBar.invalidate();
                win1_progress.getLayoutParams().width = width_w1;
                win1_progress.invalidate();
                eq1_progress.getLayoutParams().width = width_e1;
                eq1_progress.invalidate();
                lose1_progress.getLayoutParams().width = width_l1;
                lose1_progress.invalidate();

                // Team 2's bar mirrors team 1's on the left, using team 2's own sum as the
                // denominator.
                RelativeLayout left_progressBar = view.findViewById(R.id.left_progressBar);
                View win2_progress = view.findViewById(R.id.win2_progress);
                View eq2_progress = view.findViewById(R.id.eq2_progress);
                View lose2_progress = view.findViewById(R.id.lose2_progress);
                int sum2 = he2 + hl2 + hw2;
                int width_w2 = (int) (((float) hw2 / sum2) * barWidth);
                int width_e2 = (int) (((float) he2 / sum2) * barWidth);
                int width_l2 = (int) (((float) hl2 / sum2) * barWidth);
                left_progressBar.getLayoutParams().width = barWidth;
                left_progressBar.invalidate();
                win2_progress.getLayoutParams().width = width_w2;
                win2_progress.invalidate();
                eq2_progress.getLayoutParams().width = width_e2;
                eq2_progress.invalidate();
                lose2_progress.getLayoutParams().width = width_l2;
                lose2_progress.invalidate();
            } else {
                league_stats.setVisibility(View.GONE);
            }


            // Icons are drawn only when both result lists are non-empty. Otherwise the whole
            // recent-matches block is hidden, so one empty list hides both teams' icons.
            if (lastResults != null && lastResults.getTeam1Results().size() > 0 && lastResults.getTeam2Results().size() > 0) {

                LinearLayout right = view.findViewById(R.id.right);
                LinearLayout left = view.findViewById(R.id.left);
                ArrayList<Result> resultList = new ArrayList<>(lastResults.getTeam1Results());
                // Collections.reverse reorders the list it is given in place, so a copy is
                // reversed and the arguments' results keep their order; icons are added in
                // reversed order.
                Collections.reverse(resultList);
                // The icon size is 16 dp converted to pixels, while the padding and left margin
                // stay as raw pixel values.
                int px = Utils.dpToPixel(getActivity(), 16);
                for (Result res : resultList) {
                    NavadIcon ic = new NavadIcon(getActivity());
                    ic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                    ic.setPadding(2, 2, 2, 2);
                    ic.setGravity(Gravity.CENTER);
                    ic.setTextColor(getResources().getColor(R.color.white));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px, px);
                    lp.setMargins(8, 0, 0, 0);
                    // Each result is classed from team 1's side. Equal scores are a draw. A loss
                    // is when team 1's name, compared without case, is the result's first team
                    // with the lower score, or its second team while score1 is higher. Anything
                    // else, including a result naming neither side, counts as a win. For example,
                    // team 1 as first team at 1-2 is a loss, and at 3-1 a win.
                    if (res.getScore1() == res.getScore2()) {
                        //equal
                        ic.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_gray_equal));
                        ic.setText("B");
                    } else if ((match.getTeam1().equalsIgnoreCase(res.getTeam1()) && res.getScore1() < res.getScore2())
                            || (match.getTeam1().equalsIgnoreCase(res.getTeam2()) && res.getScore1() > res.getScore2())) {
                        //lose
                        ic.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_red));
                        ic.setText("A");
                    } else {
                        //win
                        ic.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_green_win));
                        ic.setText("C");
                    }

                    // Team 1's icons go into the right-hand row, matching the right-hand side used
                    // for team 1 everywhere else.
                    right.addView(ic, lp);


                }


                // The second list gets the same reversed copy and the same classing, now judged
                // against team 2's name.
                final ArrayList<Result> resultList2 = new ArrayList<>(lastResults.getTeam2Results());
                Collections.reverse(resultList2);

                for (Result res : resultList2) {
                    NavadIcon ic = new NavadIcon(getActivity());
                    ic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                    ic.setPadding(2, 2, 2, 2);
                    ic.setGravity(Gravity.CENTER);
                    ic.setTextColor(getResources().getColor(R.color.white));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px, px);
                    lp.setMargins(8, 0, 0, 0);


                    if (res.getScore1() == res.getScore2()) {
                        //equal
                        ic.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_gray_equal));
                        ic.setText("B");
                    } else if ((match.getTeam2().equalsIgnoreCase(res.getTeam1()) && res.getScore1() < res.getScore2())
                            || (match.getTeam2().equalsIgnoreCase(res.getTeam2()) && res.getScore1() > res.getScore2())) {
                        //lose
                        ic.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_red));
                        ic.setText("A");
                    } else {
                        //win
                        ic.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_green_win));
                        ic.setText("C");
                    }

                    // Team 2's icons fill the left-hand row.
                    left.addView(ic, lp);

                }


            } else {
                recent_matches.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes any earlier prediction dialog first. dismissAllowingStateLoss lets that happen even
     * after the host has saved its state.
     */
    public void showPredictionDialog(MatchResultBean match, LastResults lastResults, String parent) {
        if (predictionFragment != null)
            predictionFragment.dismissAllowingStateLoss();
        if (match != null && (match.getStatus() != 3 || match.getStatus() != 2)) {
            // The bundle carries the match as a Parcelable under key-match-data, together with the
            // recent results and the parent, for PredictionFragment to read.
            Bundle bundle = new Bundle();
            bundle.putParcelable("key-match-data", match);
            bundle.putSerializable("lastResults", lastResults);
            bundle.putString("key_parent", parent);
            predictionFragment = PredictionFragment.newInstance(bundle);
            // The chosen prediction comes back to this fragment through updateMatch.
            predictionFragment.setUpdateCallback(this);
            Log.d(TAG, "showPredictionDialog: test");
            // The dialog is shown only while this fragment is visible, and on the child fragment
            // manager so it belongs to this fragment. When not visible, the new fragment is still
            // stored but never shown.
            if (isVisible()) predictionFragment.show(getChildFragmentManager(), predictionFragment.getTag());
        }


    }

    /**
     * Fills the parts common to every state, then styles the date line, result, prediction and
     * cups according to getStatus.
     */
    private void updateView() {

        // Hiding the progress bar and showing mainView replaces the loading state once the match
        // data is in place.
        progressbar.setVisibility(View.GONE);
        View mainView = view.findViewById(R.id.mainView);
        mainView.setVisibility(View.VISIBLE);
        TextView date = view.findViewById(R.id.date);
        TextView circle = view.findViewById(R.id.circle);
        TextView circleB = view.findViewById(R.id.circle_border);
        TextView team1Name = view.findViewById(R.id.team1);
        TextView team2Name = view.findViewById(R.id.team2);
        ImageView team1Image = view.findViewById(R.id.team1Image);
        ImageView team2Image = view.findViewById(R.id.team2Image);
        TextView result = view.findViewById(R.id.result);
        // Stored in the field so that updateMatch can later rewrite this same view.
        prediction = view.findViewById(R.id.prediction);
        TextView predictionStat = view.findViewById(R.id.predictionStat);
        TextView level1Image = view.findViewById(R.id.ball1);
        TextView level2Image = view.findViewById(R.id.ball2);
        TextView level3Image = view.findViewById(R.id.ball3);
        TextView level4Image = view.findViewById(R.id.ball4);
        TextView matchId = view.findViewById(R.id.match_id);
        LinearLayout cups = view.findViewById(R.id.cups);


        team1Name.setText(match.getTeam1Name());
        team2Name.setText(match.getTeam2Name());
        team1Name.setTypeface(NavadApplication.getInstance().getMediumTypeFace());
        team2Name.setTypeface(NavadApplication.getInstance().getMediumTypeFace());
        // Glide shows the unknown-flag image while loading and also when loading fails.
        Glide.with(getActivity())
                .load(match.getTeam1Flag())
                .crossFade()
                .error(R.drawable.unknown_flag)
                .placeholder(R.drawable.unknown_flag)
                .into(team1Image);

        Glide.with(getActivity())
                .load(match.getTeam2Flag())
                .crossFade()
                .error(R.drawable.unknown_flag)
                .placeholder(R.drawable.unknown_flag)
                .into(team2Image);
        // Only a team with status -1 and a non-empty flag gets the alpha animation. The isEmpty
        // call means the flag value must not be null.
        if (match.getTeam1Status() == -1 && !match.getTeam1Flag().isEmpty()) {
            team1Image.startAnimation(Utils.getAlphaAnimation(1000, 0.20f, 0.5f));
        }
        if (match.getTeam2Status() == -1 && !match.getTeam2Flag().isEmpty()) {
            team2Image.startAnimation(Utils.getAlphaAnimation(1000, 0.20f, 0.5f));
        }
        // League mode hides the match id; otherwise getId is shown as text.
        if (Preferences.getInstance().isLeagueMode()) {
            matchId.setVisibility(View.GONE);
        } else {
            matchId.setText(String.valueOf(match.getId()));
        }
        result.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        result.setTextColor(getActivity().getResources().getColor(R.color.barcode_no));
        // Result and prediction are both formatted team 2 first. getFormating turns -1 into a
        // dash, so score1 -1 and score2 2 fill the holder with 2, then a dash.
        result.setText(String.format(getActivity().getString(R.string.result_holder), getFormating(match.getScore2()), getFormating(match.getScore1())));
        prediction.setText(String.format(getActivity().getString(R.string.prediction_holder), getFormating(match.getPred2()), getFormating(match.getPred1())));

        // The check runs at click time against the current match. Only status 1 or 4, with neither
        // team status at -1, opens the dialog.
        prediction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((match.getStatus() == 1 || match.getStatus() == 4) && match.getTeam1Status() != -1 && match.getTeam2Status() != -1) {
                    showPredictionDialog(match, lastResults, parent);

                }
            }
        });


        view.setBackgroundColor(getActivity().getResources().getColor(R.color.colorAccent));
        // Status 1 shows the reshaped date and a styled time line. The prediction background is
        // category_txt when both team statuses differ from -1, and finished_game otherwise. Result
        // and cups are hidden.
        if (match.getStatus() == 1) {
            date.setTypeface(NavadApplication.getInstance().getLightTypeFace());

            date.setText(PersianReshape.reshape(match.getDate()));

            date.setTextColor(getActivity().getResources().getColor(R.color.date_match_detail));
            date.setVisibility(View.VISIBLE);

            Boolean isMatchDetail = match.getTeam1Status() != -1 && match.getTeam2Status() != -1;
            // Only the time sits inside a complete font element. The closing tag at the start and
            // the opening tag at the end hold no text of their own.
            String string = "</font> <font color=#FFA800>" + PersianReshape.reshape(match.getTime()) + "</font><font color=#8A8A8A> ";
            predictionStat.setTypeface(NavadApplication.getInstance().getBoldTypeFace());
            predictionStat.setText(Html.fromHtml(string));
            predictionStat.setVisibility(View.VISIBLE);
            prediction.setBackgroundColor(getContext().getResources().getColor(isMatchDetail ? R.color.category_txt : R.color.finished_game));
            result.setVisibility(View.GONE);
            cups.setVisibility(View.GONE);

        } else if (match.getStatus() == 2) {
            // The date line shows the minute when getMinutes is neither 0 nor -1, together with
            // the circle and its animated border. A value of -1 shows the half-time text, and 0
            // shows the in-progress text.
            int color = getActivity().getResources().getColor(R.color.result_color);
            date.setTextColor(color);
            if (match.getMinutes() != 0 && match.getMinutes() != -1) {
                date.setText(getString(R.string.minute) + " " + match.getMinutes());
                circle.setVisibility(View.VISIBLE);
                circleB.setVisibility(View.VISIBLE);
                circleB.startAnimation(animation);

                date.setVisibility(View.VISIBLE);
            } else if (match.getMinutes() == -1) {
                date.setText(getString(R.string.half_time));
                date.setVisibility(View.VISIBLE);
            } else {
                date.setText(getString(R.string.match_inprogress));
                date.setVisibility(View.VISIBLE);
            }

            predictionStat.setVisibility(View.GONE);
            result.setBackgroundColor(color);
            result.setTextColor(getActivity().getResources().getColor(R.color.white));
            result.setVisibility(View.VISIBLE);
            cups.setVisibility(View.GONE);
            prediction.setBackgroundColor(getContext().getResources().getColor(R.color.finished_game));


        } else if (match.getStatus() == 4) {
            // Shows the delayed text in orange when getWeek equals getVweek or getVweek is -1.
            // Otherwise it shows the reshaped date and time joined by a separator.
            if (match.getWeek() == match.getVweek() || match.getVweek() == -1) {
                date.setText(getActivity().getString(R.string.match_delayed));
                date.setTextColor(getActivity().getResources().getColor(R.color.orange_new));
            } else {
                date.setText(PersianReshape.reshape(match.getDate() + "، " + match.getTime()));
                date.setTextColor(getActivity().getResources().getColor(R.color.date_match_detail));
            }
            date.setVisibility(View.VISIBLE);
            predictionStat.setVisibility(View.GONE);

            result.setVisibility(View.GONE);
            cups.setVisibility(View.GONE);
        } else if (match.getStatus() == 3) {
            // The result is shown. Cups appear only when both predictions are 0 or more, and then
            // they replace the date line.
            result.setVisibility(View.VISIBLE);
            predictionStat.setVisibility(View.GONE);
            prediction.setBackgroundColor(getActivity().getResources().getColor(R.color.finished_game));

            if (match.getPred1() <= -1 || match.getPred2() <= -1) {
                cups.setVisibility(View.GONE);
            } else {
                date.setVisibility(View.GONE);
                cups.setVisibility(View.VISIBLE);

                // The level sets how many of the four balls are coloured: level 1 colours all
                // four, 2 three, 3 two and 4 one. Each of these passes its level, the cups layout
                // and getPoint to Utils.setUpHelpDialog. Level 5 hides the cups, and any other
                // level leaves the balls as inflated.
                switch (match.getLevel()) {
                    case 1:
                        level1Image.setTextColor(getActivity().getResources().getColor(R.color.orange_bg));
                        level2Image.setTextColor(getActivity().getResources().getColor(R.color.orange_bg));
                        level3Image.setTextColor(getActivity().getResources().getColor(R.color.orange_bg));
                        level4Image.setTextColor(getActivity().getResources().getColor(R.color.orange_bg));
                        Utils.setUpHelpDialog(getActivity(),1,cups,match.getPoint());

                        break;
                    case 2:
                        level1Image.setTextColor(getActivity().getResources().getColor(R.color.orange_bg));
                        level2Image.setTextColor(getActivity().getResources().getColor(R.color.orange_bg));
                        level3Image.setTextColor(getActivity().getResources().getColor(R.color.orange_bg));
                        level4Image.setTextColor(getActivity().getResources().getColor(R.color.ball_inactive));
                        Utils.setUpHelpDialog(getActivity(),2,cups,match.getPoint());

                        break;
                    case 3:

                        level1Image.setTextColor(getActivity().getResources().getColor(R.color.orange_bg));
                        level2Image.setTextColor(getActivity().getResources().getColor(R.color.orange_bg));
                        level3Image.setTextColor(getActivity().getResources().getColor(R.color.ball_inactive));
                        level4Image.setTextColor(getActivity().getResources().getColor(R.color.ball_inactive));
                        Utils.setUpHelpDialog(getActivity(),3,cups,match.getPoint());
                        break;
                    case 4:

                        level1Image.setTextColor(getActivity().getResources().getColor(R.color.orange_bg));
                        level2Image.setTextColor(getActivity().getResources().getColor(R.color.ball_inactive));
                        level3Image.setTextColor(getActivity().getResources().getColor(R.color.ball_inactive));
                        level4Image.setTextColor(getActivity().getResources().getColor(R.color.ball_inactive));
                        Utils.setUpHelpDialog(getActivity(),4,cups,match.getPoint());

                        break;
                    case 5:

                        cups.setVisibility(View.GONE);
                        break;
                }
            }

        }

    }

    /**
     * Maps -1 to a dash and any other score to its decimal text, so 0 gives 0 and 3 gives 3.
     */
    private String getFormating(int score) {
        return score == -1 ? "-" : "" + score;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Called back by PredictionFragment. It stores the new pair on the shared match, so the click
     * check and later dialogs see it, then refreshes the text in the same team-2-first order as
     * updateView.
     */
    @Override
    public void updateMatch(int matchId, int weekId, int pred1, int pred2) {
        match.setPred1(pred1);
        match.setPred2(pred2);
        prediction.setText(String.format(getActivity().getString(R.string.prediction_holder), getFormating(pred2), getFormating(pred1)));

        Log.d(TAG, "updateMatch: pred1: " + pred1 + " ,pred2: " + pred2);

    }

    @Override
    public void next() {

    }
}
