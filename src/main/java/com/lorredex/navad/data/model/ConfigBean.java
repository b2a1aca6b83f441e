/*
 * Carries reply switches, an item list, prediction and duplicate flags and a failure message, all
 * read-only once built. Values come in through the all-field constructor or are rebuilt from a
 * Parcel. The parcel holds no field names, so writeToParcel and the Parcel constructor must walk
 * the eight fields in the same order.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ConfigBean implements Parcelable {

    private boolean sendOkReply;
    private boolean sendDuplicateFailedReply;
    private ArrayList<ItemBean> items;
    private boolean prediction;
    private boolean duplicatesOk;
    private String failureMessage;
    private boolean sendFailedReply;
    private boolean sendDuplicateOkReply;

    public ConfigBean(boolean sendOkReply, boolean sendDuplicateFailedReply, ArrayList<ItemBean> items, boolean prediction, boolean duplicatesOk, String failureMessage, boolean sendFailedReply, boolean sendDuplicateOkReply) {
        this.sendOkReply = sendOkReply;
        this.sendDuplicateFailedReply = sendDuplicateFailedReply;
        this.items = items;
        this.prediction = prediction;
        this.duplicatesOk = duplicatesOk;
        this.failureMessage = failureMessage;
        this.sendFailedReply = sendFailedReply;
        this.sendDuplicateOkReply = sendDuplicateOkReply;
    }

    public boolean isSendOkReply() {
        return sendOkReply;
    }

    public boolean isSendDuplicateFailedReply() {
        return sendDuplicateFailedReply;
    }

    public ArrayList<ItemBean> getItems() {
        return items;
    }

    public boolean isPrediction() {
        return prediction;
    }

    public boolean isDuplicatesOk() {
        return duplicatesOk;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    public boolean isSendFailedReply() {
        return sendFailedReply;
    }

    public boolean isSendDuplicateOkReply() {
        return sendDuplicateOkReply;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is stored as one byte, 1 for true and 0 for false. The reader treats any
        // non-zero byte as true.
        dest.writeByte(this.sendOkReply ? (byte) 1 : (byte) 0);
        dest.writeByte(this.sendDuplicateFailedReply ? (byte) 1 : (byte) 0);
        // writeTypedList writes the list size and then each ItemBean without its class name, so
        // the reader must use ItemBean.CREATOR. A null list is recorded as a null marker.
        dest.writeTypedList(this.items);
        dest.writeByte(this.prediction ? (byte) 1 : (byte) 0);
        dest.writeByte(this.duplicatesOk ? (byte) 1 : (byte) 0);
        dest.writeString(this.failureMessage);
        dest.writeByte(this.sendFailedReply ? (byte) 1 : (byte) 0);
        dest.writeByte(this.sendDuplicateOkReply ? (byte) 1 : (byte) 0);
    }

    /**
     * The field order here must match writeToParcel exactly. Inserting or moving one read shifts
     * every later value.
     */
    protected ConfigBean(Parcel in) {
        this.sendOkReply = in.readByte() != 0;
        this.sendDuplicateFailedReply = in.readByte() != 0;
        // Returns null when a null list was written, so getItems may return null after a round
        // trip.
        this.items = in.createTypedArrayList(ItemBean.CREATOR);
        this.prediction = in.readByte() != 0;
        this.duplicatesOk = in.readByte() != 0;
        this.failureMessage = in.readString();
        this.sendFailedReply = in.readByte() != 0;
        this.sendDuplicateOkReply = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ConfigBean> CREATOR = new Parcelable.Creator<ConfigBean>() {
        @Override
        public ConfigBean createFromParcel(Parcel source) {
            return new ConfigBean(source);
        }

        @Override
        public ConfigBean[] newArray(int size) {
            return new ConfigBean[size];
        }
    };
}
