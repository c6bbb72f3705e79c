package com.tutk.kalay;

import com.tutk.IOTC.Camera;

/**
 * The 20 second limit of AddDeviceActivity's test connection: reported to its handler as a
 * timeout state.
 */
class AddDeviceTimeoutRunnable implements Runnable {
    final AddDeviceActivity activity;

    AddDeviceTimeoutRunnable(AddDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Goes through the same handler as the real states, so a timeout after an outcome is
        // ignored there.
        this.activity.handler.sendEmptyMessage(Camera.CONNECTION_STATE_TIMEOUT);
    }
}
