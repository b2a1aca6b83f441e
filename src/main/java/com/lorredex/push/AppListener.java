package com.lorredex.push;

/**
 * Hears the app coming to the foreground (with the class of the resumed activity) and going to the
 * background.
 */
public interface AppListener {

    void onBecameForeground(Class activityClass);

    void onBecameBackground();
}
