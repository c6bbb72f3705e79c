package com.tutk.kalay;

/**
 * Connects the device anew with its stored account and password, and starts channel 0.
 */
class ReconnectRunnable implements Runnable {
    final EditDeviceActivity activity;

    ReconnectRunnable(EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.camera == null) {
            return;
        }
        // The old session is closed before connecting, so the new one uses the stored account and
        // password.
        activity.camera.TK_disconnect();
        activity.camera.TK_connect(activity.device.uid, activity.device.viewAccount, activity.device.viewPassword);
        activity.camera.TK_start(0);
    }
}
