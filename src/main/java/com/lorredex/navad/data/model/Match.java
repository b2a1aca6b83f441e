/*
 * Extends MatchResultBean with names, English names, flags and status codes for both teams, plus a
 * free-form stats map, and can be passed by Parcel or by Java serialization. The two long
 * constructors forward the shared result fields to the parent. They differ only in whether they
 * also take English names; the first leaves team1EName and team2EName null. writeToParcel writes
 * the parent's fields first and then this class's in a fixed order, which the Parcel constructor
 * reads back.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

public class Match extends MatchResultBean implements Parcelable,Serializable {

    /**
     * team1Id and team2Id are set only through their setters. Neither constructor nor the parcel
     * code fills them, so they are 0 after construction or after a parcel round trip.
     */
    private int team1Id;
    private int team2Id;
    private String team1Name;
    private String team2Name;
    private String team1EName;
    private String team2EName;
    private String team1Flag;
    private String team2Flag;
    private int team1Status;
    private int team2Status;
    /**
     * Keyed by strings with untyped values. getStats returns this same map rather than a copy, so
     * a caller's changes show up in this object.
     */
    private HashMap<String, Object> stats;

    /**
     * Leaves every field declared here at its default, so the strings and stats stay null until
     * set.
     */
    public Match() {
    }

    /**
     * Many int parameters sit in a row, so arguments in the wrong position still compile. This
     * overload leaves team1EName and team2EName null.
     */
    public Match(int pcount, int scount, int tcount, int r1, int r2, int p1, int p2, int point, int votes, int pred2, int score1, int minutes, int week, int id, int pred1, String date, String team1, int score2, int status, String team2, String time, int vweek, int level, int order, int group, String team1Name, String team2Name, String team1Flag, String team2Flag, int fscore1, int fscore2, int fscore1p, int fscore2p,int team1Status,int team2Status) {
        super(pcount, scount, tcount, r1, r2, p1, p2, point, votes, pred2, score1, minutes, week, id, pred1, date, team1, score2, status, team2, time, vweek, level, order, group,fscore1,fscore2,fscore1p,fscore2p);
        this.team1Name = team1Name;
        this.team2Name = team2Name;
        this.team1Flag = team1Flag;
        this.team2Flag = team2Flag;
        this.team1Status=team1Status;
        this.team2Status=team2Status;
    }

    public Match(int pcount, int scount, int tcount, int r1, int r2, int p1, int p2, int point, int votes, int pred2, int score1, int minutes, int week, int id, int pred1, String date, String team1, int score2, int status, String team2, String time, int vweek, int level, int order, int group, String team1Name, String team2Name, String team1Flag, String team2Flag, String team1EName, String team2EName, int fscore1, int fscore2, int fscore1p, int fscore2p,int team1Status,int team2Status) {
        super(pcount, scount, tcount, r1, r2, p1, p2, point, votes, pred2, score1, minutes, week, id, pred1, date, team1, score2, status, team2, time, vweek, level, order, group,fscore1,fscore2,fscore1p,fscore2p);
        this.team1Name = team1Name;
        this.team2Name = team2Name;
        this.team1Flag = team1Flag;
        this.team2Flag = team2Flag;
        this.team1EName = team1EName;
        this.team2EName = team2EName;
        this.team1Status=team1Status;
        this.team2Status=team2Status;
    }


    public int getTeam1Id() {
        return team1Id;
    }

    public void setTeam1Id(int team1Id) {
        this.team1Id = team1Id;
    }

    public int getTeam2Id() {
        return team2Id;
    }

    public void setTeam2Id(int team2Id) {
        this.team2Id = team2Id;
    }

    public String getTeam1Name() {
        return team1Name;
    }

    public void setTeam1Name(String team1Name) {
        this.team1Name = team1Name;
    }

    public String getTeam2Name() {
        return team2Name;
    }

    public void setTeam2Name(String team2Name) {
        this.team2Name = team2Name;
    }

    public String getTeam1Flag() {
        return team1Flag;
    }

    public void setTeam1Flag(String team1Flag) {
        this.team1Flag = team1Flag;
    }

    public String getTeam2Flag() {
        return team2Flag;
    }

    public void setTeam2Flag(String team2Flag) {
        this.team2Flag = team2Flag;
    }

    public String getTeam1EName() {
        return team1EName;
    }

    public void setTeam1EName(String team1EName) {
        this.team1EName = team1EName;
    }

    public String getTeam2EName()
    { return team2EName;
    }

    public void setTeam2EName(String team2EName) {
        this.team2EName = team2EName;
    }

    public int getTeam1Status() {
        return team1Status;
    }

    public void setTeam1Status(int team1Status) {
        this.team1Status = team1Status;
    }

    public int getTeam2Status() {
        return team2Status;
    }

    public void setTeam2Status(int team2Status) {
        this.team2Status = team2Status;
    }

    public HashMap<String, Object> getStats() {
        return stats;
    }

    public void setStats(HashMap<String, Object> stats) {
        this.stats = stats;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes its fields first. The Parcel constructor calls super(in) before its
        // own reads, which keeps the two halves aligned.
        super.writeToParcel(dest, flags);
        dest.writeString(this.team1Name);
        dest.writeString(this.team2Name);
        dest.writeString(this.team1EName);
        dest.writeString(this.team2EName);
        dest.writeString(this.team1Flag);
        dest.writeString(this.team2Flag);
        dest.writeInt(this.team1Status);
        dest.writeInt(this.team2Status);
        // writeMap tags each value with its type, so every value in stats must be writable by a
        // Parcel, or writing fails at runtime. A null map is written as a null marker.
        dest.writeMap(this.stats);
    }

    public Match(Parcel in) {
        super(in);
        this.team1Name = in.readString();
        this.team2Name = in.readString();
        this.team1EName = in.readString();
        this.team2EName = in.readString();
        this.team1Flag = in.readString();
        this.team2Flag = in.readString();
        this.team1Status =in.readInt();
        this.team2Status =in.readInt();
        // readHashMap returns null when a null map was written. It uses MatchResultBean's class
        // loader to resolve any Parcelable values inside.
        this.stats = in.readHashMap(MatchResultBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<Match> CREATOR = new Parcelable.Creator<Match>() {
        @Override
        public Match createFromParcel(Parcel source) {
            return new Match(source);
        }

        @Override
        public Match[] newArray(int size) {
            return new Match[size];
        }
    };

    /**
     * Returns 1 when source is larger, -1 when target is larger and 0 when they are equal. For
     * example, compareScores(2, 1) gives 1 and compareScores(1, 1) gives 0. It reads no field of
     * this object.
     */
    public int compareScores(int source, int target) {

        if (source > target) return 1;
        else if (target > source) return -1;
        else return 0;

    }
}
