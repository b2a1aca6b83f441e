/*
 * Ends a SaveDeviceTask: a successful save reports the task's device to the task's callback, and
 * an error goes to its onFailure.
 */
package com.lorredex.push;

import com.lorredex.push.device.Model;

final class SaveDeviceCallback implements Model.SaveCallback {
    private final SaveDeviceTask task;

    SaveDeviceCallback(SaveDeviceTask saveDeviceTask) {
        this.task = saveDeviceTask;
    }

    @Override
    public void onSuccess () {
        task.callback.onSuccess(task.device);
    }

    @Override
    public void onError(Throwable error) {
        task.callback.onFailure(error);
    }
}
