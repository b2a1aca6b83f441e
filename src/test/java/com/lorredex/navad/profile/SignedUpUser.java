package com.lorredex.navad.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.ServerCoordinator;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.DataRepository;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.BasicUser;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.callback.SetFavTeamCallback;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.push.Callback;
import com.lorredex.push.PushTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A user who went through sign-up, set up through the app's own calls as the wizard makes them
 * (league table, push registration, profile and favourite team on the API stand-in, wizard
 * "complete", matches synced as the league tab does), and MainActivity started for them. Match
 * results that a test sets on the server are put back as they were by tearDown, so the server
 * stays as the other tests expect it.
 */
public final class SignedUpUser {
    public static final String API = "http://api.example:7978/";

    public final String username;
    public final PushTestSupport push;
    public final DataRepository repository;
    private final Map<Integer, JSONObject> before = new LinkedHashMap<>();
    private Map<Integer, JSONObject> matches;

    /**
     * phone: a distinct local number per test, e.g. "09120001001"; name and family may be empty.
     */
    public SignedUpUser(String phone, String name, String family, int favTeam) throws Exception {
        push = new PushTestSupport();
        NavadApplication app = NavadApplication.getInstance();
        repository = app.getDataRepositoryComponent().getDataRepository();
        Preferences prefs = Preferences.getInstance();
        prefs.setTempUsername(phone);
        username = prefs.getTempUsername();
        prefs.setUserId(username);
        app.getDatabaseHelper().createUserLeagueTable(username, new Callback() {
            @Override
            public void onSuccess(Object value) {
            }

            @Override
            public void onFailure(Throwable error) {
                throw new AssertionError(error);
            }
        });
        push.register(username);

        final AtomicReference<Object> done = new AtomicReference<>();
        repository.register(new BasicUser(name, family, username, 1, 2, ""), new DataSource.RegisterCallback() {
            @Override
            public void onResponse(BasicUser user) {
                done.set(user);
            }

            @Override
            public void onFailure(int errorCode) {
                done.set(errorCode);
            }
        });
        assertEquals(BasicUser.class, done.get().getClass());
        if (favTeam != 0) {
            done.set(null);
            repository.setFavTeam(username, String.valueOf(favTeam), new SetFavTeamCallback() {
                @Override
                public void onResponse(int fanCount) {
                    done.set(fanCount);
                }

                @Override
                public void onFailure(int errorCode) {
                    done.set("failed " + errorCode);
                }
            });
            assertEquals(Integer.class, done.get().getClass());
        }
        prefs.setWizardState("complete");
        sync();
    }

    /** Brings the user's league table up to date with the server, as the league tab does. */
    public void sync() {
        final AtomicReference<List<Match>> synced = new AtomicReference<>();
        ServerCoordinator.getInstance().getAllMatches(username, new DataSource.GetMatchesCallback() {
            @Override
            public void onSuccess(List<Match> list) {
                synced.set(list);
            }

            @Override
            public void onError(int code) {
                throw new AssertionError("sync failed: " + code);
            }
        });
        assertNotNull(synced.get());
    }

    public MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits (running the main looper) until condition holds. */
    public void await(Callable<Boolean> condition) {
        push.await(condition);
    }

    /**
     * Sets a match's status and score on the API stand-in (the admin URL's parameters, e.g.
     * "status=3&score1=2&score2=1").
     */
    public void result(int matchId, String params) throws Exception {
        if (matches == null) {
            matches = new LinkedHashMap<>();
            JSONArray all = new JSONObject(api("v3/changes?sender=nobody&ts=0")).getJSONArray("matchUpdates");
            for (int i = 0; i < all.length(); i++) {
                matches.put(all.getJSONObject(i).getInt("id"), all.getJSONObject(i));
            }
        }
        if (!before.containsKey(matchId)) {
            before.put(matchId, matches.get(matchId));
        }
        api("admin/match?id=" + matchId + "&" + params);
    }

    public void tearDown() throws Exception {
        try {
            List<JSONObject> changed = new ArrayList<>(before.values());
            Collections.reverse(changed);
            for (JSONObject m : changed) {
                JSONObject score = m.getJSONObject("score");
                api("admin/match?id=" + m.getInt("id") + "&status=" + m.getInt("status")
                        + "&score1=" + score.getInt("score1") + "&score2=" + score.getInt("score2")
                        + "&minutes=" + m.getInt("minutes") + "&fscore1=" + m.getInt("fscore1")
                        + "&fscore2=" + m.getInt("fscore2") + "&fscore1p=" + m.getInt("fscore1p")
                        + "&fscore2p=" + m.getInt("fscore2p"));
            }
        } finally {
            push.tearDown();
        }
    }

    /** A GET on the API stand-in (app URL under v3/ or admin URL), answered as text; fails on an error status. */
    public static String api(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(API + path).openConnection();
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            if (status >= 400) {
                throw new AssertionError(path + " -> " + status + " " + bytes.toString("UTF-8"));
            }
            return bytes.toString("UTF-8");
        }
    }
}
