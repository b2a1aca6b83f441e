/*
 * Reacts to connectivity broadcasts: it starts the push service's connection when a network is
 * available and cancels any pending reconnect otherwise.
 */
package com.lorredex.push;

import android.content.Context;
import android.content.Intent;

final class ConnectivityChangeReceiverListener implements ConnectivityChangeListener {
    final PushService service;
    
    ConnectivityChangeReceiverListener(PushService service) {
        this.service = service;
    }
    
    public final void onChange(Context ctx, Intent intent) {
        // Locks the PushService class object, so this check and its action run one at a time with
        // any other block holding that lock.
        synchronized (PushService.class) {
            if (this.service.isNetworkAvailable()) {
                this.service.startConnection();
            } else {
                this.service.cancelReconnect();
            }
            return;
        }
    }
}
