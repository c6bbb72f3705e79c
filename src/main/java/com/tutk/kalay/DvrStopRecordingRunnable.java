/*
 * Stops recording on the DVR activity's selectedChannel; an exception from the stop is caught and
 * its stack trace printed rather than thrown from run.
 */
package com.tutk.kalay;

class DvrStopRecordingRunnable implements Runnable {
    final DvrLiveViewNewActivity activity;

    DvrStopRecordingRunnable(DvrLiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            this.activity.camera.TK_stopRecording(this.activity.selectedChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
