package com.tutk.kalay;

import android.os.Looper;

/**
 * Hides the quality panel 5 s after it was opened. Scheduled off the UI thread, it moves itself
 * onto it.
 */
class LiveViewQvgaRunnable implements Runnable {
    final LiveViewNewActivity activity;

    LiveViewQvgaRunnable(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Views may only be touched on the main thread, so a call from elsewhere reposts this same
        // runnable there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(this);
            return;
        }
        activity.resetQvgaUi();
    }
}
