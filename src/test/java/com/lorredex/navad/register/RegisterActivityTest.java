/*
 * Builds RegisterActivity with Robolectric and steps it through country picking, the code check,
 * profile details, the favourite team and champion picking. Each test checks the wizard state in
 * Preferences, the activity started or the result returned, and what the API and push servers hold
 * afterwards. Codes are read from PushTestSupport.loggedCode. The helpers type, click,
 * requestCode, enterCode and pickTeam idle the main looper after each step, so posted work has run
 * before the next assertion. Server replies arrive off the main thread, hence the push.await
 * polls. A fresh push client is made before each test and torn down after it.
 */
package com.lorredex.navad.register;

import static com.lorredex.navad.SignedUpUser.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.StartApp;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.countrypicker.CountryPicker;
import com.lorredex.navad.data.model.MatchResultBean;
import com.lorredex.navad.data.model.TeamResultBean;
import com.lorredex.navad.data.model.home.Champion;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.push.PushTestSupport;
import com.mukesh.countrypicker.models.Country;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * The sign-up wizard as a new user meets it, against the stand-ins: registration
 * with a phone or e-mail, the code check, profile details and the favourite team.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RegisterActivityTest {

    /**
     * The five one-digit code inputs in entry order; enterCode expects focus to move from each one
     * to the next.
     */
    private static final int[] CODE_FIELDS = {R.id.code_1, R.id.code_2, R.id.code_3, R.id.code_4, R.id.code_5};
    private PushTestSupport push;
    private RegisterActivity activity;

    @Before
    public void startPushClient() {
        // Each test gets its own push client, so installations and subscriptions don't leak
        // between tests.
        push = new PushTestSupport();
    }

    @After
    public void stopPushClient() {
        push.tearDown();
    }

    /**
     * A German user picks the country, mistypes the e-mail, then confirms and the code is
     * requested for "phone:e-mail"; "edit e-mail" brings the form back filled in.
     */
    @Test
    public void registerWithCountryEmailAndPhoneRequestsTheCode() throws Exception {
        // setup() runs create, start and resume; the idle that follows lets the first fragment's
        // posted work finish.
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        idle();
        // an Iranian number must be 9 and nine digits
        type(R.id.phone_no, "0912345");
        click(R.id.confirm_phone_btn);
        assertEquals(activity.getString(R.string.error_invalid_phone), text(R.id.phone_no).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        click(R.id.country_name);
        assertTrue(current() instanceof CountryPicker);
        ListView countries = activity.findViewById(R.id.countrypicker_list);
        // Linear search by name; it throws once it passes the last item if the country is missing.
        int germany = 0;
        while (!"Germany".equals(((Country) countries.getAdapter().getItem(germany)).getName())) {
            germany++;
        }
        // The picker is given a null view and id 0, so only the position selects the country.
        countries.performItemClick(null, germany, 0);
        idle();
        assertTrue(current() instanceof RegisterFragment);
        assertEquals("Germany", text(R.id.country_name).getText().toString());
        assertEquals("+49", text(R.id.country_code).getText().toString());
        assertTrue(activity.findViewById(R.id.email).isShown());

        // A missing @ is refused before any dialog opens, even with a valid German number.
        type(R.id.email, "hans.example.org");
        type(R.id.phone_no, "015112345678");
        click(R.id.confirm_phone_btn);
        assertEquals(activity.getString(R.string.error_invalid_email), text(R.id.email).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        type(R.id.email, "hans@example.org");
        click(R.id.confirm_phone_btn);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.email_confirm_message),
                ((TextView) dialog.findViewById(R.id.message_title)).getText().toString());
        assertEquals("hans@example.org", ((TextView) dialog.findViewById(R.id.info)).getText().toString());
        StartApp.screenshot(activity, new File("target/register-email.png"));
        dialog.findViewById(R.id.send_verification).performClick();
        push.await(() -> current() instanceof VerifyPhoneFragment);
        // The id joins the country code digits and the number without its leading zero, 49 and
        // 15112345678, giving 4915112345678, then a colon and the e-mail.
        String userId = "4915112345678:hans@example.org";
        assertEquals(userId, Preferences.getInstance().getUserId());
        assertNotNull(PushTestSupport.loggedCode(userId));
        // On the code screen the phone_no view shows the e-mail, and the edit link reads edit
        // e-mail.
        assertEquals("hans@example.org", text(R.id.phone_no).getText().toString());
        assertEquals(activity.getString(R.string.edit_email), text(R.id.edit_info).getText().toString());

        click(R.id.edit_info);
        assertTrue(current() instanceof RegisterFragment);
        // The form comes back with the number's leading zero dropped, 015112345678 becoming
        // 15112345678.
        assertEquals("15112345678", text(R.id.phone_no).getText().toString());
        assertEquals("hans@example.org", text(R.id.email).getText().toString());
        assertTrue(activity.findViewById(R.id.email).isShown());
    }

    /**
     * A user who signed up before on another device (the API server knows the profile)
     * mistypes the code, asks for a new one after the countdown and is led home by the right one.
     */
    @Test
    public void verifyRejectsAWrongCodeAndLeadsAKnownUserHome() throws Exception {
        String userId = "989120006301";
        // The profile is registered on the API server first, so this user counts as known when the
        // code is verified.
        api("v3/register?sender=" + userId + "&name=Sara&family=Karimi&mobile=" + userId + "&gender=2&birth=3&email=");
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        idle();
        requestCode("09120006301");
        assertEquals(activity.getString(R.string.enter_activation_code, activity.getString(R.string.phone)),
                text(R.id.enter_code).getText().toString());
        assertEquals("09120006301", text(R.id.phone_no).getText().toString());

        // a wrong code: the fields turn red and empty, the wizard stays at "verify"
        String code = PushTestSupport.loggedCode(userId);
        // One more than the real code, wrapped at 100000 and padded to five digits: 01234 becomes
        // 01235, 99999 becomes 00000.
        enterCode(String.format("%05d", (Integer.parseInt(code) + 1) % 100000));
        // Emptying the last field is the sign that the fields have been reset; the red backgrounds
        // are checked after it.
        push.await(() -> text(R.id.code_5).length() == 0);
        for (int id : CODE_FIELDS) {
            assertEquals(R.drawable.verify_code_bg_red_v3, shadowOf(text(id).getBackground()).getCreatedFromResId());
        }
        assertEquals("verify", Preferences.getInstance().getWizardState());
        assertTrue(current() instanceof VerifyPhoneFragment);

        // after the three-minute countdown "retry" leads back to the number, filled in
        assertFalse(activity.findViewById(R.id.retry).isShown());
        // idle() runs only tasks due now, so the clock is advanced three minutes to let the
        // countdown finish and show retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertFalse(activity.findViewById(R.id.retry_time).isShown());
        StartApp.screenshot(activity, new File("target/verify.png"));
        click(R.id.retry);
        assertTrue(current() instanceof RegisterFragment);
        // Retry refills the number without its leading zero.
        assertEquals("9120006301", text(R.id.phone_no).getText().toString());
        // A null phone keeps the refilled number and only confirms and sends again.
        requestCode(null);
        // The second request logs a new code, and the old one is not reused.
        assertTrue(!code.equals(PushTestSupport.loggedCode(userId)));

        enterCode(PushTestSupport.loggedCode(userId));
        // peek leaves the intent queued, so the next line can still take it.
        push.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("complete", Preferences.getInstance().getWizardState());
        assertEquals(userId, push.client.getUserId());
        assertTrue(push.client.isRegistered());
        // The installation on the push server is now tied to the verified user id.
        assertEquals(userId, PushTestSupport.call("GET", "api/installations/" + push.client.getInstallationId(), null)
                .getString("userId"));
        // Verifying creates the user's own match-results table.
        try (Cursor table = NavadApplication.getInstance().getDatabaseHelper().getReadableDatabase().rawQuery(
                "select name from sqlite_master where type = 'table' and name = ?",
                new String[]{MatchResultBean.getTableName(userId)})) {
            assertTrue(table.moveToFirst());
        }
    }

    /**
     * A new user is led to the profile form; a one-letter name, no family and no age are
     * refused with their errors, then the profile is saved on the server. Editing it from
     * Settings shows the saved values and returns when saved.
     */
    @Test
    public void newUserSavesProfileDetailsAndEditsThemFromSettings() throws Exception {
        String userId = "989120006401";
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        idle();
        requestCode("09120006401");
        enterCode(PushTestSupport.loggedCode(userId));
        push.await(() -> current() instanceof UserDetailFragment);
        assertEquals("user_info", Preferences.getInstance().getWizardState());
        assertEquals(activity.getString(R.string.user_data), text(R.id.title).getText().toString());

        // The padded single letter is refused, as are the empty family and the unset age.
        type(R.id.name, " A ");
        click(R.id.send);
        String required = activity.getString(R.string.error_field_required);
        assertEquals(required, text(R.id.name).getError().toString());
        assertEquals(required, text(R.id.family).getError().toString());
        assertEquals(required, text(R.id.age_text).getError().toString());
        // The age error also turns the age text red.
        assertEquals(activity.getColor(R.color.red), text(R.id.age_text).getCurrentTextColor());
        // The server still answers false for verifyUser after the refused send.
        assertFalse(api("v3/verifyUser?sender=" + userId).getBoolean("result"));

        type(R.id.name, "Ali");
        type(R.id.family, "Rezaei");
        click(R.id.female);
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(3);
        idle();
        StartApp.screenshot(activity, new File("target/user-detail.png"));
        click(R.id.send);
        push.await(() -> current() instanceof TeamSelectFragment);
        assertEquals("favteam", Preferences.getInstance().getWizardState());
        JSONObject saved = api("v3/userInfo?sender=" + userId);
        assertEquals("Ali", saved.getString("name"));
        assertEquals("Rezaei", saved.getString("family"));
        assertEquals(2, saved.getInt("gender"));
        assertEquals(2, saved.getInt("birth"));

        // Settings' "edit profile" (SettingFragment.gotoEditProfile)
        Intent edit = new Intent(activity, RegisterActivity.class).putExtra("key_state", "state_edit_profile");
        // Sets the wizard state to user_info, the state Settings leaves before it starts the
        // wizard.
        Preferences.getInstance().setWizardState("user_info");
        activity = Robolectric.buildActivity(RegisterActivity.class, edit).setup().get();
        idle();
        assertEquals("Ali", text(R.id.name).getText().toString());
        // The saved birth 2 maps back to spinner position 3, and the send button reads confirm in
        // edit mode.
        assertEquals(3, ((Spinner) activity.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals(activity.getString(R.string.confirm), text(R.id.send).getText().toString());
        type(R.id.family, "Rezaei Far");
        click(R.id.send);
        // In edit mode saving finishes the activity instead of moving on to the team step.
        push.await(() -> activity.isFinishing());
        assertEquals("Rezaei Far", api("v3/userInfo?sender=" + userId).getString("family"));
        // Only the family changed; the other saved fields are sent back unchanged.
        assertEquals(2, api("v3/userInfo?sender=" + userId).getInt("gender"));
        assertEquals("complete", Preferences.getInstance().getWizardState());
    }

    /**
     * The favourite team is picked from the local list (the tournament's real teams only,
     * before any sync), saved on the server and in Preferences, then home; confirming before a
     * pick does nothing. The home card's reselect entry returns OK, Settings' entry returns on
     * cancel.
     */
    @Test
    public void favouriteTeamIsSavedThenReselectedFromTheHomeCard() throws Exception {
        String userId = signUp("09120006501");
        assertEquals(activity.getString(R.string.select_your_team), text(R.id.title).getText().toString());
        ListView list = activity.findViewById(R.id.list);
        // Thirty-two teams with ids 1 to 32 in order, read locally before any sync.
        assertEquals(32, list.getAdapter().getCount());
        for (int i = 0; i < 32; i++) {
            assertEquals(i + 1, ((TeamResultBean) list.getAdapter().getItem(i)).getId());
        }
        // performClick is false when no click listener is set; before a pick the confirm action
        // has none, and the server still has no favourite team.
        assertFalse(action().performClick());
        assertEquals(0, api("v3/home?sender=" + userId).getJSONObject("tournament").getInt("favTeam"));

        pickTeam(2);
        assertEquals(activity.getString(R.string.confirm), action().getText().toString());
        StartApp.screenshot(activity, new File("target/team-select.png"));
        // After a pick the confirm action has a listener, and tapping it saves the team and goes
        // home.
        assertTrue(action().performClick());
        idle();
        push.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("complete", Preferences.getInstance().getWizardState());
        assertEquals(2, Preferences.getInstance().getFavTeam());
        assertEquals(2, api("v3/home?sender=" + userId).getJSONObject("tournament").getInt("favTeam"));

        // the lost-favourite-team card's entry (LostFavTeamCardFragment): the old team is marked
        Intent reselect = new Intent(activity, RegisterActivity.class).putExtra("key_state", "state_set_fav")
                .putExtra("reselect_fav_team", true);
        // Each entry starts from the favteam wizard state, as the callers set it before opening
        // the wizard.
        Preferences.getInstance().setWizardState("favteam");
        activity = Robolectric.buildActivity(RegisterActivity.class, reselect).setup().get();
        push.await(() -> ((ListView) activity.findViewById(R.id.list)).getChildCount() > 0);
        assertEquals(activity.getString(R.string.confirm), action().getText().toString());
        pickTeam(9);
        assertTrue(action().performClick());
        idle();
        push.await(() -> activity.isFinishing());
        // The reselect entry returns OK without starting another activity and turns on showing the
        // lost-team card.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(9, Preferences.getInstance().getFavTeam());
        assertTrue(Preferences.getInstance().getShowLostFavTeam());
        assertEquals(9, api("v3/home?sender=" + userId).getJSONObject("tournament").getInt("favTeam"));

        // Settings' entry (SettingFragment.gotoFavTeamSelect): cancel goes back to Settings
        Intent settings = new Intent(activity, RegisterActivity.class).putExtra("key_state", "state_set_fav")
                .putExtra("champion_mode", false);
        Preferences.getInstance().setWizardState("favteam");
        activity = Robolectric.buildActivity(RegisterActivity.class, settings).setup().get();
        // The cancel button shows only once the list is ready.
        push.await(() -> activity.findViewById(R.id.cancel_btn).isShown());
        click(R.id.cancel_btn);
        assertTrue(activity.isFinishing());
        // Cancelling from Settings returns CANCELED, starts nothing and puts the wizard back to
        // complete.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("complete", Preferences.getInstance().getWizardState());
    }

    /**
     * Champion mode: the home card's entry picks a champion (none is marked before); once
     * a pick is worth less than the user's (home data), changing it from Settings asks first,
     * and cancelling sends nothing.
     */
    @Test
    public void championIsPickedThenChangedAfterThePointLossConfirm() throws Exception {
        signUp("09120006601");
        // Cancelling at the team step still goes home, with the temp username holding the user id.
        click(R.id.cancel_btn);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        String userId = Preferences.getInstance().getTempUsername();
        try {
            // a pick is worth 100 now (the tournament's start) and 40 later
            api("admin/champion?value=100");
            // the champion card's entry (ChampionCardFragment.gotoChampTeam)
            Intent pick = new Intent(activity, RegisterActivity.class).putExtra("key_state", "state_set_fav")
                    .putExtra("champion_mode", true);
            Preferences.getInstance().setWizardState("favteam");
            activity = Robolectric.buildActivity(RegisterActivity.class, pick).setup().get();
            push.await(() -> ((ListView) activity.findViewById(R.id.list)).getChildCount() > 0);
            // No champion is marked at first, so confirm has no listener until a team is tapped.
            assertFalse(action().performClick());
            pickTeam(1);
            assertTrue(action().performClick());
            push.await(() -> activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            // The result carries the champion state SET for the caller to read.
            assertEquals(Champion.ChampionState.SET.getValue(),
                    shadowOf(activity).getResultIntent().getIntExtra("champ_state", 0));
            assertEquals(1, Preferences.getInstance().getChampTeam());
            JSONObject champion = api("v3/home?sender=" + userId).getJSONObject("tournament").getJSONObject("champion");
            assertEquals(1, champion.getInt("team"));
            // The pick keeps the value it had when it was made, 100.
            assertEquals(100, champion.getInt("mPoint"));

            api("admin/champion?value=40");
            // Starting MainActivity fetches fresh home data, which is how Preferences learns the
            // new value 40.
            Robolectric.buildActivity(MainActivity.class).setup();
            push.await(() -> Preferences.getInstance().getChampionPoint() == 40);
            // The current pick keeps its 100 points.
            assertEquals(100, Preferences.getInstance().getChampTeamPoint());

            // Settings' entry (SettingFragment.gotoFavTeamSelect(true)): the pick is marked
            Preferences.getInstance().setWizardState("favteam");
            activity = Robolectric.buildActivity(RegisterActivity.class, pick).setup().get();
            push.await(() -> ((ListView) activity.findViewById(R.id.list)).getChildCount() > 0);
            assertEquals(activity.getString(R.string.champion), text(R.id.title).getText().toString());
            assertEquals(activity.getString(R.string.confirm), action().getText().toString());
            pickTeam(5);
            assertTrue(action().performClick());
            Dialog confirm = ShadowDialog.getLatestDialog();
            // The confirm names the loss, 100 for the current pick minus 40 for a new one, giving
            // 60.
            assertEquals(activity.getString(R.string.update_champion_confirm, 60),
                    ((TextView) confirm.findViewById(R.id.message)).getText().toString());
            StartApp.screenshot(activity, new File("target/champion.png"));
            confirm.findViewById(R.id.dialog_cancel).performClick();
            idle();
            assertFalse(confirm.isShowing());
            assertFalse(activity.isFinishing());
            // After the cancel the server still holds team 1.
            assertEquals(1, api("v3/home?sender=" + userId).getJSONObject("tournament").getJSONObject("champion").getInt("team"));

            assertTrue(action().performClick());
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
            push.await(() -> activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(5, Preferences.getInstance().getChampTeam());
            champion = api("v3/home?sender=" + userId).getJSONObject("tournament").getJSONObject("champion");
            assertEquals(5, champion.getInt("team"));
            // The new pick is worth the current value, 40.
            assertEquals(40, champion.getInt("mPoint"));
        } finally {
            // Resets the champion value in finally, so a failed assertion can't leave 40 for other
            // tests.
            api("admin/champion?value=-1");
        }
    }

    /**
     * Signs a new user up through the phone, code and profile steps and waits for the team list;
     * returns the user id.
     */
    private String signUp(String phone) throws Exception {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        idle();
        requestCode(phone);
        // Read after the request, because the id is derived from the form's country and number.
        String userId = Preferences.getInstance().getUserId();
        enterCode(PushTestSupport.loggedCode(userId));
        push.await(() -> current() instanceof UserDetailFragment);
        type(R.id.name, "Reza");
        type(R.id.family, "Ahmadi");
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(2);
        idle();
        click(R.id.send);
        push.await(() -> current() instanceof TeamSelectFragment
                && ((ListView) activity.findViewById(R.id.list)).getChildCount() > 0);
        return userId;
    }

    /**
     * Taps the row of the team with that id.
     */
    private void pickTeam(int teamId) {
        ListView list = activity.findViewById(R.id.list);
        int position = 0;
        // Linear search by id; it throws once it passes the last item if the id is absent.
        while (((TeamResultBean) list.getAdapter().getItem(position)).getId() != teamId) {
            position++;
        }
        // Scrolls the row into the laid-out children; the child index is its position minus the
        // first visible one.
        list.setSelection(position);
        idle();
        assertTrue(list.getChildAt(position - list.getFirstVisiblePosition()).performClick());
        idle();
    }

    /**
     * Types phone (if not null) into the form, confirms, sends the request from the dialog and
     * waits for the code screen.
     */
    private void requestCode(String phone) {
        if (phone != null) {
            type(R.id.phone_no, phone);
        }
        click(R.id.confirm_phone_btn);
        // The confirm dialog's send button, not the form's, sends the code request.
        ShadowDialog.getLatestDialog().findViewById(R.id.send_verification).performClick();
        push.await(() -> current() instanceof VerifyPhoneFragment);
    }

    private void enterCode(String code) {
        for (int i = 0; i < 5; i++) {
            // Each field must already hold focus, so typing a digit must move focus on; the code
            // needs at least five characters.
            assertTrue(text(CODE_FIELDS[i]).hasFocus());
            type(CODE_FIELDS[i], code.substring(i, i + 1));
        }
    }

    private Fragment current() {
        // The wizard's current step is whatever fragment sits in the frame container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /**
     * The team list's confirm action (the wizard's title bar has the same id).
     */
    private TextView action() {
        return current().getView().findViewById(R.id.action);
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    private void type(int id, String value) {
        // setText fires the field's text watchers, and the idle lets their posted work run.
        text(id).setText(value);
        idle();
    }

    private void click(int id) {
        // Fails when the view has no click listener, so a dead button is caught here.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
