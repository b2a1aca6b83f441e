/*
 * Tests the leaderboard overlay that the profile tab's rank and points rows open. The server's own
 * leaderboard reply is fetched beside the app, and the overlay's rows are checked against it in
 * order. Before that, an offline tap shows a retry dialog that opens the overlay once the network
 * is back. A second test leaves the overlay before its failed request is handled on the UI thread,
 * and expects no overlay to remain.
 */
package com.lorredex.navad.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorredex.navad.R;
import com.lorredex.navad.SignedUpUser;
import com.lorredex.navad.StartApp;
import com.lorredex.navad.common.Preferences;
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
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The leaderboard overlay, opened from the user card: the top ranks and the ranks around
 * the user as the server has them, the user's rows marked; the placeholder while nobody has points.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LeaderBoardFragmentTest {
    /**
     * Match id that both users predict and whose result is then set.
     */
    private static final int MATCH = 45;
    private SignedUpUser user;

    @After
    public void tearDown() throws Exception {
        if (user != null) {
            user.tearDown();
        }
    }

    @Test
    public void leaderboardShowsTheServersRanksWithTheUsersMarked() throws Exception {
        user = new SignedUpUser("09121101001", "Leila", "Rahimi", 9, 0);
        // the user predicts the right goal difference, another user the exact score
        SignedUpUser.api("v3/register?sender=989121101002&name=Omid&family=Navaei&gender=1&birth=3");
        SignedUpUser.api("v3/pred?sender=989121101002&votingId=" + MATCH + "&body=10&did=null");
        SignedUpUser.api("v3/pred?sender=" + user.user + "&votingId=" + MATCH + "&body=21&did=null");
        // before the first result nobody is ranked (the case of a new server: other tests'
        // results may already have ranked users)
        boolean nobodyRanked = ranks().getJSONArray("topRanks").length() == 0;

        MainActivity main = user.launch().get();
        // Waits until a main colour is stored before going to the profile tab.
        user.push.await(() -> !Preferences.getInstance().getMainColor().isEmpty());
        main.findViewById(R.id.menu_profile).performClick();
        user.push.await(() -> main.findViewById(R.id.rankContainer) != null);

        // offline, the rank opens a retry instead; the retry opens the leaderboard once back online
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored; a null active network makes the app
        // see itself offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.rankContainer).performClick();
        user.push.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.internet_error_desc),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.toast_text)).getText().toString());
        // While offline, the tap opens the retry dialog and no overlay.
        assertEquals(null, overlay(main));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ShadowDialog.getLatestDialog().findViewById(R.id.toast_retry).performClick();
        // The hidden progress bar shows the load has finished.
        user.push.await(() -> overlay(main) != null && !overlay(main).findViewById(R.id.progressBar).isShown());
        assertEquals(main.getString(R.string.leader_b_title), text(overlay(main), R.id.title));
        // Exactly one of placeholder and list is shown, following the earlier server reply.
        assertEquals(nobodyRanked, overlay(main).findViewById(R.id.noPoint).isShown());
        assertEquals(!nobodyRanked, overlay(main).findViewById(R.id.list) != null);
        main.onBackPressed();
        user.push.await(() -> overlay(main) == null);

        // after the match both have points: the rows follow the server's reply, the user's marked
        user.result(MATCH, "status=3&score1=1&score2=0");
        // Fetched just before the tap, so the app receives the same ranks the test compares
        // against.
        JSONObject ranks = ranks();
        main.findViewById(R.id.pointsContainer).performClick();
        user.push.await(() -> overlay(main) != null && overlay(main).findViewById(R.id.list) != null);
        StartApp.screenshot(main, new File("target/leaderboard.png"));
        assertFalse(overlay(main).findViewById(R.id.noPoint).isShown());
        ListView list = overlay(main).findViewById(R.id.list);
        JSONArray top = ranks.getJSONArray("topRanks"), mine = ranks.getJSONArray("myRanks");
        // Top ranks, one separator row, then the user's ranks: with 3 top and 2 own rows, 6
        // children, the separator at index 3.
        assertEquals(top.length() + 1 + mine.length(), list.getChildCount());
        int marked = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Maps row to reply entry: with 3 top ranks, row 2 is top[2], row 3 the separator
            // (null), row 4 mine[0].
            JSONObject leader = i < top.length() ? top.getJSONObject(i)
                    : i > top.length() ? mine.getJSONObject(i - top.length() - 1) : null;
            if (leader == null) {
                assertEquals("", text(row, R.id.name) + text(row, R.id.rank) + text(row, R.id.point));
                continue;
            }
            // A leader with an empty name is listed by mobile number.
            assertEquals(leader.getString("name").isEmpty() ? leader.getString("mobile") : leader.getString("name"),
                    text(row, R.id.name));
            assertEquals(String.valueOf(leader.getInt("rank")), text(row, R.id.rank));
            assertEquals(String.valueOf(leader.getInt("points")), text(row, R.id.point));
            boolean me = leader.getBoolean("me");
            // Only the user's rows carry this background colour, and every one of them does.
            assertEquals(me, ((ColorDrawable) row.getBackground()).getColor() == Color.parseColor("#B8E8CD"));
            if (me) {
                marked++;
                assertEquals("Leila Rahimi", text(row, R.id.name));
                assertEquals("7", text(row, R.id.point));
            }
        }
        // The user may appear in both the top and the own ranks, so at least one marked row is
        // required.
        assertTrue(marked >= 1);
        // the back button closes it
        overlay(main).findViewById(R.id.back).performClick();
        user.push.await(() -> overlay(main) == null);
    }

    @Test
    public void leavingBeforeAFailedLeaderboardIsShownKeepsTheApp() throws Exception {
        // no profile on the API server: the leaderboard request fails
        user = new SignedUpUser("09121101003");
        MainActivity main = user.launch().get();
        // Opened directly rather than from the profile tab, as this user has no server profile for
        // the tab to show.
        main.gotoLeaderBoardFragment();
        main.getSupportFragmentManager().executePendingTransactions();
        // the failure waits for the UI thread; back is pressed before it runs
        while (ShadowLog.getLogsForTag("LeaderBoardFragment").isEmpty()) {
            Thread.sleep(20);
        }
        // A short pause before pressing back.
        Thread.sleep(100);
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        // Running the main looper lets the pending failure handler execute after the fragment has
        // been removed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, overlay(main));
    }

    private JSONObject ranks() throws Exception {
        // The server's leaderboard for this user, queried directly with the same sender id the app
        // uses.
        return SignedUpUser.api("v3/leaderBoard?sender=" + user.user);
    }

    private static View overlay(MainActivity main) {
        android.support.v4.app.Fragment fragment = main.getSupportFragmentManager()
                .findFragmentByTag(LeaderBoardFragment.class.getCanonicalName());
        return fragment == null ? null : fragment.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
