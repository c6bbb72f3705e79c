package com.tutk.kalay;

import android.view.View;

/**
 * Hides the tip line of the DVR live view.
 */
class DvrHideTipsUiRunnable implements Runnable {
    final DvrHideTipsRunnable task;

    DvrHideTipsUiRunnable(DvrHideTipsRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Must run on the UI thread; DvrHideTipsRunnable posts it there.
        this.task.activity.tipsText.setVisibility(View.GONE);
    }
}
