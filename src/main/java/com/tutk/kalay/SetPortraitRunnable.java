/*
 * Posted task that, when run, switches the live-view activity to portrait, letting the sensor
 * choose between upright and upside-down.
 */
package com.tutk.kalay;

import android.content.pm.ActivityInfo;

/**
 * Requests sensor-driven portrait orientation.
 */
class SetPortraitRunnable implements Runnable {

    final LiveViewNewActivity activity;

    SetPortraitRunnable(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 设置横竖屏
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

}
