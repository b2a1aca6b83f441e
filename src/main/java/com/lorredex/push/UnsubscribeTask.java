/*
 * Background task that unsubscribes a topic on PushService's shared connection client and then
 * persists subscriptions. Errors reach the callback from the worker thread; success is reported on
 * the UI thread from onPostExecute.
 */
package com.lorredex.push;

import android.os.AsyncTask;

final class UnsubscribeTask extends AsyncTask<Void, Void, Boolean> {
    final PushService service;
    final String topic;
    final Callback callback;

    UnsubscribeTask(PushService service,String topic,Callback callback) {
    	this.service=service;
    	this.topic=topic;
    	this.callback=callback;
    }

    protected final Boolean doInBackground(Void... params) {
        try {
            PushService.connection.client.unsubscribe(this.topic);
            this.service.persistSubscriptions();
            return true;
        } catch (Exception ex) {
            this.callback.onFailure(ex);
            return false;
        }
    }

    protected final void onPostExecute(Boolean success) {
        // On false, onFailure has already run, so nothing more is reported.
        if (success) {
            this.callback.onSuccess(true);
        }
    }
}
