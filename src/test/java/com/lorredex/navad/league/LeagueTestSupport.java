package com.lorredex.navad.league;

import static com.lorredex.navad.SignedUpUser.api;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorredex.navad.R;
import com.lorredex.navad.SignedUpUser;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.utils.PersianReshape;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What the league tests share: a match's result and the server's view of it, a signed-in user (as
 * the sign-up wizard leaves one), the main screen's league tab once its matches are synced, and
 * waiting while the main looper and its frames run.
 */
public final class LeagueTestSupport {

    private LeagueTestSupport() {
    }

    /** Sets a match's status (1 open, 2 live, 3 finished) and score through the admin URL. */
    public static void setMatch(int id, int status, int score1, int score2, int minutes) {
        api("admin/match?id=" + id + "&status=" + status + "&score1=" + score1 + "&score2=" + score2 + "&minutes=" + minutes);
    }

    /** The match as the server sends it to phone in changes. */
    public static JSONObject serverMatch(String phone, int id) throws Exception {
        JSONArray matches = api("v3/changes?sender=" + phone + "&ts=0").getJSONArray("matchUpdates");
        for (int i = 0; i < matches.length(); i++)
            if (matches.getJSONObject(i).getInt("id") == id)
                return matches.getJSONObject(i);
        throw new AssertionError("no match " + id);
    }

    /**
     * A user (phone as the app keeps it: 98...) with a profile and favourite team on the server,
     * signed in on this app as the sign-up wizard leaves one (team 9 is in group C).
     */
    public static void signIn(String phone, int favTeam, int favTeamGroup) {
        api("v3/register?sender=" + phone + "&name=Sara&family=Test&mobile=" + phone + "&gender=2&birth=20");
        api("v3/favTeam?sender=" + phone + "&team=" + favTeam);
        SignedUpUser.login(phone);
        Preferences.getInstance().setFavTeam(favTeam);
        Preferences.getInstance().setFavTeamGroup(favTeamGroup);
    }

    /**
     * Starts the main screen, waits for the home data (which tells cup mode), then opens the league
     * tab (dest: 1-based tab, or "") and waits for its tabs.
     */
    public static MainActivity openLeague(String dest) {
        // live rows blink for ever: frames run only while a test waits, not in every idle
        ShadowChoreographer.setPaused(true);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> !Preferences.getInstance().isLeagueMode());
        main.setCurrentTab(R.id.menu_league, dest);
        await(() -> pager(main) != null && pager(main).getAdapter() != null && page(main) != null
                && (!(page(main) instanceof WeekFragment) || list(main).getChildCount() > 0));
        return main;
    }

    public static LeagueFragment league(MainActivity main) {
        return (LeagueFragment) main.getSupportFragmentManager().findFragmentByTag(LeagueFragment.class.getCanonicalName());
    }

    public static ViewPager pager(MainActivity main) {
        LeagueFragment league = league(main);
        return league == null || league.getView() == null ? null : (ViewPager) league.getView().findViewById(R.id.viewPager);
    }

    /** The pager's current page once its view is there. */
    public static Fragment page(MainActivity main) {
        for (Fragment f : league(main).getChildFragmentManager().getFragments())
            if (f.getView() != null && f.getUserVisibleHint())
                return f;
        return null;
    }

    /** The list row of a match on the current page's screen, found by its match id. */
    public static View row(MainActivity main, int matchId) {
        RecyclerView list = list(main);
        View found = null;
        if (list == null)
            return null;
        // a changed row is bound anew while the old one animates away: the bound one counts
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (String.valueOf(matchId).equals(text(row, R.id.match_id)) && list.getChildAdapterPosition(row) != RecyclerView.NO_POSITION)
                found = row;
        }
        return found;
    }

    /** The current page's match list, once there. */
    public static RecyclerView list(MainActivity main) {
        Fragment page = pager(main) == null ? null : page(main);
        return page == null ? null : page.getView().findViewById(page instanceof WeekFragment ? R.id.list : R.id.final_match);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast (gen.showToast). */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.toast_text);
    }

    public static String shown(MainActivity main, int stringId) {
        return PersianReshape.reshape(main.getString(stringId));
    }

    /** Pulls a refresh layout down far enough to refresh, as its listener hears it. */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Runs the main looper and its frames for a while of the app's clock (animations end). */
    public static void settle() {
        ShadowChoreographer.setPaused(true);
        for (int i = 0; i < 100; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Waits until condition holds, running the main looper (and its frames) meanwhile. */
    public static void await(Callable<Boolean> condition) {
        ShadowChoreographer.setPaused(true);
        SignedUpUser.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }
}
