/*
 * Stores a push message both as an ORMLite table row and as a Parcelable and Serializable object.
 * Database columns come from the @DatabaseField annotations, and the database generates db_id.
 * Parcelling covers only id, createdAt, content, data and seen. seen is the only field with a
 * setter, so it is the one value callers can change after construction.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class PushResponseBean extends ResponseBean implements Serializable, Parcelable {

    public static final Parcelable.Creator<PushResponseBean> CREATOR = new Parcelable.Creator<PushResponseBean>() {
        @Override
        public PushResponseBean createFromParcel(Parcel source) {
            return new PushResponseBean(source);
        }

        @Override
        public PushResponseBean[] newArray(int size) {
            return new PushResponseBean[size];
        }
    };
    /**
     * The database generates this on insert. It is not written to the parcel, so an instance
     * rebuilt from a Parcel has db_id 0.
     */
    @DatabaseField(generatedId = true)
    int db_id;
    @DatabaseField(defaultValue = "")
    private String id;
    @DatabaseField(defaultValue = "0")
    private long createdAt;
    @DatabaseField(defaultValue = "")
    private String content;
    @DatabaseField(defaultValue = "")
    private String data;
    @DatabaseField(defaultValue = "")
    private boolean seen;

    public PushResponseBean(String id, long createdAt, String content, String data, boolean seen) {
        this.id = id;
        this.createdAt = createdAt;
        this.content = content;
        this.data = data;
        this.seen = seen;
    }

    /**
     * ORMLite uses this no-argument constructor to create an object before it fills the fields
     * from a query row.
     */
    PushResponseBean() {

    }


    protected PushResponseBean(Parcel in) {
        this.id = in.readString();
        this.createdAt = in.readLong();
        this.content = in.readString();
        this.data = in.readString();
        // A boolean travels as a single byte. writeToParcel writes 1 or 0, and any non-zero byte
        // reads back as true.
        this.seen = in.readByte() != 0;
    }

    public String getData() {
        return this.data;
    }

    public String getId() {
        return this.id;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public String getContent() {
        return this.content;
    }

    public boolean isSeen() {
        return this.seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeLong(this.createdAt);
        dest.writeString(this.content);
        dest.writeString(this.data);
        dest.writeByte(this.seen ? (byte) 1 : (byte) 0);
    }
}
