package com.tutk.kalay;

import android.view.View;

/**
 * First frame shown: hides the play overlay and enables the tools; flip and mirror only when the
 * device reported its video mode.
 */
class LiveStartedRunnable implements Runnable {
    final FisheyeLiveViewActivity activity;

    LiveStartedRunnable(FisheyeLiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The play overlay goes first, so the video is uncovered.
        activity.onlineLayout.setVisibility(View.GONE);
        // These tools need a live stream, so they wait for the first frame.
        activity.recordingButton.setEnabled(true);
        activity.audioButton.setEnabled(true);
        activity.speakerButton.setEnabled(true);
        activity.snapshotButton.setEnabled(true);
        activity.qvgaButton.setEnabled(true);
        activity.eventListButton.setEnabled(true);
        activity.settingButton.setEnabled(true);
        // Both follow flipEnabled, so they stay off until a video mode has been reported.
        activity.verticalButton.setEnabled(activity.flipEnabled);
        activity.horizontalButton.setEnabled(activity.flipEnabled);
    }
}
