/*
 * Carries one batch of updates and passes it between components as a Parcelable: a timestamp, a
 * current week number, a list of match rows and a list of team rows. writeToParcel writes the
 * timestamp, the week, the match list and the team list, and the Parcel constructor reads them
 * back in that same order.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MatchResultResponseBean extends ResponseBean implements Parcelable,Serializable{

    public static final Creator<MatchResultResponseBean> CREATOR = new Creator<MatchResultResponseBean>() {
        @Override
        public MatchResultResponseBean createFromParcel(Parcel source) {
            return new MatchResultResponseBean(source);
        }

        @Override
        public MatchResultResponseBean[] newArray(int size) {
            return new MatchResultResponseBean[size];
        }
    };
    private List<MatchResultBean> matchUpdates;
    private List<TeamResultBean> teamUpdates;
    private long timestamp;
    private int curWeek;

    /**
     * Stores the caller's lists themselves, not copies, so later changes to those lists show
     * through the getters.
     */
    public MatchResultResponseBean(long timestamp, int curWeek, ArrayList<MatchResultBean> matchUpdates,
                                   ArrayList<TeamResultBean> teamUpdates) {
        this.timestamp = timestamp;
        this.curWeek = curWeek;
        this.matchUpdates = matchUpdates;
        this.teamUpdates = teamUpdates;
    }

    /**
     * Sets only the match list. teamUpdates stays null, and timestamp and curWeek stay 0.
     */
    public MatchResultResponseBean(List<MatchResultBean> matchResultBeen) {
        this.matchUpdates = matchResultBeen;
    }

    /**
     * Both lists are created empty first because readList fills the list it is given rather than
     * returning a new one. timestamp and curWeek must be read before the lists because they are
     * written first.
     */
    protected MatchResultResponseBean(Parcel in) {
        this.matchUpdates = new ArrayList<>();
        this.teamUpdates = new ArrayList<>();
        this.timestamp = in.readLong();
        this.curWeek = in.readInt();
        in.readList(this.matchUpdates, MatchResultBean.class.getClassLoader());
        in.readList(this.teamUpdates, MatchResultBean.class.getClassLoader());
    }

    public List<MatchResultBean> getMatchUpdates() {
        return matchUpdates;
    }

    public void setMatchUpdates(ArrayList<MatchResultBean> matchUpdates) {
        this.matchUpdates = matchUpdates;
    }

    public List<TeamResultBean> getTeamUpdates() {
        return teamUpdates;
    }

    public void setTeamUpdates(ArrayList<TeamResultBean> teamUpdates) {
        this.teamUpdates = teamUpdates;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getCurWeek() {
        return curWeek;
    }

    public void setCurWeek(int curWeek) {
        this.curWeek = curWeek;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeList stores each element through writeValue, so every element of both lists must be a
     * type Parcel can write.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeInt(curWeek);
        dest.writeList(matchUpdates);
        dest.writeList(teamUpdates);
    }
}
