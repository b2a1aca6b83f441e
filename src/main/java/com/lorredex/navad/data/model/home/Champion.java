package com.lorredex.navad.data.model.home;

import java.io.Serializable;

/**
 * The user's champion pick. team is signed: negative means the picked team is out.
 */
public class Champion implements Serializable {

    private int team;
    private int point;
    private int mPoint;

    public int getTeam() {
        return team;
    }

    public int getPoint() {
        return point;
    }

    public int getmPoint() {
        return mPoint;
    }

    /**
     * Stored in Preferences by value; ChampionCardFragment switches on these values.
     */
    public enum ChampionState {
        NOT_SET(0), SET(1), WINNER(2), LOOSER(-1);

        private final int value;

        ChampionState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
