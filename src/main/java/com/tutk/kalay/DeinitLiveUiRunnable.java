package com.tutk.kalay;

/**
 * Puts the view back to "no video": the tools that need a running stream are disabled and the
 * next frame counts as a new start.
 */
class DeinitLiveUiRunnable implements Runnable {
    /**
     * Touches views, so it must be run on the UI thread.
     */
    final FisheyeLiveViewActivity activity;

    DeinitLiveUiRunnable(FisheyeLiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Cleared first, so the next frame counts as a new start.
        activity.monitorStarted = false;
        activity.recordingButton.setEnabled(false);
        activity.audioButton.setEnabled(false);
        activity.speakerButton.setEnabled(false);
        activity.snapshotButton.setEnabled(false);
        activity.qvgaButton.setEnabled(false);
        activity.verticalButton.setEnabled(false);
        activity.horizontalButton.setEnabled(false);
        activity.resetLiveUi();
    }
}
