package com.lorredex.navad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.lorredex.StandIns;
import com.lorredex.navad.callback.SetChampionCallback;
import com.lorredex.navad.callback.SetFavTeamCallback;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.DataRepository;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.BasicUser;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.main.home.HomeFragment;
import com.lorredex.push.PushTestSupport;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A user as the sign-up wizard leaves one, made through the app's own calls against the
 * stand-ins (league table, push registration, profile, favourite team and champion, wizard
 * complete, matches synced as the league tab does), and the main screen started for them. Match
 * results that a test sets through result() are put back by tearDown, as the server keeps its
 * state for every test. For every test: the API stand-in's app and admin URLs (api), and a wait
 * while the main looper runs (await) where no push client runs.
 */
public final class SignedUpUser {

    /** The push client as the app runs it. */
    public final PushTestSupport push;
    /** The phone as the app keeps it (98...). */
    public final String user;
    private final Map<Integer, JSONObject> before = new LinkedHashMap<>();

    /**
     * Logs phone in and registers it with the push client, as the wizard's SMS step does; the
     * server knows no profile yet (signUp).
     */
    public SignedUpUser(String phone) {
        push = new PushTestSupport();
        user = login(phone);
        push.register(user);
    }

    /**
     * A user through every step of the wizard (a team id of 0 leaves that choice unmade), the
     * league table synced. phone: a distinct local number per test, e.g. "09120001001".
     */
    public SignedUpUser(String phone, String name, String family, int favTeam, int champion) {
        this(phone);
        signUp(phone, name, family, favTeam, champion);
        sync();
    }

    /**
     * The phone as the app's user, with its league table, as the SMS step leaves it; the wizard
     * marked complete.
     */
    public static String login(String phone) {
        StandIns.ensureRunning();
        Preferences prefs = Preferences.getInstance();
        prefs.setTempUsername(phone);
        String user = prefs.getTempUsername();
        prefs.setUserId(user);
        prefs.setWizardState(Preferences.WIZARD_STATE_COMPLETE);
        PushTestSupport.Result table = new PushTestSupport.Result();
        NavadApplication.getInstance().getDatabaseHelper().createUserLeagueTable(user, table);
        assertEquals(user, table.outcome.get());
        return user;
    }

    /**
     * Logs phone in and saves its profile and choices on the server (a team id of 0 leaves that
     * choice unmade), as the wizard's later steps do; returns the user.
     */
    public static String signUp(String phone, String name, String family, int favTeam, int champion) {
        final String user = login(phone);
        final StringBuilder failures = new StringBuilder();
        DataRepository repository = NavadApplication.getInstance().getDataRepositoryComponent().getDataRepository();
        // the remote calls answer on the calling thread
        repository.register(new BasicUser(name, family, user, 1, 2, null), new DataSource.RegisterCallback() {
            @Override
            public void onResponse(BasicUser basicUser) {
            }

            @Override
            public void onFailure(int errorCode) {
                failures.append("register ").append(errorCode);
            }
        });
        if (favTeam != 0) {
            repository.setFavTeam(user, String.valueOf(favTeam), new SetFavTeamCallback() {
                @Override
                public void onResponse(int fanCount) {
                }

                @Override
                public void onFailure(int resultCode) {
                    failures.append("favTeam ").append(resultCode);
                }
            });
        }
        if (champion != 0) {
            repository.setChampion(user, String.valueOf(champion), new SetChampionCallback() {
                @Override
                public void onResponse(int fanCount) {
                }

                @Override
                public void onFailure(int resultCode) {
                    failures.append("champion ").append(resultCode);
                }
            });
        }
        assertEquals("", failures.toString());
        return user;
    }

    /** Brings the user's league table up to date with the server, as the league tab does. */
    public static List<Match> sync() {
        final AtomicReference<List<Match>> synced = new AtomicReference<>();
        ServerCoordinator.getInstance().getAllMatches(Preferences.getInstance().getTempUsername(), new DataSource.GetMatchesCallback() {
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
        return synced.get();
    }

    /** Starts the main screen as the intro or the wizard does. */
    public ActivityController<MainActivity> launch() {
        return launch(new Intent(NavadApplication.getInstance(), MainActivity.class));
    }

    /** Starts the main screen with intent (e.g. a notification's). */
    public ActivityController<MainActivity> launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Starts the main screen and waits for its home cards. */
    public ActivityController<MainActivity> start() {
        ActivityController<MainActivity> main = launch();
        push.await(() -> homeFragment(main.get()) != null);
        return main;
    }

    /** The home cards shown in the home tab, or null. */
    public static HomeFragment homeFragment(MainActivity main) {
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        Fragment home = tab == null ? null : tab.getChildFragmentManager().findFragmentByTag("homeFragment");
        return home != null && home.getView() != null ? (HomeFragment) home : null;
    }

    /**
     * Sets a match's status and score on the API stand-in (the admin URL's parameters, e.g.
     * "status=3&score1=2&score2=1"); tearDown puts it back.
     */
    public void result(int matchId, String params) {
        before.putIfAbsent(matchId, api("admin/match?id=" + matchId));
        api("admin/match?id=" + matchId + "&" + params);
    }

    public void tearDown() throws JSONException {
        try {
            List<JSONObject> changed = new ArrayList<>(before.values());
            Collections.reverse(changed);
            for (JSONObject match : changed) {
                restore(match);
            }
        } finally {
            push.tearDown();
        }
    }

    /** Puts a match back as a reply of admin/match or changes showed it. */
    public static void restore(JSONObject match) throws JSONException {
        JSONObject score = match.getJSONObject("score");
        api("admin/match?id=" + match.getInt("id") + "&status=" + match.getInt("status")
                + "&score1=" + score.getInt("score1") + "&score2=" + score.getInt("score2")
                + "&minutes=" + match.getInt("minutes") + "&fscore1=" + score.getInt("fscore1")
                + "&fscore2=" + score.getInt("fscore2") + "&fscore1p=" + score.getInt("fscore1p")
                + "&fscore2p=" + score.getInt("fscore2p"));
    }

    /**
     * A GET of the API stand-in under https://api.example:7978/ (app URLs under v3/, admin URLs
     * under admin/), as another client of the server would; its JSON reply, which must be 200.
     */
    public static JSONObject api(String path) {
        StandIns.ensureRunning();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example:7978/" + path).openConnection();
            int status = connection.getResponseCode();
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertEquals(path + " " + reply, 200, status);
                return new JSONObject(reply);
            }
        } catch (IOException | JSONException e) {
            throw new AssertionError(path, e);
        }
    }

    /**
     * Waits until condition holds, running the main looper meanwhile (with the push client,
     * push.await, which also runs its services).
     */
    public static void await(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
