/*
 * Runs the data layer inside the Robolectric application. It counts the seeded teams against the
 * asset's lines, syncs a new user's matches from the test API server and reads them and a locally
 * saved prediction back, and runs the helper's upgrade on an empty in-memory database. The team
 * query may answer on another thread, so it waits on a latch; the match calls are read right after
 * they return.
 */
package com.lorredex.navad.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.SignedUpUser;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.model.LastResults;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.data.model.MatchResultBean;
import com.lorredex.navad.data.model.TeamResultBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's data layer as NavadApplication joins it: the database seeded from the asset on first
 * start, one DataRepository for every screen, matches synced from the API server stand-in and read
 * back through the local source, and a saved prediction read back.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {

    @Test
    public void repositoryServesSeededTeamsAndSyncedMatchesFromTheLocalSource() throws Exception {
        NavadApplication app = (NavadApplication) RuntimeEnvironment.getApplication();
        DataRepository repository = app.getDataRepositoryComponent().getDataRepository();
        // A second call returning the same object shows that the component hands every caller one
        // shared repository.
        assertSame(repository, app.getDataRepositoryComponent().getDataRepository());

        // first start: every line of the asset is a team
        assertEquals(assetLines(app, "tournament.csv"), teams(repository).size());

        // a new user's league table, filled by a sync with the server, read through the local source
        String user = SignedUpUser.login("09120000401");
        // 64 is the number of matches the server returns for a new user; the read through the
        // repository below must give the same count.
        assertEquals(64, SignedUpUser.sync().size());

        final AtomicReference<List<Match>> local = new AtomicReference<>();
        // The callbacks fill the references before getAllMatches and getMatch return, since the
        // test reads them on the next line without waiting.
        repository.getAllMatches(true, user, new DataSource.GetMatchesCallback() {
            @Override
            public void onSuccess(List<Match> list) {
                local.set(list);
            }

            @Override
            public void onError(int code) {
                throw new AssertionError("local matches failed: " + code);
            }
        });
        assertEquals(64, local.get().size());
        // every match found both its teams among the seeded ones
        Match first = local.get().get(0);
        // An empty team name would mean that a match's team id found no row among the seeded
        // teams.
        assertTrue(first.getTeam1Name().length() > 0 && first.getTeam2Name().length() > 0);

        // a prediction saved locally is read back with the match
        repository.updateLocalMatch(first.getId(), 2, 1);
        final AtomicReference<Match> read = new AtomicReference<>();
        repository.getMatch(first.getId(), new DataSource.GetMatchCallback() {
            @Override
            public void onSuccess(Match match, LastResults lastResults) {
                read.set(match);
                // A null here fails the test only because the callback runs on the test thread
                // before getMatch returns.
                assertNotNull(lastResults);
            }

            @Override
            public void onError(int errorCode) {
                throw new AssertionError("match not found: " + errorCode);
            }
        });
        assertEquals(2, read.get().getPred1());
        assertEquals(1, read.get().getPred2());
    }

    @Test
    public void aDatabaseFromVersion6WithAKnownUserIsUpgraded() {
        // The upgrade needs a known user: the number normalises to 989120000402, which names the
        // match table the query below opens.
        Preferences.getInstance().setTempUsername("09120000402");
        // create(null) gives an empty database in memory, so the upgrade runs on a fresh schema
        // and not on the app's own file.
        SQLiteDatabase old = SQLiteDatabase.create(null);
        NavadApplication.getInstance().getDatabaseHelper().onUpgrade(old, new AndroidConnectionSource(old), 6, 10);
        // There is no assertion: rawQuery throws if pcount or fscore2p is missing from that user's
        // table, so compiling the query is the check, and the cursor is closed at once.
        old.rawQuery("SELECT pcount, fscore2p FROM " + MatchResultBean.getTableName(Preferences.getInstance().getTempUsername()), null).close();
    }

    private static List<TeamResultBean> teams(DataRepository repository) throws InterruptedException {
        final AtomicReference<List<TeamResultBean>> teams = new AtomicReference<>();
        // getTeams may answer on another thread; the latch is counted down on success and on
        // failure alike, so the caller waits at most 10 seconds either way.
        final CountDownLatch done = new CountDownLatch(1);
        repository.getTeams(new DataSource.GetTeamsCallback() {
            @Override
            public void onSuccess(List<TeamResultBean> list) {
                teams.set(list);
                done.countDown();
            }

            @Override
            public void onError(int errorCode) {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // An error leaves the reference null, so the caller's size() then fails.
        return teams.get();
    }

    private static int assetLines(NavadApplication app, String name) throws Exception {
        // Counts lines as readLine splits them, so a final newline at the end of the file adds no
        // extra line.
        BufferedReader reader = new BufferedReader(new InputStreamReader(app.getAssets().open(name), "UTF-8"));
        int lines = 0;
        while (reader.readLine() != null)
            lines++;
        reader.close();
        return lines;
    }
}
