/*
 * Carries a poll option's index, label, color and count, and can be passed in a Bundle or Intent
 * as a Parcelable.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of the legacy poll config (ConfigBean).
 */
public class ItemBean implements Parcelable {

    protected int index;
    protected String label;
    /**
     * "#RRGGBB".
     */
    protected String color;
    protected int count;

    public ItemBean(int index, String label, String color, int count) {
        this.index = index;
        this.label = label;
        this.color = color;
        this.count = count;
    }

    protected ItemBean(Parcel in) {
        this.index = in.readInt();
        this.label = in.readString();
        this.color = in.readString();
        this.count = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in the order index, label, color, count. The Parcel constructor must read
     * them in the same order, or values shift into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeString(this.label);
        dest.writeString(this.color);
        dest.writeInt(this.count);
    }

    /**
     * Required by Parcelable; the system uses it to rebuild an ItemBean or an array of them.
     */
    public static final Parcelable.Creator<ItemBean> CREATOR = new Parcelable.Creator<ItemBean>() {
        @Override
        public ItemBean createFromParcel(Parcel source) {
            return new ItemBean(source);
        }

        @Override
        public ItemBean[] newArray(int size) {
            return new ItemBean[size];
        }
    };
}
