package com.lorredex.navad.data.model;

/**
 * A row of the leaderboard; me marks the user's own row. Rows order by rank.
 */
public class Leader implements Comparable<Leader> {

    private String name;
    private String mobile;
    private int rank;
    private int points;
    private boolean me;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public int getRank() {
        return rank;
    }

    public int getPoints() {
        return points;
    }

    public boolean isMe() {
        return me;
    }

    @Override
    public int compareTo(Leader other) {
        return Integer.valueOf(rank).compareTo(other.rank);
    }
}
