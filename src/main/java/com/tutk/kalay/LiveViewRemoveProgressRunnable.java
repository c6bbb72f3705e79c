package com.tutk.kalay;

import android.view.View;

/**
 * The video shows: the overlay and its progress go away and, in portrait, the PTZ and full screen
 * buttons come back.
 */
class LiveViewRemoveProgressRunnable implements Runnable {
    final LiveViewNewActivity activity;

    LiveViewRemoveProgressRunnable(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressBar.setVisibility(View.GONE);
        activity.onlineLayout.setVisibility(View.GONE);
        // In landscape the two buttons keep whatever visibility they already have; only portrait
        // shows them again.
        if (!activity.landscapeFlag) {
            activity.ptzButton.setVisibility(View.VISIBLE);
            activity.fullScreenButton.setVisibility(View.VISIBLE);
        }
    }
}
