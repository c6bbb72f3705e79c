package com.tutk.kalay;

import android.view.View;

/**
 * Ends the push switch save: the result message and the loading view go.
 */
class FinishRunnable implements Runnable {
    final EditDeviceActivity activity;

    FinishRunnable(EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This changes a view, so it has to run on the UI thread.
        activity.loadingLayout.setVisibility(View.GONE);
    }
}
