package com.lorredex.navad.data.model;

import java.util.List;

/**
 * One page of the user's week points, newest week first, and the number of predictions the user
 * has made.
 */
public class WeekPoints {

    private List<Week> points;
    private int totalPreds;

    public List<Week> getPoints() {
        return points;
    }

    public int getTotalPreds() {
        return totalPreds;
    }
}
