/*
 * Event-topic version of the channel unsubscribe binding: the connect callback does the check and
 * the task start under a lock on the PushService class, then unbinds whether or not a task was
 * started.
 */
package com.lorredex.push;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

/**
 * Binds to the service, resolves the event topic for topic and filter, and runs
 * UnsubscribeEventTask. It fails with Not Connected when the service is disconnected.
 */
final class UnsubscribeEventConnection implements ServiceConnection {
    private final AdpPushClient client;
    private final String topic;
    private final String filter;
    private final Callback callback;

    UnsubscribeEventConnection(AdpPushClient client, String topicName, String filter, Callback callback) {
        this.client = client;
        this.topic = topicName;
        this.filter = filter;
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        PushService.ServiceBinder binder = (PushService.ServiceBinder) iBinder;
        PushService service = (PushService) binder.getService();
        synchronized (PushService.class) {
            if (!service.isConnected()) {
                callback.onFailure(new Exception("Not Connected"));
            } else {
                // The service derives the event topic from both the topic name and the filter.
                String eventTopic = service.getEventTopic(topic, filter);
                // The task runs on the AsyncTask thread pool, so several unsubscribes can run at
                // once.
                new UnsubscribeEventTask(service, eventTopic, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
            }
        }
        client.getApplicationContext().unbindService(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Losing the binding reports Push Disconnected to the callback.
        Log.e(AdpPushClient.TAG, "Error connecting to service " + componentName);
        callback.onFailure(new Exception("Push Disconnected"));
    }
}
