package com.tutk.kalay;

import android.content.res.Configuration;

/**
 * Builds the layout of the current orientation. The landscape layout has no overlay, loading or
 * status views, so a start held sideways builds the portrait layout first, as when the phone turns.
 */
class InitUiRunnable implements Runnable {
    final FisheyeLiveViewActivity activity;

    InitUiRunnable(FisheyeLiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Always built first, even in landscape: only the portrait layout creates the overlay,
        // loading and status views.
        activity.setupViewInPortraitLayout(NewMultiViewActivity.isFisheye);
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape is then set up on top of the portrait views.
            activity.setupViewInLandscapeLayout(NewMultiViewActivity.isFisheye);
        }
    }
}
