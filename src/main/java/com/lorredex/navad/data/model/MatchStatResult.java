/*
 * Holds the int counts win1, draw and win2 and the doubles win1P, drawP and win2P, and passes them
 * between components as a Parcelable. writeToParcel writes the three ints and then the three
 * doubles. The private Parcel constructor, reached only through CREATOR, reads them back in that
 * order.
 */
package com.lorredex.navad.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MatchStatResult extends ResponseBean implements Parcelable,Serializable {
    private int win1;
    private int draw;
    private int win2;

    private double win1P;
    private double drawP;
    private double win2P;

    /**
     * All six values start at 0. Nothing here checks that the doubles agree with the counts.
     */
    public MatchStatResult() {
    }

    public MatchStatResult(int win1, int draw, int win2, double win1P, double drawP, double win2P) {
        this.win1 = win1;
        this.draw = draw;
        this.win2 = win2;
        this.win1P = win1P;
        this.drawP = drawP;
        this.win2P = win2P;
    }

    /**
     * A Parcel cannot tell an int from a double. Reading in any other order than writeToParcel's
     * ints-then-doubles would misplace every later value.
     */
    private MatchStatResult(Parcel in) {
        win1 = in.readInt();
        draw = in.readInt();
        win2 = in.readInt();
        win1P = in.readDouble();
        drawP = in.readDouble();
        win2P = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(win1);
        dest.writeInt(draw);
        dest.writeInt(win2);
        dest.writeDouble(win1P);
        dest.writeDouble(drawP);
        dest.writeDouble(win2P);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Declared after the methods that use it; Android still finds it by the field name CREATOR.
     */
    public static final Creator<MatchStatResult> CREATOR = new Creator<MatchStatResult>() {
        @Override
        public MatchStatResult createFromParcel(Parcel in) {
            return new MatchStatResult(in);
        }

        @Override
        public MatchStatResult[] newArray(int size) {
            return new MatchStatResult[size];
        }
    };

    public int getWin1() {
        return win1;
    }

    public void setWin1(int win1) {
        this.win1 = win1;
    }

    public int getDraw() {
        return draw;
    }

    public void setDraw(int draw) {
        this.draw = draw;
    }

    public int getWin2() {
        return win2;
    }

    public void setWin2(int win2) {
        this.win2 = win2;
    }

    public double getWin1P() {
        return win1P;
    }

    public void setWin1P(double win1P) {
        this.win1P = win1P;
    }

    public double getDrawP() {
        return drawP;
    }

    public void setDrawP(double drawP) {
        this.drawP = drawP;
    }

    public double getWin2P() {
        return win2P;
    }

    public void setWin2P(double win2P) {
        this.win2P = win2P;
    }
}
