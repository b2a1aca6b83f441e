/*
 * Holds one predicted score and the number of users who predicted it. It can travel either as a
 * Parcelable between Android components or through Java serialization, and both paths carry the
 * same two fields.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A predicted score (name, e.g. "21") and how many users predicted it.
 */
public class TopPredictions implements Parcelable, Serializable {

    private String name;
    private int count;

    public TopPredictions(String name, int count) {
        this.name = name;
        this.count = count;
    }

    /**
     * Reads name first and then count, the order writeToParcel uses; changing one method without
     * the other mixes the values.
     */
    protected TopPredictions(Parcel in) {
        this.name = in.readString();
        this.count = in.readInt();
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.count);
    }

    public static final Parcelable.Creator<TopPredictions> CREATOR = new Parcelable.Creator<TopPredictions>() {
        @Override
        public TopPredictions createFromParcel(Parcel source) {
            return new TopPredictions(source);
        }

        @Override
        public TopPredictions[] newArray(int size) {
            return new TopPredictions[size];
        }
    };
}
