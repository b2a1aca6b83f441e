/*
 * Delayed check that moves the app into background state. If the manager still shows the app as
 * foreground but paused, it clears the foreground flag and tells every registered AppListener.
 */
package com.lorredex.push;

import android.util.Log;

import java.util.Iterator;

final class ForegroundCheckRunnable implements Runnable {
    final ForegroundManager manager;

    ForegroundCheckRunnable(ForegroundManager manager) {
        this.manager =manager;
    }

    public final void run() {
        if (this.manager.foreground && this.manager.paused) {
            // The flag is cleared before listeners are notified, so a later run of this check
            // takes the still-foreground branch instead of notifying again.
            this.manager.foreground = false;
            Log.d(ForegroundManager.TAG, "app background");
            Iterator<AppListener> iterator = this.manager.listeners.iterator();
            while (iterator.hasNext()) {
                AppListener listener = iterator.next();
                // An exception from one listener is logged, and the loop goes on to the remaining
                // listeners.
                try  {
                    listener.onBecameBackground();
                }
                catch (Exception exc) {
                    Log.e(ForegroundManager.TAG, "AppListener threw exception!", exc);
                }
            }
        } else {
            Log.d(ForegroundManager.TAG, "still foreground");
        }
    }
}
