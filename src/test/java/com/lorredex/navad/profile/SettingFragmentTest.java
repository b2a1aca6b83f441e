package com.lorredex.navad.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.SignedUpUser;
import com.lorredex.navad.StartApp;
import com.lorredex.navad.callback.GetHomeCallbacks;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.model.MatchResultBean;
import com.lorredex.navad.data.model.home.HomeData;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.register.RegisterActivity;
import com.lorredex.push.PushTestSupport;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The settings overlay of the profile tab: the name from the server, edit profile, change
 * favourite team or champion, the notification switches on the push server, recommend, recent
 * changes and logout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingFragmentTest {
    private SignedUpUser user;

    @After
    public void tearDown() throws Exception {
        SignedUpUser.api("admin/leagueMode?value=false");
        if (user != null) {
            user.tearDown();
        }
    }

    @Test
    public void settingsChangeTopicsOpenTheWizardShareAndLogOut() throws Exception {
        user = new SignedUpUser("09121501001", "Reza", "Ahmadi", 7, 0);
        // the switches for live reports and the league and the recent changes are league mode's,
        // which the home data brings once the server runs a league
        SignedUpUser.api("admin/leagueMode?value=true");
        MainActivity main = user.launch().get();
        user.push.await(() -> Preferences.getInstance().isLeagueMode());
        View settings = openSettings(main);
        StartApp.screenshot(main, new File("target/settings.png"));
        assertEquals("Reza Ahmadi", text(settings, R.id.name));

        // the favourite team's topic, subscribed at sign-up, shows as on; switching topics off
        // and on changes the installation on the push server
        SwitchCompat favTeam = settings.findViewById(R.id.switch1), live = settings.findViewById(R.id.switch2),
                league = settings.findViewById(R.id.switch3);
        assertTrue(favTeam.isChecked());
        assertFalse(live.isChecked());
        assertFalse(league.isChecked());
        favTeam.performClick();
        live.performClick();
        league.performClick();
        user.push.await(() -> channels().contains("public/90tv") && channels().contains("ipl") && !channels().contains("public/w7"));

        // the overlay closes with back and shows the stored state when opened again
        main.onBackPressed();
        user.push.await(() -> main.getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getCanonicalName()) == null);
        settings = openSettings(main);
        assertFalse(((SwitchCompat) settings.findViewById(R.id.switch1)).isChecked());
        assertTrue(((SwitchCompat) settings.findViewById(R.id.switch2)).isChecked());
        assertTrue(((SwitchCompat) settings.findViewById(R.id.switch3)).isChecked());
        settings.findViewById(R.id.switch1).performClick();
        user.push.await(() -> channels().contains("public/w7"));

        // the rows that open the sign-up wizard at one of its steps
        settings.findViewById(R.id.profile).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("state_edit_profile", edit.getStringExtra("key_state"));
        assertEquals("user_info", Preferences.getInstance().getWizardState());
        settings.findViewById(R.id.select_fav).performClick();
        Intent fav = shadowOf(main).getNextStartedActivity();
        assertEquals("state_set_fav", fav.getStringExtra("key_state"));
        assertFalse(fav.getBooleanExtra("champion_mode", true));
        // picks are open on the server: the champion can be changed
        assertTrue(Preferences.getInstance().getChampionPoint() > 0);
        settings.findViewById(R.id.select_champ).performClick();
        Intent champ = shadowOf(main).getNextStartedActivity();
        assertEquals("state_set_fav", champ.getStringExtra("key_state"));
        assertTrue(champ.getBooleanExtra("champion_mode", false));
        assertEquals("favteam", Preferences.getInstance().getWizardState());
        Preferences.getInstance().setWizardState("complete");

        settings.findViewById(R.id.recommend).performClick();
        Intent recommend = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, recommend.getAction());
        assertTrue(recommend.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.share_message)));

        settings.findViewById(R.id.recent_changes).performClick();
        View changes = ShadowDialog.getLatestDialog().findViewById(R.id.ok).getRootView();
        assertTrue(text(changes, R.id.message).startsWith(main.getString(R.string.release_note_line1)));
        changes.findViewById(R.id.ok).performClick();

        // logout asks first: cancelling keeps the user signed in
        settings.findViewById(R.id.logout).performClick();
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).getRootView();
        assertEquals(main.getString(R.string.logout_confirm), text(confirm, R.id.message));
        confirm.findViewById(R.id.dialog_cancel).performClick();
        assertEquals(user.user, Preferences.getInstance().getTempUsername());
        assertNull(shadowOf(main).getNextStartedActivity());

        String installation = user.push.client.getInstallationId();
        assertTrue(home(user.user) instanceof HomeData);
        settings.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("register", Preferences.getInstance().getWizardState());
        assertEquals("", Preferences.getInstance().getTempUsername());
        assertEquals(0, Preferences.getInstance().getFavTeam());
        assertFalse(tableExists(MatchResultBean.getTableName(user.user)));
        user.push.await(() -> PushTestSupport.call("GET", "api/installations/" + installation, null).getInt("status") == 404);
        // the user's cached home went with the user: the next user's home comes from the server
        assertEquals(500, home("989129999999"));
    }

    @Test
    public void favouriteTeamChangedInTheWizardMovesTheSwitchToTheNewTeam() throws Exception {
        user = new SignedUpUser("09121501003", "Sara", "Karimi", 7, 0);
        ActivityController<MainActivity> main = user.launch();
        View settings = openSettings(main.get());
        // the team step saves team 5 while settings is paused; the topic moves with it
        main.pause();
        SignedUpUser.signUp("09121501003", "Sara", "Karimi", 5, 0);
        user.push.await(() -> channels().contains("public/w5") && !channels().contains("public/w7"));
        main.resume();
        settings.findViewById(R.id.switch1).performClick();
        user.push.await(() -> !channels().contains("public/w5"));
    }

    /** Home data as the home tab asks for it (from the cache when there): the data or the error code. */
    private Object home(String phone) {
        final AtomicReference<Object> home = new AtomicReference<>();
        NavadApplication.getInstance().getDataRepositoryComponent().getDataRepository().getHome(false, phone, new GetHomeCallbacks() {
            @Override
            public void onResponse(HomeData data) {
                home.set(data);
            }

            @Override
            public void onFailure(int errorCode) {
                home.set(errorCode);
            }
        });
        user.push.await(() -> home.get() != null);
        return home.get();
    }

    @Test
    public void championChangeIsRefusedOnceThePicksAreClosed() throws Exception {
        user = new SignedUpUser("09121501002", "", "", 3, 0);
        // picks close when the semi-finals start: every match before them finished, one live
        for (int id = 1; id <= 60; id++) {
            user.result(id, "status=3&score1=1&score2=0");
        }
        user.result(61, "status=2");
        MainActivity main = user.launch().get();
        user.push.await(() -> !Preferences.getInstance().getMainColor().isEmpty());
        assertEquals(0, Preferences.getInstance().getChampionPoint());

        View settings = openSettings(main);
        // no name on the server: the phone number stands in
        assertEquals(user.user, text(settings, R.id.name));
        // the favourite team went out of the cup (stored signed negative): its topic still shows
        // and switches as the team's
        assertEquals(-3, Preferences.getInstance().getFavTeam());
        SwitchCompat favTeam = settings.findViewById(R.id.switch1);
        assertTrue(favTeam.isChecked());
        favTeam.performClick();
        user.push.await(() -> !channels().contains("public/w3"));

        settings.findViewById(R.id.select_champ).performClick();
        assertEquals(main.getString(R.string.error_champ_selection_expired),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        // the favourite team can still be changed
        settings.findViewById(R.id.select_fav).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the profile tab, then its settings, and waits for the user's data. */
    private View openSettings(MainActivity main) {
        main.findViewById(R.id.menu_profile).performClick();
        user.push.await(() -> main.findViewById(R.id.setting) != null);
        main.findViewById(R.id.setting).performClick();
        user.push.await(() -> main.findViewById(R.id.mainLayout) != null && main.findViewById(R.id.mainLayout).isShown());
        return main.getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getCanonicalName()).getView();
    }

    private List<String> channels() throws Exception {
        JSONArray stored = PushTestSupport.call("GET", "api/installations/" + user.push.client.getInstallationId(), null)
                .optJSONArray("subscriptions");
        List<String> list = new ArrayList<>();
        for (int i = 0; stored != null && i < stored.length(); i++) {
            list.add(stored.getString(i));
        }
        return list;
    }

    private static boolean tableExists(String name) {
        try (Cursor cursor = NavadApplication.getInstance().getDatabaseHelper().getReadableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{name})) {
            return cursor.moveToFirst();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
