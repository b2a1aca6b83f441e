/*
 * Exercises the vote tab of the main screen against the server reached through SignedUpUser. Each
 * test signs users up, opens or closes a poll through admin calls, starts MainActivity, taps the
 * vote tab and inspects the pages held as child fragments of the tab. Taps, drags and pulls go
 * through real touch events, and each answering toast is mapped back to a string resource, so a
 * test asserts which outcome the app reported. Server calls finish off the main thread, so the
 * helpers wait with SignedUpUser.await instead of asserting at once.
 */
package com.lorredex.navad.vote;

import static com.lorredex.navad.SignedUpUser.api;
import static com.lorredex.navad.SignedUpUser.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorredex.navad.R;
import com.lorredex.navad.ServerCoordinator;
import com.lorredex.navad.SignedUpUser;
import com.lorredex.navad.StartApp;
import com.lorredex.navad.adapter.PollAdapter;
import com.lorredex.navad.callback.VoteCallbacks;
import com.lorredex.navad.data.model.PollItemBean;
import com.lorredex.navad.data.model.VoteResponseBean;
import com.lorredex.navad.fragment.PollFragment;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.utils.PersianReshape;
import com.lorredex.navad.vote.fragments.PreviousResultsFragment;
import com.lorredex.navad.vote.fragments.PreviousWinnersFragment;
import com.lorredex.navad.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The vote tab as a signed-up user meets it: the current poll or score prediction (vote,
 * duplicate, closed, none, pull to refresh), the previous poll's results and its winners. Polls are
 * global on the API stand-in, so every test opens the poll it needs first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VoteFragmentTest {

    @Test
    public void optionPollTakesOneVoteAndSaysWhenItIsClosedOrGone() throws Exception {
        signUp("09120000901", "Nima", "Vote", 0, 0);
        // Opens a three-option poll and keeps its id, which the page title must show after the
        // poll label.
        int poll = api("admin/poll/open?desc=Best+goal&options=Left+foot,Header,Bicycle").getInt("id");
        MainActivity main = openVoteTab();
        View page = page(main, PollFragment.class);
        ListView list = (ListView) await(page, R.id.list);
        assertEquals(PersianReshape.reshape("Best goal"), text(page, R.id.question));
        assertEquals(main.getString(R.string.poll) + " " + poll, text(page, R.id.title));
        assertEquals(3, list.getCount());

        // tap, confirm: counted and selected, with the success message
        shadowOf(list).performItemClick(1);
        // The item click only opens a confirmation dialog; nothing is sent until accept taps its
        // button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(PersianReshape.reshape("Header"), ((TextView) confirm.findViewById(R.id.desc)).getText().toString());
        assertEquals(R.string.success_vote, accept(main, confirm));
        StartApp.screenshot(main, new File("target/vote-poll.png"));
        // After success the list shows the voted row, and only that row, as checked.
        assertTrue(radio(list, 1).isChecked());
        assertFalse(radio(list, 0).isChecked());

        // a second vote in a poll that allows none
        shadowOf(list).performItemClick(2);
        // The server refuses a second vote; the earlier choice stays checked.
        assertEquals(R.string.error_vote_count, accept(main, ShadowDialog.getLatestDialog()));
        assertTrue(radio(list, 1).isChecked());

        // pull to refresh: the card comes back with the vote the server keeps
        pullToRefresh(page);
        // The refresh inflates a new list, so the checked row must come from the vote the server
        // keeps, not from old view state.
        ListView reloaded = (ListView) await(page, R.id.list);
        assertTrue(reloaded != list);
        assertTrue(radio(reloaded, 1).isChecked());
        assertFalse(radio(reloaded, 2).isChecked());

        // closed while on screen: a vote says so; the next refresh shows the placeholder
        api("admin/poll/close?dest=2");
        shadowOf(reloaded).performItemClick(0);
        assertEquals(R.string.poll_unavailable, accept(main, ShadowDialog.getLatestDialog()));
        pullToRefresh(page);
        assertTrue(page.findViewById(R.id.no_voting).isShown());
        // After the next refresh the list is gone entirely, not just hidden, and the no-voting
        // view takes its place.
        assertNull(page.findViewById(R.id.list));
    }

    @Test
    public void predictionPollSendsTheWheelsScoreAndShowsItAgain() throws Exception {
        signUp("09120000902", "Nima", "Predict", 0, 0);
        // dupOk lets this poll take a changed prediction, which the second send below relies on.
        api("admin/poll/open?match=45&dupOk=true");
        MainActivity main = openVoteTab();
        View page = page(main, PollFragment.class);
        await(page, R.id.send_action);
        // item 1 (team1) is the right side, item 2 the left side
        assertEquals(PersianReshape.reshape("Russia"), text(page, R.id.pred_team1));
        assertEquals(PersianReshape.reshape("Uruguay"), text(page, R.id.pred_team2));
        WheelView right = (WheelView) page.findViewById(R.id.right_team_goals);
        WheelView left = (WheelView) page.findViewById(R.id.left_team_goals);
        // The right wheel is driven to 2 and the left to 1, one item per drag.
        turn(right, 2);
        turn(left, 1);
        assertEquals(2, right.getCurrentItem());

        page.findViewById(R.id.send_action).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Uruguay", ((TextView) confirm.findViewById(R.id.left_team_title)).getText().toString());
        // The confirmation reads left to right, so the left team's 1 comes before the right team's
        // 2.
        assertEquals("1 - 2", ((TextView) confirm.findViewById(R.id.prediction)).getText().toString());
        StartApp.screenshot(main, new File("target/vote-prediction.png"));
        assertEquals(R.string.success_vote, accept(main, confirm));

        // this poll takes a changed prediction
        turn(left, 3);
        // Second send after the left wheel moved to 3; accepted because the poll was opened with
        // dupOk.
        page.findViewById(R.id.send_action).performClick();
        assertEquals(R.string.success_vote, accept(main, ShadowDialog.getLatestDialog()));

        pullToRefresh(page);
        await(page, R.id.send_action);
        // After the refresh both wheels come back at the server's last prediction, 2 on the right
        // and 3 on the left, not at the first one.
        assertEquals(2, ((WheelView) page.findViewById(R.id.right_team_goals)).getCurrentItem());
        assertEquals(3, ((WheelView) page.findViewById(R.id.left_team_goals)).getCurrentItem());
    }

    @Test
    public void previousPollShowsMyVoteTheSharesAndItsWinners() throws Exception {
        String right = signUp("09120000904", "Sara", "Right", 0, 0);
        String wrong = signUp("09120000905", "Reza", "Wrong", 0, 0);
        String me = signUp("09120000903", "Nima", "Results", 0, 0);
        int poll = api("admin/poll/open?desc=Best+keeper&options=Alisson,Neuer,Courtois,Lloris").getInt("id");
        // Two of the three users pick option 2 and one picks option 3, then the poll is closed so
        // it becomes the previous poll.
        vote(right, poll, "2");
        vote(wrong, poll, "3");
        vote(me, poll, "2");
        api("admin/poll/close?dest=2");

        MainActivity main = openVoteTab();
        // Tab 1 holds the previous results and tab 0 the winners.
        selectPage(main, 1);
        View results = page(main, PreviousResultsFragment.class);
        ListView list = (ListView) await(results, R.id.list);
        assertEquals(main.getString(R.string.poll) + " " + poll, text(results, R.id.title));
        assertEquals(PersianReshape.reshape("Best keeper"), text(results, R.id.question));
        // Worked numbers: 2 of 3 votes is 66.7 percent, shown as 67, and 1 of 3 is 33, each with
        // the Arabic percent sign.
        String[] shares = {"0٪", "67٪", "33٪", "0٪"}, counts = {"0", "2", "1", "0"};
        for (int i = 0; i < shares.length; i++) {
            assertEquals(shares[i], text(list.getChildAt(i), R.id.percent));
            assertEquals(counts[i], text(list.getChildAt(i), R.id.count));
            // the tick marks my vote
            assertEquals(i == 1, list.getChildAt(i).findViewById(R.id.tickSign).isShown());
        }
        StartApp.screenshot(main, new File("target/vote-results.png"));

        selectPage(main, 0);
        View winners = page(main, PreviousWinnersFragment.class);
        ListView names = (ListView) await(winners, R.id.list);
        assertEquals(main.getString(R.string.prediction_winners) + " " + poll, text(winners, R.id.title));
        // Only the two users who chose option 2 are listed; the one who chose 3 is left out.
        assertEquals(2, names.getCount());
        assertEquals("Sara Right", text(names.getChildAt(0), R.id.name));
        assertEquals("Nima Results", text(names.getChildAt(1), R.id.name));
        assertFalse(winners.findViewById(R.id.noWinner).isShown());
        StartApp.screenshot(main, new File("target/vote-winners.png"));
    }

    @Test
    public void previousPredictionShowsTheResultMyPredictionAndTheBars() throws Exception {
        String other = signUp("09120000907", "Sara", "Draw", 0, 0);
        String me = signUp("09120000906", "Nima", "Wrong", 0, 0);
        int poll = api("admin/poll/open?match=46").getInt("id");
        vote(me, poll, "21");
        vote(other, poll, "00");
        api("admin/poll/close?dest=12");

        MainActivity main = openVoteTab();
        selectPage(main, 1);
        View results = page(main, PreviousResultsFragment.class);
        await(results, R.id.result);
        // team1 on the right, team2 on the left; scores read left to right
        assertEquals(PersianReshape.reshape("Egypt"), text(results, R.id.team1));
        assertEquals(PersianReshape.reshape("Saudi Arabia"), text(results, R.id.team2));
        // The result and the prediction both read left to right, with team1 on the right.
        assertEquals("2 - 1", text(results, R.id.result));
        assertEquals("1 - 2", text(results, R.id.prediction));
        assertEquals("2 " + main.getString(R.string.nafar), text(results, R.id.count));
        // Two voters: the body 21 counts toward the right team's win and the body 00 toward a
        // draw, so each bar is 1 of 2, or 50 percent, and the left bar is 0.
        assertEquals("50٪", text(results, R.id.winRight));
        assertEquals("50٪", text(results, R.id.draw));
        assertEquals("0٪", text(results, R.id.winLeft));
        StartApp.screenshot(main, new File("target/vote-results-prediction.png"));

        // nobody predicted 1 - 2
        selectPage(main, 0);
        // Nobody matched the result, so the test waits for the no-winner view on the winners page.
        await(page(main, PreviousWinnersFragment.class), R.id.noWinner);
    }

    @Test
    public void previousPollSharesCountTheOnlineVotesToo() {
        // Item a has 1 + 1 = 2 votes and item b has 0 + 2 = 2, out of 4 in all, so both show 50
        // percent; counting only count would give 100 and 0.
        PollItemBean[] items = new Gson().fromJson("[{index:1,label:a,count:1,onlineCount:1},{index:2,label:b,count:0,onlineCount:2}]", PollItemBean[].class);
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Built directly in a bare Activity with the mode previous, so no server or fragment takes
        // part.
        PollAdapter adapter = new PollAdapter(activity, new ArrayList<>(Arrays.asList(items)), "previous", null);
        for (int i = 0; i < items.length; i++)
            assertEquals("50٪", text(adapter.getView(i, null, new FrameLayout(activity)), R.id.percent));
    }

    // ---- helpers ----

    /** Sends user's vote as the poll page does, from the user's own phone. */
    private static void vote(String user, int poll, String body) throws Exception {
        // A one-element array lets the anonymous callback store a value that the enclosing method
        // reads afterwards.
        final String[] status = new String[1];
        ServerCoordinator.getInstance().vote(null, user, poll, body, false, new VoteCallbacks() {
            @Override
            public void voteSuccess(PollItemBean itemBean, String result, VoteResponseBean response) {
                status[0] = response.getStatus();
            }

            @Override
            public void voteFailure(int resultCode) {
                // A failure also sets the status, so the wait ends and the assert below shows the
                // result code.
                status[0] = "failure " + resultCode;
            }
        });
        SignedUpUser.await(() -> status[0] != null);
        assertEquals("OK", status[0]);
    }

    /** Starts the main screen and taps the vote tab in the bottom bar. */
    private static MainActivity openVoteTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles the main looper so work posted during setup, and later by the tab click, runs
        // before the caller looks at views.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.menu_prediction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the pager's tab at position. */
    private static void selectPage(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the vote tab's page of this type. */
    private static View page(MainActivity main, Class<? extends Fragment> type) {
        // The vote tab is the fragment in R.id.frame; its pages live in that fragment's child
        // manager, not in the activity's manager.
        Fragment vote = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        for (Fragment fragment : vote.getChildFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return fragment.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Waits until the page shows the view with this id; returns it. */
    private static View await(View page, int id) {
        // isShown as well as non-null, because a view can already be inflated but hidden while its
        // page loads.
        SignedUpUser.await(() -> page.findViewById(id) != null && page.findViewById(id).isShown());
        return page.findViewById(id);
    }

    /** Confirms the vote dialog; returns the string id of the toast that answers. */
    private static int accept(MainActivity main, Dialog confirm) throws Exception {
        // Reset first so the wait below sees only the toast this click produces.
        ShadowToast.reset();
        confirm.findViewById(R.id.accept_button).performClick();
        SignedUpUser.await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(confirm.isShowing());
        Toast toast = ShadowToast.getLatestToast();
        String shown = ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
        // The shown text is reshaped, so each candidate string is reshaped the same way before
        // comparing; a toast matching none fails the test.
        for (int id : new int[]{R.string.success_vote, R.string.error_vote_count, R.string.poll_unavailable,
                R.string.error_webservice_problem, R.string.error_vote})
            if (PersianReshape.reshape(main.getString(id)).equals(shown))
                return id;
        throw new AssertionError("toast " + shown);
    }

    private static RadioButton radio(ListView list, int position) {
        // getChildAt counts visible children, so this holds only while the row at position is on
        // screen.
        return (RadioButton) list.getChildAt(position).findViewById(R.id.checkBox);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Drags the wheel, one item at a time as a thumb does, until it shows value. */
    private static void turn(WheelView wheel, int value) {
        // A third of the wheel's height is used as one item's step; each drag moves the finger up
        // by one step.
        int item = wheel.getHeight() / 3;
        while (wheel.getCurrentItem() != value) {
            // Down, move and up share the down time t, with the move and the up spaced one and two
            // seconds after it.
            long t = SystemClock.uptimeMillis();
            float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
            wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            wheel.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - item, 0));
            wheel.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - item, 0));
            // Idles so the wheel's scroll settles and getCurrentItem changes before the loop
            // checks it again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Pulls the page down from its top as a thumb does; waits until it has reloaded. */
    private static void pullToRefresh(View page) throws Exception {
        final SwipeRefreshLayout layout = (SwipeRefreshLayout) page.findViewById(R.id.refresh_layout);
        final View root = page.getRootView();
        // An off-screen bitmap the size of the window; it is drawn into only so that each
        // root.draw runs a frame.
        final Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // the spinner's animation, at whose end the page reloads, runs as the window draws frames
        ShadowView.setUseRealViewAnimations(true);
        try {
            long t = SystemClock.uptimeMillis();
            float x = layout.getWidth() / 2f;
            // Worked numbers: down at y 10, then 20 moves of 60 px each up to 10 + 60 * 20 = 1210,
            // then up at 1210, which is a long enough pull to start refreshing.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
            for (int i = 1; i <= 20; i++)
                layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, 10 + 60 * i, 0));
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 1210, 0));
            assertTrue(layout.isRefreshing());
            SignedUpUser.await(() -> {
                // Each round advances the looper 50 ms, sets the window's drawing time to the
                // current clock so the animation sees time move, and draws one frame; the loop
                // ends once refreshing stops.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                root.draw(screen);
                return !layout.isRefreshing();
            });
        } finally {
            // Switched back in finally, because real view animations are a global shadow setting
            // that would otherwise stay on for later tests.
            ShadowView.setUseRealViewAnimations(false);
        }
    }
}
