/*
 * Describes a match's stadium and implements both Parcelable and Serializable, so it can be
 * carried by either mechanism. The parcel holds four fields in a fixed order that the read
 * constructor and writeToParcel must share.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The stadium of a match; imageUrl is "" when the server sends none.
 */
public class Venue implements Parcelable, Serializable {

    /**
     * Written to and read from the parcel, but there is no getter for it in this class.
     */
    private int id;
    private String name;
    private String city;
    private String imageUrl;

    public Venue(int id, String name, String city, String imageUrl) {
        this.id = id;
        this.name = name;
        this.city = city;
        this.imageUrl = imageUrl;
    }

    /**
     * The order id, name, city, imageUrl must match writeToParcel; an empty imageUrl is an
     * ordinary string and comes back empty, not null.
     */
    protected Venue(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.city = in.readString();
        this.imageUrl = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.city);
        dest.writeString(this.imageUrl);
    }

    public static final Parcelable.Creator<Venue> CREATOR = new Parcelable.Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel source) {
            return new Venue(source);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };
}
