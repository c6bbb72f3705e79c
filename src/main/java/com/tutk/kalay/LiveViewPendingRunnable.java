package com.tutk.kalay;

/**
 * Closes live view once a pending exit may go on.
 */
class LiveViewPendingRunnable implements Runnable {
    final LiveViewNewActivity activity;

    LiveViewPendingRunnable(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only finishes; whoever schedules this decides when the exit may go on.
        activity.finish();
    }
}
