/*
 * Holds a poll's description, persianDate string, item list, prediction flag, id and date, and is
 * the base that AppConfig extends. Gson maps the JSON keys desc, pdate and pred onto the renamed
 * fields. writeToParcel and the Parcel constructor keep the six fields in one order, and
 * subclasses append their own fields after calling them.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PollConfigBean implements Parcelable {

    @SerializedName("desc")
    protected String description;
    @SerializedName("pdate")
    protected String persianDate;
    protected ArrayList<PollItemBean> items;
    @SerializedName("pred")
    protected boolean prediction;
    /**
     * Both constructors overwrite this -1, so it applies only to an instance created without going
     * through either of them.
     */
    protected int id = -1;
    protected String date;

    public PollConfigBean(String description, String persianDate, ArrayList<PollItemBean> items,
            boolean prediction, int id, String date) {
        this.description = description;
        this.persianDate = persianDate;
        this.items = items;
        this.prediction = prediction;
        this.id = id;
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public String getPersianDate() {
        return persianDate;
    }

    public ArrayList<PollItemBean> getItems() {
        return items;
    }

    public boolean isPrediction() {
        return prediction;
    }

    /**
     * The only setter in this class, so prediction is the one field here that can change after
     * construction.
     */
    public void setPrediction(boolean prediction) {
        this.prediction = prediction;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.description);
        dest.writeString(this.persianDate);
        // Items are written without class names, so the reader must use PollItemBean.CREATOR.
        dest.writeTypedList(this.items);
        dest.writeByte(this.prediction ? (byte) 1 : (byte) 0);
        dest.writeInt(this.id);
        dest.writeString(this.date);
    }

    protected PollConfigBean(Parcel in) {
        this.description = in.readString();
        this.persianDate = in.readString();
        // Returns null when a null list was written, so getItems may return null after a round
        // trip.
        this.items = in.createTypedArrayList(PollItemBean.CREATOR);
        this.prediction = in.readByte() != 0;
        this.id = in.readInt();
        this.date = in.readString();
    }

    public static final Parcelable.Creator<PollConfigBean> CREATOR = new Parcelable.Creator<PollConfigBean>() {
        @Override
        public PollConfigBean createFromParcel(Parcel source) {
            return new PollConfigBean(source);
        }

        @Override
        public PollConfigBean[] newArray(int size) {
            return new PollConfigBean[size];
        }
    };
}
