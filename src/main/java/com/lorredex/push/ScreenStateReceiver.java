/*
 * Receiver that tracks the screen state in PushService's static screenOn flag. It cancels
 * reconnects when the screen turns off and tries one when it turns on.
 */
package com.lorredex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ScreenStateReceiver extends BroadcastReceiver {
    final PushService service;

    /**
     * For the manifest entry, which has no intent filter; the receiver that acts is PushService's.
     */
    public ScreenStateReceiver() {
        this(null);
    }
	
    ScreenStateReceiver(PushService pushService) {
        this.service = pushService;
    }

    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            PushService.screenOn = false;
            this.service.cancelReconnect();
        } else {
            // Actions other than screen on and screen off are ignored.
            if (!intent.getAction().equals(Intent.ACTION_SCREEN_ON)) return;
            // Set before reconnectIfScreenOn, so that call sees the screen as on.
            PushService.screenOn = true;
            this.service.reconnectIfScreenOn();
        }
    }

}
