/*
 * Background task that unsubscribes a topic on PushService's shared connection client and saves
 * the subscription list. Failure is reported from the worker thread; success is reported on the UI
 * thread with the string true.
 */
package com.lorredex.push;

import android.os.AsyncTask;
import android.util.Log;

final class UnsubscribeEventTask extends AsyncTask<Void, Void, Boolean> {
    final PushService service;
    final String topic;
    final Callback callback;

    UnsubscribeEventTask(PushService service, String topic, Callback callback) {
        this.service = service;
        this.topic = topic;
        this.callback = callback;
    }

    protected final Boolean doInBackground(Void... params) {
        try {
            Log.d(PushService.TAG, "Subscribing on event " + this.topic);
            PushService.connection.client.unsubscribe(this.topic);
            // Subscriptions are saved only after the unsubscribe call returns without throwing.
            this.service.persistSubscriptions();
            return true;
        } catch (Exception ex) {
            this.callback.onFailure(ex);
            return false;
        }
    }

    protected final void onPostExecute(Boolean success) {
        if (success) {
            this.callback.onSuccess("true");
        }
    }
}
