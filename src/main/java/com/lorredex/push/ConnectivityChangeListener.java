package com.lorredex.push;

import android.content.Context;
import android.content.Intent;

/**
 * Told of every connectivity broadcast that NetworkConnectionIntentReceiver gets.
 */
interface ConnectivityChangeListener {

    void onChange(Context context, Intent intent);
}
