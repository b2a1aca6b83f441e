/*
 * Holds three message counters, all, ok and failed, and passes them between Android components as
 * a Parcelable. The Parcel constructor reads the ints in the same order writeToParcel writes them,
 * so the two must change together.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageCountBean implements Parcelable {

    /**
     * Android calls createFromParcel to rebuild an instance from a Parcel, and newArray only
     * allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<MessageCountBean> CREATOR = new Parcelable.Creator<MessageCountBean>() {
        @Override
        public MessageCountBean createFromParcel(Parcel source) {
            return new MessageCountBean(source);
        }

        @Override
        public MessageCountBean[] newArray(int size) {
            return new MessageCountBean[size];
        }
    };
    private int all;
    private int ok;
    private int failed;

    public MessageCountBean(int all, int ok, int failed) {
        this.all = all;
        this.ok = ok;
        this.failed = failed;
    }

    protected MessageCountBean(Parcel in) {
        this.all = in.readInt();
        this.ok = in.readInt();
        this.failed = in.readInt();
    }

    public int getAll() {
        return all;
    }

    public int getOk() {
        return ok;
    }

    public int getFailed() {
        return failed;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.all);
        dest.writeInt(this.ok);
        dest.writeInt(this.failed);
    }
}
