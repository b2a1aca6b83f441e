package com.lorredex.navad.data.model;

/**
 * The user's points and rank in one week (weeks count from 1).
 */
public class Week {

    private int week;
    private int rank;
    private int point;

    public int getWeek() {
        return week;
    }

    public int getRank() {
        return rank;
    }

    public int getPoint() {
        return point;
    }
}
