/*
 * Shows the current poll or score-prediction card fetched through the main presenter and lets the
 * user submit a vote on it. onCreateView wires pull-to-refresh and calls getData. A successful
 * fetch reaches initView on the UI thread via showVoting, and initView inflates either a
 * list-based poll card or a two-wheel prediction card into the body layout. Tapping a poll item or
 * the send button opens a confirmation dialog in voteAction, whose accept button calls
 * ServerCoordinator.vote with this fragment as the VoteCallbacks receiver, so the result returns
 * through voteSuccess or voteFailure. Fields such as voting_id, phone, the goal wheels,
 * dialog_wait and progressBar carry state between these steps.
 */
package com.lorredex.navad.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.ServerCoordinator;
import com.lorredex.navad.adapter.PollAdapter;
import com.lorredex.navad.callback.VoteCallbacks;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.AppConfig;
import com.lorredex.navad.data.model.PollItemBean;
import com.lorredex.navad.data.model.VoteConfig;
import com.lorredex.navad.data.model.VoteResponseBean;
import com.lorredex.navad.gen;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.main.MainPresenter;
import com.lorredex.navad.utils.PersianReshape;
import com.lorredex.navad.widget.CustomListView;
import com.lorredex.navad.widget.wheel.OnWheelChangedListener;
import com.lorredex.navad.widget.wheel.StringArrayAdapter;
import com.lorredex.navad.widget.wheel.WheelView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PollFragment extends BaseFragment implements VoteCallbacks {

    /**
     * Tag used for this fragment's Log.d calls.
     */
    private final static String TAG = "PollFragment";
    /**
     * Config of the card currently shown; set only when initView builds a card, and read by
     * voteSuccess to decide whether to mark a list item.
     */
    private AppConfig thisConfig;
    private ProgressBar progressBar;
    /**
     * Id of the shown poll, copied from the config in initView and sent with every vote request.
     */
    private int voting_id = 0;
    /**
     * Card currently inside bodyLayout; kept so getData can remove it before a refresh adds a new
     * one.
     */
    private View pollingCard;
    private PollAdapter pollAdapter;
    private WheelView left_team_goal;
    private WheelView right_team_goal;
    private View view;
    private RelativeLayout noVoting;
    private NestedScrollView scroll;
    private Dialog dialog_wait;
    /**
     * Team labels saved by initPrediction so the confirmation dialog can show them without
     * re-reading the items.
     */
    private String t1NameText;
    private String t2NameText;
    /**
     * Username read from Preferences on each fetch; passed both to the presenter and to each vote
     * request.
     */
    private String phone;
    private LinearLayout bodyLayout;
    private SwipeRefreshLayout swipeRefreshLayout;

    public PollFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Starts a fetch of the current poll. Removing the previous card first keeps repeated
     * pull-to-refresh calls from stacking several cards in bodyLayout. Nothing happens if the
     * activity has no presenter.
     */
    private void getData() {
        MainPresenter presenter = getPresenter();
        if (presenter != null) {
            phone = Preferences.getInstance().getTempUsername();
            if (pollingCard != null)
                bodyLayout.removeView(pollingCard);
            presenter.getVotting(phone, new DataSource.GetVoteCallback() {

                @Override
                public void onSuccess(VoteConfig vote) {
                    // The callback can arrive after the fragment is detached, so results are
                    // dropped unless it is still added.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_poll, container, false);

        noVoting = view.findViewById(R.id.no_voting);

        bodyLayout = view.findViewById(R.id.body);
        swipeRefreshLayout = view.findViewById(R.id.refresh_layout);
        // The three colors cycle in the refresh spinner; the trigger distance of 400 is in pixels,
        // so the user must pull further than the default.
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.green_row),
                ContextCompat.getColor(getActivity(), R.color.colorAccent),
                ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));

        swipeRefreshLayout.setDistanceToTriggerSync(400);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        progressBar = view.findViewById(R.id.progressBar);
        // The spinner stays visible until initView or getConfigFailure hides it.
        progressBar.setVisibility(View.VISIBLE);

        getData();

        ((MainActivity) getActivity()).sendScreenName("Vote");

        return view;
    }
    @Override
    public void onPause() {
        super.onPause();
        // Clears a spinner left running when the user leaves mid-refresh.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A dialog still showing when the view goes away would outlive it, so it is dismissed
        // here.
        if (dialog_wait != null)
            dialog_wait.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: called");
        if (scroll != null) {
            // Scrolls the nested scroll view to the root view's scroll offset after 100 ms,
            // letting layout settle first; scroll is only set once initView has built a card.
            scroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scroll.smoothScrollTo(view.getScrollX(), view.getScrollY());
                }
            }, 100);
        }
    }

    /**
     * Builds the card for a fetched VoteConfig. It stops the refresh spinner, shows the empty
     * state when there is no poll, and otherwise inflates the poll or prediction layout, fills
     * title and date, adds the card to bodyLayout with 10dp margins, and relayouts the scroll
     * view. Runs on the UI thread via showVoting.
     */
    private void initView(VoteConfig voteConfig) {

        if (!isAdded() || getActivity() == null) {
            return;
        }
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
        final AppConfig config = voteConfig.getConfig();
        progressBar.setVisibility(View.GONE);
        // A null config or an id of -1 means there is no active poll: only the no-voting view is
        // shown and thisConfig keeps its old value.
        if (config == null || config.getId() == -1) {
            noVoting.setVisibility(View.VISIBLE);
            return;
        }
        noVoting.setVisibility(View.GONE);
        thisConfig = config;


        scroll = view.findViewById(R.id.scroll);
        scroll.setFocusableInTouchMode(true);
        scroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (!config.isPrediction()) {
            pollingCard = mInflater.inflate(R.layout.polling_card, null, false);
        } else {
            pollingCard = mInflater.inflate(R.layout.pred_card, null, false);
        }

        TextView titleView = pollingCard.findViewById(R.id.title);
        TextView date = pollingCard.findViewById(R.id.date);
        // Title is the poll string resource plus the id, for example id 12 gives the poll label
        // followed by " 12".
        String number = getString(R.string.poll) + " " + config.getId();

        titleView.setText(number);
        date.setText(config.getPersianDate());

        voting_id = config.getId();

        if (config.isPrediction()) {
            // The user's earlier vote is copied into the config because initPrediction reads it
            // from there to preset the wheels.
            if (voteConfig.getVote() != null)
                config.setVote(voteConfig.getVote());
            initPrediction(pollingCard, config);
        } else {
            // The poll layout also holds a prediction section, which is hidden for plain polls.
            View predView = pollingCard.findViewById(R.id.predView);
            predView.setVisibility(View.GONE);

            TextView question = pollingCard.findViewById(R.id.question);
            question.setTypeface(NavadApplication.getInstance().getBoldTypeFace());
            question.setText(PersianReshape.reshape(config.getDescription()));
            ArrayList<PollItemBean> itemBeans = config.getItems();
            // Restores an earlier answer: the stored vote is the chosen item's index as text, so a
            // vote of "3" marks the item whose index is 3 as selected. A match also records this
            // poll id as the last voted id. An empty vote or no match leaves every item
            // unselected.
            if (voteConfig.getVote() != null) {
                String vote = voteConfig.getVote().getVote();
                if (!TextUtils.isEmpty(vote))
                    for (PollItemBean itemBean : itemBeans) {
                        if (vote.equals(itemBean.getIndex() + "")) {
                            itemBean.setSelected(true);
                            Preferences.getInstance().setLastVoteId(voting_id);
                            break;
                        }
                    }
            }
            CustomListView list = pollingCard.findViewById(R.id.list);
            pollAdapter = new PollAdapter(getActivity(), itemBeans, "current", null);

            list.setAdapter(pollAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // Only PollItemBean rows start a vote; any other row object, such as a header
                    // or footer, is ignored.
                    Object object = adapterView.getItemAtPosition(i);
                    if (object instanceof PollItemBean) {
                        PollItemBean itemBean = (PollItemBean) object;
                        voteAction(itemBean, config);
                    }
                }
            });
            list.setScrollY(0);
        }

        LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Converts 10dp to pixels for the card margins; on a screen with density 2.0 this gives
        // 20px on each side.
        int px = (int) TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        lpl.setMargins(px, px, px, px);
        bodyLayout.addView(pollingCard, lpl);


        scroll.requestLayout();
    }

    /**
     * Fills the prediction card: two team names and flags plus a goal wheel per team. Items with
     * index 1 go on the right side (team1 views) and index 2 on the left (team2 views). Wheels
     * start at a previous prediction if one exists, else at 0.
     */
    private void initPrediction(View view, final AppConfig config) {
        TextView team1Name = view.findViewById(R.id.pred_team1);
        TextView team2Name = view.findViewById(R.id.pred_team2);
        team1Name.setTypeface(NavadApplication.getInstance().getBoldTypeFace());
        team2Name.setTypeface(NavadApplication.getInstance().getBoldTypeFace());
        ImageView team1Image = view.findViewById(R.id.pred_team1Image);
        ImageView team2Image = view.findViewById(R.id.pred_team2Image);

        team1Name.setVisibility(View.VISIBLE);
        team2Name.setVisibility(View.VISIBLE);
        team1Image.setVisibility(View.VISIBLE);
        team2Image.setVisibility(View.VISIBLE);

        left_team_goal = view.findViewById(R.id.left_team_goals);
        right_team_goal = view.findViewById(R.id.right_team_goals);


        // Cyclic wheels wrap around, so scrolling past 9 returns to 0.
        left_team_goal.setCyclic(true);
        right_team_goal.setCyclic(true);

        // Wheel entries are the ten digits 0 to 9, so a prediction is at most 9 goals per team and
        // each count is one character.
        final String[] goals = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        for (String goal : goals) {
            PersianReshape.reshape(goal);
        }
        // On each change the wheel is moved to the new position and given a fresh adapter built
        // with that position. The listener is shared by both wheels and acts on whichever wheel
        // fired.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (getActivity() == null)
                    return;
                wheel.setCurrentItem(newValue);
                wheel.setViewAdapter(new StringArrayAdapter(getActivity(), goals, newValue));
            }
        };
        // Adapters need a live activity context, so the wheels are left unset if the fragment was
        // detached meanwhile.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        StringArrayAdapter stringArrayAdapter = new StringArrayAdapter(getActivity(), goals, 0);
        left_team_goal.setViewAdapter(stringArrayAdapter);
        left_team_goal.addChangingListener(listener);
        right_team_goal.setViewAdapter(stringArrayAdapter);
        right_team_goal.addChangingListener(listener);

        if (config == null)
            return;


        ArrayList<PollItemBean> itemBeans = config.getItems();

        // Placeholders with index -1 stand in if the config lacks item 1 or 2, so the label and
        // flag lookups below still have an object to read.
        PollItemBean leftItem = new PollItemBean(-1, "", "", -1, "");
        PollItemBean rightItem = new PollItemBean(-1, "", "", -1, "");

        for (PollItemBean item : itemBeans) {
            if (item.getIndex() == 1) {
                rightItem = item;
                continue;
            }
            if (item.getIndex() == 2) {
                leftItem = item;
            }
        }

        // Each flag path from the item is appended to a fixed server base to form the image URL
        // loaded by Picasso.
        String left_flag = "http://panel.example/panel" + leftItem.getFlag();
        String right_flag = "http://panel.example/panel" + rightItem.getFlag();

        // Right side is team 1, left side is team 2; the dialog in voteAction relies on this
        // pairing.
        t1NameText = rightItem.getLabel();
        t2NameText = leftItem.getLabel();

        team1Name.setText(PersianReshape.reshape(rightItem.getLabel()));
        team2Name.setText(PersianReshape.reshape(leftItem.getLabel()));


        Picasso.with(getActivity()).load(right_flag).into(team1Image);
        Picasso.with(getActivity()).load(left_flag).into(team2Image);

        // A stored prediction must be exactly two characters, the right team's goal digit followed
        // by the left team's, matching the string built on accept in voteAction. Any other length
        // leaves the wheels where the adapters put them.
        if (config.getVote() != null) {
            String vote = config.getVote().getVote();
            if (!TextUtils.isEmpty(vote)) {
                if (vote.length() == 2) {
                    String[] parts = vote.split("");
                    right_team_goal.setCurrentItem(Integer.valueOf(parts[0]));
                    left_team_goal.setCurrentItem(Integer.valueOf(parts[1]));
                }
            }
        } else {
            right_team_goal.setCurrentItem(0);
            left_team_goal.setCurrentItem(0);
        }
        TextView sendButton = view.findViewById(R.id.send_action);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voteAction(null, config);
            }
        });

    }

    /**
     * Returns "-" for -1 and the number as text otherwise, for example 3 gives "3".
     */
    private String getFormating(int score) {
        if (score == -1)
            return "-";
        else
            return score + "";
    }

    /**
     * Shows a non-cancelable confirmation dialog for a vote. itemData is the tapped item for polls
     * and null for predictions, whose values come from the wheels instead. Any dialog already open
     * is dismissed first, so only one exists at a time.
     */
    private void voteAction(final PollItemBean itemData, final AppConfig config) {

        if (dialog_wait != null) {
            dialog_wait.dismiss();
            dialog_wait = null;
        }
        dialog_wait = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog_wait.setContentView(R.layout.vote_confirm_dialog);
        dialog_wait.setCancelable(false);

        // From here on the progressBar field points at the dialog's spinner, so voteSuccess,
        // voteFailure, getConfigFailure and initView all show or hide this one.
        progressBar = dialog_wait.findViewById(R.id.vote_progressBar);
        progressBar.setVisibility(View.GONE);

        RelativeLayout pollItem = dialog_wait.findViewById(R.id.poll_item);
        RelativeLayout predictionItem = dialog_wait.findViewById(R.id.prediction_item);

        if (config.isPrediction()) {
            pollItem.setVisibility(View.GONE);
            predictionItem.setVisibility(View.VISIBLE);
            TextView leftTeamTitle = dialog_wait.findViewById(R.id.left_team_title);
            TextView rightTeamTitle = dialog_wait.findViewById(R.id.right_team_title);
            TextView prediction = dialog_wait.findViewById(R.id.prediction);
            leftTeamTitle.setText(t2NameText);
            rightTeamTitle.setText(t1NameText);

            // Shows the left wheel value and then the right one through the prediction_holder
            // format string.
            prediction.setText(String.format(getActivity().getString(R.string.prediction_holder), getFormating(left_team_goal.getCurrentItem()), getFormating(right_team_goal.getCurrentItem())));

            // The prediction layout gets a fixed root height of 170dp converted to pixels.
            int heightPx = (int) TypedValue.applyDimension
                    (TypedValue.COMPLEX_UNIT_DIP, 170, getResources().getDisplayMetrics());
            dialog_wait.findViewById(R.id.root).getLayoutParams().height = heightPx;
        } else {
            pollItem.setVisibility(View.VISIBLE);
            predictionItem.setVisibility(View.GONE);

            TextView item = dialog_wait.findViewById(R.id.item);
            item.setText(PersianReshape.reshape(config.getDescription()));
            TextView desc = dialog_wait.findViewById(R.id.desc);
            desc.setText(PersianReshape.reshape(itemData.getLabel()));
        }

        final TextView accept = dialog_wait.findViewById(R.id.accept_button);
        final TextView deny = dialog_wait.findViewById(R.id.deny_button);
        accept.setTypeface(NavadApplication.getInstance().getNormalTypeFace());
        deny.setTypeface(NavadApplication.getInstance().getNormalTypeFace());

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both buttons are disabled so a second tap can't send the vote twice while the
                // request is running; the dialog is dismissed only by the callbacks.
                deny.setEnabled(false);
                accept.setEnabled(false);
                progressBar.bringToFront();
                progressBar.setVisibility(View.VISIBLE);
                String result = null;
                if (config.isPrediction()) {
                    // prediction is sent as right team goals followed by left team goals
                    result = String.valueOf(right_team_goal.getCurrentItem()).concat(String.valueOf(left_team_goal.getCurrentItem()));
                    ServerCoordinator.getInstance().vote(null, phone, voting_id, result, config.isDuplicatesOk(), PollFragment.this);
                } else {
                    // A poll vote is the item's index as text, for example "3"; the same format
                    // initView compares against when restoring a vote.
                    result = itemData.getIndex() + "";

                    ServerCoordinator.getInstance().vote(itemData, phone, voting_id, result, config.isDuplicatesOk(), PollFragment.this);
                }


            }
        });
        deny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_wait.dismiss();
            }
        });
        dialog_wait.show();

        // The window size is set after show(), once the dialog's window exists; it wraps its
        // content and is centered.
        Window window = dialog_wait.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * The presenter callback may not run on the main thread, so the view work is posted to it;
     * with no activity the result is dropped.
     */
    public void showVoting(final VoteConfig voteConfig) {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initView(voteConfig);
                }
            });
    }

    @Override
    public void voteSuccess(final PollItemBean itemBean, String result, final VoteResponseBean voteResponseBean) {

        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog_wait.dismiss();
                    if (thisConfig != null && !thisConfig.isPrediction())
                        pollAdapter.selectItem(itemBean);
                    if (!voteResponseBean.isPush())
                        gen.showToast(getActivity(), R.string.success_vote, false);
                    progressBar.setVisibility(View.GONE);
                }
            });
    }

    /**
     * Hides the spinner and stops refreshing, then has the activity show its server-error UI using
     * the error callback it returns for the prediction menu item.
     */
    public void getConfigFailure(final int resultCode) {
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);
                    if (getParentActivity() != null)
                        getParentActivity().showServerError(getParentActivity().getErrorCallback(R.id.menu_prediction));
                }
            });
        }
    }

    private MainActivity getParentActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Calls getParentActivity, which casts the host to MainActivity, so this fragment only works
     * inside that activity.
     */
    private MainPresenter getPresenter() {
        return getParentActivity().getPresenter();
    }

    @Override
    public void voteFailure(final int resultCode) {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog_wait.dismiss();
                    progressBar.setVisibility(View.GONE);
                    if (resultCode == 200)
                        gen.showToast(getActivity(), R.string.error_vote_count, true);
                    else if (resultCode == 100)
                        gen.showToast(getActivity(), R.string.poll_unavailable, true);
                    else if (resultCode == 500)
                        gen.showToast(getActivity(), R.string.error_webservice_problem, true);
                    else
                        gen.showToast(getActivity(), R.string.error_vote, true);
                }
            });
    }
}
