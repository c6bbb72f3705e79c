package com.tutk.kalay;

import android.content.pm.ActivityInfo;

/**
 * Turns the DVR live view to landscape (full screen).
 */
class FullScreenTask implements Runnable {
    final DvrClickListener listener;

    FullScreenTask(DvrClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Either landscape direction is allowed, whichever way the device is held.
        this.listener.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
}
