/*
 * Stand-in for the BottomBar library (com.roughike.bottombar), not the real library: only what
 * the app calls, written from its callers.
 */
package com.roughike.bottombar;

import android.support.annotation.IdRes;

/**
 * Told the id of the tab that was selected by a click or by BottomBar.selectTabWithId.
 */
public interface OnTabSelectListener {
    void onTabSelected(@IdRes int tabId);
}
