package com.tutk.kalay;

/**
 * Attaches the monitor to the selected channel once its video was started (by startAutoRun).
 */
class AutoRunTask implements Runnable {
    final DvrLiveViewNewActivity activity;

    AutoRunTask(DvrLiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // monitor may be null if it was released before this task ran; then nothing is attached.
        if (this.activity.monitor != null) {
            this.activity.monitor.TK_attachCamera(this.activity.camera, this.activity.selectedChannel);
        }
    }
}
