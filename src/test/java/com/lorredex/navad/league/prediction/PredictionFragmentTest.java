/*
 * Predicts scores from a week page of the league list. After two predictions are seeded through
 * api, the test taps rows' prediction boxes, waits for the sheet about that match with sheetAbout,
 * sets the two wheels and sends. Each send is checked where it lands: the toast, the row's text,
 * the server's stored match and the local database. Match 23 is changed on the server and the
 * network is dropped to reach the late and offline cases, and the finally block resets match 23.
 */
package com.lorredex.navad.league.prediction;

import static com.lorredex.navad.SignedUpUser.api;
import static com.lorredex.navad.StartApp.screenshot;
import static com.lorredex.navad.league.LeagueTestSupport.await;
import static com.lorredex.navad.league.LeagueTestSupport.openLeague;
import static com.lorredex.navad.league.LeagueTestSupport.page;
import static com.lorredex.navad.league.LeagueTestSupport.row;
import static com.lorredex.navad.league.LeagueTestSupport.serverMatch;
import static com.lorredex.navad.league.LeagueTestSupport.setMatch;
import static com.lorredex.navad.league.LeagueTestSupport.settle;
import static com.lorredex.navad.league.LeagueTestSupport.shown;
import static com.lorredex.navad.league.LeagueTestSupport.signIn;
import static com.lorredex.navad.league.LeagueTestSupport.text;
import static com.lorredex.navad.league.LeagueTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * A score predicted in the prediction sheet (two wheels, preset to the old prediction) is
 * sent to the server, saved locally and shown on the row, and the next unpredicted match's sheet
 * opens; a late prediction is refused with its message, and offline the sheet shows the error.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PredictionFragmentTest {
    private static final String PHONE = "989120000802";

    @Test
    public void predictionIsSentSavedShownThenNextOpensLateIsRefusedOfflineShowsError() throws Exception {
        // group D (France 13): matches 7, 8, 23, 24, 39, 40; 7 and 8 predicted earlier
        signIn(PHONE, 13, 4);
        // Body 21 on match 7 is the old prediction the sheet presets.
        api("v3/pred?sender=" + PHONE + "&votingId=7&body=21");
        api("v3/pred?sender=" + PHONE + "&votingId=8&body=11");
        try {
            MainActivity main = openLeague("");
            Fragment week = page(main);
            // Body 21 is shown as "1 - 2", so its first digit appears on the right.
            assertEquals("1 - 2", text(row(main, 7), R.id.prediction));

            row(main, 7).findViewById(R.id.prediction).performClick();
            PredictionFragment sheet = sheetAbout(week, 7);
            WheelView left = sheet.getView().findViewById(R.id.left_team_goals);
            WheelView right = sheet.getView().findViewById(R.id.right_team_goals);
            // The wheels are preset from body 21: right wheel 2, left wheel 1.
            assertEquals(2, right.getCurrentItem());
            assertEquals(1, left.getCurrentItem());
            settle();
            screenshot(sheet.getDialog().getWindow().getDecorView(), new File("target/prediction-sheet.png"));

            // France 3 - 0 Australia
            right.setCurrentItem(3);
            // Right 3 and left 0 are sent as pred1 3 and pred2 0, and the row shows them left then
            // right as "0 - 3".
            left.setCurrentItem(0);
            sheet.getView().findViewById(R.id.send_action).performClick();
            await(() -> shown(main, R.string.success_pred).equals(toast()));
            await(() -> "0 - 3".equals(text(row(main, 7), R.id.prediction)));
            assertEquals(3, serverMatch(PHONE, 7).getInt("pred1"));
            assertEquals(0, serverMatch(PHONE, 7).getInt("pred2"));
            // The local database copy is awaited on its own, apart from the server and the row.
            await(() -> NavadApplication.getInstance().getDatabaseHelper().getMatch(7).getPred1() == 3);

            // 8 has a prediction: the next sheet is 23's (France - Peru)
            PredictionFragment next = sheetAbout(week, 23);
            // The first sheet has closed once the next one opened.
            assertFalse(sheet.isAdded());

            // 23 kicked off meanwhile: the server refuses, the sheet says so and closes
            setMatch(23, 2, 0, 0, 5);
            next.getView().findViewById(R.id.send_action).performClick();
            await(() -> shown(main, R.string.error_pred_fail_late).equals(toast()));
            await(() -> !next.isAdded());
            // "- - -" means no prediction, and the server keeps pred1 at -1.
            assertEquals("- - -", text(row(main, 23), R.id.prediction));
            assertEquals(-1, serverMatch(PHONE, 23).getInt("pred1"));

            // offline, sending only tells so
            row(main, 24).findViewById(R.id.prediction).performClick();
            PredictionFragment offline = sheetAbout(week, 24);
            ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the send fails without changing the server's pred1 for match
            // 24.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            offline.getView().findViewById(R.id.send_action).performClick();
            assertEquals(shown(main, R.string.internet_error_desc), toast());
            // The same sheet is still open after the failed send.
            assertSame(offline, sheet(week));
            assertEquals(-1, serverMatch(PHONE, 24).getInt("pred1"));
        } finally {
            setMatch(23, 1, -1, -1, 0);
        }
    }

    /** Waits for the week page's prediction sheet about that match, its wheels and buttons ready. */
    private static PredictionFragment sheetAbout(Fragment week, int matchId) {
        // The match is read once from the local database for its team names.
        Match match = NavadApplication.getInstance().getDatabaseHelper().getMatch(matchId);
        // Matching both team names tells this match's sheet apart from a previous sheet that is
        // still on screen.
        await(() -> sheet(week) != null && sheet(week).getView().findViewById(R.id.buttons).getVisibility() == View.VISIBLE
                && text(sheet(week).getView(), R.id.pred_team1).equals(match.getTeam1Name())
                && text(sheet(week).getView(), R.id.pred_team2).equals(match.getTeam2Name()));
        return sheet(week);
    }

    private static PredictionFragment sheet(Fragment week) {
        // Skips listed fragments that are no longer added or have no view.
        for (Fragment f : week.getChildFragmentManager().getFragments())
            if (f instanceof PredictionFragment && f.isAdded() && f.getView() != null)
                return (PredictionFragment) f;
        return null;
    }
}
