package com.tutk.kalay;

/**
 * Message 10: the camera went to sleep. 500 ms later it is connected again to wake it.
 */
class LiveViewWakeUpRunnable implements Runnable {
    final LiveViewMessageCallback callback;

    LiveViewWakeUpRunnable(LiveViewMessageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        LiveViewNewActivity activity = callback.activity;
        if (activity.camera != null) {
            // The old session is dropped first, so the connect opens a new one with the stored
            // account and password.
            activity.camera.TK_disconnect();
            activity.camera.TK_connect(activity.deviceInfo.uid, activity.deviceInfo.viewAccount,
                    activity.deviceInfo.viewPassword);
        }
    }
}
