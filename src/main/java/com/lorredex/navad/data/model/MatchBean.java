/*
 * Represents one row of a match list: either a divider marker or a match with its id, time, two
 * team ids and group. The divider flag decides which. A divider row leaves every match field at
 * its default. All six fields go through a parcel in declaration order.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MatchBean implements Parcelable {
    private boolean divider;

    private int matchId;
    private String time;
    private String team1Id;
    private String team2Id;
    private String group;

    /**
     * Sets only the flag, so matchId is 0 and the strings are null. Passing false gives a
     * non-divider row with no match data.
     */
    public MatchBean(boolean divider) {
        this.divider = divider;
    }

    public MatchBean(int matchId, String time, String team1Id, String team2Id, String group) {
        this.matchId = matchId;
        this.time = time;
        this.team1Id = team1Id;
        this.team2Id = team2Id;
        this.group = group;
        // Set explicitly so that a row built with match data is never treated as a divider.
        divider = false;
    }

    public boolean isDivider() {
        return divider;
    }

    public int getMatchId() {
        return matchId;
    }

    public String getTime() {
        return time;
    }

    public String getTeam1Id() {
        return team1Id;
    }

    public String getTeam2Id() {
        return team2Id;
    }

    public String getGroup() {
        return group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The byte comes first, so the reader learns the row kind before the match fields, which
        // are written even for a divider row.
        dest.writeByte(this.divider ? (byte) 1 : (byte) 0);
        dest.writeInt(this.matchId);
        dest.writeString(this.time);
        dest.writeString(this.team1Id);
        dest.writeString(this.team2Id);
        dest.writeString(this.group);
    }

    protected MatchBean(Parcel in) {
        this.divider = in.readByte() != 0;
        this.matchId = in.readInt();
        this.time = in.readString();
        this.team1Id = in.readString();
        this.team2Id = in.readString();
        this.group = in.readString();
    }

    public static final Parcelable.Creator<MatchBean> CREATOR = new Parcelable.Creator<MatchBean>() {
        @Override
        public MatchBean createFromParcel(Parcel source) {
            return new MatchBean(source);
        }

        @Override
        public MatchBean[] newArray(int size) {
            return new MatchBean[size];
        }
    };
}
