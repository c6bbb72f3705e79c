package com.tutk.kalay;

/**
 * Posted on uiHandler 30 minutes after the show starts: the show and both audio directions stop
 * and the overlay offers to play again.
 */
class LiveViewWatchTimeoutRunnable implements Runnable {
    final LiveViewNewActivity activity;

    LiveViewWatchTimeoutRunnable(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppLog.debug("LiveViewNewActivity", "==== watch timeout ====");
        // A running recording is stopped first, while the stream it records still flows.
        if (activity.recordingFlag) {
            activity.stopRecording();
        }
        if (activity.videoMonitor != null) {
            activity.videoMonitor.TK_deattachCamera();
        }
        // Audio to the device and to the phone both stop before the show itself.
        if (activity.camera != null) {
            activity.camera.TK_stopSoundToDevice(activity.channel);
            activity.camera.TK_stopSoundToPhone(activity.channel);
            activity.camera.TK_stopShow(activity.channel);
        }
        activity.deinitLiveUi();
        // The overlay is redrawn from the current connection status, which the timeout leaves
        // unchanged.
        activity.updateConnStatusUi(activity.connStatus);
    }
}
