package com.lorredex.navad.data.model.home;

import com.lorredex.navad.data.model.Match;

import java.io.Serializable;

/**
 * The user's standing in the tournament. favTeam is signed: negative means the favourite team is
 * out. tournamentChamp is the winner's team id, or 0 while undecided.
 */
public class Tournament implements Serializable {

    private int favTeam;
    private Match favMatch;
    private Champion champion;
    private int tournamentChamp;
    private boolean leagueMode;
    private int point;
    private int rank;

    public int getFavTeam() {
        return favTeam;
    }

    public Match getFavMatch() {
        return favMatch;
    }

    public void setFavMatch(Match favMatch) {
        this.favMatch = favMatch;
    }

    public Champion getChampion() {
        return champion;
    }

    public int getTournamentChamp() {
        return tournamentChamp;
    }

    public boolean getLeagueMode() {
        return leagueMode;
    }

    public int getPoint() {
        return point;
    }

    public int getRank() {
        return rank;
    }
}
