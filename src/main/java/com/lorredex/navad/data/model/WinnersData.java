package com.lorredex.navad.data.model;

import java.util.List;

/**
 * The winners of the last closed poll; each winner carries a name and a mobile number.
 */
public class WinnersData {

    private int votingId;
    private String pdate;
    private List<Leader> winners;

    public int getVotingId() {
        return votingId;
    }

    public String getPdate() {
        return pdate;
    }

    public List<Leader> getWinners() {
        return winners;
    }
}
