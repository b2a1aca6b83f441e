/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: only the pie
 * chart members that the app calls, written from its callers.
 */
package com.github.mikephil.charting.components;

/**
 * One legend item: a coloured form and its label.
 */
public class LegendEntry {
    public String label;
    public int formColor;
}
