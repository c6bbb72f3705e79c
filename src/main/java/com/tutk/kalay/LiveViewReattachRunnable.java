package com.tutk.kalay;

import android.os.Looper;

/**
 * Runs 500 ms after a quality change (changeQuality): the monitor, detached while the stream
 * changes, is attached again. Scheduled off the UI thread, it moves itself onto it.
 */
class LiveViewReattachRunnable implements Runnable {
    final LiveViewNewActivity activity;

    LiveViewReattachRunnable(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(this);
            return;
        }
        // Either may have been cleared during the 500 ms delay; in that case nothing is attached.
        if (activity.videoMonitor != null && activity.camera != null) {
            activity.videoMonitor.TK_attachCamera(activity.camera, activity.channel);
        }
    }
}
