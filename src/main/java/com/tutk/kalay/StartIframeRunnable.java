package com.tutk.kalay;

import android.widget.Toast;

import com.tutk.onf.R;

/**
 * Runs when no frame arrived in time: shows the timeout text and leaves the live view.
 */
class StartIframeRunnable implements Runnable {
    final FisheyeLiveViewActivity activity;

    StartIframeRunnable(FisheyeLiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppLog.debug("FisheyeLiveViewActivity", "==== delayRunIframe Run ====");
        // The toast is queued while the activity is still valid, before quit starts leaving.
        Toast.makeText(activity, activity.getText(R.string.txtTimeout).toString(), Toast.LENGTH_SHORT).show();
        activity.quit(1);
    }
}
