/*
 * Runs MainActivity as a signed-up user made by SignedUpUser, whose push client also drives the
 * test's waits. Nearly every check after an action is polled through user.push.await until the
 * frame's fragment or a view reaches the expected state. The tests cover the bottom-bar tabs,
 * offline retry, back and shake, the action codes handled by Utils.doAction, and push messages.
 * Messages are tested both while the app runs, where the receiver starts MainActivity again and
 * the test hands that intent back through newIntent, and from notification intents, including on a
 * cold start. Helpers read the shown fragment, tab titles and badges, started intents, stored
 * messages and notification intents.
 */
package com.lorredex.navad.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.SignedUpUser;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.data.model.message.Message;
import com.lorredex.navad.league.LeagueFragment;
import com.lorredex.navad.league.detail.MatchDetailActivity;
import com.lorredex.navad.main.home.HomeFragmentContainer;
import com.lorredex.navad.main.messages.MessagesFragment;
import com.lorredex.navad.profile.LeaderBoardFragment;
import com.lorredex.navad.profile.ProfileFragment;
import com.lorredex.navad.register.RegisterActivity;
import com.lorredex.navad.register.TeamSelectFragment;
import com.lorredex.navad.utils.Utils;
import com.lorredex.navad.vote.VoteFragment;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The main screen of a signed-up user: the bottom-bar tabs, offline retry, back and shake; the
 * action codes of deep links; push messages arriving while the app runs and opened from their
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Created in each test, and tearDown releases it when the test got that far.
     */
    private SignedUpUser user;

    @After
    public void tearDown() throws Exception {
        if (user != null) {
            user.tearDown();
        }
    }

    @Test
    public void tabsSwitchOfflineOffersRetryBackGoesHomeThenExitsAndAShakeOpensTheLeague() {
        SensorManager sensors = (SensorManager) NavadApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before the screen starts, so the sensor exists when the
        // activity looks for it.
        shadowOf(sensors).addSensor(accelerometer);
        user = new SignedUpUser("09120007101", "Test", "User", 8, 0);
        ActivityController<MainActivity> controller = user.start();
        MainActivity main = controller.get();
        BottomBar bar = main.findViewById(R.id.bottomBar);

        tap(bar, R.id.menu_league, LeagueFragment.class);
        // The selected league tab shows the selected form of its title, while the unselected home
        // tab shows its plain title.
        assertEquals(main.getString(R.string.match_list_icon_selected), title(bar, R.id.menu_league));
        assertEquals(main.getString(R.string.home_icon), title(bar, R.id.menu_home));
        tap(bar, R.id.menu_prediction, VoteFragment.class);
        tap(bar, R.id.menu_message, MessagesFragment.class);
        tap(bar, R.id.menu_profile, ProfileFragment.class);
        tap(bar, R.id.menu_home, HomeFragmentContainer.class);

        // offline: the tab stays as it was and a retry is offered, which works once online again
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        bar.getTabWithId(R.id.menu_league).performClick();
        // Idles the main looper so the retry dialog is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        assertEquals(main.getString(R.string.internet_error_desc), ((TextView) retry.findViewById(R.id.toast_text)).getText().toString());
        // While offline the switch doesn't happen, so home is still in the frame.
        assertTrue(frame(main) instanceof HomeFragmentContainer);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        retry.findViewById(R.id.toast_retry).performClick();
        // With the network restored, retry completes the switch to the league.
        user.push.await(() -> frame(main) instanceof LeagueFragment);

        main.onBackPressed();
        user.push.await(() -> frame(main) instanceof HomeFragmentContainer);
        // Back from another tab both shows home and selects its tab.
        assertEquals(R.id.menu_home, bar.getCurrentTabId());

        // a shake: one reading far above gravity
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, 45}).setTimestamp(1).build());
        user.push.await(() -> frame(main) instanceof LeagueFragment);
        // The shake selects the league tab as well as showing it.
        assertEquals(R.id.menu_league, bar.getCurrentTabId());

        main.onBackPressed();
        user.push.await(() -> frame(main) instanceof HomeFragmentContainer);
        assertFalse(main.isFinishing());
        // Back while home is shown finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void actionCodesOpenTheScreensTheyName() throws Exception {
        user = new SignedUpUser("09120007102", "Test", "User", 7, 0);
        MainActivity main = user.start().get();

        // outside league mode a week is shifted by 7 tabs
        action(main, "W/2", LeagueFragment.class);
        // W/2 becomes tab 2 + 7 = 9, G/3 keeps 3, and a bare W sets no tab.
        assertEquals("9", frame(main).getArguments().getString("dest_tab"));
        action(main, "G/3", LeagueFragment.class);
        assertEquals("3", frame(main).getArguments().getString("dest_tab"));
        action(main, "W", LeagueFragment.class);
        assertNull(frame(main).getArguments().getString("dest_tab"));
        // P/w, P/a and P/n pick the vote pager's pages 0, 1 and 2.
        action(main, "P/w", VoteFragment.class);
        assertEquals(0, ((ViewPager) frame(main).getView().findViewById(R.id.viewPager)).getCurrentItem());
        action(main, "P/a", VoteFragment.class);
        assertEquals(1, ((ViewPager) frame(main).getView().findViewById(R.id.viewPager)).getCurrentItem());
        action(main, "P/n", VoteFragment.class);
        assertEquals(2, ((ViewPager) frame(main).getView().findViewById(R.id.viewPager)).getCurrentItem());
        action(main, "H", HomeFragmentContainer.class);

        Utils.doAction(main, "L");
        // The leaderboard is looked up by a tag equal to its class's canonical name, not in the
        // frame.
        user.push.await(() -> main.getSupportFragmentManager().findFragmentByTag(LeaderBoardFragment.class.getCanonicalName()) != null);

        Utils.doAction(main, "F");
        Intent teams = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), teams.getComponent().getClassName());
        // F starts the registration screen in its set-favourite state.
        assertEquals("state_set_fav", teams.getStringExtra("key_state"));

        // the favourite team's next match, kept by the home tab
        int matchId = SignedUpUser.api("v3/home?sender=" + user.user).getJSONObject("tournament").getJSONObject("favMatch").getInt("id");
        Utils.doAction(main, "M/" + matchId);
        Intent detail = nextStarted();
        assertEquals(MatchDetailActivity.class.getName(), detail.getComponent().getClassName());
        // M with that id starts the detail screen carrying the Match with the same id.
        assertEquals(matchId, ((Match) detail.getParcelableExtra("key-match-data")).getId());
    }

    @Test
    public void aPushMessageArrivingWhileTheAppRunsIsKeptBadgedAndReloadsTheMessages() throws Exception {
        user = new SignedUpUser("09120007103", "Test", "User", 0, 0);
        ActivityController<MainActivity> controller = user.start();
        MainActivity main = controller.get();
        BottomBar bar = main.findViewById(R.id.bottomBar);

        user.push.publish(new JSONObject().put("id", "arrive1-" + user.user).put("body", "Kick-off soon")
                .put("data", new JSONObject().put("type", "2").put("title", "Kick-off").put("action", "G/2")));
        // The receiver asks for MainActivity with a reload flag. Robolectric only records that
        // start, so the test delivers it as a new intent.
        controller.newIntent(reload());
        // Badge 1 stands for the one unread message.
        assertEquals("1", badge(bar.getTabWithId(R.id.menu_message)));
        List<Message> kept = messages();
        assertEquals(1, kept.size());
        assertEquals("Kick-off", kept.get(0).getTitle());
        assertEquals("Kick-off soon", kept.get(0).getText());
        // The stored message takes its title and action from data and its text from body.
        assertEquals("G/2", kept.get(0).getAction());

        tap(bar, R.id.menu_message, MessagesFragment.class);
        RecyclerView list = frame(main).getView().findViewById(R.id.list);
        user.push.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Opening the messages tab clears the badge.
        assertEquals("", badge(bar.getTabWithId(R.id.menu_message)));

        // on the messages tab the list reloads, without a badge
        user.push.publish(new JSONObject().put("id", "arrive2-" + user.user).put("body", "Half time")
                .put("data", new JSONObject().put("type", "0").put("title", "Score")));
        controller.newIntent(reload());
        // While the messages tab is open, the arrival reloads the list to two items and no badge
        // comes back.
        user.push.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("", badge(bar.getTabWithId(R.id.menu_message)));
    }

    @Test
    public void aNotificationOpensTheScreenItsActionNames() throws Exception {
        user = new SignedUpUser("09120007104", "Test", "User", 0, 0);
        ActivityController<MainActivity> controller = user.start();
        MainActivity main = controller.get();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        // Both messages ask for a notification, but only the second is marked live.
        user.push.publish(new JSONObject().put("id", "note1-" + user.user).put("body", "Group B draw").put("notify", true)
                .put("alertTitle", "Results").put("alertText", "Group B draw")
                .put("data", new JSONObject().put("type", "2").put("action", "G/2")));
        user.push.publish(new JSONObject().put("id", "note2-" + user.user).put("body", "Winners are out").put("notify", true).put("live", true)
                .put("alertTitle", "Poll").put("alertText", "Winners are out")
                .put("data", new JSONObject().put("type", "10").put("action", "P/w")));
        user.push.await(() -> shadowOf(notifications).getAllNotifications().size() == 2);
        Intent results = tapped(notifications, "Group B draw");
        Intent winners = tapped(notifications, "Winners are out");
        // Intents from these notifications carry this boolean extra set to true.
        assertTrue(results.getBooleanExtra("CHABOK_NOTIFICATION", false));

        // while the app runs: a live message follows its action, another opens the messages
        controller.newIntent(new Intent(winners));
        // Idles 500 ms so delayed handling of the new intent can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        user.push.await(() -> frame(main) instanceof VoteFragment);
        // The live message follows its P/w action to the vote pager's first page.
        assertEquals(0, ((ViewPager) frame(main).getView().findViewById(R.id.viewPager)).getCurrentItem());
        controller.newIntent(new Intent(results));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The non-live message opens the messages tab rather than following G/2.
        user.push.await(() -> frame(main) instanceof MessagesFragment);
        controller.pause().stop().destroy();

        // from a cold start the action is followed too, and the payload is used up
        MainActivity cold = user.launch(new Intent(results)).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        user.push.await(() -> frame(cold) instanceof LeagueFragment);
        // On a cold start the non-live message does follow G/2: tab "2", since G codes are not
        // shifted.
        assertEquals("2", frame(cold).getArguments().getString("dest_tab"));
        // The "data" extra is removed once handled, so it can't be acted on again.
        assertNull(cold.getIntent().getStringExtra("data"));
    }

    /** The team list also runs on the main screen: champion mode, the stored pick marked. */
    @Test
    public void theTeamListHostedByTheMainScreenShowsTheChampionPick() throws Exception {
        user = new SignedUpUser("09120007105", "Test", "User", 8, 3);
        MainActivity main = user.start().get();
        TeamSelectFragment teams = new TeamSelectFragment();
        Bundle args = new Bundle();
        // Champion mode goes in through the arguments before the commit.
        args.putBoolean("champion_mode", true);
        teams.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame, teams).commit();
        // Waits until the list has drawn at least one row.
        user.push.await(() -> teams.getView() != null && ((ListView) teams.getView().findViewById(R.id.list)).getChildCount() > 0);
        assertEquals(main.getString(R.string.champion), main.getTitle().toString());
        assertEquals(main.getString(R.string.confirm), ((TextView) teams.getView().findViewById(R.id.action)).getText().toString());
    }

    private void tap(BottomBar bar, int tab, Class<? extends Fragment> shows) {
        bar.getTabWithId(tab).performClick();
        // The activity is taken from the bar's context.
        user.push.await(() -> shows.isInstance(frame((MainActivity) bar.getContext())));
    }

    private void action(MainActivity main, String code, Class<? extends Fragment> shows) {
        // The wait needs a new fragment instance, since a plain class check would pass too early
        // when the same class is already shown, as with LeagueFragment for W/2 then G/3.
        Fragment before = frame(main);
        Utils.doAction(main, code);
        user.push.await(() -> frame(main) != before && shows.isInstance(frame(main)) && frame(main).getView() != null);
    }

    private static Fragment frame(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static String title(BottomBar bar, int tab) {
        // bb_bottom_bar_title is the tab's title view.
        return ((TextView) bar.getTabWithId(tab).findViewById(R.id.bb_bottom_bar_title)).getText().toString();
    }

    /** The count the tab's badge shows, "" without one. */
    private static String badge(BottomBarTab tab) {
        for (int i = 0; i < tab.getChildCount(); i++) {
            // Any other TextView child is taken as the badge, and a tab without one gives "".
            if (tab.getChildAt(i) instanceof TextView && tab.getChildAt(i).getId() != R.id.bb_bottom_bar_title) {
                return ((TextView) tab.getChildAt(i)).getText().toString();
            }
        }
        return "";
    }

    /** Waits for the message receiver to bring the main screen to the front with a reload. */
    private Intent reload() {
        Intent reload = nextStarted();
        assertEquals(MainActivity.class.getName(), reload.getComponent().getClassName());
        // Only a start of MainActivity carrying the message-reload flag counts.
        assertTrue(reload.getBooleanExtra("RELOAD_MESSAEGS", false));
        return reload;
    }

    /** Waits for the next activity that the app starts. */
    private Intent nextStarted() {
        // getNextStartedActivity removes what it returns, so the lambda keeps each poll's intent
        // for after the wait.
        AtomicReference<Intent> started = new AtomicReference<>();
        user.push.await(() -> {
            started.set(shadowOf(NavadApplication.getInstance()).getNextStartedActivity());
            return started.get() != null;
        });
        return started.get();
    }

    private static List<Message> messages() {
        final List<Message> kept = new ArrayList<>();
        // The list is returned right after the call, so the caller's checks only pass when the
        // repository answers before returning. A failure leaves the list empty.
        NavadApplication.getInstance().getDataRepositoryComponent().getDataRepository().getMessages(
                new com.lorredex.navad.callback.GetMessageCallback() {
                    @Override
                    public void onResponse(List<Message> messages) {
                        kept.addAll(messages);
                    }

                    @Override
                    public void onFailure(int resultcode) {
                    }
                });
        return kept;
    }

    /** The intent the notification with that text starts when tapped. */
    private static Intent tapped(NotificationManager notifications, String text) {
        // Finds the notification by its content text and returns the intent saved in its
        // PendingIntent, which is what a tap would start.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (text.equals(String.valueOf(shadowOf(n).getContentText()))) {
                return shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        // Fails the test if no notification has that text.
        throw new AssertionError("no notification " + text);
    }
}
