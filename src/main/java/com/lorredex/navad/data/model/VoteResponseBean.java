/*
 * Carries the outcome of a vote as a ResponseBean subtype that can also be parcelled: result text,
 * an int id, status, the previous vote, a long timestamp and a push flag. The Parcel constructor
 * and writeToParcel handle only the fields declared here, in the same fixed order. Nothing changes
 * the values after construction.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VoteResponseBean extends ResponseBean implements Parcelable {

    /**
     * Rebuilds instances from a Parcel for Android, and newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<VoteResponseBean> CREATOR = new Parcelable.Creator<VoteResponseBean>() {
        @Override
        public VoteResponseBean createFromParcel(Parcel source) {
            return new VoteResponseBean(source);
        }

        @Override
        public VoteResponseBean[] newArray(int size) {
            return new VoteResponseBean[size];
        }
    };
    private String result;
    private int id;
    private String status;
    private String oldVote;
    private long timestamp;
    private boolean push;

    public VoteResponseBean(String result, int id, String status, String oldVote, long timestamp, boolean push) {
        this.result = result;
        this.id = id;
        this.status = status;
        this.oldVote = oldVote;
        this.timestamp = timestamp;
        this.push = push;
    }

    /**
     * The read sequence string, int, string, string, long, byte must mirror writeToParcel exactly,
     * or the later values would be read from the wrong offsets.
     */
    protected VoteResponseBean(Parcel in) {
        this.result = in.readString();
        this.id = in.readInt();
        this.status = in.readString();
        this.oldVote = in.readString();
        this.timestamp = in.readLong();
        // push is stored as one byte, 1 or 0, and any non-zero byte reads back as true.
        this.push = in.readByte() != 0;
    }

    public String getResult() {
        return result;
    }

    public int getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getOldVote() {
        return oldVote;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isPush() {
        return push;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.result);
        dest.writeInt(this.id);
        dest.writeString(this.status);
        dest.writeString(this.oldVote);
        dest.writeLong(this.timestamp);
        dest.writeByte(this.push ? (byte) 1 : (byte) 0);
    }
}
