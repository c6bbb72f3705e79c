package com.tutk.kalay;

import android.view.View;

/**
 * After the password change timed out: hides the loading view and stops waiting for the reply.
 */
class ResetFlagRunnable implements Runnable {
    final DelayTimeoutDialogTask task;

    ResetFlagRunnable(DelayTimeoutDialogTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // A late password reply is no longer awaited.
        task.activity.passwordChecking = false;
        task.activity.loadingLayout.setVisibility(View.GONE);
    }
}
