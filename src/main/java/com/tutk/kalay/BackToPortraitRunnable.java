/*
 * A Runnable that locks FisheyeLiveViewActivity to portrait; the sensor variant still flips
 * between normal and upside-down portrait as the device turns.
 */
package com.tutk.kalay;

import android.content.pm.ActivityInfo;

/**
 * Turns the screen back to (sensor) portrait.
 */
class BackToPortraitRunnable implements Runnable {
    final FisheyeLiveViewActivity activity;

    BackToPortraitRunnable(FisheyeLiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
}
