/*
 * Tests the match detail screen against the server. It seeds other users' predictions and earlier
 * results with api and setMatch, opens the league list, taps a row and builds MatchDetailActivity
 * from the intent the list started for a result. Later views are read by id, with await for
 * anything loaded late and texts to collect every text under an id. The first test also predicts
 * through the match card's sheet, hands the screen's result back to the list and destroys the
 * screen; the second opens knockout matches whose teams aren't decided yet. A finally block
 * restores the matches the first test changed.
 */
package com.lorredex.navad.league.detail;

import static com.lorredex.navad.SignedUpUser.api;
import static com.lorredex.navad.StartApp.screenshot;
import static com.lorredex.navad.league.LeagueTestSupport.await;
import static com.lorredex.navad.league.LeagueTestSupport.openLeague;
import static com.lorredex.navad.league.LeagueTestSupport.row;
import static com.lorredex.navad.league.LeagueTestSupport.setMatch;
import static com.lorredex.navad.league.LeagueTestSupport.settle;
import static com.lorredex.navad.league.LeagueTestSupport.shown;
import static com.lorredex.navad.league.LeagueTestSupport.signIn;
import static com.lorredex.navad.league.LeagueTestSupport.text;
import static com.lorredex.navad.league.LeagueTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorredex.navad.R;
import com.lorredex.navad.league.prediction.PredictionFragment;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.main.cards.FavTeamFragment;
import com.lorredex.navad.widget.wheel.WheelView;
import com.lorredex.push.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A match's detail screen, opened from its row, shows the venue, the top predictions with
 * their shares, the teams' last results and the match card, whose prediction box predicts; back
 * returns the new prediction to the list. Teams not known yet show their groups' standings
 * (round of 16) or the matches they come from.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MatchDetailActivityTest {
    private static final String PHONE = "989120000803";

    @Test
    public void detailShowsVenueTopPredictionsLastResultsAndPredictsFromItsMatchCard() throws Exception {
        // group E: 25 Argentina - Croatia at Azadi Stadium; 9 and 10 played; three others predicted 25
        signIn(PHONE, 17, 5);
        // Three other users register and predict match 25: two send body 21 and one sends 10.
        // Their senders differ only in the digit taken from p[0].
        for (String[] p : new String[][]{{"1", "21"}, {"2", "21"}, {"3", "10"}}) {
            api("v3/register?sender=98912000080" + p[0] + "3");
            api("v3/pred?sender=98912000080" + p[0] + "3&votingId=25&body=" + p[1]);
        }
        // setMatch changes matches 9 and 10 on the server, so the finally block puts them back
        // even when an assertion fails.
        try {
            setMatch(9, 3, 2, 0, 90);
            setMatch(10, 3, 1, 1, 90);
            MainActivity main = openLeague("");
            ShadowActivity.IntentForResult opened = open(main, 25);
            // The controller is kept so the screen can be destroyed later and its push listener
            // checked.
            ActivityController<MatchDetailActivity> controller = Robolectric.buildActivity(MatchDetailActivity.class, opened.intent).setup();
            MatchDetailActivity detail = controller.get();
            // The match card joins the screen later than the other cards, so it is awaited before
            // anything is read.
            await(() -> card(detail) != null && card(detail).getView() != null);

            ViewGroup body = detail.findViewById(R.id.body);
            assertEquals("Azadi Stadium", text(body, R.id.venue_txt));
            assertEquals("Tehran", text(body, R.id.city_txt));
            LinearLayout top = body.findViewById(R.id.list);
            assertEquals(2, top.getChildCount());
            // Two of the three predictions are body 21. They are shown as "1 - 2" with count 2 and
            // share 2/3 = 66.7, rounded to 67 with the Arabic percent sign. The single body 10
            // comes second as "0 - 1".
            assertEquals("1 - 2", text(top.getChildAt(0), R.id.desc));
            assertEquals("2", text(top.getChildAt(0), R.id.count));
            assertEquals("67\u066a", text(top.getChildAt(0), R.id.percent));
            assertEquals("0 - 1", text(top.getChildAt(1), R.id.desc));
            // Only the leading total of 3 predictions is checked, so the words after it don't
            // matter.
            assertTrue(text(body, R.id.count).startsWith("3 "));
            // If the count is not the two last results, the failure message lists the titles
            // found.
            assertEquals(texts(body, R.id.title).toString(), 2, texts(body, R.id.title).size());
            settle();
            screenshot(body, new File("target/match-detail.png"));

            // the match card's prediction box: offline it only tells so, online it predicts 1 - 1
            FavTeamFragment card = card(detail);
            card.getView().findViewById(R.id.prediction).performClick();
            // The sheet is a child fragment of the card, and its buttons turn visible once it is
            // ready.
            await(() -> sheet(card) != null && sheet(card).getView().findViewById(R.id.buttons).getVisibility() == View.VISIBLE);
            PredictionFragment sheet = sheet(card);
            ConnectivityManager connectivity = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            // The current network is saved so it can be put back. A null active network makes the
            // app treat itself as offline.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            sheet.getView().findViewById(R.id.send_action).performClick();
            // Offline, the send only shows the internet error toast.
            assertEquals(shown(main, R.string.internet_error_desc), toast());
            shadowOf(connectivity).setActiveNetworkInfo(network);
            ((WheelView) sheet.getView().findViewById(R.id.right_team_goals)).setCurrentItem(1);
            ((WheelView) sheet.getView().findViewById(R.id.left_team_goals)).setCurrentItem(1);
            sheet.getView().findViewById(R.id.send_action).performClick();
            await(() -> "1 - 1".equals(text(card.getView(), R.id.prediction)));

            // back: the list's row shows it
            detail.findViewById(R.id.back).performClick();
            assertTrue(detail.isFinishing());
            // Back finishes the screen with RESULT_OK and a weekId extra. The -1 default makes a
            // missing extra fail the next check.
            assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
            assertEquals(5 + 64, shadowOf(detail).getResultIntent().getIntExtra("weekId", -1));
            // Robolectric doesn't deliver results between activities, so the test passes the
            // detail screen's result to the list itself.
            shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
            await(() -> "1 - 1".equals(text(row(main, 25), R.id.prediction)));
            // gone, the screen no longer listens to the push client
            controller.destroy();
            // Destroying the screen must remove it from the push event bus.
            assertFalse(EventBus.getDefault().isRegistered(detail));

            // opened without the stats: the last results still show
            Intent bare = new Intent(opened.intent);
            // A copy of the opening intent without the stats extra. The last results are counted
            // right after setup, with no wait.
            bare.removeExtra("key-match-stats-data");
            MatchDetailActivity noStats = Robolectric.buildActivity(MatchDetailActivity.class, bare).setup().get();
            assertEquals(2, texts(noStats.findViewById(R.id.body), R.id.title).size());
        } finally {
            // Restores the two matches even if the test failed midway.
            setMatch(9, 1, -1, -1, 0);
            setMatch(10, 1, -1, -1, 0);
        }
    }

    @Test
    public void undecidedTeamsShowTheirGroupsStandingsOrTheMatchesTheyComeFrom() throws Exception {
        signIn("989120000813", 17, 5);
        // round of 16 (tab 9): 49 is A1 - B2
        MainActivity main = openLeague("9");
        // Match 49's teams are not known yet, so the screen shows both groups' standings with one
        // header per group.
        MatchDetailActivity detail = Robolectric.buildActivity(MatchDetailActivity.class, open(main, 49).intent).setup().get();
        await(() -> texts(detail.findViewById(R.id.body), R.id.header_title).size() == 2);
        List<String> groups = texts(detail.findViewById(R.id.body), R.id.header_title);
        // Each header is the group string plus a letter: A for the first team and B for the
        // second.
        assertEquals(main.getString(R.string.group) + " A", groups.get(0));
        assertEquals(main.getString(R.string.group) + " B", groups.get(1));
        assertEquals("Azadi Stadium", text(detail.findViewById(R.id.body), R.id.venue_txt));
        settle();
        screenshot(detail, new File("target/match-detail-standings.png"));
        detail.findViewById(R.id.back).performClick();

        // quarter finals (tab 10): 57 is W49 - W50
        main.setCurrentTab(R.id.menu_league, "10");
        await(() -> row(main, 57) != null);
        MatchDetailActivity feeders = Robolectric.buildActivity(MatchDetailActivity.class, open(main, 57).intent).setup().get();
        // Each team's container holds the match that team comes from.
        await(() -> feeder(feeders, R.id.team1_card) != null && feeder(feeders, R.id.team2_card) != null);
        assertEquals("49", text(feeder(feeders, R.id.team1_card), R.id.match_id));
        assertEquals("50", text(feeder(feeders, R.id.team2_card), R.id.match_id));
        assertEquals("Azadi Stadium", text(feeders.findViewById(R.id.body), R.id.venue_txt));
        settle();
        screenshot(feeders, new File("target/match-detail-feeders.png"));
    }

    /** Taps the match's row and waits for the detail screen it asks for. */
    private static ShadowActivity.IntentForResult open(MainActivity main, int matchId) {
        row(main, matchId).performClick();
        // A one-element array lets the lambda keep the intent it polled.
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        await(() -> (opened[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        // Fails early if the row started anything but the detail screen.
        assertEquals(MatchDetailActivity.class.getName(), opened[0].intent.getComponent().getClassName());
        return opened[0];
    }

    /** The match card, added half a second after the other cards. */
    private static FavTeamFragment card(MatchDetailActivity detail) {
        Fragment f = detail.getSupportFragmentManager().findFragmentById(R.id.first);
        // Null both before the card is added and while another fragment sits in R.id.first.
        return f instanceof FavTeamFragment ? (FavTeamFragment) f : null;
    }

    private static View feeder(MatchDetailActivity detail, int container) {
        Fragment f = detail.getSupportFragmentManager().findFragmentById(container);
        // Null until the fragment and its view both exist, so await can poll it.
        return f == null || f.getView() == null ? null : f.getView();
    }

    private static PredictionFragment sheet(FavTeamFragment card) {
        // Only an added fragment with a view counts, so a sheet that was removed but is still
        // listed is skipped.
        for (Fragment f : card.getChildFragmentManager().getFragments())
            if (f instanceof PredictionFragment && f.isAdded() && f.getView() != null)
                return (PredictionFragment) f;
        return null;
    }

    /** The texts of every view with that id under root. */
    private static List<String> texts(View root, int id) {
        // Depth-first with the root checked first, so the list follows layout order.
        List<String> found = new ArrayList<>();
        if (root.getId() == id && root instanceof android.widget.TextView)
            found.add(((android.widget.TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        return found;
    }
}
