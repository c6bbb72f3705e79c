package com.tutk.kalay;

/**
 * Runs once per recording timer tick: it updates the elapsed time label and enforces the recording
 * limit.
 */
class TimeTickRunnable implements Runnable {
   final LiveViewNewActivity.RecordTimer tickTask;
  
  TimeTickRunnable(LiveViewNewActivity.RecordTimer recordtimer) { this.tickTask = recordtimer; }
  @Override
  public void run() {
    this.tickTask.activity.recordingText.setText(this.tickTask.timeText);


    // A zero or negative limit is replaced with 180000 ms, which is three minutes.
    if (this.tickTask.activity.idleTimeoutMs <= 0L) {
      this.tickTask.activity.idleTimeoutMs = 180000L;
    }

    // Recording stops only while recordingFlag is set, so a late tick after stopping does nothing.
    if (this.tickTask.totalTime >= this.tickTask.activity.idleTimeoutMs && this.tickTask.activity.recordingFlag) {
      this.tickTask.activity.stopRecording();
    }
  }
}
