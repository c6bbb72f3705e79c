/*
 * Hides the settings screen's loading layout, clears the pending-save flag and shows a timeout
 * message with an OK button.
 */
package com.tutk.kalay;

import android.view.View;

import com.tutk.onf.R;

/**
 * A request of the settings screen got no answer within 20 seconds.
 */
class TimeoutRunnable implements Runnable {
    final EditDeviceActivity activity;

    TimeoutRunnable(EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadingLayout.setVisibility(View.GONE);
        activity.awaitingSave = false;
        new MessageDialog(activity, activity.getText(R.string.txtTimeout).toString(),
                activity.getText(R.string.ok).toString()).show();
    }
}
