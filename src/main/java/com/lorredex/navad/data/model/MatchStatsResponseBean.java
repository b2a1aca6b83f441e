/*
 * Holds one snapshot of per-match figures and moves it between components as a Parcelable: twelve
 * int fields, a Venue, a list of TopPredictions and a nested MatchStatResult. writeToParcel and
 * the Parcel constructor share one fixed order: the twelve ints, a presence byte and the
 * prediction list, then results, then venue. That order differs from the field declarations, where
 * venue is the first object field. The two methods must be edited together.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MatchStatsResponseBean extends ResponseBean implements Parcelable,Serializable{
    public static final Creator<MatchStatsResponseBean> CREATOR = new Creator<MatchStatsResponseBean>() {
        @Override
        public MatchStatsResponseBean createFromParcel(Parcel source) {
            return new MatchStatsResponseBean(source);
        }

        @Override
        public MatchStatsResponseBean[] newArray(int size) {
            return new MatchStatsResponseBean[size];
        }
    };
    private int pcount;
    private int scount;
    private int tcount;
    private int score1;
    private int score2;
    private int minutes;
    private int status;
    private int level;
    private int r1;
    private int r2;
    private int p1;
    private int p2;
    private Venue venue;
    private List<TopPredictions> topPreds;
    private MatchStatResult results;

    /**
     * Leaves every int at 0 and all three object fields null. writeToParcel handles each of those
     * nulls.
     */
    public MatchStatsResponseBean() {
    }

    /**
     * Keeps the given list and objects by reference, so later changes made through them also show
     * here.
     */
    public MatchStatsResponseBean(int pcount, int scount, int tcount, int score1, int score2, int minutes, int status, int level, int r1, int r2, int p1, int p2, Venue venue, List<TopPredictions> topPreds, MatchStatResult results) {
        this.pcount = pcount;
        this.scount = scount;
        this.tcount = tcount;
        this.score1 = score1;
        this.score2 = score2;
        this.minutes = minutes;
        this.status = status;
        this.level = level;
        this.r1 = r1;
        this.r2 = r2;
        this.p1 = p1;
        this.p2 = p2;
        this.venue = venue;
        this.topPreds = topPreds;
        this.results = results;
    }

    /**
     * Mirrors writeToParcel step by step: the twelve ints first, then topPreds, then results and
     * venue.
     */
    protected MatchStatsResponseBean(Parcel in) {
        this.pcount = in.readInt();
        this.scount = in.readInt();
        this.tcount = in.readInt();
        this.score1 = in.readInt();
        this.score2 = in.readInt();
        this.minutes = in.readInt();
        this.status = in.readInt();
        this.level = in.readInt();
        this.r1 = in.readInt();
        this.r2 = in.readInt();
        this.p1 = in.readInt();
        this.p2 = in.readInt();
        // 0x01 means a list follows and 0x00 means the list was null, so null and empty stay
        // distinct after a round trip. An empty list writes 0x01 and a length of 0, and comes back
        // as an empty ArrayList.
        if (in.readByte() == 0x01) {
            topPreds = new ArrayList<>();
            in.readList(topPreds, TopPredictions.class.getClassLoader());
        } else {
            topPreds = null;
        }
        // readValue returns Object, so the cast relies on writeValue having stored a
        // MatchStatResult or null in this slot. Its type tag is how a null written on the other
        // side comes back as null.
        this.results = (MatchStatResult) in.readValue(MatchStatResult.class.getClassLoader());
        this.venue = (Venue) in.readValue(Venue.class.getClassLoader());
    }

    /**
     * The accessors below do plain field access with no checks.
     */
    public int getPcount() {
        return pcount;
    }

    public int getTcount() {
        return tcount;
    }

    public void setTcount(int tcount) {
        this.tcount = tcount;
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

    public int getScore1() {
        return score1;
    }

    public void setScore1(int score1) {
        this.score1 = score1;
    }

    public int getScore2() {
        return score2;
    }

    public void setScore2(int score2) {
        this.score2 = score2;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public List<TopPredictions> getTopPreds() {
        return topPreds;
    }

    public void setTopPreds(List<TopPredictions> topPreds) {
        this.topPreds = topPreds;
    }

    public MatchStatResult getResults() {
        return results;
    }

    public void setResults(MatchStatResult results) {
        this.results = results;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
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

    public Venue getVenue() {
        return venue;
    }

    public void setVenue(Venue venue) {
        this.venue = venue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pcount);
        dest.writeInt(this.scount);
        dest.writeInt(this.tcount);
        dest.writeInt(this.score1);
        dest.writeInt(this.score2);
        dest.writeInt(this.minutes);
        dest.writeInt(this.status);
        dest.writeInt(this.level);
        dest.writeInt(this.r1);
        dest.writeInt(this.r2);
        dest.writeInt(this.p1);
        dest.writeInt(this.p2);
        // The flag is needed because the reader can only fill a list it is handed through
        // readList. Without it, topPreds could not come back as null.
        if (topPreds != null) {
            dest.writeByte((byte)(0x01));
            dest.writeList(topPreds);
        } else {
            dest.writeByte((byte)(0x00));
        }
        // writeValue tags each object with its type, so results and venue may be null. They must
        // stay in this order to match the two readValue calls.
        dest.writeValue(this.results);
        dest.writeValue(this.venue);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
