/*
 * Shows a standings table screen. onCreate wires the pull-to-refresh layout, the title, the back
 * button and the live indicator views, then reports a screen view to analytics. onStart builds the
 * presenter through Dagger and asks it for data without forcing a refresh. The presenter answers
 * through the LeagueTableContract.View methods, which post their view work with runOnUiThread so
 * they can be called from a background thread. showData groups the results and hands them, sorted
 * by group key, to a new TableAdapter, while one retry dialog is kept in a field so a new error or
 * a retry tap replaces it.
 */
package com.lorredex.navad.table;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.adapter.TableAdapter;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.model.LeagueTableResponseBean;
import com.lorredex.navad.data.model.TableResultBean;
import com.lorredex.navad.gen;
import com.lorredex.navad.utils.Utils;
import com.lorredex.navad.widget.MultiSwipeRefreshLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class StandingTableActivity extends AppCompatActivity
        implements LeagueTableContract.View {
    private static final String TAG = "StandingTableActivity";

    private MultiSwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private RelativeLayout greenBar;
    /**
     * Null whenever no retry dialog is open; each 500 error dismisses the old dialog before
     * building a new one, so at most one is shown.
     */
    private Dialog retryDialog = null;
    private TextView live;
    private TextView circle;
    private TextView circleBorder;

    private LeagueTablePresenter presenter;
    /**
     * showData runs again on every reload, so this flag keeps the legend footer from being added
     * to the ListView more than once.
     */
    private boolean footerAdded = false;
    /**
     * Read once in onCreate from Preferences; it picks the title text and whether the footer keeps
     * its lost entries.
     */
    private boolean leagueMode;
    private Tracker mTracker;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        leagueMode = Preferences.getInstance().isLeagueMode();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_league_table);
        progressBar = findViewById(R.id.progressBar);
        greenBar = findViewById(R.id.greenBar);
        swipeRefreshLayout = findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setSwipeableChildren(R.id.standing);

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.green_row),
                ContextCompat.getColor(this, R.color.colorAccent), ContextCompat
                        .getColor(this, R.color.colorPrimaryDark));

        // The distance is given in pixels, so a longer pull than the default is needed before
        // onRefresh fires.
        swipeRefreshLayout.setDistanceToTriggerSync(400);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays for one second, is then hidden, and the presenter reloads with
                // force set to true; progress for the reload itself comes through showPreLoader.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        presenter.loadData(true);
                    }
                }, 1000);
            }
        });

        live = findViewById(R.id.live);
        live.setVisibility(View.INVISIBLE);
        TextView title = findViewById(R.id.title);
        title.setText(leagueMode ? R.string.league_table : R.string.table);
        TextView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        circle = findViewById(R.id.circle);
        circleBorder = findViewById(R.id.circle_border);

        NavadApplication application = (NavadApplication) getApplication();
        mTracker = application.getDefaultTracker();
        sendScreenName("Standing");

    }

    public void sendScreenName(String screenName) {
        Log.i(TAG, "Setting screen name: " + screenName);
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Called from showData when a result is temporary. With no network it hides the green bar and
     * reuses showError code 5 to show the connection toast. Otherwise it colours both circle views
     * with the live colour, fades in the border circle and shows the live text and green bar.
     */
    public void showLiveAnim() {
        if (!Utils.isNetworkAvailable(this)) {
            greenBar.setVisibility(View.GONE);
            showError(5);
        } else {
            live.setVisibility(View.VISIBLE);
            int red = getResources().getColor(R.color.table_live);
            circleBorder.setTextColor(red);
            circle.setTextColor(red);
            circleBorder.setVisibility(View.VISIBLE);
            circle.setVisibility(View.VISIBLE);
            AnimationSet fadeIn = Utils.getFadeInAnimation(this);
            circleBorder.startAnimation(fadeIn);
            greenBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is rebuilt on each onStart, so returning to the screen makes a fresh
        // presenter and a new non-forced load.
        presenter = DaggerLeagueTableFragmentComponent.builder()
                .dataRepositoryComponent(((NavadApplication) getApplication())
                        .getDataRepositoryComponent())
                .leagueTablePresenterModule(new LeagueTablePresenterModule(this))
                .build().getLeagueTablePresenter();
        presenter.loadData(false);
    }

    @Override
    public void showError(final int resultCode) {
        if (!isFinishing())
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only code 500, which opens the retry dialog, and code 5, which shows the
                    // no-internet toast, are handled; any other code does nothing.
                    if (resultCode == 500) {
                        // The runnable may run after the activity began finishing, so the check is
                        // repeated here before a dialog is attached to it.
                        if (isFinishing())
                            return;

                        if (retryDialog != null) {
                            retryDialog.dismiss();
                            retryDialog = null;
                        }

                        AlertDialog.Builder alert = new AlertDialog.Builder(
                                StandingTableActivity.this);
                        View dialog = View.inflate(StandingTableActivity.this,
                                R.layout.retry_dialog, null);
                        TextView toastText = dialog.findViewById(R.id.toast_text);
                        toastText.setTypeface(NavadApplication.getInstance().getNormalTypeFace());
                        toastText.setText(getString(R.string.error_webservice_problem));
                        ImageButton toastRetry = dialog.findViewById(R.id.toast_retry);
                        toastRetry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A retry tap closes and forgets the dialog first, so a second
                                // failure of the forced reload can open a fresh one.
                                if (retryDialog != null) {
                                    retryDialog.dismiss();
                                    retryDialog = null;
                                }
                                presenter.loadData(true);
                            }
                        });
                        alert.setView(dialog);
                        alert.setCancelable(true);
                        retryDialog = alert.create();
                        Window window = retryDialog.getWindow();
                        if (window != null) {
                            // The dialog window is centred horizontally at the top, fills the
                            // screen and is pushed 100 pixels down; if the window is null the
                            // dialog is created but never shown.
                            window.setGravity(Gravity.CENTER | Gravity.TOP);
                            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                    WindowManager.LayoutParams.MATCH_PARENT);
                            WindowManager.LayoutParams layoutParams = window.getAttributes();
                            layoutParams.y = 100;
                            window.setAttributes(layoutParams);
                            retryDialog.show();
                        }
                    } else if (resultCode == 5) {
                        gen.showToast(StandingTableActivity.this,
                                R.string.internet_error_desc, true);
                    }
                }
            });
    }

    @Override
    public boolean isInActive() {
        // Lets the presenter skip view callbacks once the activity is finishing.
        return isFinishing();
    }

    @Override
    public void showPreLoader(final boolean active) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (active) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void showData(final LeagueTableResponseBean leagueTableResponseBean) {
        // Checked both before posting and inside the runnable, because the activity may start
        // finishing between the two.
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // The live indicator is needed once, so the scan stops at the first temporary
                // result.
                for (TableResultBean t : leagueTableResponseBean.getTableResultBeen()) {
                    if (t.isTemporary()) {
                        showLiveAnim();
                        break;
                    }
                }
                ListView listView = findViewById(R.id.standing);
                if (!footerAdded) {
                    View footer = LayoutInflater.from(StandingTableActivity.this)
                            .inflate(R.layout.table_footer, null);
                    // Outside league mode the footer hides the lost label and icon and shows the
                    // group winner text on the win entry instead.
                    if (!leagueMode) {
                        footer.findViewById(R.id.lost).setVisibility(View.GONE);
                        footer.findViewById(R.id.lost_icon).setVisibility(View.GONE);
                        TextView win = footer.findViewById(R.id.win);
                        win.setText(getString(R.string.group_winner));
                    }
                    listView.addFooterView(footer);
                    footerAdded = true;
                }
                Map<Integer, List<TableResultBean>> groups =
                        Utils.createStandingMap(leagueTableResponseBean.getTableResultBeen());
                // The map's key order is not relied on: the keys are copied into an int array and
                // sorted ascending, so groups keyed 3, 1 and 2 reach the adapter as [1, 2, 3].
                int[] keys = new int[groups.size()];
                int counter = 0;
                for (Integer k : groups.keySet()) {
                    keys[counter] = k;
                    ++counter;
                }
                Arrays.sort(keys);
                // A new adapter replaces the old one on every load, carrying the grouped rows, the
                // sorted keys and the top and bottom values from the response.
                TableAdapter adapter = new TableAdapter(StandingTableActivity.this, groups,
                        keys, leagueTableResponseBean.getTop(),
                        leagueTableResponseBean.getBottom());
                listView.setAdapter(adapter);
            }
        });
    }
}
