package com.tutk.kalay;

class PortraitOrientationTask implements Runnable {
   final PlaybackNewActivity activity;
  
  PortraitOrientationTask(PlaybackNewActivity activity) { this.activity = activity; }
  @Override
  public void run() {
    // Value 7 is SCREEN_ORIENTATION_SENSOR_PORTRAIT, which locks playback to portrait in either
    // direction.
    this.activity.setRequestedOrientation(7);
  }
}
