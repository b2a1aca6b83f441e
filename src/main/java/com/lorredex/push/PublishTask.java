/*
 * Background task that publishes a UTF-8 message on a topic through PushService's shared static
 * connection client. Failure is reported from the worker thread inside doInBackground, while
 * success is reported on the UI thread from onPostExecute.
 */
package com.lorredex.push;

import android.os.AsyncTask;
import android.util.Log;

final class PublishTask extends AsyncTask<Void, Void, Boolean> {
    final PushService service;
    final String topic;
    final boolean highPriority;
    final String message;
    final boolean retained;
    final Callback callback;

    PublishTask(PushService service, String topic, String message,boolean highPriority, boolean retained, Callback callback) {
        this.service= service;
        this.topic=topic;
        this.message=message;
        this.highPriority=highPriority;
        this.retained=retained;
        this.callback=callback;
    }

    protected final Boolean doInBackground(Void... params) {
        try {
            Log.d(PushService.TAG, "Publishing on topic " + this.topic+": "+message);
            // The third argument is 0 for a high-priority message and 1 otherwise; retained is
            // passed through unchanged.
            PushService.connection.client.publish(this.topic,
            		this.message.getBytes("UTF-8"), this.highPriority ? 0 : 1,
                    this.retained);
            return true;
        } catch (Exception ex) {
            this.callback.onFailure(ex);
            return false;
        }
    }

    protected final void onPostExecute(Boolean success) {
        // Only true triggers onSuccess; on false, onFailure has already been called from the
        // worker thread.
        if (success) {
            this.callback.onSuccess(true);
        }
    }
}
