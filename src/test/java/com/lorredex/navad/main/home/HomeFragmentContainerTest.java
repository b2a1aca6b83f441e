package com.lorredex.navad.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.SignedUpUser;
import com.lorredex.navad.StartApp;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.league.LeagueTestSupport;
import com.lorredex.navad.league.prediction.PredictionFragment;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.main.MediaPlayerActivity;
import com.lorredex.navad.main.cards.FavTeamFragment;
import com.lorredex.navad.vote.VoteFragment;
import com.lorredex.push.PushTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The home tab of a signed-up user, its cards filled from the API stand-in's home data
 * (which the admin URLs steer: a poll, a live match, a decided cup), the live stream opening the
 * player, and a failing home call offering a retry.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeFragmentContainerTest {
    private SignedUpUser user;

    @After
    public void tearDown() throws Exception {
        if (user != null) {
            user.tearDown();
        }
    }

    @Test
    public void cardsOfASignedUpUserAndTheLiveStreamOpenThePlayer() throws Exception {
        user = new SignedUpUser("09120007201", "Test", "User", 6, 9);
        SignedUpUser.api("admin/poll/open?desc=Who+scores+first&options=Mexico,Germany");
        user.result(44, "status=2&minutes=12");
        JSONObject server = SignedUpUser.api("v3/home?sender=" + user.user);
        MainActivity main = user.start().get();
        View home = SignedUpUser.homeFragment(main).getView();
        StartApp.screenshot(main, new File("target/home.png"));

        SliderLayout slider = home.findViewById(R.id.slider);
        assertEquals(server.getJSONArray("slider").getJSONObject(0).getString("title"), slider.getCurrentSlider().getDescription());

        // champion picked: its team and the points the pick is worth
        View champion = home.findViewById(R.id.championTeam);
        assertEquals("Spain", text(champion, R.id.champ_team));
        assertEquals(main.getString(R.string.champion_point, server.getJSONObject("tournament").getJSONObject("champion").getInt("mPoint")),
                text(champion, R.id.point));
        assertFalse(champion.findViewById(R.id.select_champ).isShown());

        View body = home.findViewById(R.id.body);
        assertEquals("09120007201", text(body, R.id.phone));
        assertEquals("0", text(body, R.id.voteCount));
        assertEquals("0", text(body, R.id.totalPoint));
        assertEquals("-", text(body, R.id.myRank));
        assertTrue(body.findViewById(R.id.favTeamFlag).isShown());
        assertFalse(body.findViewById(R.id.plus).isShown());

        // the favourite team's next match, with its prediction box opening the prediction sheet
        JSONObject next = server.getJSONObject("tournament").getJSONObject("favMatch");
        assertEquals(next.getString("team1Name"), text(body, R.id.team1));
        assertEquals(next.getString("team2Name"), text(body, R.id.team2));
        assertEquals(String.format(main.getString(R.string.prediction_holder), "-", "-"), text(body, R.id.prediction));
        body.findViewById(R.id.prediction).performClick();
        user.push.await(() -> sheet(main) != null && sheet(main).isAdded());

        View player = home.findViewById(R.id.playerCard);
        assertTrue(player.isShown());
        player.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(server.getString("live"), started.getStringExtra("live"));

        // the open poll, not voted yet; its button opens the vote tab
        View vote = home.findViewById(R.id.voteCard);
        assertEquals("Who scores first", text(vote, R.id.question));
        vote.findViewById(R.id.btn).performClick();
        user.push.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof VoteFragment);
    }

    @Test
    public void aFailingHomeCallOffersRetryThatShowsHomeOnceTheServerKnowsTheUser() throws Exception {
        // signed up in the app, but the server does not know the user yet (404)
        user = new SignedUpUser("09120007202");
        MainActivity main = user.launch().get();
        user.push.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.error_internal_server_error), ((TextView) dialog.findViewById(R.id.toast_text)).getText().toString());

        SignedUpUser.signUp(user.user, "Test", "User", 0, 0);
        dialog.findViewById(R.id.toast_retry).performClick();
        user.push.await(() -> SignedUpUser.homeFragment(main) != null);
        assertFalse(dialog.isShowing());
        View home = SignedUpUser.homeFragment(main).getView();
        // no champion yet: the card asks for one; no favourite team: the user card offers one
        View champion = home.findViewById(R.id.championTeam);
        assertTrue(champion.findViewById(R.id.select_champ).isShown());
        assertTrue(champion.findViewById(R.id.who_is).isShown());
        assertTrue(home.findViewById(R.id.body).findViewById(R.id.plus).isShown());
        assertFalse(home.findViewById(R.id.body).findViewById(R.id.favTeamFlag).isShown());
    }

    @Test
    public void homeShowsWhenTheChampionsResultsCannotBeRead() throws Exception {
        user = new SignedUpUser("09120007205", "Test", "User", 0, 3);
        // no league table to read them from, as after an update from an old version (the SMS step
        // that makes it is skipped)
        NavadApplication.getInstance().getDatabaseHelper().dropUserLeagueTable(new PushTestSupport.Result());
        MainActivity main = user.start().get();
        View champion = SignedUpUser.homeFragment(main).getView().findViewById(R.id.championTeam);
        assertTrue(champion.findViewById(R.id.title).isShown());
        assertFalse(champion.findViewById(R.id.select_champ).isShown());
    }

    @Test
    public void aRebuiltHomeViewShowsEachCardOnce() throws Exception {
        user = new SignedUpUser("09120007206", "Test", "User", 6, 9);
        MainActivity main = user.start().get();
        HomeFragment home = SignedUpUser.homeFragment(main);
        // the view rebuilt while the fragment stays, as on a return from the back stack
        home.getFragmentManager().beginTransaction().detach(home).commitNow();
        home.getFragmentManager().beginTransaction().attach(home).commitNow();
        assertEquals(1, ((ViewGroup) home.getView().findViewById(R.id.championTeam)).getChildCount());
        assertEquals(2, ((ViewGroup) home.getView().findViewById(R.id.body)).getChildCount());
    }

    @Test
    public void onceTheCupIsDecidedTheChampionCardShowsWinnerOrLoserAndALostFavouriteTeamIsOffered() throws Exception {
        user = new SignedUpUser("09120007203", "Test", "User", 0, 1);
        SignedUpUser.signUp("09120007204", "Test", "User", 4, 2);
        // as the team selection leaves it after a change of favourite team
        Preferences.getInstance().setShowLostFavTeam(true);
        SignedUpUser.login("09120007203");
        // every match won by the team with the lower id: team 1 takes the cup, 2 loses in the
        // knockouts, 4 stays in its group
        for (int id = 1; id <= 64; id++) {
            JSONObject match = SignedUpUser.api("admin/match?id=" + id);
            boolean first = Integer.parseInt(match.getString("team1")) < Integer.parseInt(match.getString("team2"));
            user.result(id, "status=3&score1=" + (first ? 1 : 0) + "&score2=" + (first ? 0 : 1));
        }
        MainActivity main = user.start().get();
        View champion = SignedUpUser.homeFragment(main).getView().findViewById(R.id.championTeam);
        assertEquals(2, Preferences.getInstance().getChampTeamState());
        assertTrue(champion.findViewById(R.id.title).isShown());
        assertEquals("Brazil", text(champion, R.id.champ_team));
        assertFalse(champion.findViewById(R.id.select_champ).isShown());
        assertEquals(0, ((ViewGroup) SignedUpUser.homeFragment(main).getView().findViewById(R.id.lostFavTeam)).getChildCount());

        // the other user, by a pull to refresh
        SignedUpUser.login("09120007204");
        HomeFragment old = SignedUpUser.homeFragment(main);
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        LeagueTestSupport.pull((SwipeRefreshLayout) tab.getView().findViewById(R.id.refresh_layout));
        user.push.await(() -> SignedUpUser.homeFragment(main) != null && SignedUpUser.homeFragment(main) != old);
        View home = SignedUpUser.homeFragment(main).getView();
        champion = home.findViewById(R.id.championTeam);
        assertEquals(main.getString(R.string.lost_champion), text(champion, R.id.who_is));
        // picks are closed, so no new champion is offered
        assertFalse(champion.findViewById(R.id.select_champ).isShown());
        View lost = home.findViewById(R.id.lostFavTeam);
        assertTrue(lost.findViewById(R.id.select_new).isShown());
        lost.findViewById(R.id.no).performClick();
        assertFalse(lost.findViewById(R.id.select_new).isShown());
        assertFalse(Preferences.getInstance().getShowLostFavTeam());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static PredictionFragment sheet(MainActivity main) {
        for (Fragment card : SignedUpUser.homeFragment(main).getChildFragmentManager().getFragments()) {
            if (card instanceof FavTeamFragment) {
                for (Fragment f : card.getChildFragmentManager().getFragments()) {
                    if (f instanceof PredictionFragment) {
                        return (PredictionFragment) f;
                    }
                }
            }
        }
        return null;
    }
}
