/*
 * Serializable holder of two result lists, one per team of the match, each set and read as a whole
 * list. Either may be null until set, and the getters return the stored list itself, not a copy.
 */
package com.lorredex.navad.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The last finished matches of a match's two teams, newest first.
 */
public class LastResults implements Serializable {

    private ArrayList<Result> team1Results;
    private ArrayList<Result> team2Results;

    public ArrayList<Result> getTeam1Results() {
        return team1Results;
    }

    public void setTeam1Results(ArrayList<Result> team1Results) {
        this.team1Results = team1Results;
    }

    public ArrayList<Result> getTeam2Results() {
        return team2Results;
    }

    public void setTeam2Results(ArrayList<Result> team2Results) {
        this.team2Results = team2Results;
    }
}
