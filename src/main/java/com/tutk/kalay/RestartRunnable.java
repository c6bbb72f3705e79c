package com.tutk.kalay;

/**
 * After the event settings changed, the device is reconnected so that they take effect.
 */
class RestartRunnable implements Runnable {
    final EditDeviceActivity activity;

    RestartRunnable(EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Calls ReconnectRunnable directly on the current thread rather than posting it.
        new ReconnectRunnable(activity).run();
    }
}
