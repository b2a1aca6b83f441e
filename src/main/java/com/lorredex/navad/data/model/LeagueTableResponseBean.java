/*
 * Carries a standings list, which Gson parses from the JSON key standing, together with two ints
 * named top and bottom. In the parcel the list comes first, then top, then bottom.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LeagueTableResponseBean extends ResponseBean implements Parcelable {

    private int top;
    private int bottom;
    @SerializedName("standing")
    private List<TableResultBean> tableResultBeen;

    public LeagueTableResponseBean(List<TableResultBean> tableResultBeen, int top, int bottom) {
        this.tableResultBeen = tableResultBeen;
        this.top = top;
        this.bottom = bottom;
    }

    public List<TableResultBean> getTableResultBeen() {
        return tableResultBeen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList tags each element with its type, so every TableResultBean must be writable by
        // a Parcel. The reader uses TableResultBean's class loader to resolve the elements.
        dest.writeList(this.tableResultBeen);
        dest.writeInt(this.top);
        dest.writeInt(this.bottom);
    }

    protected LeagueTableResponseBean(Parcel in) {
        // readList appends into an existing list, so a fresh ArrayList is made first. The result
        // is never null: it is empty if an empty or null list was written.
        this.tableResultBeen = new ArrayList<>();
        in.readList(this.tableResultBeen, TableResultBean.class.getClassLoader());
        this.top = in.readInt();
        this.bottom = in.readInt();
    }

    public static final Parcelable.Creator<LeagueTableResponseBean> CREATOR = new Parcelable.Creator<LeagueTableResponseBean>() {
        @Override
        public LeagueTableResponseBean createFromParcel(Parcel source) {
            return new LeagueTableResponseBean(source);
        }

        @Override
        public LeagueTableResponseBean[] newArray(int size) {
            return new LeagueTableResponseBean[size];
        }
    };

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }
}
