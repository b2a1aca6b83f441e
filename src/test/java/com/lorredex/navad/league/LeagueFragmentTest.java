package com.lorredex.navad.league;

import static com.lorredex.navad.SignedUpUser.api;
import static com.lorredex.navad.SignedUpUser.restore;
import static com.lorredex.navad.StartApp.screenshot;
import static com.lorredex.navad.league.LeagueTestSupport.await;
import static com.lorredex.navad.league.LeagueTestSupport.league;
import static com.lorredex.navad.league.LeagueTestSupport.openLeague;
import static com.lorredex.navad.league.LeagueTestSupport.page;
import static com.lorredex.navad.league.LeagueTestSupport.pager;
import static com.lorredex.navad.league.LeagueTestSupport.pull;
import static com.lorredex.navad.league.LeagueTestSupport.row;
import static com.lorredex.navad.league.LeagueTestSupport.serverMatch;
import static com.lorredex.navad.league.LeagueTestSupport.setMatch;
import static com.lorredex.navad.league.LeagueTestSupport.settle;
import static com.lorredex.navad.league.LeagueTestSupport.signIn;
import static com.lorredex.navad.league.LeagueTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.lorredex.navad.R;
import com.lorredex.navad.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The league tab shows the cup's matches synced from the server (changes) by group and
 * knockout round, opens on the favourite team's group, shows its first-run guide once, and a pull
 * to refresh brings a match's new state into its row; the final's tab shows the podium once the
 * final is played.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LeagueFragmentTest {

    @Test
    public void groupAndRoundTabsOpenOnFavouriteGroupGuideShowsOncePullRefreshesRows() throws Exception {
        // Spain (9) plays in group C; match 21 is Morocco - Spain
        signIn("989120000801", 9, 3);
        try {
            MainActivity main = openLeague("");
            PagerAdapter tabs = pager(main).getAdapter();
            String[] titles = {"A", "B", "C", "D", "E", "F", "G", "H", "1/8", "1/4", "1/2",
                    main.getString(R.string.classification), main.getString(R.string.championship)};
            assertEquals(titles.length, tabs.getCount());
            for (int i = 0; i < titles.length; i++)
                assertEquals(titles[i], tabs.getPageTitle(i).toString());
            assertEquals(2, pager(main).getCurrentItem());
            View row = row(main, 21);
            assertEquals("Spain", text(row, R.id.team1));
            assertEquals("Morocco", text(row, R.id.team2));
            assertEquals("- - -", text(row, R.id.prediction));

            // the guide, until its button closes it, and never again
            await(() -> ShadowDialog.getLatestDialog() != null);
            Dialog guide = ShadowDialog.getLatestDialog();
            assertTrue(guide.isShowing());
            screenshot(guide.getWindow().getDecorView(), new File("target/league-guide.png"));
            guide.findViewById(R.id.ok).performClick();
            assertFalse(guide.isShowing());
            assertFalse(main.getSharedPreferences("com.lorredex.jam21", Context.MODE_PRIVATE).getBoolean("first-run", true));

            // the match goes live on the server; a pull brings its minute and score to the row
            setMatch(21, 2, 0, 1, 30);
            pull((SwipeRefreshLayout) page(main).getView().findViewById(R.id.refresh_layout));
            await(() -> text(row(main, 21), R.id.date).equals(main.getString(R.string.minute) + " 30"));
            assertEquals(View.VISIBLE, row(main, 21).findViewById(R.id.result).getVisibility());
            assertEquals("1 - 0", text(row(main, 21), R.id.result));
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            settle();
            screenshot(main, new File("target/league-tab.png"));

            // the league's view comes anew (as on rotation): the new pager gets its tabs
            LeagueFragment league = league(main);
            main.getSupportFragmentManager().beginTransaction().detach(league).attach(league).commitNow();
            await(() -> pager(main).getAdapter() != null && pager(main).getAdapter().getCount() == titles.length);
        } finally {
            setMatch(21, 1, -1, -1, 0);
        }
    }

    @Test
    public void finalTabShowsThePodiumOnceTheFinalIsPlayed() throws Exception {
        String phone = "989120000806";
        signIn(phone, 1, 1);
        // every match as the server has it now, put back afterwards
        JSONArray before = api("v3/changes?sender=" + phone + "&ts=0").getJSONArray("matchUpdates");
        try {
            // the cup is played in match order, each team1 winning 1 - 0, the final on penalties
            for (int id = 1; id <= 64; id++)
                setMatch(id, 3, 1, 0, 90);
            api("admin/match?id=64&status=3&score1=1&score2=1&fscore1=1&fscore2=1&fscore1p=4&fscore2p=3&minutes=120");
            JSONObject fin = serverMatch(phone, 64), third = serverMatch(phone, 63);
            Map<String, String> names = new HashMap<>();
            JSONArray teams = api("v3/changes?sender=" + phone + "&ts=0").getJSONArray("teamUpdates");
            for (int i = 0; i < teams.length(); i++)
                names.put(String.valueOf(teams.getJSONObject(i).getInt("id")), teams.getJSONObject(i).getString("name"));

            MainActivity main = openLeague("13");
            assertEquals(12, pager(main).getCurrentItem());
            View stage = page(main).getView();
            await(() -> !text(stage, R.id.team1_name).isEmpty());
            assertEquals(names.get(fin.getString("team1")), text(stage, R.id.team1_name));
            assertEquals(names.get(fin.getString("team2")), text(stage, R.id.team2_name));
            assertEquals(names.get(third.getString("team1")), text(stage, R.id.team3_name));
            settle();
            screenshot(main, new File("target/league-podium.png"));

            // the page's view comes anew (as when paged away and back): the podium shows again
            Fragment podium = page(main);
            league(main).getChildFragmentManager().beginTransaction().detach(podium).attach(podium).commitNow();
            await(() -> podium.getView().findViewById(R.id.team1_name) != null && !text(podium.getView(), R.id.team1_name).isEmpty());
        } finally {
            for (int i = 0; i < before.length(); i++)
                restore(before.getJSONObject(i));
        }
    }
}
