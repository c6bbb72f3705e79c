package com.tutk.kalay;

/**
 * Starts recording the selected DVR channel off the UI thread (3 minutes at most).
 */
class DvrStartRecordingRunnable implements Runnable {
    final DvrClickListener listener;
    final String recordFile;

    DvrStartRecordingRunnable(DvrClickListener listener, String recordFile) {
        this.listener = listener;
        this.recordFile = recordFile;
    }

    @Override
    public void run() {
        DvrLiveViewNewActivity activity = this.listener.activity;
        // 180000 ms caps the recording at 3 minutes. Nothing starts without a camera, and the
        // thumbnail path is set only when the call reports success.
        if (activity.camera != null && activity.camera.TK_startRecordingForChannel(this.recordFile, true, activity.selectedChannel, 180000L)) {
            // The recording is listed in the gallery once it has started.
            activity.camera.setThumbnailPath(this.recordFile, activity.context);
        }
    }
}
