/*
 * Drives the standings screen end to end under Robolectric: it sets two match results through the
 * league test helpers, opens the league tab, taps the table button and checks which activity the
 * tap asks to start. It then swaps the process-wide default ProxySelector so that requests for the
 * API host go to a loopback port where nothing listens. It builds the standings activity from the
 * recorded intent and expects the retry dialog and an empty list. After the selector is restored,
 * the retry button must fill the list with eight group rows plus a footer. The finally block puts
 * back the selector and both matches, so nothing set here outlives the test.
 */
package com.lorredex.navad.table;

import static com.lorredex.navad.StartApp.screenshot;
import static com.lorredex.navad.league.LeagueTestSupport.await;
import static com.lorredex.navad.league.LeagueTestSupport.league;
import static com.lorredex.navad.league.LeagueTestSupport.openLeague;
import static com.lorredex.navad.league.LeagueTestSupport.setMatch;
import static com.lorredex.navad.league.LeagueTestSupport.settle;
import static com.lorredex.navad.league.LeagueTestSupport.signIn;
import static com.lorredex.navad.league.LeagueTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorredex.navad.R;
import com.lorredex.navad.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * The standings table opened from the league tab shows each group's table from the
 * finished results, marks the table live while a group match is on, and keeps its footer legend;
 * when the server can't be reached the retry dialog's button loads it again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StandingTableActivityTest {

    @Test
    public void tablesFromResultsLiveMarkLegendAndRetryAfterAFailedLoad() throws Exception {
        // group G: Uruguay beat Egypt (13); group H: Poland - Senegal (15) is on
        signIn("989120000805", 25, 7);
        // Kept before anything changes because ProxySelector.setDefault is global to the JVM; the
        // retry step and the finally block both restore this value.
        ProxySelector direct = ProxySelector.getDefault();
        try {
            // The setMatch arguments are read by the league helper; as the comment above says,
            // match 13 ends with a result and match 15 is left in play, which the live mark
            // checked later depends on.
            setMatch(13, 3, 2, 1, 90);
            setMatch(15, 2, 0, 0, 10);
            MainActivity main = openLeague("");
            // Under Robolectric the click only records the intent, so the next line reads it back
            // from the shadow instead of a started screen.
            league(main).getView().findViewById(R.id.table).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(StandingTableActivity.class.getName(), opened.getComponent().getClassName());

            // the API server can't be reached: the retry dialog
            ProxySelector.setDefault(unreachable(direct));
            // The activity is built only after the swap, so its first load already goes to the
            // dead port.
            StandingTableActivity table = Robolectric.buildActivity(StandingTableActivity.class, opened).setup().get();
            // The load answers off the main thread, so the test polls until a dialog is showing
            // instead of asserting at once.
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog retry = ShadowDialog.getLatestDialog();
            assertEquals(table.getString(R.string.error_webservice_problem), text(retry.getWindow().getDecorView(), R.id.toast_text));
            settle();
            screenshot(retry.getWindow().getDecorView(), new File("target/standings-retry.png"));
            ListView standing = table.findViewById(R.id.standing);
            // A failed load must leave the adapter unset; the later await tells that the reload
            // finished by the adapter turning non-null.
            assertEquals(null, standing.getAdapter());

            // reachable again: retry loads the tables
            ProxySelector.setDefault(direct);
            retry.findViewById(R.id.toast_retry).performClick();
            assertFalse(retry.isShowing());
            await(() -> standing.getAdapter() != null);
            ListAdapter groups = standing.getAdapter();
            // Eight group rows plus one footer row, so position 6 is the seventh group, G, and
            // position 8 is the footer.
            assertEquals(8 + 1, groups.getCount());
            View groupG = groups.getView(6, null, standing);
            assertEquals(table.getString(R.string.group) + " G", text(groupG, R.id.header_title));
            // Each group row holds its own inner ListView; position 0 is the top of group G,
            // expected to be the winner of match 13 with 3 points.
            View first = ((ListView) groupG.findViewById(R.id.standing_table)).getAdapter().getView(0, null, standing);
            assertEquals("Uruguay", text(first, R.id.team_name));
            assertEquals("3", text(first, R.id.point));
            // Visible because match 15 in group H was set as still being played.
            assertEquals(View.VISIBLE, table.findViewById(R.id.live).getVisibility());
            View footer = groups.getView(8, null, standing);
            assertEquals(table.getString(R.string.group_winner), text(footer, R.id.win));
            assertEquals(View.GONE, footer.findViewById(R.id.lost).getVisibility());
            settle();
            screenshot(table, new File("target/standings.png"));
        } finally {
            // Restored again even on failure, since a leftover dead proxy would break every later
            // network call in the same JVM.
            ProxySelector.setDefault(direct);
            setMatch(13, 1, -1, -1, 0);
            setMatch(15, 1, -1, -1, 0);
        }
    }

    /** Sends the app's requests to the API server through a port where nothing listens. */
    private static ProxySelector unreachable(ProxySelector direct) throws IOException {
        // Binds an ephemeral loopback port and closes it straight away, so the number is free and
        // a connection to it is refused.
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        Proxy nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only the API host is routed to the dead proxy; any other URI goes through the
                // selector that was in force before.
                return "api.example".equals(uri.getHost()) ? Collections.singletonList(nowhere) : direct.select(uri);
            }

            // Left empty: the refused connection still reaches the caller as an IOException, which
            // is what makes the app show its retry dialog.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        };
    }
}
