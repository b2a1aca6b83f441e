/*
 * Checkbox listener that stores its checked state under skipProtectedAppsMessage through the
 * editor passed in, applying on each change so the latest toggle wins.
 */
package com.lorredex.push;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

final class SkipProtectedAppsListener implements CompoundButton.OnCheckedChangeListener {
    private final AdpPushClient client;
    private final SharedPreferences.Editor editor;

    SkipProtectedAppsListener(AdpPushClient adpPushClient, SharedPreferences.Editor edit) {
        client = adpPushClient;
        editor = edit;
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The same editor is reused for every toggle.
        editor.putBoolean("skipProtectedAppsMessage", isChecked);
        editor.apply();
    }
}
