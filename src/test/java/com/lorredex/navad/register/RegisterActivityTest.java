package com.lorredex.navad.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.StartApp;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.countrypicker.CountryPicker;
import com.lorredex.navad.data.model.MatchResultBean;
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
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The sign-up wizard as a new user meets it (jobs 2 to 5), against the stand-ins: registration
 * with a phone or e-mail, the code check, profile details and the favourite team.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RegisterActivityTest {

    private static final int[] CODE_FIELDS = {R.id.code_1, R.id.code_2, R.id.code_3, R.id.code_4, R.id.code_5};
    private PushTestSupport push;
    private RegisterActivity activity;

    @Before
    public void startPushClient() {
        push = new PushTestSupport();
    }

    @After
    public void stopPushClient() {
        push.tearDown();
    }

    /**
     * Job 2: a German user picks the country, mistypes the e-mail, then confirms and the code is
     * requested for "phone:e-mail"; "edit e-mail" brings the form back filled in.
     */
    @Test
    public void registerWithCountryEmailAndPhoneRequestsTheCode() throws Exception {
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
        int germany = 0;
        while (!"Germany".equals(((Country) countries.getAdapter().getItem(germany)).getName())) {
            germany++;
        }
        countries.performItemClick(null, germany, 0);
        idle();
        assertTrue(current() instanceof RegisterFragment);
        assertEquals("Germany", text(R.id.country_name).getText().toString());
        assertEquals("+49", text(R.id.country_code).getText().toString());
        assertTrue(activity.findViewById(R.id.email).isShown());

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
        String userId = "4915112345678:hans@example.org";
        assertEquals(userId, Preferences.getInstance().getUserId());
        assertNotNull(PushTestSupport.loggedCode(userId));
        assertEquals("hans@example.org", text(R.id.phone_no).getText().toString());
        assertEquals(activity.getString(R.string.edit_email), text(R.id.edit_info).getText().toString());

        click(R.id.edit_info);
        assertTrue(current() instanceof RegisterFragment);
        assertEquals("15112345678", text(R.id.phone_no).getText().toString());
        assertEquals("hans@example.org", text(R.id.email).getText().toString());
        assertTrue(activity.findViewById(R.id.email).isShown());
    }

    /**
     * Job 3: a user who signed up before on another device (the API server knows the profile)
     * mistypes the code, asks for a new one after the countdown and is led home by the right one.
     */
    @Test
    public void verifyRejectsAWrongCodeAndLeadsAKnownUserHome() throws Exception {
        String userId = "989120006301";
        api("register?sender=" + userId + "&name=Sara&family=Karimi&mobile=" + userId + "&gender=2&birth=3&email=");
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        idle();
        requestCode("09120006301");
        assertEquals(activity.getString(R.string.enter_activation_code, activity.getString(R.string.phone)),
                text(R.id.enter_code).getText().toString());
        assertEquals("09120006301", text(R.id.phone_no).getText().toString());

        // a wrong code: the fields turn red and empty, the wizard stays at "verify"
        String code = PushTestSupport.loggedCode(userId);
        enterCode(String.format("%05d", (Integer.parseInt(code) + 1) % 100000));
        push.await(() -> text(R.id.code_5).length() == 0);
        for (int id : CODE_FIELDS) {
            assertEquals(R.drawable.verify_code_bg_red_v3, shadowOf(text(id).getBackground()).getCreatedFromResId());
        }
        assertEquals("verify", Preferences.getInstance().getWizardState());
        assertTrue(current() instanceof VerifyPhoneFragment);

        // after the three-minute countdown "retry" leads back to the number, filled in
        assertFalse(activity.findViewById(R.id.retry).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertFalse(activity.findViewById(R.id.retry_time).isShown());
        StartApp.screenshot(activity, new File("target/verify.png"));
        click(R.id.retry);
        assertTrue(current() instanceof RegisterFragment);
        assertEquals("9120006301", text(R.id.phone_no).getText().toString());
        requestCode(null);
        assertTrue(!code.equals(PushTestSupport.loggedCode(userId)));

        enterCode(PushTestSupport.loggedCode(userId));
        push.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("complete", Preferences.getInstance().getWizardState());
        assertEquals(userId, push.client.getUserId());
        assertTrue(push.client.isRegistered());
        assertEquals(userId, PushTestSupport.call("GET", "api/installations/" + push.client.getInstallationId(), null)
                .getString("userId"));
        try (Cursor table = NavadApplication.getInstance().getDatabaseHelper().getReadableDatabase().rawQuery(
                "select name from sqlite_master where type = 'table' and name = ?",
                new String[]{MatchResultBean.getTableName(userId)})) {
            assertTrue(table.moveToFirst());
        }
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
        ShadowDialog.getLatestDialog().findViewById(R.id.send_verification).performClick();
        push.await(() -> current() instanceof VerifyPhoneFragment);
    }

    private void enterCode(String code) {
        for (int i = 0; i < 5; i++) {
            assertTrue(text(CODE_FIELDS[i]).hasFocus());
            type(CODE_FIELDS[i], code.substring(i, i + 1));
        }
    }

    /**
     * GETs a URL of the API server stand-in, as another client of the server would.
     */
    private static JSONObject api(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://api.example:7978/v3/" + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    private void type(int id, String value) {
        text(id).setText(value);
        idle();
    }

    private void click(int id) {
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
