/*
 * Dialog click handler that calls huaweiProtectedApps on the client whichever button was pressed,
 * since it ignores the button index.
 */
package com.lorredex.push;

import android.content.DialogInterface;

final class ProtectedAppsDialogListener implements DialogInterface.OnClickListener {
    private final AdpPushClient client;

    ProtectedAppsDialogListener(AdpPushClient adpPushClient) {
        this.client = adpPushClient;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        client.huaweiProtectedApps();
    }
}
