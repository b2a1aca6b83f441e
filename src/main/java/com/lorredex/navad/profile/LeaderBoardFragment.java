/*
 * Shows a leaderboard screen inside MainActivity. onCreateView inflates the layout, starts
 * loadData and routes the activity's back presses to onBack. loadData asks the MainPresenter for
 * the leaderboard and moves each result onto the UI thread. A success goes to initView, which adds
 * a list card or shows the empty placeholder. A failure shows the activity's error and closes the
 * screen. onBack removes the fragment registered under this class's canonical name as its tag,
 * then clears the activity's back handler.
 */
package com.lorredex.navad.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorredex.navad.R;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.LeaderBoard;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.main.MainPresenter;
import com.lorredex.navad.profile.adpter.LeaderAdapter;
import com.lorredex.navad.widget.CustomListView;

public class LeaderBoardFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "LeaderBoardFragment";
    /**
     * Kept so initView, which runs later from the data callback, can still find the back button.
     */
    private View view;
    private LinearLayout bodyLayout;
    private RelativeLayout noPoint;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_leader_board, container, false);

        bodyLayout = view.findViewById(R.id.body);
        progressBar = view.findViewById(R.id.progressBar);
        noPoint = view.findViewById(R.id.noPoint);
        TextView textView = view.findViewById(R.id.title);
        textView.setText(R.string.leader_b_title);
        // The view fields above must be assigned before this call, because both callbacks use
        // progressBar, noPoint and bodyLayout.
        loadData();

        // While this screen is shown, the system back press comes here; onBack sets the handler to
        // null again.
        getParentActivity().setBackPress(new MainActivity.BackPress() {
            @Override
            public void onBackPressed() {
                onBack();
            }
        });

        getParentActivity().sendScreenName("Leaderboard");
        return view;
    }

    private void initView(LeaderBoard leaderBoard) {
        Log.d(TAG, "initView: called");
        // The on-screen back button only gets its listener once data arrives. Until then, only the
        // activity back handler closes the screen.
        view.findViewById(R.id.back).setOnClickListener(this);

        // An empty topRanks list shows the noPoint placeholder instead of a card.
        if (leaderBoard.getTopRanks().size() > 0) {
            noPoint.setVisibility(View.GONE);
            // If the inflater service is null, no card is added and the placeholder stays hidden.
            LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (mInflater != null) {
                View leaderBoardCard = mInflater.inflate(R.layout.leader_board_card, null, false);
                CustomListView listView = leaderBoardCard.findViewById(R.id.list);
                listView.setDividerHeight(0);
                LeaderAdapter leaderAdapter = new LeaderAdapter(getActivity(), leaderBoard);
                listView.setAdapter(leaderAdapter);
                LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Converts 10dp to pixels for the current density. For example, at density 2.0
                // this gives a 20px margin on every side of the card.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                lpl.setMargins(px, px, px, px);
                bodyLayout.addView(leaderBoardCard, lpl);
            }
        } else {
            noPoint.setVisibility(View.VISIBLE);
        }
    }

    private void onBack() {
        // A back press after the fragment has detached does nothing.
        if (isAdded() && getActivity() != null) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            // The lookup uses this class's canonical name as the tag. If the fragment was added
            // under another tag, nothing is removed, but the handler is still cleared.
            Fragment fragment = manager.findFragmentByTag(LeaderBoardFragment.class.getCanonicalName());
            if (fragment != null) {
                // Allows state loss so the removal still runs when a late failure callback arrives
                // after the activity saved its state.
                manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            getParentActivity().setBackPress(null);
        }
    }

    private MainActivity getParentActivity() {
        return ((MainActivity) getActivity());
    }

    private MainPresenter getPresenter() {
        // Returns null when detached; loadData then skips the request.
        return getParentActivity() != null ? getParentActivity().getPresenter() : null;
    }


    private void loadData() {
        // The spinner is shown before the presenter check and is hidden only inside one of the two
        // callbacks.
        progressBar.setVisibility(View.VISIBLE);
        MainPresenter presenter = getPresenter();
        if (isAdded() && getActivity() != null && presenter != null) {
            presenter.getLeaderBoard(new DataSource.LeaderBoardCallback() {
                @Override
                public void onResponse(final LeaderBoard leaderBoard) {
                    // The response may arrive off the UI thread. Attachment is checked before
                    // posting, and the activity is checked again inside the runnable.
                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                if (getActivity() != null) {
                                    initView(leaderBoard);
                                }
                            }
                        });
                    }
                }


                @Override
                public void onFailure(final int error) {
                    if (isAdded()) {
                        Log.d(TAG, "onFailure: error:" + error);
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    if (getActivity() != null) {
                                        // The error is shown first, then the screen closes itself
                                        // through the same path as back.
                                        getParentActivity().showError(error);
                                        onBack();
                                    }
                                }
                            });
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBack();
                break;
        }
    }
}
