/*
 * Robolectric tests of the launch screen that start the app through StartApp.launch and read the
 * onboarding pager's visible page with currentPage. The first test checks the first slide's title,
 * then clicks login and expects RegisterActivity to be started while the intro finishes. It then
 * builds RegisterActivity from that started intent and checks the phone form is shown. The second
 * test stores a username and a "complete" wizard state before launching, and expects login to open
 * MainActivity instead.
 */
package com.lorredex.navad.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorredex.navad.R;
import com.lorredex.navad.StartApp;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.register.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher shows the onboarding slides; login leads to registration on a fresh
 * install, and to the main screen once the sign-up wizard is complete.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void launcherShowsFirstSlideAndLoginOpensRegistrationWithThePhoneForm() throws Exception {
        Activity intro = StartApp.launch();
        assertTrue(intro instanceof IntroActivity);
        View page = currentPage(intro);
        assertEquals(intro.getString(R.string.onboarding_title_p0), ((TextView) page.findViewById(R.id.title)).getText().toString());

        page.findViewById(R.id.login).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // The started intent is passed in so the registration screen gets the same extras the
        // intro put on it.
        Activity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        // Idling the main looper runs posted work, so the form's visibility is checked after it
        // settles.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(register.findViewById(R.id.phone_no).isShown());
        assertTrue(register.findViewById(R.id.confirm_phone_btn).isShown());
    }

    @Test
    public void loginAfterCompletedWizardOpensMainScreen() throws Exception {
        // Both values are stored before launch, so the intro already sees them when it starts.
        Preferences.getInstance().setTempUsername("09120000101");
        Preferences.getInstance().setWizardState("complete");
        Activity intro = StartApp.launch();
        currentPage(intro).findViewById(R.id.login).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Matches a pager child whose tag equals the current item index; a null or non-Integer tag
     * never matches.
     */
    private static View currentPage(Activity intro) {
        android.support.v4.view.ViewPager pager = intro.findViewById(R.id.view_pager);
        // Neighbouring pages are children too, so the child index cannot be used as the item
        // index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (Integer.valueOf(pager.getCurrentItem()).equals(child.getTag())) {
                return child;
            }
        }
        // Fails the test when no child carries the current item's tag.
        throw new AssertionError("no page " + pager.getCurrentItem());
    }
}
