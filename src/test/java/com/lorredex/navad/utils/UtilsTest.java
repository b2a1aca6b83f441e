/*
 * Unit tests for Utils: checking phone numbers per country code and turning them into a single
 * user name and back, grouping standings rows into a map keyed by the group letter's char code,
 * and picking a match winner from score, extra time and penalties.
 */
package com.lorredex.navad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.data.model.TableResultBean;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class UtilsTest {

    @Test
    public void phoneNumbersAreCheckedAndBecomeOneUserName() {
        assertTrue(Utils.isPhoneNumber("09121234567", "98"));
        assertTrue(Utils.isPhoneNumber("9121234567", "98"));
        // Nine digits after the zero is too short, and a number starting with 021 is rejected for
        // code 98 even at full length.
        assertFalse(Utils.isPhoneNumber("0912123456", "98"));
        assertFalse(Utils.isPhoneNumber("02112345678", "98"));
        assertTrue(Utils.isPhoneNumber("7911123456", "44"));
        assertFalse(Utils.isPhoneNumber("79x1123456", "44"));

        // The leading zero is dropped and the country code put in front, so input with or without
        // the zero gives the same name.
        assertEquals("989121234567", Utils.createUserName("09121234567", "98"));
        assertEquals("989121234567", Utils.createUserName("9121234567", "98"));
        assertEquals("447911123456", Utils.createUserName("07911123456", "44"));
        // The reverse turns the country-code form back into the local form with a leading zero.
        assertEquals("09121234567", Utils.formatPhoneNumber("989121234567"));
    }

    @Test
    public void standingsAreKeyedByTheGroupLetter() {
        TableResultBean a1 = row(1, 1, 7);
        TableResultBean b1 = row(2, 2, 9);
        TableResultBean a2 = row(3, 1, 4);
        TableResultBean b2 = row(4, 2, 1);
        // Input rows alternate between group 1 and group 2.
        Map<Integer, List<TableResultBean>> map = Utils.createStandingMap(Arrays.asList(a1, b1, a2, b2));

        // Groups 1 and 2 become the keys 'A' and 'B' as ints, in that order, and within a group
        // rows keep their input order.
        assertEquals(Arrays.asList((int) 'A', (int) 'B'), Arrays.asList(map.keySet().toArray()));
        assertEquals(Arrays.asList(a1, a2), map.get((int) 'A'));
        // a placeholder "B2" is the second row of group B
        String placeholder = "B2";
        int key = placeholder.charAt(0);
        // Worked example: 'B' is 66, and "2" minus 1 gives index 1, so the lookup returns b2.
        assertEquals(b2, map.get(key).get(Integer.valueOf(placeholder.substring(1)) - 1));
    }

    @Test
    public void winnerIsDecidedByScoreThenExtraTimeThenPenalties() {
        Match match = new Match();
        match.setTeam1("61");
        match.setTeam2("62");
        match.setStatus(3);
        match.setScore1(1);
        match.setScore2(1);
        match.setFscore1(2);
        match.setFscore2(2);
        match.setFscore1p(3);
        match.setFscore2p(4);
        // The score is level at 1-1 and extra time level at 2-2, so the penalties, 3 against 4,
        // decide for team 2.
        assertEquals("62", Utils.getWinnerTeam(match));

        match.setScore1(2);
        // With the score at 2-1 team 1 wins, even though the penalties still favour team 2.
        assertEquals("61", Utils.getWinnerTeam(match));

        match.setStatus(2);
        // With status 2 instead of 3 there is no winner, and the result is an empty string rather
        // than null.
        assertEquals("", Utils.getWinnerTeam(match));
    }

    private static TableResultBean row(int teamId, int group, int points) {
        // Only team id, group and points vary between rows; the other constructor values are the
        // same for every row.
        return new TableResultBean(0, teamId, 3, false, 0, 0, points, 0, 0, group);
    }
}
