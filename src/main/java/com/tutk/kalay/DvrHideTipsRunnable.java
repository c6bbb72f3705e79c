/*
 * Logs, then posts a DvrHideTipsUiRunnable to the activity's UI thread, so this runnable itself
 * may run on any thread.
 */
package com.tutk.kalay;

class DvrHideTipsRunnable implements Runnable {
    final DvrLiveViewNewActivity activity;

    DvrHideTipsRunnable(DvrLiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppLog.debug(DvrLiveViewNewActivity.TAG, "==== delayRun Run ====");
        this.activity.runOnUiThread(new DvrHideTipsUiRunnable(this));
    }
}
