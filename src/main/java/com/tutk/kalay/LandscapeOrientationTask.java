package com.tutk.kalay;

class LandscapeOrientationTask implements Runnable {
   final PlaybackNewActivity activity;
  
  LandscapeOrientationTask(PlaybackNewActivity pbnewa) { this.activity = pbnewa; }
  @Override
  public void run() {
    // Value 7 is SCREEN_ORIENTATION_SENSOR_PORTRAIT, which locks playback to portrait in either
    // direction.
    this.activity.setRequestedOrientation(7);
  }
}
