package com.lorredex.navad.data.model;

import java.io.Serializable;

/**
 * The user's total points and the part of them earned in finished matches; the rest counts as
 * lost.
 */
public class ChartData implements Serializable {

    private int points;
    private int earned;

    public ChartData(int points, int earned) {
        this.points = points;
        this.earned = earned;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getEarned() {
        return earned;
    }

    public int getLost() {
        return points - earned;
    }
}
