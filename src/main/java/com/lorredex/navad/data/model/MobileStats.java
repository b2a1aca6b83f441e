/*
 * Extends the poll config with a vote string and a destination option string, and splits that
 * option into two scores. Parcelling chains to PollConfigBean first, so the parent's fields come
 * before vote and destOption in both the read and the write path.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MobileStats extends PollConfigBean {
    private String vote;
    /**
     * Gson fills this from the JSON key "dest".
     */
    @SerializedName("dest")
    private String destOption;

    public MobileStats(String description, String persianDate, ArrayList<PollItemBean> items, boolean prediction, int id, String date, String vote, String destOption) {
        super(description, persianDate, items, prediction, id, date);
        this.vote = vote;
        this.destOption = destOption;
    }

    protected MobileStats(Parcel in) {
        super(in);
        this.vote = in.readString();
        this.destOption = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.vote);
        dest.writeString(this.destOption);
    }

    public static final Creator<MobileStats> CREATOR = new Creator<MobileStats>() {
        @Override
        public MobileStats createFromParcel(Parcel source) {
            return new MobileStats(source);
        }

        @Override
        public MobileStats[] newArray(int size) {
            return new MobileStats[size];
        }
    };

    public String getVote() {
        return this.vote;
    }

    public void setVote(String vote) {
        this.vote = vote;
    }

    public String getDestOption() {
        return this.destOption;
    }

    public void setDestOption(String destOption) {
        this.destOption = destOption;
    }

    /**
     * Takes the first character as the score, so "21" gives 2. A null or empty option gives -1,
     * and a non-digit first character makes Integer.valueOf throw NumberFormatException.
     */
    public int getScore1() {
        return TextUtils.isEmpty(getDestOption()) ? -1 : Integer.valueOf(getDestOption().substring(0, 1));
    }

    /**
     * Takes everything after the first character, so "21" gives 1 and "310" gives 10. A
     * one-character option leaves an empty string, which makes Integer.valueOf throw
     * NumberFormatException.
     */
    public int getScore2() {
        return TextUtils.isEmpty(getDestOption()) ? -1 : Integer.valueOf(getDestOption().substring(1));
    }
}
