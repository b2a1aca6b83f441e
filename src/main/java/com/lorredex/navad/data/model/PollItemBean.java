/*
 * Holds one poll option and carries it between Android components as a Parcelable. It appends
 * flag, onlineCount and selected after the fields ItemBean writes. The read constructor and
 * writeToParcel must keep the same field order, and PollConfigBean rebuilds its item list through
 * CREATOR.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One poll option: ItemBean plus a flag path, the votes sent through the app (onlineCount) and
 * whether the user picked it.
 */
public class PollItemBean extends ItemBean {

    /**
     * Image path that follows the panel host's "/panel".
     */
    private String flag;
    /**
     * The public constructor leaves onlineCount at 0 and selected false; onlineCount has no
     * setter, so only the parcel constructor gives it another value.
     */
    private int onlineCount;
    private boolean selected;

    public PollItemBean(int index, String label, String color, int count, String flag) {
        super(index, label, color, count);
        this.flag = flag;
    }

    /**
     * super(in) reads ItemBean's fields first and then this reads its own three, so a changed
     * order in either method shifts every later value.
     */
    protected PollItemBean(Parcel in) {
        super(in);
        this.flag = in.readString();
        this.onlineCount = in.readInt();
        this.selected = in.readByte() != 0;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public String getColor() {
        return color;
    }

    public int getCount() {
        return count;
    }

    public String getFlag() {
        return flag;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first so that super(in) finds them at the same positions;
        // selected is stored as one byte, 1 or 0.
        super.writeToParcel(dest, flags);
        dest.writeString(this.flag);
        dest.writeInt(this.onlineCount);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<PollItemBean> CREATOR = new Parcelable.Creator<PollItemBean>() {
        @Override
        public PollItemBean createFromParcel(Parcel source) {
            return new PollItemBean(source);
        }

        @Override
        public PollItemBean[] newArray(int size) {
            return new PollItemBean[size];
        }
    };
}
