package com.tutk.kalay;

/**
 * Builds the layout of the current orientation.
 */
class InitUiRunnable implements Runnable {
    final FisheyeLiveViewActivity activity;

    InitUiRunnable(FisheyeLiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.getResources().getConfiguration().orientation == 2) {
            activity.setupViewInLandscapeLayout(NewMultiViewActivity.isFisheye);
        } else {
            activity.setupViewInPortraitLayout(NewMultiViewActivity.isFisheye);
        }
    }
}
