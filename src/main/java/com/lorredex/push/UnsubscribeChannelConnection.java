/*
 * Each successful bind handles one unsubscribe, and the work runs on the AsyncTask thread pool
 * instead of the default serial executor, so it does not wait behind other queued tasks.
 */
package com.lorredex.push;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

/**
 * Binds to the service to resolve a topic and run UnsubscribeTask with it. It fails at once when
 * the service is not connected.
 */
final class UnsubscribeChannelConnection implements ServiceConnection {
    private final AdpPushClient client;
    private final String topic;
    private final Callback callback;

    UnsubscribeChannelConnection(AdpPushClient client, String topic, Callback callback) {
        this.client = client;
        this.topic = topic;
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        PushService.ServiceBinder binder = (PushService.ServiceBinder) iBinder;
        PushService service = (PushService) binder.getService();
        // Locking on the PushService class object keeps the connected check and the task start
        // together with any other code that locks the same class.
        synchronized (PushService.class) {
            if (!service.isConnected()) {
                callback.onFailure(new Exception("Not Connected"));
            } else {
                String resolvedTopic = service.getChannelTopic(topic);
                new UnsubscribeTask(service, resolvedTopic, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
            }
        }
        // The unbind runs on both branches right after the task is started, so it does not wait
        // for the unsubscribe to finish.
        client.getApplicationContext().unbindService(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // A dropped binding fails the callback with a fixed message.
        Log.e(AdpPushClient.TAG, "Error connecting to service " + componentName);
        callback.onFailure(new Exception("Push Disconnected"));
    }
}
