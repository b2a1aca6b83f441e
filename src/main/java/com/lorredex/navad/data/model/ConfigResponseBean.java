/*
 * Bundles counters, time and date strings, descriptive text and a nested ConfigBean, and can be
 * passed between Android components as a Parcelable. Values are set once through the constructor
 * or a parcel and are then only read through getters. writeToParcel and the Parcel constructor
 * store the thirteen fields by position, mixing strings, ints and the nested ConfigBean, so both
 * must keep the same sequence.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfigResponseBean extends ResponseBean implements Parcelable {

    /**
     * Times and dates are kept as strings; nothing here parses or checks their format.
     */
    private String processEndTime;
    /**
     * Counters are plain ints with no range check. A parcel restores whatever was written,
     * including negative values.
     */
    private int distinctBefore;
    private String processStartTime;
    private String description;
    private String persianDate;
    private ConfigBean config;
    private int allMessagesCount;
    private int id;
    private String date;
    private int okMessagesCount;
    private int distinct;
    private int seriesId;
    private String destOption;

    /**
     * Takes every field in one call with no checks. config and any string may be null, and each
     * comes back as null after a parcel round trip.
     */
    public ConfigResponseBean(String processEndTime, int distinctBefore, String processStartTime, String description, String persianDate, ConfigBean config, int allMessagesCount, int id, String date, int okMessagesCount, int distinct, int seriesId, String destOption) {
        this.processEndTime = processEndTime;
        this.distinctBefore = distinctBefore;
        this.processStartTime = processStartTime;
        this.description = description;
        this.persianDate = persianDate;
        this.config = config;
        this.allMessagesCount = allMessagesCount;
        this.id = id;
        this.date = date;
        this.okMessagesCount = okMessagesCount;
        this.distinct = distinct;
        this.seriesId = seriesId;
        this.destOption = destOption;
    }

    public String getProcessEndTime() {
        return processEndTime;
    }

    public int getDistinctBefore() {
        return distinctBefore;
    }

    public String getProcessStartTime() {
        return processStartTime;
    }

    public String getDescription() {
        return description;
    }

    public String getPersianDate() {
        return persianDate;
    }

    public ConfigBean getConfig() {
        return config;
    }

    public int getAllMessagesCount() {
        return allMessagesCount;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public int getOkMessagesCount() {
        return okMessagesCount;
    }

    public int getDistinct() {
        return distinct;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public String getDestOption() {
        return destOption;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.processEndTime);
        dest.writeInt(this.distinctBefore);
        dest.writeString(this.processStartTime);
        dest.writeString(this.description);
        dest.writeString(this.persianDate);
        // writeParcelable records the ConfigBean's class name before its fields so the reader can
        // find its CREATOR. A null config is written as a null marker.
        dest.writeParcelable(this.config, 0);
        dest.writeInt(this.allMessagesCount);
        dest.writeInt(this.id);
        dest.writeString(this.date);
        dest.writeInt(this.okMessagesCount);
        dest.writeInt(this.distinct);
        dest.writeInt(this.seriesId);
        dest.writeString(this.destOption);
    }

    /**
     * Each read consumes the next value in the parcel. These thirteen reads must follow
     * writeToParcel's order exactly, or later fields get wrong values.
     */
    protected ConfigResponseBean(Parcel in) {
        this.processEndTime = in.readString();
        this.distinctBefore = in.readInt();
        this.processStartTime = in.readString();
        this.description = in.readString();
        this.persianDate = in.readString();
        // Uses ConfigBean's class loader to resolve the class name that writeParcelable wrote. A
        // config written as null comes back null.
        this.config = in.readParcelable(ConfigBean.class.getClassLoader());
        this.allMessagesCount = in.readInt();
        this.id = in.readInt();
        this.date = in.readString();
        this.okMessagesCount = in.readInt();
        this.distinct = in.readInt();
        this.seriesId = in.readInt();
        this.destOption = in.readString();
    }

    public static final Parcelable.Creator<ConfigResponseBean> CREATOR = new Parcelable.Creator<ConfigResponseBean>() {
        @Override
        public ConfigResponseBean createFromParcel(Parcel source) {
            return new ConfigResponseBean(source);
        }

        @Override
        public ConfigResponseBean[] newArray(int size) {
            return new ConfigResponseBean[size];
        }
    };
}
