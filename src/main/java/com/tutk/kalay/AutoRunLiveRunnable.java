/*
 * Runnable that, when run, asks the live-view activity for sensor-driven portrait orientation,
 * sets the shared push-launch flag on the multi-view activity to true, and logs the new value.
 */
package com.tutk.kalay;

import android.content.pm.ActivityInfo;

class AutoRunLiveRunnable implements Runnable {

    final DvrLiveViewNewActivity activity;

    AutoRunLiveRunnable(DvrLiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        NewMultiViewActivity.isPushLaunch = true;
        AppLog.log(DvrLiveViewNewActivity.TAG, "onKeyDown-----> isAutoRunLive = " + NewMultiViewActivity.isPushLaunch);
    }

}
