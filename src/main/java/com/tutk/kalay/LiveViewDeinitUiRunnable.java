package com.tutk.kalay;

import android.view.View;

/**
 * Back to the not-yet-live state: the tools are disabled and the PTZ and full screen buttons
 * hidden until the next shown frame calls stopLive again.
 */
class LiveViewDeinitUiRunnable implements Runnable {
    final LiveViewNewActivity activity;

    LiveViewDeinitUiRunnable(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Cleared first, so the next ready frame runs stopLive again even when the tool views
        // don't exist.
        activity.liveStopped = false;
        // Without a record button the tool views aren't bound, so only the flag is reset.
        if (activity.recordButton == null) {
            return;
        }
        activity.recordButton.setEnabled(false);
        activity.soundButton.setEnabled(false);
        activity.talkButton.setEnabled(false);
        activity.snapshotButton.setEnabled(false);
        activity.qvgaButton.setEnabled(false);
        activity.eventListButton.setEnabled(false);
        activity.settingsButton.setEnabled(false);
        activity.verticalButton.setEnabled(false);
        activity.horizontalButton.setEnabled(false);
        activity.ptzButton.setVisibility(View.GONE);
        activity.fullScreenButton.setVisibility(View.GONE);
    }
}
