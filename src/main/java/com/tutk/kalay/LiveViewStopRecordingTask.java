package com.tutk.kalay;

/**
 * Stops recording of the shown channel off the UI thread; exceptions are only printed.
 */
class LiveViewStopRecordingTask implements Runnable {
    final LiveViewNewActivity activity;

    LiveViewStopRecordingTask(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // This runs on a worker thread, so a failure is only printed and never reaches the UI.
            activity.camera.TK_stopRecording(activity.channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
