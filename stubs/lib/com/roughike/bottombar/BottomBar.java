/*
 * Stand-in for the BottomBar library (com.roughike.bottombar), not the real library: only what
 * the app calls, written from its callers.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal bar of the BottomBarTab children declared in the layout, in their order. Exactly
 * one tab is selected (View.setSelected). A click on another tab selects it and tells the
 * listener; selectTabWithId selects and tells the listener even when the tab was selected
 * already. setDefaultTab and a restored state select without telling it.
 */
public class BottomBar extends LinearLayout implements View.OnClickListener {
    private static final String STATE_SUPER = "superState";
    private static final String STATE_POSITION = "selectedPosition";

    private final List<BottomBarTab> tabs = new ArrayList<>();
    private int currentPosition = -1;
    private OnTabSelectListener onTabSelectListener;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabs.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BottomBarTab) {
                tabs.add((BottomBarTab) child);
                child.setOnClickListener(this);
            }
        }
        if (currentPosition == -1 && !tabs.isEmpty()) {
            select(0);
        }
    }

    @Override
    public void onClick(View v) {
        int position = tabs.indexOf(v);
        if (position != -1 && position != currentPosition) {
            selectTabAtPosition(position);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
    }

    public void setDefaultTab(@IdRes int tabId) {
        int position = indexOfTab(tabId);
        if (position != -1) {
            select(position);
        }
    }

    public void selectTabWithId(@IdRes int tabId) {
        int position = indexOfTab(tabId);
        if (position != -1) {
            selectTabAtPosition(position);
        }
    }

    private void selectTabAtPosition(int position) {
        select(position);
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabs.get(position).getId());
        }
    }

    private void select(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == position);
        }
        currentPosition = position;
    }

    private int indexOfTab(int tabId) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getId() == tabId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The id of the selected tab, or View.NO_ID when the bar has no tabs.
     */
    @IdRes
    public int getCurrentTabId() {
        return currentPosition == -1 ? View.NO_ID : tabs.get(currentPosition).getId();
    }

    public int getTabCount() {
        return tabs.size();
    }

    public BottomBarTab getTabAtPosition(int position) {
        return tabs.get(position);
    }

    /**
     * The tab with that id, or null.
     */
    public BottomBarTab getTabWithId(@IdRes int tabId) {
        int position = indexOfTab(tabId);
        return position == -1 ? null : tabs.get(position);
    }

    /**
     * Sets the font at that asset path on every tab's title.
     */
    public void setTabTitleTypeface(String fontPath) {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
        for (BottomBarTab tab : tabs) {
            TextView title = tab.getTitleView();
            if (title != null) {
                title.setTypeface(typeface);
            }
        }
    }

    /**
     * Public so that the activity can keep the selected tab itself.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        state.putInt(STATE_POSITION, currentPosition);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));
            int position = bundle.getInt(STATE_POSITION, -1);
            if (position >= 0 && position < tabs.size()) {
                select(position);
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }
}
