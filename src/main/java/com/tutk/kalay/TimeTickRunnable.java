/*
 * Runnable that shows the recording timer's text and stops recording once the elapsed time reaches
 * the activity's limit.
 */
package com.tutk.kalay;

class TimeTickRunnable implements Runnable {
   final LiveViewNewActivity.RecordTimer timer;
  
  TimeTickRunnable(LiveViewNewActivity.RecordTimer timer) { this.timer = timer; }
  @Override
  public void run() {
    this.timer.activity.recordingText.setText(this.timer.timeText);


    // A limit of zero or less is replaced by 180000 ms (3 minutes). For example, totalTime 180000
    // with recordingFlag set then stops the recording.
    if (this.timer.activity.recordLimitMs <= 0L) {
      this.timer.activity.recordLimitMs = 180000L;
    }

    if (this.timer.totalTime >= this.timer.activity.recordLimitMs && this.timer.activity.recordingFlag) {
      this.timer.activity.stopRecording();
    }
  }
}
