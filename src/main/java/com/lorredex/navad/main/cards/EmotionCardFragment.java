/*
 * Shows one match's happy, poker and angry counts as three bars whose heights follow each count's
 * share of the total, starting from the MatchFeedback passed in the fragment arguments. While
 * matchStatus is 2 the user can tap a face to cast or move their vote; this adjusts the local
 * counts, calls the host activity's sendEmotion and resizes the bars. Otherwise the bars are
 * greyed and the largest count is highlighted. A local "emotion_received" broadcast for the same
 * match id animates each number toward its new total, then replaces the counts and redraws. The
 * counters sum, happy, poker and angry are shared by the tap handlers, the receiver and
 * setLayoutsRatio.
 */
package com.lorredex.navad.main.cards;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorredex.navad.R;
import com.lorredex.navad.common.base.BaseFragment;
import com.lorredex.navad.data.model.MatchFeedback;
import com.lorredex.navad.league.detail.MatchDetailActivity;
import com.lorredex.navad.utils.Utils;
import com.lorredex.navad.widget.CustomTextView;
import com.lorredex.navad.widget.NavadIcon;

/**
 * The result of BaseFragment.onCreateView is cast to CardView, and this fragment's own layout is
 * placed inside it.
 */
public class EmotionCardFragment extends BaseFragment {

    private View view;
    private MatchFeedback feedback;
    /**
     * sum, happy, poker and angry are the counts on screen. The E-suffixed fields hold the latest
     * broadcast totals, which the count animations aim for and copy in when they end. matchStatus
     * 2 is the only status that allows voting.
     */
    private int sum, happy, poker, angry, matchStatus, sumE, happyE, pokerE, angryE, matchId;
    private LinearLayout happyBg, pokerBg, angryBg;
    private RelativeLayout happyLayout, pokerLayout, angryLayout;
    private CustomTextView feedbackCount, happyCount, pokerCount, angryCount;
    private NavadIcon circle, circleB;
    private ImageView happyFace, pokerFace, angryFace;
    /**
     * Set by every broadcast, even one for another match, because it is read before the match id
     * check. When true, taps still change the local counts but skip sendEmotion.
     */
    private boolean disable;
    private BroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CardView card = (CardView) super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the XML root gets no generated layout params;
        // CardView.addView gives it defaults.
        view = inflater.inflate(R.layout.fragment_emotion, null, false);
        if (card != null) card.addView(view);
        // initView must run before populateData, because populateData and setLayoutsRatio use the
        // fields it binds.
        initView();
        setUpBroadCastReceiver();
        Bundle bundle = getArguments();
        // Without a feedback object populateData is skipped: the counts stay 0, the bars keep
        // their XML sizes and currentFeel stays -1.
        feedback = (MatchFeedback) bundle.getSerializable("key_feedback");
        matchStatus = bundle.getInt("key_match_status");
        matchId = bundle.getInt("key_match_id");
        if (feedback != null) {
            populateData();
        }
        return card;
    }


    /**
     * onPause removes the receiver, so this puts it back when the fragment becomes visible again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (receiver != null) {
            // setUpBroadCastReceiver registered it with the view already; it is held once only.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                    receiver, new IntentFilter("emotion_received"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, broadcasts are not received, so the on-screen counts wait until the next
        // broadcast after resuming.
        if (receiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Builds the receiver and registers it right away during onCreateView, before onResume runs.
     */
    private void setUpBroadCastReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as 0, which only matches when this fragment's matchId is
                // also 0.
                int receivedMatchId = intent.getIntExtra("emotion_data_match_id", 0);
                disable = intent.getBooleanExtra("emotion_data_disable", false);
                if (receivedMatchId == matchId) {
                    happyE = intent.getIntExtra("emotion_data_happy", 0);
                    pokerE = intent.getIntExtra("emotion_data_poker", 0);
                    angryE = intent.getIntExtra("emotion_data_angry", 0);
                    // The new total is the sum of the three received counts; no total is read from
                    // the intent.
                    sumE = happyE + pokerE + angryE;
                    // Each of the four animations ends by copying all four E values and calling
                    // setLayoutsRatio, so the bars are redrawn four times with the same numbers.
                    // For example, a total going from 10 to 13 counts up over 2000 ms.
                    startCountAnimation(sum, sumE, feedbackCount, true);
                    startCountAnimation(happy, happyE, happyCount, true);
                    startCountAnimation(poker, pokerE, pokerCount, true);
                    startCountAnimation(angry, angryE, angryCount, true);
                }

            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                receiver, new IntentFilter("emotion_received"));
    }

    // 0 = angry, 1 = poker, 2 = happy, -1 = none yet
    private int currentFeel = -1;


    private void initView() {
        feedbackCount = view.findViewById(R.id.feedback_count);
        circle = view.findViewById(R.id.circle);
        circleB = view.findViewById(R.id.circle_border);

        happyFace = view.findViewById(R.id.happy_face);
        pokerFace = view.findViewById(R.id.poker_face);
        angryFace = view.findViewById(R.id.angry_face);

        happyLayout = view.findViewById(R.id.happy_layout);
        pokerLayout = view.findViewById(R.id.poker_layout);
        angryLayout = view.findViewById(R.id.angry_layout);
        happyBg = view.findViewById(R.id.happy_bg);
        pokerBg = view.findViewById(R.id.poker_bg);
        angryBg = view.findViewById(R.id.angry_bg);
        happyCount = view.findViewById(R.id.happy_percent);
        pokerCount = view.findViewById(R.id.poker_percent);
        angryCount = view.findViewById(R.id.angry_percent);

        happyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the face already chosen does nothing, so one user can never add two
                // votes to the same counter.
                if (matchStatus == 2 && currentFeel != 2) {
                    Utils.scaleView(happyLayout);
                    happyLayout.setBackgroundResource(R.drawable.background_curve_border);
                    pokerLayout.setBackgroundResource(R.drawable.background_curve_white);
                    angryLayout.setBackgroundResource(R.drawable.background_curve_white);
                    if (!disable)
                        getParentActivity().sendEmotion(2, currentFeel);
                    // The order matters: updatePrevFeel reads currentFeel before addNewFeel
                    // overwrites it. Moving from poker to happy gives poker-1 and happy+1, and the
                    // total stays the same.
                    updatePrevFeel();
                    addNewFeel(2);
                }
            }
        });
        pokerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (matchStatus == 2 && currentFeel != 1) {
                    Utils.scaleView(pokerLayout);
                    happyLayout.setBackgroundResource(R.drawable.background_curve_white);
                    pokerLayout.setBackgroundResource(R.drawable.background_curve_border);
                    angryLayout.setBackgroundResource(R.drawable.background_curve_white);
                    if (!disable)
                        getParentActivity().sendEmotion(1, currentFeel);
                    updatePrevFeel();
                    addNewFeel(1);
                }
            }
        });
        angryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (matchStatus == 2 && currentFeel != 0) {
                    Utils.scaleView(angryLayout);
                    happyLayout.setBackgroundResource(R.drawable.background_curve_white);
                    pokerLayout.setBackgroundResource(R.drawable.background_curve_white);
                    angryLayout.setBackgroundResource(R.drawable.background_curve_border);
                    if (!disable)
                        getParentActivity().sendEmotion(0, currentFeel);
                    updatePrevFeel();
                    addNewFeel(0);
                }
            }
        });
    }

    /**
     * Takes the user's earlier vote off its counter; with currentFeel -1 nothing changes.
     */
    private void updatePrevFeel() {
        switch (currentFeel) {
            case 2:
                happy--;
                happyCount.setText(Utils.addAmountSeparator(String.valueOf(happy)));
                break;
            case 1:
                poker--;
                pokerCount.setText(Utils.addAmountSeparator(String.valueOf(poker)));
                break;
            case 0:
                angry--;
                angryCount.setText(Utils.addAmountSeparator(String.valueOf(angry)));
                break;
            default:
                break;
        }
    }

    /**
     * Adds the vote to the new counter; the total grows only on the first vote. With sum 10, a
     * first tap on happy makes it 11, and a later tap on angry leaves it at 11.
     */
    private void addNewFeel(int newFeel) {
        switch (newFeel) {
            case 2:
                happy++;
                happyCount.setText(Utils.addAmountSeparator(String.valueOf(happy)));
                break;
            case 1:
                poker++;
                pokerCount.setText(Utils.addAmountSeparator(String.valueOf(poker)));
                break;
            case 0:
                angry++;
                angryCount.setText(Utils.addAmountSeparator(String.valueOf(angry)));
                break;
            default:
                break;
        }
        if (currentFeel == -1) {
            sum++;
            feedbackCount.setText(Utils.addAmountSeparator(String.valueOf(sum)));
        }
        currentFeel = newFeel;
        // Passing false resizes the bars from the adjusted counts instead of reloading them from
        // feedback.
        setLayoutsRatio(false);
    }

    private void populateData() {
        // Loading the counts first lets setMaxFeeling, further down, compare the values taken from
        // feedback.
        setLayoutsRatio(true);
        setCurrentFeeling();
        // Status 2 shows both circles and fades in the border circle. Any other status hides the
        // circles and shows the finished, greyed bars with the largest count marked.
        if (matchStatus == 2) {
            AnimationSet animation = Utils.getFadeInAnimation(getActivity());
            circle.setVisibility(View.VISIBLE);
            circleB.setVisibility(View.VISIBLE);
            circleB.startAnimation(animation);
        } else {
            circle.setVisibility(View.GONE);
            circleB.setVisibility(View.GONE);
            setFinishedBg();
            setMaxFeeling();
        }
    }

    private void setLayoutsRatio(boolean getStats) {
        // Returns early when the fragment is not attached, because getResources needs a host; the
        // counts still change, but the screen does not.
        if (!isAdded()) return;
        // A full bar is 120dp in pixels. At density 2, hpx is 240, so counts of happy 6, poker 3
        // and angry 1 (sum 10) give heights of 144, 72 and 24 px.
        int hpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
        if (getStats) {
            // getStat indexes 0, 1 and 2 map to angry, poker and happy, matching the feel codes
            // used by currentFeel.
            angry = feedback.getStat()[0];
            poker = feedback.getStat()[1];
            happy = feedback.getStat()[2];
            sum = (angry + happy + poker);
        }

        float happyRatio = 0, pokerRatio = 0, angryRatio = 0;
        // A total of 0 leaves every ratio at 0, which avoids dividing by zero.
        if (sum > 0) {
            happyRatio = ((float) happy / sum);
            pokerRatio = ((float) poker / sum);
            angryRatio = ((float) angry / sum);
        }

        feedbackCount.setText(Utils.addAmountSeparator(String.valueOf(sum)));

        // A zero ratio becomes 5% so an empty bar still shows a sliver (12 px when hpx is 240).
        // The ratios are not rescaled afterwards, so the heights can add up to more than hpx.
        if (happyRatio == 0)
            happyRatio = 5F / 100;
        int happyHeight = (int) (hpx * happyRatio);
        happyCount.setText(Utils.addAmountSeparator(String.valueOf(happy)));
        ViewGroup.LayoutParams happyParams = happyBg.getLayoutParams();
        happyParams.height = happyHeight;
        happyBg.setLayoutParams(happyParams);

        if (pokerRatio == 0)
            pokerRatio = 5F / 100;
        int pokerHeight = (int) (hpx * pokerRatio);
        pokerCount.setText(Utils.addAmountSeparator(String.valueOf(poker)));
        ViewGroup.LayoutParams pokerParams = pokerBg.getLayoutParams();
        pokerParams.height = pokerHeight;
        pokerBg.setLayoutParams(pokerParams);

        if (angryRatio == 0)
            angryRatio = 5F / 100;
        int angryHeight = (int) (hpx * angryRatio);
        angryCount.setText(Utils.addAmountSeparator(String.valueOf(angry)));
        ViewGroup.LayoutParams angryParams = angryBg.getLayoutParams();
        angryParams.height = angryHeight;
        angryBg.setLayoutParams(angryParams);
    }

    /**
     * Takes the feel of the last entry in feedback.getFeedbacks() and borders that face. With an
     * empty list, nothing is highlighted and currentFeel stays -1.
     */
    private void setCurrentFeeling() {
        int size = feedback.getFeedbacks().size();
        if (size > 0) {
            currentFeel = feedback.getFeedbacks().get(size - 1).getFeel();
            switch (currentFeel) {
                case 2:
                    happyLayout.setBackgroundResource(R.drawable.background_curve_border);
                    break;
                case 1:
                    pokerLayout.setBackgroundResource(R.drawable.background_curve_border);
                    break;
                case 0:
                    angryLayout.setBackgroundResource(R.drawable.background_curve_border);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * bringToFront reorders each child within its parent, so the face, count and layout draw above
     * the greyed bar.
     */
    private void setFinishedBg() {
        happyBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_curve_finished));
        happyCount.setTextColor(getResources().getColor(R.color.color13));
        happyFace.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.happy_gray));
        happyFace.bringToFront();
        happyCount.bringToFront();
        happyLayout.bringToFront();

        pokerBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_curve_finished));
        pokerCount.setTextColor(getResources().getColor(R.color.color13));
        pokerFace.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pocker_gray));
        pokerFace.bringToFront();
        pokerCount.bringToFront();
        pokerLayout.bringToFront();

        angryBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_curve_finished));
        angryCount.setTextColor(getResources().getColor(R.color.color13));
        angryFace.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.angry_gray));
        angryFace.bringToFront();
        angryCount.bringToFront();
        angryLayout.bringToFront();
    }

    /**
     * Ties are settled by branch order: happy beats angry and poker, and angry beats poker. happy
     * 4, angry 4, poker 2 highlights happy; happy 1, angry 3, poker 3 highlights angry; happy 5,
     * angry 2, poker 7 takes the first branch and then poker. All zeros highlights happy.
     */
    private void setMaxFeeling() {
        if (happy == Math.max(happy, angry)) {
            if (happy == Math.max(happy, poker)) {
                happyBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_curve_max));
                happyCount.setTextColor(getResources().getColor(R.color.white));
                happyFace.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.happy_max));
            } else {
                pokerBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_curve_max));
                pokerCount.setTextColor(getResources().getColor(R.color.white));
                pokerFace.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pocker_max));
            }
        } else {
            if (angry == Math.max(angry, poker)) {
                angryBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_curve_max));
                angryCount.setTextColor(getResources().getColor(R.color.white));
                angryFace.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.angry_max));
            } else {
                pokerBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_curve_max));
                pokerCount.setTextColor(getResources().getColor(R.color.white));
                pokerFace.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pocker_max));
            }
        }
    }

    /**
     * The host must be a MatchDetailActivity, or this cast throws ClassCastException when a tap
     * calls sendEmotion.
     */
    @Override
    public MatchDetailActivity getParentActivity() {
        return (MatchDetailActivity) getActivity();
    }


    /**
     * ValueAnimator.ofInt steps through whole numbers from the start value to the end value over
     * 2000 ms, and the update listener writes each value with the amount separator.
     */
    private void startCountAnimation(int from, int to, final TextView textView, final boolean updateValue) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(2000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Every current caller passes true, so each finished animation copies in the
                // broadcast totals and redraws the bars.
                if (updateValue) {
                    sum = sumE;
                    happy = happyE;
                    poker = pokerE;
                    angry = angryE;
                    setLayoutsRatio(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(Utils.addAmountSeparator(animation.getAnimatedValue().
                        toString()));
            }
        });
        animator.start();
    }

}
