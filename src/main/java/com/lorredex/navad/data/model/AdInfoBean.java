/*
 * Holds a single ad URL and lets it pass between Android components as a Parcelable. writeToParcel
 * writes that one string, and CREATOR rebuilds the object through the Parcel constructor, which
 * reads it back.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AdInfoBean implements Parcelable {
    private String adUrl;

    public AdInfoBean(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.adUrl);
    }

    /**
     * Reads the string that writeToParcel wrote; if null was written, adUrl comes back null.
     */
    protected AdInfoBean(Parcel in) {
        this.adUrl = in.readString();
    }

    public static final Parcelable.Creator<AdInfoBean> CREATOR = new Parcelable.Creator<AdInfoBean>() {
        @Override
        public AdInfoBean createFromParcel(Parcel source) {
            return new AdInfoBean(source);
        }

        @Override
        public AdInfoBean[] newArray(int size) {
            return new AdInfoBean[size];
        }
    };
}
