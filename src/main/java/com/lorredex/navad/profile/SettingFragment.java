/*
 * Runs the settings screen inside MainActivity. On creation it asks the activity's presenter for
 * the user's info and keeps a progress bar up until the reply arrives. It then fills in the name,
 * the version text and three push-channel switches, and wires every row to the single onClick
 * dispatcher. favTeam and champTeam are snapshots of Preferences taken when the view is filled:
 * switch1's channel is built from favTeam, and onResume compares both snapshots with Preferences
 * to notice team changes made in RegisterActivity. The switch fields are assigned only in
 * initView, so initializeSWs and switchClick depend on a successful user-info reply having arrived
 * first.
 */
package com.lorredex.navad.profile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.common.error.callback.ErrorCallback;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.BasicUser;
import com.lorredex.navad.gen;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.main.MainPresenter;
import com.lorredex.navad.register.RegisterActivity;
import com.lorredex.navad.utils.PersianReshape;
import com.lorredex.push.AdpPushClient;
import com.lorredex.push.Callback;

/**
 * Serves as the click listener for every row and switch it wires, so onClick tells the sources
 * apart by view id.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "SettingFragment";
    /**
     * Root view inflated in onCreateView; every later findViewById in initView, updateNameField
     * and updateUsername searches it.
     */
    private View view;
    private ProgressBar progressBar;
    private LinearLayout mainLayout;
    private SwitchCompat switch1;
    private SwitchCompat switch2;
    private SwitchCompat switch3;
    /**
     * Both stay zero until initView runs. onResume treats zero on either side as nothing to
     * compare, so a resume before the data has arrived triggers no profile reload.
     */
    private int favTeam, champTeam;
    /**
     * Handed to the activity's server-error display as the retry action; it refetches only while
     * the fragment is still attached, because getData touches views and the activity.
     */
    ErrorCallback errorCallback = new ErrorCallback() {
        @Override
        public void onCall() {
            if (SettingFragment.this.isAdded()) {
                getData();
            }
        }
    };

    /**
     * Empty public constructor, which the framework needs to recreate the fragment.
     */
    public SettingFragment() {

    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater,
                      @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_setting, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.settings);
        progressBar = view.findViewById(R.id.progressBar);
        mainLayout = view.findViewById(R.id.mainLayout);
        // Starts the asynchronous user-info fetch; mainLayout is made visible only when that fetch
        // succeeds.
        getData();
        getParentActivity().sendScreenName("Settings");
        // Routes the activity's back button to onBack while this screen is shown; onBack and
        // onDestroyView clear it so the activity stops calling into a removed fragment.
        getParentActivity().setBackPress(new MainActivity.BackPress() {
            @Override
            public void onBackPressed() {
                onBack();
            }
        });
        return view;
    }

    /**
     * Does nothing when there is no presenter, which is the case when the fragment has no
     * activity. Both callbacks post their view work with runOnUiThread and check isAdded again
     * inside the posted run, because the fragment can be detached between the reply and that run.
     */
    private void getData() {

        final MainPresenter presenter = getPresenter();

        if (presenter != null) {
            progressBar.setVisibility(View.VISIBLE);

            presenter.getUserInfo(new DataSource.RegisterCallback() {
                @Override
                public void onResponse(final BasicUser user) {
                    if (!SettingFragment.this.isAdded()) {
                        return;
                    }

                    if (!SettingFragment.this.isAdded()) {
                        return;
                    }

                    if (getParentActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }

                                progressBar.setVisibility(View.GONE);

                                mainLayout.setVisibility(View.VISIBLE);

                                // Runs only on success, so after a failed fetch the switch fields
                                // stay unassigned and no listeners are wired.
                                initView(user);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    if (!SettingFragment.this.isAdded()) {
                        return;
                    }

                    Log.d(TAG, "onFailure: error:" + errorCode);

                    if (!SettingFragment.this.isAdded()) {
                        return;
                    }

                    if (getActivity() == null) {
                        return;
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            progressBar.setVisibility(View.GONE);

                            // The error display receives errorCallback, so a retry from there
                            // calls getData again.
                            getParentActivity().showServerError(errorCallback);

                        }
                    });
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the shown name from Preferences on every resume, which picks up edits made in
        // RegisterActivity without a new fetch.
        updateUsername();

        int currentFavTeam = Preferences.getInstance().getFavTeam(),
                currentChampTeam = Preferences.getInstance().getChampTeam();

        // Reload the profile when the favourite or champion team was changed elsewhere, and keep
        // the new teams so that the change reloads once and switch1 takes the new team's channel
        if (currentFavTeam != 0 && favTeam != 0 && currentFavTeam != favTeam
                || currentChampTeam != 0 && champTeam != 0 && currentChampTeam != champTeam) {
            // Example: the snapshot favTeam is 5 and the user picked team 7 elsewhere. Both values
            // are non-zero and differ, so the snapshot becomes 7 and the profile reloads once; a
            // later resume compares 7 with 7 and does nothing.
            favTeam = currentFavTeam;
            champTeam = currentChampTeam;
            // ProfileFragment is looked up by its canonical class name as tag; if no fragment
            // carries that tag, nothing reloads.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(
                    ProfileFragment.class.getCanonicalName());

            if (fragment != null) {
                ((ProfileFragment) fragment).loadData(1, true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            getParentActivity().setBackPress(null);
        }
    }

    /**
     * Removes this fragment by looking it up under its own canonical class name, which matches
     * only if it was added with that tag. commitAllowingStateLoss lets the removal go through even
     * after the activity has saved its state, where a plain commit would throw.
     */
    private void onBack() {
        if (isAdded() && getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(
                    SettingFragment.class.getCanonicalName());

            fm.beginTransaction().
                    remove(fragment).
                    commitAllowingStateLoss();

            getParentActivity().setBackPress(null);
        }
    }

    private void initView(BasicUser user) {
        // Snapshots taken here are the baseline for onResume's change check and for switch1's
        // channel name.
        this.favTeam = Preferences.getInstance().getFavTeam();
        this.champTeam = Preferences.getInstance().getChampTeam();

        // Besides setting the name, this stores gender, birth index and, when present, first and
        // last name in Preferences.
        updateNameField(user);

        view.findViewById(R.id.back).setOnClickListener(this);

        switch1 = view.findViewById(R.id.switch1);
        switch2 = view.findViewById(R.id.switch2);
        switch3 = view.findViewById(R.id.switch3);


        setVersion();

        View profile = view.findViewById(R.id.profile);
        View selectFav = view.findViewById(R.id.select_fav);
        View selectChamp = view.findViewById(R.id.select_champ);
        View recommend = view.findViewById(R.id.recommend);
        View recent_changes = view.findViewById(R.id.recent_changes);
        View logout = view.findViewById(R.id.logout);


        // switch1 is always active. The other two switches and the recent-changes row get
        // listeners only in league mode; otherwise the live report, league and recent-changes rows
        // and their dividers are hidden.
        switch1.setOnClickListener(this);

        if (Preferences.getInstance().isLeagueMode()) {

            switch2.setOnClickListener(this);

            switch3.setOnClickListener(this);

            recent_changes.setOnClickListener(this);

        } else {
            view.findViewById(R.id.live_report).setVisibility(View.GONE);
            view.findViewById(R.id.league).setVisibility(View.GONE);
            view.findViewById(R.id.live_report_divider).setVisibility(View.GONE);
            view.findViewById(R.id.league_divider).setVisibility(View.GONE);
            recent_changes.setVisibility(View.GONE);
            view.findViewById(R.id.changes_divider).setVisibility(View.GONE);
        }


        profile.setOnClickListener(this);
        selectFav.setOnClickListener(this);
        selectChamp.setOnClickListener(this);
        recommend.setOnClickListener(this);
        logout.setOnClickListener(this);

        // Must run after favTeam is read above, since the first channel name it matches is derived
        // from favTeam.
        initializeSWs();
    }


    /**
     * Shows "first last" only when both parts are non-empty and only then stores them in
     * Preferences. Example: name "Ali" with an empty family leaves the stored names untouched and
     * shows the temporary username instead.
     */
    private void updateNameField(BasicUser user) {
        TextView nameTextView = view.findViewById(R.id.name);
        String username = Preferences.getInstance().getTempUsername();
        int gender = user.getGender();
        Preferences.getInstance().setGender(gender);

        int birthIndex = user.getBirth();
        Log.d(TAG, "updateNameField: birthIndex: " + birthIndex);

        Preferences.getInstance().setBirthIndex(birthIndex);


        String firstName = user.getName();
        String lastName = user.getFamily();

        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            Preferences.getInstance().setFirstName(firstName);
            Preferences.getInstance().setLastName(lastName);
            nameTextView.setText(firstName.concat(" ").concat(lastName));

        } else {
            nameTextView.setText(username);
        }
    }

    /**
     * Applies the same name rule as updateNameField but reads the names from Preferences, so it
     * needs no server reply.
     */
    private void updateUsername() {
        TextView nameTextView = view.findViewById(R.id.name);
        String username = Preferences.getInstance().getTempUsername();

        String firstName = Preferences.getInstance().getFirstName();
        String lastName = Preferences.getInstance().getLastName();

        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {

            nameTextView.setText(firstName.concat(" ").concat(lastName));

        } else {
            nameTextView.setText(username);
        }

    }

    /**
     * Sets a switch checked when a matching subscription exists, comparing each channel after
     * trimming. Example: favTeam -12 matches the channel "w12". A switch is never set unchecked
     * here, so one without a matching channel keeps its layout default.
     */
    private void initializeSWs() {
        AdpPushClient client = AdpPushClient.get();

        String[] channels = client.getSubscriptions();

        for (String vc : channels) {
            if (vc.trim().equals("w" + String.valueOf(Math.abs(favTeam)))) {
                switch1.setChecked(true);
            } else if (vc.trim().equals("90tv")) {
                switch2.setChecked(true);
            } else if (vc.trim().equals("private/ipl")) {
                switch3.setChecked(true);
            }
        }


    }

    /**
     * Called from onClick after the switch has already toggled itself, so isChecked is the new
     * state: checked subscribes and unchecked unsubscribes. Both callbacks only log, so a failed
     * call leaves the switch showing the requested state. switch2 also clears the presenter's
     * "home" cache before its channel changes.
     */
    private void switchClick(SwitchCompat sw) {
        AdpPushClient client = AdpPushClient.get();
        String channelKey;
        if (sw.getId() == R.id.switch1) {
            channelKey = "w" + String.valueOf(Math.abs(favTeam));

        } else if (sw.getId() == R.id.switch2) {

            if (getPresenter() != null) {
                getPresenter().clearCacheForKey("home");
            }
            channelKey = "90tv";
        } else {
            channelKey = "private/ipl";
        }

        if (sw.isChecked()) {
            client.subscribe(channelKey, false, new com.lorredex.push.Callback() {
                @Override
                public void onSuccess(Object object) {
                    Log.d(TAG, "onSuccess: called");
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Log.d(TAG, "onFailure: called");
                }
            });
        } else {
            client.unsubscribe(channelKey, new com.lorredex.push.Callback() {
                @Override
                public void onSuccess(Object object) {
                    Log.d(TAG, "onSuccess: called");
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Log.d(TAG, "onFailure: called");
                }
            });
        }
    }


    /**
     * Fills the version format string with the package's versionName; if the package lookup
     * throws, the version view keeps its layout text.
     */
    private void setVersion() {
        try {
            String versionName = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;

            TextView version = view.findViewById(R.id.version);

            String versionText = getString(R.string.version);

            String formattedVersionText = String.format(versionText, versionName);

            version.setText(formattedVersionText);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Assumes the host is MainActivity; any other host makes this cast throw ClassCastException.
     */
    private MainActivity getParentActivity() {

        return (MainActivity) getActivity();
    }

    private MainPresenter getPresenter() {
        // Returns null while the fragment has no activity, which callers use as their "detached"
        // check.
        return getActivity() == null ? null : getParentActivity().getPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBack();
                break;
            case R.id.select_champ:
                // Champion selection is allowed only while the champion point count is above zero;
                // otherwise a toast explains that selection has expired.
                if (Preferences.getInstance().getChampionPoint() > 0) {
                    gotoFavTeamSelect(true);
                } else {
                    gen.showToast(getActivity(), R.string.error_champ_selection_expired, true);
                }
                break;
            case R.id.profile:
                gotoEditProfile();
                break;
            case R.id.select_fav:
                gotoFavTeamSelect(false);
                break;
            case R.id.switch1:
                switchClick(switch1);
                break;
            case R.id.switch2:
                switchClick(switch2);
                break;
            case R.id.switch3:
                switchClick(switch3);
                break;
            case R.id.recommend:
                shareIt();
                break;
            case R.id.recent_changes:
                showLastChanges();
                break;
            case R.id.logout:
                showAlert(R.string.logout);
                break;
        }
    }

    /**
     * Everything happens only after the local league table is dropped. If dropping fails, the
     * failure callback does nothing and the user remains signed in.
     */
    private void logout() {

        NavadApplication.getInstance().getDatabaseHelper().dropUserLeagueTable(new Callback() {
            @Override
            public void onSuccess(Object o) {
                resetUserData();
                // the app's one repository caches this user's replies: they go with the user
                for (String key : new String[]{"home", "league", "votehistory", "weeks1"})
                    getPresenter().clearCacheForKey(key);
                AdpPushClient client = AdpPushClient.get();
                // Drops this device's push registration so the signed-out user receives no channel
                // messages.
                client.unregister();
                final Intent intent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent);
                // Finishing the host activity keeps back navigation from RegisterActivity from
                // returning to the signed-out main screen.
                getActivity().finish();
            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });

    }

    /**
     * Teams are reset to zero, which onResume's check treats as no team, and the wizard state
     * returns to "register".
     */
    private void resetUserData() {

        Preferences mypref = Preferences.getInstance();

        mypref.setWizardState("register");

        mypref.setTimeStamp(0L);

        mypref.setFavTeam(0);

        mypref.setChampTeam(0);
        mypref.setChampTeamPoint(0);
        mypref.setFavTeamFlag("");
        mypref.setFavTeamGroup(0);
        mypref.setChampTeamFlag("");
        mypref.setChampTeamName("");
        mypref.setChampTeamState(0);

        mypref.setEmotionSubscribed(false);

        mypref.setUserId(null);
        mypref.setTempUsername("");

    }

    private void logoutAll() {

    }

    /**
     * Builds the title from the version and joins nine release-note lines with newlines, reshaping
     * both through PersianReshape.reshape. If the version lookup throws, the dialog still opens
     * with the layout's own texts. The OK button dismisses it.
     */
    private void showLastChanges() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.last_changes, null);

        try {
            String versionName = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;

            String versionText = getString(R.string.version_changes);

            String formattedVersionText = String.format(versionText, versionName);

            TextView textViewTitle = dialogView.findViewById(R.id.title);

            textViewTitle.setText(PersianReshape.reshape(formattedVersionText));


            String line1 = getString(R.string.release_note_line1);
            String line2 = getString(R.string.release_note_line2);
            String line3 = getString(R.string.release_note_line3);
            String line4 = getString(R.string.release_note_line4);
            String line5 = getString(R.string.release_note_line5);
            String line6 = getString(R.string.release_note_line6);
            String line7 = getString(R.string.release_note_line7);
            String line8 = getString(R.string.release_note_line8);
            String line9 = getString(R.string.release_note_line9);

            String releaseNote = line1 + "\n" + line2 + "\n" + line3 + "\n" + line4 + "\n" + line5 + "\n" + line6 + "\n" + line7 + "\n" + line8 + "\n" + line9;

            TextView textViewMessage = dialogView.findViewById(R.id.message);


            textViewMessage.setText(PersianReshape.reshape(releaseNote));


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        dialogBuilder.setView(dialogView);

        final AlertDialog dialog = dialogBuilder.create();

        dialog.show();


        Button confirmButton = dialogView.findViewById(R.id.ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * titleId only decides the confirmed action: R.string.logout_all runs logoutAll and any other
     * id runs logout. The message and button text are the same for every titleId, and onClick
     * passes R.string.logout.
     */
    private void showAlert(final int titleId) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.alert_dialog, null);


        TextView textViewMessage = dialogView.findViewById(R.id.message);
        textViewMessage.setText(R.string.logout_confirm);


        dialogBuilder.setView(dialogView);

        final AlertDialog dialog = dialogBuilder.create();

        dialog.show();


        Button confirmButton = dialogView.findViewById(R.id.dialog_ok);
        confirmButton.setText(getString(R.string.exit));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleId == R.string.logout_all) {
                    logoutAll();
                } else {
                    logout();
                }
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

    /**
     * Stores the "user_info" wizard state and the edit-profile extra before starting
     * RegisterActivity; coming back triggers onResume, which shows the possibly edited name.
     */
    private void gotoEditProfile() {
        final Intent intent = new Intent(getActivity(), RegisterActivity.class);
        intent.putExtra("key_state", "state_edit_profile");
        Preferences.getInstance().setWizardState("user_info");
        startActivity(intent);
    }

    /**
     * championMode is true for the champion row and false for the favourite row. A team chosen
     * there is picked up by onResume's comparison when this screen resumes.
     */
    private void gotoFavTeamSelect(boolean championMode) {
        final Intent intent = new Intent(getActivity(), RegisterActivity.class);
        intent.putExtra("key_state", "state_set_fav");
        intent.putExtra("champion_mode", championMode);
        Preferences.getInstance().setWizardState("favteam");
        startActivity(intent);
    }

    /**
     * Shares a plain-text message through ACTION_SEND. Any exception, such as
     * ActivityNotFoundException when no app handles the intent, is only logged.
     */
    public void shareIt() {
        try {

            String temp = getString(R.string.share_message);

            temp += "\n" + "\uD83C\uDFC6" + "\uD83D\uDE01";

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, temp);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "shareIt: Exception message: " + e.getMessage());
        }

    }

}
