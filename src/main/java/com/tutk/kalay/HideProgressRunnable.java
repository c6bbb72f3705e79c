package com.tutk.kalay;

import android.view.View;

/**
 * Hides the loading progress bar once the video runs.
 */
class HideProgressRunnable implements Runnable {
    final FisheyeLiveViewActivity activity;

    HideProgressRunnable(FisheyeLiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This changes a view, so it has to run on the UI thread.
        activity.loadingProgressBar.setVisibility(View.GONE);
    }
}
