/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: only the pie
 * chart members that the app calls, written from its callers.
 */
package com.github.mikephil.charting.components;

/**
 * Text drawn at the chart's bottom right; empty text draws nothing.
 */
public class Description {
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
