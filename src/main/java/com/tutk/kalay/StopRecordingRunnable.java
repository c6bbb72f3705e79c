/*
 * Stops recording on the fisheye activity's channel; an exception from the stop is printed rather
 * than thrown from run.
 */
package com.tutk.kalay;

class StopRecordingRunnable implements Runnable {
    final FisheyeLiveViewActivity activity;

    StopRecordingRunnable(FisheyeLiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            this.activity.camera.TK_stopRecording(this.activity.channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
