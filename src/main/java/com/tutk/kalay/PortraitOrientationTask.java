/*
 * Runnable that applies one fixed orientation request to the playback activity each time it runs;
 * it holds no other state.
 */
package com.tutk.kalay;

import android.content.pm.ActivityInfo;

class PortraitOrientationTask implements Runnable {
   final PlaybackNewActivity activity;
  
  PortraitOrientationTask(PlaybackNewActivity activity) { this.activity = activity; }
  @Override
  public void run() {
    // Locks playback to portrait in either direction.
    this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
  }
}
