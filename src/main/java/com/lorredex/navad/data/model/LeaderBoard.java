package com.lorredex.navad.data.model;

import java.util.List;

/**
 * The top of the leaderboard and the rows around the user.
 */
public class LeaderBoard {

    private List<Leader> topRanks;
    private List<Leader> myRanks;

    public List<Leader> getTopRanks() {
        return topRanks;
    }

    public List<Leader> getMyRanks() {
        return myRanks;
    }
}
