/*
 * Holds one match row as flat int and String fields that ORMLite maps to columns, and moves the
 * same row between Android components as a Parcelable. getCreateLeagueTable writes the table's DDL
 * by hand and takes the table name from getTableName. Its column list, the @DatabaseField
 * annotations and the two Parcel methods all describe the same set of fields, so they must change
 * together. writeToParcel and the Parcel constructor share one fixed field order, and that order
 * is independent of the order in which the fields are declared.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * One match row, stored through ORMLite, passed between components as a Parcelable and also
 * Serializable. Each user's rows live in their own table, so this one class maps to many tables.
 */
public class MatchResultBean extends ResponseBean implements Parcelable,Serializable{

    /**
     * Prefix shared by every per-user table name. getTableName appends the user name to it.
     */
    private static final String TABLE_NAME_LEAGUE = "TB_LEAGUE_";
    /**
     * Android finds this static field by the name CREATOR when it rebuilds the bean from a Parcel.
     * createFromParcel hands the Parcel to the protected constructor, which reads the fields back
     * in the order writeToParcel wrote them.
     */
    public static final Creator<MatchResultBean> CREATOR = new Creator<MatchResultBean>() {
        @Override
        public MatchResultBean createFromParcel(Parcel source) {
            return new MatchResultBean(source);
        }

        @Override
        public MatchResultBean[] newArray(int size) {
            // Only allocates an array of nulls of the requested size, as Parcel needs when it
            // reads arrays of this type.
            return new MatchResultBean[size];
        }
    };
    /**
     * Every int column is declared with a default of -1, matching the DEFAULT -1 clauses in
     * getCreateLeagueTable. A bean made with the no-argument constructor still starts at 0 in
     * Java, not -1.
     */
    @DatabaseField(defaultValue = "-1")
    private int pcount;
    @DatabaseField(defaultValue = "-1")
    private int scount;
    @DatabaseField(defaultValue = "-1")
    private int tcount;
    @DatabaseField(defaultValue = "-1")
    private int r1;
    @DatabaseField(defaultValue = "-1")
    private int r2;
    @DatabaseField(defaultValue = "-1")
    private int p1;
    @DatabaseField(defaultValue = "-1")
    private int p2;
    @DatabaseField(defaultValue = "-1")
    private int point;
    @DatabaseField(defaultValue = "-1")
    private int votes;


    @DatabaseField(defaultValue = "-1")
    private int pred2;
    @DatabaseField(defaultValue = "-1")
    private int score1;
    @DatabaseField(defaultValue = "-1")
    private int minutes;
    @DatabaseField(defaultValue = "-1")
    private int week;
    /**
     * generatedId lets the database assign the key. The hand-written table declares id as INTEGER
     * PRIMARY KEY, which in SQLite aliases the rowid and is filled in when an insert leaves it
     * out.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(defaultValue = "-1")
    private int pred1;
    @DatabaseField(defaultValue = "")
    private String date;
    @DatabaseField(defaultValue = "")
    private String team1;
    @DatabaseField(defaultValue = "-1")
    private int score2;
    @DatabaseField(defaultValue = "-1")
    private int status;
    @DatabaseField(defaultValue = "")
    private String team2;
    @DatabaseField(defaultValue = "")
    private String time;
    @DatabaseField(defaultValue = "-1")
    private int vweek;
    @DatabaseField(defaultValue = "-1")
    private int level;
    /**
     * order and group are SQL keywords, so these two fields are stored under the column names ord
     * and grp. getCreateLeagueTable must use the same two names.
     */
    @DatabaseField(columnName = "ord", defaultValue = "-1")
    private int order;
    @DatabaseField(columnName = "grp", defaultValue = "-1")
    private int group;
    @DatabaseField(defaultValue = "-1")
    private int fscore1;
    @DatabaseField(defaultValue = "-1")
    private int fscore2;
    @DatabaseField(defaultValue = "-1")
    private int fscore1p;
    @DatabaseField(defaultValue = "-1")
    private int fscore2p;

    public static String getCreateLeagueTable(String username) {
        String sql = "CREATE TABLE IF NOT EXISTS " + getTableName(username) + " (" +
                "id INTEGER PRIMARY KEY, " +
                "pcount INTEGER DEFAULT -1, " +
                "scount INTEGER DEFAULT -1, " +
                "tcount INTEGER DEFAULT -1, " +
                "r1 INTEGER DEFAULT -1, " +
                "r2 INTEGER DEFAULT -1, " +
                "p1 INTEGER DEFAULT -1, " +
                "p2 INTEGER DEFAULT -1, " +
                "point INTEGER DEFAULT -1, " +
                "votes INTEGER DEFAULT -1, " +
                "pred1 INTEGER DEFAULT -1, " +
                "pred2 INTEGER DEFAULT -1, " +
                "score1 INTEGER DEFAULT -1, " + // Match score first team
                "score2 INTEGER DEFAULT -1, " + //Match score second team
                "fscore1 INTEGER DEFAULT -1, " +
                "fscore2 INTEGER DEFAULT -1, " +
                "fscore1p INTEGER DEFAULT -1, " +
                "fscore2p INTEGER DEFAULT -1, " +
                "minutes INTEGER DEFAULT -1, " +
                "week INTEGER DEFAULT -1, " + // the week
                "date VARCHAR, " +
                "status INTEGER DEFAULT -1, " + // status match
                "team1 VARCHAR, " +
                "team2 VARCHAR, " +
                "time  VARCHAR, " + // Time of the match
                "vweek INTEGER DEFAULT -1, " +
                "level INTEGER DEFAULT -1, " +
                "grp INTEGER DEFAULT -1, " +
                "ord INTEGER DEFAULT -1" +
                ")";
        return sql;
    }

    /**
     * The user name is appended as it is, so it must be valid inside an SQL identifier;
     * "989121234567" gives TB_LEAGUE_989121234567.
     */
    public static String getTableName(String username) {
        return TABLE_NAME_LEAGUE + username;
    }

    /**
     * Leaves every int at 0 and every String at null. ORMLite needs a no-argument constructor so
     * it can create a bean for each row it reads and then fill the fields from the columns.
     */
    public MatchResultBean() {
    }

    /**
     * Parameters follow field declaration order, not the Parcel order. So pred2 comes before
     * pred1, and score2 sits between team1 and status; swapping two int arguments compiles
     * silently.
     */
    public MatchResultBean(int pcount, int scount, int tcount, int r1, int r2, int p1, int p2, int point, int votes, int pred2, int score1, int minutes, int week, int id, int pred1, String date, String team1, int score2, int status, String team2, String time, int vweek, int level, int order, int group, int fscore1, int fscore2, int fscore1p, int fscore2p) {
        this.pcount = pcount;
        this.scount = scount;
        this.tcount = tcount;
        this.r1 = r1;
        this.r2 = r2;
        this.p1 = p1;
        this.p2 = p2;
        this.point = point;
        this.votes = votes;
        this.pred2 = pred2;
        this.score1 = score1;
        this.minutes = minutes;
        this.week = week;
        this.id = id;
        this.pred1 = pred1;
        this.date = date;
        this.team1 = team1;
        this.score2 = score2;
        this.status = status;
        this.team2 = team2;
        this.time = time;
        this.vweek = vweek;
        this.level = level;
        this.order = order;
        this.group = group;
        this.fscore1 = fscore1;
        this.fscore2 = fscore2;
        this.fscore1p = fscore1p;
        this.fscore2p = fscore2p;
    }

    /**
     * Parcel values carry no names, so each read must match writeToParcel position for position. A
     * skipped read of r2, for example, would put p1's value into r2 and shift every later field.
     */
    protected MatchResultBean(Parcel in) {
        this.pcount = in.readInt();
        this.scount = in.readInt();
        this.tcount = in.readInt();
        this.r1 = in.readInt();
        this.r2 = in.readInt();
        this.p1 = in.readInt();
        this.p2 = in.readInt();
        this.point = in.readInt();
        this.votes = in.readInt();
        this.pred1 = in.readInt();
        this.pred2 = in.readInt();
        this.score1 = in.readInt();
        this.score2 = in.readInt();
        this.fscore1 = in.readInt();
        this.fscore2 = in.readInt();
        this.fscore1p = in.readInt();
        this.fscore2p = in.readInt();
        this.minutes = in.readInt();
        this.week = in.readInt();
        this.id = in.readInt();
        this.date = in.readString();
        this.team1 = in.readString();
        // order is read here, between team1 and status, because that is where writeToParcel puts
        // it, not where the field is declared.
        this.order = in.readInt();
        this.status = in.readInt();
        this.team2 = in.readString();
        this.time = in.readString();
        this.vweek = in.readInt();
        this.level = in.readInt();
        this.group = in.readInt();
    }

    /**
     * These accessors do plain field access with no checks or conversion. A -1 loaded from the
     * database and a 0 from the no-argument constructor both pass through unchanged.
     */
    public int getPcount() {
        return pcount;
    }

    public void setPcount(int pcount) {
        this.pcount = pcount;
    }

    public int getScount() {
        return scount;
    }

    public void setScount(int scount) {
        this.scount = scount;
    }

    public int getTcount() {
        return tcount;
    }

    public void setTcount(int tcount) {
        this.tcount = tcount;
    }

    public int getR1() {
        return r1;
    }

    public void setR1(int r1) {
        this.r1 = r1;
    }

    public int getR2() {
        return r2;
    }

    public void setR2(int r2) {
        this.r2 = r2;
    }

    public int getP1() {
        return p1;
    }

    public void setP1(int p1) {
        this.p1 = p1;
    }

    public int getP2() {
        return p2;
    }

    public void setP2(int p2) {
        this.p2 = p2;
    }

    public int getPred2() {
        return pred2;
    }

    public void setPred2(int pred2) {
        this.pred2 = pred2;
    }

    public int getScore1() {
        return score1;
    }

    public void setScore1(int score1) {
        this.score1 = score1;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPred1() {
        return pred1;
    }

    public void setPred1(int pred1) {
        this.pred1 = pred1;
    }

    public String getTeam1() {
        return team1;
    }

    public void setTeam1(String team1) {
        this.team1 = team1;
    }

    public int getScore2() {
        return score2;
    }

    public void setScore2(int score2) {
        this.score2 = score2;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTeam2() {
        return team2;
    }

    public void setTeam2(String team2) {
        this.team2 = team2;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getVweek() {
        return vweek;
    }

    public void setVweek(int vweek) {
        this.vweek = vweek;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getFscore1() {
        return fscore1;
    }

    public void setFscore1(int fscore1) {
        this.fscore1 = fscore1;
    }

    public int getFscore2() {
        return fscore2;
    }

    public void setFscore2(int fscore2) {
        this.fscore2 = fscore2;
    }

    public int getFscore1p() {
        return fscore1p;
    }

    public void setFscore1p(int fscore1p) {
        this.fscore1p = fscore1p;
    }

    public int getFscore2p() {
        return fscore2p;
    }

    public void setFscore2p(int fscore2p) {
        this.fscore2p = fscore2p;
    }

    /**
     * 0 means none of the written fields carries a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 25 ints and 4 Strings in a fixed order that the Parcel constructor mirrors; flags is
     * not used. writeString accepts null, so the null Strings of a bean built with the no-argument
     * constructor come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pcount);
        dest.writeInt(this.scount);
        dest.writeInt(this.tcount);
        dest.writeInt(this.r1);
        dest.writeInt(this.r2);
        dest.writeInt(this.p1);
        dest.writeInt(this.p2);
        dest.writeInt(this.point);
        dest.writeInt(this.votes);
        dest.writeInt(this.pred1);
        dest.writeInt(this.pred2);
        dest.writeInt(this.score1);
        dest.writeInt(this.score2);
        dest.writeInt(this.fscore1);
        dest.writeInt(this.fscore2);
        dest.writeInt(this.fscore1p);
        dest.writeInt(this.fscore2p);
        dest.writeInt(this.minutes);
        dest.writeInt(this.week);
        dest.writeInt(this.id);
        dest.writeString(this.date);
        dest.writeString(this.team1);
        dest.writeInt(this.order);
        dest.writeInt(this.status);
        dest.writeString(this.team2);
        dest.writeString(this.time);
        dest.writeInt(this.vweek);
        dest.writeInt(this.level);
        dest.writeInt(this.group);
    }
}
