package com.lorredex.navad.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.callback.SetChampionCallback;
import com.lorredex.navad.callback.SetFavTeamCallback;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.DataRepository;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.BasicUser;
import com.lorredex.navad.main.home.HomeFragment;
import com.lorredex.push.Callback;
import com.lorredex.push.PushTestSupport;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A user as the sign-up wizard leaves one, made through the app's own calls against the
 * stand-ins (league table, push registration, profile, favourite team and champion, wizard
 * complete), and the main screen started for them.
 */
public final class SignedUpUser {

    /** The push client as the app runs it; tearDown after the test. */
    public final PushTestSupport push;
    public final String user;

    /** Logs phone in and registers it with the push client, as the wizard's SMS step does. */
    public SignedUpUser(String phone) {
        push = new PushTestSupport();
        user = login(phone);
        push.register(user);
        Preferences.getInstance().setWizardState(Preferences.WIZARD_STATE_COMPLETE);
    }

    /** The phone as the app's user, with its league table, as the SMS step leaves it. */
    public static String login(String phone) {
        Preferences.getInstance().setTempUsername(phone);
        String user = Preferences.getInstance().getTempUsername();
        NavadApplication.getInstance().getDatabaseHelper().createUserLeagueTable(user, new Callback() {
            @Override
            public void onSuccess(Object value) {
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
        return user;
    }

    /**
     * Saves the logged-in user's profile and choices on the server (a team id of 0 leaves that
     * choice unmade), as the wizard's later steps do.
     */
    public static void signUp(int favTeam, int champion) {
        final String user = Preferences.getInstance().getTempUsername();
        final StringBuilder failures = new StringBuilder();
        DataRepository repository = NavadApplication.getInstance().getDataRepositoryComponent().getDataRepository();
        // the remote calls answer on the calling thread
        repository.register(new BasicUser("Test", "User", user, 1, 2, null), new DataSource.RegisterCallback() {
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

    /** A GET of the API stand-in under http://api.example:7978/ (app or admin URLs), as JSON. */
    public static JSONObject api(String pathAndQuery) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://api.example:7978/" + pathAndQuery).openConnection();
            assertEquals(pathAndQuery, 200, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                return new JSONObject(body.toString("UTF-8"));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Puts a match back as a reply of admin/match showed it (the server's state is shared). */
    public static void restore(JSONObject match) throws Exception {
        JSONObject score = match.getJSONObject("score");
        api("admin/match?id=" + match.getInt("id") + "&status=" + match.getInt("status")
                + "&score1=" + score.getInt("score1") + "&score2=" + score.getInt("score2")
                + "&minutes=" + match.getInt("minutes") + "&fscore1=" + score.getInt("fscore1")
                + "&fscore2=" + score.getInt("fscore2") + "&fscore1p=" + score.getInt("fscore1p")
                + "&fscore2p=" + score.getInt("fscore2p"));
    }
}
