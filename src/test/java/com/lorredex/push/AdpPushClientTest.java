/*
 * Tests the push client end to end under Robolectric. Each test gets a fresh PushTestSupport,
 * which starts the test push server if needed, inits AdpPushClient and runs the services the
 * client starts; tearDown destroys PushService and clears the client's singletons. A test calls
 * the client with a PushTestSupport.Result or registers a PushTestSupport.Listener, then polls
 * with await until the outcome or event arrives. It checks the server's side through its REST API,
 * its admin publish URL or its log.
 */
package com.lorredex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The push client's jobs, through AdpPushClient as the app calls it, against the push server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdpPushClientTest {
    private PushTestSupport push;
    /**
     * The nanoTime suffix, kept to eight digits, makes it unlikely that a user left on the server
     * by an earlier run has the same id.
     */
    private final String userId = "user" + System.nanoTime() % 100000000;

    @Before
    public void setUp() {
        push = new PushTestSupport();
    }

    @After
    public void tearDown() {
        push.tearDown();
    }

    @Test
    public void onlyTheCodeSentToTheUserVerifiesIt() throws Exception {
        PushTestSupport.Result requested = new PushTestSupport.Result();
        push.client.requestVerificationCode(userId, requested);
        // Result sets outcome from either onSuccess or onFailure, so a non-null outcome means the
        // callback ran; a Throwable there means the request failed.
        push.await(() -> requested.outcome.get() != null);
        assertFalse(requested.outcome.get() instanceof Throwable);
        // loggedCode scans the server's log and returns the last five-digit code logged for this
        // user, or null if none was logged.
        String code = PushTestSupport.loggedCode(userId);
        assertNotNull(code);

        // Adding one modulo 100000 and padding to five digits always gives a different code of the
        // same form, e.g. 01234 becomes 01235 and 99999 becomes 00000.
        String wrong = String.format("%05d", (Integer.parseInt(code) + 1) % 100000);
        assertFalse(verify(wrong));
        assertTrue(verify(code));
    }

    private boolean verify(String code) throws Exception {
        PushTestSupport.Result result = new PushTestSupport.Result();
        push.client.verifyUserCode(userId, code, result);
        push.await(() -> result.outcome.get() != null);
        // The outcome is turned into a string and parsed as JSON with a boolean "result", so a
        // failed call (a Throwable) makes the parse throw and fails the test.
        return new JSONObject(result.outcome.get().toString()).getBoolean("result");
    }

    @Test
    public void registerSavesTheInstallationAndConnects() throws Exception {
        // register adds the listener, registers the user with the channel "default" and waits
        // until REGISTERED has arrived and PushService is connected.
        PushTestSupport.Listener listener = push.register(userId);

        assertTrue(listener.events.contains(AppState.REGISTERED));
        assertEquals(ConnectionStatus.CONNECTED, push.service().getStatus());
        JSONObject stored = installation();
        assertEquals(userId, stored.getString("userId"));
        // "navad" is the value PushTestSupport passes to AdpPushClient.init.
        assertEquals("navad", stored.getString("appId"));
    }

    @Test
    public void subscribeAndUnsubscribeAChannel() throws Exception {
        push.register(userId);

        PushTestSupport.Result subscribed = new PushTestSupport.Result();
        push.client.subscribe("90tv", subscribed);
        // Both the callback and the server's stored list are awaited; the server keeps the channel
        // as "public/90tv" while the client lists it as "90tv".
        push.await(() -> subscribed.outcome.get() != null && storedChannels().contains("public/90tv"));
        // Result stores the value as given, so this checks that subscribe reports the string
        // "true", while unsubscribe below reports Boolean.TRUE.
        assertEquals("true", subscribed.outcome.get());
        assertTrue(Arrays.asList(push.client.getSubscriptions()).contains("90tv"));

        PushTestSupport.Result unsubscribed = new PushTestSupport.Result();
        push.client.unsubscribe("90tv", unsubscribed);
        push.await(() -> unsubscribed.outcome.get() != null && !storedChannels().contains("public/90tv"));
        assertEquals(Boolean.TRUE, unsubscribed.outcome.get());
        assertFalse(Arrays.asList(push.client.getSubscriptions()).contains("90tv"));
    }

    @Test
    public void aMessageOnTheUsersChannelIsNotifiedAndPostedOnce() throws Exception {
        PushTestSupport.Listener listener = push.register(userId);
        JSONObject message = new JSONObject().put("id", "m-" + userId).put("body", "Goal!").put("notify", true)
                .put("data", new JSONObject().put("type", "4"));

        // The same message goes out twice with one id, and the test expects the listener to get it
        // once; the third message has no "notify" and is expected to post no notification.
        push.publish(message);
        push.publish(message);
        push.publish(new JSONObject().put("id", "last-" + userId).put("body", "Full time"));
        // Waiting for the last message published lets the two earlier ones arrive before the lists
        // are compared.
        push.await(() -> bodies(listener).contains("Full time"));

        assertEquals(Arrays.asList("Goal!", "Full time"), bodies(listener));
        List<Notification> notifications = shadowOf((NotificationManager) push.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Goal!", shadowOf(notifications.get(0)).getContentText().toString());
    }

    @Test
    public void anEventPublishedComesBackToItsSubscribers() throws Exception {
        PushTestSupport.Listener listener = push.register(userId);
        PushTestSupport.Result subscribed = new PushTestSupport.Result();
        push.client.subscribeEvent("matchFeedbackStats", subscribed);
        push.await(() -> subscribed.outcome.get() != null);
        assertEquals("true", subscribed.outcome.get());

        push.client.publishEvent("matchFeedbackStats", new JSONObject().put("mId", 7).put("feels", new JSONArray("[1,2,3]")), true);
        push.client.publishEvent("matchFeedbackStats", new JSONObject().put("mId", 8), true);
        // The listener also gets AppState and ConnectionStatus objects, so only EventMessage
        // entries are counted.
        push.await(() -> events(listener).size() == 2);

        // each publish runs on a thread of its own, so the two may come back in either order
        List<Integer> matches = new ArrayList<>();
        for (EventMessage event : events(listener)) {
            matches.add(event.getData().getInt("mId"));
        }
        // A null comparator sorts the Integers in natural order.
        matches.sort(null);
        assertEquals(Arrays.asList(7, 8), matches);
    }

    @Test
    public void aFailedPublishIsKeptForTheNextConnectOnlyWhenItAsksForRetry() {
        push.register(userId);
        // Waiting until the connect has finished keeps it from sending and removing the entry this
        // test stores.
        push.await(() -> !PushService.connection.isConnecting()); // the connect has sent what it kept
        // The third argument asks for a retry in the first callback but not in the second, so only
        // the first topic should reach the offline cache.
        new RetryCallback(push.service(), new PushTestSupport.Result(), true, "app/navad/event/a/b", "{}", false).onFailure(new Exception("lost"));
        new RetryCallback(push.service(), new PushTestSupport.Result(), false, "app/navad/event/c/d", "{}", false).onFailure(new Exception("lost"));
        // Each kept publish is stored as the topic and the payload followed by "1" and "false",
        // joined by "_:_"; a missing set gives null and fails the equality.
        assertEquals(Collections.singleton("app/navad/event/a/b_:_{}_:_1_:_false"),
                push.service().getPreferences().getStringSet("offlineCache", null));
    }

    @Test
    public void aGcmMessageWithAnEmptyBadgeIsNotifiedInTheBackground() {
        // Setting up and then pausing an activity puts the app in the background, and idleFor runs
        // main-looper tasks posted for up to a second after the pause.
        Robolectric.buildActivity(Activity.class).setup().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bundle data = new Bundle();
        data.putString("message", "Kick-off");
        // An empty badge string is the case under test; the message is still expected to produce a
        // notification.
        data.putString("androidBadge", "");
        Robolectric.buildService(GcmMessageHandler.class).create().get().onMessageReceived("gcm", data);
        // contentEquals compares the CharSequence content text without a cast, and anyMatch
        // accepts the notification wherever it sits in the list.
        push.await(() -> shadowOf((NotificationManager) push.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .stream().anyMatch(n -> "Kick-off".contentEquals(shadowOf(n).getContentText())));
    }

    private JSONObject installation() throws Exception {
        // call adds the HTTP status to the parsed answer, so a missing installation fails the 200
        // check instead of giving an empty object.
        JSONObject stored = PushTestSupport.call("GET", "api/installations/" + push.client.getInstallationId(), null);
        assertEquals(200, stored.getInt("status"));
        return stored;
    }

    private List<String> storedChannels() throws Exception {
        JSONArray channels = installation().getJSONArray("subscriptions");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < channels.length(); i++) {
            list.add(channels.getString(i));
        }
        return list;
    }

    /**
     * Keeps only PushMessage events, in the order the listener received them.
     */
    private static List<String> bodies(PushTestSupport.Listener listener) {
        return listener.events.stream().filter(e -> e instanceof PushMessage)
                .map(e -> ((PushMessage) e).getBody()).collect(Collectors.toList());
    }

    private static List<EventMessage> events(PushTestSupport.Listener listener) {
        return listener.events.stream().filter(e -> e instanceof EventMessage)
                .map(e -> (EventMessage) e).collect(Collectors.toList());
    }
}
