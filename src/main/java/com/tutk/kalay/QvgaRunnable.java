/*
 * Hides the quality menu and clears qualityMenuShown; it changes views, so it runs on the UI
 * thread.
 */
package com.tutk.kalay;

import android.view.View;

import com.tutk.onf.R;

/**
 * Closes the quality menu.
 */
class QvgaRunnable implements Runnable {
    final FisheyeLiveViewActivity activity;

    QvgaRunnable(FisheyeLiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.qualityLayout.setVisibility(View.GONE);
        // The portrait switch image is used in PORTRAIT, and the landscape image in any other
        // orientation.
        activity.qvgaButton.setBackgroundResource(activity.screenOrientation == FisheyeLiveViewActivity.ScreenOrientation.PORTRAIT
                ? R.drawable.btn_qvga_switch : R.drawable.btn_land_qvga_switch);
        activity.qualityMenuShown = false;
    }
}
