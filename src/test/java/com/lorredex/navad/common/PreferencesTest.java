/*
 * Checks Preferences by switching the temp username between phone numbers and reading values back.
 * Per-user values follow setTempUsername, device-wide values stay the same whoever is set, and
 * different spellings of one phone number reach the same stored values. Every test works on the
 * one shared singleton, which setUp binds again to the current Robolectric application.
 */
package com.lorredex.navad.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of Preferences that sign-up, the home cards and logout rest on: most values belong to
 * the current temp username, a few are shared by the device, and phone numbers are normalised so
 * that one user keeps one set of values.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * Both numbers are already in the form getTempUsername returns, so the asserts compare against
     * them as written.
     */
    private static final String USER_A = "989121111111";
    private static final String USER_B = "989122222222";

    private Preferences prefs;

    @Before
    public void setUp() {
        // getInstance gives the same singleton in every test, while each Robolectric test gets a
        // new application, so init has to run again before every test.
        prefs = Preferences.getInstance();
        prefs.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void valuesBelongToTheTempUsername() {
        prefs.setTempUsername(USER_A);
        prefs.setUserId(USER_A + ":a@example.com");
        prefs.setFirstName("Sara");
        prefs.setFavTeam(7);
        prefs.setLastVoteId(12);
        prefs.setCurrentWeek(3);
        prefs.setTimeStamp(1500L);

        // Under USER_B only defaults come back: a null id, an empty name, team 0, vote -1, week 0
        // and time 0, and none of USER_A's writes.
        prefs.setTempUsername(USER_B);
        assertNull(prefs.getUserId());
        assertEquals("", prefs.getFirstName());
        assertEquals(0, prefs.getFavTeam());
        assertEquals(-1, prefs.getLastVoteId());
        assertEquals(0, prefs.getCurrentWeek());
        assertEquals(0L, prefs.getTimeStamp());
        // This is written for USER_B only; USER_A still reads 7 below, so two users' values do not
        // overwrite each other.
        prefs.setFavTeam(9);

        prefs.setTempUsername(USER_A);
        assertEquals(USER_A + ":a@example.com", prefs.getUserId());
        assertEquals("Sara", prefs.getFirstName());
        assertEquals(7, prefs.getFavTeam());
        assertEquals(12, prefs.getLastVoteId());
        assertEquals(3, prefs.getCurrentWeek());
        assertEquals(1500L, prefs.getTimeStamp());
    }

    @Test
    public void deviceWideValuesAreSeenByEveryUser() {
        prefs.setTempUsername(USER_A);
        prefs.setWizardState(Preferences.WIZARD_STATE_FAVTEAM);
        prefs.setChampion(4);
        prefs.setChampionPoint(30);
        prefs.setLeagueMode(false);
        prefs.setMainColor("12,34,56");
        prefs.setHomeTS(99L);

        // Unlike the favourite team, the champion and its point read back under USER_B, so one
        // copy of them is kept for the device.
        prefs.setTempUsername(USER_B);
        assertEquals("favteam", prefs.getWizardState());
        assertEquals(4, prefs.getChampion());
        assertEquals(30, prefs.getChampionPoint());
        assertFalse(prefs.isLeagueMode());
        assertEquals("12,34,56", prefs.getMainColor());
        assertEquals(99L, prefs.getHomeTS());
    }

    @Test
    public void phoneNumbersAreNormalisedToOneUsername() {
        prefs.setTempUsername("09121234567");
        assertEquals("989121234567", prefs.getTempUsername());
        prefs.setFavTeam(5);

        // With the plus sign dropped this reaches the same user as the 09 form, which is why
        // favourite team 5 reads back.
        prefs.setTempUsername("+989121234567");
        assertEquals("989121234567", prefs.getTempUsername());
        assertEquals(5, prefs.getFavTeam());

        // only a leading "09" is rewritten
        prefs.setTempUsername("+4915709123456");
        assertEquals("4915709123456", prefs.getTempUsername());

        // an id stored with its e-mail part reads back as the phone alone
        prefs.setTempUsername("989121234567:a@example.com");
        assertEquals("989121234567", prefs.getTempUsername());
        // With the part after the colon cut away, this is the same user as above, so its 5 is
        // still there.
        assertEquals(5, prefs.getFavTeam());
    }

    @Test
    public void wizardStateStartsEmptyAndKeepsTheLastStep() {
        // An empty string, not null, is read before any wizard step is saved.
        assertEquals("", prefs.getWizardState());
        prefs.setWizardState(Preferences.WIZARD_STATE_VERIFY);
        assertEquals("verify", prefs.getWizardState());
        prefs.setWizardState(Preferences.WIZARD_STATE_COMPLETE);
        assertEquals("complete", prefs.getWizardState());
    }

    @Test
    public void unsetValuesReadAsTheDefaultsTheScreensExpect() {
        prefs.setTempUsername(USER_A);
        // no poll answered yet, so the home vote card shows for any poll id
        assertEquals(-1, prefs.getLastVoteId());
        // Gender reads -1 when unset.
        assertEquals(-1, prefs.getGender());
        assertTrue(prefs.isLeagueMode());
        assertTrue(prefs.isUpgrade());
        assertFalse(prefs.getShowLostFavTeam());
        assertEquals(0, prefs.getChampTeamState());
        assertEquals("", prefs.getMainColor());
    }

    @Test
    public void clearingRemovesEveryUsersValuesAndTheUsername() {
        prefs.setTempUsername(USER_A);
        prefs.setFavTeam(7);
        prefs.setWizardState(Preferences.WIZARD_STATE_COMPLETE);

        // clearPreferences removes the username and the wizard state as well; setting USER_A again
        // shows its favourite team back at 0, so its per-user values are gone too.
        prefs.clearPreferences();
        assertNull(prefs.getTempUsername());
        assertEquals("", prefs.getWizardState());
        prefs.setTempUsername(USER_A);
        assertEquals(0, prefs.getFavTeam());
    }
}
