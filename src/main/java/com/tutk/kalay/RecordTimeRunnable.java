package com.tutk.kalay;

/**
 * Shows the recording time counted by the record timer.
 */
class RecordTimeRunnable implements Runnable {
    final FisheyeLiveViewActivity activity;

    RecordTimeRunnable(FisheyeLiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only copies timeText. The record timer keeps the count.
        activity.recordingText.setText(activity.recordTimer.timeText);
    }
}
