/*
 * Extends the poll configuration with vote data and a duplicates flag that Gson reads from the
 * JSON key dupOk. In the parcel, the parent's fields come first, then the flag as one byte, then
 * the vote through writeValue. The Parcel constructor reads them back in exactly that order.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppConfig extends PollConfigBean {

    private VoteData vote;

    /**
     * The public constructor does not set this, so it stays false unless Gson fills it from dupOk
     * or a parcel restores it.
     */
    @SerializedName("dupOk")
    protected boolean duplicatesOk;

    public AppConfig(String description, String persianDate, ArrayList<PollItemBean> items, boolean prediction, int id, String date, VoteData vote) {
        super(description, persianDate, items, prediction, id, date);
        this.vote = vote;
    }

    public VoteData getVote() {
        return vote;
    }

    public void setVote(VoteData vote) {
        this.vote = vote;
    }

    public boolean isDuplicatesOk() {
        return duplicatesOk;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(duplicatesOk ? (byte) 1 : (byte) 0);
        dest.writeValue(this.vote);
    }

    protected AppConfig(Parcel in) {
        super(in);
        this.duplicatesOk = in.readByte() != 0;
        this.vote = (VoteData) in.readValue(VoteData.class.getClassLoader());
    }

    public static final Creator<AppConfig> CREATOR = new Creator<AppConfig>() {
        @Override
        public AppConfig createFromParcel(Parcel source) {
            return new AppConfig(source);
        }

        @Override
        public AppConfig[] newArray(int size) {
            return new AppConfig[size];
        }
    };

}
