/*
 * Stand-in for the BottomBar library (com.roughike.bottombar), not the real library: only what
 * the app calls, written from its callers.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of a BottomBar: a vertical LinearLayout declared in the layout with its own children,
 * of which the first TextView is the tab's title. A badge is a small count view that the tab adds
 * as its last child; it takes no room in the column and is laid out over the top right of the
 * title.
 */
public class BottomBarTab extends LinearLayout {
    private TextView badge;

    public BottomBarTab(Context context) {
        this(context, null);
    }

    public BottomBarTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The first TextView child, or null when the layout gave the tab none.
     */
    TextView getTitleView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && child != badge) {
                return (TextView) child;
            }
        }
        return null;
    }

    /**
     * Shows count on the tab's badge; a count of 0 or less removes the badge.
     */
    public void setBadgeCount(int count) {
        if (count <= 0) {
            removeBadge();
            return;
        }
        if (badge == null) {
            badge = new TextView(getContext());
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setGravity(Gravity.CENTER);
            int size = dp(16);
            badge.setMinWidth(size);
            badge.setMinHeight(size);
            badge.setPadding(dp(3), 0, dp(3), 0);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.RED);
            bg.setCornerRadius(size / 2f);
            badge.setBackgroundDrawable(bg);
            // Height 0: the column gives it no room; onLayout places it.
            addView(badge, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0));
        }
        badge.setText(String.valueOf(count));
    }

    public void removeBadge() {
        if (badge != null) {
            removeView(badge);
            badge = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (badge != null) {
            badge.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int left = Math.min(getWidth() / 2 + dp(6), getWidth() - badge.getMeasuredWidth());
            int top = dp(4);
            badge.layout(left, top, left + badge.getMeasuredWidth(), top + badge.getMeasuredHeight());
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
