package com.tutk.kalay;

import android.view.View;

/**
 * A new quality was asked for: the panel closes and the overlay with its progress shows until
 * the first frame of the new stream.
 */
class LiveViewQualityChangeRunnable implements Runnable {
    final LiveViewNewActivity activity;

    LiveViewQualityChangeRunnable(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The pending auto-hide of the quality panel is cancelled before the panel is reset, so it
        // cannot fire during the change.
        activity.cancelQvgaTask();
        activity.resetQvgaUi();
        activity.liveStopped = false;
        activity.playImage.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.onlineLayout.setVisibility(View.VISIBLE);
    }
}
