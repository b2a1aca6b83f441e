/*
 * Bundles the team1_name and team2_name strings, the team1_flag and team2_flag ints, two Dates,
 * group_title and group strings, two ids and a MatchResultBean, and passes them between components
 * as a Parcelable. The constructor sets the values and afterwards they are only read through
 * getters. writeToParcel and the Parcel constructor share one field order. The two Dates travel as
 * epoch milliseconds, and the nested bean travels through its own Parcelable code.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class MatchViewBean implements Parcelable {
    public static final Creator<MatchViewBean> CREATOR = new Creator<MatchViewBean>() {
        @Override
        public MatchViewBean createFromParcel(Parcel source) {
            return new MatchViewBean(source);
        }

        @Override
        public MatchViewBean[] newArray(int size) {
            return new MatchViewBean[size];
        }
    };
    private Date date;
    private String group_title;
    private String team1_name;
    private String team2_name;
    private int team1_flag;
    private int team2_flag;
    private Date time;
    private MatchResultBean matchResultBean;
    private String group;
    private int match_id;
    private int header_id;

    /**
     * All eleven values are stored as given. The Dates and the MatchResultBean are kept by
     * reference, so changing those objects elsewhere also changes what this one returns.
     */
    public MatchViewBean(Date date, String group_title, String team1_name, String team2_name, int team1_flag, int team2_flag, Date time, MatchResultBean matchResultBean, String group, int match_id,int header_id) {
        this.date = date;
        this.group_title = group_title;
        this.team1_name = team1_name;
        this.team2_name = team2_name;
        this.team1_flag = team1_flag;
        this.team2_flag = team2_flag;
        this.time = time;
        this.matchResultBean = matchResultBean;
        this.group = group;
        this.match_id = match_id;
        this.header_id = header_id;
    }

    /**
     * -1 is the value writeToParcel uses for a null Date, so it is turned back into null here. Any
     * other value, e.g. 0, becomes new Date(0).
     */
    protected MatchViewBean(Parcel in) {
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
        this.group_title = in.readString();
        this.team1_name = in.readString();
        this.team2_name = in.readString();
        this.team1_flag = in.readInt();
        this.team2_flag = in.readInt();
        long tmpTime = in.readLong();
        this.time = tmpTime == -1 ? null : new Date(tmpTime);
        // readParcelable reads the class name that writeParcelable stored, then uses that class's
        // CREATOR. So the nested bean's fields are read by the MatchResultBean Parcel constructor
        // in its own order.
        this.matchResultBean = in.readParcelable(MatchResultBean.class.getClassLoader());
        this.group = in.readString();
        this.match_id = in.readInt();
        this.header_id = in.readInt();
    }

    public Date getDate() {
        return date;
    }

    public String getGroup_title() {
        return group_title;
    }

    public String getTeam1_name() {
        return team1_name;
    }

    public String getTeam2_name() {
        return team2_name;
    }

    public int getTeam1_flag() {
        return team1_flag;
    }

    public int getTeam2_flag() {
        return team2_flag;
    }

    public Date getTime() {
        return time;
    }

    public MatchResultBean getMatchResultBean() {
        return matchResultBean;
    }

    public String getGroup() {
        return group;
    }

    public int getMatch_id() {
        return match_id;
    }

    public int getHeader_id() {
        return header_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep this sequence matched to the Parcel constructor, since values are read back purely by
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong has no null form, so a null Date is written as -1; a set Date writes its
        // getTime() milliseconds.
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeString(this.group_title);
        dest.writeString(this.team1_name);
        dest.writeString(this.team2_name);
        dest.writeInt(this.team1_flag);
        dest.writeInt(this.team2_flag);
        dest.writeLong(this.time != null ? this.time.getTime() : -1);
        // Stores the class name and then calls MatchResultBean.writeToParcel with the same flags.
        // A null bean is also accepted here.
        dest.writeParcelable(this.matchResultBean, flags);
        dest.writeString(this.group);
        dest.writeInt(this.match_id);
        dest.writeInt(this.header_id);
    }
}
