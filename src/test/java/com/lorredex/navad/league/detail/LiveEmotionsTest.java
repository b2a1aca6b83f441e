/*
 * Drives a live match's detail screen end to end: it signs in, registers the push client, makes
 * match 27 live, stores one other watcher's feeling on the server, then builds the detail screen
 * from the intent the league row starts. The emotion card's numbers arrive asynchronously, so each
 * check after an action goes through await, which runs the push client and steps the main looper.
 * A single tap sends the user's feeling. The test then checks the card's counts and the feedback
 * stored on the server, and tearDown resets the match and releases the push client.
 */
package com.lorredex.navad.league.detail;

import static com.lorredex.navad.SignedUpUser.api;
import static com.lorredex.navad.league.LeagueTestSupport.openLeague;
import static com.lorredex.navad.league.LeagueTestSupport.row;
import static com.lorredex.navad.league.LeagueTestSupport.setMatch;
import static com.lorredex.navad.league.LeagueTestSupport.settle;
import static com.lorredex.navad.league.LeagueTestSupport.signIn;
import static com.lorredex.navad.league.LeagueTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.lorredex.navad.R;
import com.lorredex.navad.StartApp;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.main.cards.EmotionCardFragment;
import com.lorredex.push.PushTestSupport;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Live emotions: on a live match's detail screen the user's feeling is published through
 * the push client, and the counts the server sends back (matchFeedbackStats) update the emotion
 * card.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveEmotionsTest {
    private static final String PHONE = "989120000804";
    /**
     * Set only once the test reaches registration, so tearDown checks for null before releasing
     * it.
     */
    private PushTestSupport push;

    @After
    public void tearDown() throws Exception {
        // Reverses the setMatch call the test makes on match 27, even when an assertion failed, so
        // later tests don't see it live.
        setMatch(27, 1, -1, -1, 0);
        if (push != null)
            push.tearDown();
    }

    @Test
    public void feelingIsPublishedAndTheServersCountsUpdateTheCard() throws Exception {
        // group F: 27 England - Tunisia is live; another watcher is angry
        signIn(PHONE, 21, 6);
        push = new PushTestSupport();
        push.register(PHONE);
        setMatch(27, 2, 1, 0, 20);
        api("admin/feedback?id=27&sender=989120000814&feel=0");
        MainActivity main = openLeague("");
        row(main, 27).performClick();
        // Robolectric only records the started activity, so the test builds the detail screen
        // itself from that recorded intent.
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        MatchDetailActivity detail = Robolectric.buildActivity(MatchDetailActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // Besides the card, waits for the stored emotion subscription flag before any count is
        // read.
        await(() -> card(detail) != null && Preferences.getInstance().isEmotionSubscribed());
        View card = card(detail).getView();
        assertEquals("1", text(card, R.id.feedback_count));
        assertEquals("1", text(card, R.id.angry_percent));

        // a third watcher is calm (counted after this card loaded); the user is happy
        api("admin/feedback?id=27&sender=989120000824&feel=1");
        card.findViewById(R.id.happy_layout).performClick();
        // Both conditions are awaited together. One angry, one calm and the user's happy feeling
        // give a count of 3, with each of the three fields showing 1.
        await(() -> "3".equals(text(card, R.id.feedback_count)) && "1".equals(text(card, R.id.poker_percent)));
        assertEquals("1", text(card, R.id.happy_percent));
        assertEquals("1", text(card, R.id.angry_percent));
        JSONArray mine = api("v3/feedbacks?sender=" + PHONE + "&id=27").getJSONArray("feedbacks");
        // The last feedback is the newest. Feel 2 is what the happy tap sends, as feel 0 counted
        // as angry and feel 1 as calm above.
        assertEquals(2, mine.getJSONObject(mine.length() - 1).getInt("feel"));
        settle();
        StartApp.screenshot(detail, new File("target/match-detail-live.png"));
    }

    private static EmotionCardFragment card(MatchDetailActivity detail) {
        // Null until a fragment sits in R.id.emotions, and the cast passes that null through.
        return (EmotionCardFragment) detail.getSupportFragmentManager().findFragmentById(R.id.emotions);
    }

    /** Waits while the push client's services and the main looper's frames run. */
    private void await(Callable<Boolean> condition) {
        // Each poll first advances the main looper by 20 ms, so posted and delayed UI work moves
        // on between checks.
        push.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }
}
