package com.tutk.kalay;

import android.content.pm.ActivityInfo;
import android.view.View;

/**
 * Turns the screen to landscape, which onConfigurationChanged shows full screen.
 */
class FullScreenClickListener implements View.OnClickListener {
    final PlaybackNewActivity activity;

    FullScreenClickListener(PlaybackNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // SENSOR_LANDSCAPE allows either landscape side, following the device's sensor.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
}
