/*
 * Background bulk subscribe: it asks the service for pending subscription arguments, subscribes
 * them in one call on the static connection client, then saves the subscriptions.
 */
package com.lorredex.push;

import android.os.AsyncTask;

import java.util.Arrays;

final class SubscribeTopicsTask extends AsyncTask<Void, Void, Boolean> {

    private final PushService service;

    SubscribeTopicsTask(PushService service) {
        this.service = service;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // Index 0 is read as a String array of topics and index 1 as the matching int array.
            Object[] pendingSubscriptions = service.getSubscriptionArgs();
            if (pendingSubscriptions.length == 0) {
                return false;
            }

            new StringBuilder("Subscribing to ").append(Arrays.toString((String[]) pendingSubscriptions[0]));
            PushService.connection.client.subscribe((String[]) pendingSubscriptions[0], (int[]) pendingSubscriptions[1]);
            new StringBuilder("Subscribed to ").append(Arrays.toString((String[]) pendingSubscriptions[0]));
            service.persistSubscriptions();
            return true;
        } catch (Exception ignore) {
            // Errors are swallowed and still return true, and onPostExecute does nothing with the
            // result.
            return true;
        }

    }

    @Override
    protected void onPostExecute(Boolean bool) {

    }
}
