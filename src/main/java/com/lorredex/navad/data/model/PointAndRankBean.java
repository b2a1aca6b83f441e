/*
 * Bundles three ints, point, rank and topPoint, into a Parcelable so they can be passed between
 * Android components. The Parcel constructor reads them in exactly the order writeToParcel writes
 * them. Because all three are ints, reordering either side would swap values without any error.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PointAndRankBean implements Parcelable {
    /**
     * Android calls createFromParcel to rebuild an instance, and newArray just allocates an empty
     * array of the requested size.
     */
    public static final Parcelable.Creator<PointAndRankBean> CREATOR = new Parcelable.Creator<PointAndRankBean>() {
        @Override
        public PointAndRankBean createFromParcel(Parcel source) {
            return new PointAndRankBean(source);
        }

        @Override
        public PointAndRankBean[] newArray(int size) {
            return new PointAndRankBean[size];
        }
    };
    private int point;
    private int rank;
    private int topPoint;

    public PointAndRankBean(int point, int rank, int topPoint) {
        this.point = point;
        this.rank = rank;
        this.topPoint = topPoint;
    }

    protected PointAndRankBean(Parcel in) {
        this.point = in.readInt();
        this.rank = in.readInt();
        this.topPoint = in.readInt();
    }

    public int getPoint() {
        return point;
    }

    public int getRank() {
        return rank;
    }

    public int getTopPoint() {
        return topPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.point);
        dest.writeInt(this.rank);
        dest.writeInt(this.topPoint);
    }
}
