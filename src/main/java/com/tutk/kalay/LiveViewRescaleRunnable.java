package com.tutk.kalay;

/**
 * Lays the monitor out again with the size rescaleMonitor gave it.
 */
class LiveViewRescaleRunnable implements Runnable {
    final LiveViewNewActivity activity;

    LiveViewRescaleRunnable(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The size given earlier takes effect only with this new layout pass.
        activity.videoMonitor.requestLayout();
    }
}
