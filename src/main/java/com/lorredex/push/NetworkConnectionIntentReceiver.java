/*
 * Broadcast receiver for network connectivity changes that forwards each change to a
 * ConnectivityChangeListener while holding a partial wake lock. The two-argument constructor
 * registers the receiver on the given context, and unregister() removes it from that same context.
 */
package com.lorredex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

public class NetworkConnectionIntentReceiver extends BroadcastReceiver {

    private ConnectivityChangeListener listener;
    private Context context;

    /**
     * For the manifest entry, which has no intent filter; the receiver that acts is PushService's.
     */
    public NetworkConnectionIntentReceiver() {
    }

    public NetworkConnectionIntentReceiver(Context ctx,ConnectivityChangeListener listener) {
        this.listener = listener;
        this.context = ctx;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registration happens in the constructor, so creating an instance starts delivery of
        // CONNECTIVITY_ACTION broadcasts.
        ctx.registerReceiver(this, filter);

    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the listener handles the change; it is
        // released afterwards.
        WakeLock wl = pm
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BROKER");
        wl.acquire();
        listener.onChange(ctx, intent);
        wl.release();
    }

    /**
     * Meaningful only for instances built with the two-argument constructor, because the
     * no-argument one leaves context null.
     */
    public void unregister(){
    	context.unregisterReceiver(this);
    }
}
