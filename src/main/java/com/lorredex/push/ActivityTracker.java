package com.lorredex.push;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Lifecycle hook that only records the last resumed activity on the client, until that activity is
 * destroyed. The other callbacks do nothing.
 */
final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private final AdpPushClient client;

    ActivityTracker(AdpPushClient adpPushClient) {
        this.client = adpPushClient;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only resume sets it. Pause and stop leave it pointing at this activity; destroy clears it.
        client.currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (client.currentActivity == activity) {
            client.currentActivity = null;
        }
    }
}
