/*
 * Fetches PushService's current connection status once the service is bound, hands it to the
 * callback and unbinds.
 */
package com.lorredex.push;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class StatusServiceConnection implements ServiceConnection {
    final AdpPushClient client;
    final Callback callback;

    StatusServiceConnection(AdpPushClient client, Callback callback) {
        this.client = client;
        this.callback = callback;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        PushService service = (PushService) ((PushService.ServiceBinder) binder).getService();
        this.callback.onSuccess(service.getStatus());
        this.client.getApplicationContext().unbindService(this);
    }

    /**
     * Android calls this when the bound service is lost unexpectedly; the callback then receives
     * DISCONNECTED through onSuccess rather than as a failure.
     */
    public final void onServiceDisconnected(ComponentName name) {
        Log.e(AdpPushClient.TAG, "Error connecting to service " + name);
        this.callback.onSuccess(ConnectionStatus.DISCONNECTED);
    }
}
