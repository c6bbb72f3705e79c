package com.tutk.kalay;

import android.widget.Toast;

import com.tutk.onf.R;

/**
 * Runs when the frame wait times out; it shows a toast and leaves live view with code 1.
 */
class IframeTimeoutRunnable implements Runnable {

    final LiveViewNewActivity activity;

    IframeTimeoutRunnable(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppLog.log("LiveViewNewActivity", "==== delayRunIframe Run ====");
        Toast.makeText(activity, activity.getText(R.string.txtTimeout).toString(), Toast.LENGTH_SHORT).show();
        activity.quitLive(1);
    }

}
