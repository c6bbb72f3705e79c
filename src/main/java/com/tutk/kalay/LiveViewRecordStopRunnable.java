package com.tutk.kalay;

import android.os.Looper;
import android.view.View;

/**
 * Hides the tip (recording ended, snapshot saved, talk failed) 2 s after it was shown.
 * Scheduled off the UI thread, it moves itself onto it.
 */
class LiveViewRecordStopRunnable implements Runnable {
    final LiveViewNewActivity activity;

    LiveViewRecordStopRunnable(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Views may only be changed on the main thread, so a call from the scheduler thread
        // reposts this runnable there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(this);
            return;
        }
        activity.recordingTipText.setVisibility(View.GONE);
    }
}
