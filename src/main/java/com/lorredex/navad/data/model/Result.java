/*
 * Plain Serializable holder of one finished match, where score1 belongs to team1 and score2 to
 * team2 by position; names and flags are filled only by the longer constructor.
 */
package com.lorredex.navad.data.model;

import java.io.Serializable;

/**
 * A finished match as a team's recent result. team1 and team2 are team ids as text.
 */
public class Result implements Serializable {

    private String team1;
    private String team2;
    private int score1;
    private int score2;
    private String team1Name;
    private String team2Name;
    private String team1Flag;
    private String team2Flag;

    /**
     * Leaves names and flags null, so getTeam1Name and getTeam2Name return null on results built
     * here.
     */
    public Result(String team1, String team2, int score1, int score2) {
        this.team1 = team1;
        this.team2 = team2;
        this.score1 = score1;
        this.score2 = score2;
    }

    /**
     * Chains to the four-argument constructor for ids and scores, then sets the display names and
     * flags.
     */
    public Result(String team1, String team2, int score1, int score2, String team1Name, String team2Name,
                  String team1Flag, String team2Flag) {
        this(team1, team2, score1, score2);
        this.team1Name = team1Name;
        this.team2Name = team2Name;
        this.team1Flag = team1Flag;
        this.team2Flag = team2Flag;
    }

    public String getTeam1() {
        return team1;
    }

    public String getTeam2() {
        return team2;
    }

    public int getScore1() {
        return score1;
    }

    public int getScore2() {
        return score2;
    }

    public String getTeam1Name() {
        return team1Name;
    }

    public String getTeam2Name() {
        return team2Name;
    }
}
