/*
 * MainActivity hosts the app's bottom-tab navigation: every tab selection goes through switchTab,
 * which swaps one fragment into R.id.frame and swaps tab titles between their selected and
 * unselected text. Notification payloads arrive from the launch intent in onCreate, from
 * onNewIntent and from live push events in onEvent, and navigate turns them into actions. It
 * parses the JSON into a Message, fills a missing type or action from the application's defaults,
 * and hands the action code to doAction. doAction maps each code to a tab switch, the leaderboard,
 * the favourite-team screen or a match-stats load through MainPresenter, whose showMatchStats
 * callback opens MatchDetailActivity. An accelerometer shake detector jumps to the league tab. The
 * fields dest, currentTab, fromCreate and activityAction carry state between these paths, and the
 * sensor and push listeners are removed in onPause and registered again in onResume.
 */
package com.lorredex.navad.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.PushMessageReceiver;
import com.lorredex.navad.R;
import com.lorredex.navad.callback.MessageCountCallback;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.common.error.callback.ErrorCallback;
import com.lorredex.navad.data.model.LastResults;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.data.model.MatchStatsResponseBean;
import com.lorredex.navad.data.model.message.Message;
import com.lorredex.navad.gen;
import com.lorredex.navad.league.LeagueFragment;
import com.lorredex.navad.league.detail.MatchDetailActivity;
import com.lorredex.navad.main.home.HomeFragmentContainer;
import com.lorredex.navad.main.messages.MessagesFragment;
import com.lorredex.navad.profile.LeaderBoardFragment;
import com.lorredex.navad.profile.ProfileFragment;
import com.lorredex.navad.register.RegisterActivity;
import com.lorredex.navad.utils.Utils;
import com.lorredex.navad.vote.VoteFragment;
import com.lorredex.push.AdpPushClient;
import com.lorredex.push.PushMessage;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;
import com.roughike.bottombar.OnTabSelectListener;

import java.util.Map;

public class MainActivity extends AppCompatActivity implements MainContract.View, MessageCountCallback {
    public static final int REQUEST_CODE = 1;
    private static final String TAG = "MainActivity";
    /**
     * Bundle key under which the BottomBar's own saved state is stored and read back in
     * onRestoreInstanceState.
     */
    private static final String KEY_BOTTOMBARSTATE = "key_bottombarstate";
    /**
     * Bundle key under which onSaveInstanceState writes clearOut.
     */
    private static final String KEY_CLEAR = "key_clear";
    /**
     * Progress Bar
     */
    private ProgressBar progressbar;
    /**
     * -1 means no tab has been shown yet, so switchTab has no previous title to reset; onEvent
     * compares against it to skip badging the messages tab while it is open.
     */
    private int currentTab = -1;
    /**
     * True when onCreate found no notification payload or the activity was brought to front;
     * onStart then selects home. onPause clears it, so later onStart calls run any pending
     * activityAction instead of reloading home.
     */
    private boolean fromCreate = false;
    /**
     * Set by navigate once a notification payload has been handled, and saved with the instance
     * state.
     */
    private boolean clearOut = false;
    /**
     * One-shot destination set by setCurrentTab; the next switchTab copies it into the fragment's
     * "dest_tab" argument and empties it.
     */
    private String dest;
    private BottomBar bottomBar;
    private MainPresenter mMainPresenter;
    /**
     * Snapshot of the bottom bar taken in onPause and onSaveInstanceState, applied again in
     * onResume and onRestoreInstanceState.
     */
    private Parcelable bottomBarState;
    /**
     * Back handler a fragment may install; switchTab clears it so a handler from the tab being
     * left never receives later back presses.
     */
    private BackPress backPress;

    public BackPress getBackPress() {
        return backPress;
    }

    public void setBackPress(BackPress backPress) {
        this.backPress = backPress;
    }

    /**
     * Retry callback for the offline dialog: it reselects the same tab, and the isFinishing check
     * keeps it from committing fragments if the dialog is answered while the activity is closing.
     */
    public ErrorCallback getErrorCallback(final int tabId) {
        return new ErrorCallback() {
            @Override
            public void onCall() {
                if (!isFinishing()) {
                    switchTab(tabId);
                }
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Failures while saving the bar state are printed and ignored, so the rest of the activity
        // state is still saved by the super call above.
        try {
            bottomBarState = bottomBar.onSaveInstanceState();
            outState.putParcelable(KEY_BOTTOMBARSTATE, bottomBarState);
            outState.putBoolean(KEY_CLEAR, clearOut);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            bottomBarState = savedInstanceState.getParcelable(KEY_BOTTOMBARSTATE);
            // Both checks are needed: the bundle may lack the key, and bottomBar is only assigned
            // in onCreate.
            if (bottomBarState != null && bottomBar != null) {
                bottomBar.onRestoreInstanceState(bottomBarState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when activity get started
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: called");
        // The window flag is added before super.onCreate and setContentView; initStatusBar below
        // then supplies the colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
        super.onCreate(savedInstanceState);

        // The presenter is built with the application's data repository component and a module
        // bound to this view; it must exist before navigate sends match actions through
        // getPresenter().
        mMainPresenter = DaggerMainActivityComponent
                .builder()
                .dataRepositoryComponent(((NavadApplication) getApplicationContext()).getDataRepositoryComponent())
                .mainPresenterModule(new MainPresenterModule(this))
                .build()
                .getMainPresenter();

        setContentView(R.layout.activity_main);
        progressbar = findViewById(R.id.progressBar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String mainColor = Preferences.getInstance().getMainColor();
            // An empty main-colour preference falls back to R.color.action_bar; otherwise the
            // stored value is converted by Utils.convertRGB2Hex before Color.parseColor.
            initStatusBar(!mainColor.isEmpty() ? Color.parseColor(Utils.convertRGB2Hex(mainColor)) : ContextCompat.getColor(this, R.color.action_bar));
        }
        mSensorListener = new SensorEventListener() {

            public void onSensorChanged(SensorEvent se) {
                float x = se.values[0];
                float y = se.values[1];
                float z = se.values[2];
                mAccelLast = mAccelCurrent;
                // Magnitude of the acceleration vector, gravity included; about 9.81 for a device
                // at rest.
                mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
                float delta = mAccelCurrent - mAccelLast;
                // Low-pass shake detector: each sample adds the change in total acceleration to
                // 90% of the previous value, so steady readings decay toward 0. Example: resting
                // at 9.81 with mAccel 0, one sample of 45 gives delta 35.19 and trips the 30
                // threshold, which starts the value again from 0; later samples at rest shrink it
                // by 10% each.
                mAccel = mAccel * 0.9f + delta;
                if (mAccel > 30) {
                    mAccel = 0.00f;
                    bottomBar.selectTabWithId(R.id.menu_league);
                    // Besides selecting the tab, the frame is replaced directly with a fresh
                    // LeagueFragment tagged with its class name, the same tag switchTab uses.
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame, new LeagueFragment(), LeagueFragment.class.getCanonicalName()).commit();
                }
            }

            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        //shake detection
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(mSensorListener, mSensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        // Both readings start at standard gravity, so the first sample from a resting device gives
        // a delta near 0 instead of about 9.81.
        mAccel = 0.00f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;

        //setup bottombar
        bottomBar = findViewById(R.id.bottomBar);
        // Home is the tab the bar shows first.
        bottomBar.setDefaultTab(R.id.menu_home);

        int count = bottomBar.getTabCount();
        /**
         * change title font
         */
        Typeface.createFromAsset(getAssets(), "fonts/navad.ttf");
        // Each tab title gets zero padding and a 35sp size because titles are drawn in the
        // fonts/navad.ttf typeface applied after the loop.
        for (int i = 0; i < count; i++) {
            BottomBarTab tab = bottomBar.getTabAtPosition(i);
            TextView titleView = tab.findViewById(R.id.bb_bottom_bar_title);
            titleView.setPadding(0, 0, 0, 0);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
        }
        bottomBar.setTabTitleTypeface("fonts/navad.ttf");
        //set on tab selected listener
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                // Tab selections that arrive while the activity is finishing are dropped, so no
                // fragment transaction is built for a closing activity.
                if (!isFinishing()) {
                    switchTab(tabId);
                }
            }
        });

        Intent intent = getIntent();
        //if activity was not brought to front from the back stack
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0) {
            // A non-empty "data" extra on a fresh launch means the app was opened from a
            // notification. fromCreate then stays false, so onStart does not select home and the
            // posted navigate decides the first screen.
            if (getIntent() != null && getIntent().getExtras() != null && !TextUtils.isEmpty((getIntent().getExtras().getString("data")))) {
                final Bundle bundle = intent.getExtras();
                final String data = bundle.getString("data");
                Log.d(TAG, "onCreate: data: " + data);
                // The payload is removed from the intent, and the loop below logs and removes
                // every other extra, so the intent no longer carries it.
                intent.removeExtra("data");
                Handler handler = new Handler();
                // navigate runs on the main thread 500 ms later, after onCreate has returned and
                // the start and resume callbacks have had time to run.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigate(data);
                    }
                }, 500);

                for (String k : getIntent().getExtras().keySet()) {
                    Log.i(TAG, "Activity.Intent Key " + k + "=" + getIntent().getExtras().get(k));
                    getIntent().removeExtra(k);
                }

            } else {
                // No payload: onStart will load the home tab.
                fromCreate = true;
            }
        } else {
            //activity is already in back stack
            fromCreate = true;
        }

        //setup google analytics
        mTracker = ((NavadApplication) getApplication()).getDefaultTracker();
        sendScreenName("MainScreen");
    }

    private void setBottombarTabText(int tabId, String text) {
        // Tab titles are plain TextViews found by the BottomBar title id inside each tab, so their
        // text can be swapped directly.
        TextView titleView = bottomBar.getTabWithId(tabId).findViewById(R.id.bb_bottom_bar_title);
        titleView.setText(text);
    }

    /**
     * Used for google analytics to set current screen
     *
     * @param name screen name
     */
    public void sendScreenName(String name) {
        Log.i(TAG, "Setting screen name: " + name);
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    /**
     * Used to set status bar color in lollipop and above
     *
     * @param color color to set
     */
    public void initStatusBar(int color) {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Used to change current tab
     *
     * @param tabId selected tab id
     */
    private void switchTab(@IdRes int tabId) {
        // Steps run in a set order: drop the old back handler, hand over dest once, reset the
        // previous tab's title, then record and fill the new tab. Messages is the only tab built
        // without a network check. When offline nothing is added to the transaction, so the commit
        // changes nothing.
        backPress = null;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // Example: doAction("P/n") calls setCurrentTab(menu_prediction, "n"), so dest is "n" here;
        // VoteFragment gets dest_tab="n" and dest becomes "". Home and profile fragments are
        // created without this bundle.
        if (!TextUtils.isEmpty(dest)) {
            bundle.putString("dest_tab", dest);
            dest = "";
        }
        if (currentTab != -1) {
            // The tab being left gets its unselected title back before currentTab is overwritten.
            updatePreviousTab(currentTab);
        }
        // The selected tab is the current one even when offline, so its selected title is reset
        // when the user leaves it.
        currentTab = tabId;
        switch (tabId) {
            case R.id.menu_home: //if home tab is selected replace frame with new HomeFragmentContainer
                setBottombarTabText(tabId, getString(R.string.home_icon_selected));
                // When offline the frame is left as is; the error callback retries this same
                // tab.
                if (!Utils.isNetworkAvailable(this)) {
                    showInternetError(getErrorCallback(tabId));
                } else {
                    ft.replace(R.id.frame, new HomeFragmentContainer());
                    currentTab = R.id.menu_home;
                }
                break;
            case R.id.menu_league:
                //if league tab is selected replace frame with new LeagueFragment
                setBottombarTabText(tabId, getString(R.string.match_list_icon_selected));
                if (!Utils.isNetworkAvailable(this)) {
                    showInternetError(getErrorCallback(tabId));
                } else {
                    if (!TextUtils.isEmpty(dest)) {
                        bundle.putString("dest_tab", dest);
                        dest = "";
                    }
                    LeagueFragment fragment = new LeagueFragment();
                    fragment.setArguments(bundle);
                    ft.replace(R.id.frame, fragment, LeagueFragment.class.getCanonicalName());
                    currentTab = R.id.menu_league;
                }
                break;
            case R.id.menu_prediction:
                setBottombarTabText(tabId, "0");
                if (!Utils.isNetworkAvailable(this)) {
                    showInternetError(getErrorCallback(tabId));
                } else {
                    VoteFragment f = new VoteFragment();
                    f.setArguments(bundle);
                    ft.replace(R.id.frame, f);
                    currentTab = R.id.menu_prediction;
                }
                break;
            case R.id.menu_message:
                setBottombarTabText(tabId, "Z");
                ft.replace(R.id.frame, new MessagesFragment(), MessagesFragment.class.getCanonicalName());
                currentTab = R.id.menu_message;
                break;
            case R.id.menu_profile:
                setBottombarTabText(tabId, "3");
                if (!Utils.isNetworkAvailable(this)) {
                    showInternetError(getErrorCallback(tabId));
                } else {
                    Fragment profileFragment = new ProfileFragment();
                    ft.replace(R.id.frame, profileFragment, ProfileFragment.class.getCanonicalName());
                    currentTab = R.id.menu_profile;
                }
                break;
        }

        if (!isFinishing()) {
            ft.commit();
        }
    }

    /**
     * Called to update previously selected tab icon<br>
     * Used for custom title font<br>
     * resets previous tab icon to only show icon
     *
     * @param currentTab tab id to update
     */
    private void updatePreviousTab(int currentTab) {
        // Only the five known tab ids change text; any other id leaves the title as it was.
        TextView titleView = bottomBar.getTabWithId(currentTab).findViewById(R.id.bb_bottom_bar_title);
        switch (currentTab) {
            case R.id.menu_home:
                titleView.setText(getString(R.string.home_icon));
                break;
            case R.id.menu_league:
                titleView.setText(getString(R.string.match_list_icon));
                break;
            case R.id.menu_prediction:
                titleView.setText("P");
                break;
            case R.id.menu_message:
                titleView.setText("J");
                break;
            case R.id.menu_profile:
                titleView.setText("O");
                break;
        }

    }

    @Override
    public void onResponse(final int count) {
        // The count callback may arrive off the main thread, so the badge is set on the UI thread,
        // and only while the activity is not finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Log.d(TAG, "getNewMessagesCount: count= " + count);
                    updateBadge(R.id.menu_message, count);
                }
            }
        });
    }

    @Override
    public void onFailure(int resultcode) {
        // A failed count request only logs; the badge keeps its last value.
        Log.d(TAG, "onFailure: resultCode: " + resultcode);
    }


    /**
     * Implemented by fragments that need the back key; installed through setBackPress.
     */
    public interface BackPress {
        void onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back goes first to a fragment's handler, then returns to the home tab, and only from
        // home does the default behaviour run. Example: on the profile tab with no handler, the
        // first press selects home and the second leaves the activity.
        if (backPress != null) {
            backPress.onBackPressed();
        } else {
            //if current tab is not home switch to home tab
            if (bottomBar != null && bottomBar.getCurrentTabId() != R.id.menu_home) {
                bottomBar.selectTabWithId(R.id.menu_home);
            } else {
                super.onBackPressed();
            }
        }
    }


    public void onEvent(PushMessage message) {
        // Only non-live push messages are badged here; the listener is attached in onResume and
        // detached in onPause, so this runs only while the activity is in front.
        if (message != null && !message.isLive() && !isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentTab != R.id.menu_message) {
                        // setBadgeCount sets the badge to 1 rather than adding 1, so several
                        // messages in a row still show 1.
                        updateBadge(R.id.menu_message, 1);
                    }
                    Log.d(TAG, "run: onEvent");
                }
            });
        }
    }

    protected void onStart() {
        super.onStart();
        // fromCreate decides between loading home and running an action that navigate deferred
        // because the presenter was missing; the action is cleared so it runs once.
        if (fromCreate) {
            //load homeFragmentContainer
            bottomBar.selectTabWithId(R.id.menu_home);
        } else {
            if (!TextUtils.isEmpty(activityAction)) {
                Utils.doAction(this, activityAction);
                activityAction = null;
            }
        }
    }

    /**
     * Used to update badge count on a tab (updated from chabok)
     *
     * @param tabId  tab id
     * @param count  count value
     */
    private void updateBadge(int tabId, int count) {
        // Expects a tab with this id to exist in the bar.
        final BottomBarTab tab = bottomBar.getTabWithId(tabId);
        tab.setBadgeCount(count);
    }

    /**
     * remove current badge on tab
     *
     * @param tabId tab id to remove current badge from it
     */
    public void removeBadge(int tabId) {
        final BottomBarTab tab = bottomBar.getTabWithId(tabId);
        tab.removeBadge();
    }

    public boolean shouldAskPermissions() {
        // True from API 23 on, where permissions are granted at run time.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent: called, TaskId: " + getTaskId());
        // Two extra flags are handled. The reload flag refreshes the messages list only if that
        // fragment is currently visible.
        if (intent.getBooleanExtra("RELOAD_MESSAEGS", false)) {
            Log.d(TAG, "onNewIntent: reload");
            intent.removeExtra("RELOAD_MESSAEGS");
            MessagesFragment messagesFragment = (MessagesFragment) getSupportFragmentManager().findFragmentByTag(MessagesFragment.class.getCanonicalName());
            if (messagesFragment != null && messagesFragment.isVisible()) {
                messagesFragment.loadData();
            }
        } else if (intent.getBooleanExtra("CHABOK_NOTIFICATION", false)) {
            Log.d(TAG, "onNewIntent: chabok");
            if (intent != null && intent.getExtras() != null) {
                final Bundle bundle = intent.getExtras();
                final String data = bundle.getString("data");
                boolean live = bundle.getBoolean("live");
                intent.removeExtra("data");
                if (!TextUtils.isEmpty(data)) {
                    if (currentTab == R.id.menu_message && bottomBar != null) {
                        bottomBar.selectTabWithId(R.id.menu_message);
                    }
                    Handler handler = new Handler();

                    // Live payloads go through navigate after 500 ms. Other payloads reload a
                    // visible messages list, or else select the messages tab after 500 ms.
                    if (live) {
                        //notification comes with action
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                navigate(data);
                            }
                        }, 500);
                    } else {
                        //no actions only show in messages fragment
                        MessagesFragment messagesFragment = (MessagesFragment) getSupportFragmentManager().findFragmentByTag(MessagesFragment.class.getCanonicalName());
                        if (messagesFragment != null && messagesFragment.isVisible()) {
                            messagesFragment.loadData();
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bottomBar.selectTabWithId(R.id.menu_message);
                                }
                            }, 500);
                        }
                    }
                }
            }
        }
    }

    private void navigate(String data) {
        // Marks that a notification payload has been acted on; onSaveInstanceState stores it.
        clearOut = true;
        try {
            if (!TextUtils.isEmpty(data)) {
                Message message = new Gson().fromJson(data, Message.class);
                Map<String, Object> defaults = NavadApplication.getInstance().getDefaults();
                // Key "0" holds the general defaults. A message with no type takes that type; a
                // typed message with its own entry in the map switches to that entry's defaults.
                PushMessageReceiver.Default defaultObj = (PushMessageReceiver.Default) defaults.get("0"); // set public defaults
                String type = message.getType();
                if (TextUtils.isEmpty(type)) {
                    type = defaultObj.getType();
                } else if (defaults.containsKey(type)) {
                    defaultObj = (PushMessageReceiver.Default) defaults.get(type);
                }
                String action = message.getAction();
                // An empty action or the literal text "null" is replaced by the chosen default
                // action.
                if (TextUtils.isEmpty(action) || "null".equalsIgnoreCase(action)) {
                    action = defaultObj.getAction();
                }
                // Type "4" always opens the messages tab without looking at the action.
                if ("4".equalsIgnoreCase(type)) {
                    bottomBar.selectTabWithId(R.id.menu_message);
                } else {
                    action = PushMessageReceiver.checkActionValidity(action);
                    Log.d(TAG, "navigate: action: " + action);
                    if (!TextUtils.isEmpty(action)) {
                        // Match actions need the presenter; if it is missing the action is stored
                        // in activityAction, which the next onStart with fromCreate false runs
                        // through Utils.doAction. Example: {"type":"7","action":"M/42"} reaches
                        // doAction when the presenter exists.
                        if (action.startsWith("M") && getPresenter() == null) {
                            activityAction = action;
                        } else {
                            doAction(action);
                        }
                    } else if ("11".equalsIgnoreCase(type)) {
                        // When the checked action comes back empty, the messages tab is opened
                        // whatever the type.
                        bottomBar.selectTabWithId(R.id.menu_message);
                    } else {
                        bottomBar.selectTabWithId(R.id.menu_message);
                    }
                }
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }

    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: TaskId: " + getTaskId());
        // Registers the shake listener and the push listener that onPause removes, and reapplies
        // the bar state onPause captured.
        mSensorManager.registerListener(mSensorListener, mSensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        if (bottomBarState != null) {
            bottomBar.onRestoreInstanceState(bottomBarState);
        }
        Log.d(TAG, "onResume: currentTab: " + currentTab);
        // Push messages reach onEvent while the activity is in front.
        AdpPushClient.get().addListener(this);
    }

    public void setCurrentTab(int id, String destination) {
        if (!isFinishing()) {
            Log.d(TAG, "setCurrentTab: id: " + id);
            // dest is stored before the tab is selected because switchTab, called from the tab
            // listener, reads and clears it.
            dest = destination;
            bottomBar.selectTabWithId(id);
        }
    }

    public void gotoLeaderBoardFragment() {
        // When offline, the retry callback calls this method again, which checks the network anew.
        if (!Utils.isNetworkAvailable(this)) {
            showInternetError(new ErrorCallback() {
                @Override
                public void onCall() {
                    gotoLeaderBoardFragment();
                }
            });
        } else {
            // The leaderboard is added on top of whatever fragment fills the frame, not swapped
            // in, and is tagged with its class name.
            LeaderBoardFragment fragment = new LeaderBoardFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.frame, fragment, LeaderBoardFragment.class.getCanonicalName())
                    .commit();
        }
    }

    @Override
    public void showProgress(boolean active) {
        if (active) {
            progressbar.setVisibility(View.VISIBLE);
        } else {
            progressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isInActive() {
        // Lets the presenter skip view updates once the activity is finishing.
        return isFinishing();
    }

    @Override
    public void showMatchStats(final MatchStatsResponseBean data, final Match match, final LastResults lastResults) {
        // Runs on the UI thread because the presenter may deliver results from another thread; the
        // bundle keys are the ones MatchDetailActivity is sent here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MainActivity.this, MatchDetailActivity.class);
                Bundle args = new Bundle();
                args.putParcelable("key-match-data", match);
                args.putParcelable("key-match-stats-data", data);
                args.putSerializable("lastResults", lastResults);
                Log.d(TAG, "getMatchDetails: test");
                intent.putExtras(args);
                MainActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void showError(int error) {
        // Codes -1, 5 and 500 each pick their own toast text; any other code shows the generic
        // data error.
        if (error == -1) {
            gen.showToast(this, R.string.loading_error, true);
        } else if (error == 5) {
            gen.showToast(this, R.string.internet_error_desc, true);
        } else if (error == 500) {
            gen.showToast(this, R.string.error_internal_server_error, true);
        } else {
            gen.showToast(this, R.string.error_getting_data, true);
        }

    }

    @Override
    public void showInternetError(ErrorCallback errorCallback) {
        Utils.showInternetError(this, errorCallback);
    }

    @Override
    public void showServerError(ErrorCallback errorCallback) {
        Utils.showServerError(this, errorCallback);
    }

    public MainPresenter getPresenter() {
        return mMainPresenter;
    }

    protected void onPause() {
        // Clearing fromCreate means coming back to this activity does not reload home. The bar
        // state is captured here for onResume, and both listeners are detached.
        fromCreate = false;
        mSensorManager.unregisterListener(mSensorListener);
        bottomBarState = bottomBar.onSaveInstanceState();
        AdpPushClient.get().removeListener(this);
        Log.d(TAG, "onPause: called");
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: called");
    }

    private float mAccel; // acceleration apart from gravity
    private float mAccelCurrent;// current acceleration including gravity
    private float mAccelLast; // last acceleration including gravity
    private SensorManager mSensorManager;

    private SensorEventListener mSensorListener;
    /**
     * Match action held by navigate until onStart because the presenter was missing when it
     * arrived.
     */
    private String activityAction;
    private Tracker mTracker;


    public void doAction(String action) {
        Log.d(TAG, "doAction: , action: " + action);
        // One-character codes select a screen directly; longer codes must have the form
        // root/destination. Letters are compared ignoring case, and an unknown code does nothing.
        if (!TextUtils.isEmpty(action) && !isFinishing()) {
            String root;
            String dest;
            int length = action.length();
            if (length == 1) {
                if ("W".equalsIgnoreCase(action)) {
                    setCurrentTab(R.id.menu_league, "");
                } else if ("H".equalsIgnoreCase(action)) {
                    setCurrentTab(R.id.menu_home, "");
                } else if ("L".equalsIgnoreCase(action)) {
                    gotoLeaderBoardFragment();
                } else if ("F".equalsIgnoreCase(action)) {
                    gotoFavTeamSelect();
                } else if ("G".equalsIgnoreCase(action)) {
                    setCurrentTab(R.id.menu_league, "");
                }
            } else {
                // Example: "W/3" gives root "W" and destination "3"; "M/42" gives a match id of
                // 42, and the presenter later calls showMatchStats with the loaded data.
                String[] parts = action.split("/");
                root = parts[0];
                dest = parts[1];
                if ("P".equalsIgnoreCase(root)) {
                    if ("n".equalsIgnoreCase(dest)) {
                        setCurrentTab(R.id.menu_prediction, "n");
                    } else if ("w".equalsIgnoreCase(dest)) {
                        setCurrentTab(R.id.menu_prediction, "w");
                    } else if ("a".equalsIgnoreCase(dest)) {
                        setCurrentTab(R.id.menu_prediction, "a");
                    }
                } else if ("M".equalsIgnoreCase(root)) {
                    int matchId = Integer.valueOf(dest);
                    getPresenter().loadMatchStatsById(matchId);
                } else if ("W".equalsIgnoreCase(root)) {
                    if (!Preferences.getInstance().isLeagueMode()) {
                        // When league mode is off, the destination index is shifted by 7: "W/3"
                        // selects the league tab with dest "10", while in league mode it stays
                        // "3".
                        dest = String.valueOf(Integer.valueOf(dest) + 7);
                    }
                    setCurrentTab(R.id.menu_league, dest);
                } else if ("G".equalsIgnoreCase(root)) {
                    setCurrentTab(R.id.menu_league, dest);
                }
            }
        }
    }

    public void gotoFavTeamSelect() {
        // The wizard state is saved in preferences before RegisterActivity starts with key_state
        // "state_set_fav".
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("key_state", "state_set_fav");
        Preferences.getInstance().setWizardState("favteam");
        startActivity(intent);
    }
}
