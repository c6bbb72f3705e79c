package com.tutk.kalay;

import android.content.pm.ActivityInfo;

/**
 * Despite the name, this requests sensor-driven portrait orientation.
 */
class SetLandscapeRunnable implements Runnable {

    final LiveViewNewActivity activity;

    SetLandscapeRunnable(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 设置横竖屏
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

}
