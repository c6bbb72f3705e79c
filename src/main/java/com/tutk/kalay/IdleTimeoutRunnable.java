package com.tutk.kalay;

/**
 * After 30 minutes of watching, stops the video and shows the play overlay again.
 */
class IdleTimeoutRunnable implements Runnable {
    final FisheyeLiveViewActivity activity;

    IdleTimeoutRunnable(FisheyeLiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppLog.debug("FisheyeLiveViewActivity", "==== delayRun30Min Run ====");
        // Without a camera, only the recording and the screen are reset.
        if (activity.camera != null) {
            activity.camera.TK_stopShow(activity.channel);
        }
        activity.stopRecording();
        activity.deinitLiveUI();
        // The overlay shown depends on connStatus at the moment this runs.
        activity.setLiveBgUI(activity.connStatus);
    }
}
