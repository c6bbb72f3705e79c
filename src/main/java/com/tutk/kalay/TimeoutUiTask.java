package com.tutk.kalay;

import android.view.View;

/**
 * Hides the waiting view of the channel view after a timeout.
 */
class TimeoutUiTask implements Runnable {
    final TimeoutDialogTask task;

    TimeoutUiTask(TimeoutDialogTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The channel view is reached through the TimeoutDialogTask this task was made with.
        this.task.activity.progressView.setVisibility(View.GONE);
    }
}
