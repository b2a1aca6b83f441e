/*
 * Tests the messages tab end to end. Push messages are published through the user's push helper,
 * which stores them and counts them as new before the app opens. The tab then lists them newest
 * first, each row showing its date, type glyph, image and action, and the test follows each
 * action. It also covers the share permission round trip and deleting down to the empty
 * placeholder. Two smaller tests bind one recycled row to several messages in turn and read the
 * store page by page.
 */
package com.lorredex.navad.main.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.SignedUpUser;
import com.lorredex.navad.StartApp;
import com.lorredex.navad.data.dao.DatabaseHelper;
import com.lorredex.navad.data.model.message.Message;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.profile.LeaderBoardFragment;
import com.lorredex.navad.utils.DateUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Date;

/**
 * Push messages kept as they arrive and listed in the messages tab, newest first, with
 * their dates, type glyphs, images and actions; opening the tab marks them read and clears the
 * badge; share, delete with its confirm, and the placeholder once the list is empty.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessagesFragmentTest {
    /**
     * Milliseconds in a day, 86,400,000; the 24L keeps products such as 7 * DAY and i * DAY in
     * long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private SignedUpUser user;

    /**
     * The paging test never creates a user, so the field stays null there and nothing is torn
     * down.
     */
    @After
    public void tearDown() throws Exception {
        if (user != null) {
            user.tearDown();
        }
    }

    @Test
    public void messagesAreListedReadSharedFollowedAndDeleted() throws Exception {
        user = new SignedUpUser("09121301001", "Sara", "Karimi", 5, 0);
        long now = System.currentTimeMillis();
        // One week back, 604,800,000 ms before now, so the row shows a full date rather than a
        // relative word.
        long weekAgo = now - 7 * DAY;
        // three messages from the push server, sent oldest first: a link with an image, a points
        // message that opens the leaderboard, a plain note
        publish(new JSONObject().put("type", "4").put("title", "Highlights").put("text", "Watch the goals")
                .put("imgUrl", "http://panel.example/panel/msg/1.jpg").put("imgLink", "http://panel.example/goals")
                .put("createdAt", weekAgo));
        publish(new JSONObject().put("type", "3").put("title", "Points are in").put("text", "See the table")
                .put("action", "L").put("actionLabel", "Ranks").put("createdAt", now - DAY));
        publish(new JSONObject().put("type", "0").put("title", "Welcome").put("text", "Predict every match\nand win"));
        // Waiting until all three are stored as new makes the badge count below predictable before
        // the app starts.
        user.push.await(() -> NavadApplication.getInstance().getDatabaseHelper().getNewMessageCount() == 3);

        MainActivity main = user.launch().get();
        View messagesTab = main.findViewById(R.id.menu_message);
        user.push.await(() -> "3".equals(badge(messagesTab)));

        messagesTab.performClick();
        // The list exists only once the tab's fragment is added, and it must lay out all three
        // rows before they are read by index.
        user.push.await(() -> main.findViewById(R.id.list) != null && ((RecyclerView) main.findViewById(R.id.list)).getChildCount() == 3);
        final RecyclerView list = main.findViewById(R.id.list);
        assertEquals(null, badge(messagesTab));
        // The store is marked read in the background, so the count of zero is awaited rather than
        // asserted at once.
        user.push.await(() -> NavadApplication.getInstance().getDatabaseHelper().getNewMessageCount() == 0);
        StartApp.screenshot(main, new File("target/messages.png"));

        // Newest first: the last-published note is row 0 and the week-old link, sent first, is row
        // 2.
        View plain = list.getChildAt(0), points = list.getChildAt(1), link = list.getChildAt(2);
        assertEquals("Welcome", text(plain, R.id.title));
        assertEquals("Predict every match\nand win", text(plain, R.id.text));
        assertEquals("J", text(plain, R.id.type));
        assertFalse(plain.findViewById(R.id.action).isShown());
        assertFalse(plain.findViewById(R.id.topImage).isShown());
        // the note carries no time: it shows when it came, after now and before this check
        String shown = text(plain, R.id.date);
        // Either bound is accepted so the check still holds if the day changes between publishing
        // and this assertion.
        assertTrue(shown, shown.equals(DateUtil.getSolarDate(main, new Date(now), true)[1])
                || shown.equals(DateUtil.getSolarDate(main, new Date(), true)[1]));

        assertEquals("%", text(points, R.id.type));
        // A message one day old shows the yesterday string instead of a date.
        assertEquals(main.getString(R.string.yesterday), text(points, R.id.date));
        assertEquals("Ranks", text(points, R.id.action));

        assertEquals("y", text(link, R.id.type));
        assertEquals(DateUtil.getSolarDate(main, new Date(weekAgo), true)[0], text(link, R.id.date));
        assertTrue(link.findViewById(R.id.topImage).isShown());
        assertEquals(main.getString(R.string.view), text(link, R.id.action));

        // actions: the link opens in a browser, the points message opens the leaderboard
        link.findViewById(R.id.action).performClick();
        // getNextStartedActivity consumes the intent, so later checks see only activities started
        // after this one.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://panel.example/goals", browser.getDataString());
        points.findViewById(R.id.action).performClick();
        // The leaderboard is found by its canonical class name as fragment tag; back must remove
        // it again before the share steps.
        user.push.await(() -> main.getSupportFragmentManager().findFragmentByTag(LeaderBoardFragment.class.getCanonicalName()) != null);
        main.onBackPressed();
        user.push.await(() -> main.getSupportFragmentManager().findFragmentByTag(LeaderBoardFragment.class.getCanonicalName()) == null);

        // share: the first tap asks for the storage permission; once granted, the row is offered
        // as an image
        plain.findViewById(R.id.share).performClick();
        // the share thread records the request before it starts the permission activity
        user.push.await(() -> shadowOf(main).getLastRequestedPermission() != null
                && shadowOf(main).peekNextStartedActivity() != null);
        // Request code 200 identifies the share flow's permission request.
        assertEquals(200, shadowOf(main).getLastRequestedPermission().requestCode);
        // Consuming the permission activity here keeps it from being taken for the share chooser
        // awaited after the second tap.
        assertEquals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        // Both storage permissions are granted, so the second tap skips the request and goes
        // straight to sharing.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        plain.findViewById(R.id.share).performClick();
        user.push.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT; the row is rendered as a PNG
        // and attached as a stream.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // delete: cancelling the confirm keeps the message; confirming removes it from the list
        // and the store
        plain.findViewById(R.id.delete).performClick();
        // The dialog's root view is reached from its cancel button so its message text can be
        // read.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).getRootView();
        assertEquals(main.getString(R.string.delete_desc), text(dialog, R.id.message));
        dialog.findViewById(R.id.dialog_cancel).performClick();
        // Cancelling leaves all three messages in the adapter.
        assertEquals(3, list.getAdapter().getItemCount());
        // Deletes the top row three times; after each confirm, both the adapter and the store hold
        // exactly left messages: 2, then 1, then 0.
        for (int left = 2; left >= 0; left--) {
            list.getChildAt(0).findViewById(R.id.delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
            // A final copy of the loop counter is needed for the lambda.
            final int count = left;
            // Both the adapter count and the laid-out children are awaited, since the removal
            // reaches the view after the data.
            user.push.await(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
            // Asking for up to 50 recent messages covers all that remain, so the size is the
            // store's full count.
            assertEquals(count, NavadApplication.getInstance().getDatabaseHelper().getRecentMessages(50).size());
        }
        // With no messages left, the placeholder view is shown in place of the list.
        assertTrue(main.findViewById(R.id.noMassage).isShown());
        assertEquals(main.getString(R.string.no_messages), text(main.findViewById(R.id.noMassage), R.id.title));
        StartApp.screenshot(main, new File("target/messages-empty.png"));
    }

    @Test
    public void aRecycledRowShowsItsNewMessage() throws Exception {
        user = new SignedUpUser("09121301002", "Sara", "Karimi", 5, 0);
        MainActivity main = user.launch().get();
        long now = System.currentTimeMillis();
        String img = "http://panel.example/panel/msg/1.jpg";
        // The sixth constructor argument is the title (see the paging test), so messages 2 and 3
        // have empty titles and message 2 has no image link.
        MessageListAdapter adapter = new MessageListAdapter(java.util.Arrays.asList(
                new Message(1, "4", img, "http://panel.example/goals", "Watch", "Highlights of the final in the capital", null, null, false, false, now),
                new Message(2, "4", img, null, "No title here", "", null, null, false, false, now),
                new Message(3, "0", null, null, "", "", null, null, false, false, now),
                new Message(4, "0", null, null, "See you", "Welcome", null, null, false, false, now)), main, null);
        // The FrameLayout serves only as the inflation parent; view type 0 is used for every bind.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new android.widget.FrameLayout(main), 0);
        View item = row.itemView;
        adapter.onBindViewHolder(row, 0);
        // one row reused for each message in turn, as the list does while scrolling
        adapter.onBindViewHolder(row, 1);
        // Binding message 2 over message 1 must clear the old title rather than leave it.
        assertEquals("", text(item, R.id.title));
        item.findViewById(R.id.topImage).performClick();
        // Message 2 has no link, so tapping its image starts nothing; the listener set for message
        // 1 must not survive the rebind.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        adapter.onBindViewHolder(row, 2);
        adapter.onBindViewHolder(row, 3);
        // After the empty message 3, message 4 must show its title and date again.
        assertEquals("Welcome", text(item, R.id.title));
        assertEquals(View.VISIBLE, item.findViewById(R.id.title).getVisibility());
        assertEquals(View.VISIBLE, item.findViewById(R.id.date).getVisibility());
        // 15 sp in pixels: at xhdpi with the default font scale, scaledDensity is 2, so 30 px.
        assertEquals(15 * main.getResources().getDisplayMetrics().scaledDensity,
                ((TextView) item.findViewById(R.id.title)).getTextSize(), 0.01);
    }

    @Test
    public void messagesAreReadPageByPageNewestFirst() {
        DatabaseHelper db = NavadApplication.getInstance().getDatabaseHelper();
        for (int i = 1; i <= 3; i++)
            db.saveMessage(new Message(0, "0", null, null, "Text", "Message " + i, null, null, false, false, i * DAY));
        // Newest first with two per page: page 0 holds messages 3 and 2, page 1 only message 1.
        assertEquals("Message 3", db.loadMessageByPage(0, 2).get(0).getTitle());
        assertEquals("Message 1", db.loadMessageByPage(1, 2).get(0).getTitle());
    }

    private void publish(JSONObject data) throws Exception {
        // The id from nanoTime differs for each publish, so no two messages share an id; the body
        // repeats the text.
        user.push.publish(new JSONObject().put("id", "msg-" + System.nanoTime()).put("body", data.getString("text"))
                .put("data", data));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The badge's count on a bottom-bar tab, or null when it has none. */
    private static String badge(View tab) {
        // The tab is assumed to be a ViewGroup; any TextView child other than the bar's title is
        // taken as the badge.
        android.view.ViewGroup group = (android.view.ViewGroup) tab;
        View title = tab.findViewById(R.id.bb_bottom_bar_title);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child != title && child instanceof TextView) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }
}
