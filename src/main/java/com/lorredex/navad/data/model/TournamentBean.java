/*
 * Holds five text fields, name, menu, logo, start and end, and passes them between Android
 * components as a Parcelable. Values are stored as given, with no parsing of start or end. The
 * class has no setters, so an instance is fixed after construction.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TournamentBean implements Parcelable {
    /**
     * Android uses this to rebuild instances, and newArray only allocates an array of the
     * requested size.
     */
    public static final Parcelable.Creator<TournamentBean> CREATOR = new Parcelable.Creator<TournamentBean>() {
        @Override
        public TournamentBean createFromParcel(Parcel source) {
            return new TournamentBean(source);
        }

        @Override
        public TournamentBean[] newArray(int size) {
            return new TournamentBean[size];
        }
    };
    private String name;
    private String menu;
    private String logo;
    private String start;
    private String end;

    public TournamentBean(String name, String menu, String logo, String start, String end) {
        this.name = name;
        this.menu = menu;
        this.logo = logo;
        this.start = start;
        this.end = end;
    }

    /**
     * Reads the five strings in the order writeToParcel writes them. Since all are strings, a
     * mismatch in order would swap values without any error.
     */
    protected TournamentBean(Parcel in) {
        this.name = in.readString();
        this.menu = in.readString();
        this.logo = in.readString();
        this.start = in.readString();
        this.end = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getMenu() {
        return menu;
    }

    public String getLogo() {
        return logo;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.menu);
        dest.writeString(this.logo);
        dest.writeString(this.start);
        dest.writeString(this.end);
    }
}
