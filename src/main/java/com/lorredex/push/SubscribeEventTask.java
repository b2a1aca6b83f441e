/*
 * The outcome is split across threads: failures are reported from the worker thread and success
 * from onPostExecute on the main thread.
 */
package com.lorredex.push;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Event-topic counterpart of SubscribeChannelTask. It subscribes, then saves subscriptions, with a debug
 * log before subscribing.
 */
final class SubscribeEventTask extends AsyncTask<Void, Void, Boolean> {

    private final PushService service;
    private final String topic;
    private final Callback callback;
    private final boolean retained;

    SubscribeEventTask(PushService service, String topic, boolean retained, Callback callback) {
        this.service = service;
        this.topic = topic;
        this.retained = retained;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Log.d(PushService.TAG, "Subscribing on event " + topic);
            // Reads the static connection client of PushService and passes 0 when retained is
            // true, otherwise 1.
            PushService.connection.client.subscribe(topic, retained?0:1);
            service.persistSubscriptions();
            return true;
        } catch (Exception ignore) {
            callback.onFailure(ignore);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Success sends the string true, not a Boolean, so the callback receives a String.
        if (aBoolean)
            callback.onSuccess("true");
    }
}
