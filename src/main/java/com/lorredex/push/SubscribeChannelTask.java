/*
 * Background subscribe for one channel topic on the service's static connection client, followed
 * by saving the subscription list; the callback hears failure from the worker thread and success
 * on the main thread.
 */
package com.lorredex.push;

import android.os.AsyncTask;

final class SubscribeChannelTask extends AsyncTask<Void, Void, Boolean> {

    private final PushService service;
    private final String topic;
    private final Callback callback;
    private final boolean retained;

    SubscribeChannelTask(PushService service, String topic, boolean retained, Callback callback) {
        this.service = service;
        this.topic = topic;
        this.retained = retained;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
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
        if (aBoolean)
            callback.onSuccess("true");
    }
}
