/*
 * Activity lifecycle callbacks and the delayed ForegroundCheckRunnable both run on the main
 * thread: callbacks arrive there, and the handler posts there. They share the foreground, paused
 * and listener state. get registers the single instance on the application, so every activity of
 * the process reports to it. An exception thrown by a listener is logged and does not stop the
 * others.
 */
package com.lorredex.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities: the app is in the foreground while one of them is resumed. The
 * first resume after a background spell tells the listeners; a pause starts ForegroundCheckRunnable,
 * which tells them of the background unless another activity resumed within CHECK_DELAY ms.
 */
final class ForegroundManager implements Application.ActivityLifecycleCallbacks {
    static final String TAG = ForegroundManager.class.getName();
    private static final long CHECK_DELAY = 500;
    private static ForegroundManager instance;

    boolean foreground;
    /**
     * True until an activity is first resumed, and again after each pause.
     */
    boolean paused = true;
    final List<AppListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last posted check, kept so that a later pause or resume can cancel it.
     */
    private Runnable check;
    private String activeActivityClassName;

    /**
     * The one manager of the process, registered on the application the first time.
     */
    static synchronized ForegroundManager get(Context context) {
        if (instance == null) {
            instance = new ForegroundManager();
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    void addListener(AppListener listener) {
        listeners.add(listener);
    }

    void removeListeners() {
        listeners.clear();
    }

    boolean isForeground() {
        return foreground;
    }

    boolean isBackground() {
        return !foreground;
    }

    String getActiveActivityClassName() {
        return activeActivityClassName;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        // Only the first resume after the background tells listeners. Moving from one activity to
        // another while in the foreground stays silent.
        boolean wasBackground = !foreground;
        foreground = true;
        activeActivityClassName = activity.getClass().getName();
        if (check != null) {
            // A resume within CHECK_DELAY of a pause cancels the pending check, so switching
            // activities is not reported as going to the background.
            handler.removeCallbacks(check);
        }
        if (wasBackground) {
            Log.d(TAG, "app foreground");
            for (AppListener listener : listeners) {
                try {
                    listener.onBecameForeground(activity.getClass());
                } catch (Exception exc) {
                    Log.e(TAG, "AppListener threw exception!", exc);
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        if (check != null) {
            handler.removeCallbacks(check);
        }
        // Replaces any earlier pending check, so at most one is queued.
        check = new ForegroundCheckRunnable(this);
        handler.postDelayed(check, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
