/*
 * Shows the user's most recent vote result in a scrolling body. A plain poll appears as a card
 * with its answer list; a prediction match appears as a match card plus a bar chart of vote
 * shares. onCreateView shows a progress bar and calls getData, which asks the activity's presenter
 * for the vote history of the stored temporary username. On success, showVoting passes the result
 * to initView on the UI thread, and initView picks the no-result placeholder, the poll card or the
 * prediction path. Errors go through getConfigFailure to the activity's server-error display.
 */
package com.lorredex.navad.vote.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.adapter.PollAdapter;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.PollItemBean;
import com.lorredex.navad.data.model.MobileStats;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.main.MainPresenter;
import com.lorredex.navad.utils.PersianReshape;
import com.lorredex.navad.utils.Utils;
import com.lorredex.navad.widget.CustomListView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class PreviousResultsFragment extends Fragment {

    private static final String TAG = "PreviousResultsFragment";
    private RelativeLayout noResult;
    private LinearLayout bodyLayout;
    private ProgressBar progressBar;
    /**
     * Root view kept so initView can find the scroll view once the asynchronous callback returns.
     */
    private View view;

    /**
     * Team names set by updateView from the index-1 and index-2 items, and read later by
     * showPredictionStats for the win labels.
     */
    private String t1NameText;
    private String t2NameText;

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: called");
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: called");
    }

    /**
     * Does nothing when the presenter is null, which leaves the progress bar showing. Each
     * callback checks isAdded, so a result that arrives after the fragment is detached is dropped.
     */
    private void getData() {
        MainPresenter presenter = getPresenter();

        if (presenter != null) {
            String phone = Preferences.getInstance().getTempUsername();

            presenter.getVoteHistory(phone, new DataSource.GetResultCallback() {
                @Override
                public void onSuccess(MobileStats vote) {
                    if (isAdded())
                        showVoting(vote);
                }

                @Override
                public void onError(int resCode) {
                    if (isAdded()) {
                        Log.d(TAG, "onError: resCode: " + resCode);
                        getConfigFailure(resCode);
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: called");

        view = inflater.inflate(R.layout.fragment_previous_result, container, false);
        noResult = view.findViewById(R.id.no_voting);
        bodyLayout = view.findViewById(R.id.body);

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        getData();
        ((MainActivity) getActivity()).sendScreenName("VotingResult");

        return view;
    }


    /**
     * Posts initView to the UI thread and checks isAdded again there, because the fragment can
     * detach between posting and running.
     */
    private void showVoting(final MobileStats vote) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded())
                    initView(vote);
            }
        });
    }


    /**
     * Fills the placeholder layout with the no-result image, the message and the bold title, then
     * makes it visible.
     */
    private void showNoMessage() {
        ImageView placeholder = noResult.findViewById(R.id.img);
        placeholder.setImageDrawable(getResources().getDrawable(R.drawable.no_vote_result));

        TextView informMessage = noResult.findViewById(R.id.inform_message);
        informMessage.setText(getString(R.string.will_inform_you_poll_result));

        TextView titleNoMessage = noResult.findViewById(R.id.no_messageTitle);
        titleNoMessage.setTypeface(NavadApplication.getInstance().getBoldTypeFace());

        titleNoMessage.setText(getString(R.string.no_result));

        noResult.setVisibility(View.VISIBLE);
    }

    /**
     * Ids of -1 and 0 both mean there is no result and lead to the placeholder. Any other id
     * builds a card titled with the poll string followed by that id, for example the poll label
     * then "42".
     */
    private void initView(MobileStats config) {

        if (!isAdded() || getActivity() == null)
            return;

        if (config.getId() != -1 && config.getId() != 0) {
            progressBar.setVisibility(View.GONE);
            ScrollView scroll = view.findViewById(R.id.scroll);
            scroll.setFocusableInTouchMode(true);
            scroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);


            LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent. It is attached to bodyLayout later, either below for a
            // poll or inside updateView for a prediction.
            View pollingCard = mInflater.inflate(R.layout.previous_polling_card, null, false);


            View pollView = pollingCard.findViewById(R.id.pollView);
            View predView = pollingCard.findViewById(R.id.predView);


            TextView titleView = pollingCard.findViewById(R.id.title);
            TextView date = pollingCard.findViewById(R.id.date);
            String number = getString(R.string.poll) + " " + config.getId();
            titleView.setText(number);
            date.setText(config.getPersianDate());

            // A prediction hides the poll section and hands the same card to initPrediction. A
            // poll hides the prediction section and fills in the question and the answer list.
            if (config.isPrediction()) {
                pollView.setVisibility(View.GONE);
                initPrediction(pollingCard, config);
            } else {
                predView.setVisibility(View.GONE);

                TextView question = pollingCard.findViewById(R.id.question);
                question.setTypeface(NavadApplication.getInstance().getBoldTypeFace());
                question.setText(PersianReshape.reshape(config.getDescription()));

                final CustomListView listView = pollingCard.findViewById(R.id.list);
                question.setTypeface(NavadApplication.getInstance().getBoldTypeFace());
                question.setText(PersianReshape.reshape(config.getDescription()));

                ArrayList<PollItemBean> itemBeans = config.getItems();
                // The adapter receives the items, the mode string "previous" and the user's stored
                // vote.
                PollAdapter pollAdapter = new PollAdapter(getActivity(), itemBeans, "previous", config.getVote());
                listView.setAdapter(pollAdapter);

                // Cards get 10 dp margins on every side; the prediction card and the stats view
                // use the same margins.
                LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                lpl.setMargins(px, px, px, px);

                bodyLayout.addView(pollingCard, lpl);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            showNoMessage();
        }
    }

    /**
     * Order matters: updateView adds the match card and sets t1NameText and t2NameText, which
     * showPredictionStats then uses. This also puts the stats view below the card.
     */
    private void initPrediction(View pollingCard, MobileStats config) {

        updateView(pollingCard, config);
        showPredictionStats(config);
    }

    /**
     * A score of -1 means unknown and shows as a dash; for example, 3 shows as "3" and -1 as "-".
     */
    private String getFormating(int score) {
        return score == -1 ? "-" : "" + score;
    }

    /**
     * String variant used for the split vote; only the text "-1" becomes a dash.
     */
    private String getFormating(String score) {
        return "-1".equalsIgnoreCase(score) ? "-" : score;
    }

    /**
     * Items with index 1 fill the right side (team 1) and items with index 2 fill the left side
     * (team 2). Placeholder beans stand in when either item is missing, so the label and flag
     * lookups below have an object to read. If an index appears twice, the last one wins.
     */
    private void updateView(View view, MobileStats config) {
        ArrayList<PollItemBean> itemBeans = config.getItems();
        PollItemBean leftItem = new PollItemBean(-1, "", "", -1, "");
        PollItemBean rightItem = new PollItemBean(-1, "", "", -1, "");

        for (PollItemBean item : itemBeans) {
            if (item.getIndex() == 1)
                rightItem = item;
            else if (item.getIndex() == 2) {
                leftItem = item;
            }
        }
        // Each item's flag path is appended to a fixed base to form its image URL.
        String left_flag = "http://app.example/panel" + leftItem.getFlag();
        String right_flag = "http://app.example/panel" + rightItem.getFlag();

        t1NameText = rightItem.getLabel();
        t2NameText = leftItem.getLabel();

        TextView team1Name = view.findViewById(R.id.team1);
        TextView team2Name = view.findViewById(R.id.team2);
        ImageView team1Image = view.findViewById(R.id.team1Image);
        ImageView team2Image = view.findViewById(R.id.team2Image);

        TextView result = view.findViewById(R.id.result);
        TextView prediction = view.findViewById(R.id.prediction);
        view.findViewById(R.id.match_id).setVisibility(View.GONE);
        view.findViewById(R.id.match_id_bg).setVisibility(View.GONE);

        team1Name.setText(PersianReshape.reshape(rightItem.getLabel()));
        team2Name.setText(PersianReshape.reshape(leftItem.getLabel()));
        team1Name.setTypeface(NavadApplication.getInstance().getBoldTypeFace());
        team2Name.setTypeface(NavadApplication.getInstance().getBoldTypeFace());

        // Glide shows the unknown-flag image while loading and also when loading fails.
        Glide.with(getActivity()).load(right_flag).crossFade()
                .error(R.drawable.unknown_flag)
                .placeholder(R.drawable.unknown_flag).into(team1Image);

        Glide.with(getActivity()).load(left_flag).crossFade()
                .error(R.drawable.unknown_flag)
                .placeholder(R.drawable.unknown_flag).into(team2Image);


        // The final result appears only when both scores are known. The template gets score2
        // before score1, so with score1 = 2 and score2 = 1 it is filled with "1" then "2".
        if (config.getScore1() != -1 && config.getScore2() != -1) {
            result.setVisibility(View.VISIBLE);
            result.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            result.setTextColor(getActivity().getResources().getColor(R.color.barcode_no));
            result.setText(String.format(getActivity().getString(R.string.result_holder), getFormating(config.getScore2()), getFormating(config.getScore1())));
        }

        if (config.getVote() != null) {
            String vote = config.getVote();
            // The stored vote is split into single characters. parts[1] fills the first slot and
            // parts[0] the second, matching the score2-then-score1 order above.
            String[] parts = vote.split("");
            prediction.setText(String.format(getActivity().getString(R.string.prediction_holder), getFormating(parts[1]), getFormating(parts[0])));

        } else {
            // With no stored vote, both prediction slots show dashes.
            prediction.setText(String.format(getActivity().getString(R.string.prediction_holder), getFormating(-1), getFormating(-1)));
        }
        // The card is added to the body here rather than in initView, so on the prediction path
        // this method is what attaches it.
        view.setBackgroundColor(getActivity().getResources().getColor(R.color.colorAccent));

        LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        lpl.setMargins(px, px, px, px);

        bodyLayout.addView(view, lpl);
    }

    /**
     * Each outcome's count is getCount plus getOnlineCount of the item with index 1 (right win), 2
     * (left win) or 3 (draw); a missing item counts as 0. Nothing is added when the item list is
     * null.
     */
    private void showPredictionStats(MobileStats config) {
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View statsView = mInflater.inflate(R.layout.match_stats, null, false);

        int win1 = 0, win2 = 0, total = 0, draw = 0;
        List<PollItemBean> results = config.getItems();
        if (results != null) {
            PollItemBean rightItem = null, leftItem = null, drawItem = null;
            for (PollItemBean item : results)
                if (item.getIndex() == 1)
                    rightItem = item;
                else if (item.getIndex() == 2)
                    leftItem = item;
                else if (item.getIndex() == 3)
                    drawItem = item;

            win1 = rightItem != null ? rightItem.getCount() + rightItem.getOnlineCount() : 0;
            draw = drawItem != null ? drawItem.getCount() + drawItem.getOnlineCount() : 0;
            win2 = leftItem != null ? leftItem.getCount() + leftItem.getOnlineCount() : 0;

            total = win1 + win2 + draw;

            TextView winLeft = statsView.findViewById(R.id.winLeftPr);
            TextView winRight = statsView.findViewById(R.id.winRightPr);

            // The slide control and the value area are hidden, cleared and detached from clicks,
            // leaving only the counts and the bars.
            TextView slide = statsView.findViewById(R.id.slide);
            slide.setVisibility(View.GONE);
            slide.setText("");
            slide.setBackgroundDrawable(null);
            slide.setOnClickListener(null);
            RelativeLayout value = statsView.findViewById(R.id.value);
            value.setVisibility(View.GONE);

            winLeft.setText(getString(R.string.wins) + " " + t2NameText);
            winRight.setText(getString(R.string.wins) + " " + t1NameText);

            TextView count = statsView.findViewById(R.id.count);
            TextView statsText = statsView.findViewById(R.id.stats_text);

            statsText.setText(R.string.participant_stats);
            // The total is shown with separators from Utils.addAmountSeparator, followed by the
            // unit string.
            count.setText(Utils.addAmountSeparator(String.valueOf(total)) + " " + getString(R.string.nafar));

            final TextView winLeftText = statsView.findViewById(R.id.winLeft);
            final TextView winRightText = statsView.findViewById(R.id.winRight);
            final TextView drawText = statsView.findViewById(R.id.draw);
            final LinearLayout winLeftCol = statsView.findViewById(R.id.win_left_layout);
            final LinearLayout winRightCol = statsView.findViewById(R.id.win_rigth_layout);
            final LinearLayout drawCol = statsView.findViewById(R.id.draw_layout);

            // Full bar height is 100 dp in pixels, and each column's height is its share of that.
            int hpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

            // A zero total becomes 1 only after the count text is set. The display still reads 0,
            // while the divisions below avoid dividing by zero and give ratios of 0.
            total = total == 0 ? 1 : total;
            // Example: draw 1 out of a total of 4 gives a ratio of 0.25, a height of 25 dp in
            // pixels and the text "25" plus the percent sign. A ratio of 0 gets 5 percent of the
            // full height instead.
            float ratioDraw = (float) draw / total;
            // empty columns still get a small minimum height
            int heightDraw = (int) ((ratioDraw == 0 ? 0.05f : ratioDraw) * hpx);

            // The %.00f pattern has zero precision, so the percentage is rounded to a whole
            // number; for example, 33.3 becomes "33".
            drawText.setText(String.format("%.00f", ratioDraw * 100).concat("٪"));
            ViewGroup.LayoutParams drawParams = drawCol.getLayoutParams();
            drawParams.height = heightDraw;

            // A custom color is applied only when the item's color string has exactly seven
            // characters, the #RRGGBB form that Color.parseColor accepts. Otherwise the column's
            // background is left unchanged.
            if (drawItem != null && !TextUtils.isEmpty(drawItem.getColor()) && drawItem.getColor().length() == 7) {
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.background_curve_gray);
                drawable.setColorFilter(Color.parseColor(drawItem.getColor()), PorterDuff.Mode.SRC_IN);
                drawCol.setBackgroundDrawable(drawable);
            }
            drawCol.setLayoutParams(drawParams);

            // The left and right columns follow the same steps as the draw column, using the
            // left-win and right-win counts.
            float ratioLeft = (float) win2 / total;
            int heightLeft = (int) ((ratioLeft == 0 ? 0.05f : ratioLeft) * hpx);
            winLeftText.setText(String.format("%.00f", ratioLeft * 100).concat("٪"));
            ViewGroup.LayoutParams leftParams = winLeftCol.getLayoutParams();
            leftParams.height = heightLeft;

            if (leftItem != null && !TextUtils.isEmpty(leftItem.getColor()) && leftItem.getColor().length() == 7) {
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.background_curve_gray);
                drawable.setColorFilter(Color.parseColor(leftItem.getColor()), PorterDuff.Mode.SRC_IN);
                winLeftCol.setBackgroundDrawable(drawable);
            }
            winLeftCol.setLayoutParams(leftParams);

            float ratioRight = (float) win1 / total;
            int heightRight = (int) ((ratioRight == 0 ? 0.05f : ratioRight) * hpx);
            winRightText.setText(String.format("%.00f", ratioRight * 100).concat("٪"));
            ViewGroup.LayoutParams rightParams = winRightCol.getLayoutParams();
            rightParams.height = heightRight;

            if (rightItem != null && !TextUtils.isEmpty(rightItem.getColor()) && rightItem.getColor().length() == 7) {
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.background_curve_gray);
                drawable.setColorFilter(Color.parseColor(rightItem.getColor()), PorterDuff.Mode.SRC_IN);
                winRightCol.setBackgroundDrawable(drawable);
            }
            winRightCol.setLayoutParams(rightParams);

            LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            lpl.setMargins(px, px, px, px);

            bodyLayout.addView(statsView, lpl);
        }
    }


    /**
     * Returns early when detached. Otherwise it hides the progress bar on the UI thread and asks
     * MainActivity to show its server error, using the error callback the activity supplies for
     * the prediction menu item.
     */
    public void getConfigFailure(final int resultCode) {
        if (!isAdded() || getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                if (getParentActivity() != null)
                    getParentActivity().showServerError(getParentActivity().getErrorCallback(R.id.menu_prediction));
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d(TAG, "onActivityCreated: called");

        // The fragment instance and its fields are kept when the activity is recreated.
        // onCreateView still runs again and fetches the data again.
        this.setRetainInstance(true);
    }

    private MainActivity getParentActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Requires the host activity to be MainActivity; both this method and getParentActivity cast
     * without checking.
     */
    private MainPresenter getPresenter() {
        return getParentActivity().getPresenter();
    }
}
