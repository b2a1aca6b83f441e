/*
 * Binds to PushService to answer whether a message key is known. The answer comes from the static
 * isKnownMessage, is passed to onSuccess, and the connection then unbinds.
 */
package com.lorredex.push;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class StaticQueryConnection implements ServiceConnection {
    final AdpPushClient client;
    final Callback callback;
    final String key;

    StaticQueryConnection(AdpPushClient client, Callback callback, String key) {
        this.client=client;
        this.callback=callback;
        this.key=key;
    }

    public final void onServiceConnected(ComponentName className, IBinder binder) {
        ((PushService.ServiceBinder)binder).getService();
        this.callback.onSuccess(PushService.isKnownMessage(this.key));
        this.client.getApplicationContext().unbindService(this);
    }

    public final void onServiceDisconnected(ComponentName componentName) {
    }
}
