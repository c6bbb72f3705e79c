package com.tutk.kalay;

class DvrDelayRunnable implements Runnable {
    final DvrLiveViewNewActivity activity;

    DvrDelayRunnable(DvrLiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppLog.debug(DvrLiveViewNewActivity.TAG, "==== delayRun Run ====");
        // Switches to the UI thread, since this may run on a worker thread.
        this.activity.runOnUiThread(new DvrDelayedUiRunnable(this));
    }
}
