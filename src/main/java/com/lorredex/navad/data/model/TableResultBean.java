/*
 * Holds one team's standings row, which ORMLite persists and Android passes between components as
 * a Parcelable. ORMLite fills the annotated fields through the no-argument constructor. teamName
 * and teamFlag are set afterwards through setters and travel only in the parcel. writeToParcel and
 * the parcel constructor list all thirteen fields in one fixed order, and both must keep it.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row of the standings, stored in TB_LIVE_LEAGUE and keyed by teamId. temporary marks a row
 * that still counts a match in progress. Team name and flag come from TB_TEAMS and are not stored
 * here.
 */
@DatabaseTable(tableName = "TB_LIVE_LEAGUE")
public class TableResultBean implements Parcelable {

    @DatabaseField
    private int goalsFor;
    /**
     * As the id column it is the row's primary key, so each team has at most one row in the table.
     */
    @DatabaseField(id = true)
    private int teamId;
    @DatabaseField
    private int played;
    @DatabaseField
    private boolean temporary;
    @DatabaseField
    private int draws;
    @DatabaseField
    private int losts;
    @DatabaseField
    private int points;
    @DatabaseField
    private int wins;
    @DatabaseField
    private int goalsAgainst;
    /**
     * GROUP is a reserved SQL word, so a column of that name would need quoting; the Java name and
     * the column name differ for that reason.
     */
    @DatabaseField(columnName = "grp")
    private int group;
    /**
     * Stored, but the ten-argument constructor does not set it, so it stays 0 until setRank is
     * called.
     */
    @DatabaseField
    private int rank;
    private String teamName;
    private String teamFlag;

    /**
     * ORMLite builds each row it reads through this constructor and then fills the annotated
     * fields.
     */
    TableResultBean() {
    }

    public TableResultBean(int goalsFor, int teamId, int played, boolean temporary, int draws, int losts,
                           int points, int wins, int goalsAgainst, int group) {
        this.goalsFor = goalsFor;
        this.teamId = teamId;
        this.played = played;
        this.temporary = temporary;
        this.draws = draws;
        this.losts = losts;
        this.points = points;
        this.wins = wins;
        this.goalsAgainst = goalsAgainst;
        this.group = group;
    }

    /**
     * Reads in exactly the order writeToParcel writes; temporary comes back from one byte, where
     * any nonzero value means true.
     */
    protected TableResultBean(Parcel in) {
        this.goalsFor = in.readInt();
        this.teamId = in.readInt();
        this.played = in.readInt();
        this.temporary = in.readByte() != 0;
        this.draws = in.readInt();
        this.losts = in.readInt();
        this.points = in.readInt();
        this.wins = in.readInt();
        this.goalsAgainst = in.readInt();
        this.group = in.readInt();
        this.rank = in.readInt();
        this.teamName = in.readString();
        this.teamFlag = in.readString();
    }

    public int getGoalsFor() {
        return goalsFor;
    }

    public int getTeamId() {
        return teamId;
    }

    public int getPlayed() {
        return played;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public int getDraws() {
        return draws;
    }

    public int getLosts() {
        return losts;
    }

    public int getPoints() {
        return points;
    }

    public int getWins() {
        return wins;
    }

    public int getGoalsAgainst() {
        return goalsAgainst;
    }

    public int getGroup() {
        return group;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getTeamFlag() {
        return teamFlag;
    }

    public void setTeamFlag(String teamFlag) {
        this.teamFlag = teamFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The two strings may be null: Parcel.writeString accepts null and readString returns it as
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.goalsFor);
        dest.writeInt(this.teamId);
        dest.writeInt(this.played);
        dest.writeByte(this.temporary ? (byte) 1 : (byte) 0);
        dest.writeInt(this.draws);
        dest.writeInt(this.losts);
        dest.writeInt(this.points);
        dest.writeInt(this.wins);
        dest.writeInt(this.goalsAgainst);
        dest.writeInt(this.group);
        dest.writeInt(this.rank);
        dest.writeString(this.teamName);
        dest.writeString(this.teamFlag);
    }

    /**
     * Used wherever Android rebuilds a TableResultBean or an array of them from a parcel.
     */
    public static final Parcelable.Creator<TableResultBean> CREATOR = new Parcelable.Creator<TableResultBean>() {
        @Override
        public TableResultBean createFromParcel(Parcel source) {
            return new TableResultBean(source);
        }

        @Override
        public TableResultBean[] newArray(int size) {
            return new TableResultBean[size];
        }
    };
}
