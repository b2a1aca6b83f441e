/*
 * Lets the user pick a favourite team or, in champion mode, a champion team from a list loaded
 * through the registration presenter, hosted by either RegisterActivity or MainActivity.
 * onCreateView turns the arguments into mode flags, and onStart requests the team list. On
 * success, setUp builds the list adapter, preselects any saved team and wires the cancel button.
 * Tapping a row arms the action view through updateUI, and clicking it sends the chosen id through
 * sendFavTeam or sendChampTeam, in some cases after a confirmation dialog. Every network callback
 * is posted to the UI thread and rechecks isAdded before touching views.
 */
package com.lorredex.navad.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorredex.navad.R;
import com.lorredex.navad.adapter.TeamListAdapter;
import com.lorredex.navad.callback.SetChampionCallback;
import com.lorredex.navad.callback.SetFavTeamCallback;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.TeamResultBean;
import com.lorredex.navad.data.model.home.Champion;
import com.lorredex.navad.league.adapter.TeamItemClickListener;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.widget.CustomButton;

import java.util.List;

public class TeamSelectFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "TeamSelectFragment";
    /**
     * Confirm view taken from the fragment layout. Its click listener is set only in updateUI, so
     * this fragment ignores clicks on it until a team is chosen or preselected.
     */
    private TextView action;

    private View view;
    /**
     * Id that onClick submits. It comes from the saved preference in setUp or from a tapped row
     * through updateUI, and stays 0 when neither happened.
     */
    private int teamId;
    /**
     * Both flags come from the arguments in onCreateView. championMode picks champion texts, the
     * champion preference and sendChampTeam; reselectMode makes a successful favourite save report
     * RESULT_OK.
     */
    private boolean championMode = false;
    private boolean reselectMode = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_team_select, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A non-empty KEY_STATE marks the wizard complete as soon as the view is created. The
            // same test later chooses between finishing the activity and calling gotoHome.
            if (!TextUtils.isEmpty(bundle.getString(RegisterActivity.KEY_STATE))) {
                Preferences.getInstance().setWizardState("complete");
            }
            if (bundle.getBoolean(RegisterActivity.RESELECT_FAV_TEAM)) {
                reselectMode = true;
            }
            if (bundle.getBoolean(RegisterActivity.CHAMPION_MODE)) {
                championMode = true;
            }
        }
        // The fragment treats any host that is not a RegisterActivity as a MainActivity. The same
        // two-way cast recurs in getPresenter, getParentActivity, showProgress and showError.
        if (getActivity() instanceof RegisterActivity) {
            ((RegisterActivity) getActivity()).sendScreenName("FavTeam");
        } else {
            ((MainActivity) getActivity()).sendScreenName("FavTeam");
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart, so the team list is fetched again each time the fragment starts. It
        // relies on view having been inflated in onCreateView.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && getActivity().getWindow() != null) {
            // Keeps the soft keyboard hidden while this screen is visible.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * May return null, in which case the callers skip the request entirely.
     */
    private RegisterContract.Registration getPresenter() {
        return getActivity() instanceof RegisterActivity ? ((RegisterActivity) getActivity()).getPresenter() :
                ((MainActivity) getActivity()).getPresenter();
    }

    private AppCompatActivity getParentActivity() {
        return getActivity() instanceof RegisterActivity ? (RegisterActivity) getActivity() :
                (MainActivity) getActivity();
    }

    private void initViews() {

        action = view.findViewById(R.id.action);
        RegisterContract.Registration presenter = getPresenter();
        if (presenter != null) {
            presenter.getTeamList(new DataSource.GetTeamsCallback() {
                @Override
                public void onSuccess(final List<TeamResultBean> teams) {
                    // isAdded is checked twice. The first check guards getActivity() before
                    // posting. The second runs inside the Runnable, because the fragment can
                    // detach between posting and running.
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    showProgress(false);
                                    setUp(teams);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(final int resCode) {
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    showProgress(false);
                                    showError(resCode);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void setUp(final List<TeamResultBean> teams) {
        final ListView listView = view.findViewById(R.id.list);

        // A stored champion or favourite team of 0 means nothing is saved yet. In that case
        // nothing is preselected and the confirm action stays inactive until a row is tapped.
        if (championMode) {
            action.setText(getString(R.string.select_champ_team));
            getActivity().setTitle(R.string.champion);
            if (getActivity() instanceof RegisterActivity) {
                ((RegisterActivity) getActivity()).setActionBarTitle();
            }
            if (0 != Preferences.getInstance().getChampTeam()) {
                // Preselects the saved champion team, so the confirm action is usable without a
                // tap.
                teamId = Preferences.getInstance().getChampTeam();
                updateUI(teamId);
            }
        } else {
            if (0 != Preferences.getInstance().getFavTeam()) {
                teamId = Preferences.getInstance().getFavTeam();
                updateUI(teamId);
            }
        }

        // A row tap records that team's id and switches the action view into its confirm state.
        TeamItemClickListener listener = new TeamItemClickListener() {
            @Override
            public void onItemClick(TeamResultBean team) {
                if (isAdded()) {
                    updateUI(team.getId());
                }
            }
        };

        // Redraws only the row that holds the tapped item. It scans the visible positions,
        // compares items by reference, maps adapter position i to child index i - start, and lets
        // getView rebind that child in place. For example, if the first visible position is 10 and
        // the item sits at 12, child 2 is rebound. An item that is off screen is not redrawn.
        ListListener listListener = new ListListener() {
            @Override
            public void onClick(TeamResultBean item) {
                int start = listView.getFirstVisiblePosition();
                for (int i = start, j = listView.getLastVisiblePosition(); i <= j; i++)
                    if (item == listView.getItemAtPosition(i)) {
                        View view = listView.getChildAt(i - start);
                        listView.getAdapter().getView(i, view, listView);
                        break;
                    }
            }
        };


        TeamListAdapter adapter = new TeamListAdapter(getActivity(), teams,
                listener, listListener, championMode);
        listView.setAdapter(adapter);


        // The cancel button is looked up in the activity's layout, not in this fragment's view.
        final TextView cancelBtn = getActivity().findViewById(R.id.cancel_btn);
        if (cancelBtn == null) {
            // MainActivity's layout has no cancel button.
            return;
        }
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelBtn.setVisibility(View.GONE);
                // Once the activity is gone the cancel button only hides itself.
                if (getActivity() != null && getActivity() instanceof RegisterActivity) {
                    // Cancelling also marks the wizard complete. It then repeats the KEY_STATE
                    // test from onCreateView to either finish back to the caller or go home.
                    Preferences.getInstance().setWizardState("complete");
                    Bundle bundle = getArguments();
                    if (bundle != null && !TextUtils.isEmpty(bundle.getString(RegisterActivity.KEY_STATE))) {
                        getActivity().finish();
                    } else {
                        ((RegisterActivity) getParentActivity()).gotoHome();
                    }

                }
            }
        });

    }

    /**
     * Callback the adapter uses to ask the fragment to redraw the row of a clicked item.
     */
    public interface ListListener {
        void onClick(TeamResultBean item);
    }

    /**
     * Records the id, recolours the action view, relabels it as confirm and makes this fragment
     * its click listener. Repeated calls only overwrite teamId.
     */
    private void updateUI(int id) {
        teamId = id;
        action.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        action.setText(R.string.confirm);
        action.setOnClickListener(this);

    }

    /**
     * Shows progress and sends the id as a string. On success under RegisterActivity it marks the
     * wizard complete. With KEY_STATE set it also raises the show-lost-favourite-team flag and
     * finishes; otherwise it calls gotoHome. Under MainActivity it only hides progress and, in
     * reselect mode, sets RESULT_OK. fanCount is only logged.
     */
    private void sendFavTeam(final int team) {
        showProgress(true);
        RegisterContract.Registration presenter = getPresenter();
        if (presenter != null) {
            presenter.setFavTeam("" + team, new SetFavTeamCallback() {
                @Override
                public void onResponse(int fanCount) {
                    Log.d(TAG, "onResponse: fanCount:" + fanCount);
                    // This uses a null check on the activity rather than isAdded before posting;
                    // isAdded is still checked inside the Runnable.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    showProgress(false);
                                    if (reselectMode) {
                                        getParentActivity().setResult(Activity.RESULT_OK);
                                    }
                                    if (getActivity() instanceof RegisterActivity) {
                                        Preferences.getInstance().setWizardState("complete");
                                        Bundle bundle = getArguments();
                                        if (bundle != null && !TextUtils.isEmpty(bundle.getString(RegisterActivity.KEY_STATE))) {
                                            Preferences.getInstance().setShowLostFavTeam(true);
                                            getActivity().finish();
                                        } else {
                                            ((RegisterActivity) getParentActivity()).gotoHome();
                                        }
                                    }

                                }
                            }
                        });

                    }
                }

                @Override
                public void onFailure(final int resCode) {
                    Log.d(TAG, "onFailure: resCode: " + resCode);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    showProgress(false);
                                    showError(resCode);
                                }
                            }
                        });

                    }

                }
            });

        }
    }

    /**
     * Follows the same flow as sendFavTeam but for the champion team. In champion mode a success
     * stores the SET champion state and returns it to the caller as the "champ_state" extra with
     * RESULT_OK. Unlike the favourite path, it does not touch the show-lost-favourite-team flag.
     */
    private void sendChampTeam(final int team) {
        showProgress(true);
        RegisterContract.Registration presenter = getPresenter();
        if (presenter != null) {
            presenter.setChampTeam("" + team, new SetChampionCallback() {
                @Override
                public void onResponse(int fanCount) {
                    Log.d(TAG, "onResponse: fanCount:" + fanCount);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    showProgress(false);
                                    if (championMode) {
                                        Preferences.getInstance().setChampTeamState(Champion.ChampionState.SET.getValue());
                                        Intent intent = new Intent();
                                        intent.putExtra("champ_state", Champion.ChampionState.SET.getValue());
                                        getParentActivity().setResult(Activity.RESULT_OK, intent);
                                    }
                                    if (getActivity() instanceof RegisterActivity) {
                                        Preferences.getInstance().setWizardState("complete");
                                        Bundle bundle = getArguments();
                                        if (bundle != null && !TextUtils.isEmpty(bundle.getString(RegisterActivity.KEY_STATE))) {
                                            getActivity().finish();
                                        } else {
                                            ((RegisterActivity) getParentActivity()).gotoHome();
                                        }
                                    }

                                }
                            }
                        });

                    }
                }

                @Override
                public void onFailure(final int resCode) {
                    Log.d(TAG, "onFailure: resCode: " + resCode);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    showProgress(false);
                                    showError(resCode);
                                }
                            }
                        });

                    }

                }
            });

        }
    }

    /**
     * Forwards to the host's own progress display, choosing the host type as getPresenter does.
     */
    private void showProgress(boolean active) {
        if (getActivity() instanceof RegisterActivity) {
            ((RegisterActivity) getParentActivity()).showProgress(active);
        } else {
            ((MainActivity) getParentActivity()).showProgress(active);
        }
    }

    private void showError(int resCode) {
        if (getActivity() instanceof RegisterActivity) {
            ((RegisterActivity) getParentActivity()).showError(resCode);
        } else {
            ((MainActivity) getParentActivity()).showError(resCode);
        }

    }

    /**
     * Only the action view is handled, and it reaches here only after updateUI has set the
     * listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action:
                if(championMode){
                    Preferences mypref = Preferences.getInstance();
                    // diff is the champion team's points minus the champion points. For example,
                    // 50 and 30 give 20, so a dialog quoting 20 asks for confirmation first. If
                    // the team has no points or diff is 0 or less, the choice is sent straight
                    // away. Favourite mode never asks.
                    int diff= mypref.getChampTeamPoint() - mypref.getChampionPoint();
                    if(mypref.getChampTeamPoint()>0 && diff >0){
                        showAlert(getString(R.string.update_champion_confirm, diff));
                    }
                    else
                        sendChampTeam(teamId);
                }else
                    sendFavTeam(teamId);
                break;
            default:
                break;
        }
    }


    /**
     * Builds the dialog from a custom layout. Confirm sends the current teamId as champion and
     * then dismisses; cancel only dismisses. getContext() is cast to Activity to reach a layout
     * inflater.
     */
    private void showAlert(String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.alert_dialog, null);

        TextView messageView = dialogView.findViewById(R.id.message);
        messageView.setText(message);
        CustomButton confirmButton = dialogView.findViewById(R.id.dialog_ok);
        confirmButton.setText(getString(R.string.confirm));
        confirmButton.setBackgroundColor(getResources().getColor(R.color.action_bar));

        dialogBuilder.setView(dialogView);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChampTeam(teamId);
                dialog.dismiss();
            }
        });

        Button cancelButton = dialogView.findViewById(R.id.dialog_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
