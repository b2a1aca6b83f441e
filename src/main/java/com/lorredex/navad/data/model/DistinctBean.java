/*
 * Pairs two ints, afterThis and diff, which are fixed at construction. It is made Parcelable by
 * writing afterThis and then diff, and reading them back in that order.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DistinctBean implements Parcelable {
    private int afterThis;
    private int diff;

    public DistinctBean(int afterThis, int diff) {
        this.afterThis = afterThis;
        this.diff = diff;
    }

    public int getAfterThis() {
        return afterThis;
    }

    public int getDiff() {
        return diff;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.afterThis);
        dest.writeInt(this.diff);
    }

    /**
     * Reads must follow the write order. Both values are ints and the parcel cannot tell them
     * apart, so swapping these two lines would silently swap afterThis and diff.
     */
    protected DistinctBean(Parcel in) {
        this.afterThis = in.readInt();
        this.diff = in.readInt();
    }

    public static final Parcelable.Creator<DistinctBean> CREATOR = new Parcelable.Creator<DistinctBean>() {
        @Override
        public DistinctBean createFromParcel(Parcel source) {
            return new DistinctBean(source);
        }

        @Override
        public DistinctBean[] newArray(int size) {
            return new DistinctBean[size];
        }
    };
}
