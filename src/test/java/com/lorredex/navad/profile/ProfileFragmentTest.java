/*
 * Drives MainActivity as a signed-up user under Robolectric and compares the profile tab's views
 * with the JSON that the same API server returns. The first test predicts, finishes and syncs two
 * matches, then walks the tab through an offline retry, cup mode and league mode. The second test
 * holds the database helper's monitor so the chart's background work stalls, leaves the tab, and
 * then checks that the stalled thread ends without an uncaught exception. Both tests keep their
 * user in a field so that tearDown can remove it and switch league mode back off whatever the
 * outcome.
 */
package com.lorredex.navad.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.SignedUpUser;
import com.lorredex.navad.StartApp;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.league.LeagueTestSupport;
import com.lorredex.navad.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The profile tab: the user card from the home data, then the points chart (cup mode) or
 * the points and ranks of each week (league mode).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileFragmentTest {
    /**
     * Null until a test builds its user, so tearDown skips the user cleanup if construction
     * failed.
     */
    private SignedUpUser user;

    @After
    public void tearDown() throws Exception {
        // League mode is a server-wide switch, so it is turned off after every test, even one that
        // failed after turning it on, and the next test starts in cup mode.
        SignedUpUser.api("admin/leagueMode?value=false");
        if (user != null) {
            user.tearDown();
        }
    }

    @Test
    public void profileShowsTheUserCardAndThePointsChartOrTheWeeks() throws Exception {
        user = new SignedUpUser("09121401001", "Nima", "Jafari", 11, 0);
        // one exact prediction (10 points), one wrong; both matches finished and synced
        SignedUpUser.api("v3/pred?sender=" + user.user + "&votingId=46&body=21&did=null");
        SignedUpUser.api("v3/pred?sender=" + user.user + "&votingId=47&body=00&did=null");
        // The results are set only after both predictions exist, and sync runs before home and
        // chart are read, so the expected values come from the same state the tab loads.
        user.result(46, "status=3&score1=2&score2=1");
        user.result(47, "status=3&score1=1&score2=0");
        SignedUpUser.sync();
        JSONObject tournament = SignedUpUser.api("v3/home?sender=" + user.user).getJSONObject("tournament");
        JSONObject chart = SignedUpUser.api("v3/chart?sender=" + user.user);

        MainActivity main = user.launch().get();
        // The main colour is filled in only after the home data is stored, so the league-mode
        // check that follows reads stored data rather than the defaults.
        user.push.await(() -> !Preferences.getInstance().getMainColor().isEmpty());
        assertFalse(Preferences.getInstance().isLeagueMode());

        // offline, the tab offers a retry, which opens it once back online
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real connection can be restored before the retry is tapped.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.menu_profile).performClick();
        user.push.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The settings button belongs to the profile fragment, so its absence shows the tab did
        // not open while offline.
        assertEquals(null, main.findViewById(R.id.setting));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ShadowDialog.getLatestDialog().findViewById(R.id.toast_retry).performClick();

        // the user card and, in cup mode, the chart of points won and lost
        user.push.await(() -> main.findViewById(R.id.totalPoint) != null && main.findViewById(R.id.total_point) != null);
        StartApp.screenshot(main, new File("target/profile-cup.png"));
        // The id's first two characters are replaced by a single 0; for an id such as 989121401001
        // this gives 09121401001.
        assertEquals("0" + user.user.substring(2), text(main, R.id.phone));
        assertEquals("10", text(main, R.id.totalPoint));
        assertEquals(String.valueOf(tournament.getInt("rank")), text(main, R.id.myRank));
        assertEquals(String.format(main.getString(R.string.total_points), chart.getInt("points")), text(main, R.id.total_point));
        assertTrue(main.findViewById(R.id.chart_layout).isShown());
        assertFalse(main.findViewById(R.id.gray_donut).isShown());

        // league mode, which the home data brings once the server runs a league: the weeks instead
        SignedUpUser.api("admin/leagueMode?value=true");
        main.findViewById(R.id.menu_home).performClick();
        user.push.await(() -> main.findViewById(R.id.refresh_layout) != null);
        LeagueTestSupport.pull((SwipeRefreshLayout) main.findViewById(R.id.refresh_layout));
        user.push.await(() -> Preferences.getInstance().isLeagueMode());
        main.findViewById(R.id.menu_profile).performClick();
        user.push.await(() -> main.findViewById(R.id.viewPager) != null && weekRows(main) != null);
        StartApp.screenshot(main, new File("target/profile-league.png"));
        // The chart's total is gone in league mode; only the weeks' views are present.
        assertEquals(null, main.findViewById(R.id.total_point));
        JSONObject weeks = SignedUpUser.api("v3/weeks?sender=" + user.user + "&offset=1");
        assertEquals("2", text(main, R.id.myPredictions));
        assertEquals(" / 64", text(main, R.id.totalMatch));
        // Commas are stripped because the view groups thousands, for example 1,234 against the
        // server's 1234.
        assertEquals(String.valueOf(weeks.getInt("totalPreds")), text(main, R.id.totalPreds).replace(",", ""));
        // the pager opens on its last page: the newest weeks, as the server's first page has them
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        JSONArray points = weeks.getJSONArray("points");
        ListView rows = weekRows(main);
        // getChildCount counts only rows that are laid out, so this check holds while every week
        // fits on the 640dp-high screen of the config.
        assertEquals(points.length(), rows.getChildCount());
        String[] labels = main.getResources().getStringArray(R.array.numbers);
        for (int i = 0; i < points.length(); i++) {
            JSONObject week = points.getJSONObject(i);
            View row = rows.getChildAt(i);
            // Weeks are numbered from 1, so week 1 takes labels[0].
            assertEquals(labels[week.getInt("week") - 1], text(row, R.id.week));
            assertEquals(String.valueOf(week.getInt("point")), text(row, R.id.point));
            // A rank of 0 or below is shown as a dash, and only rank 1 shows the icon.
            assertEquals(week.getInt("rank") > 0 ? String.valueOf(week.getInt("rank")) : "-", text(row, R.id.rank));
            assertEquals(week.getInt("rank") == 1, row.findViewById(R.id.icon).isShown());
        }
    }

    @Test
    public void leavingBeforeThePointsChartArrivesKeepsTheApp() throws Exception {
        user = new SignedUpUser("09121401002", "Nima", "Jafari", 11, 0);
        MainActivity main = user.launch().get();
        user.push.await(() -> !Preferences.getInstance().getMainColor().isEmpty());
        // the chart's reply waits for the local points, held here until the user has left the tab
        Thread[] chart = new Thread[1];
        AtomicReference<Throwable> crash = new AtomicReference<>();
        synchronized (NavadApplication.getInstance().getDatabaseHelper()) {
            main.findViewById(R.id.menu_profile).performClick();
            // Scans every live thread's stack for a frame in getEarnedPoints; that thread is the
            // chart's worker, blocked while this block holds the monitor.
            user.push.await(() -> {
                for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
                    for (StackTraceElement frame : thread.getValue())
                        if (frame.getMethodName().equals("getEarnedPoints"))
                            chart[0] = thread.getKey();
                return chart[0] != null;
            });
            // Installed before the monitor is released, so any exception the worker throws after
            // the tab is gone is captured instead of lost.
            chart[0].setUncaughtExceptionHandler((thread, e) -> crash.set(e));
            main.findViewById(R.id.menu_home).performClick();
            // Runs the tab switch to completion on the main looper while the worker is still
            // blocked.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Leaving the synchronized block lets the worker go on; the join waits up to ten seconds
        // for it before crash is checked.
        chart[0].join(10000);
        assertEquals(null, crash.get());
    }

    /** The week list of the pager's current page, once it has rows. */
    private static ListView weekRows(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            ListView list = page.findViewById(R.id.list);
            // the page in view is the one at the pager's scroll position
            if (list != null && list.getChildCount() > 0 && page.getLeft() == pager.getScrollX()) {
                return list;
            }
        }
        // Null while no page in view has rows yet, which is why callers poll it through
        // push.await.
        return null;
    }

    /**
     * Throws if the id is missing or is not a TextView; row views are searched only within their
     * own subtree.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
